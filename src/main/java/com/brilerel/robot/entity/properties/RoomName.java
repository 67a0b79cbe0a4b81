/*
 * Holds the room names of one map, keyed by integer, together with that map's id and an index.
 */
package com.brilerel.robot.entity.properties;

import java.util.Map;

public class RoomName {
    /**
     * mapId:地图ID
     */

    private int index;
    private long mapId;
    /**
     * Integer keys to room name strings; null until setRoomName is called.
     */
    private Map<Integer, String> roomName;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public Map<Integer, String> getRoomName() {
        return roomName;
    }

    public void setRoomName(Map<Integer, String> roomName) {
        this.roomName = roomName;
    }
}

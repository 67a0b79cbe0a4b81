/*
 * Carries a map id and an int result code for an add-door change.
 */
package com.brilerel.robot.event;

public class AddRoomDoor {
    private int mapId;

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public int getModifyResult() {
        return modifyResult;
    }

    public void setModifyResult(int modifyResult) {
        this.modifyResult = modifyResult;
    }

    private int modifyResult;

}

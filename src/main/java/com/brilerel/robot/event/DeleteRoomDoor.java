/*
 * Carries a map id and an int result code for a delete-door change, with a no-argument
 * constructor.
 */
package com.brilerel.robot.event;

public class DeleteRoomDoor {

    private int mapId;
    private int modifyResult;
    public DeleteRoomDoor() {
    }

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
}

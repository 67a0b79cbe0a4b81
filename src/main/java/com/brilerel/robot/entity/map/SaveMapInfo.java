/*
 * Holds a parsed map layout: walls keyed by an int, virtual walls, the charge point, rooms as
 * check points and doors as lines. The lists come with separate count fields. Every member is a
 * plain get or set with no checks between them.
 */
package com.brilerel.robot.entity.map;

import android.graphics.Point;

import com.brilerel.robot.entity.ChargePoint;

import java.util.List;
import java.util.Map;

public class SaveMapInfo {


    /**
     * Each Integer key maps to a list of points; this class places no rule on the keys.
     */
    private Map<Integer, List<Point>> walls;

    public Map<Integer, List<Point>> getWalls() {
        return walls;
    }

    public void setWalls(Map<Integer, List<Point>> walls) {
        this.walls = walls;
    }

    public int getVirtualWallNum() {
        return virtualWallNum;
    }

    public void setVirtualWallNum(int virtualWallNum) {
        this.virtualWallNum = virtualWallNum;
    }

    public List<Line> getVirtualWalls() {
        return virtualWalls;
    }

    public void setVirtualWalls(List<Line> virtualWalls) {
        this.virtualWalls = virtualWalls;
    }

    /**
     * Counts are stored apart from their lists and are never compared with the list sizes, so
     * callers must set both.
     */
    private int virtualWallNum;
    private List<Line> virtualWalls;


    // 充电座地址
    private ChargePoint chargePoint;

    public ChargePoint getChargePoint() {
        return chargePoint;
    }

    public void setChargePoint(ChargePoint chargePoint) {
        this.chargePoint = chargePoint;
    }

    /**
     * 房间数
     */
    private int roomNum;
    /**
     * 房间信息
     */
    private List<CheckPoint> rooms;

    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public List<CheckPoint> getRooms() {
        return rooms;
    }

    /**
     * The list is kept by reference, so edits the caller makes to it later also change this
     * object.
     */
    public void setRooms(List<CheckPoint> rooms) {
        this.rooms = rooms;
    }

    /**
     * 门数
     */
    private int doorNum;
    /**
     * 门的信息
     */
    private List<Line> doors;

    public int getDoorNum() {
        return doorNum;
    }

    public void setDoorNum(int doorNum) {
        this.doorNum = doorNum;
    }

    public List<Line> getDoors() {
        return doors;
    }

    /**
     * Like rooms, doorNum is not derived from this list and has to be set on its own.
     */
    public void setDoors(List<Line> doors) {
        this.doors = doors;
    }
}

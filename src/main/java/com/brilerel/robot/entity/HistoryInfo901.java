/*
 * Bundles the data of one work record: a map of named byte arrays, map and room text, several
 * points, a start time, three bounds and two Integer lists. Each field has only a getter and a
 * setter, and no method here computes or checks anything. The map and the lists are stored by
 * reference, so any holder of the record sees later changes to them. Point is not imported, so it
 * is resolved from this same package.
 */
package com.brilerel.robot.entity;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * description:工作记录信息，用于上传或者播放
 */
public class HistoryInfo901
{
    /**
     * Null until setRealSlam runs; the getter returns the same map, so entries added by a caller
     * show up for every other holder of this record.
     */
    private HashMap<String, byte[]> realSlam; //反序列化的真实数据
    private int mapid;
    private Point chargeP; //充电桩位置
    private String mapRoom,mapDoor;
    private String virStr,fbdStr;
    /**
     * centerP and lastP use the package's Point type, while midP uses android.graphics.PointF, so
     * float and non-float positions are kept apart.
     */
    private Point centerP,
            lastP;
    private PointF midP;
    /**
     * A long here, while CleanHistory keeps its start time as an int.
     */
    private long startTime; //开始时间
    /**
     * All three bounds default to 0 until set; nothing here keeps them consistent with the points
     * in roadList.
     */
    private int maxX,maxY,minY;

    /**
     * Both lists are null until their setters run, and nothing here makes their lengths match.
     */
    private ArrayList<Integer> roadList,typeList;//路径，路径点阵类型

    public int getMapid() {
        return mapid;
    }

    public HashMap<String, byte[]> getRealSlam() {
        return realSlam;
    }

    public void setRealSlam(HashMap<String, byte[]> realSlam) {
        this.realSlam = realSlam;
    }

    public void setMapid(int mapid) {
        this.mapid = mapid;
    }

    public Point getChargeP() {
        return chargeP;
    }

    public void setChargeP(Point chargeP) {
        this.chargeP = chargeP;
    }

    public String getMapRoom() {
        return mapRoom;
    }

    public void setMapRoom(String mapRoom) {
        this.mapRoom = mapRoom;
    }

    public String getMapDoor() {
        return mapDoor;
    }

    public void setMapDoor(String mapDoor) {
        this.mapDoor = mapDoor;
    }

    public String getVirStr() {
        return virStr;
    }

    public void setVirStr(String virStr) {
        this.virStr = virStr;
    }

    public String getFbdStr() {
        return fbdStr;
    }

    public void setFbdStr(String fbdStr) {
        this.fbdStr = fbdStr;
    }

    public Point getCenterP() {
        return centerP;
    }

    public void setCenterP(Point centerP) {
        this.centerP = centerP;
    }

    public Point getLastP() {
        return lastP;
    }

    public void setLastP(Point lastP) {
        this.lastP = lastP;
    }

    public PointF getMidP() {
        return midP;
    }

    public void setMidP(PointF midP) {
        this.midP = midP;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public ArrayList<Integer> getTypeList() {
        return typeList;
    }

    public void setTypeList(ArrayList<Integer> typeList) {
        this.typeList = typeList;
    }

    public ArrayList<Integer> getRoadList() {
        return roadList;
    }

    public void setRoadList(ArrayList<Integer> roadList) {
        // Keeps the caller's list itself, so later additions made by the caller appear in this
        // record.
        this.roadList = roadList;
    }
}

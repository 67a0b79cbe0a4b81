/*
 * Plain holder for four int values, with a getter and setter for each and no logic between them.
 * Each value defaults to 0 until it is set.
 */
package com.brilerel.robot.entity;

public class CleanHistory {
    /**
     * The fields start with a capital letter, so each setter can assign them without this: Java
     * treats PackNum and packNum as different names.
     */
    private int PackNum , PackId;
    private int CleanMapData;
    private int StartTime;

    public int getPackNum() {
        return PackNum;
    }

    public void setPackNum(int packNum) {
        PackNum = packNum;
    }

    public int getPackId() {
        return PackId;
    }

    public void setPackId(int packId) {
        PackId = packId;
    }

    public int getCleanMapData() {
        return CleanMapData;
    }

    public void setCleanMapData(int cleanMapData) {
        CleanMapData = cleanMapData;
    }

    public int getStartTime() {
        return StartTime;
    }

    public void setStartTime(int startTime) {
        StartTime = startTime;
    }
}

/*
 * Holds one snapshot of a live cleaning map: the map data as a string, the cleaned area, the
 * cleaning time and a timestamp.
 */
package com.brilerel.robot.entity.properties;

public class RealTimeMap {
    private String mapData;
    private int cleanArea;
    private int cleanTime;
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The timestamp is not set here and stays 0 until setTimestamp is called.
     */
    public RealTimeMap(String mapData, int cleanArea, int cleanTime) {
        this.mapData = mapData;
        this.cleanArea = cleanArea;
        this.cleanTime = cleanTime;
    }

    public String getMapData() {
        return mapData;
    }

    public void setMapData(String mapData) {
        this.mapData = mapData;
    }

    public int getCleanArea() {
        return cleanArea;
    }

    public void setCleanArea(int cleanArea) {
        this.cleanArea = cleanArea;
    }

    public int getCleanTime() {
        return cleanTime;
    }

    public void setCleanTime(int cleanTime) {
        this.cleanTime = cleanTime;
    }
}

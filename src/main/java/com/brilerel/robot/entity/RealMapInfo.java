/*
 * Plain holder of one decoded map: whoever decodes the map fills it through the setters and
 * readers get the values back unchanged. No setter checks ranges, and none checks that a min stays
 * at or below its max.
 */
package com.brilerel.robot.entity;

import java.util.ArrayList;

/**
 * Decoded live map: (x, y, type) triples, their bounds, and the robot's position and heading.
 */
public class RealMapInfo {

    /**
     * setData keeps the caller's list by reference, so later changes to that list show through
     * getData. It stays null until set.
     */
    private ArrayList<Integer> data;
    /**
     * The bounds and position are 0 until their setters run, so an unset map looks like one point
     * at the origin.
     */
    private int maxX;
    private int minX;
    private int maxY;
    private int minY;
    private int currentX;
    private int currentY;
    private int cleanDirection;

    public ArrayList<Integer> getData() {
        return data;
    }

    public void setData(ArrayList<Integer> data) {
        this.data = data;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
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

    public int getCurrentX() {
        return currentX;
    }

    public void setCurrentX(int currentX) {
        this.currentX = currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public void setCurrentY(int currentY) {
        this.currentY = currentY;
    }

    public int getCleanDirection() {
        return cleanDirection;
    }

    public void setCleanDirection(int cleanDirection) {
        this.cleanDirection = cleanDirection;
    }
}

/*
 * Keeps a room's center, a selected flag and an optional square Region used to test where the room
 * sits. setRegion must run before getRegion returns anything other than null. getLeft and getTop
 * scale the center by mRate and flip y for display, while the Region uses the unscaled center.
 */
package com.brilerel.robot.entity;

import android.graphics.Region;

/**
 * description:  房间信息
 */

public class RoomInfo {
    private int centerX;//房间中心坐标
    private int centerY;
    private boolean selected;
    private Region region;

    public RoomInfo(int centerX, int centerY, boolean selected) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.selected = selected;
    }

    public Region getRegion() {
        return region;
    }

    /**
     * Builds a square with side roundRadius centered on the stored center; for center x 100 and
     * roundRadius 21, integer division gives left 90 and right 111.
     */
    public void setRegion(int roundRadius) {
        int left = centerX - roundRadius / 2;
        int top = centerY - roundRadius / 2;
        region = new Region(left, top, left + roundRadius, top + roundRadius);
    }

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    //显示坐标
    public float getLeft(int roundRadius, int mRate) {
        // Integer math widened to float: center x 5, mRate 4 and roundRadius 20 give 20 - 10 = 10.
        return centerX * mRate - roundRadius / 2;
    }

    public float getTop(int roundRadius, int mRate) {
        // Negates y, so a larger centerY moves the result up: center y 5, mRate 4 and roundRadius
        // 20 give -20 - 10 = -30.
        return -centerY * mRate - roundRadius / 2;
    }
}

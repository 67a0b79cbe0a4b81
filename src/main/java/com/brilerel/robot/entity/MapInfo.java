package com.brilerel.robot.entity;

import java.util.ArrayList;

/**
 * One map row of the 801 map manager: the history map's corner and row width, its (x, y) data,
 * the start time (its map id) and whether it is the selected map.
 */
public class MapInfo {

    private int absX;
    private int absY;
    private int rowWid;
    private ArrayList<Integer> data;
    private long start_time;
    private boolean selected;

    public int getAbsX() {
        return absX;
    }

    public void setAbsX(int absX) {
        this.absX = absX;
    }

    public int getAbsY() {
        return absY;
    }

    public void setAbsY(int absY) {
        this.absY = absY;
    }

    public int getRowWid() {
        return rowWid;
    }

    public void setRowWid(int rowWid) {
        this.rowWid = rowWid;
    }

    public ArrayList<Integer> getData() {
        return data;
    }

    public void setData(ArrayList<Integer> data) {
        this.data = data;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package com.brilerel.robot.entity;

import java.util.ArrayList;

/**
 * A decoded history map: top-left corner (absX, absY), row width, and (type, count) pairs.
 */
public class HistoryInfo800 {

    private int x;
    private int y;
    private int width;
    private ArrayList<Integer> data;

    public HistoryInfo800(int absX, int absY, int rowWid, ArrayList<Integer> data) {
        this.x = absX;
        this.y = absY;
        this.width = rowWid;
        this.data = data;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public ArrayList<Integer> getData() {
        return data;
    }
}

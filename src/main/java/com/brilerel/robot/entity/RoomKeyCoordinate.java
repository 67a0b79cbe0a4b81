/*
 * Pairs an int id with an int array of press coordinates, a Rect and a Point, each with only a
 * getter and a setter. Point is resolved from this same package, and every field stays null or 0
 * until set.
 */
package com.brilerel.robot.entity;

import android.graphics.Rect;

/**
 * description:地图房间重命名对应项(对应01包房间重命名)
 */

public class RoomKeyCoordinate {
    private int idkey;
    private int[] presscoordinate;//按压坐标
    private Rect ptRect;
    /**
     * Stored by reference, so a caller's later changes to the object appear here.
     */
    private Point ptCord;//字体真实坐标

    public Rect getPtRect() {
        return ptRect;
    }

    public void setPtRect(Rect ptRect) {
        this.ptRect = ptRect;
    }

    public Point getPtCord() {
        return ptCord;
    }

    public void setPtCord(Point ptCord) {
        this.ptCord = ptCord;
    }

    public int getIdkey() {
        return idkey;
    }

    public void setIdkey(int idkey) {
        this.idkey = idkey;
    }

    public int[] getPresscoordinate() {
        return presscoordinate;
    }

    public void setPresscoordinate(int[] presscoordinate) {
        this.presscoordinate = presscoordinate;
    }
}

/*
 * Holds the state of one forbidden zone: an int type, two flags for a new or a changed entry,
 * three Rects and an int array of data. Each field has a plain getter and setter, with no logic
 * linking one field to another. The Rects and the array are stored and returned by reference, so a
 * caller that changes the returned objects changes this instance too.
 */
package com.brilerel.robot.entity;

import android.graphics.Rect;

/**
 * description:禁区类
 */
public class ForbiddenInfo
{
    private int fbdType;
    /**
     * Both flags default to false and change only through their setters; nothing in this class
     * sets them on its own.
     */
    private boolean isNewAdd;
    private boolean isModifyed;
    private Rect pulRect, rotRect, delRect;
    /**
     * Null until setFbdData runs; the setter keeps the caller's array itself, not a copy.
     */
    private int[] fbdData;

    public boolean isModifyed() {
        return isModifyed;
    }

    public void setModifyed(boolean modifyed) {
        isModifyed = modifyed;
    }

    public int getFbdType() {
        return fbdType;
    }

    public void setFbdType(int fbdType) {
        this.fbdType = fbdType;
    }

    public boolean isNewAdd() {
        return isNewAdd;
    }

    public void setNewAdd(boolean newAdd) {
        isNewAdd = newAdd;
    }

    public Rect getPulRect() {
        return pulRect;
    }

    public void setPulRect(Rect pulRect) {
        this.pulRect = pulRect;
    }

    public Rect getRotRect() {
        return rotRect;
    }

    public void setRotRect(Rect rotRect) {
        this.rotRect = rotRect;
    }

    public int[] getFbdData() {
        return fbdData;
    }

    public void setFbdData(int[] fbdData) {
        this.fbdData = fbdData;
    }

    public Rect getDelRect() {
        return delRect;
    }

    public void setDelRect(Rect delRect) {
        this.delRect = delRect;
    }
}

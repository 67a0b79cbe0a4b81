/*
 * Holds one editable map shape: raw int data, a Region, and three Rects for the virtual wall, the
 * no-go area and the zone. It also carries flags that mark it as modified or newly added. It is
 * plain state with get/set access, and nothing here keeps the Rects, region and data in step.
 */
package com.brilerel.robot.entity;

import android.graphics.Rect;
import android.graphics.Region;

public class VirTualInfo {

    public int[] getVirData() {
        return virData;
    }

    public void setVirData(int[] virData) {
        this.virData = virData;
    }

    /**
     * The array is stored by reference, so later changes by the caller show through here.
     */
    private int[] virData;
    public boolean isModifyed() {
        return isModifyed;
    }

    public void setModifyed(boolean modifyed) {
        isModifyed = modifyed;
    }

    /**
     * Both flags default to false until set.
     */
    private boolean isModifyed;
    private Region region;

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public boolean isNewAdd() {
        return isNewAdd;
    }

    public void setNewAdd(boolean newAdd) {
        isNewAdd = newAdd;
    }

    private boolean isNewAdd;

    public Rect getVirRect() {
        return VirRect;
    }

    public void setVirRect(Rect virRect) {
        VirRect = virRect;
    }

    public Rect getDelRect() {
        return DelRect;
    }

    public void setDelRect(Rect delRect) {
        DelRect = delRect;
    }

    public Rect getPulRect() {
        return PulRect;
    }

    public void setPulRect(Rect pulRect) {
        PulRect = pulRect;
    }

    //虚拟墙的矩形
    private Rect VirRect;
    //禁用区的矩形
    private Rect DelRect;
    //划区矩形
    private Rect PulRect;

}

/*
 * Holds a room's display state for room selection: a Rect, an oval RectF, a checked flag and an
 * int array. Each field has only a getter and a setter; the objects are stored by reference and
 * are null until set.
 */
package com.brilerel.robot.entity;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * description:房间信息类，用于房间选择显示
 */
public class RoomCheckInfo
{
    private Rect rect;
    private RectF ovalRect;
    /**
     * Defaults to false and changes only through setChecked; nothing here toggles it.
     */
    private boolean checked;
    private int[] roomPst;

    public int[] getRoomPst() {
        return roomPst;
    }

    public void setRoomPst(int[] roomPst) {
        this.roomPst = roomPst;
    }

    public RectF getOvalRect() {
        return ovalRect;
    }

    public void setOvalRect(RectF ovalRect) {
        this.ovalRect = ovalRect;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

/*
 * Draws a text label at a CheckPoint's x and y using DrawHelper's text paint. When marked as a
 * checked room, the label is raised by the height of the checked bitmap. It implements
 * OperateGraph but takes no touch actions.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;

import com.brilerel.robot.entity.map.CheckPoint;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.ui.map.GraphAction;

public class TextGraph extends CheckPoint implements OperateGraph {

    private String text;

    /**
     * When true, draw lifts the text baseline by the checked bitmap's height.
     */
    private boolean isCheckRoom = false;

    public void setCheckRoom(boolean checkRoom) {
        isCheckRoom = checkRoom;
    }

    public TextGraph(CheckPoint checkPoint) {
        super(checkPoint);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public GraphAction getDownEvent(int x, int y, boolean isEditing) {
        return GraphAction.ACTION_NONE;
    }

    @Override
    public void move(int offsetX, int offsetY) {

    }

    @Override
    public void drag(int x, int y) {

    }

    @Override
    public void rotate(int originX, int originY, int oldX, int oldY) {

    }

    @Override
    public void draw(Canvas canvas) {
        // A null or empty text draws nothing.
        if (!TextUtils.isEmpty(text)) {
            float yPoint = y;
            if (isCheckRoom) {
                // The baseline is raised by the checked bitmap's height; e.g. y 200 and a bitmap
                // 40 high put the text at 160.
                yPoint = y - DrawHelper.getInstance().getCheckedBitmap().getHeight();
            }
            canvas.drawText(text, x, yPoint, DrawHelper.getInstance().getTextPaint());
        }
    }

    @Override
    public void drawEdit(Canvas canvas) {

    }

    @Override
    public int getHeight() {
        // A size of 0 and a center at the label's anchor mean the label takes up no area in size
        // calculations.
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public Point getCenter() {
        return new Point(x, y);
    }

    @Override
    public boolean isScale() {
        return false;
    }

    @Override
    public boolean containPoint(int x, int y, float space) {
        // Always false, so hit tests never select the label.
        return false;
    }
}

/*
 * Renders a saved map into a cached bitmap at 6 pixels per map cell, then draws that bitmap onto
 * the given canvas. setSaveMapData marks the cache stale. On the next draw, drawBitmap decodes
 * run-length cell data into dots and collects the barrier and wall cells into barrierPoint. It
 * then adds the road polyline, the charging dock icon and the door lines. Map coordinates land at
 * (x*6, -y*6), so larger y values appear higher on screen.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.brilerel.robot.entity.SaveMapData;
import com.brilerel.robot.entity.map.Line;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class SaveMapGraph implements Graph {


    private static final String TAG = "SaveMapGraph";
    private SaveMapData saveMapData;

    /**
     * Set by setSaveMapData and cleared by drawBitmap; together with a null bitmap it decides
     * whether the cache is rebuilt.
     */
    private boolean refresh = false;

    private Bitmap saveMapBitmap;

    private static final int TYPE_UNCLEANED = 0;

    private static final int TYPE_CLEAN = 1;

    private static final int TYPE_BARRIER = 2;

    private static final int TYPE_DOOR = 3;

    private static final int TYPE_WALL = 5;

    /**
     * Filled from barrier and wall cells when the bitmap is rebuilt from non-empty cell data;
     * getBarrierPoint returns this same list.
     */
    private List<Point> barrierPoint = new ArrayList<>();

    public SaveMapGraph() {

    }

    public SaveMapGraph(SaveMapData saveMapData) {
        this.saveMapData = saveMapData;
    }

    public SaveMapData getSaveMapData() {
        return saveMapData;
    }

    public List<Point> getBarrierPoint() {
        return barrierPoint;
    }

    public void setSaveMapData(SaveMapData saveMapData) {
        refresh = true;
        this.saveMapData = saveMapData;
    }


    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn while the target canvas has no size.
        if(canvas.getHeight() == 0 || canvas.getWidth() == 0){
            return;
        }
        MyLog.e(TAG,"saveMapBitmap = null "+(saveMapBitmap == null)+" refresh: "+refresh);
        if (saveMapBitmap == null || refresh) {
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // Each map cell takes 6×6 pixels, so a 100×80 map gives a 600×480 bitmap.
            saveMapBitmap = Bitmap.createBitmap(getWidth() * 6, getHeight() * 6, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(saveMapBitmap);
            // After both translations, the center cell drawn at (cx*6, -cy*6) lands at the
            // bitmap's center (width*3, height*3).
            tempCanvas.translate(getWidth() * 6 / 2, getHeight() * 6 / 2);
            tempCanvas.translate(-getCenter().x * 6, getCenter().y * 6);
            drawBitmap(tempCanvas);
        }
        // Places the bitmap so its center falls at (cx*6, -cy*6) on the outer canvas, the same
        // mapping used inside the bitmap.
        canvas.drawBitmap(saveMapBitmap, -getWidth() * 6 / 2 + getCenter().x * 6,
                -getHeight() * 6 / 2 - getCenter().y * 6, null);
        canvas.save();
    }

    /**
     * Cell data is a flat list of (type, length) pairs. Each pair fills length cells left to right
     * from (startX, startY) and wraps to the next row down after width cells. For example, with
     * width 3 a run of 5 covers (sx,sy), (sx+1,sy), (sx+2,sy), (sx,sy-1) and (sx+1,sy-1).
     */
    private void drawBitmap(Canvas canvas) {
        refresh = false;
        if (saveMapData == null) {
            return;
        }
        if ((saveMapData.getMapData() != null) && (saveMapData.getMapData().size() > 0)) {
            barrierPoint.clear();
            MyLog.e(TAG, "drawBitmap width: " + canvas.getWidth() + " height: " + canvas.getHeight());
            int startX = saveMapData.getStartX();
            int startY = saveMapData.getStartY();
            Paint paintNow = new Paint();
            // Elements are taken in pairs; an odd trailing element is not read.
            for (int i = 1; i < saveMapData.getMapData().size(); i += 2) {
                int type = saveMapData.getMapData().get(i - 1);
                int length = saveMapData.getMapData().get(i);
                if (length < 0) {
                    MyLog.e(TAG, "length: " + length);
                    // A negative length is read as an unsigned byte, so -56 becomes 200.
                    length = 256 + length;
                }
                // Only clean, barrier and wall types choose a paint; other types draw nothing and
                // keep the previous paint.
                if (type == TYPE_CLEAN) {
                    paintNow = DrawHelper.getInstance().getCleanPaint();
                } else if (type == TYPE_BARRIER || type == TYPE_WALL) {
                    paintNow = DrawHelper.getInstance().getBarrierPaint();
                }
                for (int j = 0; j < length; j++) {
                    // Once the cursor has moved width cells past startX, it returns to startX on
                    // the row below (y minus one).
                    if (startX - saveMapData.getStartX() >= saveMapData.getWidth()) {
                        startX = saveMapData.getStartX();
                        startY--;
                    }

                    if (type == TYPE_CLEAN || type == TYPE_BARRIER || type == TYPE_WALL) {
                        //画点
                        canvas.drawPoint(startX * 6, -startY * 6, paintNow);

                        // Barrier and wall cells are stored in map-cell coordinates, not pixels.
                        if (type == TYPE_BARRIER || type == TYPE_WALL) {
                            barrierPoint.add(new Point(startX, startY));
                        }

                    }
                    // The cursor advances for every cell, including undrawn ones, so runs of other
                    // types still take up their space.
                    startX++;
                }
            }
        }

        //路线
        if (null != saveMapData.getRoadData() && saveMapData.getRoadData().size() > 1) {
            // Requires at least two road points; consecutive points form segments, and the dot
            // goes on each segment's first point, so the final point has no dot.
            Paint roadPaint = DrawHelper.getInstance().getRoadPaint();
            Paint roadPointPaint = DrawHelper.getInstance().getRoadPointPaint();
            roadPointPaint.setStrokeWidth(1.5f);
            roadPointPaint.setAntiAlias(true);
            roadPaint.setStrokeWidth(1.5f);
            for (int i = 1; i < saveMapData.getRoadData().size(); i++) {
                Point pointStart = saveMapData.getRoadData().get(i - 1);
                Point pointStop = saveMapData.getRoadData().get(i);
                canvas.drawLine(pointStart.x * 6, -pointStart.y * 6,
                        pointStop.x * 6, -pointStop.y * 6, roadPaint);
                //在路线的结束位置画一个圆点
                canvas.drawPoint(pointStart.x * 6, -pointStart.y * 6, roadPointPaint);
            }
        }
        //充电座位置
        if (null != saveMapData.getChargePoint() && saveMapData.getChargePoint().getDisplaySwitch()) {
            // The dock icon is centered on the dock cell's pixel position and drawn only when its
            // display switch is on.
            Bitmap chargeBitmap = DrawHelper.getInstance().getChargeBitmap();
            int centerX = saveMapData.getChargePoint().getX() * 6;
            int centerY = -saveMapData.getChargePoint().getY() * 6;
            canvas.drawBitmap(chargeBitmap, centerX - chargeBitmap.getWidth() / 2, centerY - chargeBitmap.getHeight() / 2, null);
        }

        //门
        if (null != saveMapData.getDoorData()) {
            Paint doorPainot = DrawHelper.getInstance().getDoorPaint();
            List<Line> doorDatas = saveMapData.getDoorData();
            for (Line line : doorDatas) {
                canvas.drawLine(line.getStartPoint().x, line.getStartPoint().y, line.getStopPoint().x, line.getStopPoint().y, doorPainot);
            }

        }
    }


    @Override
    public int getHeight() {
        // Width and height are in map cells; both are 0 until data is set, which stops the bitmap
        // from being built.
        return saveMapData == null ? 0 : saveMapData.getHeight();
    }

    @Override
    public int getWidth() {
        return saveMapData == null ? 0 : saveMapData.getWidth();
    }

    @Override
    public Point getCenter() {
        if (saveMapData == null) {
            return new Point(0, 0);
        }
        // startY is the top row and rows run downward, so startY 50 and height 80 give a center y
        // of 10; startX 10 and width 100 give a center x of 60.
        int centerX = saveMapData.getStartX() + saveMapData.getWidth() / 2;
        int centerY = saveMapData.getStartY() - saveMapData.getHeight() / 2;
        return new Point(centerX, centerY);
    }

    @Override
    public boolean isScale() {
        return true;
    }
}

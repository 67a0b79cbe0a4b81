/*
 * Draws the robot's live map from a RealMapData snapshot straight onto the given canvas, with no
 * cached bitmap. The caller supplies data through setRealMapData, and each draw call walks the
 * point list in order. Barrier points are drawn as dots, road points are chained into a polyline
 * with a dot at each joint, and the last road point gets a filled circle for the robot. Door
 * points are then joined in pairs. Size and center come from the data's min/max bounds, and
 * isScale reports that the graph follows map scaling.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.brilerel.robot.entity.map.CoordinatePoint;
import com.brilerel.robot.entity.map.RealMapData;
import com.brilerel.robot.ui.map.DrawHelper;

import java.util.List;

public class RealTimeMapGraph implements Graph {

    private static final String TAG = "RealTimeMapGraph";

    private static final float ROAD_POINT_RADIUS = 0.5f;

    private RealMapData realMapData;

    /**
     * Set to true by setRealMapData and cleared at the start of each draw.
     */
    private boolean refresh = false;

    private Bitmap realMapBitmap;

    /**
     * Point type codes matched against CoordinatePoint.getType in the draw loop; only barrier and
     * road points produce output.
     */
    private static final int TYPE_UNCLEANED = 0;

    private static final int TYPE_CLEAN = 1;

    private static final int TYPE_BARRIER = 2;

    private static final int TYPE_DOOR = 3;

    private static final int TYPE_ROAD = 4;

    public void setRealMapData(RealMapData realMapData) {
        refresh = true;
        this.realMapData = realMapData;
    }


    @Override
    public void draw(Canvas canvas) {
        drawRealTimeMap(canvas);
    }

    @Override
    public int getHeight() {
        // Height is the span of the data bounds, e.g. minY -10 and maxY 30 give 40; there is no
        // data until setRealMapData is called, so this gives 0.
        return realMapData == null ? 0 : realMapData.getMaxY() - realMapData.getMinY();
    }

    @Override
    public int getWidth() {
        return realMapData == null ? 0 : realMapData.getMaxX() - realMapData.getMinX();
    }

    @Override
    public Point getCenter() {
        if (realMapData == null) {
            return new Point(0, 0);
        }
        // Integer division truncates toward zero, so bounds -3 and 0 give a center of -1, not -2.
        int centerX = (realMapData.getMaxX() + realMapData.getMinX()) / 2;
        int centerY = (realMapData.getMaxY() + realMapData.getMinY()) / 2;
        return new Point(centerX, centerY);
    }

    private void drawRealTimeMap(Canvas canvas) {
        refresh = false;
        // Returns before anything is drawn, so door lines and the robot marker are skipped too
        // when the point list is empty.
        if (realMapData == null || realMapData.getPoints() == null || realMapData.getPoints().size() == 0) {
            return;
        }
        Paint doorPaint = DrawHelper.getInstance().getDoorPaint();
        Paint barrierPaint = DrawHelper.getInstance().getBarrierPaint();
        DrawHelper.getInstance().getCleanPaint();
        DrawHelper.getInstance().getUnCleanPaint();
        Paint robotPaint = DrawHelper.getInstance().getRobotPaint();
        Paint roadPaint = DrawHelper.getInstance().getRoadPaint();
        Paint roadPointPaint = DrawHelper.getInstance().getRoadPointPaint();
        // Stroke widths are set on the paints fetched from DrawHelper before any road segment is
        // drawn.
        roadPaint.setStrokeWidth(1.5f);
        roadPointPaint.setStrokeWidth(1.0f);
        List<CoordinatePoint> points = realMapData.getPoints();
        List<CoordinatePoint> doorPoints = realMapData.getDoorPoints();
        CoordinatePoint lastRoadPoint = null;

        // Points are handled in list order, so road points are linked in the order they appear;
        // barrier or other points between two road points do not break the chain.
        for (int i = 0; i < points.size(); i++) {
            CoordinatePoint point = points.get(i);
            int type = point.getType();
            switch (type) {
                case TYPE_UNCLEANED:
                    break;
                case TYPE_CLEAN:
                    break;
                case TYPE_BARRIER:
                    canvas.drawPoint((float) point.getX8FormatX(), (float) point.getX8FormatY(), barrierPaint);
                    break;
                case TYPE_DOOR:
                    break;
                case TYPE_ROAD://路线
                    // The first road point has no predecessor and only becomes lastRoadPoint; for
                    // road points R1, R2, R3 this draws lines R1-R2 and R2-R3 with dots at R1 and
                    // R2, and R3 is later marked as the robot.
                    if (null != lastRoadPoint) {
                        //画路线
                        canvas.drawLine((float) point.getX8FormatX(), (float) point.getX8FormatY(),
                                (float) lastRoadPoint.getX8FormatX(), (float) lastRoadPoint.getX8FormatY(), roadPaint);
                        //在路线的结束位置画一个圆点
                        canvas.drawPoint((float) lastRoadPoint.getX8FormatX(), (float) lastRoadPoint.getX8FormatY(), roadPointPaint);
                    }
                    lastRoadPoint = point;
                    break;
            }
        }
        // The last road point in the list is treated as the robot's current position and drawn as
        // a circle of radius 6.
        if (null != lastRoadPoint) {
            //画机器人当前位置
            canvas.drawCircle((float) lastRoadPoint.getX8FormatX(), (float) lastRoadPoint.getX8FormatY(), 2 * 3, robotPaint);
        }

        if (null != doorPoints) {
            // Door points are consumed as consecutive pairs (0,1), (2,3) and so on; with 5 points
            // i takes 1 and 3, giving two lines, and index 4 is not drawn.
            for (int i = 1; i < doorPoints.size(); i += 2) {
                canvas.drawLine((float) doorPoints.get(i - 1).getX8FormatX(), (float) doorPoints.get(i - 1).getX8FormatY(),
                        (float) doorPoints.get(i).getX8FormatX(), (float) doorPoints.get(i).getX8FormatY(), doorPaint);
            }
        }
        canvas.save();
    }

    @Override
    public boolean isScale() {
        return true;
    }
}

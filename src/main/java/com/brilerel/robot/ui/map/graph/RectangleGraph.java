/*
 * Provides an editable rectangle zone on the map, such as a no-clean zone, a no-mop zone or a
 * selected area, whose corners A, B, C and D are inherited from Rectangle. Touch handling is split
 * across calls: getDownEvent picks an action from where the finger lands, and at that point stores
 * what later calls need. For a drag it stores the slope k of edge DC. For a rotation it stores
 * copies of the corners and a pivot. The caller then calls move, drag or rotate, which change only
 * the corner coordinates. draw rebuilds the Path from the corners, and hit tests use that Path.
 */
package com.brilerel.robot.ui.map.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;

import com.brilerel.robot.entity.map.Rectangle;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.ui.map.GraphAction;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.MathUtils;
import com.brilerel.robot.utils.MyLog;

public class RectangleGraph extends Rectangle implements OperateGraph {
    private static final String TAG = "RectangleGraph";

    /**
     * Pivot for rotation: set by init to the midpoint of A and C, and replaced in getDownEvent by
     * the midpoint of B and D when a rotation starts.
     */
    private PointF center;

    /**
     * Snapshot of the corners taken when a rotation starts; rotate always works from these, so
     * repeated calls do not build on coordinates already truncated to int.
     */
    private PointF originPointA;
    private PointF originPointB;
    private PointF originPointC;
    private PointF originPointD;

    /**
     * Closed outline A→B→C→D, rebuilt from the corners by makePath; also used as the hit-test
     * shape.
     */
    private Path mPath;

    //两点之间直线的系数k
    private float k;

    /**
     * Maps the Rect to corners in clockwise screen order: A top-left, B top-right, C bottom-right,
     * D bottom-left.
     */
    public RectangleGraph(Rect rect, int type) {
        pointA = new Point(rect.left, rect.top);
        pointB = new Point(rect.right, rect.top);
        pointC = new Point(rect.right, rect.bottom);
        pointD = new Point(rect.left, rect.bottom);
        mPath = new Path();
        this.type = type;
        init();
    }

    /**
     * Builds new Point objects from the source corners, so editing this graph changes its own
     * points rather than those held by the source rectangle.
     */
    public RectangleGraph(Rectangle rectangle) {
        pointA = new Point(rectangle.getPointA().x, rectangle.getPointA().y);
        pointB = new Point(rectangle.getPointB().x, rectangle.getPointB().y);
        pointC = new Point(rectangle.getPointC().x, rectangle.getPointC().y);
        pointD = new Point(rectangle.getPointD().x, rectangle.getPointD().y);
        mPath = new Path();
        this.type = rectangle.getType();
        init();
    }

    private void init() {
        // The sum is halved in int arithmetic before it becomes a float, so x values 1 and 4 give
        // 2.0.
        float centerX = (pointA.x + pointC.x) / 2;
        float centerY = (pointA.y + pointC.y) / 2;
        center = new PointF(centerX, centerY);
        makePath();
    }

    private void makePath() {
        mPath.reset();
        mPath.moveTo(pointA.x, pointA.y);
        mPath.lineTo(pointB.x, pointB.y);
        mPath.lineTo(pointC.x, pointC.y);
        mPath.lineTo(pointD.x, pointD.y);
        mPath.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on every draw because move, drag and rotate change only the corners;
        // containPoint and getDownEvent see the outline as of the last draw or init.
        makePath();
        // Types other than the three checked here draw nothing.
        if (type == RectangleType.TYPE_FORBIDDEN_MOP) {
            canvas.drawPath(mPath, DrawHelper.getInstance().getMopForbiddenPaint());
        } else if (type == RectangleType.TYPE_FORBIDDEN_CLEAN) {
            canvas.drawPath(mPath, DrawHelper.getInstance().getCleanForbiddenPaint());
        } else if (type == RectangleType.TYPE_SELECT_AREA) {
            canvas.drawPath(mPath, DrawHelper.getInstance().getSelectAreaPaint());
        }
    }

    @Override
    public void move(int offsetX, int offsetY) {
        pointA.x = pointA.x + offsetX;
        pointA.y = pointA.y + offsetY;
        pointB.x = pointB.x + offsetX;
        pointB.y = pointB.y + offsetY;
        pointC.x = pointC.x + offsetX;
        pointC.y = pointC.y + offsetY;
        pointD.x = pointD.x + offsetX;
        pointD.y = pointD.y + offsetY;
    }

    @Override
    public void drag(int x, int y) {
        pointB.x = x;
        pointB.y = y;

        //当两点的斜率不存在时
        if (k != k) {
            // For a vertical DC edge, C keeps D's x and takes B's y; e.g. D(0,0) and B dragged to
            // (8,5) give C(0,5).
            pointC.x = pointD.x;
            pointC.y = pointB.y;
        } else {
            float xPointC = (k * k * pointD.x + k * (y - pointD.y) + x) / (k * k + 1);
            float yPointC = k * (xPointC - pointD.x) + pointD.y;
            pointC.x = (int) xPointC;
            pointC.y = (int) yPointC;
        }

        //由B、D中点和C点求出A点坐标
        float centerX = (pointB.x + pointD.x) / 2;
        float centerY = (pointB.y + pointD.y) / 2;
        // The diagonals of a rectangle bisect each other, so A is the reflection of C through the
        // midpoint of B and D; that midpoint is computed in int arithmetic before the float
        // conversion.
        pointA.x = (int) (centerX * 2 - (float) pointC.x);
        pointA.y = (int) (centerY * 2 - (float) pointC.y);
    }

    @Override
    public void rotate(int originX, int originY, int oldX, int oldY) {
        // The angle comes from DataUtils.getDegree for the stored center and the two touch
        // positions; it is applied to the snapshot taken on touch-down, not to the current
        // corners.
        float degree = DataUtils.getDegree(center, new PointF(originX, originY), new PointF(oldX, oldY));

        PointF pointA = MathUtils.obtainRoationPoint(center, this.originPointA, degree);
        PointF pointB = MathUtils.obtainRoationPoint(center, this.originPointB, degree);
        PointF pointC = MathUtils.obtainRoationPoint(center, this.originPointC, degree);
        PointF pointD = MathUtils.obtainRoationPoint(center, this.originPointD, degree);

        // Rotated corners are truncated to int because the inherited corners are Points.
        this.pointA.x = (int) pointA.x;
        this.pointA.y = (int) pointA.y;

        this.pointB.x = (int) pointB.x;
        this.pointB.y = (int) pointB.y;

        this.pointC.x = (int) pointC.x;
        this.pointC.y = (int) pointC.y;

        this.pointD.x = (int) pointD.x;
        this.pointD.y = (int) pointD.y;
    }

    @Override
    public void drawEdit(Canvas canvas) {
        Bitmap delBitmap = DrawHelper.getInstance().getDelBitmap();
        Bitmap adjustBitmap = DrawHelper.getInstance().getAdjustBitmap();
        Bitmap rotateBitmap = DrawHelper.getInstance().getRotateBitmap();
        canvas.drawBitmap(delBitmap, pointA.x - delBitmap.getWidth() / 2f, pointA.y - delBitmap.getWidth() / 2f, null);
        canvas.drawBitmap(adjustBitmap, pointB.x - adjustBitmap.getWidth() / 2f, pointB.y - adjustBitmap.getWidth() / 2f, null);
        canvas.drawBitmap(rotateBitmap, pointC.x - rotateBitmap.getWidth() / 2f, pointC.y - rotateBitmap.getWidth() / 2f, null);
    }

    @Override
    public boolean containPoint(int x, int y, float space) {
        MyLog.e(TAG, "x: " + x + " y: " + y + " space: " + space);
        Region re = new Region();
        re.setPath(mPath, getRegion());
        if (re.contains(x, y)) {
            MyLog.e(TAG, "contains: true");
            return true;
        }

        if (space <= 0) {
            return false;
        }

        double AB = MathUtils.pointToLine(pointA.x, pointA.y, pointB.x, pointB.y, x, y);
        if (AB <= space) {
            MyLog.e(TAG, "AB space: " + space);
            return true;
        }
        double BC = MathUtils.pointToLine(pointB.x, pointB.y, pointC.x, pointC.y, x, y);
        if (BC <= space) {
            MyLog.e(TAG, "BC space: " + space);
            return true;
        }

        double DC = MathUtils.pointToLine(pointC.x, pointC.y, pointD.x, pointD.y, x, y);
        if (DC <= space) {
            MyLog.e(TAG, "CB space: " + space);
            return true;
        }

        double AD = MathUtils.pointToLine(pointD.x, pointD.y, pointA.x, pointA.y, x, y);
        if (AD <= space) {
            MyLog.e(TAG, "AD space: " + space);
            return true;
        }

        return false;
    }


    /**
     * Slope of edge DC, stored for drag; e.g. C(10,10) and D(0,0) give 1. Equal x values give NaN,
     * which drag tests for with k != k.
     */
    private void getK() {
        if (pointC.x == pointD.x) {
            k = Float.NaN;
        } else {
            k = (float) (pointC.y - pointD.y) / (float) (pointC.x - pointD.x);
        }
        Log.e(TAG, "pointC.y: " + pointC.y + "  pointD.y " + pointD.y);
        Log.e(TAG, "pointC.x: " + pointC.x + "  pointD.x " + pointD.x);
        Log.e(TAG, "getK: " + k);
    }


    @Override
    public GraphAction getDownEvent(int x, int y, boolean isEditing) {
        if (isEditing) {
            if (MathUtils.lineSpace(pointA.x, pointA.y, x, y) < DrawHelper.getInstance().getDelBitmap().getWidth() / 2f) {
                return GraphAction.ACTION_DELETE;
            } else if (MathUtils.lineSpace(pointB.x, pointB.y, x, y) < DrawHelper.getInstance().getAdjustBitmap().getWidth() / 2f) {
                getK();
                return GraphAction.ACTION_DRAG;
            } else if (MathUtils.lineSpace(pointC.x, pointC.y, x, y) < DrawHelper.getInstance().getRotateBitmap().getWidth() / 2f) {
                originPointA = new PointF(pointA.x, pointA.y);
                originPointB = new PointF(pointB.x, pointB.y);
                originPointC = new PointF(pointC.x, pointC.y);
                originPointD = new PointF(pointD.x, pointD.y);

                // The pivot is the midpoint of diagonal BD, the center of the rectangle.
                float centerX = (pointB.x + pointD.x) / 2;
                float centerY = (pointB.y + pointD.y) / 2;
                center = new PointF(centerX, centerY);
                return GraphAction.ACTION_ROTATE;
            }
        }
        Region re = new Region();
        re.setPath(mPath, getRegion());
        if (re.contains(x, y)) {
            return GraphAction.ACTION_MOVE;
        }
        return GraphAction.ACTION_NONE;
    }


    /**
     * setPath needs a clip region; the corners' bounding box covers the whole outline.
     */
    private Region getRegion() {
        Region region = new Region(new Rect((int) getMinX(), (int) getMinY(), (int) getMaxX(), (int) getMaxY()));
        return region;
    }

    private float getMinX() {
        float minX = Math.min(pointA.x, pointB.x);
        minX = Math.min(minX, pointC.x);
        minX = Math.min(minX, pointD.x);
        return minX;
    }

    private float getMaxX() {
        float maxX = Math.max(pointA.x, pointB.x);
        maxX = Math.max(maxX, pointC.x);
        maxX = Math.max(maxX, pointD.x);
        return maxX;
    }

    private float getMaxY() {
        float maxY = Math.max(pointA.y, pointB.y);
        maxY = Math.max(maxY, pointC.y);
        maxY = Math.max(maxY, pointD.y);
        return maxY;
    }

    private float getMinY() {
        float minY = Math.min(pointA.y, pointB.y);
        minY = Math.min(minY, pointC.y);
        minY = Math.min(minY, pointD.y);
        return minY;
    }

    /**
     * Width and height are those of the axis-aligned box around the corners, so a rotated
     * rectangle reports a larger size than its edges.
     */
    @Override
    public int getHeight() {
        return (int) (getMaxY() - getMinY());
    }

    @Override
    public int getWidth() {
        return (int) (getMaxX() - getMinX());
    }

    @Override
    public Point getCenter() {
        int centerX = (int) ((getMaxX() + getMinX()) / 2);
        int centerY = (int) ((getMaxY() + getMinY()) / 2);
        return new Point(centerX, centerY);
    }

    @Override
    public boolean isScale() {
        return false;
    }
}

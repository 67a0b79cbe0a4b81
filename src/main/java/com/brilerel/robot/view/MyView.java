/*
 * Draws a grid map from a flat list of (x, y, type) integer triples and lets the user pan with one
 * finger and pinch-zoom with two. setData stores the list and widens the bounding box. onDraw
 * clears the view to white, applies a translate-then-scale matrix built from the touch state, and
 * calls drawMap. drawMap picks a cell size from the box and the view size, then plots each known
 * cell type and a circle for the robot. onTouch updates the pan offset or the zoom and requests a
 * redraw. setData must run before the first draw, because drawMap reads pointList's size.
 */
package com.brilerel.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MyView extends View implements View.OnTouchListener {
    public final String TAG = MyView.class.getSimpleName();
    Canvas mCanvas;
    Paint paint, paint_white, paint_circle;
    Paint paint_obstacle, paint_1, paint_2, paint_3;
    Rect rect;
    ArrayList<Integer> pointList;
    /**
     * Map-coordinate bounding box; it starts at zero and setData only widens it, so it always
     * contains the origin.
     */
    int xMin, xMax, yMin, yMax;
    /**
     * Pixels per map cell on each axis; SPACE is the smaller of the two, capped at 10.
     */
    int xSpace, ySpace, SPACE;
    int width, height;
    int scrollX, scrollY;
    /**
     * Set on touch-down so the first move measures from downPoint instead of a stale
     * lastMovePoint.
     */
    boolean isDown;
    int mode;

    /**
     * Finger distance when the second finger went down, used as the divisor of the zoom ratio.
     */
    float startLen;
    final int MODE_NONE = 0;
    final int MODE_DRAG = 1;
    final int MODE_ZOOM = 2;

    int currentX, currentY;
    Point downPoint, movePoint, lastMovePoint;

    Matrix matrix = new Matrix();
    /**
     * originalScale is the zoom saved when a pinch ends; each new pinch multiplies it.
     */
    float scale = 1.0f;
    float originalScale = 1.0f;

    public MyView(Context context) {
        super(context);
        init();
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        rect = new Rect();
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);

        //background paint
        paint_white = new Paint();
        paint_white.setColor(Color.WHITE);
        paint_white.setStyle(Paint.Style.FILL);

        // robot marker, obstacles (type 2) and the three cleaned shades (types 10, 11, 12)
        paint_circle = new Paint();
        paint_circle.setColor(Color.YELLOW);
        paint_obstacle = new Paint();
        paint_obstacle.setColor(Color.parseColor("#9F5948"));
        paint_1 = new Paint();
        paint_1.setColor(Color.parseColor("#00bdb5"));
        paint_2 = new Paint();
        paint_2.setColor(Color.parseColor("#00858A"));
        paint_3 = new Paint();
        paint_3.setColor(Color.parseColor("#06726F"));

        downPoint = new Point();
        movePoint = new Point();
        lastMovePoint = new Point(0, 0);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // Size is read only on the first draw, once the view has been measured.
        if (width == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        matrix.reset();
        mCanvas.drawPaint(paint_white);
        // The translation is added before the scale, so the pan offset is scaled too, about rect's
        // centre. After a pinch move, rect holds the finger points, so that draw pivots on the
        // fingers' midpoint. Otherwise drawMap has reset rect to the map box.
        matrix.postTranslate(scrollX, scrollY);
        matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
        mCanvas.concat(matrix);
        drawMap();
    }

    public void drawMap() {
        if (pointList.size()>0) {
            int xDismax = xMax - xMin;
            int yDismax = yMax - yMin;
            // Integer division fitting the span into three quarters of the view, e.g. width 1080
            // and span 270 gives 810 / 270 = 3 px; a zero span keeps the earlier value.
            if (xDismax > 0)
                xSpace = width * 3 / 4 / xDismax;
            if (yDismax > 0)
                ySpace = height * 3 / 4 / yDismax;
            SPACE = xSpace > ySpace ? ySpace : xSpace;
            SPACE = SPACE > 10 ? 10 : SPACE;
            // A stroke one pixel narrower than the cell leaves a gap between neighbouring squares.
            paint.setStrokeWidth(SPACE - 1);
            paint_circle.setStrokeWidth(SPACE - 1);
            paint_obstacle.setStrokeWidth(SPACE - 1);
            paint_1.setStrokeWidth(SPACE - 1);
            paint_2.setStrokeWidth(SPACE - 1);
            paint_3.setStrokeWidth(SPACE - 1);

            // Pixel box of the map with x mirrored. Subtracting its centre and adding half the
            // view centres the map. For example, xMin -20, xMax 40 and SPACE 5 give left -200,
            // right 100 and centreX -50, so cell x=40 lands at width/2 - 150.
            rect.set(-xMax * SPACE, yMin * SPACE, -xMin * SPACE, yMax * SPACE);
            // pointList holds triples of (x, y, type)
            for (int i = 2; i < pointList.size(); i += 3) {
                // x is negated to match the mirrored box.
                int x = -pointList.get(i - 2);
                int y = pointList.get(i - 1);
                int type = pointList.get(i);
                // Only types 10, 11, 12 and 2 are drawn; any other type leaves its cell blank.
                if (type == 10) {
                    mCanvas.drawPoint(x * SPACE + width / 2 - rect.centerX(), y * SPACE + height / 2 - rect.centerY(), paint_1);
                } else if (type == 11) {
                    mCanvas.drawPoint(x * SPACE + width / 2 - rect.centerX(), y * SPACE + height / 2 - rect.centerY(), paint_2);
                } else if (type == 12) {
                    mCanvas.drawPoint(x * SPACE + width / 2 - rect.centerX(), y * SPACE + height / 2 - rect.centerY(), paint_3);
                } else if (type == 2) {
                    mCanvas.drawPoint(x * SPACE + width / 2 - rect.centerX(), y * SPACE + height / 2 - rect.centerY(), paint_obstacle);
                }
            }
            // Drawn after the cells so the circle stays on top, with a radius of one cell.
            mCanvas.drawCircle(currentX * SPACE + width / 2 - rect.centerX(), currentY * SPACE + height / 2 - rect.centerY(), SPACE, paint_circle);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer index, so the POINTER_DOWN and POINTER_UP cases match for
        // any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG, "onTouch ACTION_DOWN");
                mode = MODE_DRAG;
                isDown = true;
                downPoint.set((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = MODE_ZOOM;
                startLen = getDistance(event);
                Log.e(TAG, "onTouch ACTION_POINTER_DOWN");
                break;

            case MotionEvent.ACTION_UP:
                Log.e(TAG, "onTouch ACTION_UP");
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = MODE_DRAG;
                // Keeping the reached zoom lets the next pinch continue from it instead of from 1.
                originalScale = scale;
                Log.e(TAG, "onTouch ACTION_POINTER_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    if (isDown) {
                        isDown = false;
                        // The compound assignment truncates the float delta to int.
                        scrollX += event.getX() - downPoint.x;
                        scrollY += event.getY() - downPoint.y;
                        lastMovePoint.set((int) event.getX(), (int) event.getY());
                    } else {
                        scrollX += event.getX() - lastMovePoint.x;
                        scrollY += event.getY() - lastMovePoint.y;
                        lastMovePoint.set((int) event.getX(), (int) event.getY());
                    }
                    Log.e(TAG, "MotionEvent.ACTION_MOVE dragX = " + scrollX + " dragY = " + scrollY);
                } else if (mode == MODE_ZOOM) {
                    if (event.getPointerCount() == 2) {
                        // These points feed the scale pivot in the next onDraw.
                        rect.set((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1));
                        // The ratio of the current to the starting finger distance, times the
                        // saved zoom: from 200 px to 300 px at 1.0 gives 1.5, then clamped to
                        // 0.5–2.
                        scale = getDistance(event) / startLen * originalScale;
                        if (scale < 0.5)
                            scale = 0.5f;
                        if (scale > 2)
                            scale = 2.0f;
                    }
                }
                invalidate();
                break;
        }
        // Returning true consumes every event, so the view's own onTouchEvent is not called for
        // touches handled here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public float getDistance(MotionEvent event) {
        // Each delta is truncated to int before squaring; deltas of 30 and 40 give 50.
        int i = (int) Math.abs(event.getX(0) - event.getX(1));
        int j = (int) Math.abs(event.getY(0) - event.getY(1));
        return (float) Math.sqrt(i * i + j * j);
    }

    public void setData(ArrayList<Integer> data) {
        // Keeps the caller's list as given. The bounds carry over from earlier calls, so the box
        // never shrinks. Values after the last complete triple are ignored by the loop.
        pointList = data;
        // the box of the points, the origin (the dock) included
        for (int i = 2; i < data.size(); i += 3) {
            xMin = Math.min(xMin, data.get(i - 2));
            xMax = Math.max(xMax, data.get(i - 2));
            yMin = Math.min(yMin, data.get(i - 1));
            yMax = Math.max(yMax, data.get(i - 1));
        }
        invalidate();
    }
}

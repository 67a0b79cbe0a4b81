/*
 * Draws a history route from a packed bitmap, where each byte carries 8 cells and mLength bytes
 * make one row, and lets the user pan and pinch-zoom it. On the first draw it picks a cell spacing
 * that fits all rows across the width and all bit columns down the height. It then draws a point
 * for every set bit, centred on the origin, and mirrors rows horizontally for subdomains other
 * than two named ones. The touch handlers keep drag offsets and scale, which onDraw applies
 * through a matrix.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;

/**
 * 历史记录页面
 */

public class HistoryDetailView extends View implements View.OnTouchListener {

    private Paint road_paint;
    private Paint canvas_paint;
    /**
     * Screen pixels between adjacent cells, chosen on the first draw and capped at 10.
     */
    private int space= 10;
    private byte tempdata = 0;
    private byte mapdata = 0;

    private ArrayList<Byte> mBytes;
    private int mLength;
    private String mSubdomain;
    private int width, height;
    private boolean isFirst;
    private Matrix matrix;
    private float curScale = 1f;
    private float orgScale = 1f;
    float oriDis = 1f;
    private float minScale = 0.8f;
    int mode = 0;
    PointF startPoint, midPoint;
    private float dragx;
    private float dragy;
    private float dx;
    private float dy;
    private final String TAG = HistoryDetailView.class.getSimpleName();

    /**
     * mBytes holds rows of mLength bytes each; the row count is its size divided by mLength.
     */
    public HistoryDetailView(Context context, String subdomain, ArrayList<Byte> bytes, int length) {
        super(context);
        this.mBytes = bytes;
        this.mLength = length;
        this.mSubdomain = subdomain;
        init();
        this.setOnTouchListener(this);
    }



    private void init() {
        isFirst = true;
        startPoint = new PointF();
        matrix = new Matrix();
        canvas_paint = new Paint();
        canvas_paint.setColor(Color.parseColor("#ffffff"));
        road_paint = new Paint();
        road_paint.setColor(Color.parseColor("#00bdb5"));


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPaint(canvas_paint);
        matrix.reset();
        // Puts the map origin at the view centre plus the pan offset, then scales about the view
        // centre.
        matrix.postTranslate(width / 2 + dragx , height / 2 + dragy );
        matrix.postScale(curScale, curScale, width / 2, height / 2);
        canvas.concat(matrix);

        // Spacing is the smaller of width per row and height per bit column, capped at 10.
        // Example: width 1080 over 200 rows gives 5, and height 1600 over 20 bytes times 8 gives
        // 10, so space is 5 and the stroke is 4, leaving a 1 px gap.
        if (isFirst && mBytes != null) {
            int rn = mBytes.size() / mLength;
            int mx = rn == 0 ? width : width/rn;
            int my = height/(mLength * 8);
            space = mx > my ? my : mx;
            if ( space >= 10){
                space = 10;
            }
            road_paint.setStrokeWidth(space-1);
            isFirst = false;
        }
        //开始画
        if (mBytes == null){
            return;
        }
        int rows = mBytes.size() / mLength;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < mLength; j++) {
                mapdata = mBytes.get(i * mLength + j);
                for (int k = 0; k < 8; k++) {
                    // Masks go from the top bit down; with a signed byte, the top-bit mask is
                    // -128, and the equality test still matches exactly when that bit is set.
                    tempdata = (byte) (128 >> k);
                    float left, top;
                    if (mSubdomain.equals("ilifex800") || mSubdomain.equals("ilifex850")) {
                        // Row index minus half the row count centres the rows on x = 0; the else
                        // branch mirrors them.
                        left = (i - mBytes.size() / mLength / 2) * space + 1;
                    } else {
                        left = (-(i - mBytes.size() / mLength / 2)) * space + 1;
                    }
                    // Each row has mLength times 8 bit columns, so subtracting mLength times 4
                    // centres them vertically.
                    top = (j * 8 + k - mLength * 4) * space + 1;
                    if ((mapdata & tempdata) == tempdata) {
                        canvas.drawPoint(left, top, road_paint);
                    }
                }

            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A drag starts with one finger; a pinch needs a second finger more than 10 px away;
        // lifting commits the offset or scale as the base for the next gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initDraging(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initZooming(event);
                break;
            case MotionEvent.ACTION_UP:
                dx = dragx;
                dy = dragy;
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                orgScale = curScale;
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                doDragOrZoom(event);
                break;
        }
        return true;
    }


    public static final int NONE = 1;
    public static final int DRAG = 2;
    public static final int ZOOM = 3;

    private void initDraging(MotionEvent event) {
        startPoint.set(event.getX(), event.getY());
        mode = DRAG;
    }

    private void initZooming(MotionEvent event) {
        oriDis = DataUtils.distance(event);
        if (oriDis > 10f) {
            midPoint = DataUtils.midPoint(event);
            mode = ZOOM;
        }
    }

    private void doDragOrZoom(MotionEvent event) {
        if (mode == DRAG) {
            float ax = event.getX() - startPoint.x;
            float ay = event.getY() - startPoint.y;
            // The delta is divided by the scale because the matrix scales the translation.
            dragx =  ax/curScale + dx;
            dragy =  ay/curScale + dy;
            MyLog.e(TAG, "Draging===:"+dragx+","+dragy+"<--->"+dx+","+dy);

            invalidate();
        }
        else if (mode == ZOOM) {
            MyLog.e(TAG, "Zooming===:"+"<--->"+curScale );

            float newDist = DataUtils.distance(event);
            if (newDist > 10f) {
                // Distance ratio times the scale at pinch start, clamped to the range 0.8 to 10.
                curScale = newDist / oriDis;
                curScale = curScale * orgScale; // 得到最新的缩放比例
                if (curScale >= 10) {
                    curScale = 10;
                }
                if (curScale <= minScale) {
                    curScale = minScale;
                }
                invalidate();
            }

        }
    }

}

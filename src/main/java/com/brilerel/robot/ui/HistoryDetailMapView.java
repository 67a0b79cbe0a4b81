/*
 * Draws a history map from the Base64 records passed to the constructor and lets the user pan and
 * pinch-zoom it. getMapData decodes each record once, choosing by its first byte, into a
 * run-length grid list, a flat route point list, virtual-wall lines and forbidden-zone
 * quadrilaterals. All of these are shifted by 750 into a 1500 by 1500 space whose origin sits at
 * the centre. onDraw paints the grid into an offscreen bitmap, centres and scales it on the first
 * pass through setMapToMid, then overlays route, walls and zones on every frame. The touch
 * handlers update drag offsets and scale, which the next onDraw applies through one matrix.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.glidebitmappool.GlideBitmapPool;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 历史记录页面
 */

public class HistoryDetailMapView extends View implements View.OnTouchListener {


    private Paint paint_slam, cvPaint;
    private Bitmap bitmap_slam;
    private Canvas canvas_slam;
    private Paint pt;
    /**
     * Cells per grid column, read from the grid header; onDraw wraps to a new column after this
     * many cells.
     */
    private int rowLength;


    private byte[] slamBytes;


    private byte[] bytes;
    private int length;
    /**
     * Grid start column and top row, header values plus 750; minY is maxY minus rowLength, the row
     * at which a column wraps.
     */
    private int maxX;
    private int maxY;
    private int minY;


    /**
     * Current pan offset in map units; orgDx and orgDy hold the offset committed at the last
     * finger-up, so a new drag adds to it.
     */
    private float drgx;
    private float drgy;
    private int mYdistance;
    private int mXdistance;


    private float maxScale;
    private byte attr;
    private PointF centerP;
    private PointF mRectMid;
    private ArrayList<ForbiddenInfo> forbiddenInfos;
    private Path fbdPath;
    private float orgDx;
    private float orgDy;
    private int distance;
    private int WorH;

    /**
     * True until setMapToMid has centred the map, so cell coordinates are collected and the fit is
     * computed only once.
     */
    private boolean isFirst;
    private HashMap<Integer, Paint> drawHm;
    private ArrayList<String> mMapList;
    public static final int NONE = 1;
    public static final int DRAG = 2;
    public static final int ZOOM = 3;
    int x = 0;
    int y = 0;
    Matrix matrix = new Matrix();
    private int width, height;
    /**
     * curScale is the live zoom factor; originalScale is the factor at the start of a pinch, so
     * pinch ratios multiply it instead of compounding.
     */
    private float curScale = 1f;
    private float originalScale = 1.0f;
    int mode = NONE;
    float oriDis = 1f;
    private float minScale = 0.5f;
    /**
     * Route points flattened as x, y, x, y, with both values already shifted by 750.
     */
    private ArrayList<Integer> roadList;
    /**
     * Grid stream as flattened pairs of type and run length, appended by every grid record
     * decoded.
     */
    ArrayList<Integer> integers = new ArrayList<>();
    private ArrayList<VirTualInfo> virTualInfos;
    private byte[] roadBytes;
    private Paint paint_road;
    private String roadData;
    private Paint paint_virtual;
    private Paint paint_ovafbd;
    private Paint paint_mopfbd;
    /**
     * Screen coordinates of every drawn cell, gathered on the first draw only, to find the map's
     * bounding box.
     */
    private ArrayList<Integer> xList;
    private ArrayList<Integer> yList;
    PointF startPoint, midPoint;
    private final String TAG = HistoryDetailMapView.class.getSimpleName();
    private Paint ctP;
    private ArrayList<Integer> typeList;
    private Paint paint_1;
    private Paint paint_2;
    private Paint paint_3;
    private Paint paint_stroke;
    private String slamData;
    private Context mContext;
    private String[] mapData;

    /**
     * Decoding runs in the constructor after init, because init creates the lists that getMapData
     * fills.
     */
    public HistoryDetailMapView(Context context, String[] mapData) {
        super(context);
        mContext = context;
        this.mapData = mapData;
        init();
        getMapData();
        this.setOnTouchListener(this);
    }


    private void init() {
        isFirst = true;
        bytes = new byte[2];
        virTualInfos = new ArrayList<>();
        forbiddenInfos = new ArrayList<>();
        roadList = new ArrayList<>();
        typeList = new ArrayList<>();
        xList = new ArrayList<>();
        yList = new ArrayList<>();
        startPoint = new PointF();
        paint_slam = new Paint();
        centerP = new PointF();
        fbdPath = new Path();

        drawHm = DisplayUtil.getdrPainthm(mContext);
        cvPaint = DisplayUtil.getMapPaint(Color.parseColor("#f2f2f2"));
        paint_1 = DisplayUtil.getMapPaint(getResources().getColor(R.color.obstacles_color));
        paint_3 = DisplayUtil.getMapPaint(getResources().getColor(R.color.empty_color));
        paint_road = DisplayUtil.getMapPaint(getResources().getColor(R.color.road_color));
        ctP = new Paint();
        ctP.setColor(Color.RED);
        ctP.setStrokeWidth(10);
        paint_road.setStrokeWidth(2);
        paint_road.setStrokeCap(Paint.Cap.ROUND);
        paint_road.setStyle(Paint.Style.STROKE);
        paint_road.setAntiAlias(true);

        // One fixed 1500 by 1500 offscreen bitmap holds the grid; all shifted coordinates are laid
        // out to fit in it, with 750 at its centre.
        bitmap_slam = GlideBitmapPool.getBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
        canvas_slam = new Canvas(bitmap_slam);
        pt = new Paint();
        // Anti-aliasing and filtering are off so single-pixel cells stay sharp when the bitmap is
        // scaled up.
        pt.setAntiAlias(false);
        pt.setFilterBitmap(false);
        paint_virtual = DisplayUtil.getRoadPaint(Color.RED);
        paint_virtual.setStrokeWidth(1);
        paint_ovafbd = DisplayUtil.getFbdPaint();
        paint_mopfbd = DisplayUtil.getFbdPaints();
        paint_stroke = DisplayUtil.getFbdStrokePaint(Color.RED);
        paint_stroke.setStrokeWidth(1);
    }

    /**
     * Records whose first byte matches none of 0x01, 0x02, 0x03 or 0x06 are skipped; a grid record
     * shorter than 7 bytes is ignored too. If several grid records arrive, their runs are appended
     * to one list while the header fields keep the last record's values.
     */
    private void getMapData() {
        if ( mapData != null && mapData.length > 0 ){
            for ( String mapData1 : mapData ) {
                if ( !TextUtils.isEmpty(mapData1)){
                    byte[] dt = android.util.Base64.decode(mapData1, Base64.DEFAULT);
                    if ( dt.length == 0 ){
                        continue;
                    }
                    // Grid record: bytes 1-2 start column, 3-4 top row, 5-6 column height, then
                    // the run pairs.
                    if ( dt[0] == 0x01 && dt.length >= 7 ){
                        byte[] tmp = new byte[2];
                        System.arraycopy(dt , 1, tmp, 0, 2);
                        int i = DataUtils.bytesToInt(tmp, 0);
                        int maxxi = i + 750;
                        maxX = maxxi;
                        tmp = new byte[2];
                        System.arraycopy(dt , 3, tmp, 0, 2);
                        int j = DataUtils.bytesToInt(tmp, 0);
                        int maxyj = j + 750;
                        maxY = maxyj;
                        tmp = new byte[2];
                        System.arraycopy(dt , 5, tmp, 0, 2);
                        int w = DataUtils.bytesToInt(tmp, 0);
                        rowLength = w;
                        int x = maxY - w;
                        minY = x;
                        int len = dt.length;
                        int index = 7;
                        // 每两个字节为一组：类型，连续点数
                        while ( index + 1 < len) {
                            int a = dt[index] & 0xff;
                            int b = dt[index + 1] & 0xff;
                            typeList.add(a);
                            typeList.add(b);
                            index += 2;
                        }

                    }
                    // Route record: 4 bytes per point, x then y, each shifted by 750; any
                    // incomplete trailing group is ignored.
                    if ( dt[0] == 0x02 ){
                        int len = dt.length;
                        int index = 1;
                        while (index + 3 < len) {
                            byte[] tmp = new byte[2];
                            System.arraycopy(dt, index, tmp, 0, 2);
                            int x = DataUtils.bytesToInt(tmp, 0);
                            tmp = new byte[2];
                            System.arraycopy(dt, index + 2, tmp, 0, 2);
                            int y = DataUtils.bytesToInt(tmp, 0);
                            roadList.add(x + 750);
                            roadList.add(y + 750);
                            index += 4;
                        }
                    }
                    if ( dt[0] == 0x03 ){
                        getVirData(dt);
                    }
                    if ( dt[0] == 0x06 ){
                        getFbdData(dt);
                    }
                    MyLog.e(TAG, "test history getMapData==:"+maxX+","+maxY + ","+rowLength+","+minY+","+dt.length+"<->" +dt[0]);

                }

            }


        }
    }

    /**
     * Reads the wall count from byte 1 and parses 12-byte records starting at offset 6, taking
     * four coordinates from the first 8 bytes of each. With a count of 2, len is 26, so records at
     * 6 and 18 are read and the loop stops at 30. It also stops at the first all-zero record or
     * when 8 bytes no longer fit. X is shifted by +750 and y becomes 750 minus y, which puts walls
     * straight into screen orientation.
     */
    private void getVirData(byte[] data) {

        if ( data.length < 2 ){
            return;
        }
        byte b = data[1];
        if ( b == 0x00 ){
            return;
        }
        int index = 6;
        int len = b * 12 + 2;
        // Bounded by both the declared count and the real array length, so a count larger than the
        // payload cannot read past the end.
        while ( index < len && index + 8 <= data.length ){
            byte[] strTmp = new byte[2];
            System.arraycopy(data, index + 0, strTmp, 0, 2);
            int x1 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 2, strTmp, 0, 2);
            int y1 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 4, strTmp, 0, 2);
            int x2 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 6, strTmp, 0, 2);
            int y2 = DataUtils.bytesToInt(strTmp, 0);

            int[] virData = new int[4];

            if (x1 != 0 || y1 != 0 || x2 != 0 || y2 != 0) {
                x1 = x1 + 750;
                y1 = 750 - y1;
                x2 = x2 + 750;
                y2 = 750 - y2;

                virData[0] = x1;
                virData[1] = y1;
                virData[2] = x2;
                virData[3] = y2;

                VirTualInfo info = new VirTualInfo();
                info.setVirData(virData);

                virTualInfos.add(info);
                index = index + 12;
            }else {
                break;
            }
        }
    }

    /**
     * Parses 20-byte zone records from offset 2: a 4-byte type, then four corner points. With a
     * count of 1, len is 22, so only the record at 2..21 is read. Like walls, x gets +750 and y
     * becomes 750 minus y, and the first all-zero record ends the loop.
     */
    private void getFbdData(byte[] data) {
        if ( data.length < 2 ){
            return;
        }
        byte b = data[1];
        if ( b == 0x00 ){
            return;
        }
        int index = 2;
        int len = b * 20 + 2;
        while ( index < len && index + 20 <= data.length ) {
            int type = (data[index] << 24) + (data[index + 1] << 16) + (data[index + 2] << 8) + data[index + 3];

            byte[] strTmp = new byte[2];
            System.arraycopy(data, index + 4, strTmp, 0, 2);
            int x1 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 6, strTmp, 0, 2);
            int y1 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 8, strTmp, 0, 2);
            int x2 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 10, strTmp, 0, 2);
            int y2 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 12, strTmp, 0, 2);
            int x3 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 14, strTmp, 0, 2);
            int y3 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 16, strTmp, 0, 2);
            int x4 = DataUtils.bytesToInt(strTmp, 0);

            strTmp = new byte[2];
            System.arraycopy(data, index + 18, strTmp, 0, 2);
            int y4 = DataUtils.bytesToInt(strTmp, 0);

            int[] fbdData = new int[8];


            if (x1 != 0 || y1 != 0 || x2 != 0 || y2 != 0|| x3 != 0 || y3 != 0|| x4 != 0 || y4 != 0) {
                x1 = x1 + 750;
                y1 = 750 - y1;
                x2 = x2 + 750;
                y2 = 750 - y2;
                x3 = x3 + 750;
                y3 = 750 - y3;
                x4 = x4 + 750;
                y4 = 750 - y4;

                fbdData[0] = x1;
                fbdData[1] = y1;
                fbdData[2] = x2;
                fbdData[3] = y2;
                fbdData[4] = x3;
                fbdData[5] = y3;
                fbdData[6] = x4;
                fbdData[7] = y4;

                ForbiddenInfo info = new ForbiddenInfo();
                info.setFbdType(type);
                info.setFbdData(fbdData);

                forbiddenInfos.add(info);
                index = index + 20;
            }else {
                break;
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (width == 0 && height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //拖动时不重新画地图，还是上次的地图
        if (mode != DRAG && mode != ZOOM) {
            canvas_slam.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        canvas.drawPaint(cvPaint);
        // Dividing by the scale keeps the route stroke about 2 screen pixels wide at any zoom.
        paint_road.setStrokeWidth(2 / curScale);
        matrix.reset();
        // Translation is applied before scaling, so the map point centreP lands at the view
        // centre, shifted by the pan offset, and then everything is scaled about that centre.
        matrix.postTranslate(width / 2 - centerP.x + drgx, height / 2 - centerP.y + drgy);
        matrix.postScale(curScale, curScale, width / 2, height / 2);
        canvas.concat(matrix);

        if ( !(mode == DRAG || mode == ZOOM)){
            if (typeList != null && typeList.size()>0){
                x = maxX;
                y = maxY;
                int ij;
                int len = typeList.size();
                ij = 0;

                // Walks runs column by column: each cell moves y down one row, and once y reaches
                // minY it resets to maxY and x moves one column left. Example: maxX 760, maxY 760,
                // rowLength 3 and minY 757 give cells (760,760), (760,759), (760,758), then
                // (759,760). Type 0x03 cells advance the position without drawing. A type that
                // matches no branch reuses the previous paint.
                while ( ij < len ) {
                    int id = typeList.get(ij);
                    int size = typeList.get(ij+1);
                    if (id == 0x01) {
                        paint_slam = paint_1;
                    } else if (id == 0x02 || id == 0x0B) {
                        paint_slam = drawHm.get(0x01);
                    } else if (id > 11){
                        paint_slam = drawHm.get(id - 10);
                    }
                    for (int i = 0; i < size; i++) {
                        if (y <= minY){
                            y = maxY;
                            x--;
                        }
                        if (id !=0x03){
                            // Rows are flipped with 1500 minus y so larger map y values appear
                            // higher on screen.
                            canvas_slam.drawPoint(x, 1500 - y, paint_slam);
                            if (isFirst) {
                                xList.add(x);
                                yList.add(1500 - y);
                            }
                        }
                        y--;
                    }
                    ij = ij+2;
                }

                // Reset the walk start so the next full redraw begins at the first cell again.
                x = maxX;
                y = maxY;
                setMapToMid();
            }

        }


        canvas.drawBitmap(bitmap_slam, 0, 0, pt);


        if (roadList != null && roadList.size()>0){
            int i = 0;
            int len = roadList.size();
            // Joins each point to the next one: with 3 points (len 6), i takes 0 and 2, which
            // gives two segments.
            while (i < len - 2) {
                float startX = roadList.get(i);
                float startY = 1500 - roadList.get(i + 1);
                float stopX = roadList.get(i + 2);
                float stopY = 1500 - roadList.get(i + 3);
                canvas.drawLine(startX, startY, stopX, stopY, paint_road);
                i = i + 2;
            }
        }


        if (virTualInfos != null && virTualInfos.size()>0){
            for (VirTualInfo info :virTualInfos){
                int[] virData = info.getVirData();
                canvas.drawLine(virData[0], virData[1], virData[2], virData[3], paint_virtual);
            }
        }

        if ( forbiddenInfos != null && forbiddenInfos.size()>0){
            for (ForbiddenInfo info :  forbiddenInfos) {
                int[] fbdData = info.getFbdData();
                drawUnifyFbdPath(fbdData[0], fbdData[1],fbdData[2], fbdData[3],fbdData[4], fbdData[5],fbdData[6], fbdData[7] , info.getFbdType(), canvas);
            }
        }
    }


    /**
     * Sorts the collected cell coordinates to get the bounding box, centres the view on its
     * midpoint and fits the larger side to the view width. Example: width 1080 and a largest
     * extent of 400 give 2.7; an extent of 200 gives 5.4, which is clamped to 5. A single-point
     * map (extent 0) gets a fixed scale of 3. The invalidate redraws with the new centre and
     * scale.
     */
    private void setMapToMid() {
        if (isFirst && xList.size() > 0 && yList.size() > 0) {
            Collections.sort(xList);
            Collections.sort(yList);

            int startX = xList.get(0);
            int stopX = xList.get(xList.size() - 1);
            int startY = yList.get(0);
            int stopY = yList.get(yList.size() - 1);

            int mxDs = stopX - startX;
            int myDs = stopY - startY;

            centerP.set((stopX + startX) / 2, (stopY + startY) / 2);

            int maxMapDs = mxDs > myDs ? mxDs : myDs;

            if (maxMapDs == 0) {
                maxMapDs = 3;
                curScale = maxMapDs;
                originalScale = curScale;
                isFirst = false;
                return;
            }
            curScale = (float) (width * 1.0 / maxMapDs);

            if (curScale >= 5) {
                curScale = 5;
            }
            if (curScale <= minScale) {
                curScale = minScale;
            }
            originalScale = curScale;
            isFirst = false;
            invalidate();
            MyLog.e(TAG, "setMapToMid===:" + width + "," + height + "," + mxDs + "," + myDs + "," + curScale + "," + centerP.x + "," + centerP.y + "<->");
        }
    }


    /**
     * Fills the quadrilateral with the fill paint that matches its type (0 or 1; other types get
     * no fill), then strokes its outline. The fbd array lists the corners as four point pairs for
     * drawLines: 1-2, 2-3, 3-4 and 4-1.
     */
    private void drawUnifyFbdPath(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int type, Canvas canvas) {

        int[] fbdData = new int[8];
        fbdData[0] = x1;
        fbdData[1] = y1;
        fbdData[2] = x2;
        fbdData[3] = y2;
        fbdData[4] = x3;
        fbdData[5] = y3;
        fbdData[6] = x4;
        fbdData[7] = y4;
        fbdPath = DataUtils.getPath(fbdPath, fbdData);
        float[] fbd = new float[16];
        fbd[0] = x1;
        fbd[1] = y1;
        fbd[2] = x2;
        fbd[3] = y2;
        fbd[4] = x2;
        fbd[5] = y2;
        fbd[6] = x3;
        fbd[7] = y3;
        fbd[8] = x3;
        fbd[9] = y3;
        fbd[10] = x4;
        fbd[11] = y4;
        fbd[12] = x4;
        fbd[13] = y4;
        fbd[14] = x1;
        fbd[15] = y1;

        if (type == 0) {
            canvas.drawPath(fbdPath, paint_ovafbd);
        } else if (type == 1) {
            canvas.drawPath(fbdPath, paint_mopfbd);
        }

        canvas.drawLines(fbd, paint_stroke);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gesture state machine: the first finger starts a drag, a second finger can start a
        // pinch, and lifting commits the offset or scale as the base for the next gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initDraging(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initZooming(event);
                break;
            case MotionEvent.ACTION_UP:
                orgDx = drgx;
                orgDy = drgy;
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                originalScale = curScale;
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                doDragOrZoom(event);
                break;
        }
        // Returning true consumes the event so the following move and up events keep arriving.
        return true;
    }

    private void initDraging(MotionEvent event) {
        startPoint.set(event.getX(), event.getY());
        mode = DRAG;
    }

    private void initZooming(MotionEvent event) {
        // A pinch starts only when the fingers are more than 10 px apart, which keeps the later
        // ratio from dividing by a tiny distance.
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
            // The finger delta is divided by the scale because the matrix scales the translation;
            // at scale 2 a 100 px swipe pans 50 map units.
            drgx = ax / curScale + orgDx;
            drgy = ay / curScale + orgDy;
            invalidate();
        }
        else if (mode == ZOOM) {
            float newDist = DataUtils.distance(event);

            if (newDist > 10f) {
                // New scale is the distance ratio times the scale at pinch start: 200 px growing
                // to 300 px at base 2 gives 3, clamped to the range 0.5 to 10.
                curScale = newDist / oriDis;
                curScale = curScale * originalScale; // 得到最新的缩放比例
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

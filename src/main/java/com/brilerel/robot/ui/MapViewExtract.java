/*
 * Renders a pannable, pinch-zoomable robot map: run-length encoded grid data from two sources is
 * painted cell by cell into offscreen bitmaps, then each onDraw blits those bitmaps and the
 * history and live route polylines through one Matrix that centres mapMid and applies the pan
 * offset and scale. Data arrives through the setters and takes effect on the next draw. Touch
 * handling switches mode between DRAG and ZOOM, and while either is active the bitmaps are neither
 * cleared nor repainted, so the picture freezes until the finger lifts. With auto-scaling enabled,
 * each live repaint refits centre and scale to the painted cells; a touch suspends this and a
 * delayed handler message resumes it 15 seconds after release.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.utils.BitmapUtils;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid coordinates live in a 1500-unit square whose y axis is flipped when drawn (1500 - y), so a
 * larger grid y appears higher on screen; route and position points use the same flip.
 */
public class MapViewExtract extends View implements View.OnTouchListener {
    public static final String TAG = MapViewExtract.class.getSimpleName();


    /**
     * Touch modes held in mode, which starts at 0; that matches none of these and behaves like
     * NONE, since every check only compares against DRAG and ZOOM.
     */
    public static final int NONE = 1;
    public static final int DRAG = 2;
    public static final int ZOOM = 3;
    private Matrix matrix;
    private PointF midPoint;
    private PointF mapMid;
    /**
     * Scratch buffer for Matrix.getValues, overwritten by getX, getY and getTheMatrixValue.
     */
    private float[] values = new float[9];
    protected boolean canScale = true;
    private boolean canAutoScale;
    private boolean isAutoScale;
    private Paint drPaint,cvPaint,paint_slam,paint_road,paint_1,paint_position,paints;
    /**
     * curScale is the scale applied in onDraw; orgScale is the base a pinch multiplies, refreshed
     * by auto-fit and when a finger lifts.
     */
    private float curScale = 1f;
    private float orgScale = 1f;
    /**
     * drgx/drgy are the live pan offset in map units used by onDraw; dx/dy hold the offset
     * committed at the last finger-up so the next drag continues from it.
     */
    private float dx, dy, drgx, drgy;
    private PointF startPoint;
    protected Context context;
    private HashMap<Integer, Paint> paintHM;
    private Bitmap bitmap_slam, bitmap_mapid;
    private Canvas canvas_slam, canvas_mapid;

    private int width, height;
    /**
     * Cursors shared by the two decoders; each decoder resets them to its run origin after
     * painting.
     */
    private int x=0,y=0,x1=0,y1=0;
    int mode = 0;
    private float oriDis = 1f;
    private float minScale = 0.5f;
    /**
     * maxScale bounds pinch zoom only; auto-fit caps at 5 in setScale.
     */
    private float maxScale = 10f;
    private ArrayList<ArrayList<Integer>> mRealTimeRoad;
    private ArrayList<ArrayList<Integer>> mHistoryRoad;
    private Canvas mCanvas;

    private static final int START_AUTO_SCALE = 1;
    /**
     * When the delayed resume message fires, auto-fit is re-enabled and every pan offset is
     * dropped, so the next live repaint recentres on the fitted map instead of the dragged
     * position.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case START_AUTO_SCALE:
                        isAutoScale = true;
                        drgx = 0;
                        drgy = 0;
                        dx = 0;
                        dy = 0;
                    break;
            }
            return false;
        }
    });
    private HistoryInfo901 mInfo901;
    private HashMap<String, byte[]> mSlamBtHm;
    private ArrayList<Integer> xList;
    private ArrayList<Integer> yList;

    public MapViewExtract(Context context) {
        this(context, null, 0);
    }

    public MapViewExtract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initData();
        initPaint();
        setOnTouchListener(this);

    }

    private void initData() {
        matrix = new Matrix();
        mapMid = new PointF();
        startPoint = new PointF();

        mRealTimeRoad = new ArrayList<>();
        mHistoryRoad = new ArrayList<>();
        xList = new ArrayList<>();
        yList = new ArrayList<>();
    }


    private void initPaint() {
        //缓存地图
        drPaint = new Paint();
        drPaint.setFilterBitmap(false);
        drPaint.setAntiAlias(false);
        // Both bitmaps are blitted at (0,0) under the view matrix, so one bitmap pixel equals one
        // grid unit.
        bitmap_mapid = BitmapUtils.getBitmapInstance();
        canvas_mapid = new Canvas(bitmap_mapid);

        bitmap_slam = BitmapUtils.getBitmapInstance();
        canvas_slam = new Canvas(bitmap_slam);

        //地图中画点的画笔
        paintHM = DisplayUtil.getdrPainthm(context);
        //背景画笔
        cvPaint = DisplayUtil.getMapPaint(getResources().getColor(R.color.paint_f2));
        paint_slam = new Paint();
        paint_1 = DisplayUtil.getMapPaint(getResources().getColor(R.color.obstacles_color));//障碍物画笔
        paint_road = DisplayUtil.getRoadPaint(getResources().getColor(R.color.road_color));//绘制线路线条画笔
        paint_position = DisplayUtil.getHostPaint(getResources().getColor(R.color.position_color));//绘制机器人位置画笔

        paints = new Paint();
        paints.setColor(Color.RED);
        paints.setStrokeWidth(5);
    }


    public void setMapIdData(HistoryInfo901 mInfo901) {
        this.mInfo901 = mInfo901;
    }

    public void setRealMapData(HashMap<String, byte[]> slamBtHm) {
        this.mSlamBtHm = slamBtHm;
    }

    /**
     * Keeps the caller's PointF itself; setToMid later writes the fitted centre into it, so the
     * caller's object changes too.
     */
    public void setMapMidPoint(PointF mapMid) {
        this.mapMid = mapMid;
    }

    public void setHistoryRoadData(ArrayList<ArrayList<Integer>> historyRoadPoints) {
        this.mHistoryRoad = historyRoadPoints;
    }

    public void setRealTimeRoadData(ArrayList<ArrayList<Integer>> realTimeRoadPoints) {
        this.mRealTimeRoad = realTimeRoadPoints;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }
    /**
     * Enabling also arms auto-fit at once; disabling leaves isAutoScale as is, but setToMid checks
     * canAutoScale first, so fitting stops anyway.
     */
    public void setCanAutoScale(boolean canAutoScale){
        this.canAutoScale = canAutoScale;
        if (canAutoScale){
            isAutoScale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // Size is re-read while either dimension is still zero; setScale relies on these values.
        if (width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清除绘制

        /**
         * 当在地图上拖动或缩放的时候，不再接收新的绘制，地图只缓存到该时间的绘制，同时可以拖动和缩放
         */
        if (mode != DRAG&&mode != ZOOM ) {
            // Outside a gesture the bitmaps are wiped so drawMap repaints them from current data;
            // during a gesture they keep the last frame.
            canvas_slam.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas_mapid.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        //绘制底色
        canvas.drawPaint(cvPaint);
        //这里体现matrix 的作用，平移
        matrix.reset();
        // Translation comes first, in map units, placing mapMid at the view centre shifted by the
        // pan; scaling about the view centre follows, so a pan of drgx moves the picture by
        // drgx*curScale pixels.
        matrix.postTranslate(width / 2 - mapMid.x + drgx, height / 2 - mapMid.y + drgy);
        //缩放
            matrix.postScale(curScale, curScale, width / 2, height / 2);
            canvas.concat(matrix);
        // Dividing by curScale keeps route lines about 2 px wide on screen at any zoom.
        paint_road.setStrokeWidth(2f / curScale);
        drawMap();
        // History is drawn before the live route so the live route and robot marker sit on top;
        // only layer 2 gets the marker.
        drawRoad(mHistoryRoad, 1);
        drawRoad(mRealTimeRoad, 2);
    }

    /**
     * 绘制地图
     */
    private void drawMap() {
        //地图只缓存到该时间的绘制
        if (mode != DRAG&&mode != ZOOM) {
            drawSlamBytes();
            drawMapidBytes();
        }
        // Both bitmaps are drawn every frame, frozen or not, under the matrix concatenated in
        // onDraw.
        mCanvas.drawBitmap(bitmap_slam, 0, 0, drPaint);
        mCanvas.drawBitmap(bitmap_mapid, 0, 0, drPaint);
    }

    /**
     * Each packet holds the start cell in bytes 2–3 and 4–5, relative to grid centre 750,750, the
     * column height in bytes 6–7, and (color, count) pairs from byte 8. Cells fill downward in y;
     * after column-height cells x steps one left and y resets. Color 3 advances without painting,
     * colors with no branch reuse the previous paint, and every painted cell is recorded in
     * xList/yList for auto-fit.
     */
    private void drawSlamBytes(){
        if (mSlamBtHm!= null && mSlamBtHm.size()>0){
            xList.clear();
            yList.clear();
            for (Map.Entry<String, byte[]> kv : mSlamBtHm.entrySet()) {
                byte[] bytes = kv.getValue();
                MyLog.e(TAG, "drawSlamBytes:"+bytes.length);
                if(bytes.length>0){
                    // 总地图尺寸 是 1500*1500，坐标从 750,750 开始计算
                    x = 750+DataUtils.bytesToInt(new byte[]{bytes[2],bytes[3]},0);
                    y = 750+DataUtils.bytesToInt(new byte[]{bytes[4],bytes[5]},0);
                    int base8 = DataUtils.bytesToInt(new byte[]{bytes[6],bytes[7]},0);
                    MyLog.e(TAG,"drawSlamBytes abs point:"+x+","+y);

                    // Example: start 760,770 with height 3 gives yArea 767; a run of 5 paints grid
                    // (760,770),(760,769),(760,768), then wraps to (759,770),(759,769), drawn at
                    // canvas y 730,731,732,730,731.
                    int yArea = y-base8;
                    int yStart = y;
                    for (int k = 8;k<bytes.length;k+=2){
                        // Masking with 0xff reads the bytes unsigned, so one count byte covers
                        // 0–255.
                        int color= bytes[k]&0xff;
                        int count = bytes[k+1]&0xff;
                        if (color == 1) {//obstacle
                            paint_slam = paint_1;
                        }else if (color == 2 || color == 11){
                            paint_slam = paintHM.get(1);
                        }else if (color == 4){
                            paint_slam = paintHM.get(25);
                        }else if (color > 11){
                           paint_slam = paintHM.get(color-10);
                        }
                        for (int i=0;i<count;i++){
                            if (y<=yArea){//y小于小基准值的时候 x要重新赋值，y要恢复为初始大基准值
                                x--;//地图的x轴从大到小循环绘制
                                y=yStart;
                            }
                            if (color!= 3){//color 为3时不绘制
                                canvas_slam.drawPoint(x, 1500-y, paint_slam);
                                xList.add(x);
                                yList.add(1500-y);
                            }
                            y--;
                        }
                    }
                    x = 750+DataUtils.bytesToInt(new byte[]{bytes[2],bytes[3]},0);
                    y = 750+DataUtils.bytesToInt(new byte[]{bytes[4],bytes[5]},0);
                }
            }
            /*每绘制一帧自适应一次*/
            setToMid();
        }
    }

    /**
     * 按类型和数量列表绘制地图内容
     */
    private void drawMapidBytes(){
        // Uses the same column-wise run decoding as drawSlamBytes, driven by mInfo901: x starts at
        // getMaxX, y starts at getMaxY and wraps on reaching getMinY. These points go onto
        // canvas_slam and are not added to xList/yList, so they never affect auto-fit.
        if (mInfo901!= null){
            int base = mInfo901.getMaxX();
            int base8 = mInfo901.getMaxY();
            int baseX = mInfo901.getMinY();
            ArrayList<Integer> color_count_list = mInfo901.getTypeList();
            if (color_count_list!=null &&color_count_list.size()>0){
                x1 = base;
                y1 = base8;
                int aSize = color_count_list.size();
                // The list alternates color and count, like the packet body.
                for (int k = 0;k<aSize;k+=2){
                    int color= color_count_list.get(k);
                    int count = color_count_list.get(k+1);
                    if (color == 1) {//obstacle
                        paint_slam = paint_1;
                    }else if (color == 2 ||color == 11){
                        paint_slam = paintHM.get(1);
                    }else if (color == 4){
                        paint_slam = paintHM.get(25);
                    }else if (color > 11){
                        paint_slam = paintHM.get(color-10);
                    }
                    for (int i=0;i<count;i++){
                        if (y1<=baseX){//y小于小基准值的时候 x要重新赋值，y要恢复为初始大基准值
                            x1--;//地图的x轴从大到小循环绘制
                            y1=base8;
                        }
                        if (color!= 3){//color 为3时不绘制
                            canvas_slam.drawPoint(x1, 1500-y1, paint_slam);
                        }
                        y1--;
                    }
                }
                x1 = base;
                y1 = base8;
            }
        }
    }


    /**
     * 绘制轨迹
     *
     * @param roadPoints
     * @param layer       图层  1：历史图层   2：实时图层
     */
    private void drawRoad(ArrayList<ArrayList<Integer>> roadPoints, int layer) {
        if (roadPoints != null) {
            int size = roadPoints.size();
            if (size > 0) {
                for (ArrayList<Integer> points : roadPoints) {
                    int count = points.size();
                    // With 6 values (3 points) i takes 0 and 2, drawing two segments; a single
                    // point draws nothing.
                    for (int i = 0; i < count - 2; i += 2) {
                        mCanvas.drawLine(points.get(i), 1500 - points.get(i + 1), points.get(i + 2), 1500 - points.get(i + 3), paint_road);
                    }
                }
                if (layer != 1) {
                    // The marker uses the last point of the last path.
                    drawPosition(roadPoints.get(size - 1));
                }
            }
        }
    }

    /**
     * 绘制机器人实时位置
     */
    private void drawPosition(ArrayList<Integer> position) {
        int x = position.get(position.size() - 2);
        int y = position.get(position.size() - 1);
        // A radius of 10/curScale keeps the marker about 10 px on screen.
        mCanvas.drawCircle(x, 1500 - y, 10 / curScale, paint_position);
        mCanvas.save();
    }

    /**
     * Fits only after live decoding, while both canAutoScale and isAutoScale hold and some cell
     * was painted. Sorting the lists separately breaks x,y pairing, which does not matter because
     * only the extremes are used; their bounding-box centre becomes mapMid.
     */
    private void setToMid() {
        MyLog.e(TAG, "setToMid==:" + canAutoScale + "," + isAutoScale + "," + drgx + "," + drgy);
        if (!canAutoScale) return;
        int minX, maxX, minY, maxY;
        if (isAutoScale && (xList.size()>0&& yList.size()>0)) {
            Collections.sort(xList);
            Collections.sort(yList);
            minX = xList.get(0);
            maxX = xList.get(xList.size() - 1);
            minY = yList.get(0);
            maxY = yList.get(yList.size() - 1);
            mapMid.set((maxX + minX) / 2, (maxY + minY) / 2);
            setScale(maxX - minX, maxY - minY);
        }
    }

    /**
     * Scales the longer side to the matching view dimension: mapW 400 and mapH 300 on a 1000 px
     * wide view give 2.5. A zero extent leaves curScale unchanged. The result is clamped to 0.5–5
     * and copied to orgScale so a later pinch starts from it.
     */
    private void setScale(int mapW, int mapH) {
        if (mapW != 0 && mapH != 0) {
            int comH = mapW > mapH ? mapW : mapH;
            float scalex = (float) ((comH == mapW ? width : height) * 1.0 / comH);
            curScale = scalex;
        }
        if (this.curScale >= 5) {
            this.curScale = 5;
        }
        if (this.curScale <= minScale) {
            this.curScale = minScale;
        }
        orgScale = this.curScale;
        MyLog.e(TAG, "setMapToMid===:" + width + "," + height + "," + mapW + "," + mapH + "," + curScale + "," + mapMid.x + "," + mapMid.y + "<->");
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking strips the pointer index, so second-finger events match their cases.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initDraging(motionEvent);
                // A touch stops auto-fit and cancels any pending resume, so fitting cannot
                // override the view mid-gesture.
                if (canAutoScale) {
                    isAutoScale = false;
                    handler.removeMessages(START_AUTO_SCALE);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initZooming(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                doDragOrZoom(motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch makes the current scale the base for the next
                // pinch.
                orgScale = curScale;
                break;
            case MotionEvent.ACTION_UP:
                if (canAutoScale) {
                    // Auto-fit resumes 15 s after the last finger leaves unless a new ACTION_DOWN
                    // removes the message.
                    handler.sendEmptyMessageDelayed(START_AUTO_SCALE, 15000);
                }
                invalidate();
                // Commits the pan so the next drag adds to it.
                dx = drgx;
                dy = drgy;
                mode = NONE;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }


    /**
     * 按下时初始化 拖动
     *
     * @param motionEvent
     */
    public void initDraging(MotionEvent motionEvent) {
        startPoint.set(motionEvent.getX(), motionEvent.getY());
        // Any press enters DRAG, even a tap, which freezes bitmap repainting until ACTION_UP.
        mode = DRAG;
    }

    /**
     * 开始缩放 是否要缩放
     *
     * @param motionEvent
     */
    public void initZooming(MotionEvent motionEvent) {
        oriDis = DataUtils.distance(motionEvent);
        // A pinch begins only if DataUtils.distance returns more than 10; otherwise mode stays
        // DRAG.
        if (oriDis > 10f) {
            midPoint = DataUtils.midPoint(motionEvent);
            mode = ZOOM;
        }
    }

    /**
     * 执行 拖动 或 缩放操作
     *
     * @param motionEvent
     */
    public void doDragOrZoom(MotionEvent motionEvent) {
        float disMove;
        if (mode == DRAG) {
            // Finger movement is divided by the scale because the pan is applied before scaling:
            // moving 100 px at scale 2 adds 50 map units, which the scale turns back into 100 px.
            drgx = (motionEvent.getX() - startPoint.x) / (curScale) + dx;
            drgy = (motionEvent.getY() - startPoint.y) / (curScale) + dy;
            MyLog.e(TAG, "onTouch move:DRAG," + drgx + "," + drgy);
            invalidate();
        } else if (mode == ZOOM) {
            disMove = DataUtils.distance(motionEvent);
            if (disMove > 10f) {
                // Scale follows the ratio of spreads: from 100 to 200 with orgScale 1.5 gives 3,
                // then it is clamped to 0.5–10.
                curScale = disMove / oriDis * orgScale;
                if (this.curScale >= maxScale) {
                    this.curScale = maxScale;
                }
                if (this.curScale <= minScale) {
                    this.curScale = minScale;
                }
                MyLog.e(TAG, "onTouch move:ZOOM," + curScale);
                invalidate();
            }
        }
    }

    /**
     * Inverts the last drawn matrix (translation plus uniform scale) to map a view x to a grid x;
     * values[2] is the x translation and values[0] the scale.
     */
    public float getX(float x) {
        matrix.getValues(values);
        return (x - values[2]) / values[0];
    }

    /**
     * Same for y with translation values[5]; the result is in canvas orientation, before undoing
     * the 1500 - y flip.
     */
    public float getY(float y) {
        matrix.getValues(values);
        return (y - values[5]) / values[0];
    }

    /**
     * Returns the shared values array itself, so a later getX or getY call overwrites what the
     * caller holds.
     */
    public float[] getTheMatrixValue() {
        matrix.getValues(values);
        return values;
    }

}

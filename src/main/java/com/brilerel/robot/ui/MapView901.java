/*
 * Renders a robot's map as an Android view the user can pan and pinch-zoom. Map bytes and a
 * HistoryInfo901 type list are run-length decoded into two 1500x1500 offscreen bitmaps, and onDraw
 * composites them under a translate-and-scale matrix. Forbidden-zone quads, virtual walls, the
 * charging base icon, history and real-time routes and the current position are drawn on top. None
 * of the setters invalidates, so new data shows on the next draw. During a drag or zoom the
 * offscreen bitmaps are reused instead of rebuilt, and a delayed handler message restores
 * auto-centering 15 seconds after the last finger lifts.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.badoo.mobile.util.WeakHandler;
import com.glidebitmappool.GlideBitmapPool;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.MapActivity_901;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapView901 extends View implements View.OnTouchListener {
    /**
     * Uses the activity's simple name, so log lines from this view carry the activity's tag.
     */
    public static final String TAG = MapActivity_901.class.getSimpleName();
    private static final int START_AUTO_SCALE = 1;
    /**
     * Scaled copy of the charge base icon, rebuilt by setpicMatrixs on every draw; getDstRects
     * takes its size from here, and being static it is shared by all instances.
     */
    private static Bitmap bt;
    private static Bitmap chb_bitmap;
    /**
     * mode starts at 0, which matches none of these; onDraw treats anything other than DRAG or
     * ZOOM as a request to rebuild the offscreen bitmaps.
     */
    public static final int NONE = 1, DRAG = 2, ZOOM = 3;
    /**
     * Codes compared against ForbiddenInfo.getFbdType() to pick the fill paint in
     * drawUnifyFbdPath.
     */
    private int OVAFBD = 0;
    private int MOPFBD = 1;
    private int WHGFBD = 2;
    public static HashMap<Integer, Paint> drawHm;
    public static HashMap<Integer, Paint> hm;
    public static HashMap<Integer, Paint> hms;
    private Paint paint_ovafbd;
    private Paint paint_mopfbd;
    private Paint paint_whg;
    private Paint paint_stroke;
    private Paint drBitPaint;
    private Paint paint_slam;
    private Paint paint_1;
    private Paint paint_2;
    private Paint paint_3;
    private Paint paint_position;
    private Paint paint_virtual;
    private Paint paint_door;
    private Paint paint_road;
    private Paint cvPaint;
    private Path fbdPath;
    private Matrix matrix = new Matrix();
    private Matrix matrixs = new Matrix();
    /**
     * curScale is the live zoom; orgScale is the scale when a pinch began, so a pinch zooms
     * relative to it.
     */
    private float curScale = 1;
    private float orgScale = 1;
    float oriDis = 1;
    private float minScale = 0.5f;
    int mode = 0;
    /**
     * Shared run-length cursors: x and y serve drawSlamBytes, x1 and y1 serve drawMapidBytes.
     */
    int x = 0, y = 0, x1 = 0, y1 = 0;
    private boolean isFirstInvalidate;
    private boolean isAutoScale;
    private int width, height;
    private PointF rectMid;
    PointF startPoint;
    PointF midPoint;
    private ArrayList<Integer> xList;
    private ArrayList<Integer> yList;
    /**
     * Each value is one encoded block in the header-plus-pairs format described above
     * drawSlamBytes.
     */
    private HashMap<String, byte[]> mRealSlamHm;
    private HashMap<String, byte[]> mIdSlamHm;
    private ArrayList<ArrayList<Integer>> mHistoryRoad;
    private ArrayList<ArrayList<Integer>> mRealTimeRoad;
    private Rect chRect;
    /**
     * drgx and drgy are the live pan in map units; dx and dy hold the pan committed at the last
     * ACTION_UP, which the next drag adds to.
     */
    private float drgx, drgy, dx, dy;
    private int chargeX;
    private int chargeY;
    /**
     * Static, and reassigned by init of every new instance; onDraw reads them on each frame.
     */
    public static ArrayList<VirTualInfo> vtInfoList;
    public static ArrayList<ForbiddenInfo> whgInfoList;
    public static ArrayList<ForbiddenInfo> fbdInfoList;
    private Context context;
    private Canvas canvas_slam;
    private Bitmap bitmap_slam;
    private Bitmap bitmap_mapid;
    private Canvas canvas_mapid;
    /**
     * The canvas of the onDraw in progress, already carrying the view matrix; the draw helpers
     * write to it, so they only work when called from onDraw.
     */
    private Canvas mCanvas;

    public MapView901(Context context) {
        super(context);
        this.context = context;
        init();
        initPaint();
        setOnTouchListener(this);
    }

    HistoryInfo901 historyInfo901;

    public void updateMapidMap(HistoryInfo901 historyInfo901) {
        this.historyInfo901 = historyInfo901;
    }

    public void setRealMapData(HashMap<String, byte[]> mRealSlamHm) {
        // Copies the entries, not the byte arrays, so later changes to the caller's map itself are
        // not seen here.
        this.mRealSlamHm.clear();
        this.mRealSlamHm.putAll(mRealSlamHm);
    }

    public void setIDMapData(HashMap<String, byte[]> mIdSlamHm) {
        this.mIdSlamHm.clear();
        this.mIdSlamHm.putAll(mIdSlamHm);
    }

    public void setHistoryRoadData(ArrayList<ArrayList<Integer>> mHistoryRoad) {
        // Keeps the caller's list itself, so later changes to it show on the next draw.
        this.mHistoryRoad = mHistoryRoad;
    }

    public void setRealTimeRoadData(ArrayList<ArrayList<Integer>> mRealTimeRoad) {
        this.mRealTimeRoad = mRealTimeRoad;
    }

    public void setChargePosition(int x, int y) {
        // drawMap skips the icon while either coordinate is 0.
        chargeX = x;
        chargeY = y;
    }

    private void init() {
        isAutoScale = true;
        isFirstInvalidate = true;
        fbdPath = new Path();
        rectMid = new PointF();
        startPoint = new PointF();
        xList = new ArrayList<>();
        yList = new ArrayList<>();
        vtInfoList = new ArrayList<>();
        whgInfoList = new ArrayList<>();
        fbdInfoList = new ArrayList<>();
        mRealSlamHm = new HashMap<>();
        mIdSlamHm = new HashMap<>();
        drBitPaint = new Paint();
        drBitPaint.setFilterBitmap(false);
        drBitPaint.setAntiAlias(false);
        // 1500x1500 matches the +750 shift and the 1500 - y flip in the decoders, so one bitmap
        // pixel is one map cell.
        bitmap_mapid = GlideBitmapPool.getBitmap(750 * 2, 750 * 2, Bitmap.Config.ARGB_8888);
        canvas_mapid = new Canvas(bitmap_mapid);
        bitmap_slam = GlideBitmapPool.getBitmap(750 * 2, 750 * 2, Bitmap.Config.ARGB_8888);
        canvas_slam = new Canvas(bitmap_slam);
        chb_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.charge_base);
        chRect = new Rect(0, 0, chb_bitmap.getWidth(), chb_bitmap.getHeight());
    }


    private void initPaint() {
        drawHm = DisplayUtil.getdrPainthm(context);
        hm = DisplayUtil.getdrPainthm(context);
        hms = DisplayUtil.getPainthms(context);
        cvPaint = DisplayUtil.getMapPaint(getResources().getColor(R.color.paint_f2));
        paint_road = DisplayUtil.getRoadPaint(getResources().getColor(R.color.road_color));
        paint_position = DisplayUtil.getHostPaint(getResources().getColor(R.color.position_color));
        paint_virtual = DisplayUtil.getRoadPaint(Color.RED);
        paint_ovafbd = DisplayUtil.getFbdPaint();
        paint_mopfbd = DisplayUtil.getFbdPaints();
        paint_whg = DisplayUtil.getWhgPaint();
        paint_stroke = DisplayUtil.getFbdStrokePaint(Color.RED);
        paint_stroke.setStrokeWidth(1);
        paint_slam = new Paint();
        paint_1 = DisplayUtil.getMapPaint(getResources().getColor(R.color.obstacles_color));
        // Same paint that setPaint gives types 2 and 11.
        paint_2 = drawHm.get(1);
        paint_3 = DisplayUtil.getMapPaint(getResources().getColor(R.color.notclean_color));
        paint_door = DisplayUtil.getMapPaint(getResources().getColor(R.color.paint_dr));
    }

    private void setpicMatrixs(float scale) {
        // Icon scale is the inverse zoom clamped to [0.2, 0.5]: zoom 1 gives 1 then 0.5, zoom 4
        // gives 0.25, zoom 10 gives 0.1 then 0.2.
        float sc = 1.0f / scale;
        if (sc > 0.5f) {
            sc = 0.5f;
        }
        if (sc < 0.2f) {
            sc = 0.2f;
        }
        matrixs.reset();
        matrixs.postScale(sc, sc);
        MyLog.e(TAG, "setpicMatrixs===:" + scale + "," + sc);
        bt = Bitmap.createBitmap(chb_bitmap, 0, 0, chb_bitmap.getWidth(), chb_bitmap.getHeight(),
                matrixs, true);
        // Widths are divided by the zoom because the canvas matrix multiplies them back, keeping
        // about 2 and 5 screen pixels.
        paint_road.setStrokeWidth(2 / scale);
        paint_virtual.setStrokeWidth(5 / scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.mCanvas = canvas;
        // Measured size is 0 while the constructor runs, so it is read on the first draw.
        if (width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // While a finger is dragging or pinching, the bitmaps keep their last contents and are
        // only redrawn scaled, so no decoding is done per move event.
        if (mode != DRAG && mode != ZOOM) {
            canvas_slam.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas_mapid.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        canvas.drawPaint(cvPaint);
        matrix.reset();
        // Moves rectMid to the view centre plus the pan, then scales about that centre. With width
        // 1000, rectMid.x 800 and no pan, x shifts by -300, so map x 800 lands at 500 and stays
        // there under the scale.
        matrix.postTranslate(width / 2 - rectMid.x + drgx, height / 2 - rectMid.y + drgy);
        matrix.postScale(curScale, curScale, width / 2, height / 2);
        canvas.concat(matrix);
        // Runs on every frame so icon size and stroke widths follow the current zoom.
        setpicMatrixs(curScale);
        MyLog.e(TAG, "drawTestBytes onDraw=:" + curScale);
        drawMap();
        // Each virtual wall is a single segment from the first four ints of its data, in map
        // coordinates.
        if (vtInfoList.size() > 0) {
            int size = vtInfoList.size();
            for (int i = 0; i < size; i++) {
                VirTualInfo virTualInfo = vtInfoList.get(i);
                int[] virData = virTualInfo.getVirData();
                canvas.drawLine(virData[0], virData[1], virData[2], virData[3], paint_virtual);
            }
        }
        // Zones of every type are drawn here after the map and routes, and whgInfoList zones were
        // already drawn inside drawMap.
        if (fbdInfoList.size() > 0) {
            int size = fbdInfoList.size();
            for (int i = 0; i < size; i++) {
                ForbiddenInfo info = fbdInfoList.get(i);
                int[] fbdData = info.getFbdData();
                drawUnifyFbdPath(fbdData[0], fbdData[1], fbdData[2], fbdData[3], fbdData[4],
                        fbdData[5], fbdData[6], fbdData[7], info.getFbdType());
            }
        }
        canvas.drawPoint(rectMid.x, rectMid.y, paint_stroke);
    }

    private void drawMap() {
        if (mode != DRAG && mode != ZOOM) {
            drawSlamBytes(mRealSlamHm, canvas_slam);
            drawSlamBytes(mIdSlamHm, canvas_mapid);
            drawMapidBytes();
        }
        // Both bitmaps sit at the map-space origin, so pixel (x, y) is map cell (x, y) under the
        // view matrix.
        mCanvas.drawBitmap(bitmap_slam, 0, 0, drBitPaint);
        mCanvas.drawBitmap(bitmap_mapid, 0, 0, drBitPaint);
        if (whgInfoList.size() > 0) {
            int size = whgInfoList.size();
            for (int i = 0; i < size; i++) {
                ForbiddenInfo info = whgInfoList.get(i);
                int[] fbdData = info.getFbdData();
                drawUnifyFbdPath(fbdData[0], fbdData[1], fbdData[2], fbdData[3], fbdData[4],
                        fbdData[5], fbdData[6], fbdData[7], info.getFbdType());
            }
        }
        // The icon goes into a rectangle sized from the scaled copy bt and centred on the charge
        // position; its y is used as given, while route y values are flipped.
        if (chargeX != 0 && chargeY != 0) {
            mCanvas.drawBitmap(chb_bitmap, chRect, getDstRects(chargeX, chargeY), null);
        }
        // History first, then the real-time route, so the live route and the position dot end up
        // on top.
        drawRoad(mHistoryRoad, 1);
        drawRoad(mRealTimeRoad, 2);
    }

    // Each entry holds an 8-byte header (origin and column height) followed by
    // run-length pairs of (type, count), filled column by column.
    private void drawSlamBytes(HashMap<String, byte[]> map, Canvas canvas) {
        // Empty or null maps return before the point lists are cleared, so the bounds from the
        // previous decode stay in place.
        if (map == null || map.size() <= 0) {
            return;
        }
        // Bounds cover only this call's map; drawMap calls this twice, and a non-empty second map
        // replaces the first map's points before re-centring.
        xList.clear();
        yList.clear();
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            String key = entry.getKey();
            byte[] bytes = entry.getValue();
            MyLog.e(TAG, "test two map ondraw drawSlamBytes:" + bytes.length + "," + key);
            MyLog.e(TAG, "getSlamDatas length drawSlamBytes==:" + bytes.length + "," + key);
            if (bytes.length >= 8) {
                // Bytes 2-5 give the origin and bytes 6-7 the column height, read through
                // DataUtils.bytesToInt; the +750 shift moves the origin to the bitmap centre, and
                // bytes 0-1 are not read.
                int offsetX = DataUtils.bytesToInt(new byte[]{bytes[2], bytes[3]}, 0) + 750;
                int offsetY = DataUtils.bytesToInt(new byte[]{bytes[4], bytes[5]}, 0) + 750;
                int watchX = DataUtils.bytesToInt(new byte[]{bytes[6], bytes[7]}, 0);
                x = offsetX;
                y = offsetY;
                int limitY = offsetY - watchX;
                int len = bytes.length;

                // Reads (type, count) pairs; the i + 1 < len test drops a trailing odd byte.
                for (int i = 8; i + 1 < len; i += 2) {
                    int raw = ((int) bytes[i]) & 0xFF;
                    int repeat = ((int) bytes[i + 1]) & 0xFF;
                    setPaint(raw);
                    for (int j = 0; j < repeat; j++) {
                        // Cells fill downward from offsetY. With offsetY 800 and height 3 the
                        // limit is 797, so y takes 800, 799 and 798, and at 797 the cursor moves
                        // to x - 1 and y 800.
                        if (y <= limitY) {
                            y = offsetY;
                            x = x - 1;
                        }
                        // Type 3 cells still advance the cursor but are neither painted nor
                        // counted in the bounds.
                        if (raw != 0x03) {
                            int rotateY = 1500 - y;
                            canvas.drawPoint(x, rotateY, paint_slam);
                            xList.add(x);
                            yList.add(rotateY);
                        }
                        y--;
                    }
                }
                // Resets the shared cursor so the next entry starts from its own header.
                x = offsetX;
                y = offsetY;
            }
        }
        // Runs once after every entry is decoded, so centring covers all blocks of this map.
        setToMid();
    }

    private void drawMapidBytes() {
        // Same run-length walk as drawSlamBytes, except columns start at (maxX, maxY) and wrap
        // once y reaches minY.
        if (historyInfo901 == null) {
            return;
        }
        int x2 = historyInfo901.getMaxX();
        int y2 = historyInfo901.getMaxY();
        int y3 = historyInfo901.getMinY();
        ArrayList<Integer> typeList = historyInfo901.getTypeList();
        MyLog.e(TAG, "test two map ondraw drawMapidBytes:" + typeList.size());
        if (typeList.size() > 0) {
            xList.clear();
            yList.clear();
            x1 = x2;
            y1 = y2;
            int size = typeList.size();
            for (int n = 0; n + 1 < size; n = n + 2) {
                int type = typeList.get(n);
                int len = typeList.get(n + 1);
                setPaint(type);
                for (int m = 0; m < len; m++) {
                    if (y1 <= y3) {
                        y1 = y2;
                        x1 = x1 - 1;
                    }
                    if (type != 0x03) {
                        int rotateY = 1500 - y1;
                        canvas_mapid.drawPoint(x1, rotateY, paint_slam);
                        xList.add(x1);
                        yList.add(rotateY);
                    }
                    y1 = y1 - 1;
                }
            }
            x1 = x2;
            y1 = y2;
            // Centres on this data only when there is no real-time map, so the live map decides
            // the view when both exist.
            if (mRealSlamHm == null || mRealSlamHm.size() == 0) {
                setToMid();
            }
        }
    }

    /**
     * Types not matched here (0, 3 and 5 to 10) keep the previous paint. Type 15 maps to drawHm
     * key 5, and 11 is caught by the second branch before the last one.
     */
    private void setPaint(int type) {
        if (type == 1) {
            paint_slam = paint_1;
        } else if (type == 2 || type == 0x0b) {
            paint_slam = drawHm.get(1);
        } else if (type == 4) {
            paint_slam = drawHm.get(25);
        } else if (type > 11) {
            paint_slam = drawHm.get(type - 10);
        }
    }

    /**
     * Each inner list is flat x,y pairs joined in order, with y flipped by 1500. A list of 6 ints
     * draws two segments, (0,1)-(2,3) and (2,3)-(4,5); lists with fewer than two points draw
     * nothing.
     */
    private void drawRoad(ArrayList<ArrayList<Integer>> mRealTimeRoad, int flag) {
        if (mRealTimeRoad == null) {
            return;
        }
        int size = mRealTimeRoad.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ArrayList<Integer> integers = mRealTimeRoad.get(i);
                int l = integers.size();
                for (int j = 0; j < l - 2; j = j + 2) {
                    mCanvas.drawLine(integers.get(j), 1500 - integers.get(j + 1),
                            integers.get(j + 2), 1500 - integers.get(j + 3), paint_road);
                }
            }
            // Only the real-time route (flag other than 1) gets the position dot, at the last
            // point of its last list.
            if (flag != 1) {
                drawPosition(mRealTimeRoad.get(size - 1));
            }
        }
    }

    private void drawPosition(ArrayList<Integer> roadPosition) {
        int carX = (int) roadPosition.get(roadPosition.size() - 2);
        int carY = (int) roadPosition.get(roadPosition.size() - 1);
        // Radius is divided by the zoom so the dot stays about 15 screen pixels across.
        mCanvas.drawCircle(carX, 1500 - carY, 15 / curScale, paint_position);
        mCanvas.save();
    }

    private void setToMid() {
        // Turned off on ACTION_DOWN so the view does not jump while the user has moved it, and
        // turned back on by the handler.
        if (!isAutoScale) {
            return;
        }
        if (xList.size() > 0 && yList.size() > 0) {
            // Sorting gives the minimum and maximum at the ends; the centre is the integer
            // midpoint of that bounding box.
            Collections.sort(xList);
            Collections.sort(yList);
            int xMin = xList.get(0);
            int xMax = xList.get(xList.size() - 1);
            int yMin = yList.get(0);
            int yMax = yList.get(yList.size() - 1);
            rectMid.set((xMax + xMin) / 2, (yMax + yMin) / 2);
            MyLog.e(TAG, "setMapToMid===:" + xMin + "," + xMax + "," + yMin + "," + yMax +
                    "," + rectMid.x + "," + rectMid.y + "<->");
            setScale(xMax - xMin, yMax - yMin);
        }
    }

    private void setScale(int spanx, int spany) {
        // Fits the larger span to the view width: width 1000 with spans 400 and 250 gives 2.5. A
        // zero span keeps the old scale but still clamps it to [0.5, 5].
        if (spanx != 0 && spany != 0) {
            int max = spanx > spany ? spanx : spany;
            curScale = (float) (width * 1.0 / max);
        }
        if (curScale >= 5) {
            curScale = 5;
        }
        if (curScale <= minScale) {
            curScale = minScale;
        }
        orgScale = curScale;
        // This runs inside onDraw, where the matrix was built before the centre was known; a
        // single invalidate redraws with it, and calling it every time would redraw without end.
        if (isFirstInvalidate) {
            invalidate();
            isFirstInvalidate = false;
        }
        MyLog.e(TAG, "setScale===:" + width + "," + height + "," + spanx + "," + spany
                + "," + curScale + "," + rectMid.x + "," + rectMid.y + "<->");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initDraging(event);
                isAutoScale = false;
                // Cancels a pending restore so auto-centering waits until 15 s after the final
                // lift.
                handler.removeMessages(START_AUTO_SCALE);
                break;
            case MotionEvent.ACTION_MOVE:
                doDragOrZoom(event);
                break;
            case MotionEvent.ACTION_UP:
                handler.sendEmptyMessageDelayed(START_AUTO_SCALE, 15000);
                invalidate();
                // Commits the pan so the next drag continues from here; setting mode to NONE makes
                // the next draw rebuild the bitmaps.
                dx = drgx;
                dy = drgy;
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                initZooming(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Saves the scale so a later pinch starts from the current zoom instead of the old
                // one.
                orgScale = curScale;
                break;
        }
        // Consumes every event so this view keeps getting the rest of the gesture.
        return true;
    }

    private void drawUnifyFbdPath(int p1X, int p1Y, int p2X, int p2Y, int p3X, int p3Y, int p4X,
                                  int p4Y, int type) {
        int[] points = new int[]{p1X, p1Y, p2X, p2Y, p3X, p3Y, p4X, p4Y};
        // DataUtils.getPath fills the reused fbdPath from the four corners; pnts lists the four
        // edges as segment pairs, closing back to the first corner.
        fbdPath = DataUtils.getPath(fbdPath, points);
        float[] pnts = new float[]{
                p1X, p1Y, p2X, p2Y, p2X, p2Y, p3X, p3Y,
                p3X, p3Y, p4X, p4Y, p4X, p4Y, p1X, p1Y
        };
        if (type == OVAFBD) {
            mCanvas.drawPath(fbdPath, paint_ovafbd);
        } else if (type == MOPFBD) {
            mCanvas.drawPath(fbdPath, paint_mopfbd);
        } else if (type == WHGFBD) {
            mCanvas.drawPath(fbdPath, paint_whg);
        }
        // The outline is drawn for every type, so a zone of an unknown type shows only its
        // outline.
        mCanvas.drawLines(pnts, paint_stroke);
    }

    private static Rect getDstRects(int mX, int mY) {
        // Integer halves, so an odd icon size makes the rectangle one pixel smaller than the
        // bitmap.
        return new Rect(mX - (bt.getWidth() / 2), mY - (bt.getHeight() / 2),
                mX + (bt.getWidth() / 2), mY + (bt.getHeight() / 2));
    }

    private void initDraging(MotionEvent event) {
        startPoint.set(event.getX(), event.getY());
        mode = DRAG;
    }

    private void initZooming(MotionEvent event) {
        oriDis = DataUtils.distance(event);
        // A pinch starts only if the fingers are over 10 px apart, so the later division by oriDis
        // never uses a tiny distance; otherwise mode stays DRAG.
        if (oriDis > 10f) {
            midPoint = DataUtils.midPoint(event);
            mode = ZOOM;
        }
    }

    private void doDragOrZoom(MotionEvent event) {
        if (mode == DRAG) {
            // Finger movement is divided by the zoom so the map follows the finger: 100 px at
            // scale 2 pans 50 map units.
            drgx = (event.getX() - startPoint.x) / curScale + dx;
            drgy = (event.getY() - startPoint.y) / curScale + dy;
            MyLog.e(TAG, "onTouch move:DRAG," + drgx + "," + drgy);
            invalidate();
        } else if (mode == ZOOM) {
            float newDist = DataUtils.distance(event);
            if (newDist > 10f) {
                // Scale follows the ratio of finger distances, so fingers spread from 100 to 200
                // px at orgScale 1.5 give 3; manual zoom is clamped to [0.5, 10], wider than the
                // auto-fit limit of 5.
                curScale = (newDist / oriDis) * orgScale;
                if (curScale >= 10) {
                    curScale = 10;
                }
                if (curScale <= minScale) {
                    curScale = minScale;
                }
                MyLog.e(TAG, "onTouch move:ZOOM," + curScale);
                invalidate();
            }
        }
    }

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case START_AUTO_SCALE:
                    // Resets the pan and re-enables auto-centering without calling invalidate, so
                    // the change shows on the next draw.
                    isAutoScale = true;
                    drgx = 0;
                    drgy = 0;
                    dx = 0;
                    dy = 0;
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    private void clearLists() {
        vtInfoList.clear();
        fbdInfoList.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the live pan only; the committed dx and dy are kept.
        drgx = 0;
        drgy = 0;
    }
}

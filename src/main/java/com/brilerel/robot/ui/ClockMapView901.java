/*
 * Renders a robot map held as run-length pairs into a fixed 1500x1500 off-screen bitmap, then
 * draws that bitmap through a translate-and-scale matrix centred on the map's midpoint. Touches do
 * one of three things, chosen by static flags on CheckAreaActivity901: isDefault pans and zooms,
 * isCheckRoom pans or toggles a tapped room's highlight colour, and isDrawArea draws or edits
 * four-corner zones kept in whgInfoList. Zone editing is a down/move/up sequence that shares
 * fields. Down hit-tests the zones and sets mode, the first move pulls the touched zone out of the
 * list while a preview is drawn, and up builds a fresh ForbiddenInfo and adds it back. Room
 * selection flags live in the public static rmidHm, keyed by map type id.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.glidebitmappool.GlideBitmapPool;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.CheckAreaActivity901;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.entity.RoomKeyCoordinate;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SettingUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Touch events reach onTouch because the constructor registers this view as its own listener, and
 * onTouch consumes every event.
 */
public class ClockMapView901 extends View implements
        OnTouchListener {
    private final String TAG = ClockMapView901.class.getSimpleName();

    /**
     * Rebuilt on every onDraw from midP, the pan and curScale, and concatenated onto the canvas,
     * so it maps bitmap coordinates to view pixels; touch handlers read it back to map the other
     * way.
     */
    private Matrix matrix = new Matrix();
    /**
     * Used only to scale the delete icon so its resulting size can be read into picWidth and
     * picHeight.
     */
    private Matrix matrixs = new Matrix();		// 测试拖动缩放图片的
    /**
     * Snapshot of matrix filled by getValues before each getMatrixValues call; index 0 is the
     * uniform scale and indexes 2 and 5 are the x and y translation.
     */
    float[] values = new float[9];
    /**
     * curScale is the live zoom; orgScale is the zoom at the start of a pinch, which the pinch
     * ratio multiplies; oriDis is the finger distance when the second finger went down.
     */
    private float curScale = 1;
    private float orgScale = 1;
    float oriDis = 1f;
    /**
     * Lower zoom bound applied both when fitting the map and during pinch.
     */
    private float minScale = 0.5f;
    public static final int NONE = 1;				// 初始状态
    public static final int DRAG = 2;				// 拖动
    public static final int ZOOM = 3;				// 缩放
    public static final int CHECK = 6;				// 查找

    public static final int DRAWFBD = 5;			// 地图禁区
    static final int ADJFBD = 10;			// 调整禁区
    static final int DELFBD = 11;			// 删除禁区
    static final int DRGFBD = 9;			// 拖动禁区
    static final int ROTFBD = 12;			// 旋转禁区

    /**
     * Starts at 0, which matches none of the constants, so until the first ACTION_UP sets NONE it
     * behaves like NONE in onDraw and drawMap.
     */
    int mode = 0;
    private Context context;
    /**
     * Down point in view pixels, used as the drag origin and for the 3-pixel tap test in
     * check-room mode.
     */
    PointF startPoint;						// 按下点
    /**
     * start, move and end coordinates are in bitmap units, found by inverting matrix in
     * getMatrixValues.
     */
    private float start_x;					// 起始点x坐标
    private float start_y;					// 起始点y坐标
    private float move_x;					// 移动点x坐标
    private float move_y;					// 移动点y坐标
    private float end_x;					// 终点x坐标
    private float end_y;					// 终点y坐标
    /**
     * dx and dy hold the pan committed by earlier gestures; drgx and drgy are the live pan in map
     * units, copied into dx and dy on every ACTION_UP.
     */
    private float dx = 0;					// 拖动起始x坐标
    private float dy = 0;					// 拖动起始y坐标
    private float drgx = 0;					// 拖动x坐标变换
    private float drgy = 0;					// 拖动y坐标变换
    /**
     * Truncated bitmap-unit displacement from start to the current move point; the drag preview
     * and confirmDRect offset by it.
     */
    private int trsx;						// 拖动过程中x变化量
    private int trsy;						// 拖动过程中y变化量
    PointF midPoint;						// 缩放中心

    /**
     * Decode cursor for drawSlamBytes; it starts at the map's max corner and is reset there after
     * each decode.
     */
    int x = 0;
    int y = 0;
    private Paint cvPaint;					// 画布上Paint
    private Paint drPt;						// 画点要设置的
    private Paint paint_slam;				// 存放一个点 画地图时
    private Paint paint_1;					// 障碍物对应的Paint
    private Paint paint_2;					// 未清扫对应的Paint
    private Paint paint_stroke;				// 路径效果路线
    private Paint paint_whgfbd;				// 涂抹禁区画笔

    private Paint paint_whgStroke;			// 涂抹禁区边框画笔
    private int width;
    private int height;

    private Bitmap bitmap_slam;				// 显示信息的图层
    private Canvas canvas_slam;
    private Canvas mCanvas;

    /**
     * True until setMapToMid has fitted the first decoded map, so the automatic centring and
     * scaling happen once.
     */
    private boolean isFirstScale;			// 是否首次缩放

    /**
     * hm holds the base room colours and hms the highlight colours, under the same keys as
     * paintHM, the set drawSlamBytes draws with; changeMapRoomColor recolours paintHM entries by
     * comparing them with these two.
     */
    public static HashMap<Integer, Paint> hm;
    public static HashMap<Integer, Paint> hms;
    public static HashMap<Integer, Paint> paintHM;			// 存放数据
    private ForbiddenInfo fbdInfo;					// 禁区信息类对象
    /**
     * Zones currently shown; a new zone can be drawn only while this list is empty.
     */
    public static ArrayList<ForbiddenInfo> whgInfoList;
    /**
     * Corner array of the last rectangle drawn by finger, in order start, (start x, end y), end,
     * (end x, start y).
     */
    private int[] fbdPoint;
    private Path fbdPath;					// 禁区路径
    /**
     * Corners of the zone last examined by traverseFbdList, which compPathArea reads; after a
     * drag, upVirFbdOperate offsets them to build the moved zone.
     */
    private Point mLeft;
    private Point mTop;
    private Point mRight;
    private Point mBottom;

    /**
     * Adjust state: adLeft is the fixed corner, adK the slope of its edge to adTop, adKInc that
     * edge's y-intercept, and adJInc the intercept of the perpendicular through adLeft.
     */
    private Point adLeft;
    private Point adTop;
    double adK;
    double adKInc;
    double adJInc;
    /**
     * Top and bottom corners computed on each move while adjusting a rotated zone; the finger
     * supplies the right corner.
     */
    private double mvtopx;
    private double mvtopy;
    private double mvbtmx;
    private double mvbtmy;
    /**
     * centerP and leftP..bottomP are the pivot and the unrotated corners captured on down, so each
     * move rotates the originals rather than the previous result.
     */
    private Point centerP;
    private Point leftP;
    private Point topP;
    private Point rightP;
    private Point bottomP;
    /**
     * Handle rectangles of the zone being dragged; the mv rectangles are copies offset by the
     * current move for the preview.
     */
    private Rect fbdRect;
    private Rect fbpRect;
    private Rect fbrRect;
    private Rect mvdRect;
    private Rect mvpRect;
    private Rect mvrRect;
    /**
     * Full bounds of the delete icon, used as the source rectangle for all three handle icons.
     */
    private Rect srcRect;

    /**
     * firstRemove arms the one-time removal of the touched zone on the first move; isRemoved
     * records that removal (or a delete) so the up handler knows to rebuild.
     */
    private boolean firstRemove;			// 第一次删除
    /**
     * Whether the down point hit a zone or one of its handles.
     */
    private boolean oneContains;			// 点击点在禁区框内
    /**
     * Set when a second finger goes down; zone edits on move and up are then skipped.
     */
    private boolean twoContains;			// 有两根手指触摸
    private boolean isRemoved;				// 第二次删除
    /**
     * Index in whgInfoList of the zone hit on down, used to remove it on down (delete) or on the
     * first move.
     */
    private int remove_fbdindex;			// 删除区域的位置
    /**
     * Original zone taken out on the first move; the up handler adds it back if a second finger
     * interrupted the edit.
     */
    private ForbiddenInfo removedInfo;		// 移动时取出的禁区
    /**
     * Handle icon size at the zoom of the last onDraw; getDstRect and getSaveRect use it, so saved
     * handle hit rectangles reflect the zoom at the moment they were saved.
     */
    private static int picWidth;
    private static int picHeight;
    private Bitmap del_bitmap;
    private Bitmap pul_bitmap;
    private Bitmap rot_bitmap;
    /**
     * Map centre in bitmap coordinates, set on the first fit; onDraw translates it to the view
     * centre.
     */
    private Point midP;						// 中心点

    private boolean iscontain;
    private Bitmap room_unchecked;
    private Bitmap room_checked;
    /**
     * Rotated corners produced on each move in ROTFBD mode, read by the preview and by the up
     * handler.
     */
    private Point rotLeft;
    private Point rotTop;
    private Point rotRight;
    private Point rotBottom;
    private int checkWid;
    private Rect ckRect;
    private int checkHei;
    private RoomKeyCoordinate rmCord;

    public static PointF rectMid;
    /**
     * Room type id to selected flag; drawSlamBytes registers ids as false and changeMapRoomColor
     * flips them.
     */
    public static HashMap<Integer, Boolean> rmidHm;
    private HistoryInfo901 historyInfo901;

    public static int safedis = 25;

    /**
     * Bitmap coordinates of every pixel drawn in a decode, sorted in setMapToMid to find the map
     * bounds.
     */
    private ArrayList<Integer> xList;
    private ArrayList<Integer> yList;
    /**
     * Float pivot, down point and current point passed to DataUtils.getDegree to get the rotation
     * angle.
     */
    PointF rotCenterP;
    PointF curMoveP;
    PointF preMoveP;

    /**
     * init runs first because it allocates the points, bitmaps and lists that later drawing relies
     * on.
     */
    public ClockMapView901(Context context) {
        super(context);
        this.context = context;
        init();
        initPaint();
        setOnTouchListener(this);            // 设置触摸监听
    }

    /**
     * Only stores the data; it is decoded on the next onDraw where mode is neither DRAG nor ZOOM
     * and isDrawArea is false.
     */
    public void updateMapidMap(final HistoryInfo901 historyInfo) {

        historyInfo901 = historyInfo;

        MyLog.e(TAG, "test invalidate updateMapidMap:");
    }

    private void init() {

        isFirstScale = true;
        fbdPath = new Path();
        rectMid = new PointF();
        startPoint = new PointF();
        rotCenterP = new PointF();
        preMoveP = new PointF();
        curMoveP = new PointF();
        mLeft = new Point();
        mTop = new Point();
        mRight = new Point();
        mBottom = new Point();

        adLeft = new Point();
        adTop = new Point();
        centerP = new Point();
        leftP = new Point();
        topP = new Point();
        rightP = new Point();
        bottomP = new Point();

        mvpRect = new Rect();
        mvdRect = new Rect();
        mvrRect = new Rect();

        midP = new Point();
        whgInfoList = new ArrayList<>();

        xList = new ArrayList<>();
        yList = new ArrayList<>();

        rmidHm = new HashMap<>();
        rmCord = new RoomKeyCoordinate();

        drPt = new Paint();
        drPt.setFilterBitmap(false);
        drPt.setAntiAlias(false);

        // Map pixels are drawn at (x, 1500 - y), so this fixed size bounds the coordinates that
        // can appear.
        bitmap_slam = GlideBitmapPool.getBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
        canvas_slam = new Canvas(bitmap_slam);

        del_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete);
        pul_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adjust);
        rot_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate);
        // All three icons are drawn with this rectangle, taken from the delete icon's size.
        srcRect = new Rect(0, 0, del_bitmap.getWidth(), del_bitmap.getHeight());
    }

    private void initPaint() {

        cvPaint = DisplayUtil.getMapPaint(getResources().getColor(R.color.paint_f2));	// canvas上Paint
        // paintHM and hm come from separate calls, so changeMapRoomColor can recolour paintHM
        // entries and still compare them with hm to tell the base colour from the highlight.
        paintHM = DisplayUtil.getdrPainthm(context);	// 地图元素画笔集合
        hm = DisplayUtil.getdrPainthm(context);	// 地图元素画笔集合
        hms = DisplayUtil.getPainthms(context);	// 地图元素画笔集合
        paint_whgfbd = DisplayUtil.getWhgPaint();		// 涂抹禁区画笔
        paint_slam = new Paint();					// 显示信息用到的画笔
        paint_1 = DisplayUtil.getMapPaint(getResources().getColor(R.color.obstacles_color));			// 障碍物--墙等边界处
        paint_2 = DisplayUtil.getMapPaint(getResources().getColor(R.color.notclean_color));			// 未清扫点
        paint_stroke = DisplayUtil.getRoadPaint(Color.RED);				// 绘制达特点之间的线路
        // Overwritten with 3 / curScale by setpicMatrixs on every draw.
        paint_stroke.setStrokeWidth(1);
    }

    /**
     * Computes the icon scale as 1 / imgscale clamped to 0.1..0.3, stores the scaled delete icon's
     * size, and sets the stroke to 3 / imgscale so the outline stays about 3 view pixels wide; at
     * curScale 5 the icon scale is 0.2, and at curScale 2 it is 0.5, clamped to 0.3.
     */
    private void setpicMatrixs(float imgscale) {            // 设置图片缩放缩放时图片的变换（测试）
        float hscale = 1;
        hscale = 1 / imgscale;
        if (hscale > 0.3f) {
            hscale = 0.3f;
        }
        if (hscale < 0.1f) {
            hscale = 0.1f;
        }
        matrixs.reset();
        matrixs.postScale(hscale, hscale);            // 压缩比
        MyLog.e(TAG, "setpicMatrixs===:" + imgscale + "," + hscale);
        // The scaled bitmap is built only to read its width and height.
        Bitmap nbit = Bitmap.createBitmap(this.del_bitmap, 0, 0, this.del_bitmap.getWidth(),
                this.del_bitmap.getHeight(), matrixs, true);
        picWidth = nbit.getWidth();
        picHeight = nbit.getHeight();
        paint_stroke.setStrokeWidth(3 / imgscale);
    }

    /**
     * Order matters: clear, background, matrix, icon size, map, then zone preview and saved zones,
     * all drawn in bitmap coordinates through the concatenated matrix.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;

        // Measured size is read lazily on the first draw where it is nonzero; setMapToMid needs it
        // to fit the map.
        if (width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }

        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The cached map bitmap is cleared only under the same condition in which drawMap
        // redecodes it, so panning, zooming and zone editing reuse the previous image.
        if (mode != DRAG && mode != ZOOM && !CheckAreaActivity901.isDrawArea) {
            canvas_slam.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        mCanvas.drawPaint(cvPaint);            // 画背景色
        matrix.reset();
        // Moves midP to the view centre plus the pan; for example, with width 1000, midP.x 700 and
        // drgx 0, x shifts by -200, so 700 lands at 500.
        matrix.postTranslate(width / 2 - midP.x + drgx, height / 2 - midP.y + drgy);
        // Scales about the view centre, so the point placed there stays fixed while zooming.
        matrix.postScale(curScale, curScale, width / 2, height / 2);
        mCanvas.concat(matrix);            // 转换操作

        // Must run before any icons are drawn, because getDstRect reads the sizes it stores.
        setpicMatrixs(curScale);

        drawMap();                // 绘制地图结构
        // The preview of the zone being edited is drawn first; in edit modes that zone has already
        // been removed from whgInfoList, so it is not drawn twice.
        if (CheckAreaActivity901.isDrawArea) {
            onDrawUnifyVirFbd();
        }

        if (CheckAreaActivity901.isDrawArea) {
            // Each fbdData must hold eight ints: left, top, right and bottom corners as x,y pairs.
            if (whgInfoList.size() > 0) {
                int listsize = whgInfoList.size();
                for (int i = 0; i < listsize; i++) {
                    ForbiddenInfo whgData = whgInfoList.get(i);
                    int[] fbdData = whgData.getFbdData();

                    MyLog.e(TAG, "ondraw whg data:" + fbdData[0] + "," + fbdData[1] + "," + fbdData[2] + ","
                            + fbdData[3] + "," + fbdData[4] + "," + fbdData[5] + "," + fbdData[6] + "," + fbdData[7]);

                    drawUnifyFbdPath(fbdData[0], fbdData[1], fbdData[2], fbdData[3], fbdData[4],
                            fbdData[5], fbdData[6], fbdData[7]);

                    if (CheckAreaActivity901.isDrawArea) {
                        // Handles are drawn only for zones flagged newAdd; the flag is cleared on
                        // the first draw in NONE mode, so later draws show the zone without
                        // handles.
                        if (whgData.isNewAdd()) {
                            drawFbdSmallPic(fbdData[0], fbdData[1], fbdData[4], fbdData[5],
                                    fbdData[6], fbdData[7]);
                            if (mode == NONE) {
                                whgData.setNewAdd(false);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The bitmap is drawn at the origin of the transformed canvas, so bitmap pixels are the map
     * coordinate space.
     */
    private void drawMap() {

        if (mode != DRAG && mode != ZOOM && !CheckAreaActivity901.isDrawArea) {
            drawSlamBytes();
        }

        mCanvas.drawBitmap(bitmap_slam, 0, 0, drPt);            // 设置要显示图片的位置

    }

    /**
     * Decodes historyInfo901 into canvas_slam and records every drawn pixel, then hands the bounds
     * to setMapToMid.
     */
    private void drawSlamBytes() {

        MyLog.e(TAG, "test invalidate drawSlamBytes:");
        if (historyInfo901 == null) {
            return;
        }
        MyLog.e(TAG, "test invalidate drawSlamBytes historyInfo901:");
        int x2 = historyInfo901.getMaxX();
        int y2 = historyInfo901.getMaxY();
        int miny = historyInfo901.getMinY();

        // Entries are pairs (type, run length), so the list is expected to have an even number of
        // entries.
        ArrayList<Integer> datalist = historyInfo901.getTypeList();
        if (datalist == null || datalist.size() <= 0) {
            return;
        }

        xList.clear();
        yList.clear();

        // Pixels fill column by column from (maxX, maxY) downward, moving one column left when y
        // reaches minY.
        x = x2;
        y = y2;

        // 数据按 (类型, 连续点数) 成对存放
        int listNum = datalist.size();
        for (int i = 0; i < listNum; i = i + 2) {

            int dataId = datalist.get(i);
            int dataSum = datalist.get(i + 1);

            // Type 1 uses the obstacle paint, types 2 and 11 share paintHM key 1, type 4 uses key
            // 25 and types above 11 use key type - 10; any other type keeps the previous
            // paint_slam.
            if (dataId == 1) {
                paint_slam = paint_1;
            } else if (dataId == 2 || dataId == 11) {
                paint_slam = paintHM.get(1);
            } else if (dataId == 4) {
                paint_slam = paintHM.get(25);
            } else if (dataId > 11) {
                paint_slam = paintHM.get(dataId - 10);
            }

            // Every drawn type except 1 (obstacle) and 3 (skipped) becomes a room id in rmidHm;
            // existing entries keep their value, so a selection survives redecodes.
            if (dataId != 1 && dataId != 3) {
                if (dataId == 2 || dataId == 11) {
                    if (!rmidHm.containsKey(dataId)) {
                        // When type 2 arrives and 11 is registered but not selected, 11 is
                        // replaced by 2; if 11 is selected, 2 is not added.
                        if (dataId == 2 && rmidHm.containsKey(11)) {
                            if (!rmidHm.get(11)) {
                                rmidHm.remove(11);
                                rmidHm.put(2, false);
                            }
                        } else {
                            rmidHm.put(dataId, false);
                        }
                    }
                } else {
                    if (!rmidHm.containsKey(dataId)) {
                        rmidHm.put(dataId, false);
                    }
                }
            }

            for (int j = 0; j < dataSum; j++) {
                // The test comes before drawing, so each column holds maxY - minY points; with
                // maxY 10 and minY 7 it covers y 10, 9, 8, then wraps back to 10 one column left.
                if (y <= miny) {
                    y = y2;
                    x--;
                }
                // Type 3 still advances the cursor, leaving a gap in the image.
                if (dataId != 3) {
                    // y is flipped against the bitmap height so larger map y values sit higher on
                    // screen.
                    canvas_slam.drawPoint(x, 1500 - y, paint_slam);
                    xList.add(x);
                    yList.add(1500 - y);
                }
                y--;
            }
        }

        x = x2;
        y = y2;
        // Runs after every decode, but only the first call with points fits the view.
        setMapToMid();
    }

    /**
     * Fits the decoded extent into the view once: it centres midP on the bounding box and scales
     * the larger side to the view width (if wider) or height.
     */
    private void setMapToMid() {

        MyLog.e(TAG, "test invalidate setMapToMid:" + isFirstScale);
        if (isFirstScale) {
            // With no drawn points, midP and the scale are left as they are, but the flag below is
            // still cleared, so no fit happens later.
            if(xList.size()>0&&yList.size()>0) {
                Collections.sort(xList);
                Collections.sort(yList);
                int minx = xList.get(0);
                int maxx = xList.get(xList.size() - 1);
                int miny = yList.get(0);
                int maxy = yList.get(yList.size() - 1);
                int wid = maxx - minx;
                int hei = maxy - miny;
                // Example: x from 100 to 400 and y from 200 to 400 give a midP of (250, 300), wid
                // 300 and hei 200, so with width 1080 the scale is 3.6.
                midP.set((maxx + minx) / 2, (maxy + miny) / 2);
                int bigsize = wid > hei ? wid : hei;
                // A single-pixel map gets scale 5 and returns before clearing isFirstScale, so the
                // next decode tries to fit again.
                if (bigsize == 0) {
                    curScale = 5;
                    orgScale = curScale;
                    return;
                }
                if (bigsize == wid) {
                    curScale = (float) (1.0 * width / bigsize);
                } else {
                    curScale = (float) (1.0 * height / bigsize);
                }

                // The fit caps at 5 even though pinch allows up to 10.
                if (curScale >= 5) {
                    curScale = 5;
                }
                if (curScale <= minScale) {
                    curScale = minScale;
                }
                orgScale = curScale;
                // Requests another pass so the new scale and centre take effect, since this runs
                // in the middle of onDraw.
                invalidate();

                MyLog.e(TAG, "test invalidate setMapToMid scale:" + curScale + "," + wid + "," + hei + "," + midP.x + "," + midP.y);
            }
            isFirstScale = false;
        }
    }

    /**
     * Draws the in-progress zone for the current edit mode from the fields the move handler
     * updates; DRAWFBD shows only the outline, without handles.
     */
    private void onDrawUnifyVirFbd() {
        switch (mode) {
            case DRGFBD:
                drawUnifyFbdPath(mLeft.x + trsx, mLeft.y + trsy, mTop.x + trsx, mTop.y + trsy,
                        mRight.x + trsx, mRight.y + trsy, mBottom.x + trsx, mBottom.y + trsy);
                drawFbdSmallPic(mvdRect.centerX(), mvdRect.centerY(), mvpRect.centerX(),
                        mvpRect.centerY(), mvrRect.centerX(), mvrRect.centerY());
                break;
            case ADJFBD:
                // adK 0 marks an axis-aligned zone: adLeft stays fixed and the finger becomes the
                // opposite corner.
                if (adK == 0) {
                    drawUnifyFbdPath(adLeft.x, adLeft.y, adLeft.x, (int) move_y,
                            (int) move_x, (int) move_y, (int) move_x, adLeft.y);
                    drawFbdSmallPic(adLeft.x, adLeft.y, (int) move_x, (int) move_y,
                            (int) move_x, adLeft.y);
                } else {
                    // Rotated adjust uses the top and bottom corners computed in
                    // moveVirFbdOperete.
                    drawUnifyFbdPath(adLeft.x, adLeft.y, (int) mvtopx, (int) mvtopy, (int) move_x,
                            (int) move_y, (int) mvbtmx, (int) mvbtmy);
                    drawFbdSmallPic(adLeft.x, adLeft.y, (int) move_x, (int) move_y, (int) mvbtmx,
                            (int) mvbtmy);
                }
                break;
            case ROTFBD:
                drawUnifyFbdPath(rotLeft.x, rotLeft.y, rotTop.x, rotTop.y, rotRight.x,
                        rotRight.y, rotBottom.x, rotBottom.y);
                drawFbdSmallPic(rotLeft.x, rotLeft.y, rotRight.x, rotRight.y, rotBottom.x,
                        rotBottom.y);
                break;
            case DRAWFBD:
                drawUnifyFbdPath((int) start_x, (int) start_y, (int) start_x, (int) move_y,
                        (int) move_x, (int) move_y, (int) move_x, (int) start_y);
                break;
        }
    }

    /**
     * Dispatches by the masked action; pointer index bits are stripped so secondary finger events
     * match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            // In default mode a down starts a pan; otherwise the virtual handlers map the point
            // into bitmap coordinates first.
            case MotionEvent.ACTION_DOWN:
                if (CheckAreaActivity901.isDefault) {
                    initDraging(event);
                } else {
                    doVirtualActionDownOperate(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The zone or room handler runs before the reset below, because it reads mode,
                // oneContains and twoContains.
                if (CheckAreaActivity901.isDrawArea || CheckAreaActivity901.isCheckRoom) {
                    doVirtualActionUpOperate(event);
                }
                invalidate();
                oneContains = false;
                twoContains = false;
                // Commits the pan so the next drag continues from here; mode returns to NONE,
                // which lets onDraw redecode the map.
                dx = drgx;
                dy = drgy;
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Keeps the current zoom as the base, so a later pinch continues from it instead
                // of jumping back.
                orgScale = curScale;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                initZooming(event);
                // Any second finger marks the gesture as multi-touch, which freezes zone edits
                // until ACTION_UP.
                twoContains = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (CheckAreaActivity901.isDefault) {
                    doDragOrZoom(event);
                } else {
                    doVirtualActionMoveOperate(event);
                }
                break;
        }
        return true;
    }

    /**
     * values are refreshed from matrix, which reflects the last onDraw, before inverting the touch
     * point.
     */
    private void doVirtualActionDownOperate(MotionEvent event) {
        matrix.getValues(values);
        PointF matrixxy = getMatrixValues(event);
        start_x = matrixxy.x;
        start_y = matrixxy.y;
        doDownOperate(event);
    }

    private void doDownOperate(MotionEvent event) {
        if (CheckAreaActivity901.isCheckRoom) {
            initDraging(event);
        } else if (CheckAreaActivity901.isDrawArea) {
            downUnifyFbd(whgInfoList);
        }
    }

    /**
     * Hit-tests existing zones; a hit arms firstRemove so the first move lifts the zone out, and a
     * delete-handle hit removes the zone immediately.
     */
    private void downUnifyFbd(ArrayList<ForbiddenInfo> list) {
        if (list.size() != 0) {
            // traverseFbdList also sets mode and the corner fields for the zone that was hit.
            oneContains = traverseFbdList(list, (int) start_x, (int) start_y);
            firstRemove = oneContains;
            if (oneContains && firstRemove) {
                if (mode == DELFBD) {
                    whgInfoList.remove(remove_fbdindex);
                }
            }
            // With a zone already present, any touch that misses it shows the limit message, since
            // a second zone cannot be drawn.
            if (list.size() >= 1) {
                if (!oneContains) {
                    ToastUtils.showToast(context, context.getString(R.string.whg_max_num));
                }
            }
        } else {
            // Empty list: a fresh ForbiddenInfo waits to be filled by addForbiddenToList on up.
            fbdInfo = new ForbiddenInfo();
        }
    }

    /**
     * Checks zones in list order; for each one the interior is tested before the delete, adjust
     * and rotate handles, and the first hit decides mode. The part of a corner handle that lies
     * inside the zone therefore counts as a drag.
     */
    private boolean traverseFbdList(ArrayList<ForbiddenInfo> list, int x, int y) {

        int slist = list.size();
        for (int i = 0; i < slist; i++) {
            int[] abc = list.get(i).getFbdData();
            mLeft.set(abc[0], abc[1]);
            mTop.set(abc[2], abc[3]);
            mRight.set(abc[4], abc[5]);
            mBottom.set(abc[6], abc[7]);

            Rect delRect = list.get(i).getDelRect();
            Rect pulRect = list.get(i).getPulRect();
            Rect rotRect = list.get(i).getRotRect();

            // Set before the test so it names the zone that returns; when nothing is hit it holds
            // the last index.
            remove_fbdindex = i;
            if (compPathArea(x, y)) {
                mode = DRGFBD;
                fbdRect = delRect;
                fbpRect = pulRect;
                fbrRect = rotRect;
                return true;
            } else if (delRect.contains(x, y)) {
                mode = DELFBD;
                return true;
            } else if (pulRect.contains(x, y)) {
                mode = ADJFBD;
                doAdjustFb(abc);
                return true;
            } else if (rotRect.contains(x, y)) {
                mode = ROTFBD;
                // The pivot is the midpoint of the diagonal from the left to the right corner;
                // left (100,100) and right (200,160) give (150,130).
                rotCenterP.set((abc[0] + abc[4]) / 2, (abc[1] + abc[5]) / 2);
                centerP.set((abc[0] + abc[4]) / 2, (abc[1] + abc[5]) / 2);
                preMoveP.set(x, y);
                leftP.set(abc[0], abc[1]);
                topP.set(abc[2], abc[3]);
                rightP.set(abc[4], abc[5]);
                bottomP.set(abc[6], abc[7]);
                return true;
            }
        }
        return false;
    }

    /**
     * Strict point-in-zone test on mLeft..mBottom; points on an edge count as outside.
     */
    private boolean compPathArea(int x, int y) {
        // Axis-aligned case, in the corner order produced by drawing, in any drag direction: left
        // (100,100), top (100,160), right (200,160), bottom (200,100) require 100<x<200 and
        // 100<y<160.
        if (mLeft.x == mTop.x && mLeft.y == mBottom.y && mRight.x == mBottom.x && mTop.y == mRight.y) {
            if (mLeft.x < mRight.x) {
                if (mTop.y < mBottom.y) {
                    if (mLeft.x < x && x < mRight.x && mTop.y < y && y < mBottom.y) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (mLeft.x < x && x < mRight.x && mBottom.y < y && y < mTop.y) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (mTop.y < mBottom.y) {
                    if (mRight.x < x && x < mLeft.x && mTop.y < y && y < mBottom.y) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (mRight.x < x && x < mLeft.x && mBottom.y < y && y < mTop.y) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            // Rotated case: the point must lie between the two lines of slope a through left and
            // right, and between the two perpendicular lines through top and bottom, whichever
            // intercept is smaller.
            double left_top_a = 1.0 * (mTop.y - mLeft.y) / (mTop.x - mLeft.x);
            double left_top_b = mLeft.y - left_top_a * mLeft.x;

            double right_bottom_b = mRight.y - left_top_a * mRight.x;

            double left_bottom_a = -1 / left_top_a;

            double left_bottom_b = mTop.y - left_bottom_a * mTop.x;

            double left_top_right_bottom_b = mBottom.y - left_bottom_a * mBottom.x;

            double left_top_test = y - left_top_a * x;

            double left_bottom_test = y - left_bottom_a * x;

            // Example: left (0,0), top (10,10), right (20,0), bottom (10,-10) give intercepts 0
            // and -20 for slope 1 and 20 and 0 for slope -1; the point (10,0) gives tests -10 and
            // 10, inside both ranges.
            if (left_top_b < right_bottom_b) {
                if (left_bottom_b < left_top_right_bottom_b) {
                    if (left_top_test - left_top_b > 0 && left_top_test - right_bottom_b < 0 && left_bottom_test - left_bottom_b > 0 && left_bottom_test - left_top_right_bottom_b < 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (left_top_test - left_top_b > 0 && left_top_test - right_bottom_b < 0 && left_bottom_test - left_top_right_bottom_b > 0 && left_bottom_test - left_bottom_b < 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                if (left_bottom_b < left_top_right_bottom_b) {
                    if (left_top_test - right_bottom_b > 0 && left_top_test - left_top_b < 0 && left_bottom_test - left_bottom_b > 0 && left_bottom_test - left_top_right_bottom_b < 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (left_top_test - right_bottom_b > 0 && left_top_test - left_top_b < 0 && left_bottom_test - left_top_right_bottom_b > 0 && left_bottom_test - left_bottom_b < 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Captures the fixed left corner for an adjust. For an axis-aligned zone adK is set to 0,
     * since that is how the move and up handlers choose the axis-aligned path. The
     * up handler clears it after a rotated adjust.
     */
    private void doAdjustFb(int[] pts) {

        adLeft.set(pts[0], pts[1]);
        // Same axis-aligned corner pattern that compPathArea tests.
        if (pts[0] == pts[2] && pts[1] == pts[7] && pts[3] == pts[5] && pts[4] == pts[6]) {
            adK = 0;
        } else {
            adTop.set(pts[2], pts[3]);
            // Example: adLeft (0,0) and adTop (10,10) give adK 1, adKInc 0 and adJInc 0.
            adK = 1.0 * (adTop.y - adLeft.y) / (adTop.x - adLeft.x);
            adKInc = adLeft.y - adK * adLeft.x;
            adJInc = adLeft.y - (-1 / adK) * adLeft.x;
        }
    }

    /**
     * trsx and trsy are truncated to whole bitmap units, and the drag preview offsets by them.
     */
    private void doVirtualActionMoveOperate(MotionEvent event) {
        matrix.getValues(values);
        PointF matrixxy = getMatrixValues(event);
        move_x = matrixxy.x;
        move_y = matrixxy.y;
        trsx = (int) (move_x - start_x);
        trsy = (int) (move_y - start_y);
        doMoveOperate(event);
    }

    /**
     * In check-room mode panning starts only after the finger moves more than 3 view pixels, so a
     * small wobble still counts as a tap on up.
     */
    private void doMoveOperate(MotionEvent event) {
        if (CheckAreaActivity901.isCheckRoom) {
            float mapx = event.getX();
            float mapy = event.getY();
            float dis = DataUtils.distance2Point(mapx, mapy, startPoint.x, startPoint.y);
            if (dis > 3) {
                doDragOrZoom(event);
            }
        } else if (CheckAreaActivity901.isDrawArea) {
            moveVirFbdOperete(whgInfoList);
        }
    }

    /**
     * Applies one move step of a zone edit, or begins drawing a new zone when nothing was hit.
     */
    private void moveVirFbdOperete(ArrayList<ForbiddenInfo> list) {

        if (oneContains && !twoContains) {
            // On the first move the touched zone leaves the list (it was already removed on down
            // for delete), so only the preview is drawn until up adds the edited zone back.
            if (firstRemove) {
                if (mode == DRGFBD || mode == ADJFBD || mode == ROTFBD) {
                    removedInfo = list.remove(remove_fbdindex);
                    isRemoved = true;
                } else if (mode == DELFBD) {
                    isRemoved = true;
                }
                if (isRemoved) {
                    firstRemove = false;
                }
            }

            // Handle previews are rebuilt from the original rectangles each move, so offsets do
            // not accumulate.
            if (mode == DRGFBD) {
                confirmDRect(mvdRect, fbdRect);
                confirmDRect(mvpRect, fbpRect);
                confirmDRect(mvrRect, fbrRect);
                invalidate();
            } else if (mode == ADJFBD) {
                if (adK != 0) {
                    // The finger is the moving right corner; newj and newj2 are the intercepts of
                    // the slope adK line and its perpendicular through the finger.
                    double newj = move_y - adK * move_x;
                    double newj2 = move_y - (-1 / adK) * move_x;
                    // The new top is where the adK line through adLeft meets the perpendicular
                    // through the finger, and the new bottom is the mirror case. With adK 1,
                    // adLeft (0,0) and the finger at (10,0), top is (5,5) and bottom is (5,-5).
                    mvtopx = (adKInc - newj2) / ((-1 / adK) - adK);
                    mvtopy = (-1 / adK) * mvtopx + newj2;
                    mvbtmx = (adJInc - newj) / (adK - (-1 / adK));
                    mvbtmy = adK * mvbtmx + newj;
                }
                invalidate();
            } else if (mode == ROTFBD) {
                curMoveP.set(move_x, move_y);
                // The angle is measured around the pivot from the down point to the current point,
                // and the original corners are rotated by it each time.
                float deg = DataUtils.getDegree(rotCenterP, preMoveP, curMoveP);
                rotLeft = SettingUtils.obtainRoationPoint(centerP, leftP, deg);
                rotTop = SettingUtils.obtainRoationPoint(centerP, topP, deg);
                rotRight = SettingUtils.obtainRoationPoint(centerP, rightP, deg);
                rotBottom = SettingUtils.obtainRoationPoint(centerP, bottomP, deg);
                invalidate();
            } else if (mode == DELFBD) {
                invalidate();
            }
        } else if (!oneContains && !twoContains) {

            // With a zone already present nothing is drawn; otherwise drawing starts once the
            // finger is more than 20 bitmap units away on either axis.
            if (list.size() >= 1) {
            } else {
                if (Math.abs(trsx) > 20 || Math.abs(trsy) > 20) {

                    mode = DRAWFBD;        // 进入画禁区模式
                    invalidate();        // 重绘
                }
            }
        }
    }

    /**
     * Fills the quadrilateral with the zone paint, then outlines it with paint_stroke.
     */
    private void drawUnifyFbdPath(int iLvX, int iLvY, int iLtX, int iLty, int iRtX, int iRty, int iRbX, int iRbY) {
        // Four segments stored as endpoint pairs (left-top, top-right, right-bottom, bottom-left),
        // which is the layout drawLines expects, so the outline closes.
        float pts[] = new float[16];
        pts[0] = iLvX;
        pts[1] = iLvY;
        pts[2] = iLtX;
        pts[3] = iLty;
        pts[4] = iLtX;
        pts[5] = iLty;
        pts[6] = iRtX;
        pts[7] = iRty;
        pts[8] = iRtX;
        pts[9] = iRty;
        pts[10] = iRbX;
        pts[11] = iRbY;
        pts[12] = iRbX;
        pts[13] = iRbY;
        pts[14] = iLvX;
        pts[15] = iLvY;
        int[] abc = {iLvX, iLvY, iLtX, iLty, iRtX, iRty, iRbX, iRbY};
        // fbdPath is passed in and reassigned with the result.
        fbdPath = DataUtils.getPath(fbdPath, abc);
        mCanvas.drawPath(fbdPath, paint_whgfbd);
        mCanvas.drawLines(pts, paint_stroke);
    }

    /**
     * Writes ori shifted by the current trsx and trsy into mv, leaving ori unchanged.
     */
    private void confirmDRect(Rect mv, Rect ori) {
        mv.left = ori.left + trsx;
        mv.top = ori.top + trsy;
        mv.right = ori.right + trsx;
        mv.bottom = ori.bottom + trsy;
    }

    /**
     * Rectangle of the current icon size centred on (x, y); with picWidth 30 it spans x-15 to
     * x+15.
     */
    private static Rect getDstRect(int x, int y) {
        return new Rect(x - picWidth / 2, y - picHeight / 2, x + picWidth / 2, y
                + picHeight / 2);
    }

    /**
     * Same geometry as getDstRect; used for the hit rectangles stored with a zone.
     */
    private static Rect getSaveRect(int x, int y) {
        return new Rect(x - picWidth / 2, y - picHeight / 2, x + picWidth / 2, y
                + picHeight / 2);
    }

    /**
     * Passes the whole-gesture displacement and the lift point, in bitmap units, to doUpOperate.
     */
    private void doVirtualActionUpOperate(MotionEvent event) {
        matrix.getValues(values);
        PointF matrixxy = getMatrixValues(event);
        end_x = matrixxy.x;
        end_y = matrixxy.y;
        doUpOperate((int) (end_x - start_x), (int) (end_y - start_y), end_x, end_y, event);
    }

    /**
     * The trsx and trsy parameters shadow the fields and hold the whole-gesture displacement.
     */
    private void doUpOperate(int trsx, int trsy, float ux, float uy, MotionEvent event) {
        if (CheckAreaActivity901.isCheckRoom) {
            float mapx = event.getX();
            float mapy = event.getY();
            float dis = DataUtils.distance2Point(mapx, mapy, startPoint.x, startPoint.y);
            // A lift within 3 view pixels of the down point is a tap, which toggles the room under
            // it.
            if (dis < 3) {
                changeMapRoomColor();
            }
        } else if (CheckAreaActivity901.isDrawArea) {
            upVirFbdOperate(whgInfoList, trsx, trsy, ux, uy);
        }
        invalidate();
    }

    /**
     * 点击改变paintHM中对应的Paint来切换对应房间的颜色
     */
    private void changeMapRoomColor() {

        // Uses the down point in bitmap coordinates, so the pixel tested is the one first touched.
        int px = (int) start_x;
        int py = (int) start_y;
        // getPixel throws for coordinates outside the bitmap, so taps beyond the map are ignored.
        if (px < 0 || py < 0 || px >= bitmap_slam.getWidth() || py >= bitmap_slam.getHeight()) {
            return;
        }
        // Colours match by exact ARGB value; every paintHM entry with that colour is toggled.
        int startpoint = bitmap_slam.getPixel(px, py);
        for (Map.Entry<Integer, Paint> it : paintHM.entrySet()) {
            int key = it.getKey();
            Paint paint = it.getValue();
            int color = paint.getColor();
            if (startpoint == color) {
                Paint mpnt = hm.get(key);
                Paint mpnts = hms.get(key);
                int pcolor = mpnt.getColor();
                // A paint still at its base colour from hm switches to the highlight from hms and
                // marks the room selected; otherwise it reverts. The map shows the change when it
                // is next redecoded.
                if (startpoint == pcolor) {
                    paint.setColor(mpnts.getColor());
                    // Paint key 1 maps back to room type 2 or 11, key 25 to type 4, and other keys
                    // map to key + 10, mirroring how drawSlamBytes picks paints.
                    if (key == 1) {
                        if (rmidHm.containsKey(2)) {
                            rmidHm.put(2, true);
                        } else if (rmidHm.containsKey(11)) {
                            rmidHm.put(11, true);
                        }
                    } else if (key == 25) {
                        rmidHm.put(4, true);
                    } else {
                        rmidHm.put(key + 10, true);
                    }
                } else {
                    // Reverting to the base colour clears the selection flag under the same key
                    // mapping.
                    paint.setColor(mpnt.getColor());
                    if (key == 1) {
                        if (rmidHm.containsKey(2)) {
                            rmidHm.put(2, false);
                        } else if (rmidHm.containsKey(11)) {
                            rmidHm.put(11, false);
                        }
                    } else if (key == 25) {
                        rmidHm.put(4, false);
                    } else {
                        rmidHm.put(key + 10, false);
                    }
                }
            }
        }

    }

    /**
     * Completes a zone gesture: it saves the edited zone, restores an interrupted one, or adds a
     * newly drawn rectangle.
     */
    private void upVirFbdOperate(ArrayList<ForbiddenInfo> list, int trsx, int trsy, float ux, float uy) {
        if (oneContains && !twoContains) {
            // With no move after the hit, nothing was removed, so the zone stays in the list
            // unchanged.
            if (!isRemoved) {
                return;
            }
            if (mode == DRGFBD) {
                // The moved zone is rebuilt from the hit corners plus the gesture displacement.
                ForbiddenInfo drVfInfo = new ForbiddenInfo();
                int[] dwdata = new int[8];
                dwdata[0] = mLeft.x + trsx;
                dwdata[1] = mLeft.y + trsy;
                dwdata[2] = mTop.x + trsx;
                dwdata[3] = mTop.y + trsy;
                dwdata[4] = mRight.x + trsx;
                dwdata[5] = mRight.y + trsy;
                dwdata[6] = mBottom.x + trsx;
                dwdata[7] = mBottom.y + trsy;

                drVfInfo.setFbdData(dwdata);
                drVfInfo.setNewAdd(true);
                // These rectangles belong to the zone removed on the first move; they are shifted
                // in place and reused by the new zone.
                rAddDRectToMap(fbdRect);
                rAddDRectToMap(fbpRect);
                rAddDRectToMap(fbrRect);
                drVfInfo.setDelRect(fbdRect);
                drVfInfo.setPulRect(fbpRect);
                drVfInfo.setRotRect(fbrRect);
                list.add(drVfInfo);
                mode = NONE;
            } else if (mode == ADJFBD) {
                ForbiddenInfo drVfInfo = new ForbiddenInfo();
                // Axis-aligned adjust keeps adLeft and makes the lift point the opposite corner;
                // the handle rectangles are rebuilt at the current icon size.
                if (adK == 0) {
                    int[] vdata = new int[8];
                    vdata[0] = adLeft.x;
                    vdata[1] = adLeft.y;
                    vdata[2] = adLeft.x;
                    vdata[3] = (int) uy;
                    vdata[4] = (int) ux;
                    vdata[5] = (int) uy;
                    vdata[6] = (int) ux;
                    vdata[7] = adLeft.y;
                    drVfInfo.setFbdData(vdata);

                    drVfInfo.setNewAdd(true);
                    saveForbidenPicRect(vdata, drVfInfo);
                } else {
                    // Rotated adjust uses the corners from the last move; adK is then cleared for
                    // the next gesture.
                    int[] vdata = new int[8];
                    vdata[0] = adLeft.x;
                    vdata[1] = adLeft.y;
                    vdata[2] = (int) mvtopx;
                    vdata[3] = (int) mvtopy;
                    vdata[4] = (int) ux;
                    vdata[5] = (int) uy;
                    vdata[6] = (int) mvbtmx;
                    vdata[7] = (int) mvbtmy;

                    drVfInfo.setFbdData(vdata);
                    drVfInfo.setNewAdd(true);
                    saveForbidenPicRect(vdata, drVfInfo);
                    adK = 0;
                }
                list.add(drVfInfo);
                mode = NONE;
            } else if (mode == DELFBD) {
                mode = NONE;
            } else if (mode == ROTFBD) {

                ForbiddenInfo drVfInfo = new ForbiddenInfo();
                int[] vdata = new int[8];
                vdata[0] = rotLeft.x;
                vdata[1] = rotLeft.y;
                vdata[2] = rotTop.x;
                vdata[3] = rotTop.y;
                vdata[4] = rotRight.x;
                vdata[5] = rotRight.y;
                vdata[6] = rotBottom.x;
                vdata[7] = rotBottom.y;

                drVfInfo.setFbdData(vdata);
                drVfInfo.setNewAdd(true);
                saveForbidenPicRect(vdata, drVfInfo);
                list.add(drVfInfo);

                mode = NONE;
            }
            // The original that was removed is dropped, since its replacement is now in the list.
            if (isRemoved) {
                isRemoved = false;
                removedInfo = null;
            }
        } else if (oneContains && isRemoved) {
            if (removedInfo != null) {
                list.add(removedInfo);
                removedInfo = null;
            }
            isRemoved = false;
        } else if (!oneContains && !twoContains) {
            int[] vdata = new int[8];
            vdata[0] = (int) start_x;
            vdata[1] = (int) start_y;
            vdata[2] = (int) start_x;
            vdata[3] = (int) uy;
            vdata[4] = (int) ux;
            vdata[5] = (int) uy;
            vdata[6] = (int) ux;
            vdata[7] = (int) start_y;
            fbdPoint = vdata;

            if (list.size() >= 1) {
            } else {
                // Example: start (100,100) and lift (130,105) give trd 30, so the zone is added.
                float trd = Math.abs(ux - start_x);
                float mrd = Math.abs(uy - start_y);
                if (trd > 20 || mrd > 20) {        // 禁区足够大
                    addForbiddenToList(list, fbdPoint);
                }
            }
        }
    }

    /**
     * Fills and adds the fbdInfo created in downUnifyFbd when the list was empty.
     */
    private void addForbiddenToList(ArrayList<ForbiddenInfo> list, int[] dwdata) {

        fbdInfo.setFbdData(dwdata);
        fbdInfo.setNewAdd(true);
        saveForbidenPicRect(dwdata, fbdInfo);
        list.add(fbdInfo);
    }

    /**
     * Shifts the rectangle in place by the truncated down-to-up displacement in bitmap units.
     */
    private void rAddDRectToMap(Rect rect) {

        rect.left += (int) (end_x - start_x);
        rect.top += (int) (end_y - start_y);
        rect.right += (int) (end_x - start_x);
        rect.bottom += (int) (end_y - start_y);
    }

    /**
     * Places the delete, adjust and rotate hit rectangles on the left, right and bottom corners,
     * which are the same corners where onDraw draws the icons.
     */
    public static void saveForbidenPicRect(int[] dwdata, ForbiddenInfo vforbid) {
        vforbid.setDelRect(getSaveRect(dwdata[0], dwdata[1]));
        vforbid.setPulRect(getSaveRect(dwdata[4], dwdata[5]));
        vforbid.setRotRect(getSaveRect(dwdata[6], dwdata[7]));
    }

    /**
     * Stores the down point in view pixels; pan offsets are measured from it.
     */
    private void initDraging(MotionEvent event) {
        startPoint.set(event.getX(), event.getY());
        mode = DRAG;
    }

    private void initZooming(MotionEvent event) {
        oriDis = DataUtils.distance(event);
        // Fingers 10 pixels apart or closer do not start a zoom, and the mode is left as it was.
        if (oriDis > 10f) {
            midPoint = DataUtils.midPoint(event);
            mode = ZOOM;
        }
    }

    /**
     * Pan and pinch in view pixels, turned into map units or a scale factor.
     */
    private void doDragOrZoom(MotionEvent event) {
        if (mode == DRAG) {
            // The matrix translates before scaling, so view movement is divided by the scale; 100
            // pixels at curScale 2 adds 50 to dx.
            drgx = (event.getX() - startPoint.x) / curScale + dx;
            drgy = (event.getY() - startPoint.y) / curScale + dy;
            MyLog.e(TAG, "Draging===:" + drgx + "," + drgy + "<->" + dx + "," + dy);
            invalidate();
        } else if (mode == ZOOM) {
            MyLog.e(TAG, "Zooming===:" + "<->" + curScale);
            float newDist = DataUtils.distance(event);            // 获取两手指之间的距离
            if (newDist > 10f) {
                // Scales the pinch base by the distance ratio; oriDis 200, newDist 300 and
                // orgScale 2 give 3, clamped to minScale..10.
                curScale = newDist / oriDis * orgScale;
                if (curScale >= 10) {
                    curScale = 10;
                }
                if (curScale <= minScale) {
                    curScale = minScale;
                }
                invalidate();                        // 重绘
            }
        }
    }

    /**
     * Inverts matrix, which has translation and a uniform scale but no rotation, so bitmap = (view
     * - translation) / scale. With scale 2 and translation 100, view x 300 maps to 100.
     */
    private PointF getMatrixValues(MotionEvent event) {
        float curX = (event.getX() - values[2]) / values[0];
        float curY = (event.getY() - values[5]) / values[0];
        return new PointF(curX, curY);
    }

    /**
     * Draws the delete, adjust and rotate icons centred on the given points at the size set by
     * setpicMatrixs.
     */
    private void drawFbdSmallPic(int ctX, int ctY, int rtX, int rtY, int rbX, int rbY) {
        mCanvas.drawBitmap(del_bitmap, srcRect, getDstRect(ctX, ctY), null);
        mCanvas.drawBitmap(pul_bitmap, srcRect, getDstRect(rtX, rtY), null);
        mCanvas.drawBitmap(rot_bitmap, srcRect, getDstRect(rbX, rbY), null);
    }

    /**
     * 使画布上的房间都还原为原来的颜色
     */
    public void resetCheckRoomData() {

        // Replaces every paint with fresh base colours, undoing all highlights; the map shows them
        // when it is next redecoded.
        paintHM.clear();
        paintHM = DisplayUtil.getdrPainthm(context); // 地图元素画笔集合
        // Setting values on keys that already exist is not a structural change, so it is allowed
        // during this iteration; every room id stays registered as unselected.
        for (Map.Entry<Integer, Boolean> it : rmidHm.entrySet()) {
            int key = it.getKey();
            rmidHm.put(key, false);
        }
        invalidate();
    }

    /**
     * Emptying the list lets a new zone be drawn again.
     */
    public void resetWhgAreaData() {

        if (whgInfoList != null && whgInfoList.size() > 0) {
            whgInfoList.clear();
        }
        invalidate();
    }
}

/*
 * Draws a robot's map on an Android view and lets the user pan, pinch-zoom and edit virtual walls,
 * four-cornered areas held as ForbiddenInfo, zone areas and room check boxes on it. Map cells are
 * drawn 6 canvas units apart with y negated. onDraw wraps everything in a matrix that puts
 * mcenterP at the view centre, adds the drag offset and scales by curScale, and touches are mapped
 * back through the same matrix values. Edit touches run down, move, up in that order: down
 * hit-tests the stored items and picks a mode, move takes the touched item out of its list and
 * redraws a preview, and up builds a new item from the final position and adds it back. Most map
 * state, item lists and zoom values are static fields, so every instance and outside code share
 * them, and setEditData can set them without an instance.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.robot.R;
import com.brilerel.robot.activity.MapActivity_450;
import com.brilerel.robot.activity.x801.MapEditActivity801;
import com.brilerel.robot.entity.ChargePoint;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo800;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.entity.RealMapInfo;
import com.brilerel.robot.entity.RoomCheckInfo;
import com.brilerel.robot.entity.RoomKeyCoordinate;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SettingUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 类介绍：自定义画布控件
 */
public class CanvasView450 extends View implements View.OnTouchListener {
    /**
     * When true, one finger pans and two fingers zoom; when false, touches go to the edit handlers
     * and onDraw also draws the live edit preview. Static, so it is shared by every instance.
     */
    public static boolean isUnifyMove = true;
    //虚拟墙和禁区选点操作
    public static final int NONE = 1, DRAG = 2, ZOOM = 3, DRAWVIR = 4, DRAWFBD = 5, CHECK = 6;

    public static final int space = 6;
    /**
     * Edit modes picked by the hit tests on down; they share the mode field with the touch modes
     * above, and DRGVIR has the same value, 6, as CHECK.
     */
    static final int DRGVIR = 6, ADJVIR = 7, DELVIR = 8, DRGFBD = 9, ADJFBD = 10, DELFBD = 11, ROTFBD = 12;
    public static final String TAG = CanvasView450.class.getSimpleName();
    /**
     * View size, taken from the measured size on the first draw while still zero; autoScale,
     * realMapScale and setEditData read it, so calling them before the first draw sees zeros.
     */
    public static int height, width;
    public static byte[] mapBytes;
    public static byte[] slamBytes;
    /**
     * Pan offset in canvas units, added to the translation before scaling; dx and dy keep its
     * value from the end of the last gesture.
     */
    public static float drgx, drgy;
    public static HashMap<Integer, Paint> hm, hms, drawHm;
    public static ArrayList<VirTualInfo> vtInfoList;
    public static HashMap<Integer, Boolean> rmidHm;
    /**
     * mcenterP is the canvas point placed at the view centre; the map-fit methods and setEditData
     * replace it.
     */
    public static PointF mcenterP, rectMid;
    /**
     * Charge base position in canvas units; drawMap only draws it when both coordinates are
     * non-zero.
     */
    public static Point mlastP;
    /**
     * Room check boxes keyed by room number, each with its own rect and checked flag; cleared when
     * a new real-time map arrives.
     */
    public static HashMap<Integer, RoomCheckInfo> selectRoomInfoData;
    /**
     * Size of the delete and adjust icon at the current zoom, set by setpicMatrixs on every draw
     * and used for all icon and touch rects.
     */
    private static int picW, picH;
    private static Rect svRectes;
    private static Path virPath;
    public static int dis = 5;    //图标区域扩展距离
    public static int virdis = 20; //虚拟墙范围扩展距离
    /**
     * Scratch corners for the wall body region in saveRects, static because saveRects is static.
     */
    private static Point pointA, pointB, pointC, pointD;
    public static ArrayList<ForbiddenInfo> whgInfoList;//划区
    public static ArrayList<ForbiddenInfo> fbdInfoList;//禁区
    public static ChargePoint chargePoint;
    /**
     * Pinch zoom keeps it within minScale and 10, while the fit methods keep it within minScale
     * and 5; orgScale is the base a pinch multiplies from.
     */
    public static float curScale = 1.0f; //当前缩放级别
    public static float orgScale = 1.0f; //上次缩放级别
    public static float minScale = 0.5f; //最小缩放值
    private static Rect lnRect;
    /**
     * bt is the charge base icon scaled for the current zoom; its size feeds chgWidth and
     * chgHeight.
     */
    private static Bitmap bt, chb_bitmap;
    public static int chgWidth, chgHeight;  //充电座图标缩放后的尺寸
    public static boolean isWhgEdit = false;
    private Context context;
    /**
     * Largest number of virtual walls, forbidden areas and zone areas; drawing a new item stops
     * once its list is this long.
     */
    private final int virMaxSize = 10;
    private final int fbdMaxSize = 10;
    private final int whgMaxSize = 1;
    private ArrayList<Integer> dataList = new ArrayList<>();
    /**
     * Type codes stored in ForbiddenInfo; drawUnifyFbdPath picks the fill paint from them, using
     * the first paint for any other value.
     */
    private int OVAFBD = 0, MOPFBD = 1, WHGFBD = 2;
    /**
     * oneContains is set when the down hit an existing item, twoContains when a second finger came
     * down, firstRemove while the hit item still has to be taken out of its list, isRemoved once
     * it has been, and iscontain when a room check box was hit.
     */
    private boolean iscontain, isRemoved, firstRemove, oneContains, twoContains;
    /**
     * Touch positions already mapped into canvas units: down point, latest move point (clamped
     * during area edits) and up point.
     */
    private float start_x, start_y, dx, dy, move_x, move_y, end_x, end_y;
    /**
     * trsx and trsy are the move offset from the down point; remove_virindex and remove_fbdindex
     * hold the index of the item last looked at by the hit tests.
     */
    private int trsx, trsy, remove_virindex, remove_fbdindex, transDx, transDy;
    int currentX, currentY;
    private int checkWid, checkHei, fbdType;
    /**
     * mLeft, mTop, mRight and mBottom hold corners A, B, C and D of the area last looked at by
     * traverseFbdList; adLeft and adTop hold A and B of the area being resized.
     */
    private Point mLeft, mTop, mRight, mBottom, rotLeft, rotTop, rotRight, rotBottom, adLeft, adTop;
    private Point centerP, leftP, topP, rightP, bottomP;//旋转参考点
    int cleanDirection;
    private Rect mvpRect, mvdRect, mvrRect;
    private Rect srcRect, ckRect, fbdRect, fbpRect, fbrRect, chRect;
    /**
     * mn is the bounding box from DataUtils.getMaxMin, newVirP the dragged wall preview, and
     * adjvir_point and drgvir_point the data array of the wall being adjusted or dragged.
     */
    private int[] keyP, mn, fbdPoint, virPoint, newVirP, adjvir_point, drgvir_point;
    private Bitmap pul_bitmap, del_bitmap, rot_bitmap, room_checked, room_unchecked, arrow_bitmap, chargeBitmap;
    private Path jugPath, fbdPath;//用于判断禁区是否包含以及虚拟墙系列动作的路径
    /**
     * For a rotated area being resized: adK is the slope of edge AB, adKInc its y intercept, and
     * adJInc the intercept of edge AD, which has slope -1/adK; adK is 0 for an axis-aligned area.
     */
    double adK, adKInc, adJInc;
    /**
     * Corners B and D of a rotated area, recomputed on each move while corner C follows the
     * finger.
     */
    private double mvtopx, mvtopy, mvbtmx, mvbtmy;
    PointF preMoveP, curMoveP, rotCenterP, startPoint;
    private Paint paint_virtual, paint_fbdStroke, paint_whgStroke;
    private Paint paint_ovafbd, paint_mopfbd, paint_whgfbd;
    private Paint paint_1, paint_2, paint_position;  //分别代表 障碍物、未清扫区域 和 位置
    private Paint cvPaint, robotPaint, barrierPaint, doorPaint, cleanPaint, roadPaint;
    Paint paint_wet_1, paint_wet_2, paint_wet_3, paint_dry_1, paint_dry_2, paint_dry_3, paint_obstacle;
    private RoomCheckInfo roomInfo;
    private RoomKeyCoordinate rmCord;
    private ForbiddenInfo fbdInfo;
    private HistoryInfo800 historyInfo800;
    private RealMapInfo realMapInfo;
    /**
     * Box reaching 960 canvas units (160 cells) each way from the robot, set on each real-time
     * draw; new, dragged and resized areas are clamped inside it.
     */
    Rect rect_boundary;
    Paint paint_node, paint_distance;
    ControlPopupWindow controlPopup;
    private RoomKeyCoordinate info;
    /**
     * Set from outside; the value 19 makes onDraw show zone areas.
     */
    int workMode;
    /**
     * Scale matrix for the icon bitmaps, rebuilt in setpicMatrixs.
     */
    private Matrix matrixs = new Matrix();
    /**
     * Snapshot of matrix taken at each touch; index 0 is the scale and indexes 2 and 5 the
     * translation used by getMatrixValues.
     */
    float[] values = new float[9];
    /**
     * View transform rebuilt on every draw; touches are mapped with the values from the last draw.
     */
    private Matrix matrix = new Matrix();
    /**
     * Canvas of the current onDraw call; the draw helpers use it, so they must only run inside
     * onDraw.
     */
    private Canvas mCanvas;
    /**
     * Finger distance when the second finger came down, the base for the pinch ratio.
     */
    float oriDis = 1.0f;
    /**
     * Current touch or edit mode, reset to NONE when the last finger lifts.
     */
    int mode = 0;
    /**
     * Cursor cell while walking the history runs.
     */
    int x = 0;
    int y = 0;
    int x1 = 0;
    int y1 = 0;
    /**
     * Box set by getNodePoint and read right after by drawDistanceLine; its top is the smaller y.
     */
    Rect mnRect;
    Point lastPoint = null;

    /**
     * Swaps in a new real-time map, drops any history map and the room check boxes, refits zoom
     * and centre, then redraws. The scale uses the static view size, which is zero until the first
     * draw.
     */
    public void updateRealMapInfo(RealMapInfo realMapInfo) {
        this.realMapInfo = realMapInfo;
        historyInfo800 = null;
        if (selectRoomInfoData != null) {
            selectRoomInfoData.clear();
        }
        realMapScale();
        invalidate();
    }

    /**
     * Shows a history map: autoScale fits zoom and centre to it before the redraw. The real-time
     * map is kept, so both are drawn.
     */
    public void updateHistoryMap(HistoryInfo800 historyInfo) {
        historyInfo800 = historyInfo;
        autoScale(historyInfo800);
        invalidate();
    }

    /**
     * Loads bitmaps and paints, then listens to its own touches, since the view is its own
     * OnTouchListener.
     */
    public CanvasView450(Context context) {
        super(context);
        this.context = context;
        init();
        initPaint();
        setOnTouchListener(this);
        MyLog.e(TAG, "init:  ======================>");
    }

    /**
     * Creates the scratch objects, the item lists and the bitmaps; the lists and several points
     * are static, so building a second view replaces the ones the first view uses.
     */
    private void init() {
        info = new RoomKeyCoordinate();
        paint_node = new Paint();
        paint_distance = new Paint();
        jugPath = new Path();
        svRectes = new Rect();
        fbdPath = new Path();
        virPath = new Path();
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
        newVirP = new int[4];
        centerP = new Point();
        leftP = new Point();
        topP = new Point();
        rightP = new Point();
        bottomP = new Point();
        mvpRect = new Rect();
        mvdRect = new Rect();
        mvrRect = new Rect();
        rect_boundary = new Rect();
        mcenterP = new PointF();
        mlastP = new Point();
        pointA = new Point();
        pointB = new Point();
        pointC = new Point();
        pointD = new Point();
        vtInfoList = new ArrayList<>();
        whgInfoList = new ArrayList<>();
        fbdInfoList = new ArrayList<>();
        rmidHm = new HashMap<>();
        rmCord = new RoomKeyCoordinate();
        chb_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.charge_base);
        del_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.delete);
        pul_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.adjust);
        rot_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.rotate);
        arrow_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.robot_450);


        // srcRect is the source rect for both the delete and the adjust icons, and chRect the one
        // for the charge base icon.
        srcRect = new Rect(0, 0, del_bitmap.getWidth(), del_bitmap.getHeight());
        chRect = new Rect(0, 0, chb_bitmap.getWidth(), chb_bitmap.getHeight());

        paint_node.setStrokeWidth(2);
        paint_node.setColor(Color.BLUE);
        paint_node.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));

        paint_distance.setStrokeWidth(2);
        paint_distance.setColor(Color.RED);
        paint_distance.setTextSize(20);
        paint_distance.setTextAlign(Paint.Align.CENTER);



        Bitmap selectedResource = BitmapFactory.decodeResource(getResources(), R.drawable.clock_aty_checked);
        Bitmap unselectResource = BitmapFactory.decodeResource(getResources(), R.drawable.clock_aty_unclickable);

        // Scales the room check box icons so the checked one is 20 dp wide; the same matrix is
        // applied to the unchecked icon.
        float scale = (float) DisplayUtil.dip2px(context, 20) / selectedResource.getWidth();
        MyLog.e(TAG, "scale: " + scale);
        Matrix matrix1 = new Matrix();
        matrix1.postScale(scale, scale);


        MyLog.e(TAG, "selectedResource width: " + selectedResource.getWidth() + " height: " + selectedResource.getHeight());

        room_checked = Bitmap.createBitmap(selectedResource, 0, 0, selectedResource.getWidth(), selectedResource.getHeight(), matrix1, true);

        room_unchecked = Bitmap.createBitmap(unselectResource, 0, 0, unselectResource.getWidth(), unselectResource.getHeight(), matrix1, true);

        MyLog.e(TAG, "scale: " + scale);
        MyLog.e(TAG, "room_checked width: " + room_checked.getWidth() + " height: " + room_checked.getHeight());

        // Source rect for both check box icons, sized from the checked one.
        ckRect = new Rect(0, 0, room_checked.getWidth(), room_checked.getHeight());






        chargeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_charge);

        cleanPaint = new Paint();
        cleanPaint.setColor(Color.parseColor("#00BDB5"));


        barrierPaint = new Paint();
        barrierPaint.setColor(Color.parseColor("#9F5948"));

        robotPaint = new Paint();
        robotPaint.setStrokeWidth(20);
        robotPaint.setColor(Color.YELLOW);

        doorPaint = new Paint();
        doorPaint.setColor(Color.YELLOW);
        roadPaint = DisplayUtil.getRoadPaint(Color.WHITE);
        roadPaint.setStrokeWidth(2);


        // Paints for real-time cells: three wet shades, three dry shades and obstacles, picked by
        // the type code of each cell.
        paint_wet_1 = new Paint();
        paint_wet_1.setColor(Color.parseColor("#00bdb5"));
        paint_wet_2 = new Paint();
        paint_wet_2.setColor(Color.parseColor("#00858A"));
        paint_wet_3 = new Paint();
        paint_wet_3.setColor(Color.parseColor("#06726F"));
        paint_dry_1 = new Paint();
        paint_dry_1.setColor(Color.parseColor("#F9CEA5"));
        paint_dry_2 = new Paint();
        paint_dry_2.setColor(Color.parseColor("#FFAC65"));
        paint_dry_3 = new Paint();
        paint_dry_3.setColor(Color.parseColor("#EF7E1C"));
        paint_obstacle = new Paint();
        paint_obstacle.setColor(Color.parseColor("#9F5948"));

        selectRoomInfoData = new HashMap<>();
    }

    /**
     * Builds the background, position, wall and area paints from DisplayUtil; drawHm and hm come
     * from two separate calls to the same builder.
     */
    private void initPaint() {
        cvPaint = DisplayUtil.getMapPaint(getResources().getColor(R.color.paint_f2));
        paint_position = DisplayUtil.getHostPaint(getResources().getColor(R.color.position_color));
        paint_virtual = DisplayUtil.getRoadPaint(Color.RED);
        paint_virtual.setStrokeWidth(2);

        paint_ovafbd = DisplayUtil.getFbdPaint();
        paint_mopfbd = DisplayUtil.getFbdPaints();
        paint_whgfbd = DisplayUtil.getWhgPaint();

        paint_fbdStroke = DisplayUtil.getFbdStrokePaint(Color.RED);
        paint_whgStroke = DisplayUtil.getFbdStrokePaint(getResources().getColor(R.color.color_bdb5));
        paint_1 = DisplayUtil.getMapPaint(getResources().getColor(R.color.obstacles_color));
        paint_2 = DisplayUtil.getMapPaint(getResources().getColor(R.color.notclean_color));
        drawHm = DisplayUtil.getdrPainthm(context);
        hm = DisplayUtil.getdrPainthm(context);
        hms = DisplayUtil.getPainthms(context);
    }

    //根据地图缩放比例计算含义图片边框以及位图
    private void setpicMatrixs(float scale) {
        // Starts from the full values each time, since the divisions below overwrite them.
        dis = 5;
        virdis = 20;
        // Icon scale is the inverse of the zoom, kept within 0.2 and 0.5, so for zooms 2 to 5
        // icons show at their bitmap size on screen (zoom 4 gives 0.25, times 4 is 1); zoom 1
        // shows them at half size.
        float s = 1 / scale;
        if (s > 0.5f) {
            s = 0.5f;
        }
        if (s < 0.2f) {
            s = 0.2f;
        }
        matrixs.reset();
        matrixs.postScale(s, s);
        // Compound division truncates to int: dis is 5 / zoom capped at 5 (zoom 2 gives 2), and
        // virdis is 20 / zoom kept within 10 and 20 (zoom 1.5 gives 13).
        dis /= scale;
        dis = dis > 5 ? 5 : dis;
        virdis /= scale;
        virdis = virdis > 20 ? 20 : virdis;
        virdis = virdis < 10 ? 10 : virdis;
        Bitmap bitmap = del_bitmap;
        // Only the size of the scaled delete icon is kept, as picW and picH.
        Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), del_bitmap.getHeight(), matrixs, true);
        picW = b.getWidth();
        picH = b.getHeight();
        bt = Bitmap.createBitmap(chb_bitmap, 0, 0, chb_bitmap.getWidth(), chb_bitmap.getHeight(), matrixs, true);
        chgWidth = bt.getWidth();
        chgHeight = bt.getHeight();
        // Divides by the zoom so a wall line stays about 2 px wide on screen.
        paint_virtual.setStrokeWidth(2 / scale);
    }

    /**
     * Draws, in order, the map layers, the edit preview, the charge point, virtual walls, zone
     * areas, forbidden areas and room check boxes, all inside one matrix, so later layers cover
     * earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyLog.e(TAG, "action onDraw:  ======================>");
        mCanvas = canvas;
        // The size is read once and kept in static fields, so a later resize of the view is not
        // picked up here.
        if (width == 0 || height == 0) {    //防止图片跳动
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }

        //先清除画布
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //画背景
        canvas.drawPaint(cvPaint);

        //把所有的绘制东西都包在matrix里面
        matrix.reset();
        //添加偏移量
        matrix.postTranslate(width / 2 - mcenterP.x + drgx,
                height / 2 - mcenterP.y + drgy);
        //添加缩放量
        matrix.postScale(curScale, curScale, width / 2, height / 2);
        Log.e(TAG, "onDraw curScale = " + curScale);
        //给画布矩阵操作
        canvas.concat(matrix);
        // Icon sizes and touch paddings follow the zoom and are refreshed on every draw before any
        // icon is drawn.
        setpicMatrixs(curScale);
        this.mCanvas.save();
        MyLog.e(TAG, "mcenterP.x: " + mcenterP.x + " drgx: " + drgx + " mcenterP.y：" + mcenterP.y + " drgy: " + drgy);
        drawMap();

        MyLog.e(TAG, "onDraw:  ======================>");

        if (!isUnifyMove) {    //图标可操作(禁区添加之类) 虚拟墙添加
            doEditMoveOpearate();
        }

        // The charge point bitmap's top-left corner, not its centre, sits at the map position
        // times 6 with y negated.
        if (chargePoint != null) {
            if (chargePoint.getDisplaySwitch()) {
                this.mCanvas.drawBitmap(chargeBitmap, chargePoint.getX() * 6, -chargePoint.getY() * 6, null);
            }
        }

        MyLog.e(TAG, "虚拟墙 " + vtInfoList.size());
        // Walls are drawn as plain lines; delete and adjust icons are drawn only for a newly added
        // wall during an edit, and the flag is cleared once no gesture is running, so later frames
        // draw it without icons.
        if (vtInfoList.size() > 0) {
            int len = vtInfoList.size();
            for (int j = 0; j < len; j++) {
                VirTualInfo virInfo = vtInfoList.get(j);
                int[] points = virInfo.getVirData();
                mCanvas.drawLine(points[0], points[1], points[2], points[3], paint_virtual);
                if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit) {
                    if (virInfo.isNewAdd()) {
                        drawVirSmallPic(points[0], points[1], points[2], points[3]);
                        if (mode == NONE) {
                            virInfo.setNewAdd(false);
                        }
                    }
                }
            }
        }

        MyLog.e(TAG, "划区 " + whgInfoList.size());
        // Zone areas appear only when workMode is 19 or the map activity is in edit mode, and each
        // also gets its distance and area labels.
        if (whgInfoList.size() > 0 && (workMode == 19 || MapActivity_450.isStartEdit)) {   //标记阴影
            int len = whgInfoList.size();
            for (int j = 0; j < len; j++) {
                ForbiddenInfo whgInfo = whgInfoList.get(j);
                int[] points = whgInfo.getFbdData();
                Log.e(TAG, "action " + "划区数据 " + points[0] + " " + points[1] + " " + points[2] + " " + points[3] + " " + points[4]
                        + " " + points[5] + " " + points[6] + " " + points[7]);
                drawDistanceLine(points[0], points[1], points[2], points[3], points[4], points[5], points[6], points[7]);
                drawUnifyFbdPath(points[0], points[1], points[2], points[3], points[4], points[5], points[6], points[7], whgInfo.getFbdType());
                if (isWhgEdit) {
                    if (whgInfo.isNewAdd()) {
                        drawFbdSmallPic(points[0], points[1], points[4], points[5], points[6], points[7]);
                        if (mode == NONE) {
                            whgInfo.setNewAdd(false);
                        }
                    }
                }
            }
        }
        MyLog.e(TAG, "禁区 " + fbdInfoList.size());
        // Forbidden areas are drawn in any work mode; their icons follow the same new-item rule as
        // the walls.
        if (fbdInfoList.size() > 0) {
            int len = fbdInfoList.size();
            for (int j = 0; j < len; j++) {
                ForbiddenInfo fbdInfo = fbdInfoList.get(j);
                int[] points = fbdInfo.getFbdData();
                MyLog.e(TAG, "禁区 " + fbdInfo.getFbdType());
                drawUnifyFbdPath(points[0], points[1], points[2], points[3], points[4], points[5], points[6], points[7], fbdInfo.getFbdType());
                if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit) {
                    if (fbdInfo.isNewAdd()) {
                        drawFbdSmallPic(points[0], points[1], points[4], points[5], points[6], points[7]);
                        if (mode == NONE) {
                            fbdInfo.setNewAdd(false);

                        }
                    }
                }
            }
        }

        MyLog.e(TAG, "选房 " + selectRoomInfoData.size());
        // Check boxes are drawn in canvas units with the icon for their checked state, stretched
        // into each box's rect.
        if (selectRoomInfoData.size() > 0) {
            Set<Map.Entry<Integer, RoomCheckInfo>> entrySet = selectRoomInfoData.entrySet();
            for (Map.Entry<Integer, RoomCheckInfo> entry : entrySet) {
                RoomCheckInfo checkInfo = entry.getValue();
                if (checkInfo.isChecked()) {
                    canvas.drawBitmap(room_checked, ckRect, checkInfo.getRect(), null);
                } else {
                    canvas.drawBitmap(room_unchecked, ckRect, checkInfo.getRect(), null);
                }
            }
        }
    }

    /**
     * Draws the real-time map, then the history map over it, then the charge base icon centred on
     * mlastP at the zoom-scaled size.
     */
    private void drawMap() {
        drawRealTimePointMap();
        drawSavePointMap();
        if (mlastP.x != 0 && mlastP.y != 0) {
            mCanvas.drawBitmap(chb_bitmap, chRect, getDstRects(mlastP.x, mlastP.y), null);

        }
    }

    /**
     * 绘制历史地图
     */
    private void drawSavePointMap() {
        // History data is a run-length list of (type, count) pairs filling the map row by row from
        // (getX, getY), each row getWidth cells wide, with y falling by one per row. A count read
        // as negative is a signed byte and gets 256 added, so -56 means 200.
        if (historyInfo800 == null)
            return;
        Paint p = new Paint();
        // Stroke 6 makes each point cover one cell, since cells are 6 canvas units apart.
        p.setStrokeWidth(6);
        x = historyInfo800.getX();
        y = historyInfo800.getY();
        if (historyInfo800.getData() != null && historyInfo800.getData().size() > 0) {
            for (int i = 0; i < historyInfo800.getData().size(); i += 2) {
                int type = historyInfo800.getData().get(i);
                int len = historyInfo800.getData().get(i + 1);
                if (len < 0) {
                    len += 256;
                }
                // Type 0 only moves the cursor; a type above 3 keeps the previous colour.
                if (type == 0) {
                    p.setColor(Color.parseColor("#f2f2f2"));
                } else if (type == 1) {
                    p.setColor(Color.parseColor("#00BDB5"));
                } else if (type == 2) {
                    p.setColor(Color.parseColor("#9F5948"));
                } else if (type == 3) {
                    p.setColor(Color.YELLOW);
                }

                for (int j = 0; j < len; j++) {
                    // Wraps before drawing: with start x 10 and width 3, a run of 5 fills cells 10
                    // to 12 on row y and 10 to 11 on row y - 1.
                    if (x - historyInfo800.getX() >= historyInfo800.getWidth()) {
                        x = historyInfo800.getX();
                        y--;
                    }
                    if (type != 0)
                        mCanvas.drawPoint(x * 6, -y * 6, p);
                    x++;
                }
            }
        }
        mCanvas.save();
    }

    Matrix arrowMatrix = new Matrix();

    /**
     * Draws the live map from (x, y, type) triples with y negated, the dashed limit box around the
     * robot, and the robot with its heading arrow.
     */
    private void drawRealTimePointMap() {
        if (realMapInfo == null)
            return;

        // Robot position in canvas units; getNodePoint reads these fields later in the same draw
        // to measure distances.
        currentX = realMapInfo.getCurrentX() * 6;
        currentY = realMapInfo.getCurrentY() * 6;

        cleanDirection = realMapInfo.getCleanDirection();

        Log.e(TAG, "action currentX = " + currentX + " currentY = " + currentY + " cleanDirection = " + cleanDirection);
        paint_1.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        paint_1.setStrokeWidth(1);
        paint_1.setStyle(Paint.Style.STROKE);
        // All area clamping uses this box, and it stays the empty rect from init until the first
        // real-time frame.
        rect_boundary.set(currentX - 960, currentY - 960, currentX + 960, currentY + 960);
        mCanvas.drawRect(rect_boundary, paint_1);
        Rect rect = new Rect();
        ArrayList<Integer> dataList = realMapInfo.getData();
        if (dataList.size() > 0) {
            cleanPaint.setStrokeWidth(6);
            barrierPaint.setStrokeWidth(6);
            doorPaint.setStrokeWidth(6);

            paint_wet_1.setStrokeWidth(6);
            paint_wet_2.setStrokeWidth(6);
            paint_wet_3.setStrokeWidth(6);

            paint_dry_1.setStrokeWidth(6);
            paint_dry_2.setStrokeWidth(6);
            paint_dry_3.setStrokeWidth(6);

            paint_obstacle.setStrokeWidth(6);

            MyLog.e(TAG, " rect.centerX()" + rect.centerX() + " rect.centerY()" + rect.centerY());
            Paint pt = new Paint();
            pt.setStrokeWidth(3);
            pt.setColor(Color.RED);
            // Walks complete triples only: i points at the type, so a trailing one or two values
            // are ignored, and a triple with a null entry is skipped.
            for (int i = 2; i < dataList.size(); i += 3) {
                if (dataList.get(i - 2) == null || dataList.get(i - 1) == null || dataList.get(i) == null) {
                    continue;
                }
                int x = dataList.get(i - 2);
                int y = -dataList.get(i - 1);
                int color = dataList.get(i);
                MyLog.e(TAG, "pointType: " + color);
                // Types 10 to 12 and 13 to 15 pick the wet and dry shades and 2 picks obstacle;
                // other types are not drawn.
                if (color == 10) {
                    mCanvas.drawPoint(x * 6, y * 6, paint_wet_1); //wet -- dot point
                } else if (color == 11) {
                    mCanvas.drawPoint(x * 6, y * 6, paint_wet_2); //wet -- dot point
                } else if (color == 12) {
                    mCanvas.drawPoint(x * 6, y * 6, paint_wet_3); //wet -- dot point
                } else if (color == 13) {
                    mCanvas.drawPoint(x * 6, y * 6, paint_dry_1); //dry -- dot point
                } else if (color == 14) {
                    mCanvas.drawPoint(x * 6, y * 6, paint_dry_2); //dry -- dot point
                } else if (color == 15) {
                    mCanvas.drawPoint(x * 6, y * 6, paint_dry_3); //dry -- dot point
                } else if (color == 2) {
                    mCanvas.drawPoint(x * 6, y * 6, paint_obstacle); //barrier -- dot point
                }
            }
        }

        // A yellow dot marks the robot, and the arrow is then placed over it.
        mCanvas.drawCircle(currentX, currentY, 6, robotPaint);
        // The arrow matrix applies, in order, a rotation by cleanDirection degrees about the
        // bitmap centre, a shift that puts that centre on the robot, and a quarter-size scale
        // about the robot, so the arrow stays centred on it.
        arrowMatrix.setTranslate(currentX - arrow_bitmap.getWidth() / 2, currentY - arrow_bitmap.getHeight() / 2);
        arrowMatrix.preRotate(cleanDirection, arrow_bitmap.getWidth() / 2, arrow_bitmap.getHeight() / 2);
        arrowMatrix.postScale(0.25f, 0.25f, currentX, currentY);
        mCanvas.drawBitmap(arrow_bitmap, arrowMatrix, null);

        arrowMatrix.reset();

        mCanvas.save();
    }

    /**
     * 画点位置
     *
     * @param data 位置数据（屏幕坐标系）
     */
    private void drawPosition(ArrayList<Integer> data) {
        // Takes the last two values as the position and draws it with y measured down from 1500.
        int x = data.get(data.size() - 2);
        int y = data.get(data.size() - 1);
        mCanvas.drawCircle(x, 1500 - y, 5, paint_position);
        mCanvas.save();
    }

    /**
     * 虚拟墙和禁区统一编辑在这里处理。
     */
    private void doEditMoveOpearate() {
        // Previews are only drawn while one of the wall, forbidden area or zone edits is on.
        if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit || isWhgEdit) {
            onDrawUnifyVirFbd();
        }
    }

    /**
     * Draws what the current gesture would produce; the item being moved is already out of its
     * list, so only this preview shows it.
     */
    private void onDrawUnifyVirFbd() {
        switch (mode) {
            case ADJVIR:
                // Adjusting keeps the wall's start point and moves its end to the finger.
                mCanvas.drawLine(adjvir_point[0], adjvir_point[1], (int) move_x, (int) move_y, paint_virtual);
                drawVirSmallPic(adjvir_point[0], adjvir_point[1], (int) move_x, (int) move_y);
                break;
            case ADJFBD:
                // The distance labels use the axis-aligned box from corner A to the finger, even
                // for a rotated area.
                drawDistanceLine(mLeft.x, mLeft.y, mLeft.x, (int) move_y, (int) move_x, (int) move_y, (int) move_x, mLeft.y);
                // Axis-aligned areas stretch from the fixed corner A to the finger; rotated ones
                // use corners B and D worked out on the last move.
                if (adK == 0.0) {
                    drawUnifyFbdPath(adLeft.x, adLeft.y, adLeft.x, (int) move_y, (int) move_x, (int) move_y, (int) move_x, adLeft.y, fbdType);
                    drawFbdSmallPic(adLeft.x, adLeft.y, (int) move_x, (int) move_y, (int) move_x, adLeft.y);
                } else {
                    drawUnifyFbdPath(adLeft.x, adLeft.y, (int) mvtopx, (int) mvtopy, (int) move_x, (int) move_y, (int) mvbtmx, (int) mvbtmy, fbdType);
                    drawFbdSmallPic(adLeft.x, adLeft.y, (int) move_x, (int) move_y, (int) mvbtmx, (int) mvbtmy);
                }
                break;
            case DRGFBD:
                // Corners and icons are shifted by the clamped drag offset.
                drawDistanceLine(mLeft.x + trsx, mLeft.y + trsy, mTop.x + trsx, mTop.y + trsy, mRight.x + trsx, mRight.y + trsy, mBottom.x + trsx, mBottom.y + trsy);
                drawUnifyFbdPath(mLeft.x + trsx, mLeft.y + trsy, mTop.x + trsx, mTop.y + trsy, mRight.x + trsx, mRight.y + trsy, mBottom.x + trsx, mBottom.y + trsy, fbdType);
                drawFbdSmallPic(mvdRect.centerX(), mvdRect.centerY(), mvpRect.centerX(), mvpRect.centerY(), mvrRect.centerX(), mvrRect.centerY());
                break;
            case DRAWVIR:
                if (MapEditActivity801.isVirEdit)
                    mCanvas.drawLine(start_x, start_y, move_x, move_y, paint_virtual);
                break;
            case DRAWFBD:
                if (!MapEditActivity801.isVirEdit
                        && (MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit || isWhgEdit)) {
                    // The new area spans the down point and the finger, with corners A = down
                    // point, B sharing A's x, C = finger and D sharing A's y; fbdInfo, whose type
                    // picks the paint, was created on down.
                    drawDistanceLine((int) start_x, (int) start_y, (int) start_x, (int) move_y, (int) move_x, (int) move_y, (int) move_x, (int) start_y);
                    drawUnifyFbdPath((int) start_x, (int) start_y, (int) start_x, (int) move_y, (int) move_x, (int) move_y, (int) move_x, (int) start_y, fbdInfo.getFbdType());
                }
                break;
            case DRGVIR:
                mCanvas.drawLine(newVirP[0], newVirP[1], newVirP[2], newVirP[3], paint_virtual);
                drawVirSmallPic(newVirP[0], newVirP[1], newVirP[2], newVirP[3]);
                break;
            // Shows the rotated corners computed on the last move.
            case ROTFBD:
                drawUnifyFbdPath(rotLeft.x, rotLeft.y, rotTop.x, rotTop.y, rotRight.x, rotRight.y, rotBottom.x, rotBottom.y, fbdType);
                drawFbdSmallPic(rotLeft.x, rotLeft.y, rotRight.x, rotRight.y, rotBottom.x, rotBottom.y);
                break;
        }
    }

    /**
     * Touches are ignored while the control popup is showing, and returning false then leaves the
     * event unconsumed. Otherwise isUnifyMove routes each action to pan and zoom or to the edit
     * handlers, and true is returned.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        MyLog.e(TAG, "x: " + event.getX() + " y: " + event.getY());
        if (controlPopup != null && controlPopup.isShowing()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://第一个手指touch
                Log.e(TAG, "action down = isUnifyMove = " + isUnifyMove + " isWhgEdit = " + isWhgEdit);

                if (isUnifyMove) {
                    initDraging(event);
                } else {   //虚拟墙操作编辑
                    doVirtualActionDownOperate(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN://第二个手指touch
                // Sets up a pinch; mode only becomes ZOOM when the fingers are more than 10 px
                // apart.
                initZooming(event);
                // A second finger suppresses edit move/up handling until all fingers lift, except
                // that an item already taken out is added back on up.
                twoContains = true;
                break;
            case MotionEvent.ACTION_MOVE://手指move
                if (isUnifyMove) {
                    doDragOrZoom(event);
                } else {   //虚拟墙操作编辑
                    doVirtualActionMoveOperate(event);
                }
                break;
            case MotionEvent.ACTION_UP://最后一个手指UP
                if (!isUnifyMove) {   //虚拟墙操作编辑
                    doVirtualActionUpOperate(event);
                }
                // Reset when the last finger lifts: the pan offset becomes the base for the next
                // drag and the hit flags clear.
                invalidate();
                oneContains = false;
                twoContains = false;
                dx = drgx;
                dy = drgy;
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP://非最后一个手指UP
                // The next pinch multiplies from the scale reached so far.
                orgScale = curScale;
                break;
        }
        return true;
    }

    /**
     * 处理指令模式下虚拟墙点击坐标位置(down)
     */
    private void doVirtualActionDownOperate(MotionEvent event) {
        // The matrix is from the last draw, so the down point is mapped with the transform the
        // user is looking at.
        matrix.getValues(values);
        PointF pointF = getMatrixValues(event);
        start_x = pointF.x;
        start_y = pointF.y;
        MyLog.e(TAG, "action down === start_x = " + start_x + "start_y = " + start_y);
        doDownOperate(event);
    }

    /**
     * 处理虚拟墙和禁区down操作
     */
    private void doDownOperate(MotionEvent event) {
        // Only the first edit flag that is true is handled, in the order walls, mop area, other
        // area, room pick, zone.
        if (MapEditActivity801.isVirEdit) {
            if (vtInfoList.size() != 0 || fbdInfoList.size() != 0) {
                // Walls are tested first and the area list only if no wall was hit, so mode and
                // index come from whichever matched.
                oneContains = traverseVirList((int) start_x, (int) start_y)
                        || traverseFbdList(fbdInfoList, (int) start_x, (int) start_y);
                // Delete acts on down: the item leaves its list straight away, and firstRemove
                // records the hit for the move handler.
                if ((firstRemove = oneContains) && mode == DELVIR) {
                    vtInfoList.remove(remove_virindex);
                }
                if (oneContains && mode == DELFBD) {
                    fbdInfoList.remove(remove_fbdindex);
                }
                // The wall limit toast shows on every down once the list is full, whether or not
                // an item was hit.
                if (vtInfoList.size() >= virMaxSize) {
                    ToastUtils.showToast(context, context.getString(R.string.vir_max_num));
                }
            }
        } else if (MapEditActivity801.isMopFbdEdit) {
            downUnifyFbd(fbdInfoList, fbdMaxSize, MOPFBD);
        } else if (MapEditActivity801.isOvaFbdEdit) {
            downUnifyFbd(fbdInfoList, fbdMaxSize, OVAFBD);
        } else if (MapEditActivity801.isPatEdit) {
            //处理房间添加点选操作
            iscontain = compCheckarea();
            if (!iscontain) {
                // Missing every check box starts a pan instead.
                initDraging(event);
            }
        } else if (isWhgEdit) {
            downUnifyFbd(whgInfoList, whgMaxSize, WHGFBD);
        }
    }

    /**
     * 遍历房间选择框，点中时切换选中状态并发送事件。
     */
    private boolean compCheckarea() {
        // Only the first box containing the down point toggles. The same rmCord object is posted
        // each time, with the room key when now checked or 0 when unchecked, plus the box rect;
        // mode becomes CHECK so moves redraw instead of panning.
        if (selectRoomInfoData.size() > 0) {
            for (Map.Entry<Integer, RoomCheckInfo> orgData : selectRoomInfoData.entrySet()) {
                int key = orgData.getKey();          //编号
                roomInfo = orgData.getValue();
                Rect ct = roomInfo.getRect();
                if (ct.contains((int) start_x, (int) start_y)) {
                    roomInfo.setChecked(!roomInfo.isChecked());

                    if (roomInfo.isChecked()) {
                        rmCord.setIdkey(key);
                    } else {
                        rmCord.setIdkey(0);
                    }
                    rmCord.setPtRect(ct);    //传递房间大小的矩形,便于直接绘画出来.
                    EventBus.getDefault().post(rmCord);
                    mode = CHECK;
                    return true;
                }
            }
        }
        return false;
    }

    private void downUnifyFbd(ArrayList<ForbiddenInfo> fbdAreaList, int maxS, int type) {
        // For zone edits only the list passed in is hit-tested, not the walls, and a new pending
        // area is made only when that list is empty, so with one zone present a down outside it
        // prepares nothing.
        if (isWhgEdit) {
            if (fbdAreaList.size() != 0) {//判断要进行的编辑模式
                oneContains = traverseFbdList(fbdAreaList, (int) start_x, (int) start_y);
                if ((firstRemove = oneContains) && mode == DELFBD) {
                    whgInfoList.remove(remove_fbdindex);
                    Log.e(TAG, "action mode == DELFBD   whgInfoList.size() = " + whgInfoList.size());
                }
                if (fbdAreaList.size() >= maxS && !oneContains) {
                    ToastUtils.showToast(context, context.getString(R.string.select_area_max_tip));
                }
            } else {
                initfbdast(type);
            }
        } else {
            // Walls and areas are both hit-tested here; both searches run, so when each hits, the
            // area's mode, set last, wins.
            if (vtInfoList.size() == 0 && fbdAreaList.size() == 0) {
                initfbdast(type);
            } else {
                boolean vitContains = traverseVirList((int) start_x, (int) start_y);
                boolean fbdContains = traverseFbdList(fbdAreaList, (int) start_x, (int) start_y);
                oneContains = fbdContains || vitContains;
                if ((firstRemove = oneContains) && mode == DELVIR) {
                    vtInfoList.remove(remove_virindex);
                }
                if (oneContains && mode == DELFBD) {
                    fbdAreaList.remove(remove_fbdindex);
                }
                // A new pending area is prepared only when no area was hit and the list has room;
                // hitting only a wall still prepares one.
                if (fbdAreaList.size() >= maxS && !fbdContains) {
                    ToastUtils.showToast(context, context.getString(R.string.fbr_max_num));
                } else if (!fbdContains) {
                    initfbdast(type);
                }
            }
        }
    }

    /**
     * Creates the pending area that a later up fills and adds; its type also picks the preview
     * paint.
     */
    private void initfbdast(int type) {
        fbdInfo = new ForbiddenInfo();
        fbdInfo.setFbdType(type);
    }

    /**
     * 遍历虚拟墙列表
     */
    private boolean traverseVirList(int lx, int ly) {
        // Checks walls in list order and stops at the first hit: adjust icon at the end point,
        // then delete icon at the start point, then the body region. The index is set before each
        // test, so on a miss it holds the last index. adjvir_point and drgvir_point keep the array
        // returned by getVirData.
        for (int i = 0; i < vtInfoList.size(); i++) {
            Rect pul = vtInfoList.get(i).getPulRect();
            Rect del = vtInfoList.get(i).getDelRect();
            Region rg = vtInfoList.get(i).getRegion();
            remove_virindex = i;
            if (pul.contains(lx, ly)) {
                mode = ADJVIR;
                adjvir_point = vtInfoList.get(i).getVirData();
                return true;
            } else if (del.contains(lx, ly)) {
                mode = DELVIR;
                MyLog.e(TAG, "bianlijihe shanchu:在矩形内");
                return true;
            } else if (rg.contains(lx, ly)) {
                mode = DRGVIR;
                drgvir_point = vtInfoList.get(i).getVirData();
                MyLog.e(TAG, "bianlijihe yidong:在矩形内");
                return true;
            }
        }
        return false;
    }

    /**
     * 遍历禁区列表
     */
    private boolean traverseFbdList(ArrayList<ForbiddenInfo> fbdArrayList, int lx, int ly) {
        // Checks areas in list order and stops at the first hit, loading each area's corners into
        // mLeft to mBottom first, so after a miss they hold the last area's corners. The body is
        // tested before the icons, so touching the part of a corner icon that lies inside the area
        // drags it.
        int len = fbdArrayList.size();
        for (int i = 0; i < len; i++) {
            int[] fbdp = fbdArrayList.get(i).getFbdData();
            mLeft.set(fbdp[0], fbdp[1]);
            mTop.set(fbdp[2], fbdp[3]);
            mRight.set(fbdp[4], fbdp[5]);
            mBottom.set(fbdp[6], fbdp[7]);
            Rect del = fbdArrayList.get(i).getDelRect();
            Rect pul = fbdArrayList.get(i).getPulRect();
            Rect rot = fbdArrayList.get(i).getRotRect();
            remove_fbdindex = i;
            fbdType = fbdArrayList.get(i).getFbdType();
            // mn is the bounding box that compPathArea uses to clip the region for a rotated area.
            mn = DataUtils.getMaxMin(fbdp);
            jugPath.reset();
            jugPath.moveTo(fbdp[0], fbdp[1]);
            jugPath.lineTo(fbdp[2], fbdp[3]);
            jugPath.lineTo(fbdp[4], fbdp[5]);
            jugPath.lineTo(fbdp[6], fbdp[7]);
            jugPath.close();
            if (compPathArea(lx, ly)) {
                mode = DRGFBD;
                // The item's own icon rects are kept so the up handler can shift them in place.
                fbdRect = del;
                fbpRect = pul;
                fbrRect = rot;
                return true;
            } else if (del.contains(lx, ly)) {
                mode = DELFBD;
                return true;
            } else if (pul.contains(lx, ly)) {
                mode = ADJFBD;
                doAdjustFb(fbdp);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断点位置是否在闭合区域内
     */
    private boolean compPathArea(int lx, int ly) {
        // Axis-aligned areas, with A and B sharing x, A and D sharing y and C opposite A, use a
        // strict interior test, so points on an edge miss: corners (0,0), (0,60), (60,60), (60,0)
        // hit only for 0 < x < 60 and 0 < y < 60. Other shapes are tested with a region built from
        // jugPath clipped to the bounding box in mn.
        boolean isbool = false;
        if (mLeft.x == mTop.x && mLeft.y == mBottom.y && mRight.x == mBottom.x && mTop.y == mRight.y) {
            if (mLeft.x < mRight.x) {
                if (mTop.y < mBottom.y) {
                    return mLeft.x < lx && lx < mRight.x && mTop.y < ly && ly < mBottom.y;
                } else {
                    isbool = mLeft.x < lx && lx < mRight.x && mBottom.y < ly && ly < mTop.y;
                }
            } else {
                if (mTop.y < mBottom.y) {
                    isbool = mRight.x < lx && lx < mLeft.x && mTop.y < ly && ly < mBottom.y;
                } else {
                    isbool = mRight.x < lx && lx < mLeft.x && mBottom.y < ly && ly < mTop.y;
                }
            }
        } else {
            Region region = new Region(mn[1], mn[3], mn[0], mn[2]);
            region.setPath(jugPath, region);
            isbool = region.contains(lx, ly);
        }
        return isbool;
    }

    /**
     * 调整禁区
     */
    private void doAdjustFb(int[] fbdp) {
        // Corner A stays fixed while corner C follows the finger. If the corners do not form an
        // axis-aligned box, edge AB's slope and the intercepts of AB and of AD, which is at right
        // angles to it, are kept for the move handler.
        adLeft.set(fbdp[0], fbdp[1]);
        adK = 0.0;
        if (fbdp[0] != fbdp[2] || fbdp[1] != fbdp[7] || fbdp[3] != fbdp[5] || fbdp[4] != fbdp[6]) {
            adTop.set(fbdp[2], fbdp[3]);
            adK = (adTop.y - adLeft.y) * 1.0 / (adTop.x - adLeft.x);
            adKInc = adLeft.y - adK * adLeft.x;
            adJInc = adLeft.y - (-1.0 / adK) * adLeft.x;
        }
    }

    /**
     * 处理虚拟墙和禁区moving操作
     */
    private void doVirtualActionMoveOperate(MotionEvent event) {
        Log.e(TAG, "action move");
        // Maps the finger into canvas units and keeps the offset from the down point, truncated to
        // whole units.
        matrix.getValues(values);
        PointF pointF = getMatrixValues(event);
        move_x = pointF.x;
        move_y = pointF.y;
        trsx = (int) (move_x - start_x);
        trsy = (int) (move_y - start_y);
        doMoveOperate(event);
    }

    /**
     * 手指移动事件
     */
    private void doMoveOperate(MotionEvent event) {
        // Wall and forbidden area edits share the forbidden list and its limit of 10; zone edits
        // use the zone list and a limit of 1.
        if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit) {
            moveVirFbdOperete(vtInfoList, fbdInfoList, fbdMaxSize);
        } else if (MapEditActivity801.isPatEdit) {
            if (!iscontain) {
                doDragOrZoom(event);
            } else if (mode == CHECK) {
                invalidate();
            }
        } else if (isWhgEdit) {
            moveVirFbdOperete(vtInfoList, whgInfoList, whgMaxSize);
        }
    }

    /**
     * 虚拟墙和禁区move操作
     */
    private void moveVirFbdOperete(ArrayList<VirTualInfo> vtList, ArrayList<ForbiddenInfo> fbdAreaList, int maxS) {
        // On the first move after a hit, the touched item is taken out of its list so only the
        // preview draws it; items being deleted were already removed on down. isRemoved tells the
        // up handler that an item has to be rebuilt and added back.
        if (oneContains && !twoContains) {
            if (firstRemove) {
                if (mode == DRGVIR || mode == ADJVIR) {
                    vtList.remove(remove_virindex);
                    isRemoved = true;
                } else if (mode == DELVIR) {
                    isRemoved = true;
                }
                if (mode == DRGFBD || mode == ADJFBD || mode == ROTFBD) {
                    fbdAreaList.remove(remove_fbdindex);
                    isRemoved = true;
                } else if (mode == DELFBD) {
                    isRemoved = true;
                }
                if (isRemoved) {
                    firstRemove = false;
                }
            }
            switch (mode) {
                case DRGVIR:   //移动虚拟墙
                    // Drag preview: both end points shifted by the offset, leaving the stored data
                    // untouched.
                    newVirP[0] = drgvir_point[0] + trsx;
                    newVirP[1] = drgvir_point[1] + trsy;
                    newVirP[2] = drgvir_point[2] + trsx;
                    newVirP[3] = drgvir_point[3] + trsy;
                    invalidate();
                    break;
                case ADJVIR:   //调整虚拟墙
                case DELVIR:
                    invalidate();
                    break;
                case DRGFBD:    //移动禁区
                    // The offset is cut so the area's box stays inside rect_boundary: with a right
                    // edge at 950, boundary right at 1000 and trsx 80, trsx becomes 50.
                    int endX = mLeft.x > mRight.x ? mLeft.x : mRight.x;
                    int startX = mLeft.x < mRight.x ? mLeft.x : mRight.x;
                    int endY = mTop.y > mBottom.y ? mTop.y : mBottom.y;
                    int startY = mTop.y < mBottom.y ? mTop.y : mBottom.y;
                    if (endX + trsx > rect_boundary.right) {
                        trsx = rect_boundary.right - endX;
                    }
                    if (startX + trsx < rect_boundary.left) {
                        trsx = rect_boundary.left - startX;
                    }
                    if (startY + trsy < rect_boundary.top) {
                        trsy = rect_boundary.top - startY;
                    }
                    if (endY + trsy > rect_boundary.bottom) {
                        trsy = rect_boundary.bottom - endY;
                    }
                    // Icon rects are copied with the offset; the stored rects are only shifted on
                    // up.
                    confirmDRect(mvdRect, fbdRect);
                    confirmDRect(mvpRect, fbpRect);
                    confirmDRect(mvrRect, fbrRect);
                    invalidate();
                    break;
                case ROTFBD:    //旋转禁区

                    curMoveP.set(move_x, move_y);
                    //求得旋转角度
                    float angle = DataUtils.getDegree(rotCenterP, preMoveP, curMoveP);
                    // Each corner is rotated about centerP by the angle between the previous and
                    // current touch about rotCenterP.
                    rotLeft = SettingUtils.obtainRoationPoint(centerP, leftP, angle);
                    rotTop = SettingUtils.obtainRoationPoint(centerP, topP, angle);
                    rotRight = SettingUtils.obtainRoationPoint(centerP, rightP, angle);
                    rotBottom = SettingUtils.obtainRoationPoint(centerP, bottomP, angle);
                    invalidate();
                    break;
                case ADJFBD:    //调整禁区

                    // Offset of the finger from the fixed corner A.
                    int transDx = (int) (move_x - mLeft.x);
                    int transDy = (int) (move_y - mLeft.y);
                    // The dragged corner may sit at most 480 canvas units (80 map cells, shown as
                    // 8.0 m) from the fixed corner on each axis. The boundary clamp below runs
                    // after that limit.
                    if (Math.abs(transDx) > 480 || Math.abs(transDy) > 480) {
                        if (Math.abs(transDx) > 480) {
                            if (transDx > 0) {
                                move_x = mLeft.x + 480;
                            } else {
                                move_x = mLeft.x - 480;
                            }
                        }

                        if (Math.abs(transDy) > 480) {
                            if (transDy > 0) {
                                move_y = mLeft.y + 480;
                            } else {
                                move_y = mLeft.y - 480;
                            }
                        }
                    }
                    // Then the finger is clamped into rect_boundary.
                    if (move_x > rect_boundary.right) {
                        move_x = rect_boundary.right;
                    }
                    if (move_x < rect_boundary.left) {
                        move_x = rect_boundary.left;
                    }
                    if (move_y < rect_boundary.top) {
                        move_y = rect_boundary.top;
                    }
                    if (move_y > rect_boundary.bottom) {
                        move_y = rect_boundary.bottom;
                    }
                    // For a rotated area, B is where AB meets the line through the finger at slope
                    // -1/adK, and D is where AD meets the line through it at slope adK. With A =
                    // (0,0), B = (60,60) and the finger at (120,0): adK is 1, B stays (60,60) and
                    // D becomes (60,-60).
                    if (adK != 0.0) {
                        double mAdKInc = move_y - (-1.0 / adK) * move_x;
                        double mAdJInc = move_y - adK * move_x;
                        mvtopx = (adKInc - mAdKInc) / ((-1.0 / adK) - adK);
                        mvtopy = (-1.0 / adK) * mvtopx + mAdKInc;
                        mvbtmx = (adJInc - mAdJInc) / (adK - (-1.0 / adK));
                        mvbtmy = adK * mvbtmx + mAdJInc;
                    }
                    invalidate();
                    break;
                case DELFBD:
                    invalidate();
                    break;
            }
        } else if (!oneContains && !twoContains) {
            // No hit: a new wall or area is only previewed once the finger is more than 20 units
            // from the down point on either axis, and never while the list is full.
            if (MapEditActivity801.isVirEdit) {
                if (vtList.size() >= maxS)
                    return;
                if (Math.abs(trsx) > 20 || Math.abs(trsy) > 20) {
                    mode = DRAWVIR;
                    invalidate();
                }
            } else if (MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit || isWhgEdit) {
                if (fbdAreaList.size() >= maxS)
                    return;
                if (Math.abs(trsx) > 20 || Math.abs(trsy) > 20) {
                    mode = DRAWFBD;
                    //判断禁区是否越界
                    if (!rect_boundary.contains((int) start_x, (int) start_y))
                        return;
                    // A newly drawn area is limited in the same way: at most 480 units from the
                    // start point per axis, then clamped to rect_boundary.
                    if (Math.abs(trsx) > 480 || Math.abs(trsy) > 480) {
                        if (Math.abs(trsx) > 480) {
                            if (trsx > 0) {
                                move_x = start_x + 480;
                            } else {
                                move_x = start_x - 480;
                            }
                        }
                        if (Math.abs(trsy) > 480) {
                            if (trsy > 0) {
                                move_y = start_y + 480;
                            } else {
                                move_y = start_y - 480;
                            }
                        }
                    }
                    if (move_x > rect_boundary.right) {
                        move_x = rect_boundary.right;
                    }
                    if (move_x < rect_boundary.left) {
                        move_x = rect_boundary.left;
                    }
                    if (move_y < rect_boundary.top) {
                        move_y = rect_boundary.top;
                    }
                    if (move_y > rect_boundary.bottom) {
                        move_y = rect_boundary.bottom;
                    }
                    invalidate();
                }
            }
        }
    }

    /**
     * 按类型绘制禁区或划区多边形
     */
    private void drawUnifyFbdPath(int x_A, int y_A, int x_B, int y_B, int x_C, int y_C, int x_D, int y_D, int fbdType) {
        // Draws the closed quad A, B, C, D filled with the paint for its type.
        MyLog.e(TAG, "type" + fbdType);
        fbdPath.reset();
        fbdPath.moveTo(x_A, y_A);
        fbdPath.lineTo(x_B, y_B);
        fbdPath.lineTo(x_C, y_C);
        fbdPath.lineTo(x_D, y_D);
        fbdPath.close();
        float[] pt = new float[]{x_A, y_A, x_B, y_B, x_B, y_B, x_C, y_C, x_C, y_C,
                x_D, y_D, x_D, y_D, x_A, y_A};
        if (fbdType == OVAFBD) {
            mCanvas.drawPath(this.fbdPath, paint_ovafbd);
        } else if (fbdType == MOPFBD) {
            mCanvas.drawPath(this.fbdPath, paint_mopfbd);
        } else if (fbdType == WHGFBD) {
            mCanvas.drawPath(this.fbdPath, paint_whgfbd);
        } else {
            mCanvas.drawPath(this.fbdPath, paint_ovafbd);
        }
    }

    /**
     * dst坐标确定属性
     */
    private void confirmDRect(Rect dst, Rect src) {
        // Writes src shifted by trsx and trsy into dst, leaving src as it was.
        dst.left = src.left + trsx;
        dst.top = src.top + trsy;
        dst.right = src.right + trsx;
        dst.bottom = src.bottom + trsy;
    }

    /**
     * 以(cx, cy)为中心的图标区域
     */
    private static Rect getDstRect(int cx, int cy) {
        // Uses integer halves, so an odd icon size gives a rect one unit smaller: picW 25 gives a
        // width of 24.
        return new Rect(cx - picW / 2, cy - picH / 2, cx + picW / 2, cy + picH / 2);
    }

    private static Rect getSaveRect(int cx, int cy) {
        // Touch target: the icon rect padded by dis on each side; with picW = picH = 24 and dis =
        // 2, the target at (100, 50) spans 86 to 114 across and 36 to 64 down.
        return new Rect(cx - picW / 2 - dis, cy - picH / 2 - dis, cx + picW / 2 + dis, cy + picH / 2 + dis);
    }

    private static Rect getDstRects(int cx, int cy) {
        // Charge base icon rect at its zoom-scaled size, centred on the point.
        return new Rect(cx - chgWidth / 2, cy - chgHeight / 2, cx + chgWidth / 2, cy + chgHeight / 2);
    }

    /**
     * 虚拟墙up操作
     */
    private void doVirtualActionUpOperate(MotionEvent event) {
        // The up point goes through the same mapping as down; its offset from down and the point
        // itself go to doUpOperate.
        matrix.getValues(values);
        //点point
        PointF pointF = getMatrixValues(event);
        end_x = pointF.x;
        end_y = pointF.y;
        MyLog.e(TAG, "action up === end_x = " + end_x + "end_y = " + end_y);
        doUpOperate((int) (end_x - start_x), (int) (end_y - start_y), end_x, end_y, event);
    }

    /**
     * 手指up操作
     */
    private void doUpOperate(int transDx, int transDy, float move_x, float move_y, MotionEvent event) {
        // Room pick only clears its flags on up; the toggle already happened on down.
        if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit) {
            upVirFbdOperate(fbdInfoList, fbdMaxSize, transDx, transDy, move_x, move_y);
        } else if (MapEditActivity801.isPatEdit) {
            if (iscontain) {
                iscontain = false;
            }
            mode = NONE;
        } else if (isWhgEdit) {
            upVirFbdOperate(whgInfoList, whgMaxSize, transDx, transDy, move_x, move_y);
        }
    }

    /**
     * 虚拟墙和禁区up操作
     */
    private void upVirFbdOperate(ArrayList<ForbiddenInfo> fbdAreaList, int maxS, int transDx, int transDy, float move_x, float move_y) {
        // A hit item is rebuilt only if it was taken out on a move; a tap with no move leaves the
        // lists as they were after down.
        if (oneContains && (!twoContains || isRemoved)) {
            if (!isRemoved) {
                return;
            }
            switch (mode) {
                case DRGVIR:
                    // The wall's own data array is shifted in place and used for the new
                    // VirTualInfo.
                    drgvir_point[0] += transDx;
                    drgvir_point[1] += transDy;
                    drgvir_point[2] += transDx;
                    drgvir_point[3] += transDy;
                    virtualUniStep(drgvir_point);
                    break;
                case ADJVIR:
                    // Only the end point moves, to the unclamped up position.
                    adjvir_point[2] = (int) move_x;
                    adjvir_point[3] = (int) move_y;
                    virtualUniStep(adjvir_point);
                    break;
                case DELVIR:
                    mode = NONE;
                    break;
                case ROTFBD:
                    // A new area is built from the rotated corners, with fresh icon rects.
                    ForbiddenInfo fbdBean1 = new ForbiddenInfo();
                    int[] fbdData = new int[]{rotLeft.x, rotLeft.y, rotTop.x, rotTop.y, rotRight.x, rotRight.y, rotBottom.x, rotBottom.y};
                    fbdBean1.setFbdData(fbdData);
                    fbdBean1.setNewAdd(true);
                    fbdBean1.setFbdType(fbdType);
                    saveForbidenPicRect(fbdData, fbdBean1);
                    judgeForbiddenWithHostAndCharge(fbdData);
                    fbdAreaList.add(fbdBean1);
                    mode = NONE;
                    break;
                case DRGFBD:
                    // Same clamp as during the move, now applied to the up offset.
                    int endX = mLeft.x > mRight.x ? mLeft.x : mRight.x;
                    int startX = mLeft.x < mRight.x ? mLeft.x : mRight.x;
                    int endY = mTop.y > mBottom.y ? mTop.y : mBottom.y;
                    int startY = mTop.y < mBottom.y ? mTop.y : mBottom.y;
                    if (endX + transDx > rect_boundary.right) {
                        transDx = rect_boundary.right - endX;
                    }
                    if (startX + transDx < rect_boundary.left) {
                        transDx = rect_boundary.left - startX;
                    }
                    if (startY + transDy < rect_boundary.top) {
                        transDy = rect_boundary.top - startY;
                    }
                    if (endY + transDy > rect_boundary.bottom) {
                        transDy = rect_boundary.bottom - endY;
                    }
                    ForbiddenInfo fbdBean = new ForbiddenInfo();
                    int[] fbdDatas = new int[]{mLeft.x + transDx, mLeft.y + transDy, mTop.x + transDx, mTop.y + transDy, mRight.x + transDx, mRight.y + transDy, mBottom.x + transDx, mBottom.y + transDy};
                    fbdBean.setFbdData(fbdDatas);
                    fbdBean.setNewAdd(true);
                    fbdBean.setFbdType(fbdType);
                    // The touched item's icon rects are shifted in place and reused by the new
                    // item.
                    rAddDRectToMap(fbdRect, transDx, transDy);
                    rAddDRectToMap(fbpRect, transDx, transDy);
                    rAddDRectToMap(fbrRect, transDx, transDy);
                    fbdBean.setDelRect(fbdRect);
                    fbdBean.setPulRect(fbpRect);
                    fbdBean.setRotRect(fbrRect);
                    judgeForbiddenWithHostAndCharge(fbdDatas);
                    fbdAreaList.add(fbdBean);
                    mode = NONE;
                    break;
                case ADJFBD:
                    // Recomputed from the up position, then limited to 480 units and clamped, as
                    // on move.
                    transDx = (int) (move_x - mLeft.x);
                    transDy = (int) (move_y - mLeft.y);

                    if (Math.abs(transDx) > 480 || Math.abs(transDy) > 480) {
                        if (Math.abs(transDx) > 480) {
                            if (transDx > 0) {
                                move_x = mLeft.x + 480;
                            } else {
                                move_x = mLeft.x - 480;
                            }
                        }

                        if (Math.abs(transDy) > 480) {
                            if (transDy > 0) {
                                move_y = mLeft.y + 480;
                            } else {
                                move_y = mLeft.y - 480;
                            }
                        }
                    }
                    if (move_x > rect_boundary.right) {
                        move_x = rect_boundary.right;
                    }
                    if (move_x < rect_boundary.left) {
                        move_x = rect_boundary.left;
                    }
                    if (move_y < rect_boundary.top) {
                        move_y = rect_boundary.top;
                    }
                    if (move_y > rect_boundary.bottom) {
                        move_y = rect_boundary.bottom;
                    }
                    ForbiddenInfo fbdBean2 = new ForbiddenInfo();
                    // For a rotated area, corners B and D come from the last move event; adK is
                    // reset so the next resize starts from an axis-aligned state.
                    if (adK != 0.0) {
                        int[] fbdData2 = new int[]{adLeft.x, adLeft.y, (int) mvtopx, (int) mvtopy, (int) move_x, (int) move_y, (int) mvbtmx, (int) mvbtmy};
                        fbdBean2.setFbdData(fbdData2);
                        fbdBean2.setNewAdd(true);
                        fbdBean2.setFbdType(fbdType);
                        saveForbidenPicRect(fbdData2, fbdBean2);
                        judgeForbiddenWithHostAndCharge(fbdData2);
                        adK = 0.0;
                    } else {
                        // Axis-aligned result: A fixed and C at the clamped up point.
                        int[] fbdData2 = new int[]{adLeft.x, adLeft.y, adLeft.x, (int) move_y, (int) move_x, (int) move_y, (int) move_x, adLeft.y};
                        fbdBean2.setFbdData(fbdData2);
                        fbdBean2.setNewAdd(true);
                        fbdBean2.setFbdType(fbdType);
                        saveForbidenPicRect(fbdData2, fbdBean2);
                        judgeForbiddenWithHostAndCharge(fbdData2);
                    }
                    fbdAreaList.add(fbdBean2);
                    mode = NONE;
                    break;
                case DELFBD:
                    mode = NONE;
                    break;
            }
            if (isRemoved) {
                isRemoved = false;
            }
        } else if (!oneContains && !twoContains) {
            if (MapEditActivity801.isVirEdit) {
                // No hit: a new wall from the down point to the up point, kept only when the list
                // has room and the drag passed 20 units on either axis.
                virPoint = new int[]{(int) start_x, (int) start_y, (int) move_x, (int) move_y};

                if (vtInfoList.size() >= maxS)
                    return;
                if (Math.abs(move_x - start_x) > 20 || Math.abs(move_y - start_y) > 20) {
                    addVirtualToList(virPoint);
                }
            } else if (MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit || isWhgEdit) {
                // A new area is limited and clamped like the preview: inside rect_boundary, a down
                // at (100,100) and up at (700,130) gives corners (100,100), (100,130), (580,130),
                // (580,100), a box 8.0 m by 0.5 m.
                if (Math.abs(transDx) > 480 || Math.abs(transDy) > 480) {
                    if (Math.abs(transDx) > 480) {
                        if (transDx > 0) {
                            move_x = start_x + 480;
                        } else {
                            move_x = start_x - 480;
                        }
                    }
                    if (Math.abs(transDy) > 480) {
                        if (transDy > 0) {
                            move_y = start_y + 480;
                        } else {
                            move_y = start_y - 480;
                        }
                    }
                }
                if (move_x > rect_boundary.right) {
                    move_x = rect_boundary.right;
                }
                if (move_x < rect_boundary.left) {
                    move_x = rect_boundary.left;
                }
                if (move_y < rect_boundary.top) {
                    move_y = rect_boundary.top;
                }
                if (move_y > rect_boundary.bottom) {
                    move_y = rect_boundary.bottom;
                }
                fbdPoint = new int[]{(int) start_x, (int) start_y, (int) start_x, (int) move_y, (int) move_x, (int) move_y, (int) move_x, (int) start_y};

                // Rejected when the list is full or the down point lay outside rect_boundary; the
                // pending fbdInfo is then not added.
                if (fbdAreaList.size() >= maxS || !rect_boundary.contains((int) start_x, (int) start_y))
                    return;
                //矩阵模式下
                if (Math.abs(move_x - start_x) > 20 || Math.abs(move_y - start_y) > 20) {
                    addForbiddenToList(fbdAreaList, fbdPoint);
                }
            }
        }
    }

    /**
     * 虚拟墙部分操作，统一执行项
     */
    private void virtualUniStep(int[] vpt) {
        // Wraps the wall data in a new VirTualInfo marked new, builds its touch rects and region,
        // adds it, and ends the gesture mode.
        judgeVirtualWithHostAndCharge(vpt[0], vpt[1], vpt[2], vpt[3]);
        VirTualInfo virtualInfo = new VirTualInfo();
        virtualInfo.setNewAdd(true);
        virtualInfo.setVirData(vpt);
        saveRects(vpt, virtualInfo);
        vtInfoList.add(virtualInfo);
        mode = NONE;
    }

    /**
     * 计算虚拟墙的调整、删除图标区域以及可拖动区域
     */
    public static void saveRects(int[] vpt, VirTualInfo vp) {
        // Touch rects: adjust around the end point and delete around the start point, both padded
        // by dis. The drag region is a band around the line built from the static picW, picH, dis
        // and virdis, so it uses the zoom of the last draw and is not rebuilt when the zoom
        // changes.
        int sx = vpt[0], sy = vpt[1], ex = vpt[2], ey = vpt[3];
        vp.setPulRect(new Rect(ex - picW / 2 - dis, ey - picH / 2 - dis, ex + picW / 2 + dis, ey + picH / 2 + dis));
        vp.setDelRect(new Rect(sx - picW / 2 - dis, sy - picH / 2 - dis, sx + picW / 2 + dis, sy + picH / 2 + dis));

        //分情况
        if (Math.abs(sx - ex) < 3) {
            // Lines within 3 units of vertical, and in the next branch of horizontal, get a band 2
            // × virdis wide that starts and ends virdis past each icon's half size, leaving room
            // for the icons at both ends.
            if (sy < ey) {
                pointA.set(sx + virdis, sy + picH / 2 + virdis);
                pointB.set(sx + virdis, ey - picH / 2 - virdis);
                pointC.set(sx - virdis, ey - picH / 2 - virdis);
                pointD.set(sx - virdis, sy + picH / 2 + virdis);
            } else {
                pointA.set(sx - virdis, sy - picH / 2 - virdis);
                pointB.set(sx - virdis, ey + picH / 2 + virdis);
                pointC.set(sx + virdis, ey + picH / 2 + virdis);
                pointD.set(sx + virdis, sy - picH / 2 - virdis);
            }
        } else if (Math.abs(sy - ey) < 3) {
            if (sx < ex) {
                pointA.set(sx + picW / 2 + virdis, sy - virdis);
                pointB.set(ex - picW / 2 - virdis, sy - virdis);
                pointC.set(ex - picW / 2 - virdis, sy + virdis);
                pointD.set(sx + picW / 2 + virdis, sy + virdis);
            } else {
                pointA.set(sx - picW / 2 - virdis, sy + virdis);
                pointB.set(ex + picW / 2 + virdis, sy + virdis);
                pointC.set(ex + picW / 2 + virdis, sy - virdis);
                pointD.set(sx - picW / 2 - virdis, sy - virdis);
            }
        } else {
            // Other lines get a band offset by virdis / 2 (integer) at right angles on both sides
            // over the full length: for (0,0) to (30,40) with virdis 20, len is 50, the offsets
            // are 8 across and 6 down, and the corners are (8,-6), (38,34), (22,46), (-8,6).
            int yy = ey - sy;
            int xx = ex - sx;
            double len = Math.sqrt(yy * yy + xx * xx);
            //dis可调范围
            double wXinc = virdis / 2 * yy;
            double hYinc = virdis / 2 * xx;
            int incHeight = (int) Math.abs(wXinc / len);
            int incWidth = (int) Math.abs(hYinc / len);
            if (ex > sx && ey < sy) {
                //第一象限
                pointA.set(sx - incHeight, sy - incWidth);
                pointB.set(ex - incHeight, ey - incWidth);
                pointC.set(ex + incHeight, ey + incWidth);
                pointD.set(sx + incHeight, sy + incWidth);

            } else if (ex < sx && ey > sy) {
                //第三象限
                pointA.set(sx + incHeight, sy + incWidth);
                pointB.set(ex + incHeight, ey + incWidth);
                pointC.set(ex - incHeight, ey - incWidth);
                pointD.set(sx - incHeight, sy - incWidth);

            } else if (ex > sx && ey > sy) {
                //第四象限
                pointA.set(sx + incHeight, sy - incWidth);
                pointB.set(ex + incHeight, ey - incWidth);
                pointC.set(ex - incHeight, ey + incWidth);
                pointD.set(sx - incHeight, sy + incWidth);

            } else if (ex < sx && ey < sy) {
                //第二象限
                pointA.set(sx - incHeight, sy + incWidth);
                pointB.set(ex - incHeight, ey + incWidth);
                pointC.set(ex + incHeight, ey - incWidth);
                pointD.set(sx + incHeight, sy - incWidth);

            }
        }

        virPath.reset();
        virPath.moveTo(pointA.x, pointA.y);
        virPath.lineTo(pointB.x, pointB.y);
        virPath.lineTo(pointC.x, pointC.y);
        virPath.lineTo(pointD.x, pointD.y);
        virPath.close();
        int[] mvps = new int[]{pointA.x, pointA.y, pointB.x, pointB.y, pointC.x, pointC.y, pointD.x, pointD.y};
        // The region is clipped to the band's bounding box from DataUtils.getMaxMin.
        int[] vmn = DataUtils.getMaxMin(mvps);
        Region r = new Region(vmn[1], vmn[3], vmn[0], vmn[2]);
        r.setPath(virPath, r);
        vp.setRegion(r);
    }

    /**
     * 将数据加入到虚拟墙集合
     */
    private void addVirtualToList(int[] vpt) {
        // Same as virtualUniStep but leaves mode alone; the up handler in onTouch resets it.
        judgeVirtualWithHostAndCharge(vpt[0], vpt[1], vpt[2], vpt[3]);
        VirTualInfo virtualInfo = new VirTualInfo();
        virtualInfo.setNewAdd(true);
        virtualInfo.setVirData(vpt);
        saveRects(vpt, virtualInfo);
        vtInfoList.add(virtualInfo);
    }

    private void addForbiddenToList(ArrayList<ForbiddenInfo> fbdArrayList, int[] fbdPoint2) {
        // Fills and adds the pending fbdInfo made on down, so its type is the one chosen then; the
        // next down makes a new object.
        judgeForbiddenWithHostAndCharge(fbdPoint2);
        fbdInfo.setFbdData(fbdPoint2);
        fbdInfo.setNewAdd(true);

        saveForbidenPicRect(fbdPoint2, fbdInfo);
        fbdArrayList.add(fbdInfo);
    }

    /**
     * 按偏移量平移矩形
     */
    private void rAddDRectToMap(Rect drect, int trsx, int trsy) {
        // Shifts the rect in place, so the object passed in changes.
        drect.left += trsx;
        drect.top += trsy;
        drect.right += trsx;
        drect.bottom += trsy;
    }

    public static void saveForbidenPicRect(int[] fbdData, ForbiddenInfo fi) {
        // Delete target at corner A, adjust target at C and the rotate rect at D, each padded by
        // dis.
        fi.setDelRect(getSaveRect(fbdData[0], fbdData[1]));
        fi.setPulRect(getSaveRect(fbdData[4], fbdData[5]));
        fi.setRotRect(getSaveRect(fbdData[6], fbdData[7]));
    }

    public void judgeVirtualWithHostAndCharge(int sx, int sy, int ex, int ey) {
    }

    private void judgeForbiddenWithHostAndCharge(int[] fbdata) {
    }

    private void initDraging(MotionEvent event) {
        // Pan starts from this screen point; doDragOrZoom adds the change to dx and dy.
        startPoint.set(event.getX(), event.getY());
        mode = DRAG;
    }

    private void initZooming(MotionEvent event) {
        // The finger midpoint is kept in midPoint when the zoom starts.
        oriDis = DataUtils.distance(event);
        if (oriDis > 10f) {
            midPoint = DataUtils.midPoint(event);
            mode = ZOOM;
        }
    }

    PointF midPoint;

    private void doDragOrZoom(MotionEvent event) {
        // The screen change is divided by the zoom because the translation is applied before
        // scaling: moving 100 px at zoom 2 shifts the map 50 units, which shows as 100 px.
        if (mode == DRAG) {

            drgx = (event.getX() - startPoint.x) / curScale + dx;
            drgy = (event.getY() - startPoint.y) / curScale + dy;
            MyLog.e(TAG, "Draging===:" + drgx + "," + drgy + "<->" + dx + "," + dy);
            invalidate();
        } else if (mode == ZOOM) {
            MyLog.e(TAG, "Zooming===:" + "<->" + curScale);
            float newDist = DataUtils.distance(event);
            if (newDist > 10f) {
                // Scale follows the ratio of finger distances from the base: 200 px growing to 300
                // px at base 1 gives 1.5, kept within minScale and 10.
                curScale = newDist / oriDis * orgScale;
                if (curScale >= 10f) {
                    curScale = 10f;
                }
                if (curScale <= minScale) {
                    curScale = minScale;
                }
                invalidate();
            }
        }
    }

    private PointF getMatrixValues(MotionEvent event) {
        // Inverts the draw matrix, which only translates and scales, using the x scale for both
        // axes since the scale is uniform: at scale 2 with x translation 100, a touch at x 300
        // maps to 100.
        float dx = (event.getX() - values[2]) / values[0];
        float dy = (event.getY() - values[5]) / values[0];
        return new PointF(dx, dy);
    }

    /**
     * 绘制虚拟墙的删除和调整图标
     */
    private void drawVirSmallPic(int dx, int dy, int mx, int my) {
        // Delete icon at the start point and adjust icon at the end point.
        mCanvas.drawBitmap(del_bitmap, srcRect, getDstRect(dx, dy), null);
        mCanvas.drawBitmap(pul_bitmap, srcRect, getDstRect(mx, my), null);
    }

    /**
     * 绘制禁区的删除和调整图标
     */
    private void drawFbdSmallPic(int dx, int dy, int mx, int my, int rx, int ry) {
        // Delete icon at corner A and adjust icon at corner C.
        mCanvas.drawBitmap(del_bitmap, srcRect, getDstRect(dx, dy), null);
        mCanvas.drawBitmap(pul_bitmap, srcRect, getDstRect(mx, my), null);
    }

    /**
     * 根据历史地图尺寸计算缩放比例和中心点
     */
    public void autoScale(HistoryInfo800 info) {
        // Counts all cells from the run lengths to get the row count, then fits the row width into
        // 5/6 of the view width and the rows into 3/4 of its height at 6 units per cell, taking
        // the smaller scale. A 1080 by 1920 view and a map 180 wide with 120 rows gives 0.83
        // across and 2.0 down, so 0.83. The centre is the middle cell with y negated;
        // info.getWidth() must not be zero.
        int total = 0;
        for (int i = 0; i < info.getData().size(); i += 2) {
            int len = (Integer) info.getData().get(i + 1);
            total += len < 0 ? len + 256 : len;
        }
        int rows = total / info.getWidth();
        float xScale = width * 5f / 6f / info.getWidth() / 6f;
        float yScale = height * 3f / 4f / rows / 6f;
        curScale = xScale < yScale ? xScale : yScale;
        int centerX = info.getX() + info.getWidth() / 2;
        int centerY = info.getY() - rows / 2;
        mcenterP = new PointF(centerX * 6, -centerY * 6);
        if (curScale >= 5f) {
            curScale = 5f;
        }
        if (curScale <= minScale) {
            curScale = minScale;
        }
        orgScale = curScale;
    }

    /**
     * 根据实时地图范围计算缩放比例和中心点
     */
    private void realMapScale() {
        // Fits the span of the real-time map into 5/6 of the view at most 10 px per cell. Pixels
        // per cell use integer division: width 1080 over 100 cells gives 9, so 1.5, and height
        // 1920 over 300 cells gives 5, so 0.83; the smaller wins. An empty span counts as 10 px,
        // and a zero result becomes 1.
        int xCount = realMapInfo.getMaxX() - realMapInfo.getMinX();
        int yCount = realMapInfo.getMaxY() - realMapInfo.getMinY();
        float xSpace;
        if (xCount > 0) {
            xSpace = width * 5 / 6 / xCount;
        } else {
            xSpace = 10f;
        }
        float ySpace;
        if (yCount > 0) {
            ySpace = height * 5 / 6 / yCount;
        } else {
            ySpace = 10f;
        }
        Log.e(TAG, "realMapScale xCount = " + xCount + " yCount = " + yCount);
        Log.e(TAG, "realMapScale width = " + width + " height = " + height);
        Log.e(TAG, "realMapScale xSpace = " + xSpace + " ySpace = " + ySpace);
        float xScale = (xSpace > 10f ? 10f : xSpace) / 6f;
        float yScale = (ySpace > 10f ? 10f : ySpace) / 6f;
        curScale = xScale < yScale ? xScale : yScale;
        Log.e(TAG, "realMapScale curScale = " + curScale);
        if (curScale == 0f) {
            curScale = 1f;
        }
        // The rect's sides are swapped, but centerX and centerY still give the midpoint of the
        // map's span in canvas units, with y negated.
        Rect rect = new Rect();
        rect.set(realMapInfo.getMaxX() * 6, realMapInfo.getMinY() * -6, realMapInfo.getMinX() * 6,
                realMapInfo.getMaxY() * -6);
        int centerX = (realMapInfo.getMaxX() + realMapInfo.getMinX()) / 2;
        int centerY = (realMapInfo.getMaxY() + realMapInfo.getMinY()) / 2;
        mcenterP = new PointF(rect.centerX(), rect.centerY());
        if (curScale >= 5f) {
            curScale = 5f;
        }
        if (curScale <= minScale) {
            curScale = minScale;
        }
        orgScale = curScale;
    }

    /**
     * Stores shared edit data in the static fields and sets the zoom from the longer span, with a
     * tie using the width: side over span, rounded half up to one decimal, so width 1080 with an x
     * span of 400 against 300 gives 2.7. A zero span on either axis leaves the zoom as it was,
     * still clamped to minScale and 5.
     */
    public static void setEditData(byte[] mapBytes, byte[] slamBytes, PointF mcenterP, Point mlastP, int maxX, int minX,
            int maxY, int minY) {
        CanvasView450.mapBytes = mapBytes;
        CanvasView450.slamBytes = slamBytes;
        CanvasView450.mcenterP = mcenterP;
        CanvasView450.mlastP = mlastP;
        int xRange = maxX - minX;
        int yRange = maxY - minY;
        if (xRange != 0 && yRange != 0) {
            int range = yRange;
            if (xRange > range) {
                range = xRange;
            }
            double side = range == xRange ? width : height;
            curScale = new BigDecimal(side * 1.0 / range).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        if (curScale >= 5f) {
            curScale = 5f;
        }
        if (curScale <= minScale) {
            curScale = minScale;
        }
        orgScale = curScale;
    }

    /**
     * Builds the area box from corners A and C for x and B and D for y. When the robot is outside
     * it, returns the foot of a straight line from the robot to the nearest edge line, plus the
     * box corner when the robot is beyond that edge's end; inside or on the box gives null. For a
     * box 100 to 400 across and 200 to 500 down with the robot at (600,700), the points are
     * (600,500) and (400,500).
     */
    public ArrayList<Point> getNodePoint(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        int left = x1 > x3 ? x3 : x1, right = x1 > x3 ? x1 : x3;
        int top = y2 < y4 ? y4 : y2, bottom = y2 < y4 ? y2 : y4;
        mnRect = new Rect(left, bottom, right, top);
        if ((currentX >= left && currentX <= right) && (currentY >= bottom && currentY <= top)) {
            return null;
        }

        ArrayList<Point> pointList = new ArrayList<>();
        Point p1 = new Point();
        Point p2 = null;
        if (currentY > top) {
            if (currentX <= right && currentX >= left) {
                p1.set(currentX, top);
            } else if (currentX > right) {
                p1.set(currentX, top);
                p2 = new Point();
                p2.set(right, top);
            } else if (currentX < left) {
                p1.set(currentX, top);
                p2 = new Point();
                p2.set(left, top);
            }
        } else if (currentY < bottom) {
            if (currentX <= right && currentX >= left) {
                p1.set(currentX, bottom);
            } else if (currentX > right) {
                p1.set(currentX, bottom);
                p2 = new Point();
                p2.set(right, bottom);
            } else if (currentX < left) {
                p1.set(currentX, bottom);
                p2 = new Point();
                p2.set(left, bottom);
            }
        } else {
            if (currentX > right) {
                p1.set(right, currentY);
            } else if (currentX < left) {
                p1.set(left, currentY);
            }
        }
        pointList.add(p1);
        if (p2 != null)
            pointList.add(p2);
        return pointList;
    }

    public void drawDistanceLine(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        ArrayList<Point> pointList = getNodePoint(x1, y1, x2, y2, x3, y3, x4, y4);

        mCanvas.drawLine(mnRect.left - 40, mnRect.top, mnRect.left, mnRect.top, paint_node); //top_left
        mCanvas.drawLine(mnRect.left - 40, mnRect.bottom, mnRect.left, mnRect.bottom, paint_node); //bottom_left
        mCanvas.drawLine(mnRect.left - 20, mnRect.top, mnRect.left - 20, mnRect.bottom, paint_node); // height
        mCanvas.drawText(countDistance(mnRect.top, mnRect.bottom), mnRect.left - 20, (mnRect.top + mnRect.bottom) / 2, paint_distance);

        mCanvas.drawLine(mnRect.left, mnRect.top - 40, mnRect.left, mnRect.top, paint_node); //left_top
        mCanvas.drawLine(mnRect.right, mnRect.top - 40, mnRect.right, mnRect.top, paint_node); //right_top
        mCanvas.drawLine(mnRect.left, mnRect.top - 20, mnRect.right, mnRect.top - 20, paint_node); // width
        mCanvas.drawText(countDistance(mnRect.left, mnRect.right), (mnRect.left + mnRect.right) / 2, mnRect.top - 20, paint_distance);


        if (pointList != null) {

            mCanvas.drawLine(currentX, currentY, pointList.get(0).x, pointList.get(0).y, paint_node);
            mCanvas.drawText(distance(currentX, currentY, pointList.get(0)), (pointList.get(0).x + currentX) / 2, (pointList.get(0).y + currentY) / 2, paint_distance);
            mCanvas.drawText(countArea(mnRect), mnRect.centerX(), mnRect.centerY(), paint_distance);


            if (pointList.size() == 2) {
                mCanvas.drawLine(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, paint_node);
            }
        } else {
            mCanvas.drawText(countArea(mnRect), mnRect.centerX(), mnRect.centerY(), paint_distance);
        }
    }

    /**
     * Shared builder and one-decimal format for the labels; each method clears the builder first.
     */
    StringBuilder sb = new StringBuilder();
    DecimalFormat df = new DecimalFormat("0.0");

    /**
     * The line to p is axis-aligned, so its length is the difference on the axis that changes;
     * dividing by 6 and by 10 turns canvas units into metres, so 200 units shows as 3.3 m.
     */
    public String distance(int x1, int y1, Point p) {
        sb.delete(0, sb.length());
        double distance;
        if (x1 == p.x)
            distance = Math.abs(p.y - y1);
        else
            distance = Math.abs(p.x - x1);

        distance = (distance / 10 / 6);
        sb.append(df.format(distance)).append(" m");
        return sb.toString();
    }

    /**
     * Multiplies width and height in metres; anything above 63.5 shows as 64.0, the area of the
     * largest 480 by 480 box, 8 m by 8 m.
     */
    public String countArea(Rect rect) {
        sb.delete(0, sb.length());
        int w = Math.abs(rect.right - rect.left);
        int h = Math.abs(rect.bottom - rect.top);
        double distances = (w / 10D / 6D) * (h / 10D / 6D);
        if (distances > 63.5)
            distances = 64;
        sb.append(df.format(distances)).append(" ㎡");
        return sb.toString();
    }


    /**
     * Canvas units to metres at 60 units per metre: 30 shows as 0.5 m.
     */
    public String countDistance(int a, int b) {
        sb.setLength(0);
        double distance = Math.abs(a - b);
        return sb.append(df.format(distance / 10 / 6)).append(" m").toString();
    }


    /**
     * workMode 19 makes zone areas visible in onDraw.
     */
    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    /**
     * While this popup is showing, onTouch returns false for every event.
     */
    public void setPopup(ControlPopupWindow controlPopupWindow) {
        this.controlPopup = controlPopupWindow;
    }
}

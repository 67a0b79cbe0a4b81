/*
 * Draws a robot map and lets the user edit line segments and four-corner zones on top of it. The
 * map comes either from a run-length saved map or from a live list of points, and is drawn under a
 * pan/zoom matrix, with each map cell scaled by 6 and y negated. The static flags of
 * MapEditActivity801 choose which editing branch a touch runs. ACTION_DOWN hit-tests the stored
 * button rects and regions to pick a mode. ACTION_MOVE updates temporary geometry and calls
 * invalidate so onDraw draws a preview. ACTION_UP appends the finished entry to one of three
 * static lists. The lists, scale, centre, drag offset and icon sizes are static, so every instance
 * shares them.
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
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.robot.R;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class CanvasView801 extends View implements View.OnTouchListener {

    /**
     * Rebuilt on every onDraw from mcenterP, the drag offset and curScale; the touch handlers copy
     * it into values to turn screen points into map-canvas points.
     */
    private Matrix matrix = new Matrix();
    /**
     * Scale used to shrink the icon bitmaps; setpicMatrixs resets and sets it on every frame.
     */
    private Matrix matrixs = new Matrix();
    /**
     * Buffer of nine matrix entries, filled from matrix just before getMatrixValues reads the
     * translation and scale.
     */
    float[] values = new float[9];
    private Context context;
    /**
     * Gesture modes stored in mode: touch-down handlers set one, the move and up handlers branch
     * on it, and ACTION_UP always returns it to NONE.
     */
    public static final int NONE = 1;
    public static final int DRAG = 2;    //拖动
    public static final int ZOOM = 3;    //放大缩小
    public static final int DRAWVIR = 4;    //画虚拟墙
    public static final int DRAWFBD = 5;    //画禁区
    public static final int CHECK = 6;    //勾选區域
    static final int ADJVIR = 7;    //调整虚拟墙
    static final int DRGVIR = 6;    //拖动虚拟墙
    static final int DELVIR = 8;    //删除虚拟墙
    static final int DRGFBD = 9;    //拖动禁区
    static final int ADJFBD = 10;    //调整禁区
    static final int DELFBD = 11;    //删除禁区
    static final int ROTFBD = 12;
    /**
     * Caps on list sizes: up to 10 segments, 10 zones in fbdInfoList and one entry in whgInfoList.
     */
    private final int virMaxSize = 10;
    private final int fbdMaxSize = 10;
    private final int whgMaxSize = 1;

    /**
     * Type tags stored in each ForbiddenInfo; drawUnifyFbdPath picks the fill paint from them and
     * falls back to paint_ovafbd for any other value.
     */
    private int OVAFBD = 0;
    private int MOPFBD = 1;
    private int WHGFBD = 2;

    /**
     * Distance between the two fingers when a pinch starts; the zoom factor is the current
     * distance divided by this.
     */
    float oriDis = 1f;
    /**
     * Starts at 0, which matches no mode constant, until the first touch sets one.
     */
    int mode = 0;
    /**
     * Set on touch-down when an existing item was hit and cleared by the first move that takes it
     * out of its list, so the removal happens once per gesture.
     */
    private boolean firstRemove;
    /**
     * True once the hit item has left its list during the gesture, or a delete button was hit; the
     * up handler commits nothing without it.
     */
    private boolean isRemoved;
    private VirTualInfo removedVir;       // the wall or zone taken out on the first move
    private ForbiddenInfo removedFbd;
    public static final String TAG = CanvasView801.class.getSimpleName();
    private boolean iscontain;
    /**
     * Segment data of the segment hit for dragging; the up handler adds the gesture offset to it
     * and stores it again.
     */
    private int[] drgvir_point;
    private int[] virPoint;
    private int[] fbdPoint;
    private int[] keyP;
    /**
     * oneContains is true when touch-down hit an existing item; twoContains is set when a second
     * finger lands, and while it is set the move and up handlers commit nothing.
     */
    private boolean oneContains;
    private boolean twoContains;
    /**
     * Segment data of the segment whose adjust button was hit; its first endpoint stays fixed
     * while the second follows the finger.
     */
    private int[] adjvir_point;
    /**
     * Index at which the hit-test loop stopped; it is only meaningful when the matching traverse
     * call returned true.
     */
    private int remove_virindex;
    private int remove_fbdindex;

    public CanvasView801(Context context) {
        super(context);
        this.context = context;
        init();
        initPaint();
        this.setOnTouchListener(this);
        MyLog.e(TAG, "init:  ======================>");
    }

    /**
     * Shared map state written by setEditData, autoScale and realMapScale and read by onDraw;
     * being static, it outlives any one view.
     */
    public static byte[] mapBytes;
    public static byte[] slamBytes;
    public static int width;
    public static int height;
    /**
     * Canvas point that onDraw places at the centre of the view before applying the drag offset.
     */
    public static PointF mcenterP;
    /**
     * Position of the charge-base icon; drawMap draws it only when both coordinates are nonzero.
     */
    public static Point mlastP;
    /**
     * Drag offset in map-canvas units; doDragOrZoom divides finger movement by curScale before
     * storing it here.
     */
    public static float drgx, drgy;
    /**
     * curScale is the live zoom, orgScale the zoom when the current pinch began, and minScale the
     * lower clamp used by every scale setter.
     */
    public static float curScale = 1f;
    public static float orgScale = 1f;
    public static float minScale = 0.5f;
    private float end_x, end_y;
    int x, y, x1, y1;
    private Paint cvPaint;
    private Paint paint_position;
    private Paint robotPaint, doorPaint;
    private static Bitmap chb_bitmap;
    private Bitmap del_bitmap;
    private Bitmap pul_bitmap;
    private Bitmap rot_bitmap;
    private static Bitmap bt;
    private static Rect svRectes;
    private static Rect lnRect;
    /**
     * Canvas units per map cell; many draw calls write the same factor as a literal 6.
     */
    public static final int space = 6;
    private static Path virPath;
    private Path fbdPath;
    private Matrix iconMatrix;

    /**
     * Edit lists shared by all instances; init replaces them, so constructing a new view discards
     * every segment and zone drawn before.
     */
    public static ArrayList<VirTualInfo> vtInfoList;
    public static ArrayList<ForbiddenInfo> whgInfoList;
    public static ArrayList<ForbiddenInfo> fbdInfoList;

    public static PointF rectMid;
    PointF startPoint;
    PointF midPoint;
    PointF rotCenterP;
    PointF preMoveP;
    PointF curMoveP;

    private float start_x;
    private float start_y;
    private float move_x;
    private float move_y;
    private Point mLeft;
    private Point mTop;
    private Point mRight;
    private Point mBottom;
    private int[] mn;

    private Point adLeft;
    private Point adTop;
    private Point centerP;
    private Point leftP;
    private Point topP;
    private Point rightP;
    private Point bottomP;
    private Point rotLeft;
    private Point rotTop;
    private Point rotRight;
    private Point rotBottom;
    private ForbiddenInfo fbdInfo;
    private int fbdType;

    /**
     * Extra padding around button hit rects (dis) and half-width of a segment's touch band
     * (virdis); setpicMatrixs recomputes both from the zoom on every frame.
     */
    public static int dis = 5;
    public static int virdis = 20;

    private Rect fbdRect;
    private Rect fbpRect;
    private Rect fbrRect;
    private Rect mvdRect;
    private Rect mvpRect;
    private Rect mvrRect;

    /**
     * The two corners computed while a tilted zone is being resized; they are used for the preview
     * and committed on ACTION_UP.
     */
    private double mvtopx, mvtopy, mvbtmx, mvbtmy;
    /**
     * adK is the slope used for a tilted-zone resize; 0.0 marks an axis-aligned zone, and the
     * resize code branches on that value.
     */
    double adK;
    double adKInc;
    double adJInc;
    private Path mRoadPath;
    private Paint paint_virtual;
    private Paint cleanPaint, barrierPaint;
    private Paint paint_1;
    private Paint paint_2;
    private Paint paint_ovafbd;
    private Paint paint_mopfbd;
    private Paint paint_whgfbd;
    private Paint paint_fbdStroke;
    private Paint paint_whgStroke;
    private Bitmap chargeBitmap;
    private Path jugPath;
    private Rect srcRect;
    private Rect chRect;
    /**
     * Finger offset from the touch-down point in map-canvas units, updated on every move; drag
     * previews add it to the stored geometry.
     */
    private int trsx;
    private int trsy;
    /**
     * Size of the delete icon after setpicMatrixs scales it; getDstRect and getSaveRect centre
     * rects of this size on a point.
     */
    private static int picW, picH;
    public static int chgWidth, chgHeight;
    private Canvas mCanvas;
    private int transDx;
    private int transDy;
    public static ChargePoint chargePoint;
    private ArrayList<Integer> dataList = new ArrayList<>();
    private RealMapInfo realMapInfo;
    private HistoryInfo800 historyInfo800;
    private RoomKeyCoordinate info;

    public static HashMap<Integer, Paint> drawHm;
    public static HashMap<Integer, Paint> hm;
    public static HashMap<Integer, Paint> hms;
    private RoomCheckInfo roomInfo;
    /**
     * Room markers keyed by id; onDraw draws a checked or unchecked icon into each rect, and
     * compCheckarea toggles the marker that was tapped.
     */
    public static HashMap<Integer, RoomCheckInfo> selectRoomInfoData;
    public static HashMap<Integer, Boolean> rmidHm;

    private int checkWid, checkHei;
    private Rect ckRect;
    private Bitmap room_checked;
    private Bitmap room_unchecked;

    /**
     * 点选区域的坐标参数，通过EventBus发送
     */
    private RoomKeyCoordinate rmCord;

    /**
     * Clears the room markers, recentres on the new live map and redraws. realMapScale reads the
     * static width and height, which onDraw fills in from the measured size.
     */
    public void updateRealMapInfo(RealMapInfo realMapInfo) {
        this.realMapInfo = realMapInfo;
        if (selectRoomInfoData != null) {
            selectRoomInfoData.clear();
        }
        realMapScale();
        invalidate();
    }

    /**
     * autoScale sets curScale, orgScale and mcenterP from the saved map before the redraw is
     * requested.
     */
    public void updateHistoryMap(HistoryInfo800 historyInfo800) {
        this.historyInfo800 = historyInfo800;
        autoScale(historyInfo800);
        invalidate();
    }

    /**
     * With both maps null, both map drawers return at once; the edit lists and room markers are
     * left as they are.
     */
    public void cleanMap() {
        historyInfo800 = null;
        realMapInfo = null;
        invalidate();
    }

    /**
     * Allocates the reusable points, rects and paths, and decodes the icon bitmaps once. Because
     * the lists and scratch points are static, this also resets them for every instance.
     */
    private void init() {
        info = new RoomKeyCoordinate();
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
        centerP = new Point();
        leftP = new Point();
        topP = new Point();
        rightP = new Point();
        bottomP = new Point();
        mvpRect = new Rect();
        mvdRect = new Rect();
        mvrRect = new Rect();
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
        chb_bitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.charge_base);
        del_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.delete);
        pul_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.adjust);
        rot_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.rotate);
        srcRect = new Rect(0, 0, del_bitmap.getWidth(),
                del_bitmap.getHeight());
        chRect = new Rect(0, 0, chb_bitmap.getWidth(),
                chb_bitmap.getHeight());
        iconMatrix = new Matrix();
        Bitmap checked = BitmapFactory.decodeResource(getResources(), R.drawable.ic_checked_orange);
        Bitmap unCheck = BitmapFactory.decodeResource(getResources(),
                R.drawable.clock_aty_unclickable);
        // The scale brings the checked icon to 20 dp wide, and the unchecked icon is scaled by the
        // same factor: an 80 px icon with 20 dp = 40 px gives 0.5.
        float scale = checked.getWidth();
        scale = DisplayUtil.dip2px(context, 20.0F) / scale;
        MyLog.e(TAG, "scale: " + scale);
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scale, scale);
        MyLog.e(TAG, "selectedResource width: " + checked.getWidth() + " height: " + checked.getHeight());
        room_checked = Bitmap.createBitmap(checked, 0, 0,
                checked.getWidth(), checked.getHeight(),
                matrix, true);
        room_unchecked = Bitmap.createBitmap(unCheck, 0, 0,
                unCheck.getWidth(), unCheck.getHeight(),
                matrix, true);
        MyLog.e(TAG, "scale: " + scale);
        MyLog.e(TAG, "room_checked width: " + room_checked.getWidth() + " height: " + room_checked.getHeight());
        ckRect = new Rect(0, 0, room_checked.getWidth(),
                room_checked.getHeight());
        Bitmap chargeBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_charge);
        // Charge icon scaled to 10 dp wide; onDraw centres it on chargePoint.
        scale = (float) DisplayUtil.dip2px(context, 10.0F) / chargeBmp.getWidth();
        iconMatrix.reset();
        iconMatrix.postScale(scale, scale);
        chargeBitmap = Bitmap.createBitmap(chargeBmp, 0, 0, chargeBmp.getWidth(),
                chargeBmp.getHeight(), iconMatrix, true);
        cleanPaint = new Paint();
        cleanPaint.setColor(Color.parseColor("#00BDB5"));
        barrierPaint = new Paint();
        barrierPaint.setColor(Color.parseColor("#9F5948"));
        robotPaint = new Paint();
        robotPaint.setStrokeWidth(20f);
        robotPaint.setColor(0xFFFFFF00);
        doorPaint = new Paint();
        doorPaint.setColor(0xFFFFFF00);
        roadPaint = DisplayUtil.getRoadPaint(Color.WHITE);
        roadPaint.setStrokeWidth(1.0f);
        roadPointPaint = new Paint();
        roadPointPaint.setStrokeWidth(1.0f);
        roadPointPaint.setColor(Color.RED);
        mRoadPath = new Path();
        selectRoomInfoData = new HashMap<>();
    }

    /**
     * Scratch corners shared by all instances; saveRects overwrites them on every call.
     */
    private static Point pointA, pointB, pointC, pointD;

    private void initPaint() {
        cvPaint = DisplayUtil.getMapPaint(getResources().getColor(R.color.color_ac));
        paint_position = DisplayUtil.getHostPaint(getResources().getColor(R.color.position_color));
        paint_virtual = DisplayUtil.getRoadPaint(Color.RED);
        paint_virtual.setStrokeWidth(2.0f);
        paint_ovafbd = DisplayUtil.getFbdPaint();
        paint_mopfbd = DisplayUtil.getFbdPaints();
        paint_whgfbd = DisplayUtil.getWhgPaint();
        paint_whgfbd.setColor(Color.parseColor("#96FFFFFF"));
        paint_fbdStroke = DisplayUtil.getFbdStrokePaint(Color.RED);
        paint_whgStroke = DisplayUtil.getFbdStrokePaint(getResources().getColor(R.color.color_bdb5));
        paint_1 = DisplayUtil.getMapPaint(getResources().getColor(R.color.obstacles_color));
        paint_2 = DisplayUtil.getMapPaint(getResources().getColor(R.color.notclean_color));
        // drawHm and hm are filled by separate calls to the same DisplayUtil method.
        drawHm = DisplayUtil.getdrPainthm(context);
        hm = DisplayUtil.getdrPainthm(context);
        hms = DisplayUtil.getPainthms(context);
    }

    /**
     * Keeps icon sizes and hit margins sensible at every zoom. picScale = 1/scale clamped to [0.2,
     * 0.5], so the on-screen icon factor picScale*scale is 1 for zooms 2 to 5. At zoom 1 icons
     * appear at half size. dis = int(5/scale) capped at 5: zoom 2 gives 2, zoom 10 gives 0. virdis
     * = int(20/scale) clamped to [10, 20]: zoom 1 gives 20, zoom 4 gives 10.
     */
    private void setpicMatrixs(float scale) {
        dis = 5;
        virdis = 20;
        float picScale = 1 / scale;
        if (picScale > 1 / 2.0f) {
            picScale = 1 / 2.0f;
        }
        if (picScale < 1 / 5.0f) {
            picScale = 1 / 5.0f;
        }
        matrixs.reset();
        matrixs.postScale(picScale, picScale);
        dis = (int) (dis / scale);
        dis = dis <= 5 ? dis : 5;
        virdis = (int) (virdis / scale);
        virdis = virdis > 20 ? 20 : virdis;
        virdis = virdis < 10 ? 10 : virdis;

        MyLog.e(TAG, "setpicMatrixs===:" + scale + "," + picScale + "<--->" + picW + "," + picH + "<->" + dis + "<->" + virdis);
        // This scaled copy is made only to measure picW and picH. Every icon is later drawn
        // through rects of that size, so all icons share the delete icon's dimensions.
        Bitmap bt2 = Bitmap.createBitmap(del_bitmap, 0, 0, del_bitmap.getWidth(),
                del_bitmap.getHeight(), matrixs, true);
        picW = bt2.getWidth();
        picH = bt2.getHeight();

        // bt's size becomes chgWidth and chgHeight. drawMap draws the unscaled chb_bitmap into a
        // rect of that size.
        bt = Bitmap.createBitmap(chb_bitmap, 0, 0, chb_bitmap.getWidth(),
                chb_bitmap.getHeight(), matrixs, true);
        chgWidth = bt.getWidth();
        chgHeight = bt.getHeight();
        // The canvas is scaled by the zoom, so a stroke of 2/scale stays 2 px on screen.
        paint_virtual.setStrokeWidth(2 / scale);
    }

    private Paint roadPaint;
    private Paint roadPointPaint;

    /**
     * Draw order is background, map, gesture preview, charge icon, segments, the whgInfoList
     * entries, the zones and room markers, so each later layer is painted over the earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyLog.e(TAG, "onDraw:  ======================>");
        mCanvas = canvas;
        // The static size is taken from the measured size only while one side is still 0, and
        // later instances reuse it.
        if (this.width == 0 || this.height == 0) {
            this.width = getMeasuredWidth();
            this.height = getMeasuredHeight();
        }
        // The clear makes the canvas transparent first, so cvPaint's colour alone decides the
        // background.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPaint(cvPaint);
        // The translation puts mcenterP plus the drag offset at the view centre, and scaling about
        // that centre keeps it there. Example: a 1080x1920 view with mcenterP (300,-600) and no
        // drag translates by (240,1560), so (300,-600) lands on (540,960).
        matrix.reset();
        matrix.postTranslate(this.width / 2 - mcenterP.x + drgx, this.height / 2 - mcenterP
                .y + drgy);
        matrix.postScale(curScale, curScale, this.width / 2, this
                .height / 2);
        canvas.concat(matrix);
        // Recomputed every frame so the icon sizes and hit margins saved by the touch handlers
        // match the current zoom.
        setpicMatrixs(curScale);
        mCanvas.save();
        MyLog.e(TAG, "mcenterP.x: " + mcenterP.x + " drgx: " + drgx + " mcenterP.y：" + mcenterP.y + " drgy: " + drgy);
        drawMap();
        MyLog.e(TAG, "onDraw:  ======================>");
        // The gesture preview is drawn only when the activity is not in unified move mode, which
        // uses touches only to pan and zoom.
        if (!MapEditActivity801.isUnifyMove) {
            doEditMoveOpearate();
        }
        // Cell coordinates times 6, y negated, less half the icon width, so the icon is centred on
        // the point.
        if (chargePoint != null) {
            if (chargePoint.getDisplaySwitch()) {
                int chargePointX = chargePoint.getX() * 6 - chargeBitmap.getWidth() / 2;
                int chargePointY = -chargePoint.getY() * 6 - chargeBitmap.getWidth() / 2;
                mCanvas.drawBitmap(chargeBitmap, chargePointX, chargePointY, null);
            }
        }
        MyLog.e(TAG, "虚拟墙 " + vtInfoList.size());
        // Every segment is drawn. Its buttons appear only while its newAdd flag is set, and the
        // flag is cleared during a frame drawn with mode NONE, so buttons of an entry just added
        // show until the next redraw after the gesture ends.
        if (vtInfoList.size() > 0) {
            for (int i = 0, num = vtInfoList.size(); i < num; i++) {
                VirTualInfo vir = vtInfoList.get(i);
                int[] vData = vir.getVirData();
                canvas.drawLine(vData[0], vData[1], vData[2], vData[3], paint_virtual);
                if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit) {
                    if (vir.isNewAdd()) {
                        drawVirSmallPic(vData[0], vData[1], vData[2], vData[3]);
                        if (mode == NONE) {
                            vir.setNewAdd(false);
                        }
                    }
                }
            }
        }
        MyLog.e(TAG, "划区 " + whgInfoList.size());
        // Entries in whgInfoList get buttons only in isWhgEdit mode, and the same newAdd rule
        // applies.
        if (whgInfoList.size() > 0) {
            for (int i = 0, num = whgInfoList.size(); i < num; i++) {
                ForbiddenInfo fbd = whgInfoList.get(i);
                int[] fData = fbd.getFbdData();
                drawUnifyFbdPath(fData[0], fData[1], fData[2], fData[3],
                        fData[4], fData[5], fData[6], fData[7], fbd.getFbdType());
                if (MapEditActivity801.isWhgEdit) {
                    if (fbd.isNewAdd()) {
                        drawFbdSmallPic(fData[0], fData[1], fData[4], fData[5], fData[6], fData[7]);
                        if (mode == NONE) {
                            fbd.setNewAdd(false);
                        }
                    }
                }
            }
        }
        MyLog.e(TAG, "禁区 " + fbdInfoList.size());
        // Zones get buttons in the segment and zone edit modes; the buttons sit on corners 0, 2
        // and 3.
        if (fbdInfoList.size() > 0) {
            for (int i = 0, num = fbdInfoList.size(); i < num; i++) {
                ForbiddenInfo fbd = fbdInfoList.get(i);
                int[] fData = fbd.getFbdData();
                MyLog.e(TAG, "禁区 " + fbd.getFbdType());
                drawUnifyFbdPath(fData[0], fData[1], fData[2], fData[3],
                        fData[4], fData[5], fData[6], fData[7], fbd.getFbdType());
                if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit) {
                    if (fbd.isNewAdd()) {
                        drawFbdSmallPic(fData[0], fData[1], fData[4], fData[5], fData[6], fData[7]);
                        if (mode == NONE) {
                            fbd.setNewAdd(false);
                        }
                    }
                }
            }
        }
        //绘制点选的区域
        MyLog.e(TAG, "选房 " + selectRoomInfoData.size());
        // Each room rect is in map-canvas coordinates, so the marker moves and scales with the
        // map.
        if (selectRoomInfoData.size() > 0) {
            for (Map.Entry<Integer, RoomCheckInfo> entry : selectRoomInfoData.entrySet()) {
                RoomCheckInfo roomInfo = entry.getValue();
                if (roomInfo.isChecked()) {
                    canvas.drawBitmap(room_checked, ckRect, roomInfo.getRect(), null);
                } else {
                    canvas.drawBitmap(room_unchecked, ckRect, roomInfo.getRect(), null);
                }
            }
        }
    }

    /**
     * The saved map is drawn under the live map, and the charge-base icon goes on top.
     */
    private void drawMap() {
        drawSavePointMap();
        drawRealTimePointMap();
        if (mlastP.x != 0 && mlastP.y != 0) {
            mCanvas.drawBitmap(chb_bitmap, chRect, getDstRects(mlastP.x, mlastP.y), null);
        }
    }

    /**
     * Data holds (type, count) pairs. Counts below 0 get 256 added, so they are read as unsigned
     * bytes. Cells run left to right from (getX, getY), and after getWidth cells the next row
     * starts one y lower. With width 3 and pair (1,5), type 1 fills (X,Y), (X+1,Y), (X+2,Y),
     * (X,Y-1) and (X+1,Y-1). Type 0 cells are skipped, and types above 3 keep the previous colour.
     * An odd-length list throws on the last get.
     */
    private void drawSavePointMap() {
        if (historyInfo800 == null) {
            return;
        }
        Paint cPaint = new Paint();
        cPaint.setStrokeWidth(space);
        // The x and y fields serve as the cell cursor, so their values after drawing are the cell
        // just past the last run.
        x = historyInfo800.getX();
        y = historyInfo800.getY();
        int type, num;
        if (historyInfo800.getData() != null && historyInfo800.getData().size() > 0) {
            for (int i = 0; i < historyInfo800.getData().size(); i += 2) {
                type = historyInfo800.getData().get(i);
                num = historyInfo800.getData().get(i + 1);
                if (num < 0) {
                    num += 256;
                }
                if (type == 0) {
                    cPaint.setColor(Color.parseColor("#f2f2f2"));
                } else if (type == 1) {
                    cPaint.setColor(Color.parseColor("#00BDB5"));
                } else if (type == 2) {
                    cPaint.setColor(Color.parseColor("#9F5948"));
                } else if (type == 3) {
                    cPaint.setColor(Color.YELLOW);
                }
                for (int j = 0; j < num; j++) {
                    if (x - historyInfo800.getX() >= historyInfo800.getWidth()) {
                        x = historyInfo800.getX();
                        y--;
                    }
                    if (type != 0) {
                        // Each cell is a square point 6 units wide, matching space, at (x*6,
                        // -y*6).
                        mCanvas.drawPoint(x * 6, -y * 6, cPaint);
                    }
                    x++;
                }
            }
        }
        mCanvas.save();
    }

    /**
     * Data holds (x, y, type) triples with y negated. Triples with any null entry are skipped.
     * Types 1 to 3 are drawn as points 6 units wide. Type 4 points are joined in list order by
     * road lines, with a red dot at each earlier point and a robot circle at the last one.
     */
    private void drawRealTimePointMap() {
        if (realMapInfo == null) {
            return;
        }
        Point robotPosP = new Point();
        Rect svr = new Rect();
        ArrayList<Integer> rts = realMapInfo.getData();
        if (rts.size() > 0) {
            int type;
            cleanPaint.setStrokeWidth(space);
            barrierPaint.setStrokeWidth(space);
            doorPaint.setStrokeWidth(space);
            Point lastP = null;
            MyLog.e(TAG, " rect.centerX()" + svr.centerX() + " rect.centerY()" + svr.centerY());
            for (int i = 2, size = rts.size(); i < size; i += 3) {
                if (rts.get(i - 2) != null && rts.get(i - 1) != null && rts.get(i) != null) {
                    // These locals hide the x and y fields, but robotPosP below reads the fields.
                    int x = rts.get(i - 2), y = -rts.get(i - 1);
                    type = rts.get(i);
                    if (type == 1) {
                        mCanvas.drawPoint(x * 6, y * 6, cleanPaint);
                        robotPosP.set(this.x, this.y);
                    } else if (type == 2) {
                        mCanvas.drawPoint(x * 6, y * 6, barrierPaint);
                    } else if (type == 3) {
                        mCanvas.drawPoint(x * 6, y * 6, doorPaint);
                    } else if (type == 4) {
                        //画路径线
                        if (lastP != null) {
                            mCanvas.drawLine(lastP.x * 6, lastP.y * 6, x * 6, y * 6, roadPaint);
                            mCanvas.drawCircle(lastP.x * 6, lastP.y * 6, 0.5f, roadPointPaint);
                            lastP.x = x;
                            lastP.y = y;
                        } else {
                            lastP = new Point(x, y);
                        }
                    }
                }
            }
            if (lastP != null) {
                mCanvas.drawCircle(lastP.x * 6, lastP.y * 6, 6, robotPaint);
            }
        }
        mCanvas.save();
    }

    /**
     * Reads the last two entries as x and y and draws a radius-5 dot with y subtracted from 1500;
     * needs at least two entries.
     */
    private void drawPosition(ArrayList<Integer> data) {
        int x = data.get(data.size() - 2);
        int y = data.get(data.size() - 1);
        mCanvas.drawCircle(x, 1500 - y, 5, paint_position);
        mCanvas.save();
    }

    /**
     * The preview runs only in one of the four drawing modes; room-selection mode has nothing to
     * preview.
     */
    private void doEditMoveOpearate() {
        //根据选中模式画虚拟墙或禁区
        if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit ||
                MapEditActivity801.isWhgEdit)   //划区同禁区
            onDrawUnifyVirFbd();
    }

    /**
     * 统一的划虚拟墙和禁区
     */

    private void onDrawUnifyVirFbd() {
        //判断模式(调整，拖动，删除)
        //根据触摸点画相应线或者禁区
        switch (mode) {
            // The stored corners from traverseFbdList are shifted by the finger offset, and the
            // buttons are drawn at the centres of the rects that confirmDRect shifted.
            case DRGFBD: {
                drawUnifyFbdPath(mLeft.x + trsx, mLeft.y + trsy, mTop.x + trsx, mTop.y + trsy,
                        mRight.x + trsx, mRight.y + trsy, mBottom.x + trsx, mBottom.y + trsy, fbdType);
                drawFbdSmallPic(mvdRect.centerX(), mvdRect.centerY(), mvpRect.centerX(), mvpRect.centerY(),
                        mvrRect.centerX(), mvrRect.centerY());
                break;
            }
            case DRGVIR: {
                mCanvas.drawLine(newVirP[0], newVirP[1], newVirP[2], newVirP[3], paint_virtual);
                drawVirSmallPic(newVirP[0], newVirP[1], newVirP[2], newVirP[3]);
                break;
            }
            // Rubber-band preview. A segment runs from the touch-down point to the finger. A zone
            // is axis-aligned, with corners in the order start, (start_x, move_y), finger,
            // (move_x, start_y), and uses the type of the fbdInfo prepared on touch-down.
            case DRAWVIR:
            case DRAWFBD:
                if (MapEditActivity801.isVirEdit) {
                    if (mode == DRAWVIR) {
                        mCanvas.drawLine(start_x, start_y, move_x, move_y, paint_virtual);
                    }
                } else if (MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit ||
                        MapEditActivity801.isWhgEdit) {
                    if (mode == DRAWFBD) {
                        drawUnifyFbdPath((int) start_x, (int) start_y,
                                (int) start_x, (int) move_y, (int) move_x, (int) move_y, (int)
                                        move_x, (int) start_y, fbdInfo.getFbdType());
                    }
                }
                break;
            // The first endpoint stays put and the adjust end follows the finger; the same two
            // points feed the buttons.
            case ADJVIR: {
                mCanvas.drawLine(adjvir_point[0], adjvir_point[1], (int)
                        move_x, (int) move_y, paint_virtual);
                drawVirSmallPic(adjvir_point[0], adjvir_point[1], (int) move_x, (int) move_y);
                break;
            }
            // With adK 0 the zone is axis-aligned: adLeft is fixed and the finger is the opposite
            // corner. Otherwise the two side corners come from the slope math in the move handler.
            case ADJFBD: {       //画调整中的禁区
                if (adK == 0.0) {
                    drawUnifyFbdPath(adLeft.x, adLeft.y, adLeft.x, (int) move_y, (int) move_x,
                            (int) move_y, (int) move_x, adLeft.y, fbdType);
                    drawFbdSmallPic(adLeft.x, adLeft.y, (int) move_x, (int) move_y, (int) move_x,
                            adLeft.y);
                } else {
                    drawUnifyFbdPath(adLeft.x, adLeft.y, (int) mvtopx, (int) mvtopy, (int) move_x,
                            (int) move_y, (int) mvbtmx, (int) mvbtmy, fbdType);
                    drawFbdSmallPic(adLeft.x, adLeft.y, (int) move_x, (int) move_y, (int) mvbtmx, (int) mvbtmy);
                }
                break;
            }
            // rotLeft and the other rotated corners are only set during a ROTFBD move, so this
            // case relies on a move having happened.
            case ROTFBD: {
                drawUnifyFbdPath(rotLeft.x, rotLeft.y, rotTop.x, rotTop.y,
                        rotRight.x, rotRight.y, rotBottom.x, rotBottom.y, fbdType);
                drawFbdSmallPic(rotLeft.x, rotLeft.y, rotRight.x, rotRight.y, rotBottom.x, rotBottom.y);
                break;
            }
        }
    }

    /**
     * Consumes every event. Touch-down and move go either to pan/zoom or to editing, depending on
     * isUnifyMove. ACTION_UP commits the edit, resets the finger flags and saves the drag offset
     * so the next drag continues from it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MyLog.e(TAG, "x: " + event.getX() + " y: " + event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {// 主点按下
                if (MapEditActivity801.isUnifyMove) {
                    initDraging(event);
                } else {
                    doVirtualActionDownOperate(event);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {// 副点按下
                // 记录两个手指第一次的距离
                initZooming(event);
                twoContains = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {// 移动
                if (MapEditActivity801.isUnifyMove) {
                    doDragOrZoom(event);
                } else {
                    doVirtualActionMoveOperate(event);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: // 有手指放开
                // Keeps the zoom reached so far, so the next pinch multiplies from it and does not
                // jump back.
                orgScale = curScale;
                break;
            case MotionEvent.ACTION_UP:// 手指放开
            {
                if (!MapEditActivity801.isUnifyMove) {
                    doVirtualActionUpOperate(event);
                }
                invalidate();
                oneContains = false;
                twoContains = false;
                dx = drgx;
                dy = drgy;
                mode = NONE;
                break;
            }
        }
        return true;
    }

    /**
     * Reads the matrix built by the last onDraw, so the touch point is mapped with the transform
     * that is on screen.
     */
    private void doVirtualActionDownOperate(MotionEvent event) {
        matrix.getValues(values);
        PointF cp = getMatrixValues(event);
        start_x = cp.x;
        start_y = cp.y;
        MyLog.e(TAG, "action down===:" + start_x + "," + start_y + "<-->" + event.getX() + "," + event.getY() + "<->" + MapEditActivity801.isUnifyMove);
        doDownOperate(event);
    }

    /**
     * 按下需要进行的判断
     * 1，是否有虚拟墙或禁区存在
     * 2，空白处点击，添加虚拟墙或禁区
     * 3，是否与虚拟墙或禁区调整点相交，拖动虚拟墙或调整禁区形状
     * 4，是否与虚拟墙或禁区删除点相交，删除虚拟墙或禁区
     */
    private void doDownOperate(MotionEvent event) {
        if (MapEditActivity801.isVirEdit) {
            if (vtInfoList.size() != 0 || fbdInfoList.size() != 0) {
                //先遍历虚拟墙集合，未命中再遍历禁区集合
                oneContains = traverseVirList((int) start_x, (int) start_y)
                        || traverseFbdList(fbdInfoList, (int) start_x, (int) start_y);//第一次是否相交
                firstRemove = oneContains;
                if (firstRemove) {//第一次是否相交为真
                    if (mode == DELVIR) {
                        vtInfoList.remove(remove_virindex);//删除虚拟墙
                    }
                }
                if (oneContains) {
                    if (mode == DELFBD) {
                        fbdInfoList.remove(remove_fbdindex);//删除禁区
                    }
                }
                if (vtInfoList.size() >= virMaxSize) {
                    ToastUtils.showToast(context, context.getString(R.string.vir_max_num));
                }
            }
        } else if (MapEditActivity801.isMopFbdEdit) {   //拖把禁区十个
            downUnifyFbd(fbdInfoList, fbdMaxSize, MOPFBD);
        } else if (MapEditActivity801.isOvaFbdEdit) { //越区禁区十个
            downUnifyFbd(fbdInfoList, fbdMaxSize, OVAFBD);
        } else if (MapEditActivity801.isPatEdit) {
            iscontain = compCheckarea();
            if (!iscontain) {
                initDraging(event);
            }
        } else if (MapEditActivity801.isWhgEdit) {      //划区一个
            downUnifyFbd(whgInfoList, whgMaxSize, WHGFBD);
        }
    }

    /**
     * The first room rect containing the touch toggles its marker. Iteration order over a HashMap
     * is not defined, so which of two overlapping rects wins is not fixed. The same rmCord object
     * is posted each time, with id 0 when unchecked.
     */
    private boolean compCheckarea() {
        //如果点选的点落在了其中一个区域的范围内，那么该区域的选中状态就会改变
        if (selectRoomInfoData.size() > 0) {
            for (Map.Entry<Integer, RoomCheckInfo> entry : selectRoomInfoData.entrySet()) {
                int ke = entry.getKey();
                roomInfo = entry.getValue();
                Rect rect = roomInfo.getRect();
                if (rect.contains((int) start_x, (int) start_y)) {
                    roomInfo.setChecked(!roomInfo.isChecked());
                    if (roomInfo.isChecked()) {
                        rmCord.setIdkey(ke);
                    } else {
                        rmCord.setIdkey(0);
                    }
                    rmCord.setPtRect(rect);
                    EventBus.getDefault().post(rmCord);
                    mode = CHECK;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 按下时处理禁区或划区
     *
     * @param fbdMaxSize  多边形最大值
     * @param type        类型：划区，禁区
     */
    private void downUnifyFbd(ArrayList<ForbiddenInfo> fbdInfoList, int fbdMaxSize, int type) {
        // In isWhgEdit mode only whgInfoList is tested. A new entry is prepared only while the
        // list is empty, and the toast shows when the list is full and nothing was hit.
        if (MapEditActivity801.isWhgEdit) {
            if (fbdInfoList.size() == 0) {       //如果没有禁区
                initfbdast(type);
            } else {
                oneContains = traverseFbdList(fbdInfoList, (int) start_x, (int) start_y);
                //遍历禁区集合
                firstRemove = oneContains;
                if (firstRemove) {      //第一次是否相交为真
                    if (mode == DELFBD) {
                        whgInfoList.remove(remove_fbdindex);
                    }
                }
                if (fbdInfoList.size() >= fbdMaxSize) {
                    if (!oneContains) {
                        ToastUtils.showToast(context, context.getString(R.string.select_area_max_tip));
                    }
                }
            }
        } else {
            // With nothing to hit-test, a new zone of this type is prepared straight away.
            if (vtInfoList.size() == 0 && fbdInfoList.size() == 0) {        //如果没有禁区和虚拟墙
                initfbdast(type);
            } else {
                boolean oneContains1 = traverseVirList((int) start_x, (int) start_y);//遍历虚拟墙集合
                boolean oneContains2 = traverseFbdList(fbdInfoList, (int) start_x, (int) start_y);//遍历禁区集合
                oneContains = oneContains1 || oneContains2;//第一次是否相交
                firstRemove = oneContains;
                if (firstRemove) {//第一次是否相交为真
                    if (mode == DELVIR) {//点击的点在删除按钮内，删除虚拟墙
                        vtInfoList.remove(remove_virindex);
                    }
                }
                if (oneContains) {
                    if (mode == DELFBD) {//点击的点在删除按钮内，删除禁区
                        fbdInfoList.remove(remove_fbdindex);
                    }
                }
                // A new zone is prepared only when no zone was hit and the cap is not reached; a
                // segment hit alone still prepares one.
                if (fbdInfoList.size() >= fbdMaxSize) {
                    if (!oneContains2) {
                        ToastUtils.showToast(context, context.getString(R.string.fbr_max_num));
                    }
                } else {
                    if (!oneContains2) {
                        initfbdast(type);
                    }
                }
            }
        }
    }

    /**
     * addForbiddenToList commits this object on ACTION_UP, so its type is the one the gesture
     * began with.
     */
    private void initfbdast(int type) {
        fbdInfo = new ForbiddenInfo();
        fbdInfo.setFbdType(type);
    }

    /***
     * 遍历相交的虚拟墙集合   调整虚拟墙，拖动虚拟墙，删除虚拟墙
     */
    private boolean traverseVirList(int moveX, int moveY) {
        //遍历已有的虚拟墙集合，判断是否与调整按钮、删除按钮或虚拟墙区域相交
        for (int i = 0; i < vtInfoList.size(); i++) {
            Rect pulRect = vtInfoList.get(i).getPulRect();
            Rect delRect = vtInfoList.get(i).getDelRect();
            Region region = vtInfoList.get(i).getRegion();
            remove_virindex = i;
            if (pulRect.contains(moveX, moveY)) {
                mode = ADJVIR;
                // Kept so the adjust preview and commit can read the fixed first endpoint.
                adjvir_point = vtInfoList.get(i).getVirData();
                return true;
            } else if (delRect.contains(moveX, moveY)) {
                mode = DELVIR;
                MyLog.e(TAG, "bianlijihe shanchu:在矩形内");
                return true;
            } else if (region.contains(moveX, moveY)) {
                mode = DRGVIR;
                drgvir_point = vtInfoList.get(i).getVirData();
                MyLog.e(TAG, "bianlijihe yidong:在矩形内");
                return true;
            }
        }
        return false;
    }

    /***
     * 遍历相交的禁区集合   调整禁区，拖动禁区，删除禁区，旋转禁区
     */
    private boolean traverseFbdList(ArrayList<ForbiddenInfo> fbdList, int moveX, int moveY) {
        //遍历已有的禁区集合，判断是否与禁区相交，再判断是否与删除、调整或旋转按钮相交
        for (int i = 0, size = fbdList.size(); i < size; i++) {
            ForbiddenInfo forbiddenInfo = fbdList.get(i);
            int[] fbdData = forbiddenInfo.getFbdData();
            mLeft.set(fbdData[0], fbdData[1]);
            mTop.set(fbdData[2], fbdData[3]);
            mRight.set(fbdData[4], fbdData[5]);
            mBottom.set(fbdData[6], fbdData[7]);
            Rect delRect = fbdList.get(i).getDelRect();
            Rect pulRect = fbdList.get(i).getPulRect();
            Rect rotRect = fbdList.get(i).getRotRect();
            remove_fbdindex = i;
            fbdType = fbdList.get(i).getFbdType();
            mn = DataUtils.getMaxMin(fbdData);
            jugPath.reset();
            jugPath.moveTo(fbdData[0], fbdData[1]);
            jugPath.lineTo(fbdData[2], fbdData[3]);
            jugPath.lineTo(fbdData[4], fbdData[5]);
            jugPath.lineTo(fbdData[6], fbdData[7]);
            jugPath.close();

            if (compPathArea(moveX, moveY)) {
                mode = DRGFBD;
                // The stored button rects are kept so the drag preview and commit can shift them
                // by the finger offset.
                fbdRect = delRect;
                fbpRect = pulRect;
                fbrRect = rotRect;
                return true;
            } else if (delRect.contains(moveX, moveY)) {
                mode = DELFBD;
                return true;
            } else if (pulRect.contains(moveX, moveY)) {
                mode = ADJFBD;
                doAdjustFb(fbdData);
                return true;
            } else if (rotRect.contains(moveX, moveY)) {
                mode = ROTFBD;
                // Rotation is about the midpoint of corners 0 and 2, the diagonal. The touch-down
                // point is the reference for measuring the angle.
                rotCenterP.set((fbdData[0] + fbdData[4]) / 2, (fbdData[1] + fbdData[5]) / 2);
                centerP.set((fbdData[0] + fbdData[4]) / 2, (fbdData[1] + fbdData[5]) / 2);
                preMoveP.set(moveX, moveY);
                leftP.set(fbdData[0], fbdData[1]);
                topP.set(fbdData[2], fbdData[3]);
                rightP.set(fbdData[4], fbdData[5]);
                bottomP.set(fbdData[6], fbdData[7]);
                return true;
            }
        }
        return false;
    }

    /***
     *  判断点是否在图形内
     *  轴对齐矩形直接比较坐标，否则利用region对象判断
     * @param moveX 触摸点x
     * @param moveY 触摸点y
     */
    private boolean compPathArea(int moveX, int moveY) {
        // Takes the shortcut when corners 0 to 3 form an axis-aligned rectangle in the drawn
        // order. Comparisons are strict, so edges count as outside. Example: (0,0), (0,50),
        // (80,50), (80,0) takes the last inner case and accepts 0<x<80 and 0<y<50.
        if (mLeft.x == mTop.x && mLeft.y == mBottom.y && mRight.x == mBottom.x && mTop.y == mRight.y) {
            if (mLeft.x < mRight.x) {
                if (mTop.y < mBottom.y) {
                    return mLeft.x < moveX && moveX < mRight.x && mTop.y < moveY && moveY < mBottom.y;
                } else {
                    return mLeft.x < moveX && moveX < mRight.x && mBottom.y < moveY && moveY < mTop.y;
                }
            } else {
                if (mTop.y < mBottom.y) {
                    return mRight.x < moveX && moveX < mLeft.x && mTop.y < moveY && moveY < mBottom.y;
                } else {
                    return mRight.x < moveX && moveX < mLeft.x && mBottom.y < moveY && moveY < mTop.y;
                }
            }
        } else {
            // Indexes 1, 3, 0 and 2 of mn give left, top, right and bottom; the region clips the
            // path to that box.
            int left = mn[1], top = mn[3], right = mn[0], bottom = mn[2];
            Region r = new Region(left, top, right, bottom);//构造一个区域
            r.setPath(jugPath, r);//设置区域为该多边形路径
            return r.contains(moveX, moveY);
        }
    }

    /***
     * 禁区调整
     */
    private void doAdjustFb(int[] fbdData) {
        // adLeft is corner 0, the anchor that stays fixed while the adjust button at corner 2 is
        // dragged.
        adLeft.set(fbdData[0], fbdData[1]);
        adK = 0.0;
        // The condition matches the corner layout that rubber-band drawing and axis-aligned
        // resizing produce.
        if (!(fbdData[0] == fbdData[2] && fbdData[1] == fbdData[7] &&
                fbdData[3] == fbdData[5] && fbdData[4] == fbdData[6])) {
            adTop.set(fbdData[2], fbdData[3]);
            // adK is the slope of the edge from the first corner to the second, and adKInc is that
            // edge's y intercept. adJInc is the intercept of the line through adLeft perpendicular
            // to it. The move handler needs all three to place the new corners. For a zone still
            // in its drawn layout none are set, and adK stays 0.0.
            adK = 1.0 * (adTop.y - adLeft.y) / (adTop.x - adLeft.x);
            adKInc = adLeft.y - adK * adLeft.x;
            adJInc = adLeft.y + 1.0 / adK * adLeft.x;
        }
    }

    /**
     * The offset is taken in map-canvas units, so drag previews line up with the finger at any
     * zoom.
     */
    private void doVirtualActionMoveOperate(MotionEvent event) {
        matrix.getValues(values);
        PointF ep = getMatrixValues(event);
        move_x = ep.x;
        move_y = ep.y;
        trsx = (int) (move_x - start_x);
        trsy = (int) (move_y - start_y);
        doMoveOperate(event);
    }

    /**
     * 移动操作
     * 画新的虚拟线
     * 画新的禁区
     * 移动虚拟线
     * 移动禁区
     * 调整禁区形状
     * 拖动地图
     * 缩放地图
     */
    private void doMoveOperate(MotionEvent ev) {
        // Segment and zone edits go through the same handler; for whgInfoList the cap is 1.
        if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit) {
            moveVirFbdOperete(vtInfoList, fbdInfoList, fbdMaxSize);//移动虚拟线
        } else if (MapEditActivity801.isPatEdit) {
            if (!iscontain) {
                doDragOrZoom(ev);
            } else {
                if (mode == CHECK) {
                    invalidate();
                }
            }
        } else if (MapEditActivity801.isWhgEdit) {
            moveVirFbdOperete(vtInfoList, whgInfoList, 1);    //划区最多只能有一个多边形
        }
    }

    /**
     * On the first move after a hit, the item leaves its list so onDraw stops drawing it, and the
     * preview stands in for it. Later moves only update the preview. Delete modes have already
     * removed the item on touch-down. The parameters hide the static lists.
     */
    private void moveVirFbdOperete(ArrayList<VirTualInfo> vtInfoList, ArrayList<ForbiddenInfo> fbdInfoList, int fbdMaxSize) {
        if (oneContains && !twoContains) {
            if (firstRemove) {
                if (mode == DRGVIR || mode == ADJVIR) {
                    removedVir = vtInfoList.remove(remove_virindex);
                    isRemoved = true;
                } else if (mode == DELVIR) {
                    isRemoved = true;
                }
                if (mode == DRGFBD || mode == ROTFBD || mode == ADJFBD) {
                    removedFbd = fbdInfoList.remove(remove_fbdindex);
                    isRemoved = true;
                } else if (mode == DELFBD) {
                    isRemoved = true;
                }
                if (isRemoved) {
                    firstRemove = false;
                }
            }
            if (mode == DRGVIR) { //移动虚拟墙，画的线跟着移动
                // The stored segment shifted by the finger offset: (100,200,300,200) moved by
                // (10,-5) gives (110,195,310,195).
                newVirP[0] = drgvir_point[0] + trsx;
                newVirP[1] = drgvir_point[1] + trsy;
                newVirP[2] = drgvir_point[2] + trsx;
                newVirP[3] = drgvir_point[3] + trsy;
                invalidate();
            } else if (mode == ADJVIR) {
                invalidate();
            } else if (mode == DELVIR) {
                invalidate();
            } else if (mode == DRGFBD) {                    //移动禁区
                // The button rects move with the zone so the preview shows them where they will
                // land.
                confirmDRect(mvdRect, fbdRect);
                confirmDRect(mvpRect, fbpRect);
                confirmDRect(mvrRect, fbrRect);
                invalidate();
            } else if (mode == ADJFBD) {
                //根据斜率计算调整后的矩形顶点
                if (adK != 0.0) {
                    // bJe is the intercept of the line through the finger parallel to the first
                    // edge; bJs is that of its perpendicular. The side corners are where these
                    // meet the two lines through adLeft. Example: adK 1, adLeft (0,0), finger
                    // (10,4) give (7,7) and (3,-3).
                    double bJe = move_y - adK * move_x;
                    double bJs = move_y + 1.0 / adK * move_x;
                    mvtopx = (adKInc - bJs) / (-1.0 / adK - adK);
                    mvtopy = -1.0 / adK * mvtopx + bJs;
                    mvbtmx = (adJInc - bJe) / (adK - -1.0 / adK);
                    mvbtmy = adK * mvbtmx + bJe;
                }
                invalidate();
            } else if (mode == ROTFBD) {        //拖动旋转按钮画矩形
                curMoveP.set(move_x, move_y);
                // Each move rotates the corners from their positions at touch-down by the full
                // angle, so errors do not add up.
                float rotAngle = DataUtils.getDegree(rotCenterP, preMoveP, curMoveP);
                MyLog.e(TAG, "rotAngle: " + rotAngle);
                rotLeft = SettingUtils.obtainRoationPoint(centerP, leftP, rotAngle);
                rotTop = SettingUtils.obtainRoationPoint(centerP, topP, rotAngle);
                rotRight = SettingUtils.obtainRoationPoint(centerP, rightP, rotAngle);
                rotBottom = SettingUtils.obtainRoationPoint(centerP, bottomP, rotAngle);
                invalidate();
            } else if (mode == DELFBD) {
                invalidate();
            }
        } else if (!oneContains && !twoContains) {
            if (MapEditActivity801.isVirEdit) {
                if (vtInfoList.size() < fbdMaxSize) {
                    // 移动画点画线
                    if (Math.abs(trsx) > 20 || Math.abs(trsy) > 20) {
                        mode = DRAWVIR;
                        invalidate();
                    }
                }
            } else if (MapEditActivity801.isOvaFbdEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isWhgEdit) {
                if (fbdInfoList.size() < fbdMaxSize) {  //达到最大禁区数量之后，就不会画禁区矩形了
                    if (Math.abs(trsx) > 20 || Math.abs(trsy) > 20) {
                        mode = DRAWFBD;
                        invalidate();
                    }
                }
            }
        }
    }

    /**
     * Builds a closed four-corner path in the given order and fills it with the paint for the
     * type.
     */
    private void drawUnifyFbdPath(int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, int p4x, int p4y,
                                  int fbdType) {
        MyLog.e(TAG, "type" + fbdType);
        fbdPath.reset();
        fbdPath.moveTo(p1x, p1y);
        fbdPath.lineTo(p2x, p2y);
        fbdPath.lineTo(p3x, p3y);
        fbdPath.lineTo(p4x, p4y);
        fbdPath.close();
        float[] pts = new float[]{p1x, p1y, p2x, p2y, p2x, p2y,
                p3x, p3y, p3x, p3y, p4x, p4y, p4x, p4y, p1x, p1y};
        if (fbdType == OVAFBD) {
            mCanvas.drawPath(fbdPath, paint_ovafbd);
        } else if (fbdType == MOPFBD) {
            mCanvas.drawPath(fbdPath, paint_mopfbd);
        } else if (fbdType == WHGFBD) {
            mCanvas.drawPath(fbdPath, paint_whgfbd);
        } else {
            mCanvas.drawPath(fbdPath, paint_ovafbd);
        }
    }

    /**
     * Writes a shifted copy into the scratch rect and leaves the stored rect unchanged until
     * ACTION_UP.
     */
    private void confirmDRect(Rect rect, Rect fbRect) {
        rect.left = fbRect.left + trsx;
        rect.top = fbRect.top + trsy;
        rect.right = fbRect.right + trsx;
        rect.bottom = fbRect.bottom + trsy;
    }

    /**
     * Icon rect centred on the point: for picW=picH=40 at (100,100) it is (80,80,120,120).
     */
    private static Rect getDstRect(int x, int y) {
        return new Rect(x - picW / 2, y - picH / 2, x + picW / 2, y
                + picH / 2);
    }

    /**
     * Hit rect: the icon rect padded by dis on every side, which gives (75,75,125,125) for the
     * example above with dis 5.
     */
    private static Rect getSaveRect(int x, int y) {
        return new Rect(x - picW / 2 - dis, y - picH / 2 - dis, x + picW / 2 + dis, y
                + picH / 2 + dis);
    }

    /**
     * Charge-base rect sized by chgWidth and chgHeight from setpicMatrixs.
     */
    private static Rect getDstRects(int x, int y) {
        return new Rect(x - chgWidth / 2, y - chgHeight / 2, x + chgWidth / 2, y + chgHeight / 2);
    }

    /**
     * The offset from touch-down to release is passed on as whole map units.
     */
    private void doVirtualActionUpOperate(MotionEvent event) {
        matrix.getValues(values);
        PointF ep = getMatrixValues(event);
        end_x = ep.x;
        end_y = ep.y;
        MyLog.e(TAG, "action up===:" + end_x + "," + end_y + "<-->" + event.getX() + "," + event.getY());
        doUpOperate((int) (end_x - start_x), (int) (end_y - start_y), end_x, end_y, event);
    }

    /**
     * “划虚拟墙”“划禁区”功能 UP动作响应
     */
    private void doUpOperate(int offsetx, int offsety, float endx, float endy, MotionEvent event) {
        if (MapEditActivity801.isVirEdit || MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit) {
            upVirFbdOperate(fbdInfoList, fbdMaxSize, offsetx, offsety, endx, endy);
        } else if (MapEditActivity801.isPatEdit) {
            if (iscontain) {
                iscontain = false;
            }
            mode = NONE;
        } else if (MapEditActivity801.isWhgEdit) {
            upVirFbdOperate(whgInfoList, whgMaxSize, offsetx, offsety, endx, endy);
        }
        invalidate();
    }


    /**
     * Commits an edit of a hit item as a new entry appended to its list, replacing the one removed
     * on the first move. It builds a new segment or zone when nothing was hit. A tap with no move
     * removes nothing, so nothing is committed.
     */
    private void upVirFbdOperate(ArrayList<ForbiddenInfo> fbdList, int fbdMaxSize, int offsetx, int offsety, float endx, float endy) {
        if (oneContains && !twoContains) {
            // The item never left its list, so there is nothing to put back.
            if (!isRemoved) return;
            if (mode == DRGVIR) { //移动虚拟墙，画的线跟着移动
                drgvir_point[0] += offsetx;
                drgvir_point[1] += offsety;
                drgvir_point[2] += offsetx;
                drgvir_point[3] += offsety;
                virtualUniStep(drgvir_point);
            } else if (mode == ADJVIR) {
                adjvir_point[2] = (int) endx;
                adjvir_point[3] = (int) endy;
                virtualUniStep(adjvir_point);
            } else if (mode == DELVIR) {
                mode = NONE;
            } else if (mode == DRGFBD) {                    //移动禁区
                // The stored button rects are shifted in place and reused. ADJFBD and ROTFBD
                // instead rebuild them from the new corners.
                ForbiddenInfo fbdInfo = new ForbiddenInfo();
                int[] fbdPoint = new int[]{mLeft.x + offsetx, mLeft.y + offsety, mTop.x + offsetx,
                        mTop.y + offsety, mRight.x + offsetx, mRight.y + offsety, mBottom.x + offsetx, mBottom.y + offsety};
                fbdInfo.setFbdData(fbdPoint);
                fbdInfo.setNewAdd(true);
                fbdInfo.setFbdType(fbdType);
                rAddDRectToMap(fbdRect);
                rAddDRectToMap(fbpRect);
                rAddDRectToMap(fbrRect);
                fbdInfo.setDelRect(fbdRect);
                fbdInfo.setPulRect(fbpRect);
                fbdInfo.setRotRect(fbrRect);
                judgeForbiddenWithHostAndCharge(fbdPoint);
                fbdList.add(fbdInfo);
                mode = NONE;
            } else if (mode == ADJFBD) {
                ForbiddenInfo fbdInfo = new ForbiddenInfo();
                // The axis-aligned zone gets the released finger as its opposite corner, with the
                // side corners taken from it.
                if (adK == 0.0) {   //平行于X轴或水平线
                    int[] fbdPoint = new int[]{adLeft.x, adLeft.y, adLeft.x, (int)
                            endy, (int) endx, (int) endy, (int) endx, adLeft.y};
                    fbdInfo.setFbdData(fbdPoint);
                    fbdInfo.setNewAdd(true);
                    fbdInfo.setFbdType(fbdType);
                    saveForbidenPicRect(fbdPoint, fbdInfo);
                    judgeForbiddenWithHostAndCharge(fbdPoint);
                } else {
                    int[] fbdPoint = new int[]{adLeft.x, adLeft.y, (int) mvtopx, (int) mvtopy,
                            (int) endx, (int) endy, (int) mvbtmx, (int) mvbtmy};
                    fbdInfo.setFbdData(fbdPoint);
                    fbdInfo.setNewAdd(true);
                    fbdInfo.setFbdType(fbdType);
                    saveForbidenPicRect(fbdPoint, fbdInfo);
                    judgeForbiddenWithHostAndCharge(fbdPoint);
                    // Reset so the next resize starts by assuming an axis-aligned zone until
                    // doAdjustFb says otherwise.
                    adK = 0.0;
                }
                fbdList.add(fbdInfo);
                mode = NONE;
            } else if (mode == DELFBD) {
                mode = NONE;
            } else if (mode == ROTFBD) {
                ForbiddenInfo fbdInfo = new ForbiddenInfo();
                int[] fbdPoint = new int[]{rotLeft.x, rotLeft.y, rotTop.x, rotTop.y,
                        rotRight.x, rotRight.y, rotBottom.x, rotBottom.y};
                fbdInfo.setFbdData(fbdPoint);
                fbdInfo.setNewAdd(true);
                fbdInfo.setFbdType(fbdType);
                saveForbidenPicRect(fbdPoint, fbdInfo);
                judgeForbiddenWithHostAndCharge(fbdPoint);
                fbdList.add(fbdInfo);
                mode = NONE;
            }
            if (isRemoved) isRemoved = false;
            removedVir = null;
            removedFbd = null;
        } else if (oneContains && isRemoved) {
            // A second finger stopped the edit: the item taken out on the first move goes back.
            if (removedVir != null) vtInfoList.add(removedVir);
            if (removedFbd != null) fbdList.add(removedFbd);
            removedVir = null;
            removedFbd = null;
            isRemoved = false;
        } else if (!oneContains && !twoContains) {
            if (MapEditActivity801.isVirEdit) {
                virPoint = new int[]{(int) start_x, (int) start_y,
                        (int) endx, (int) endy};
                if (vtInfoList.size() < fbdMaxSize) {
                    if (Math.abs(endx - start_x) > 20 || Math.abs(endy - start_y) > 20) {
                        addVirtualToList(virPoint);
                    }
                }
            } else if (MapEditActivity801.isMopFbdEdit || MapEditActivity801.isOvaFbdEdit || MapEditActivity801.isWhgEdit) {
                // Corner order matches the layout doAdjustFb treats as axis-aligned, so a fresh
                // zone resizes along the axes.
                fbdPoint = new int[]{(int) start_x, (int) start_y, (int)
                        start_x, (int) endy, (int) endx, (int) endy, (int) endx, (int) start_y};
                if (fbdList.size() < fbdMaxSize) {
                    if (Math.abs(endx - start_x) > 20 || Math.abs(endy - start_y) > 20) {
                        addForbiddenToList(fbdList, fbdPoint);
                    }
                }
            }
        }
    }

    /**
     * Commits the edited segment as a new list entry, with button rects and touch band rebuilt for
     * the current zoom.
     */
    private void virtualUniStep(int[] adjvir_point) {
        //最后根据当前的虚拟墙数据画新的虚拟墙和相应功能区域
        //保存虚拟墙数据，允许调整
        judgeVirtualWithHostAndCharge(adjvir_point[0], adjvir_point[1], adjvir_point[2], adjvir_point[3]);
        VirTualInfo vir = new VirTualInfo();
        vir.setNewAdd(true);
        vir.setVirData(adjvir_point);
        saveRects(adjvir_point, vir);
        vtInfoList.add(vir);
        mode = NONE;
    }

    private int[] newVirP = new int[4];

    /**
     * Delete rect on endpoint 0 and adjust rect on endpoint 1, each padded by dis. The touch band
     * differs by slope. Near-vertical and near-horizontal segments (within 3 units) get a band
     * 2*virdis wide, shortened at both ends by half an icon plus virdis. A slanted segment gets a
     * full-length band virdis wide.
     */
    public static void saveRects(int[] vd, VirTualInfo vir) {
        //根据虚拟墙两端点得到调整、删除按钮区域和虚拟墙的触摸区域
        vir.setPulRect(new Rect(vd[2] - picW / 2 - dis, vd[3] - picH / 2 - dis, vd[2] + picW / 2 + dis, vd[3] + picH / 2 + dis));
        vir.setDelRect(new Rect(vd[0] - picW / 2 - dis, vd[1] - picH / 2 - dis, vd[0] + picW / 2 + dis, vd[1] + picH / 2 + dis));
        //近似竖直的虚拟墙
        if (Math.abs(vd[0] - vd[2]) < 3) {
            if (vd[1] < vd[3]) {
                pointA.set(vd[0] + virdis, vd[1] + picH / 2 + virdis);
                pointB.set(vd[0] + virdis, vd[3] - picH / 2 - virdis);
                pointC.set(vd[0] - virdis, vd[3] - picH / 2 - virdis);
                pointD.set(vd[0] - virdis, vd[1] + picH / 2 + virdis);
            } else {
                pointA.set(vd[0] - virdis, vd[1] - picH / 2 - virdis);
                pointB.set(vd[0] - virdis, vd[3] + picH / 2 + virdis);
                pointC.set(vd[0] + virdis, vd[3] + picH / 2 + virdis);
                pointD.set(vd[0] + virdis, vd[1] - picH / 2 - virdis);
            }
        } else if (Math.abs(vd[1] - vd[3]) < 3) {
            //近似水平的虚拟墙
            if (vd[0] < vd[2]) {
                // Example: (100,200,300,200) with picW 40 and virdis 20 gives a band from x 140 to
                // 260 and y 180 to 220.
                pointA.set(vd[0] + picW / 2 + virdis, vd[1] - virdis);
                pointB.set(vd[2] - picW / 2 - virdis, vd[1] - virdis);
                pointC.set(vd[2] - picW / 2 - virdis, vd[1] + virdis);
                pointD.set(vd[0] + picW / 2 + virdis, vd[1] + virdis);
            } else {
                pointA.set(vd[0] - picW / 2 - virdis, vd[1] + virdis);
                pointB.set(vd[2] + picW / 2 + virdis, vd[1] + virdis);
                pointC.set(vd[2] + picW / 2 + virdis, vd[1] - virdis);
                pointD.set(vd[0] - picW / 2 - virdis, vd[1] - virdis);
            }
        } else {
            //斜线：沿垂直方向偏移得到四个角点
            int spitx = vd[3] - vd[1];
            int spity = vd[2] - vd[0];
            double di = Math.sqrt(spitx * spitx + spity * spity);
            // 获取偏移量，利用斜率
            int offsetX = (int) (Math.abs(virdis / 2 * spitx / di));// x的偏移量
            int offsetY = (int) (Math.abs(virdis / 2 * spity / di));// y偏移量
            // 判断offset的正负
            if (vd[2] > vd[0] && vd[3] < vd[1]) {
                pointA.set(vd[0] - offsetX, vd[1] - offsetY);
                pointB.set(vd[2] - offsetX, vd[3] - offsetY);
                pointC.set(vd[2] + offsetX, vd[3] + offsetY);
                pointD.set(vd[0] + offsetX, vd[1] + offsetY);
            } else if (vd[2] < vd[0] && vd[3] > vd[1]) {
                pointA.set(vd[0] + offsetX, vd[1] + offsetY);
                pointB.set(vd[2] + offsetX, vd[3] + offsetY);
                pointC.set(vd[2] - offsetX, vd[3] - offsetY);
                pointD.set(vd[0] - offsetX, vd[1] - offsetY);
            } else if (vd[2] > vd[0] && vd[3] > vd[1]) {
                pointA.set(vd[0] + offsetX, vd[1] - offsetY);
                pointB.set(vd[2] + offsetX, vd[3] - offsetY);
                pointC.set(vd[2] - offsetX, vd[3] + offsetY);
                pointD.set(vd[0] - offsetX, vd[1] + offsetY);
            } else if (vd[2] < vd[0] && vd[3] < vd[1]) {
                pointA.set(vd[0] - offsetX, vd[1] + offsetY);
                pointB.set(vd[2] - offsetX, vd[3] + offsetY);
                pointC.set(vd[2] + offsetX, vd[3] - offsetY);
                pointD.set(vd[0] + offsetX, vd[1] - offsetY);
            }
        }
        virPath.reset();
        virPath.moveTo(pointA.x, pointA.y);
        virPath.lineTo(pointB.x, pointB.y);
        virPath.lineTo(pointC.x, pointC.y);
        virPath.lineTo(pointD.x, pointD.y);
        virPath.close();
        // The region is clipped to the corners' bounding box, and the path fills it with the band.
        int[] n = DataUtils.getMaxMin(new int[]{pointA.x, pointA.y, pointB.x, pointB.y,
                pointC.x, pointC.y, pointD.x, pointD.y});
        Region r = new Region(n[1], n[3], n[0], n[2]);//构造一个区域
        r.setPath(virPath, r);//设置区域为该多边形路径
        vir.setRegion(r);
    }


    /**
     * Appended with newAdd set, so onDraw shows its buttons once.
     */
    private void addVirtualToList(int[] virPoint) {
        judgeVirtualWithHostAndCharge(virPoint[0], virPoint[1], virPoint[2], virPoint[3]);
        VirTualInfo vir = new VirTualInfo();
        vir.setNewAdd(true);
        vir.setVirData(virPoint);
        saveRects(virPoint, vir);
        vtInfoList.add(vir);
    }

    /**
     * Fills the fbdInfo prepared on touch-down, which keeps its type, and appends it.
     */
    private void addForbiddenToList(ArrayList<ForbiddenInfo> fbdInfoList, int[] fbdPoint) {
        //最后根据当前数据画新禁区和相应功能区域
        //保存禁区数据，允许调整
        judgeForbiddenWithHostAndCharge(fbdPoint);
        fbdInfo.setFbdData(fbdPoint);
        fbdInfo.setNewAdd(true);
        saveForbidenPicRect(fbdPoint, fbdInfo);
        fbdInfoList.add(fbdInfo);
    }

    /**
     * Shifts the stored rect in place by the full gesture offset taken from the float touch
     * points.
     */
    private void rAddDRectToMap(Rect rect) {
        rect.left += (int) (end_x - start_x);
        rect.top += (int) (end_y - start_y);
        rect.right += (int) (end_x - start_x);
        rect.bottom += (int) (end_y - start_y);
    }

    /**
     * Delete button on corner 0, adjust on corner 2, rotate on corner 3, matching drawFbdSmallPic
     * and the handles the touch handlers expect.
     */
    public static void saveForbidenPicRect(int[] fbdData, ForbiddenInfo fbdInfo) {
        fbdInfo.setDelRect(getSaveRect(fbdData[0], fbdData[1]));
        fbdInfo.setPulRect(getSaveRect(fbdData[4], fbdData[5]));
        fbdInfo.setRotRect(getSaveRect(fbdData[6], fbdData[7]));
    }

    private float dx;
    private float dy;

    /**
     * 初始化拖拽地图数据
     */
    private void initDraging(MotionEvent event) {
        startPoint.set(event.getX(), event.getY());
        mode = DRAG;
    }

    /**
     * 初始化偏移坐标缩放地图数据
     */
    private void initZooming(MotionEvent event) {
        oriDis = DataUtils.distance(event);
        //记录两个手指第一次的距离，超过10像素
        if (oriDis > 10f) {
            midPoint = DataUtils.midPoint(event);
            mode = ZOOM;
        }
    }

    /**
     * 移动过程中对地图进行拖拽/缩放
     */
    private void doDragOrZoom(MotionEvent event) {
        if (mode == DRAG) {     //拖拽图片
            drgx = (event.getX() - startPoint.x) / curScale + dx;
            drgy = (event.getY() - startPoint.y) / curScale + dy;
            MyLog.e(TAG, "Draging===:" + drgx + "," + drgy + "<->" + (dx) + "," + (dy));
            invalidate();
        } else if (mode == ZOOM) {      //缩放图片
            MyLog.e(TAG, "Zooming===:" + "<->" + curScale);
            float newDist = DataUtils.distance(event);
            if (newDist > 10f) {
                float scale = newDist / oriDis;
                curScale = scale * orgScale;
                if (curScale >= 10f) {  //最大放大10倍
                    curScale = 10f;
                }
                if (curScale <= minScale) {
                    curScale = minScale;
                }
                invalidate();
            }
        }
    }

    /**
     * 获取当前正确的x,y坐标
     */
    private PointF getMatrixValues(MotionEvent event) {
        float midx = (event.getX() - values[Matrix.MTRANS_X]) / values[Matrix.MSCALE_X];
        float midy = (event.getY() - values[Matrix.MTRANS_Y]) / values[Matrix.MSCALE_X];
        return new PointF(midx, midy);
    }


    /**
     * 画虚拟线点
     */
    private void drawVirSmallPic(int x1, int y1, int x2, int y2) {
        mCanvas.drawBitmap(del_bitmap, srcRect, getDstRect(x1, y1), null);
        mCanvas.drawBitmap(pul_bitmap, srcRect, getDstRect(x2, y2), null);
    }

    /**
     * 画禁区点
     */
    private void drawFbdSmallPic(int x1, int y1, int x2, int y2, int x3, int y3) {
        mCanvas.drawBitmap(del_bitmap, srcRect, getDstRect(x1, y1), null);
        mCanvas.drawBitmap(pul_bitmap, srcRect, getDstRect(x2, y2), null);
        mCanvas.drawBitmap(rot_bitmap, srcRect, getDstRect(x3, y3), null);
    }

    public void autoScale(HistoryInfo800 historyInfo800) {
        int seq = 0;
        // Summing the run lengths, read as unsigned bytes as drawSavePointMap reads them, gives
        // the cell count, and dividing by getWidth() gives the row count. getWidth() must not be
        // 0, since this is integer division.
        for (int i = 0; i < historyInfo800.getData().size(); i += 2) {
            seq += historyInfo800.getData().get(i + 1) & 0xff;
        }
        int height = seq / historyInfo800.getWidth();
        float xscale, yScale;
        // Fits 5/6 of the view width and 3/4 of its height to the map size in canvas units (cells
        // times 6), takes the smaller scale, then clamps it to [minScale, 5]. Example: 1080 px
        // over 100 cells gives 1.5; 1440 px over 60 rows gives 4; so 1.5.
        xscale = width * 5.0f / 6 / historyInfo800.getWidth() / 6;
        yScale = this.height * 3.0f / 4 / height / 6;
        curScale = xscale < yScale ? xscale : yScale;
        int x0 = historyInfo800.getX() + historyInfo800.getWidth() / 2;
        int y0 = historyInfo800.getY() - height / 2;
        // The centre cell is in the middle of the map, with rows counted down from getY, converted
        // to canvas units with y negated.
        mcenterP = new PointF(x0 * 6, -y0 * 6);
        if (curScale >= 5.0f) {
            curScale = 5.0f;
        }
        if (curScale <= minScale) {
            curScale = minScale;
        }
        // The next pinch starts from the fitted scale.
        orgScale = curScale;
    }

    /**
     * Only mcenterP is changed. The centre is the midpoint of the extremes, times 6 with y
     * negated: x from -10 to 30 and y from -20 to 40 give (60,-60).
     */
    private void realMapScale() {
        int x = realMapInfo.getMaxX() - realMapInfo.getMinX();
        int y = realMapInfo.getMaxY() - realMapInfo.getMinY();
        float xscale = 6, yScale = 6;
        if (x > 0) {
            xscale = width * 5 / 6 / x;
        }
        if (y > 0) {
            yScale = height * 5 / 6 / y;
        }
        xscale = xscale > 10 ? 10 : xscale;
        yScale = yScale > 10 ? 10 : yScale;
        Rect rect = new Rect();
        rect.set(realMapInfo.getMaxX() * space, realMapInfo.getMinY() * -space,
                realMapInfo.getMinX() * space, realMapInfo.getMaxY() * -space);
        int centerX = (realMapInfo.getMaxX() + realMapInfo.getMinX()) / 2;
        int centerY = (realMapInfo.getMaxY() + realMapInfo.getMinY()) / 2;
        mcenterP = new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Stores the map data and centre, then sets the zoom to the view side divided by the longer
     * map span, rounded to one decimal and clamped to [minScale, 5]. Example: spans 200 by 100 on
     * a 1080 px wide view give 5.4, then 5. A zero span skips the division but still applies the
     * clamp.
     */
    public static void setEditData(byte[] mapBytes, byte[] slamBytes, PointF mCenterP,
                                   Point mLastP, int maxX, int minX, int maxY, int mixY) {
        CanvasView801.mapBytes = mapBytes;
        CanvasView801.slamBytes = slamBytes;
        CanvasView801.mcenterP = mCenterP;
        mlastP = mLastP;
        int x = maxX - minX, y = maxY - mixY;
        if (x != 0 && y != 0) {
            int big = x;
            if (x < y) {
                big = y;
            }
            double scale = big == x ? width : height;
            scale /= big;
            curScale = new BigDecimal(scale).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        if (curScale >= 5.0f) {
            curScale = 5.0f;
        }
        if (curScale <= minScale) {
            curScale = minScale;
        }
        orgScale = curScale;
    }

    private void judgeForbiddenWithHostAndCharge(int[] fbd) {
    }


    public void judgeVirtualWithHostAndCharge(int start_x, int start_y, int end_x, int end_y) {
    }


}

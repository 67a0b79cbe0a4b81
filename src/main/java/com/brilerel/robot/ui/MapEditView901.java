/*
 * Renders a robot map and lets the user edit virtual walls, four-corner zones and room selection
 * on top of it. Raw SLAM byte buffers and a history type/count list are decoded into two 1500x1500
 * offscreen bitmaps, which onDraw blits through a pan/zoom matrix before drawing walls, zones and
 * their delete/adjust/rotate handles. Touch input follows ACTION_DOWN (hit-test and pick a mode),
 * ACTION_MOVE (update preview fields and invalidate), onDraw (paint the preview) and ACTION_UP
 * (commit or create an item, reset mode to NONE). The edit flags imported from MapEditActivity901
 * pick the behaviour at each step. Walls, zones, room selections and room paints live in static
 * fields that other classes read, and each construction replaces them. Callers set data with
 * setChargePosition, setRealMapData and updateMapidMap; the view size is read lazily on the first
 * draw.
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

import com.glidebitmappool.GlideBitmapPool;
import com.brilerel.robot.R;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.HistoryInfo901;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.entity.RoomKeyCoordinate;
import com.brilerel.robot.entity.VirTualInfo;
import com.brilerel.robot.ui.map.DrawHelper;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SettingUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.brilerel.robot.activity.MapEditActivity901.isMopFbdEdit;
import static com.brilerel.robot.activity.MapEditActivity901.isOvaFbdEdit;
import static com.brilerel.robot.activity.MapEditActivity901.isPatEdit;
import static com.brilerel.robot.activity.MapEditActivity901.isPatNameEdit;
import static com.brilerel.robot.activity.MapEditActivity901.isUnifyMove;
import static com.brilerel.robot.activity.MapEditActivity901.isVirEdit;
import static com.brilerel.robot.activity.MapEditActivity901.isWhgEdit;

public class MapEditView901 extends View implements View.OnTouchListener {
    public static final String TAG = MapEditView901.class.getSimpleName();
    private Context context;
    /**
     * Raw map buffers keyed by string; setRealMapData replaces the whole content and
     * behandedDrawSlamMap parses every value on each full redraw.
     */
    private HashMap<String, byte[]> mSlamBtHm;
    /**
     * Offscreen targets in map coordinates: cells are drawn into them only when no drag, zoom or
     * wall/zone edit is active, and otherwise the last content is blitted again, so panning and
     * editing don't re-decode the map.
     */
    private Bitmap bitmap_slam;
    private Bitmap bitmap_mapid;
    private Canvas canvas_slam;
    private Canvas canvas_mapid;
    private Paint drPt;
    private Paint cvPaint;
    /**
     * drawHm holds the live paint per room id, and its colours are changed by room toggling; hm is
     * read as the default colour and hms as the selected colour for the same id in
     * changeMapRoomColorPat.
     */
    public static HashMap<Integer, Paint> drawHm;
    public static HashMap<Integer, Paint> hm;
    public static HashMap<Integer, Paint> hms;
    private Paint paint_slam, paint_1, paint_2, paint_3;
    private RoomKeyCoordinate rmCord;

    /**
     * Room key to selected flag: keys are history cell types (2 or 11 for the paint-1 room,
     * otherwise paint id plus 10), filled by saveRoomID, flipped by changeMapRoomColorPat, reset
     * by resetPatitionMapData and read by isExistCheckRoom.
     */
    public static HashMap<Integer, Boolean> rmidHm;
    private RoomKeyCoordinate info;

    public static Point mlastP;

    /**
     * Charge base in map coordinates; when either value is 0, drawMap skips the charge icon.
     */
    private int chargeX, chargeY;
    /**
     * Lower zoom bound shared by the auto-fit in setScale and by pinch zoom.
     */
    private float minScale = 0.5f;


    private Paint paint_stroke;
    private Paint paint_door;
    private Paint paint_position;
    private Canvas mCanvas;


    /**
     * Bitmap coordinates of every cell drawn by the latest decode; setToMid sorts them to find the
     * map's bounding box.
     */
    private ArrayList<Integer> xList;
    private ArrayList<Integer> yList;
    /**
     * Bounding-box centre of the map in bitmap coordinates; onDraw translates so this point lands
     * at the view centre.
     */
    private PointF mcenterP;


    /**
     * Caps checked on down, move and up: at most 10 walls, 10 zones in fbdInfoList and 1 zone in
     * whgInfoList, and no new item is started once a cap is reached.
     */
    private final int virMaxSize = 10;
    private final int fbdMaxSize = 10;
    private final int whgMaxSize = 1;

    /**
     * curScale is the current zoom; orgScale is the zoom when a pinch began, used as the base that
     * the finger distance ratio multiplies.
     */
    private float curScale = 1.0f;
    private float orgScale = 1.0f;

    /**
     * Latest touch position converted to map coordinates.
     */
    private float move_x, move_y;
    /**
     * dx/dy hold the pan committed at the last ACTION_UP, and drgx/drgy the live pan in map units
     * used by the matrix.
     */
    private float dx, dy, drgx, drgy;
    private float start_x, start_y;
    private float end_x, end_y;
    private Paint paint_virtual;
    private Paint paint_ovafbd;
    private Paint paint_mopfbd;
    private Paint paint_whgfbd;
    /**
     * Zone type codes stored in ForbiddenInfo; drawUnifyFbdPath picks the fill paint from them.
     */
    private int OVAFBD = 0;
    private int MOPFBD = 1;
    private int WHGFBD = 2;
    private Bitmap del_bitmap;
    private Bitmap pul_bitmap;
    private Bitmap chb_bitmap;
    private Bitmap rot_bitmap;
    /**
     * srcRect takes the delete icon's size and is used as the source for all three handle icons.
     */
    private Rect srcRect;
    private Rect chRect;

    /**
     * Pending new zone: initfbdast creates it on ACTION_DOWN with its type, and addForbiddenToList
     * fills and appends it on ACTION_UP.
     */
    private ForbiddenInfo fbdInfo;
    private int[] fbdPoint;
    private int[] virPoint;
    /**
     * Corners 0 to 3 of the zone last visited by traverseFbdList (the hit zone when there was a
     * hit); drag, adjust and rotate compute from them.
     */
    private Point mLeft, mTop, mRight, mBottom;
    /**
     * Rotated corners, assigned only while moving in ROTFBD mode and read by the preview and by
     * the commit on ACTION_UP.
     */
    private Point rotLeft, rotTop, rotRight, rotBottom;
    PointF rotCenterP;

    private int width;
    private int height;
    /**
     * Makes setToMid auto-fit only once; setScale clears it.
     */
    private boolean isFirstScale;
    /**
     * oneContains means the first finger landed on an existing wall or zone; twoContains means a
     * second finger came down in this gesture, which blocks edit moves.
     */
    private boolean oneContains;
    private boolean twoContains;
    /**
     * Set once the edited item has been taken out of its list for the current gesture, so
     * ACTION_UP knows to add its edited copy back.
     */
    private boolean isRemoved;

    /**
     * Indexes of the last visited wall and zone in their lists, used to remove the hit item;
     * fbdType is that zone's type, reused when it is saved again.
     */
    private int remove_virindex;
    private int remove_fbdindex;
    private int fbdType;

    /**
     * Endpoint data of the wall last visited by traverseVirList; on ACTION_UP it is shifted or has
     * its end moved and is then passed to virtualUniStep.
     */
    private int[] virints;
    private Path jugPath;


    /**
     * Shared item lists: fbdInfoList holds the two kinds of zone edited together with walls,
     * whgInfoList the WHGFBD zone, vtInfoList the walls.
     */
    public static ArrayList<ForbiddenInfo> fbdInfoList;
    public static ArrayList<ForbiddenInfo> whgInfoList;
    public static ArrayList<VirTualInfo> vtInfoList;

    /**
     * Both host and charge positions are set to the charge base by setChargePosition; the paths
     * are radius-10 circles around it used in the zone overlap check.
     */
    private Point hostP;
    private Point chargeP;
    private Path fbdPath;
    private Path host_path;
    private Path charge_path;


    public static PointF rectMid;
    /**
     * Drag start in raw screen pixels, not map coordinates; it gives both the drag delta and the 3
     * px tap test of partition edit.
     */
    PointF startPoint;
    /**
     * Touch point at the rotate-handle press and the current point; the angle between them around
     * rotCenterP drives the rotation.
     */
    PointF preMoveP;
    PointF curMoveP;

    private Point centerP;

    /**
     * True from a hit on ACTION_DOWN until the move handler has done its one-time removal of the
     * edited item.
     */
    private boolean firstRemove;

    /**
     * Preview endpoints of a wall being dragged, computed in moveVirFbdOperete and drawn by
     * onDrawUnifyVirFbd.
     */
    private int[] newVirP = new int[4];
    private int[] keyP;

    private Region fbdRegion;

    /**
     * matrix is rebuilt on every draw and its inverse is applied by hand in getMatrixValues;
     * matrixs only scales the handle icons.
     */
    private Matrix matrix = new Matrix();
    private Matrix matrixs = new Matrix();
    /**
     * The 9 matrix entries; they must be refreshed from matrix before getMatrixValues runs.
     */
    float[] values = new float[9];
    /**
     * Interaction modes; mode starts at 0, which matches none of them, until the first gesture
     * sets one.
     */
    public static final int NONE = 1;
    public static final int DRAG = 2;
    public static final int ZOOM = 3;
    public static final int DRAWVIR = 4;
    public static final int DRAWFBD = 5;
    static final int DRGVIR = 6;
    static final int ADJVIR = 7;
    static final int DELVIR = 8;
    static final int DRGFBD = 9;
    static final int ADJFBD = 10;
    static final int DELFBD = 11;
    static final int ROTFBD = 12;
    int mode = 0;
    HistoryInfo901 historyInfo901;
    /**
     * adK is the slope of zone edge 0-1; adKInc is the intercept of that line through corner 0,
     * and adJInc the intercept of the perpendicular through corner 0.
     */
    double adJInc;
    double adKInc;
    double adK;
    PointF midPoint;
    /**
     * Finger distance at the start of a pinch; the zoom ratio divides by it.
     */
    float oriDis = 1f;


    /**
     * init must run before initPaint and before any touch, since both use the paths, points and
     * bitmaps it allocates.
     */
    public MapEditView901(Context context) {
        super(context);
        this.context = context;
        init();
        initPaint();
        setOnTouchListener(this);
    }

    /**
     * Only stores the history; it is decoded on the next draw that happens outside drag, zoom and
     * wall/zone edit.
     */
    public void updateMapidMap(HistoryInfo901 historyInfo901) {
        this.historyInfo901 = historyInfo901;
    }

    /**
     * Copies the entries into the view's own map, so later changes to the caller's map object
     * don't affect what is decoded.
     */
    public void setRealMapData(HashMap<String, byte[]> map) {
        mSlamBtHm.clear();
        mSlamBtHm.putAll(map);
    }

    /**
     * The host position is set to the charge position too, so wall and zone warnings compare
     * against the same point.
     */
    public void setChargePosition(int cx, int cy) {
        chargeX = cx;
        chargeY = cy;

        chargeP.set(cx, cy);
        hostP.set(cx, cy);

        // charge and host circle path
        charge_path.reset();
        charge_path.addCircle(cx, cy, 10, Path.Direction.CW);
        host_path.reset();
        host_path.addCircle(cx, cy, 10, Path.Direction.CW);
    }

    private void init() {
        isFirstScale = true;
        DrawHelper.getInstance();

        info = new RoomKeyCoordinate();
        jugPath = new Path();
        fbdPath = new Path();
        host_path = new Path();
        charge_path = new Path();

        rectMid = new PointF();
        startPoint = new PointF();
        rotCenterP = new PointF();
        preMoveP = new PointF();
        curMoveP = new PointF();


        hostP = new Point();
        chargeP = new Point();
        mLeft = new Point();
        mTop = new Point();
        mRight = new Point();
        mBottom = new Point();

        centerP = new Point();
        mcenterP = new PointF();
        mlastP = new Point();
        fbdRegion = new Region();
        xList = new ArrayList<>();
        yList = new ArrayList<>();
        vtInfoList = new ArrayList<>();
        whgInfoList = new ArrayList<>();
        fbdInfoList = new ArrayList<>();
        mSlamBtHm = new HashMap<>();
        rmidHm = new HashMap<>();

        rmCord = new RoomKeyCoordinate();
        drPt = new Paint();
        drPt.setFilterBitmap(false);
        drPt.setAntiAlias(false);

        // Two 1500x1500 ARGB bitmaps from GlideBitmapPool; the SLAM decode adds 750 to its origin
        // so its coordinates centre on this canvas.
        bitmap_slam = GlideBitmapPool.getBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
        canvas_slam = new Canvas(bitmap_slam);
        bitmap_mapid = GlideBitmapPool.getBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
        canvas_mapid = new Canvas(bitmap_mapid);

        chb_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.charge_base);
        del_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete);
        pul_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adjust);
        rot_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate);
        srcRect = new Rect(0, 0, del_bitmap.getWidth(), del_bitmap.getHeight());
        chRect = new Rect(0, 0, chb_bitmap.getWidth(), chb_bitmap.getHeight());
    }


    /**
     * drawHm and hm come from two calls to the same helper, and hms holds the selected colours
     * keyed by the same room ids.
     */
    private void initPaint() {
        cvPaint = DisplayUtil.getMapPaint(getResources().getColor(R.color.paint_f2));
        paint_position = DisplayUtil.getHostPaint(getResources().getColor(R.color.position_color));
        paint_virtual = DisplayUtil.getRoadPaint(Color.RED);
        paint_ovafbd = DisplayUtil.getFbdPaint();
        paint_mopfbd = DisplayUtil.getFbdPaints();
        paint_whgfbd = DisplayUtil.getWhgPaint();
        paint_stroke = DisplayUtil.getRoadPaint(Color.RED);
        paint_slam = new Paint();
        paint_1 = DisplayUtil.getMapPaint(getResources().getColor(R.color.obstacles_color));
        paint_3 = DisplayUtil.getMapPaint(getResources().getColor(R.color.notclean_color));
        paint_door = DisplayUtil.getMapPaint(getResources().getColor(R.color.paint_dr));

        drawHm = DisplayUtil.getdrPainthm(context);
        hm = DisplayUtil.getdrPainthm(context);
        hms = DisplayUtil.getPainthms(context);
    }


    /**
     * Scaled handle and charge icon sizes; they are static so the static rect helpers size hit
     * areas to the zoom in effect when an item is saved.
     */
    private static int picW;
    private static int picH;
    public static int chgWidth, chgHeight;

    /**
     * Keeps handles a readable size: ratio is 1/curScale clamped to [0.1, 0.3], e.g. curScale 2
     * gives 0.5, clamped to 0.3; curScale 5 gives 0.2. Stroke width 3/curScale keeps lines about 3
     * screen px.
     */
    private void setpicMatrixs(float curScales) {
        float scaleRatio = 1.0f / curScales;
        if (scaleRatio > 0.3f) {
            scaleRatio = 0.3f;
        }

        if (scaleRatio < 0.1f) {
            scaleRatio = 0.1f;
        }
        matrixs.reset();
        matrixs.postScale(scaleRatio, scaleRatio);
        MyLog.e(TAG, "setpicMatrixs===:" + curScales + "," + scaleRatio + "<--->" + picW + "," + picH + "<->");

        Bitmap resizedBitmap = Bitmap.createBitmap(del_bitmap, 0, 0, del_bitmap.getWidth(), del_bitmap.getHeight(), matrixs, true);
        picW = resizedBitmap.getWidth();
        picH = resizedBitmap.getHeight();

        Bitmap resizedBitmap_c = Bitmap.createBitmap(chb_bitmap, 0, 0, chb_bitmap.getWidth(), chb_bitmap.getHeight(), matrixs, true);
        chgWidth = resizedBitmap_c.getWidth();
        chgHeight = resizedBitmap_c.getHeight();

        paint_virtual.setStrokeWidth(3 / curScales);
        paint_stroke.setStrokeWidth(3 / curScales);
    }

    /**
     * Draw order: clear, clear the offscreen bitmaps only when drawMap will redraw them, fill the
     * background, apply pan/zoom, draw map and previews, then committed walls, WHGFBD zones and
     * the other zones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        if (width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mode != DRAG && mode != ZOOM && !isVirEdit && !isMopFbdEdit && !isOvaFbdEdit && !isWhgEdit) {
            canvas_slam.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas_mapid.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        mCanvas.drawPaint(cvPaint);

        matrix.reset();
        // Translation happens before scaling about the view centre. Example: width 1080, height
        // 1920, mcenterP (750,800), no pan gives translate (-210,160), so (750,800) maps to
        // (540,960), which the scale leaves fixed.
        matrix.postTranslate(width / 2 - mcenterP.x + drgx, height / 2 - mcenterP.y + drgy);
        matrix.postScale(curScale, curScale, (width / 2), (height / 2));
        canvas.concat(matrix);
        // Runs every frame so picW/picH match curScale before any handle rect is drawn or saved.
        setpicMatrixs(curScale);
        drawMap();
        if (!isUnifyMove) {
            doEditMoveOpearate();
        }
        // Handles are drawn only for items flagged newAdd, in the modes checked below; the flag is
        // cleared on a frame drawn while mode is NONE, so handles show until such a frame.
        if (vtInfoList.size() > 0) {
            for (VirTualInfo vti : vtInfoList) {
                int[] vTd = vti.getVirData();
                mCanvas.drawLine(vTd[0], vTd[1], vTd[2], vTd[3], paint_virtual);

                if (isVirEdit || isMopFbdEdit || isOvaFbdEdit) {
                    if (vti.isNewAdd()) {
                        drawVirSmallPic(vTd[0], vTd[1], vTd[2], vTd[3]);
                        if (mode == NONE) {
                            vti.setNewAdd(false);
                        }
                    }
                }
            }
        }

        if (whgInfoList.size() > 0) {
            for (ForbiddenInfo fb : whgInfoList) {
                int[] fbData = fb.getFbdData();
                // fbData holds corners 0 to 3 as x,y pairs; handles sit at corner 0 (delete),
                // corner 2 (adjust) and corner 3 (rotate).
                drawUnifyFbdPath(fbData[0], fbData[1], fbData[2], fbData[3], fbData[4], fbData[5], fbData[6], fbData[7], fb.getFbdType());
                if (isWhgEdit) {
                    if (fb.isNewAdd()) {
                        drawFbdSmallPic(fbData[0], fbData[1], fbData[4], fbData[5], fbData[6], fbData[7]);
                        if (mode == NONE) {
                            fb.setNewAdd(false);
                        }
                    }
                }
            }
        }

        if (fbdInfoList.size() > 0) {
            for (ForbiddenInfo fb : fbdInfoList) {
                int[] fbData = fb.getFbdData();
                drawUnifyFbdPath(fbData[0], fbData[1], fbData[2], fbData[3], fbData[4], fbData[5], fbData[6], fbData[7], fb.getFbdType());
                if (isVirEdit || isMopFbdEdit || isOvaFbdEdit) {
                    if (fb.isNewAdd()) {
                        drawFbdSmallPic(fbData[0], fbData[1], fbData[4], fbData[5], fbData[6], fbData[7]);
                        if (mode == NONE) {
                            fb.setNewAdd(false);
                        }
                    }
                }
            }
        }
    }


    /**
     * The condition matches the one that cleared the offscreen bitmaps in onDraw, so they are
     * either cleared and redrawn or reused untouched.
     */
    private void drawMap() {
        if (mode != DRAG && mode != ZOOM && !isVirEdit && !isMopFbdEdit && !isOvaFbdEdit && !isWhgEdit) {
            behandedDrawSlamMap();
            behandedDrawMapid();
        }

        mCanvas.drawBitmap(bitmap_slam, 0, 0, drPt);
        mCanvas.drawBitmap(bitmap_mapid, 0, 0, drPt);

        // A zero on either axis means no charge base is set.
        if (chargeX != 0 && chargeY != 0) {
            MyLog.e(TAG, "test charge position ondraw:" + chargeX + "," + chargeY);
            mCanvas.drawBitmap(chb_bitmap, chRect, getDstRects(chargeX, chargeY), null);
        }

    }

    /**
     * Each buffer holds x at bytes 2-3, y at 4-5 and a column span at 6-7, then (type, count)
     * pairs from byte 8. Cells fill column by column: y counts down to ymin+1, then x steps left
     * and y resets.
     */
    private void behandedDrawSlamMap() {
        if (mSlamBtHm != null && mSlamBtHm.size() > 0) {
            xList.clear();
            yList.clear();

            for (Map.Entry<String, byte[]> entry : mSlamBtHm.entrySet()) {
                byte[] buffer = entry.getValue();
                MyLog.e(TAG, "drawSlamBytes:" + buffer.length);
                if (buffer.length > 0) {
                    byte[] x0 = new byte[2];
                    x0[0] = buffer[2];
                    x0[1] = buffer[3];

                    byte[] y0 = new byte[2];
                    y0[0] = buffer[4];
                    y0[1] = buffer[5];

                    byte[] y_min0 = new byte[2];
                    y_min0[0] = buffer[6];
                    y_min0[1] = buffer[7];

                    // Example: y=760 and span 3 give ymin 757; a pair with count 5 fills
                    // (x,760),(x,759),(x,758), then resets to 760 and fills (x-1,760),(x-1,759).
                    int x = 750 + DataUtils.bytesToInt(x0, 0);
                    int y = 750 + DataUtils.bytesToInt(y0, 0);
                    int ymin = y - DataUtils.bytesToInt(y_min0, 0);

                    // The x/y fields act as the walk cursor and are reset after each buffer.
                    this.x = x;
                    this.y = y;

                    int j = 8;
                    int len = buffer.length;
                    while (j < len) {
                        int wait_add = 0xff & buffer[j];
                        int repeat_time = buffer[j + 1] & 0xff;

                        // Types matching no branch (0, 3, 5 to 10) keep the paint of the previous
                        // pair; type 3 advances the cursor without drawing.
                        if (wait_add == 1) {
                            paint_slam = paint_1;
                        } else if (wait_add == 2 || wait_add == 11) {
                            paint_slam = drawHm.get(1);
                        } else if (wait_add == 4) {
                            paint_slam = drawHm.get(25);
                        } else if (wait_add > 11) {
                            paint_slam = drawHm.get(wait_add - 10);  //room
                        }

                        for (int i = 0; i < repeat_time; i++) {
                            if (this.y <= ymin) {
                                this.y = y;
                                this.x--;
                            }
                            if (wait_add != 3) {
                                // The y axis is flipped with 1500 - y so larger map y appears
                                // higher on screen.
                                canvas_slam.drawPoint(this.x, 1500 - this.y, paint_slam);

                                xList.add(this.x);
                                yList.add(1500 - this.y);
                            }
                            this.y--;

                        }
                        j += 2;
                    }
                    //last circle
                    this.x = x;
                    this.y = y;
                }
            }
            // Runs after all buffers, so the first auto-fit covers every SLAM cell.
            setToMid();
        }
    }

    int x, y;

    /**
     * draw the history map from its (type, repeat count) list
     */
    private void behandedDrawMapid() {
        // Same column walk as the SLAM decode, starting at max X/max Y with no 750 offset. xList
        // is cleared first, so setToMid here sees only history cells, and it has no effect if the
        // SLAM decode already fitted.
        if (historyInfo901 != null) {
            int mapidMaxX = historyInfo901.getMaxX();
            int mapidMaxY = historyInfo901.getMaxY();
            int mapidMinY = historyInfo901.getMinY();
            ArrayList<Integer> tList = historyInfo901.getTypeList();
            if (tList != null && tList.size() > 0) {
                x1 = mapidMaxX;
                y1 = mapidMaxY;
                xList.clear();
                yList.clear();


                for (int j = 0, len = tList.size(); j < len; j += 2) {
                    int type = tList.get(j);
                    int repeatTime = tList.get(j + 1);
                    if (type == 1) {
                        paint_slam = paint_1;
                    } else if (type == 2 || type == 11) {
                        paint_slam = drawHm.get(1);
                    } else if (type == 4) {
                        paint_slam = drawHm.get(25);
                    } else if (type > 11) {
                        paint_slam = drawHm.get(type - 10);  //room
                    }
                    // Called for every pair, including counts of 0, so each type in the list gets
                    // an entry in rmidHm.
                    saveRoomID(type);
                    for (int i = 0; i < repeatTime; i++) {
                        if (y1 <= mapidMinY) {
                            y1 = mapidMaxY;
                            x1--;
                        }
                        if (type != 3) {
                            canvas_mapid.drawPoint(x1, 1500 - y1, paint_slam);
                            xList.add(x1);
                            yList.add(1500 - y1);
                        }
                        y1--;
                    }
                }
                //last circle
                x1 = mapidMaxX;
                y1 = mapidMaxY;
                setToMid();
            }
        }
    }


    /**
     * Records rooms only in partition edit and ignores types 1 and 3. When type 2 arrives while 11
     * is recorded, 11 is replaced by 2; existing entries are never overwritten, so selections
     * survive redraws.
     */
    private void saveRoomID(int type) {
        if (isPatEdit && type != 1 && type != 3) {
            if (type == 2 || type == 11) {
                if (!rmidHm.containsKey(type)) {
                    if (type == 2 && rmidHm.containsKey(11)) {
                        rmidHm.remove(11);
                        rmidHm.put(2, false);
                    } else {
                        rmidHm.put(type, false);
                    }
                }
            } else {
                if (!rmidHm.containsKey(type)) {
                    rmidHm.put(type, false);
                }
            }
        }
    }


    /**
     * Reached only when isUnifyMove is false; draws the in-progress edit on top of the map.
     */
    private void doEditMoveOpearate() {
        if (isVirEdit || isMopFbdEdit || isOvaFbdEdit || isWhgEdit) {
            onDrawUnifyVirFbd();
        }
    }

    /**
     * DRGFBD shifts the original corners by the finger offset; the axis-aligned ADJFBD case keeps
     * corner 0 and puts the opposite corner under the finger; other ADJFBD cases use the projected
     * corners from moveVirFbdOperete.
     */
    private void onDrawUnifyVirFbd() {
        switch (mode) {
            case DRGVIR:
                drawVirLine(newVirP[0], newVirP[1], newVirP[2], newVirP[3]);
                break;
            case ADJVIR:
                drawVirLine(virints[0], virints[1], (int) move_x, (int) move_y);
                break;
            case DRGFBD:
                drawFbdPath(mLeft.x + trsx, mLeft.y + trsy, mTop.x + trsx, mTop.y + trsy, mRight.x + trsx, mRight.y + trsy, mBottom.x + trsx, mBottom.y + trsy);

                break;
            case ADJFBD:
                if (adK == 0) {
                    drawFbdPath(mLeft.x, mLeft.y, mLeft.x, (int) move_y, (int) move_x, (int) move_y, (int) move_x, mLeft.y);
                } else {
                    drawFbdPath(mLeft.x, mLeft.y, (int) mvtopx, (int) mvtopy, (int) move_x, (int) move_y, (int) mvbtmx, (int) mvbtmy);
                }

                break;
            case ROTFBD:
                drawFbdPath(rotLeft.x, rotLeft.y, rotTop.x, rotTop.y, rotRight.x, rotRight.y, rotBottom.x, rotBottom.y);
                break;
            default:
                if (isVirEdit) {
                    if (mode == DRAWVIR) {
                        mCanvas.drawLine(start_x, start_y, move_x, move_y, paint_virtual);
                    }
                } else if (isMopFbdEdit || isOvaFbdEdit || isWhgEdit) {
                    if (mode == DRAWFBD) {
                        // A new zone is previewed as an axis-aligned rectangle from the down point
                        // to the finger, using the pending zone's type.
                        drawUnifyFbdPath((int) start_x, (int) start_y, (int) start_x, (int) move_y, (int) move_x, (int) move_y, (int) move_x, (int) start_y, fbdInfo.getFbdType());
                    }
                }
                break;
        }
    }

    /**
     * Uses the type of the hit zone and also draws its handles, since an edited zone is out of its
     * list while being changed.
     */
    private void drawFbdPath(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        drawUnifyFbdPath(x0, y0, x1, y1, x2, y2, x3, y3, fbdType);
        drawFbdSmallPic(x0, y0, x2, y2, x3, y3);
    }

    /**
     * Finger offset since ACTION_DOWN in map units, truncated to int.
     */
    private int trsx, trsy;

    private void drawVirLine(int x0, int y0, int x1, int y1) {
        mCanvas.drawLine(x0, y0, x1, y1, paint_virtual);
        drawVirSmallPic(x0, y0, x1, y1);
    }

    /**
     * After sorting, the ends give min/max x and y. Example: x 600..900 and y 500..1100 give
     * centre (750,800) and setScale(300,600).
     */
    private void setToMid() {
        if (isFirstScale) {
            if (xList.size() > 0 && yList.size() > 0) {
                Collections.sort(xList);
                Collections.sort(yList);
                int x0 = xList.get(0);
                int y0 = xList.get(xList.size() - 1);
                int z0 = yList.get(0);
                int e0 = yList.get(yList.size() - 1);
                mcenterP.set((y0 + x0) / 2, (e0 + z0) / 2);
                setScale(y0 - x0, e0 - z0);
            }
        }
    }


    /**
     * Fits the larger map extent to the matching view side, e.g. 300x600 on a 1920 px tall view
     * gives 3.2. An unmeasured view gives 0, clamped to minScale; a zero extent keeps the current
     * scale.
     */
    private void setScale(int mapWidth, int mapHeight) {
        if (mapWidth != 0 && mapHeight != 0) {
            int mapMaxSize = mapWidth > mapHeight ? mapWidth : mapHeight;
            double screenSize = mapMaxSize == mapWidth ? width : height;
            curScale = (float) (screenSize * 1.0 / mapMaxSize);
        }
        if (curScale >= 5) {
            curScale = 5f;
        }
        if (curScale <= minScale) {
            curScale = minScale;
        }
        // Keeps the pinch base in step with the fitted scale.
        orgScale = curScale;

        isFirstScale = false;
        invalidate();
        MyLog.e(TAG, "setMapToMid===:" + width + "," + height + "," + mapWidth + "," + mapHeight
                + "," + curScale + "," + mcenterP.x + "," + mcenterP.y + "<->");
    }

    int x1;
    int y1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK drops the pointer index so second-finger events match the pointer cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (isUnifyMove)
                    initDraging(event);
                else
                    doVirtualActionDownOperate(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch starts only if the first finger missed every item; twoContains then stops
                // edit moves for the rest of the gesture.
                if (!oneContains)
                    initZooming(event);
                twoContains = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isUnifyMove)
                    doDragOrZoom(event);
                else
                    doVirtualActionMoveOperate(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The next pinch multiplies from the scale reached now.
                orgScale = curScale;
                break;
            case MotionEvent.ACTION_UP:
                if (!isUnifyMove)
                    doVirtualActionUpOperate(event);
                invalidate();
                oneContains = false;
                twoContains = false;
                // Keeps the pan so the next drag continues from here instead of jumping back.
                dx = drgx;
                dy = drgy;
                mode = NONE;
                break;

        }

        // Always consumes the event so move and up events keep arriving.
        return true;
    }


    /**
     * Single touch the action of the operation
     */
    private void doVirtualActionDownOperate(MotionEvent event) {
        // The inverse mapping uses the matrix of the last drawn frame.
        matrix.getValues(values);
        PointF p = getMatrixValues(event);
        start_x = p.x;
        start_y = p.y;
        MyLog.e(TAG, "action down===:" + start_x + "," + start_y + "<-->" + event.getX() + "," + event.getY() + "<->" + isUnifyMove);
        doDownOperate(event);
    }

    /**
     * Wall edit does nothing with both lists empty, since a new wall needs no pending object; the
     * cap toast shows on every press once 10 walls exist.
     */
    private void doDownOperate(MotionEvent event) {
        if (isVirEdit) {
            if (vtInfoList.size() == 0 && fbdInfoList.size() == 0) {
                return;
            }
            virfbdUnify(fbdInfoList);
            if (vtInfoList.size() >= virMaxSize) {
                ToastUtils.showToast(context, context.getString(R.string.vir_max_num));
            }
        } else if (isMopFbdEdit) {
            downUnifyFbd(fbdInfoList, fbdMaxSize, MOPFBD);
        } else if (isOvaFbdEdit) {
            downUnifyFbd(fbdInfoList, fbdMaxSize, OVAFBD);
        } else if (isPatEdit) {
            initDraging(event);
        } else if (isWhgEdit) {
            downUnifyFbd(whgInfoList, whgMaxSize, WHGFBD);
        }
    }

    /**
     * WHGFBD zones are hit-tested alone, and a hit delete or drag handle removes the zone at once.
     * In the other modes a pending zone is created only if no zone was hit and the cap isn't
     * reached.
     */
    private void downUnifyFbd(ArrayList<ForbiddenInfo> fbList, int maxNum, int type) {
        if (isWhgEdit) {
            if (fbList.size() != 0) {
                oneContains = traverseFbdList(fbList, (int) start_x, (int) start_y);
                firstRemove = oneContains;
                if (firstRemove) {
                    if (mode == DELFBD || mode == DRGFBD) {
                        whgInfoList.remove(remove_fbdindex);
                    }
                }

                if (fbList.size() >= maxNum) {
                    if (!oneContains) {
                        ToastUtils.showToast(context, context.getString(R.string.whg_max_num));
                    }
                }
            } else {
                initfbdast(type);
            }
        } else {
            if (vtInfoList.size() == 0 && fbList.size() == 0) {
                initfbdast(type);
            } else {
                boolean fontainThrid = virfbdUnify(fbList);
                if (fbList.size() >= maxNum) {
                    if (!fontainThrid) {
                        ToastUtils.showToast(context, context.getString(R.string.fbr_max_num));
                    }
                } else {
                    if (!fontainThrid) {
                        initfbdast(type);
                    }
                }
            }
        }
    }

    /**
     * Walls are scanned first, then zones; if both hit, the zone scan sets mode last and wins.
     * Delete and drag remove the item at once, while adjust and rotate wait for the first move so
     * a tap leaves them in place.
     */
    private boolean virfbdUnify(ArrayList<ForbiddenInfo> fbList) {
        boolean fontainFrist = traverseVirList((int) start_x, (int) start_y);
        boolean fontainThrid = traverseFbdList(fbList, (int) start_x, (int) start_y);
        oneContains = fontainFrist || fontainThrid;
        firstRemove = oneContains;
        if (firstRemove) {
            if (mode == DELVIR || mode == DRGVIR) {
                vtInfoList.remove(remove_virindex);
            }
        }
        if (oneContains) {
            if (mode == DELFBD || mode == DRGFBD) {
                fbList.remove(remove_fbdindex);
            }
        }
        // Only a zone hit is returned, so callers decide about creating a pending zone from it.
        return fontainThrid;
    }


    private void initfbdast(int type) {
        fbdInfo = new ForbiddenInfo();
        fbdInfo.setFbdType(type);
    }

    /**
     * Bounding values of the current zone from DataUtils.getMaxMin; compPathArea reads them as its
     * clip box.
     */
    private int[] maxMin;


    /**
     * The first hit wins, checked per wall in the order adjust handle (end point), delete handle
     * (start point), then the line itself; on a miss virints and remove_virindex point at the last
     * wall.
     */
    private boolean traverseVirList(int border_0, int border_1) {
        for (int i = 0, len = vtInfoList.size(); i < len; i++) {
            virints = vtInfoList.get(i).getVirData();
            remove_virindex = i;
            if (vtInfoList.get(i).getPulRect().contains(border_0, border_1)) {
                mode = ADJVIR;
                return true;
            }
            if (vtInfoList.get(i).getDelRect().contains(border_0, border_1)) {
                mode = DELVIR;
                return true;
            }

            if (DataUtils.getPointToLineDistence(virints[0], virints[1], virints[2], virints[3], border_0, border_1)) {
                mode = DRGVIR;
                return true;
            }
        }
        return false;
    }


    /**
     * Copies each zone's corners, type and index into fields before testing, so after a hit they
     * describe that zone; tests run in the order delete, adjust, rotate handle, then the polygon
     * interior.
     */
    private boolean traverseFbdList(ArrayList<ForbiddenInfo> fbList, int border_0, int border_1) {
        for (int i = 0, len = fbList.size(); i < len; i++) {
            int[] forbidens = fbList.get(i).getFbdData();

            mLeft.set(forbidens[0], forbidens[1]);
            mTop.set(forbidens[2], forbidens[3]);
            mRight.set(forbidens[4], forbidens[5]);
            mBottom.set(forbidens[6], forbidens[7]);


            Rect delRect = fbList.get(i).getDelRect();
            Rect pulRect = fbList.get(i).getPulRect();
            Rect rotRect = fbList.get(i).getRotRect();
            remove_fbdindex = i;

            fbdType = fbList.get(i).getFbdType();

            maxMin = DataUtils.getMaxMin(forbidens);
            jugPath = DataUtils.getPath(jugPath, forbidens);
            if (delRect.contains(border_0, border_1)) {
                mode = DELFBD;
                return true;
            }
            if (pulRect.contains(border_0, border_1)) {
                mode = ADJFBD;
                doAdjustFb(forbidens);
                return true;
            }
            if (rotRect.contains(border_0, border_1)) {
                mode = ROTFBD;
                // Rotation centre is the midpoint of corners 0 and 2 with integer division, e.g.
                // (100,100) and (300,200) give (200,150).
                rotCenterP.set((forbidens[0] + forbidens[4]) / 2, (forbidens[1] + forbidens[5]) / 2);
                centerP.set((forbidens[0] + forbidens[4]) / 2, (forbidens[1] + forbidens[5]) / 2);

                preMoveP.set(border_0, border_1);

                return true;
            }
            boolean fontainThrid = compPathArea(border_0, border_1);
            if (fontainThrid) {
                mode = DRGFBD;
                return true;
            }
        }
        return false;
    }

    /**
     * 判断点是否在Path内
     */
    private boolean compPathArea(int border_0, int border_1) {
        // Region.set takes left, top, right, bottom, so maxMin indexes 1, 3, 0, 2 supply those;
        // setPath then limits the region to the polygon so contains tests the real shape.
        fbdRegion.set(maxMin[1], maxMin[3], maxMin[0], maxMin[2]);
        fbdRegion.setPath(jugPath, fbdRegion);
        boolean in = fbdRegion.contains(border_0, border_1);
        return in;
    }


    private double mvbtmx;
    private double mvbtmy;
    private double mvtopx;
    private double mvtopy;

    private void doAdjustFb(int[] f0) {
        // When the zone is axis-aligned (corner 0 shares x with corner 1 and y with corner 3),
        // edge 0-1 is vertical and the slope would divide by zero. So this sets adK to 0 and
        // returns first, and preview and lift rely on adK being 0.
        if (f0[0] == f0[2] && f0[1] == f0[7] && f0[3] == f0[5] && f0[4] == f0[6]) {
            adK = 0;
            return;
        }
        // Example: corners (0,0),(10,10),(20,0),(10,-10) give adK 1, adKInc 0 and adJInc 0.
        adK = (mTop.y - mLeft.y) * 1.0 / (mTop.x - mLeft.x);
        adKInc = mLeft.y - adK * mLeft.x;
        adJInc = mLeft.y - (-1.0 / adK) * mLeft.x;

    }

    private void doVirtualActionMoveOperate(MotionEvent event) {
        matrix.getValues(values);
        PointF p = getMatrixValues(event);
        move_x = p.x;
        move_y = p.y;
        // Offsets are measured from the down point, not from the previous move, so previews always
        // start from the original item.
        trsx = (int) (move_x - start_x);
        trsy = (int) (move_y - start_y);
        doMoveOperate(event);
    }

    /**
     * Partition edit drags only after the finger moves more than 3 screen px, so a short tap
     * reaches ACTION_UP as a room toggle.
     */
    private void doMoveOperate(MotionEvent event) {
        if (isVirEdit || isMopFbdEdit || isOvaFbdEdit) {
            moveVirFbdOperete(vtInfoList, fbdInfoList, fbdMaxSize);
        } else if (isPatEdit) {
            float distince = DataUtils.distance2Point(event.getX(), event.getY(), startPoint.x, startPoint.y);
            if (distince > 3) {
                doDragOrZoom(event);
            }
        } else if (isWhgEdit) {
            moveVirFbdOperete(vtInfoList, whgInfoList, whgMaxSize);
        }
    }

    /**
     * do single touch OnMove action
     */
    private void moveVirFbdOperete(ArrayList<VirTualInfo> v_, ArrayList<ForbiddenInfo> f_, int max) {
        // Removal is deferred to the first move for adjust and rotate; for delete and drag the
        // item was removed on down, so only the flag is set.
        if (oneContains && !twoContains) {
            if (firstRemove) {
                MyLog.e(TAG, "you hua test moveVirFbdOperete:" + mode + "," + isRemoved);
                switch (mode) {
                    case ADJVIR:
                        v_.remove(remove_virindex);
                        isRemoved = true;
                        break;
                    case DRGVIR:
                    case DELVIR:
                        isRemoved = true;
                        break;
                    case ADJFBD:
                    case ROTFBD:
                        f_.remove(remove_fbdindex);
                        isRemoved = true;
                        break;
                    case DRGFBD:
                    case DELFBD:
                        isRemoved = true;
                        break;
                    default:
                        break;
                }
                if (isRemoved) {
                    firstRemove = false;
                }
            }
            switch (mode) {
                case DRGVIR:
                    newVirP[0] = virints[0] + trsx;
                    newVirP[1] = virints[1] + trsy;
                    newVirP[2] = virints[2] + trsx;
                    newVirP[3] = virints[3] + trsy;

                    invalidate();
                    break;
                case ADJVIR:
                case DELVIR:
                    invalidate();
                    break;
                case DRGFBD:
                    invalidate();
                    break;
                case ADJFBD:
                    if (adK != 0) {
                        // Projects the finger onto the lines through corner 0 to get corners 1 and
                        // 3. Example: with adK 1 and intercepts 0, finger (20,0) gives btmInt -20
                        // and btmJInt 20, so the top corner is (10,10) and the bottom corner
                        // (10,-10).
                        double btmInt = move_y - adK * move_x;
                        double btmk = -1.0 / adK;
                        double btmJInt = move_y - btmk * move_x;

                        mvtopx = (adKInc - btmJInt) / (btmk - adK);
                        mvtopy = btmk * mvtopx + btmJInt;

                        mvbtmx = (adJInc - btmInt) / (adK - btmk);
                        mvbtmy = adK * mvbtmx + btmInt;
                    }
                    invalidate();
                    break;
                case DELFBD:
                    invalidate();
                    break;
                case ROTFBD:
                    curMoveP.set(move_x, move_y);
                    // Each corner is rotated about centerP by the angle swept from the press point
                    // to the current point around rotCenterP.
                    float angle = DataUtils.getDegree(rotCenterP, preMoveP, curMoveP);
                    rotLeft = SettingUtils.obtainRoationPoint(centerP, mLeft, angle);
                    rotTop = SettingUtils.obtainRoationPoint(centerP, mTop, angle);
                    rotRight = SettingUtils.obtainRoationPoint(centerP, mRight, angle);
                    rotBottom = SettingUtils.obtainRoationPoint(centerP, mBottom, angle);
                    invalidate();
                    break;
                default:
                    break;
            }
        } else if (!oneContains && !twoContains) {
            // With no hit, drawing starts once the finger has moved more than 20 map units on
            // either axis, and never once the cap is reached.
            if (isVirEdit) {
                if (v_.size() >= max) {
                    return;
                }
                if (Math.abs(trsx) > 20 || Math.abs(trsy) > 20) {
                    mode = DRAWVIR;
                    invalidate();
                }
            } else if (isMopFbdEdit || isOvaFbdEdit || isWhgEdit) {
                if (f_.size() >= max) {
                    return;
                }
                if (Math.abs(trsx) > 20 || Math.abs(trsy) > 20) {
                    mode = DRAWFBD;
                    invalidate();
                }
            }
        }
    }

    /**
     * Draw a Forbidden zone
     */
    private void drawUnifyFbdPath(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int type) {
        // pts repeats each inner corner so drawLines gets four separate segments closing the
        // outline; a type matching no code gets the outline but no fill.
        int[] fbP = new int[]{x0, y0, x1, y1, x2, y2, x3, y3};
        fbdPath = DataUtils.getPath(fbdPath, fbP);
        float[] pts = new float[]{x0, y0, x1, y1, x1, y1, x2, y2, x2, y2, x3, y3, x3, y3, x0, y0};
        if (type == OVAFBD) {
            mCanvas.drawPath(fbdPath, paint_ovafbd);
        } else if (type == MOPFBD) {
            mCanvas.drawPath(fbdPath, paint_mopfbd);
        } else if (type == WHGFBD) {
            mCanvas.drawPath(fbdPath, paint_whgfbd);
        }
        mCanvas.drawLines(pts, paint_stroke);
    }

    /**
     * A square of the scaled icon size centred on the point; integer division trims odd sizes,
     * e.g. picW 25 gives a 24 px wide rect.
     */
    private static Rect getDstRect(int x, int y) {
        Rect dst = new Rect(x - picW / 2, y - picH / 2, x + picW / 2, y + picH / 2);
        return dst;
    }

    private static Rect getSaveRect(int x, int y) {
        Rect dst = new Rect(x - picW / 2, y - picH / 2, x + picW / 2, y + picH / 2);
        return dst;
    }

    private static Rect getDstRects(int x, int y) {
        Rect dst = new Rect(x - chgWidth / 2, y - chgHeight / 2, x + chgWidth / 2, y + chgHeight / 2);
        return dst;
    }


    /**
     * single touch up action the operation
     */
    private void doVirtualActionUpOperate(MotionEvent event) {
        // values still holds the last drawn matrix, so down, move and up points share one mapping.
        matrix.getValues(values);
        PointF p = getMatrixValues(event);
        end_x = p.x;
        end_y = p.y;
        MyLog.e(TAG, "action up===:" + end_x + "," + end_y + "<-->" + event.getX() + "," + event.getY());
        doUpOperate((int) (end_x - start_x), (int) (end_y - start_y), end_x, end_y, event);

    }

    /**
     * Partition edit treats an up within 3 screen px of the start as a tap and toggles the room
     * under it.
     */
    private void doUpOperate(int minsX, int minsY, float end_x_, float end_y_, MotionEvent event) {
        if (isVirEdit || isMopFbdEdit || isOvaFbdEdit) {
            upVirFbdOperate(fbdInfoList, fbdMaxSize, minsX, minsY, end_x_, end_y_);
        } else if (isPatEdit) {
            float distince = DataUtils.distance2Point(event.getX(), event.getY(), startPoint.x, startPoint.y);
            if (distince < 3) {
                if (isPatEdit) {
                    changeMapRoomColorPat();
                } else if (isPatNameEdit) {

                }
            }
        } else if (isWhgEdit) {
            upVirFbdOperate(whgInfoList, whgMaxSize, minsX, minsY, end_x_, end_y_);

        }

        invalidate();
    }

    /**
     * Partition Edit,change the room color
     */
    private void changeMapRoomColorPat() {
        // The start point in map coordinates is also a pixel of the history bitmap, which is drawn
        // at 0,0; points outside it are ignored.
        if (start_x < 0 || start_y < 0 || start_x >= bitmap_mapid.getWidth() || start_y >= bitmap_mapid.getHeight()) {
            return;
        }
        int stroedColor = bitmap_mapid.getPixel((int) start_x, (int) start_y);
        // Every room paint whose colour equals the pixel is toggled between default and selected
        // colour, and the flag flips with it. Paint id 1 uses key 2, or 11 if 2 is absent; other
        // ids use id + 10, the keys saveRoomID stored.
        for (Map.Entry<Integer, Paint> entry : drawHm.entrySet()) {
            int roomId = entry.getKey();
            Paint rmPint = entry.getValue();

            if (stroedColor == rmPint.getColor()) {
                Paint defPin = hm.get(roomId);
                Paint edtPin = hms.get(roomId);

                if (stroedColor == defPin.getColor()) {
                    rmPint.setColor(edtPin.getColor());
                    if (roomId == 1) {
                        if (rmidHm.containsKey(2)) {
                            rmidHm.put(2, true);
                        } else if (rmidHm.containsKey(11)) {
                            rmidHm.put(11, true);
                        }
                    } else {
                        rmidHm.put(roomId + 10, true);
                    }
                } else {
                    rmPint.setColor(defPin.getColor());
                    if(roomId == 1){
                        if (rmidHm.containsKey(2)) {
                            rmidHm.put(2, false);
                        }else if (rmidHm.containsKey(11)) {
                            rmidHm.put(11, false);
                        }
                    }else{
                        rmidHm.put(roomId + 10, false);
                    }
                }
            }
        }
    }


    /**
     * 虚拟墙
     * 禁区
     */
    private void upVirFbdOperate(ArrayList<ForbiddenInfo> f_, int max, int minsX, int minsY, float end_x_, float end_y_) {
        // A hit item is committed only once it has been taken out of its list: by the first move
        // for adjust and rotate, on down for drag. A drag without movement is re-added unchanged
        // at the end of the list.
        if (oneContains) {
            if (isRemoved || mode == DRGVIR || mode == DRGFBD) {
                switch (mode) {
                    case DRGVIR:
                        // Shifted by the whole finger offset since ACTION_DOWN.
                        virints[0] = virints[0] + minsX;
                        virints[1] = virints[1] + minsY;
                        virints[2] = virints[2] + minsX;
                        virints[3] = virints[3] + minsY;
                        virtualUniStep(virints);
                        break;
                    case ADJVIR:
                        virints[2] = (int) end_x_;
                        virints[3] = (int) end_y_;
                        virtualUniStep(virints);
                        break;
                    // The item was already removed on ACTION_DOWN, so only the mode is reset.
                    case DELVIR:
                        mode = NONE;
                        break;
                    case DRGFBD:
                        fbdPoint = new int[]{mLeft.x + minsX, mLeft.y + minsY, mTop.x + minsX, mTop.y + minsY,
                                mRight.x + minsX, mRight.y + minsY, mBottom.x + minsX, mBottom.y + minsY};
                        saveAfterEditFbd(f_, fbdPoint);
                        mode = NONE;

                        break;
                    case ADJFBD:
                        // Mirrors the preview: the axis-aligned case rebuilds a rectangle from
                        // corner 0 to the finger, and the other case uses the projected corners;
                        // adK is then reset to 0.
                        if (adK == 0) {
                            fbdPoint = new int[]{mLeft.x, mLeft.y, mLeft.x, (int) end_y_, (int) end_x_, (int) end_y_, (int) end_x_, mLeft.y};
                        } else {
                            fbdPoint = new int[]{mLeft.x, mLeft.y, (int) mvtopx, (int) mvtopy, (int) end_x_, (int) end_y_, (int) mvbtmx, (int) mvbtmy};
                            adK = 0;
                        }
                        saveAfterEditFbd(f_, fbdPoint);
                        mode = NONE;
                        break;
                    case DELFBD:
                        mode = NONE;
                        break;
                    case ROTFBD:
                        fbdPoint = new int[]{rotLeft.x, rotLeft.y, rotTop.x, rotTop.y,
                                rotRight.x, rotRight.y, rotBottom.x, rotBottom.y};
                        saveAfterEditFbd(f_, fbdPoint);
                        mode = NONE;
                        break;
                    default:
                        break;
                }
            }

            // Cleared only on a hit, so the next gesture starts without a pending removal.
            if (isRemoved) {
                isRemoved = false;
            }
        } else if (!oneContains && !twoContains) {
            // A new item needs more than 20 map units of travel on either axis and room under the
            // cap.
            if (isVirEdit) {
                virPoint = new int[]{(int) start_x, (int) start_y, (int) end_x_, (int) end_y_};
                if (vtInfoList.size() >= max) {
                    return;
                }
                if (Math.abs(end_x_ - start_x) > 20 || Math.abs(end_y_ - start_y) > 20) {
                    addVirtualToList(virPoint);
                }
            } else if (isMopFbdEdit || isOvaFbdEdit || isWhgEdit) {
                // Corner order matches the rectangle preview: 0 at start, 1 below or above it, 2
                // at the end, 3 beside it.
                fbdPoint = new int[]{(int) start_x, (int) start_y, (int) start_x, (int) end_y_, (int) end_x_, (int) end_y_, (int) end_x_, (int) start_y};
                if (f_.size() >= max) {
                    return;
                }
                if (Math.abs(end_x_ - start_x) > 20 || Math.abs(end_y_ - start_y) > 20) {
                    addForbiddenToList(f_, fbdPoint);
                }
            }
        }
    }

    /**
     * Saves the edit as a new ForbiddenInfo with the hit zone's type and fresh handle rects, and
     * appends it to the end of the list.
     */
    private void saveAfterEditFbd(ArrayList<ForbiddenInfo> f_, int[] f_d) {
        ForbiddenInfo fbInfo = new ForbiddenInfo();
        fbInfo.setFbdData(f_d);
        fbInfo.setModifyed(true);
        fbInfo.setNewAdd(true);
        fbInfo.setFbdType(fbdType);
        saveForbidenPicRect(f_d, fbInfo);
        judgeForbiddenWithHostAndCharge(f_d);
        f_.add(fbInfo);
    }

    /**
     * Same as addVirtualToList, but also resets mode to NONE.
     */
    private void virtualUniStep(int[] virP) {
        judgeVirtualWithHostAndCharge(virP[0], virP[1], virP[2], virP[3]);
        VirTualInfo vti = new VirTualInfo();
        vti.setModifyed(true);
        vti.setNewAdd(true);
        vti.setVirData(virP);
        saveRects(virP, vti);
        vtInfoList.add(vti);
        mode = NONE;
    }

    /**
     * The adjust hit rect is centred on the end point and the delete rect on the start point,
     * sized by picW/picH at the current zoom.
     */
    public static void saveRects(int[] virP, VirTualInfo vti) {
        int x0, y0, x1, y1;
        x0 = virP[0];
        y0 = virP[1];
        x1 = virP[2];
        y1 = virP[3];
        vti.setPulRect(new Rect(x1 - picW / 2, y1 - picH / 2, x1 + picW / 2, y1 + picH / 2));
        vti.setDelRect(new Rect(x0 - picW / 2, y0 - picH / 2, x0 + picW / 2, y0 + picH / 2));
    }

    private void addVirtualToList(int[] virP) {
        judgeVirtualWithHostAndCharge(virP[0], virP[1], virP[2], virP[3]);
        VirTualInfo vti = new VirTualInfo();
        vti.setModifyed(true);
        vti.setNewAdd(true);
        vti.setVirData(virP);
        saveRects(virP, vti);
        vtInfoList.add(vti);
    }

    /**
     * Completes the pending zone from initfbdast, whose type was set on ACTION_DOWN.
     */
    private void addForbiddenToList(ArrayList<ForbiddenInfo> forbid, int[] fbd) {
        judgeForbiddenWithHostAndCharge(fbd);
        fbdInfo.setFbdData(fbd);
        fbdInfo.setModifyed(true);
        fbdInfo.setNewAdd(true);
        saveForbidenPicRect(fbd, fbdInfo);//save del, pul and rot smallPic rects (for click action)
        forbid.add(fbdInfo);
    }

    /**
     * Handle rects sit at corner 0 (delete), corner 2 (adjust) and corner 3 (rotate), the places
     * drawFbdSmallPic draws them.
     */
    public static void saveForbidenPicRect(int[] fbd, ForbiddenInfo fbdInfo1) {
        fbdInfo1.setDelRect(getSaveRect(fbd[0], fbd[1]));
        fbdInfo1.setPulRect(getSaveRect(fbd[4], fbd[5]));
        fbdInfo1.setRotRect(getSaveRect(fbd[6], fbd[7]));
    }

    /**
     * judge virtual wall Bisection with host hostP
     */
    public void judgeVirtualWithHostAndCharge(int start_x, int start_y, int end_x, int end_y) {
        int in = DataUtils.judgeVirAndHostCharge(start_x, start_y, end_x, end_y, hostP, chargeP);
        if (in == 1) {
            ToastUtils.showToast(context, context.getString(R.string.host_close_virtual));
        } else if (in == 2) {
            ToastUtils.showToast(context, context.getString(R.string.charge_close_virtual));
        }
    }

    /**
     * judge point into forbidden Bisection host
     */
    private void judgeForbiddenWithHostAndCharge(int[] fbd) {
        // Result codes 1 to 4 each select a warning; the zone is saved regardless.
        int in = DataUtils.judgeFbdAndHostCharge(fbd, hostP, chargeP, host_path, charge_path);
        if (in == 1) {
            ToastUtils.showToast(context, context.getString(R.string.host_into_forbidden));
        } else if (in == 2) {
            ToastUtils.showToast(context, context.getString(R.string.charge_into_forbidden));
        } else if (in == 3) {
            ToastUtils.showToast(context, context.getString(R.string.host_close_forbidden));
        } else if (in == 4) {
            ToastUtils.showToast(context, context.getString(R.string.charge_close_forbidden));
        }

    }

    public void resetPatitionMapData() {
        // A fresh paint map drops every colour change, and each room keeps its key with the flag
        // set to false.
        drawHm.clear();
        drawHm = DisplayUtil.getdrPainthm(context);
        for (Map.Entry<Integer, Boolean> entry : rmidHm.entrySet()) {
            int key = entry.getKey();
            rmidHm.put(key, false);
        }
        invalidate();
    }

    /**
     * True if any room is selected; an empty map gives false.
     */
    public boolean isExistCheckRoom() {
        for (Map.Entry<Integer, Boolean> entry : rmidHm.entrySet()) {
            boolean checked = entry.getValue();
            if (checked) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single finger drag mode
     */
    private void initDraging(MotionEvent event) {
        // Stores raw screen coordinates; doDragOrZoom divides the delta by curScale itself.
        startPoint.set(event.getX(), event.getY());
        mode = DRAG;
    }

    /**
     * Two finger zoom mode
     */
    private void initZooming(MotionEvent event) {
        // Pinch starts only if the fingers are more than 10 px apart; otherwise mode stays as it
        // was.
        oriDis = DataUtils.distance(event);
        if (oriDis > 10f) {
            midPoint = DataUtils.midPoint(event);
            mode = ZOOM;
        }
    }

    /**
     * do drag or zoom method
     */
    private void doDragOrZoom(MotionEvent event) {
        if (mode == DRAG) {
            // Divided by curScale because the translation comes before the scale in the matrix;
            // e.g. 200 px at scale 2 adds 100 map units to the committed pan.
            drgx = ((event.getX() - startPoint.x) / curScale) + dx;
            drgy = ((event.getY() - startPoint.y) / curScale) + dy;
            MyLog.e(TAG, "Draging===:" + drgx + "," + drgy + "<->" + dx + "," + dy);
            invalidate();
        } else if (mode == ZOOM) {
            MyLog.e(TAG, "Zooming===:" + "<->" + curScale);
            float newDist = DataUtils.distance(event);
            if (newDist > 10f) {
                // Finger distance ratio times the scale at pinch start, e.g. 300/200 x 1.2 = 1.8;
                // pinch allows up to 10, while the auto-fit stops at 5.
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
        float x0, y0;
        // Undoes translate-then-uniform-scale using entries 0, 2 and 5. Example: scale 2 and
        // translation (-500,-600) map touch (540,960) to (520,780).
        x0 = (event.getX() - values[2]) / values[0];
        y0 = (event.getY() - values[5]) / values[0];
        PointF pt = new PointF(x0, y0);
        return pt;
    }


    /**
     * Delete icon at the start point, adjust icon at the end point, matching the hit rects from
     * saveRects.
     */
    private void drawVirSmallPic(int x0, int y0, int x1, int y1) {
        mCanvas.drawBitmap(del_bitmap, srcRect, getDstRect(x0, y0), null);
        mCanvas.drawBitmap(pul_bitmap, srcRect, getDstRect(x1, y1), null);
    }

    /**
     * Icons go at corner 0, corner 2 and corner 3, matching the hit rects from
     * saveForbidenPicRect.
     */
    private void drawFbdSmallPic(int x0, int y0, int x1, int y1, int x2, int y2) {
        mCanvas.drawBitmap(del_bitmap, srcRect, getDstRect(x0, y0), null);
        mCanvas.drawBitmap(pul_bitmap, srcRect, getDstRect(x1, y1), null);
        mCanvas.drawBitmap(rot_bitmap, srcRect, getDstRect(x2, y2), null);
    }

}

/*
 * Shared drawing resources for the map: one lazily created instance holds the Paints and scaled
 * icon Bitmaps that graph drawing asks for, plus the current zoom factor. The map view pushes the
 * zoom through setScale before each draw, and getters read it back: text size is divided by it,
 * and the handle icons switch to a larger variant below 0.75. Most Paints and every Bitmap are
 * built on first request and then cached. The line and rectangle Paints are built in init instead,
 * because their getters use them without a null check.
 */
package com.brilerel.robot.ui.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.brilerel.robot.R;
import com.brilerel.robot.app.MyApplication;
import com.brilerel.robot.utils.DisplayUtil;

public class DrawHelper {
    private static final String TAG = "DrawHelper";
    /**
     * Created in init, not lazily; getLinePaint reapplies anti-aliasing and width 2 on every call.
     */
    private Paint linePaint;//画线
    /**
     * One fill Paint shared by the three area getters; each getter overwrites its color before
     * returning it.
     */
    private Paint rectanglePaint;//画矩形
    private Paint doorPaint;//画门
    private Paint textPaint;//写字
    private Paint robotPaint;//画机器人
    private Paint roadPaint;//机器人路线
    private Paint roadPointPaint;//路线关键点
    private Paint barrierPaint;//障碍物
    private Paint cleanPaint;//清扫区域
    private Paint unCleanPaint;//非清扫区
    private Paint doorSolidPaint;//门
    //虚线
    private Paint doorLinePaint;
    /**
     * Reused by the adjust, rotate and delete icon builders, which reset it before scaling.
     */
    Matrix matrix;

    /**
     * Lazily built grey Paint, stroke width 6; later calls return the same object, so changes a
     * caller makes to it persist.
     */
    public Paint getUnCleanPaint() {
        if (unCleanPaint == null){
            unCleanPaint = new Paint();
            unCleanPaint.setColor(Color.parseColor("#999999"));
            unCleanPaint.setStrokeWidth(6);
        }
        return unCleanPaint;
    }

    //充电桩图片
    private Bitmap chargeBitmap;
    //顶点角度调整的小圈
    private Bitmap checkedBitmap;
    private Bitmap uncheckedBitmap;
    private Bitmap checkedBitmap15;
    private Bitmap uncheckedBitmap15;
    //形状调整
    private Bitmap adjustBitmap;
    //旋转
    private Bitmap rotateBitmap;
    //删除
    private Bitmap delBitmap;


    /**
     * Pixel sizes of 20, 15, 10 and 12 dp for the current screen density, computed once in init
     * from the application context.
     */
    private float dip20;
    private float dip15;
    private float dip10;
    private float dip12;
    //当前比例
    private  float scale = 1.0f;

    public float getScale() {
        return scale;
    }

    public static final int space = 6;
    private DrawHelper(){
        init();
    }


    public Paint getDoorPaint() {
        if (doorPaint == null){
            doorPaint = new Paint();
            doorPaint.setColor(Color.YELLOW);
            doorPaint.setStrokeWidth(6);
        }
        return doorPaint;
    }

    /**
     * Text size is recomputed on every call as dip12 divided by the current scale, so labels keep
     * one on-screen size while the canvas is zoomed. For example, if dip12 is 36 px at scale 2,
     * the size is 18, and the canvas zoom draws it back at 36.
     */
    public Paint getTextPaint() {
        if (textPaint == null){
            textPaint = new Paint();
            textPaint.setColor(Color.YELLOW);
            textPaint.setStrokeWidth(6);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        float dip = dip12 / getScale();
        textPaint.setTextSize(dip);
        return textPaint;
    }

    public Paint getBarrierPaint() {
        if (barrierPaint == null){
            barrierPaint = new Paint();
            barrierPaint.setColor(Color.parseColor("#9F5948"));
            barrierPaint.setStrokeWidth(6);
        }
        return barrierPaint;
    }

    public Paint getCleanPaint() {
        if (cleanPaint == null){
            cleanPaint = new Paint();
            cleanPaint.setColor(Color.parseColor("#00BDB5"));
            cleanPaint.setStrokeWidth(6);
        }
        return cleanPaint;
    }

    public Paint getRobotPaint() {
        if (robotPaint == null){
            robotPaint = new Paint();
            robotPaint.setColor(Color.YELLOW);
        }
        return robotPaint;
    }

    public Paint getRoadPaint() {
        if (roadPaint == null){
            roadPaint = new Paint();
            roadPaint.setColor(Color.WHITE);
            roadPaint.setStrokeWidth(1);
            roadPaint.setStyle(Paint.Style.STROKE);
        }
        return roadPaint;
    }

    public Paint getRoadPointPaint() {
        if (roadPointPaint == null){
            roadPointPaint = new Paint();
            roadPointPaint.setColor(Color.RED);
            roadPointPaint.setStrokeWidth(1);
        }
        return roadPointPaint;
    }

    public Bitmap getChargeBitmap() {
        if (chargeBitmap == null){
           createChargeBitmap();
        }
        return chargeBitmap;
    }

    /**
     * Below scale 0.75 the 15 dp icon is returned, otherwise the 10 dp one. Each size is cached in
     * its own field, so switching zoom back and forth decodes each size at most once.
     */
    public Bitmap getCheckedBitmap() {
        if (getScale() < 0.75){
            if (checkedBitmap15 == null) {
                createCheckedBitmap(dip15);
            }
            return checkedBitmap15;
        }else {
            if (checkedBitmap == null) {
                createCheckedBitmap(dip10);
            }
            return checkedBitmap;
        }
    }
    /**
     * Same size rule and caching as getCheckedBitmap, using the unchecked icon resource.
     */
    public Bitmap getUncheckedBitmap() {
        if (getScale() < 0.75) {
            if (uncheckedBitmap15 == null) {
                createUncheckedBitmap(dip15);
            }
            return uncheckedBitmap15;
        }else{
            if (uncheckedBitmap == null) {
                createUncheckedBitmap(dip10);
            }
            return uncheckedBitmap;
        }
    }
    public Bitmap getAdjustBitmap() {
        if (adjustBitmap == null){
            createAdjustBitmap();
        }
        return adjustBitmap;
    }
    public Bitmap getRotateBitmap() {
        if (rotateBitmap == null){
            createRotateBitmap();
        }
        return rotateBitmap;
    }
    public Bitmap getDelBitmap() {
        if (delBitmap == null){
            createDeleteBitmap();
        }
        return delBitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public  Paint getLinePaint(){
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        return linePaint;
    }
    public Paint getDoorLinePaint(){
        if (doorLinePaint == null){
            doorLinePaint = new Paint();
            doorLinePaint.setAntiAlias(true);
            // Dash pattern of 8 px drawn and 5 px skipped, starting 1 px into the pattern.
            DashPathEffect effects = new DashPathEffect(new float[]{8,5}, 1);
            doorLinePaint.setStrokeWidth(3);
            doorLinePaint.setPathEffect(effects);
            doorLinePaint.setColor(Color.parseColor("#FF9900"));// 虚线颜色
        }
        return doorLinePaint;
    }
    public Paint getDoorSolidPaint(){
        if (doorSolidPaint == null){
            doorSolidPaint = new Paint();
            doorSolidPaint.setAntiAlias(true);
            doorSolidPaint.setStrokeWidth(5);
            doorSolidPaint.setColor(Color.parseColor("#FF9900"));// 实线颜色
            // Round caps extend each end of the door segment by half the 5 px stroke.
            doorSolidPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        return doorSolidPaint;
    }


    /**
     * The color string's first byte is alpha, so this and the next two getters give translucent
     * fills. All three return the same Paint, so a caller must draw with it before asking for
     * another of these colors.
     */
    public Paint getMopForbiddenPaint(){
        rectanglePaint.setColor(Color.parseColor("#999f5948"));
        return rectanglePaint;
    }
    public Paint getCleanForbiddenPaint(){
        rectanglePaint.setColor(Color.parseColor("#99F0939f"));
        return rectanglePaint;
    }
    public Paint getSelectAreaPaint(){
        rectanglePaint.setColor(Color.parseColor("#96FFFFFF"));
        return rectanglePaint;
    }


    private static DrawHelper instance;
    /**
     * Double-checked creation under the class lock; the first call runs init, which needs the
     * application instance to exist already.
     */
    public static DrawHelper getInstance(){
        if (instance == null){
            synchronized (DrawHelper.class){
                if (instance == null){
                    instance = new DrawHelper();
                }
            }
        }
        return instance;
    }
    /**
     * Must run before any getter: getLinePaint and the three area getters dereference linePaint
     * and rectanglePaint without creating them.
     */
    private void init(){
        dip20 = DisplayUtil.dip2px(MyApplication.getInstance(),20);
        dip15 = DisplayUtil.dip2px(MyApplication.getInstance(),15);
        dip10 = DisplayUtil.dip2px(MyApplication.getInstance(),10);
        dip12 = DisplayUtil.dip2px(MyApplication.getInstance(),12);
        matrix = new Matrix();
        linePaint = new Paint();
        linePaint.setColor(Color.RED);

        rectanglePaint = new Paint();
        rectanglePaint.setStrokeWidth(5);
        rectanglePaint.setStyle(Paint.Style.FILL);
    }


    /**
     * The icon is scaled uniformly so its width becomes dip10 and its aspect ratio is kept. For
     * example, a 60 px wide image with dip10 = 30 gets factor 0.5, so a 60×80 image becomes 30×40.
     * The final true enables filtering while scaling.
     */
    private void createChargeBitmap(){
        Bitmap tempBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                R.drawable.icon_charge);
        float scale = dip10 /  tempBitmap.getWidth() ;
        Matrix mMatrix = new Matrix();
        mMatrix.setScale(scale, scale);
        chargeBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                tempBitmap.getWidth(), tempBitmap.getHeight(), mMatrix, true);
    }
    /**
     * The target field is chosen by size: any dimension up to dip10 fills checkedBitmap, and a
     * larger one (dip15) fills checkedBitmap15. The getter's cache check therefore only works when
     * it passes dip10 or dip15.
     */
    private void createCheckedBitmap(float mDimension){
        Bitmap tempBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                R.drawable.ic_checked_orange);
        float scale = mDimension / tempBitmap.getWidth();
        Matrix mMatrix = new Matrix();
        mMatrix.setScale(scale, scale);
        if (mDimension <= dip10){
            checkedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                    tempBitmap.getWidth(), tempBitmap.getHeight(), mMatrix, true);
        }else{
            checkedBitmap15 = Bitmap.createBitmap(tempBitmap, 0, 0,
                    tempBitmap.getWidth(), tempBitmap.getHeight(), mMatrix, true);
        }

    }
    /**
     * Same size-based choice of field as createCheckedBitmap, filling uncheckedBitmap or
     * uncheckedBitmap15.
     */
    private void createUncheckedBitmap(float mDimension){
        Bitmap tempBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                R.drawable.clock_aty_unclickable);
        float scale = mDimension / tempBitmap.getWidth();
        Matrix mMatrix = new Matrix();
        mMatrix.setScale(scale, scale);
        if (mDimension <= dip10){
            uncheckedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                    tempBitmap.getWidth(), tempBitmap.getHeight(), mMatrix, true);
        }else {
            uncheckedBitmap15 = Bitmap.createBitmap(tempBitmap, 0, 0,
                    tempBitmap.getWidth(), tempBitmap.getHeight(), mMatrix, true);
        }

    }
    /**
     * Scales the icon to dip10 wide through the shared matrix; the rotate and delete builders
     * below follow the same steps.
     */
    private void createAdjustBitmap(){
        Bitmap tempBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                R.drawable.adjust);
        float scale = dip10 / tempBitmap.getWidth() ;
        matrix.reset();
        matrix.setScale(scale, scale);
        adjustBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
    }
    private void createRotateBitmap(){
        Bitmap tempBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                R.drawable.rotate);
        float scale = dip10 / tempBitmap.getWidth() ;
        matrix.reset();
        matrix.setScale(scale, scale);
        rotateBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
    }
    private void createDeleteBitmap(){
        Bitmap tempBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                R.drawable.delete);
        float scale = dip10 / tempBitmap.getWidth() ;
        matrix.reset();
        matrix.setScale(scale, scale);
        delBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
    }
}

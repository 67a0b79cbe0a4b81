/*
 * Shows a cleaning-history map with the start and stop reasons passed in by the launching intent,
 * plus pan and pinch-zoom. onCreate binds views before getData, which writes the reason labels,
 * then decodeData joins the Base64 chunks into one array whose first two bytes give the line
 * length. The rest is run-length coded as pairs of cell state and repeat count. Once the view is
 * laid out, onWindowFocusChanged counts wrapped lines, picks a cell size and draws each cell as a
 * point on a transparent bitmap centred on the view.
 */
package com.brilerel.robot.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.DataUtils;

import java.util.ArrayList;

public class HistoryDetailActivity_790 extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = HistoryDetailActivity_790.class.getSimpleName();
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint; // 画笔对象
    private ImageView image_back , imageView;
    /**
     * Paint colours indexed by cell state: 0 transparent, 1 and 2 the two resource colours.
     */
    private ArrayList<Integer> colors;
    private ArrayList<String> mapList;
    private int lineCount;
    private int startX;
    private int startY;
    private int width;
    private int height;
    /**
     * Cell pitch in pixels: the smaller of xSpace and ySpace, capped at 10.
     */
    private float SPACE = 10;
    /**
     * Joined map data: two header bytes, then (state, count) pairs.
     */
    private byte[] bytes;
    private int start_reason;
    private int stop_reason;
    private TextView tv_start_reason, tv_stop_reason;

    static final int NONE = 1;
    static final int DRAG = 2;
    static final int ZOOM = 3;
    int mode = NONE;
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    PointF downPoint = new PointF();
    PointF midPoint = new PointF();
    float oriDis = 1f;
    float xSpace = 10, ySpace = 10;
    // 初始化缩放比例
    float scale = 1f, originalScale = 1;
    float originalX, originalY;
    float dragX, dragY;
    float [] values;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_790);
        initView();
        getData();
        decodeData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus with no bitmap, since the view's size is zero before layout.
        if(hasFocus && bitmap == null) {

            width = imageView.getWidth();
            height = imageView.getHeight();

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.translate(width/2, height/2); // 坐标原点
            // CLEAR mode wipes the new bitmap to fully transparent, so undrawn areas show whatever
            // lies behind the ImageView.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            byte[] bysLength = new byte[2];
            bysLength[0] = bytes[0];
            bysLength[1] = bytes[1];
            lineCount = DataUtils.bytesToInt2(bysLength,0);

            int column = 0, line = 0;
            // 找出X轴最大列数
            for(int i = 2; i <= bytes.length - 2 ; i=i+2) {
                byte[] bLength = new byte[2];
                // With a zero high byte the count comes from the single byte at i + 1 alone.
                bLength[0] = 0;
                bLength[1] = bytes[i + 1];
                int mLength = DataUtils.bytesToInt2(bLength,0);
                for(int j = 0 ; j < mLength ; j++) {
                    if(line < lineCount) {
                        line ++;
                    } else {
                        column ++;
                        line = 1;
                    }
                }
            }

            if(lineCount > 0) {
                // Integer arithmetic truncates before the value is stored as float: width 1080 and
                // lineCount 100 give 810 / 100 = 8.
                xSpace = width * 3 / 4 / lineCount;
            }

            if(column > 0) {
                ySpace = height * 3 / 4 / column;
            }

            // The smaller pitch keeps cells square and the grid inside three quarters of both
            // sides; with 8 and 24 the pitch is 8 and the stroke 7, leaving a one-pixel gap.
            SPACE = xSpace > ySpace ? ySpace : xSpace;
            SPACE = SPACE > 10 ? 10 : SPACE;

            paint.setStrokeWidth(SPACE - 1); // 画笔宽度

            /*x 起始位置*/
            startX = lineCount / 2;

            /*y 起始位置*/
            startY = column / 2;

            // startX and startY are half the line length and half the wrap count, so the grid
            // straddles the origin: with lineCount 100, x indices run 50 down to -49, and each
            // later line sits one pitch higher.
            int linTemp = 0;
            int groupTemp = 0;

            // Second pass over the same pairs: the colour is set once per run, then count points
            // are drawn; linTemp is the position within a line and groupTemp the line index.
            for(int i = 2; i <= bytes.length - 2 ; i=i+2) {
                byte in = bytes[i];
                // States 3 and 4 are drawn with the colour at index 2.
                if (in == 4||in == 3) {
                    in = 2;
                }
                paint.setColor(colors.get(in));
                byte[] bLength = new byte[2];
                bLength[0] = 0;
                bLength[1] = bytes[i + 1];
                int mLength = DataUtils.bytesToInt2(bLength, 0);
                for (int j = 0; j < mLength; j++) {
                    /*打印点,旋转后坐标x轴逆时针旋转90度为坐标原点*/
                    if (linTemp < lineCount) {
                        canvas.drawPoint((startX - linTemp) * SPACE, (startY - groupTemp) * SPACE, paint);
                        linTemp = linTemp + 1;
                    } else {
                        /*为了做沿X轴对称*/
                        groupTemp = groupTemp + 1; // 列数加1
                        // On a wrap the first cell of the new line is drawn at index 0 at once,
                        // hence linTemp restarts at 1.
                        canvas.drawPoint((startX - 0) * SPACE, (startY - groupTemp) * SPACE, paint);
                        linTemp = 1;
                    }
                }
            }
            canvas.save();
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 解码数据
     */
    private void decodeData() {
        // A single chunk is used as is; otherwise the first keeps its two-byte header and each
        // later chunk is appended without its first two bytes. A null or empty list leaves bytes
        // null.
        if(mapList != null) {
            if(mapList.size() == 1) {
                bytes = Base64.decode(mapList.get(0), Base64.DEFAULT);
            }else{
                for(int i = 0 ; i < mapList.size() ; i++) {
                    if(i == 0) {
                        bytes = Base64.decode(mapList.get(0), Base64.DEFAULT);
                    }else{
                        byte[] b = Base64.decode(mapList.get(i), Base64.DEFAULT);
                        bytes = concat(bytes, b, 2);
                    }
                }
            }
        }
    }

    private void getData() {
        Intent intent = getIntent();
        if(intent!=null) {
            Bundle extras = intent.getExtras();
            if(extras!=null) {
                mapList = extras.getStringArrayList("mapList");
                // Bundle.getInt gives 0 for a missing key, and the reason helpers map 0, like any
                // value outside 1..6, to their first string.
                start_reason = extras.getInt("start_reason");
                stop_reason = extras.getInt("stop_reason");
                tv_start_reason.setText(getString(R.string.history_aty_start_reason, getStartStr(start_reason)));
                tv_stop_reason.setText(getString(R.string.history_aty_stop_reason, getStopStr(stop_reason)));
            }
        }
    }

    private void initView() {
        values = new float[9];
        tv_start_reason = (TextView) findViewById(R.id.tv_start_reason);
        tv_stop_reason = (TextView) findViewById(R.id.tv_stop_reason);
        colors = new ArrayList<>();
        paint = new Paint();
        colors.add(Color.TRANSPARENT); // 未知
        colors.add(getResources().getColor(R.color.color_9f5948)); // 未清扫
        colors.add(getResources().getColor(R.color.color_00bdb5)); // 已清扫
        imageView = (ImageView) findViewById(R.id.imageView);
        // Returning true consumes long presses on the map so they trigger nothing further.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        imageView.setOnTouchListener(this);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN : // 第一个点被按住
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE : // 触屏点移动
                matrix.reset();
                if (mode == DRAG) { // 单点触摸
                    // Travel is divided by scale because translation precedes scaling about the
                    // view centre; at scale 2 a 100 pixel move adds 50.
                    dragX = ((event.getX() - downPoint.x) / scale) + originalX;
                    dragY = ((event.getY() - downPoint.y) / scale) + originalY;
                    matrix.postTranslate(dragX, dragY);
                    matrix.postScale(scale,scale,width/2,height/2);
                    imageView.setImageMatrix(matrix);
                } else if (mode == ZOOM) { // 多点触摸
                    float newDist = distance(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Ratio of finger distances times the committed scale, clamped to 0.5..2:
                        // 200 to 300 pixels at scale 1 gives 1.5.
                        scale = (newDist / oriDis) * originalScale;
                        if (scale > 2) {
                            scale = 2;
                        } else if (scale < 0.5) {
                            scale = 0.5f;
                        }
                        matrix.postTranslate(dragX, dragY);
                        matrix.postScale(scale,scale,width/2,height/2);
                        imageView.setImageMatrix(matrix);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN :// 多点触摸
                oriDis = distance(event);
                // A second finger within 10 pixels does not start a zoom, keeping oriDis away from
                // zero.
                if (oriDis > 10) {
                    midPoint = midPoint(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP : // 第一个点松开
                // Committing on the last finger's lift lets the next drag continue from where this
                // one ended.
                originalX = dragX;
                originalY = dragY;
                break;
            case MotionEvent.ACTION_POINTER_UP : // 多点松开
                originalScale = scale;
                // The remaining finger does nothing until a new touch starts a drag.
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * 合并地图数据
     */
    public  byte[] concat(byte[] first, byte[] second, int i) {
        // Keeps all of first and appends second from offset i; lengths 10 and 8 with i of 2 give
        // 16 bytes.
        byte[] result = new byte[first.length + second.length - i];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, i, result, first.length, second.length - i);
        return result;
    }

    private PointF midPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获取清扫开始原因
     */
    public String getStartStr(int reason) {
        // Defaults to the first reason string, so codes outside 1..6 still give a label.
        String ret = this.getString(R.string.history_aty_start_reason1);
        switch (reason){
            case 1:
                ret = this.getString(R.string.history_aty_start_reason1);
                break;
            case 2:
                ret = this.getString(R.string.history_aty_start_reason2);
                break;
            case 3:
                ret = this.getString(R.string.history_aty_start_reason3);
                break;
            case 4:
                ret = this.getString(R.string.history_aty_start_reason4);
                break;
            case 5:
                ret = this.getString(R.string.history_aty_start_reason5);
                break;
            case 6:
                ret = this.getString(R.string.history_aty_start_reason6);
                break;
        }
        return ret;
    }

    /**
     * 获取清扫结束原因
     */
    public String getStopStr(int reason) {
        // Same fallback as getStartStr: unknown stop codes show the first stop reason.
        String ret = this.getString(R.string.history_aty_stop_reason1);
        switch (reason){
            case 1:
                ret = this.getString(R.string.history_aty_stop_reason1);
                break;
            case 2:
                ret = this.getString(R.string.history_aty_stop_reason2);
                break;
            case 3:
                ret = this.getString(R.string.history_aty_stop_reason3);
                break;
            case 4:
                ret = this.getString(R.string.history_aty_stop_reason4);
                break;
            case 5:
                ret = this.getString(R.string.history_aty_stop_reason5);
                break;
            case 6:
                ret = this.getString(R.string.history_aty_stop_reason6);
                break;
        }
        return ret;
    }

}

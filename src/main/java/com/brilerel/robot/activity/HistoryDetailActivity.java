/*
 * Renders a cleaning-history map passed in as Base64 strings and lets the user pan and pinch-zoom
 * it. onCreate binds the views, reads the "mapList" string array from the launching intent and
 * decodes every chunk into one byte list. Drawing waits for the first focus callback with no
 * bitmap yet, because the ImageView has no size until it is laid out. Each byte packs four 2-bit
 * cell states, painted as points on a canvas centred on the view and turned a quarter turn. Touch
 * handling keeps a running translation and scale in fields and rebuilds the image matrix from them
 * on every move.
 */
package com.brilerel.robot.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HistoryDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

    private final String TAG = HistoryDetailActivity.class.getSimpleName();
    private ImageView image_back , imageView;
    /**
     * Packed cell bytes from all decoded chunks in order, with each chunk's first two bytes left
     * out; filled by decodeData and read by onWindowFocusChanged.
     */
    private ArrayList<Byte> byteList;
    private Canvas canvas;
    private Paint paint;
    private Bitmap bitmap;
    private int width, height;
    private String [] mapList;
    private int lineCount;//每行个数

    /*单点触摸*/
    final int NONE = 1;
    final int DRAG = 2;
    /*多点触摸*/
    final int ZOOM = 3;
    int mode = NONE;
    /*X,Y轴映射间距*/
    int xSpace = 8, ySpace = 8, space = 8;
    /*用于记录开始时候的坐标位置*/
    PointF downPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Pan offset committed when the last finger lifts; each new drag starts from here.
     */
    float originalX, originalY;
    /**
     * Pan offset of the drag in progress, in unscaled image units.
     */
    float dragX, dragY;


    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /*初始化缩放比例*/
    float scale = 1f, originalScale = 1;
    /*两个手指的开始距离*/
    float oriDis = 1f;
    int startX, startY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        initView();
        getData();
        decodeData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bitmap null check makes the drawing run once; later focus changes keep the existing
        // image.
        if(hasFocus && bitmap == null) {
            if (width == 0) {
                width = imageView.getWidth();
                height = imageView.getHeight();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.translate(width/2, height/2); // 坐标原点
            // With the -90 degree rotation, a drawn point (x, y) lands at screen offset (y, -x)
            // from the centre, so cells within one line run vertically and successive lines run
            // horizontally.
            canvas.rotate(-90);

            // Counts how often a line of lineCount cells wraps, four cells per byte; with
            // lineCount 8 and 5 bytes, line goes 4, 8, wraps to 4 (column 1), 8, then wraps again
            // (column 2).
            int column = 0, line = 0;
            for(int i = 0; i < byteList.size(); i ++) {
                if (line < lineCount) {
                    line = line + 4;
                } else {
                    column++;
                    line = 4;
                }
            }
            if(column > 0) {
                // The integer product and division run before the float cast, then BigDecimal
                // rounds half up; width 1080 over 100 columns gives 810 / 100 = 8.1, rounded to 8.
                xSpace = new BigDecimal((float)(width * 3 / 4) / column).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            if(lineCount > 0) {
                ySpace = new BigDecimal((float)(height * 3 / 4) / lineCount).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }

            // Taking one pixel off stops the rounded-up spacing from pushing the grid to or past
            // the full width or height.
            if(xSpace * column >= width) {
                xSpace = xSpace - 1;
            }

            if(ySpace * lineCount > height) {
                ySpace = ySpace - 1;
            }
            // Cells stay square by taking the smaller spacing, capped at 8 pixels; the stroke is
            // one pixel thinner so neighbouring points leave a gap.
            space = xSpace > ySpace ? ySpace : xSpace;
            space = space > 8 ? 8 : space;

            paint = new Paint();
            paint.setStrokeWidth(space - 1); // 画笔宽度
            /*x 起始位置*/
            startX = lineCount / 2;
            /*y 起始位置*/
            startY = column / 2;

            int linTemp = 0;
            int groupTemp = 0;

            // Walks the same bytes again, four cells per byte; linTemp is the position within a
            // line and groupTemp the line index.
            for(int i = 0; i < byteList.size(); i ++) {
                int colorByte = byteList.get(i);
                int bit = 6;
                int tempIntByte;
                // Reads the 2-bit fields from the highest pair down (shifts 6, 4, 2, 0); the 0x03
                // mask also drops sign extension from negative bytes, so byte 0x64 yields states
                // 1, 2, 1, 0.
                for(int j = 0; j < 4; j++) {
                    /*取两位数值并保存在int里面*/
                    tempIntByte = (colorByte >> bit) & 0x03;
                    /*未知 0*/
                    if(tempIntByte == 0) {
                        // States 0 and 3 both paint transparent over the white background, so
                        // those cells stay white.
                        paint.setColor(Color.TRANSPARENT);
                    }
                    /*已清洁 1*/
                    else if(tempIntByte == 1) {
                        paint.setColor(Color.parseColor("#00BDB5"));
                    }
                    /*未清洁 2*/
                    else if(tempIntByte == 2) {
                        paint.setColor(Color.parseColor("#9F5948"));
                    }
                    /*禁区 3*/
                    else if(tempIntByte == 3) {
                        paint.setColor(Color.TRANSPARENT);
                    }
                    bit = bit - 2;
                    /*打印点,旋转后坐标x轴逆时针旋转90度为坐标原点*/
                    if(linTemp < lineCount) {
                        // Within a line the index steps down from startX, so a 100-cell line spans
                        // indices 50 to -49 and straddles the origin.
                        canvas.drawPoint((startX - linTemp) * space, (startY-groupTemp) * space, paint);
                        linTemp += 1;
                    } else {
                        /*为了做沿X轴对称*/
                        groupTemp += 1;
                        // On a wrap the first cell of the next line is drawn at index 0 at once,
                        // which is why linTemp restarts at 1 rather than 0.
                        canvas.drawPoint((startX - 0) * space, (startY-groupTemp) * space, paint);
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
        // Byte 1 of the first non-empty chunk is bytes per line, times four for cells per line;
        // bytes from index 2 of every chunk are appended, and empty entries or a missing array add
        // nothing.
        if(mapList != null && mapList.length > 0) {
            for(int i = 0; i < mapList.length; i++) {
                String s = mapList[i] ;
                if(!TextUtils.isEmpty(s)) {
                    byte[] bytes = Base64.decode(s, Base64.DEFAULT);
                    if (lineCount == 0) {
                        lineCount = bytes[1];
                        lineCount = lineCount * 4;
                    }
                    for (int j = 2; j < bytes.length; j++) {
                        byteList.add(bytes[j]);
                    }
                }
            }
        }

    }

    private void getData() {
        // The list is created here so decodeData, called next by onCreate, can append to it.
        byteList = new ArrayList<>();
        Intent intent = getIntent();
        if(intent!=null) {
            Bundle extras = intent.getExtras();
            if(extras!=null) {
                mapList = extras.getStringArray("mapList");
            }
        }
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.image_map);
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

    /**
     * 手势缩放
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_MASK strips the pointer index so a second finger's down and up events reach the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN : // 第一个点被按住
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE : // 触屏点移动
                matrix.reset();
                if (mode == DRAG) { // 单点触摸
                    // Finger travel is divided by scale because the translation is applied before
                    // scaling about the view centre; at scale 2 a 100 pixel move adds 50, which
                    // scaling turns back into 100 on screen.
                    dragX = ((event.getX() - downPoint.x) / scale) + originalX;
                    dragY = ((event.getY() - downPoint.y) / scale) + originalY;
                    matrix.postTranslate(dragX, dragY);
                    matrix.postScale(scale,scale,width/2,height/2);
                    imageView.setImageMatrix(matrix);
                } else if (mode == ZOOM) { // 多点触摸
                    float newDist = distance(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Ratio of current to starting finger distance times the committed scale,
                        // clamped to 0.5..2; going from 200 to 300 pixels at scale 1 gives 1.5.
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
                // Fingers closer than 10 pixels do not start a zoom, which also keeps oriDis away
                // from zero in the ratio.
                if (oriDis > 10) {
                    midPoint = midPoint(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP : // 第一个点松开
                originalX = dragX;
                originalY = dragY;
                break;
            case MotionEvent.ACTION_POINTER_UP : // 多点松开
                originalScale = scale;
                // After a pinch the mode drops to NONE, so the remaining finger does not pan until
                // a fresh touch starts.
                mode = NONE;
                break;
        }
        // Returning true consumes the gesture so the view keeps receiving its move and up events.
        return true;
    }

    /**
     * 两个手指之间的距离
     */
    public float distance(MotionEvent event) {
        // Needs two pointers; it is only reached on a second finger down or while zooming.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两个手指的中间点
     */
    public PointF midPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

}

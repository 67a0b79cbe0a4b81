/*
 * Draws a cleaning map from Base64 chunks passed in the "mapList" string-array extra and lets the
 * user pan and pinch-zoom it. getData reads the grid origin and row width from the first chunk and
 * collects (color, run length) pairs from each type-1 chunk. Drawing waits for
 * onWindowFocusChanged, when the ImageView has a size, and paints every run cell by cell onto a
 * bitmap, wrapping to a new row every rowWid cells. onTouch then moves and scales that bitmap
 * through the ImageView's image matrix, keeping the offset and scale between gestures in shared
 * fields.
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
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.Arrays;

public class HistoryDetailActivity_x450 extends BaseActivity implements View.OnClickListener, View.OnTouchListener {


    private final String TAG = HistoryDetailActivity.class.getSimpleName();

    private ImageView image_back;
    private int lineCount;
    private ArrayList<Byte> byteList;
    private int width;
    private int height;
    /**
     * Grid cursor: x counts cells along a row starting from absX, and y starts at absY and drops
     * by one for each wrapped row.
     */
    private int x;
    private int y;
    int xCount;
    int yCount;
    /**
     * Largest count of non-zero cells in any finished row, used to centre the map horizontally.
     */
    int lastCount;
    int startX, startY;
    private Paint paint = new Paint();
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * Cells per map row; a run wraps to the next row once x - absX reaches this value.
     */
    private int rowWid;
    int space = 8;
    private int absX, absY;
    int xSpace = 8;
    int ySpace = 8;
    private ImageView imageView;
    PointF downPoint = new PointF();
    PointF midPoint = new PointF();
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    final int NONE = 1;
    final int DRAG = 2;
    final int ZOOM = 3;
    /**
     * Current zoom, kept between 0.5 and 2 during a pinch. originalScale is the zoom when the last
     * pinch ended, and oriDis is the finger spread when the pinch began.
     */
    float scale = 1f;
    float originalScale = 1f;
    float oriDis = 1f;
    int mode = NONE;
    /**
     * dragX/dragY hold the pan offset of the running drag in unscaled units; originalX/originalY
     * keep the offset reached when the last finger lifted.
     */
    float dragX, dragY, originalX, originalY;
    private String[] mapList;
    /**
     * Flat pair list: each even index holds a color code and each odd index a run length stored as
     * a signed byte value.
     */
    private ArrayList<Integer> dataList = new ArrayList<Integer>();
    private ArrayList<String> mList;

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
        MyLog.e(TAG, "onWindowFocusChanged " + hasFocus + " " + (bitmap == null));
        // The bitmap is built only once, on the first focus gain, because the ImageView's width
        // and height are 0 until layout.
        if (hasFocus && bitmap == null) {
            if (width == 0 || height == 0) {
                width = imageView.getWidth();
                height = imageView.getHeight();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // Cell size fits a row into five sixths of the width: width 1080 with rowWid 100 gives
            // 900 / 100 = 9, which is capped to 8; with rowWid 200 it gives 4.
            space = width * 5 / 6 / rowWid;
            space = space > 8 ? 8 : space;
            paint.setStrokeWidth(space);
            int half = rowWid / 2;
            int preX = absX;
            // First pass only measures. It walks the runs without drawing to find how many rows
            // the map spans and its widest row, and leaves x and y at the end position.
            if (dataList != null && dataList.size() > 0) {
                for (int index = 0; index < dataList.size(); index += 2) {
                    // Masking undoes the signed byte, so a stored -56 becomes a run of 200 cells;
                    // the second pass gets the same result by adding 256.
                    int len = dataList.get(index + 1) & 0xFF;
                    int color = dataList.get(index);
                    for (int j = 0; j < len; j++) {
                        if ((x - absX) >= rowWid) {
                            x = absX;
                            y--;
                            if (color != 0) {
                                yCount += 1;
                            }
                            lastCount = lastCount > xCount ? lastCount : xCount;
                            xCount = 0;
                        }
                        x += 1;
                        if (color != 0) {
                            xCount += 1;
                        }
                    }
                }
            }

            // minusY is the number of rows the walk wrapped. The origin moves to the bitmap
            // centre, shifted by half the widest row and half that row span in pixels.
            int minusY = absY - y;
            half = minusY / 2;
            canvas.translate(width / 2 + (lastCount) * space / 2, height / 2 + (minusY) * space / 2);
            paint.setStrokeWidth(space);
            MyLog.e(TAG, "dataList: " + dataList);
            // The cursor is reset because the measuring pass above left it at the end of the data.
            x = absX;
            y = absY;
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i += 2) {
                    int color = dataList.get(i);
                    int len = dataList.get(i + 1);
                    if (len < 0) {
                        len += 256;
                    }
                    setPaintColor(color);
                    for (int j = 0; j < len; j++) {
                        if ((x - absX) >= rowWid) {
                            x = absX;
                            y--;
                        }
                        // Color 0 cells are skipped but still advance the cursor. Because x is
                        // negated, each row is drawn right to left from the origin, and each
                        // wrapped row sits one cell higher.
                        if (color != 0) {
                            canvas.drawPoint(-x * space, y * space, paint);
                        }
                        x++;
                    }
                }
            }
            canvas.save();
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decodes each Base64 map chunk and collects the bytes after the two-byte header.
     */
    private void decodeData() {
        // Must run after getData, which creates byteList and fills mapList.
        if (mapList != null && mapList.length > 0) {
            for (int i = 0; i < mapList.length; i++) {
                String data = mapList[i];
                if (!TextUtils.isEmpty(data)) {
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    if (lineCount == 0) {
                        lineCount = bytes[1] * 4;
                        MyLog.e(TAG, "decodeData lineCount = " + lineCount);
                    }
                    for (int j = 2; j < bytes.length; j += 1) {
                        byteList.add(bytes[j]);
                    }

                }
            }
        }

    }

    /**
     * Reads the header from the first chunk: bytes 1-2 give absX, 3-4 give absY and 5-6 give
     * rowWid, each converted by DataUtils.bytesToInt. The drawing cursor starts at (absX, absY).
     */
    private void getData() {
        byteList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mapList = bundle.getStringArray("mapList");
            }
        }
        mList = new ArrayList<>(Arrays.asList(mapList));
        if (mList != null && mList.size() > 0) {
            byte[] bytes = Base64.decode(mList.get(0), Base64.DEFAULT);
            byte xbyte[] = new byte[]{bytes[1], bytes[2]};
            absX = DataUtils.bytesToInt(xbyte, 0);
            byte ybyte[] = new byte[]{bytes[3], bytes[4]};
            absY = DataUtils.bytesToInt(ybyte, 0);
            x = absX;
            y = absY;
            byte rowbyte[] = new byte[]{bytes[5], bytes[6]};
            rowWid = DataUtils.bytesToInt(rowbyte, 0);

            MyLog.e(TAG, "mList " + mList);
            for (int i = 0; i < mList.size(); i++) {
                String data = mList.get(i);
                if (!TextUtils.isEmpty(data)) {
                    byte[] by = Base64.decode(data, Base64.DEFAULT);
                    MyLog.e(TAG, "by " + Arrays.toString(by));
                    byte type = by[0];
                    MyLog.e(TAG, "dataType " + type);
                    // Only chunks whose first byte is 1 carry runs. Pairs are read at indexes
                    // (8,9), (11,12), (14,15) and so on, so every third byte from index 10 is not
                    // read.
                    if (type == 1) {
                        for (int j = 9; j < by.length; j += 3) {
                            byte color = by[j - 1];
                            byte len = by[j];
                            dataList.add((int) color);
                            dataList.add((int) len);
                        }
                    }
                }
            }
            MyLog.e(TAG, "data length==:" + absX + "<->" + absY + "<->" + rowWid);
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index so second-finger events match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oriDis = distance(event);
                // A pinch starts only when the fingers are more than 10 px apart, which keeps the
                // later division by oriDis away from tiny spreads.
                if (oriDis > 10f) {
                    midPoint = midPoint(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Saving the pan when the last finger lifts lets the next drag continue from where
                // this one ended.
                originalX = dragX;
                originalY = dragY;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                originalScale = scale;
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.reset();
                if (mode == DRAG) {
                    // Finger movement is divided by scale because the postScale below multiplies
                    // it back: at scale 2, a 100 px move gives 50 here and 100 on screen.
                    dragX = (event.getX() - downPoint.x) / scale + originalX;//计算的x轴
                    dragY = (event.getY() - downPoint.y) / scale + originalY;//计算的Y轴

                    matrix.postTranslate(dragX, dragY);
                    matrix.postScale(scale, scale, width / 2, height / 2);

                    imageView.setImageMatrix(matrix);
                } else if (mode == ZOOM) {
                    float newDist = distance(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Zoom is relative to the spread at pinch start: a spread going from 200
                        // to 300 at originalScale 1 gives 1.5, which is then clamped to 0.5..2.
                        scale = newDist / oriDis * originalScale;
                        if (scale > 2.0f) scale = 2.0f;
                        if (scale < 0.5f) scale = 0.5f;
                        matrix.postTranslate(dragX, dragY);
                        matrix.postScale(scale, scale, width / 2, height / 2);
                        imageView.setImageMatrix(matrix);
                    }
                }
                break;
        }
        return true;
    }


    /**
     * 触碰两点间距离
     */
    public float distance(MotionEvent event) {
        // Needs at least two pointers; pointers at (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 取手势中心点
     */
    public PointF midPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);

    }


    /**
     * Codes 1 and 10 share one color, and 11 to 15 and 2 each have their own; any other code
     * leaves the previous color on the paint.
     */
    public void setPaintColor(int color) {
        if (color == 1 || color == 10) {
            paint.setColor(Color.parseColor("#00bdb5"));
        } else if (color == 11) {
            paint.setColor(Color.parseColor("#00858A"));
        } else if (color == 12) {
            paint.setColor(Color.parseColor("#06726F"));
        } else if (color == 13) {
            paint.setColor(Color.parseColor("#F9CEA5"));
        } else if (color == 14) {
            paint.setColor(Color.parseColor("#FFAC65"));
        } else if (color == 15) {
            paint.setColor(Color.parseColor("#EF7E1C"));
        } else if (color == 2) {
            paint.setColor(Color.parseColor("#9F5948"));
        }
    }
}

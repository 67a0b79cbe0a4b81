/*
 * Draws one cleaning run's map from the base64 chunks passed in by the history list and lets the
 * user drag and pinch-zoom it. getData reads the chunk array and product key, takes absX, absY and
 * rowWid from bytes 1–6 of the first chunk, and collects (type, count) pairs from every chunk
 * whose first byte is 1. Drawing waits for onWindowFocusChanged, when the ImageView has its size.
 * It builds a white bitmap and walks the pairs once to count rows and centre the map, then walks
 * them again, painting each cell whose type is not 0. onTouch changes only the ImageView's matrix,
 * keeping offset and scale in fields across gestures.
 */
package com.brilerel.robot.activity.x800;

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
import com.brilerel.robot.activity.HistoryDetailActivity;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.Arrays;

public class HistoryDetailActivity_x800 extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = HistoryDetailActivity.class.getSimpleName();

    /**
     * Chunk strings in PackId order; slots may be null.
     */
    private String[] mapList;
    private ArrayList<Byte> byteList;
    private ArrayList<String> mList;

    private int absX, absY;//移动的起点
    private int width, height;
    /**
     * Cells per row: the cursor wraps whenever x - absX reaches this value.
     */
    private int rowWid;
    private int lineCount;
    /**
     * Grid cursor; it starts at absX/absY and is moved by both drawing passes.
     */
    private int x, y;

    private ImageView image_back;
    private ImageView imageView;//画布

    String productKey;

    private Bitmap bitmap;
    private Canvas canvas;

    final int NONE = 1;
    final int DRAG = 2;  //拖动
    final int ZOOM = 3;
    int mode = NONE;

    /**
     * Flat list alternating type and run length, each taken from a signed byte, so lengths above
     * 127 arrive negative and are corrected by adding 256.
     */
    private ArrayList<Integer> dataList = new ArrayList<>();

    private Paint paint = new Paint();
    /**
     * space is the pixel size of one cell, recomputed when drawing.
     */
    int xSpace = 8, ySpace = 8, space = 8;

    PointF downPoint = new PointF();
    PointF midPoint = new PointF();
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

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
        // The bitmap check makes the map draw only once, on the first focus gain, when layout has
        // given the view its size.
        if (hasFocus && bitmap == null) {
            if (width == 0 || height == 0) {
                width = imageView.getWidth();
                height = imageView.getHeight();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            //将原点设到中心
            canvas.translate(width / 2, height / 2);
            // Example: width 1080 and rowWid 100 give 900 / 100 = 9, which the next line caps at
            // 8.
            space = (width * 5 / 6) / rowWid;
            space = space > 8 ? 8 : space;
            //将左上角移到中心
            int leftTopX = -(rowWid / 2) - absX;
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i = i + 2) {
                    // This local space is a run length. The pass only moves the cursor, to learn
                    // the final y, that is, how many rows the map spans.
                    int space = dataList.get(i + 1);
                    if (space < 0) space = 256 + space;
                    int index = 0;
                    while (index < space) {
                        if (x - absX >= rowWid) {
                            x = absX;
                            y--;
                        }
                        x++;
                        index++;
                    }
                }
            }
            // Example: absY 50 and a final y of 40 give (50 - 40) / 2 - 50 = -45. Rows drawn at y
            // 50 down to 40 then land at +5 to -5 cells around the centre. The x offset likewise
            // maps each row to +rowWid/2 down to about -rowWid/2, with x growing to the left.
            int leftTopY = (absY - y) / 2 - absY;
            canvas.translate(-leftTopX * space, leftTopY * space);

            if (productKey.equals(Constants_.PRODUCT_KEY_500)) {
                paint.setStrokeWidth(space);
            } else {
                // For other products the stroke is one pixel narrower than the cell, leaving a gap
                // between cells.
                paint.setStrokeWidth(space - 1);
            }
            MyLog.e(TAG, "dataList: " + dataList);
            // Resets the cursor, which the counting pass moved.
            x = absX;
            y = absY;
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i += 2) {
                    int type = dataList.get(i);
                    int space = dataList.get(i + 1);
                    if (space < 0) space = 256 + space;
                    // Type 0 cells are skipped below; any type other than 0, 1 or 2 keeps whatever
                    // color the paint last had.
                    if (type == 0) {
                        paint.setColor(Color.parseColor("#f2f2f2"));
                    } else if (type == 1) {
                        paint.setColor(Color.parseColor("#00BDB5"));
                    } else if (type == 2) {
                        paint.setColor(Color.parseColor("#9F5948"));
                    }

                    int j = 0;
                    while (j < space) {
                        // Wrapping happens before drawing; y decreases, so each new row is drawn
                        // one cell higher on screen.
                        if (x - absX >= rowWid) {
                            x = absX;
                            y--;
                        }
                        if (type != 0) {
                            canvas.drawPoint(-x * this.space, y * this.space, paint);
                        }
                        x++;
                        j++;
                    }
                }
            }
            canvas.save();
            imageView.setImageBitmap(bitmap);
        }
    }

    private void decodeData() {
        if (mapList != null && mapList.length > 0) {
            for (int i = 0; i < mapList.length; i++) {
                String data = mapList[i];
                if (!TextUtils.isEmpty(data)) {
                    byte[] by = Base64.decode(data, Base64.DEFAULT);
                    if (lineCount == 0) {
                        // Taken only from the second byte of the first non-empty chunk.
                        lineCount = by[1] * 4;
                        MyLog.e(TAG, "decodeData lineCount = " + lineCount);
                    }
                    // Bytes from index 2 onward of every chunk are appended in chunk order.
                    for (int k = 2; k < by.length; k++) {
                        byteList.add(by[k]);
                    }
                }
            }
        }
    }

    private void getData() {
        byteList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mapList = extras.getStringArray("mapList");
                productKey = extras.getString("productKey");
            }
        }
        mList = new ArrayList<>(Arrays.asList(mapList));
        if (mList != null && mList.size() > 0) {
            // The header is read from the first chunk only.
            String xData = mList.get(0);
            byte[] by = Base64.decode(xData, Base64.DEFAULT);
            absX = DataUtils.bytesToInt(new byte[]{by[1], by[2]}, 0);
            absY = DataUtils.bytesToInt(new byte[]{by[3], by[4]}, 0);
            x = absX;
            y = absY;
            rowWid = DataUtils.bytesToInt(new byte[]{by[5], by[6]}, 0);

            MyLog.e(TAG, "mList " + mList);
            for (int i = 0; i < mList.size(); i++) {
                String data = mList.get(i);
                if (!TextUtils.isEmpty(data)) {
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    MyLog.e(TAG, "by " + Arrays.toString(bytes));
                    byte dataType = bytes[0];
                    MyLog.e(TAG, "dataType " + dataType);
                    // Only type-1 chunks add cells. From index 8, every third byte pair (k-1, k)
                    // is read as type and count. For example, a 14-byte chunk yields pairs at 8–9
                    // and 11–12, while bytes 7, 10 and 13 are not read.
                    if (dataType == 1) {
                        for (int k = 9; k < bytes.length; k = k + 3) {
                            byte tempKey = bytes[k - 1];
                            byte tempValue = bytes[k];
                            dataList.add((int) (tempKey));
                            dataList.add((int) (tempValue));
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_back) {
            finish();
        }
    }

    float dragX, dragY;
    float originalX, originalY;
    float scale = 1f, originalScale = 1f, oriDis = 1f;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking separates second-finger down/up events from the first finger's.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //手指按下屏幕
            case MotionEvent.ACTION_DOWN:
                //记录按下的位置
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oriDis = distance(event);// 两根手指的距离
                // Zoom only starts with fingers more than 10 px apart, which keeps the scale ratio
                // from dividing by a near-zero distance.
                if (oriDis > 10f) {
                    midPoint = midPoint(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The offset reached becomes the base for the next drag.
                originalX = dragX;
                originalY = dragY;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers keeps the scale but sets NONE, so moves of the
                // remaining finger do nothing until a new ACTION_DOWN.
                originalScale = scale;
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // The matrix is rebuilt on each move: translate by the drag offset, then scale
                // about the view centre.
                matrix.reset();
                if (mode == DRAG) {
                    // The finger delta is divided by scale because the later scale multiplies it
                    // back. At scale 2, a 100 px move adds 50 here and shows as 100 on screen.
                    dragX = (event.getX() - downPoint.x) / scale + originalX;
                    dragY = (event.getY() - downPoint.y) / scale + originalY;
                    matrix.postTranslate(dragX, dragY);//平移
                    matrix.postScale(scale, scale, width / 2, height / 2);
                    imageView.setImageMatrix(matrix);
                } else if (mode == ZOOM) {
                    float newDist = distance(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Example: fingers starting 200 px apart at originalScale 1 and now 300 px
                        // apart give 1.5, and the result is clamped to 0.5–2.
                        scale = (newDist / oriDis) * originalScale;
                        if (scale > 2.0f) {
                            scale = 2.0f;
                        } else if (scale < 0.5f) {
                            scale = 0.5f;
                        }
                        matrix.postTranslate(dragX, dragY);
                        matrix.postScale(scale, scale, width / 2, height / 2);//缩放
                        imageView.setImageMatrix(matrix);
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture's events coming to this listener.
        return true;
    }


    /**
     * Reads pointers 0 and 1, so it is only called while two fingers are down.
     */
    public float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public PointF midPoint(MotionEvent event) {
        float midX = (event.getX(0) + event.getX(1)) / 2;
        float midY = (event.getY(0) + event.getY(1)) / 2;
        return new PointF(midX, midY);
    }
}

/*
 * Shows a robot's live cleaning map as a zoomed, centred picture that refreshes itself. The first
 * time the window gains focus, the view sizes itself, makes a 1500 by 1500 off-screen bitmap and
 * starts a timer that asks the cloud service for the latest map every three seconds. Each reply is
 * decoded from Base64 and painted row by row into the bitmap. It also sets the offsets that onDraw
 * uses to centre the mapped area at four times scale. Detaching stops the timer, and attaching
 * again restarts it only once the bitmap exists.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.MyLog;

import java.util.Timer;
import java.util.TimerTask;

public class MapView extends View implements View.OnTouchListener {
    final String TAG = "MapView";
    Bitmap bitmap;
    TimerTask task;
    byte[] slamBytes;
    int width, height;
    int dx, dy;
    int mode = 0;

    // 不同状态的表示：
    final int NONE = 0;
    final int DRAG = 1;
    final int ZOOM = 2;
    byte type;
    String subdomain;
    long deviceId;
    Canvas mCanvas;
    Paint paint;
    int[] colors;
    Timer timer;
    Matrix matrix = new Matrix();
    PointF rectMid = new PointF();
    float[] values;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MapView(Context context, String subdomain, long deviceId) {
        super(context);
        this.deviceId = deviceId;
        this.subdomain = subdomain;
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        colors = new int[3];
        values = new float[9];
        colors[0] = Color.parseColor("#39ABA7");
        colors[1] = Color.parseColor("#57D6D2");
        colors[2] = Color.parseColor("#00FFFFFF");
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // The bitmap check makes this setup run once, so later focus changes neither replace the
        // map nor start a second timer.
        if (hasWindowFocus && bitmap == null) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            bitmap = Bitmap.createBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
            // A Canvas can only draw into a mutable bitmap, so an immutable result is copied into
            // a mutable one.
            bitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            mCanvas = new Canvas(bitmap);
            initTimer();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A timer is only restarted after the first focus has built the bitmap and canvas that
        // drawSlamMap paints into.
        if (bitmap != null && timer == null) {
            initTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The scale pivot is rectMid plus the offsets, which drawSlamMap makes equal to the view
        // centre. For example, a 1080 by 1920 view with rectMid (200, 999) gives dx 340 and dy
        // -39, so the pivot is (540, 960).
        matrix.reset();
        matrix.postTranslate(dx, dy);
        matrix.postScale(4, 4, rectMid.x + dx, rectMid.y + dy);
        canvas.setMatrix(matrix);
        // The canvas keeps the transform it was given, so the matrix is reset to identity to draw
        // the bitmap at its origin.
        matrix.reset();
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        return true;
    }

    public void initTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                getRealTimeMap();
            }
        };
        // Runs at once and then every 3000 ms on the timer's own thread.
        timer.schedule(task, 0, 3000);
    }

    private void getRealTimeMap() {
        ACMsg msg = new ACMsg();
        msg.setName("searchCleanRealTime");
        msg.put("device_id", deviceId);
        AC.sendToService("", DeviceUtils.getServiceName(subdomain), 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                String strMap = acMsg.getString("slam_map");
                int x_white_end = acMsg.getInt("slam_x_max");
                int x_white_start = acMsg.getInt("slam_x_min");
                int y_white_end = acMsg.getInt("slam_y_max");
                int y_white_start = acMsg.getInt("slam_y_min");
                // The y bounds are flipped with 1499 - y to match the flipped row drawing. For
                // example, x 100..300 and y 400..600 give a midpoint of (200, 999).
                rectMid.set((x_white_end + x_white_start) / 2, (1499 - y_white_end + 1499 - y_white_start) / 2);
                MyLog.e(TAG, "strMap = " + strMap);
                // An empty map string leaves the previous drawing in place.
                if (!TextUtils.isEmpty(strMap)) {
                    slamBytes = Base64.decode(strMap, Base64.DEFAULT);
                    drawSlamMap(slamBytes);
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "searchCleanRealTime error: " + e);

            }
        });
    }

    private void drawSlamMap(byte[] slamMap) {
        // The whole bitmap is cleared so that cells from an older map do not remain.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int offY = 0;
        int count = 0;
        int x = 0;
        int index = 0;
        // Run-length encoded map: one type byte followed by a two-byte run length
        while (index + 2 < slamMap.length && offY <= 1500) {
            type = slamMap[index];
            if (type == 1) {
                paint.setColor(colors[0]);
            } else {
                paint.setColor(colors[1]);
            }
            byte[] bytes = new byte[]{slamMap[index + 1], slamMap[index + 2]};
            int len = DataUtils.bytesToUInt(bytes, 0);
            // Runs wrap every 1500 cells onto the next row, and rows are drawn from the bottom
            // upward with 1499 - offY. For example, a run of 1600 fills one row and puts 100 cells
            // on the next.
            for (int i = 0; i < len && offY <= 1500; i++) {
                if (count >= 1500) {
                    offY++;
                    count = 0;
                    x = 0;
                }
                // Type 3 cells only advance the position, so they stay transparent.
                if (type != 0x03) {
                    mCanvas.drawPoint(x, 1499 - offY, paint);
                }
                x++;
                count++;
            }
            index += 3;
        }
        // These offsets move rectMid to the centre of the view. For example, a width of 1080 and
        // rectMid.x 200 give dx 340.
        dx = (int) (width / 2 - rectMid.x);
        dy = (int) (height / 2 - rectMid.y);
        mCanvas.save();
        invalidate();
    }

    /**
     * Maps a screen point back to bitmap coordinates by removing the translation and dividing by
     * the x scale. For example, with a scale of 4 and a translation of 340, x 740 maps to 100.
     */
    private PointF getMatrixValues(PointF point, float[] values) {
        float px = (point.x - values[2]) / values[0];
        float py = (point.y - values[5]) / values[0];
        return new PointF(px, py);
    }
}

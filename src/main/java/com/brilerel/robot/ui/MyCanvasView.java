/*
 * Draws a robot's cleaning track on a grid that can be dragged and pinch-zoomed, with data from
 * two cloud sources. On construction it subscribes to real-time class data and also pages through
 * stored history through a service call. Both paths decode Base64 records into (x, y, flag)
 * triples appended to pointList, update workTime and cleanArea, redraw, and broadcast those two
 * figures. onDraw reads pointList back three entries at a time, scaled by the static space and
 * shifted by the drag offsets that scrolling and double-tap change. Window focus changes send a
 * one-byte device message, and detaching ends the subscription.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACClassDataMgr;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.google.gson.Gson;
import com.brilerel.robot.entity.Point;
import com.brilerel.robot.entity.RealTimeMapInfo;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCanvasView extends View implements View.OnTouchListener {

    private final String TAG = MyCanvasView.class.getSimpleName();
    public final String UNDER_LINE = "_";
    public static final String REFRESHUI = "com.example.canvasview";

    private int width;
    private int height;
    private Paint paint;
    /**
     * Pixel size of one grid cell and of one map unit; it is static, so every instance shares it
     * and it outlives the view, and after a pinch it is held between 5 and 20.
     */
    public static int space = 10;


    /**
     * 用于记录拖动的 X 轴的 距离
     */
    private int scrollingOffsetX;
    /**
     * 用于记录拖动的 Y 轴的 距离
     */
    private int scrollingOffsetY;

    /**
     * Index 0 colors the current-position circle, indexes 1 and 2 color track dots with flag 1 and
     * flag 2.
     */
    ArrayList<Integer> colors;

    //缩放部分
    //记录刚开始出现两个触点的距离
    private double nLenStart;
    //缩放标志
    private boolean isIgnore;
    //触点数量
    private int nCnt;

    private GestureDetector gd;
    /**
     * Is 1 while a first tap waits for a second one within 500 ms, otherwise 0.
     */
    private int clickCount = 0;

    /**
     * 第一次点击的时间
     */
    private long firstClickTime;


    /**
     * Reused holder for the pixel position of the latest flag-0 point, which onDraw marks with a
     * circle.
     */
    Point point;
    /**
     * Flat list of triples x, y, flag; both loaders append to it, and onDraw removes the prefix
     * ending at a flag-4 triple.
     */
    private ArrayList<Integer> pointList;
    private ArrayList<String> pointStrList;
    /**
     * Shared log buffer, cleared for each decoded record.
     */
    StringBuilder sb;
    Gson gson;
    /**
     * History page counter, incremented before each request, so the first request asks for page 1.
     */
    int pageNo;

    /**
     * curPosition is the pointList index of the flag slot of the latest real-time flag-0 point.
     */
    private int curPosition, workTime, cleanArea;

    private boolean isContainZero;

    private String subdomain, serviceName;
    private long deviceId;
    private String physicalDeviceId;

    private Context context;
    private Intent intent;
    /**
     * Kept so onDetachedFromWindow can unregister the same receiver instance.
     */
    private ACClassDataMgr.ClassDataReceiver dataReceiver;


    /**
     * The ids must be stored before init, because init at once starts the subscription and the
     * history request that read them.
     */
    public MyCanvasView(Context context, long deviceId, String physicalDeviceId, String subDomain) {
        super(context);
        this.context = context;
        this.deviceId = deviceId;
        this.physicalDeviceId = physicalDeviceId;
        this.subdomain = subDomain;
        init();
        setOnTouchListener(this);
    }


    /**
     * Lists, Gson and the intent are created before the cloud calls because their callbacks write
     * into pointList, sb and intent.
     */
    private void init() {
        point = new Point();
        sb = new StringBuilder();
        gson = new Gson();
        colors = new ArrayList<>();
        colors.add(Color.YELLOW);
        colors.add(Color.parseColor("#9F5948"));
        colors.add(Color.parseColor("#00bdb5"));
        pointList = new ArrayList<>();
        pointStrList = new ArrayList<>();
        paint = new Paint();

        // Every stats broadcast from both loaders reuses this one intent, only replacing its
        // extras.
        intent = new Intent();
        intent.setAction("com.example.MapActivity");

        gd = new GestureDetector(context, new InnerGestureListener());

        subscribeRealTimeMap();
        getRealTimeMap();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is read on the first draw because the view has not been measured when it is
        // constructed.
        if (width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawPaint(paint);
        // Moves the origin to the view center plus the drag offset, so map point (0,0) is centered
        // until the user drags.
        canvas.translate(width / 2 + scrollingOffsetX, height / 2 + scrollingOffsetY);

        paint.setColor(Color.parseColor("#eeeeef"));
        // Each pass draws one horizontal and one vertical line at x (growing) and at y
        // (shrinking), so 100 passes cover 100 cells each way and every tenth line is thicker.
        // Line ends subtract the offset to span the screen: with width 1000 and scrollingOffsetX
        // 200 they run from -700 to 300, which is 0 to 1000 on screen.
        for (int i = 0, x = 0, y = 0; i < 100; i++) {
            if (i % 10 == 0) {
                paint.setStrokeWidth(2);
            } else {
                paint.setStrokeWidth(1);
            }
            canvas.drawLine(-width / 2 - scrollingOffsetX, x, width / 2 - scrollingOffsetX, x, paint);
            canvas.drawLine(x, -height / 2 - scrollingOffsetY, x, height / 2 - scrollingOffsetY, paint);
            x += space;
            canvas.drawLine(-width / 2 - scrollingOffsetX, y, width / 2 - scrollingOffsetX, y, paint);
            canvas.drawLine(y, -height / 2 - scrollingOffsetY, y, height / 2 - scrollingOffsetY, paint);
            y -= space;
        }

        // Dots are slightly smaller than a cell so that neighboring points leave a gap.
        paint.setStrokeWidth(space - 2);

        if (pointList.size() > 0) {
            // i steps over the flag slot of each triple, with x and y at i-2 and i-1.
            for (int i = 2; i < pointList.size(); i = i + 3) {
                // x is negated so that positive map x goes left, while y is kept, so positive map
                // y goes down; triple (3, 4, 1) at space 10 draws at (-30, 40).
                float x = -pointList.get(i - 2) * space;
                float y = pointList.get(i - 1) * space;
                int flag = pointList.get(i);

                // Flag 4 clears every point up to and including it. Drawing then restarts with the
                // points that follow it.
                if (flag == 4) {
                    // Removes the triples through this one for good, then i = -1 plus the loop
                    // step of 3 lands on the flag slot of the first remaining triple. curPosition
                    // moves back by the count removed, or to 0 if it was inside that prefix: a
                    // flag 4 at i = 5 removes 6 entries and 11 becomes 5.
                    pointList.subList(0, i + 1).clear();
                    curPosition = curPosition > i ? curPosition - (i + 1) : 0;
                    i = -1;
                    continue;
                } else if (flag == 0) {
                    // A flag-0 point is not drawn as a dot; it only sets the position that the
                    // circle marks.
                    point.x = (int) x;
                    point.y = (int) y;
                } else {
                    // Flags other than 1 and 2 keep whatever color paint last had.
                    if (flag == 1)
                        paint.setColor(colors.get(1));
                    else if (flag == 2)
                        paint.setColor(colors.get(2));
                    canvas.drawPoint(x, y, paint);
                }
                // After the last triple, the circle of radius space is drawn at the last
                // remembered flag-0 position; point keeps its value between draws.
                if (i == pointList.size() - 1) {
                    paint.setColor(colors.get(0));
                    canvas.drawCircle(point.x, point.y, space, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pinch zoom compares the distance between two pointers when the second goes down and when
        // one lifts, and scales space by the ratio: 200 px growing to 300 px turns space 10 into
        // 15, and shrinking to 100 px gives 5. Returning true for two pointers consumes the event,
        // so onTouchEvent and the gesture detector never see it.
        nCnt = event.getPointerCount();
        int action = event.getAction();

        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

        if (maskedAction == MotionEvent.ACTION_POINTER_DOWN && 2 == nCnt) {
            //确定出现第二个触点时，计算两个触点的距离
            //当前两个触点(索引分别为0,1)的距离
            int x = (int) event.getX(0) - (int) event.getX(1);
            int y = (int) event.getY(0) - (int) event.getY(1);
            nLenStart = Math.sqrt((double) x * x + (double) y * y);
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && 2 == nCnt) {
            //当前两个触点(索引分别为0,1)的距离
            int x = (int) event.getX(0) - (int) event.getX(1);
            int y = (int) event.getY(0) - (int) event.getY(1);
            double nLenEnd = Math.sqrt((double) x * x + (double) y * y);

            if (nLenEnd > nLenStart) {
                // The int cast truncates, so a slight spread such as 10 × 1.09 = 10.9 leaves space
                // at 10.
                Float f = Float.valueOf("" + (nLenEnd / nLenStart));
                space = (int) (space * f);
                if (space >= 20)
                    space = 20;
                invalidate();
            } else {
                Float f = Float.valueOf("" + (nLenEnd / nLenStart));
                space = (int) (space * f);
                if (space <= 5)
                    space = 5;
                invalidate();
            }
            // The remaining finger would otherwise produce a scroll that jumps the map right after
            // zooming.
            isIgnore = true;
        }
        if (nCnt == 2)
            return true;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 让 GestureDetector 响应触碰事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Double tap: taps at 0 ms and 400 ms reset the drag offsets, while taps at 0 ms and
            // 700 ms make the second tap a new first tap.
            if (clickCount == 0) {
                firstClickTime = System.currentTimeMillis();
                clickCount = 1;
            } else {
                //获取当前时间
                long currentTime = System.currentTimeMillis();
                //如果当前的时间减去第一次点击的时间小于等于500毫秒的话:
                if (currentTime - firstClickTime <= 500) {
                    //双击：恢复拖动偏移
                    scrollingOffsetX = 0;
                    scrollingOffsetY = 0;
                    invalidate();
                    clickCount = 0;
                } else {
                    firstClickTime = currentTime;
                    clickCount = 1;
                }
            }
        }
        gd.setIsLongpressEnabled(true);
        // Because onDown returns true, the detector claims the gesture and the view keeps getting
        // its later events.
        return gd.onTouchEvent(event);
    }


    class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
        // GestureDetector 监听到拖动手势时调用
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are previous minus current position, so negating them moves
            // the map with the finger: moving right by 30 px gives distanceX -30 and adds 30 to
            // the offset.
            if (!isIgnore && nCnt != 2) {
                scrollingOffsetY += -distanceY;
                scrollingOffsetX += -distanceX;
                invalidate();
            } else {
                isIgnore = false;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocities are replaced with zero, so a fling adds no motion.
            return super.onFling(e1, e2, 0, 0);
        }

        // GestureDetector 监听到长按手势时调用
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus sends 1 to the device and losing it sends 0.
        if (hasWindowFocus)
            upLoadMsg((byte) 1);
        else
            upLoadMsg((byte) 0);
    }

    /**
     * Wraps the single byte as the payload of a device message with the fixed code shown.
     */
    public void upLoadMsg(byte value) {
        byte[] param = {value};
        sendToDeviceWithOption(new ACDeviceMsg(0x4D, param), physicalDeviceId);
    }


    public void sendToDeviceWithOption(ACDeviceMsg msg, String physicalId) {
        // The reply and any error are ignored.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg output) {

            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    private void subscribeRealTimeMap() {
        Map<String, Object> filterParams = new HashMap<>();
        filterParams.put("device_id", deviceId);
        // The subscription is filtered by device id, and the receiver is registered only after it
        // succeeds, so dataReceiver stays null if it fails.
        AC.classDataMgr().subscribe("clean_realtime", filterParams, 15, new VoidCallback() {
            @Override
            public void success() {
                AC.classDataMgr().registerDataReceiver(dataReceiver = new ACClassDataMgr.ClassDataReceiver() {
                    @Override
                    public void onReceive(String className, int action, String dataJson) {
                        // Record layout: bytes 0-1 give clean area, 2-3 give work time, then
                        // 5-byte entries of x (2), y (2) and flag (1); records under 4 bytes are
                        // ignored.
                        RealTimeMapInfo info = gson.fromJson(dataJson, RealTimeMapInfo.class);
                        String base64 = info.getClean_data();
                        if (!TextUtils.isEmpty(base64)) {
                            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                            if (bytes == null || bytes.length < 4) {
                                return;
                            }
                            sb.delete(0, sb.length());

                            //work_time&clean_area
                            byte[] bt = new byte[]{bytes[0], bytes[1]};
                            byte[] bt2 = new byte[]{bytes[2], bytes[3]};
                            workTime = DataUtils.bytesToInt2(bt2, 0);
                            cleanArea = DataUtils.bytesToInt2(bt, 0);

                            //x_coord&y_coord
                            for (int i = 8; i < bytes.length; i = i + 5) {
                                byte[] bytesX = new byte[]{bytes[i - 4], bytes[i - 3]};
                                byte[] bytesY = new byte[]{bytes[i - 2], bytes[i - 1]};
                                // The flag byte gets a zero high byte so the two-byte converter
                                // can be reused.
                                byte[] bytesType = new byte[]{0, bytes[i]};
                                int x = DataUtils.bytesToInt(bytesX, 0);
                                int y = DataUtils.bytesToInt(bytesY, 0);
                                int flag = DataUtils.bytesToInt2(bytesType, 0);

                                pointList.add(x);
                                pointList.add(y);
                                pointList.add(flag);

                                // When a new flag-0 point arrives, the previous position's flag,
                                // if still 0 at index 2 or more, becomes 2 so it draws as a track
                                // dot, and curPosition moves to the new flag slot. If the previous
                                // position is at index 5 and the new triple fills 6-8, index 5
                                // becomes 2 and curPosition becomes 8.
                                if (flag == 0) {
                                    if (curPosition <= pointList.size() - 1) {
                                        if (curPosition >= 2 && pointList.get(curPosition) == 0) {
                                            MyLog.e(TAG, "pointList.get(curPosition)==0");
                                            pointList.set(curPosition, 2);
                                        } else {
                                            MyLog.e(TAG, "pointList.get(curPosition)!=0");
                                        }
                                        curPosition = pointList.size() - 1;
                                    }
                                }
                                sb.append(x + "," + y + "," + flag + " ");
                            }

                            MyLog.e(TAG, "ssss = " + sb.toString());
                            invalidate();

                            intent.putExtra("workTime", workTime);
                            intent.putExtra("cleanArea", cleanArea);
                            context.sendBroadcast(intent);
                        }
                    }
                });
            }

            @Override
            public void error(ACException errorObj) {
                MyLog.e(TAG, "subscribeRealTimeMap error " + errorObj.toString());
            }
        });

    }

    /**
     * The real-time receiver and subscription end with the view, whose screen is closing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The filter and the number 15 must match those passed to subscribe.
        AC.classDataMgr().unregisterDataReceiver(dataReceiver);
        Map<String, Object> filterParams = new HashMap<>();
        filterParams.put("device_id", deviceId);
        AC.classDataMgr().unSubscribe("clean_realtime", filterParams, 15, new VoidCallback() {
            @Override
            public void success() {
            }

            @Override
            public void error(ACException errorObj) {
                MyLog.e(TAG, "unSubscribeRealTimeMap error " + errorObj.toString());
            }
        });
    }


    /**
     * Loads history one page at a time. Flag 0 becomes 2 and flag-4 entries are dropped, so
     * history draws only as dots, never moves the circle and never removes points.
     */
    public void getRealTimeMap() {
        final ACMsg req = new ACMsg();
        pageNo++;
        req.setName("searchCleanRealTimeMore");
        req.put("device_id", deviceId);
        req.put("pageNo", pageNo);

        AC.sendToService("", DeviceUtils.getServiceName(subdomain), 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg output) {
                ArrayList<ACObject> arrayList = (ArrayList) output.get("data");
                if (arrayList != null && arrayList.size() > 0) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        sb.delete(0, sb.length());
                        byte[] bytes = Base64.decode(arrayList.get(i).getString("clean_data"), Base64.DEFAULT);
                        if (bytes == null || bytes.length < 4) {
                            continue;
                        }

                        // Only the last record of a page supplies work time and clean area.
                        if (i == arrayList.size() - 1) {
                            //work_time&clean_area
                            byte[] bt_area = new byte[]{bytes[0], bytes[1]};
                            byte[] bt_time = new byte[]{bytes[2], bytes[3]};
                            workTime = DataUtils.bytesToInt2(bt_time, 0);
                            cleanArea = DataUtils.bytesToInt2(bt_area, 0);
                        }


                        for (int j = 8; j < bytes.length; j = j + 5) {
                            byte[] bytesX = new byte[]{bytes[j - 4], bytes[j - 3]};
                            byte[] bytesY = new byte[]{bytes[j - 2], bytes[j - 1]};
                            byte[] bytesType = new byte[]{0, bytes[j]};
                            int x = DataUtils.bytesToInt(bytesX, 0);
                            int y = DataUtils.bytesToInt(bytesY, 0);
                            int flag = DataUtils.bytesToInt2(bytesType, 0);
                            if (flag == 0)
                                flag = 2;

                            if (flag != 4) {
                                pointList.add(x);
                                pointList.add(y);
                                pointList.add(flag);

                                pointStrList.add(x + UNDER_LINE + y + UNDER_LINE + flag);
                            }

                            sb.append(x + " " + y + " t= " + flag + " ");
                        }
                        MyLog.e(TAG, "getRealTimeMap " + sb.toString());
                    }

                    invalidate();
                    intent.putExtra("workTime", workTime);
                    intent.putExtra("cleanArea", cleanArea);
                    context.sendBroadcast(intent);
                    // A page of exactly 1000 records is treated as full and the next page is
                    // requested; a shorter page ends the chain.
                    if (arrayList.size() == 1000)
                        getRealTimeMap();
                }
            }

            @Override
            public void error(ACException errorObj) {
                MyLog.e(TAG, "getRealTimeMap e " + errorObj.toString());
            }
        });
    }

}

/*
 * Shows a cleaning robot's live map, status and controls, and keeps a set of cached device fields
 * in step with the device. Pushed property and event messages arrive through the MobileChannel
 * downstream listener and update fields such as workMode, battery, loop counters, position and the
 * decoded path in pointList. Redraws then go out through WeakHandler posts and DrawMapEvent, which
 * updateMap turns into a RealMapInfo snapshot for CanvasView450. Button taps send property changes
 * through RequestManager, tagged in the shared params map, and onResponse applies the value once
 * the device confirms it. onResume polls properties and the latest event, and pages in earlier map
 * history when a map start time exists; pointList is guarded by the activity's monitor.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.ForbiddenInfo;
import com.brilerel.robot.entity.RealMapInfo;
import com.brilerel.robot.entity.properties.RealTimeMap;
import com.brilerel.robot.event.DrawMapEvent;
import com.brilerel.robot.event.PropertyEvent;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.request.response.RealTimeCallback;
import com.brilerel.robot.ui.CanvasView450;
import com.brilerel.robot.ui.ControlPopupWindow;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeZoneUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.ui.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own button clicks, serves as the default MyRequestListener for property and event
 * requests, and implements drag and pinch handling in onTouch.
 */
public class MapActivity_450 extends BaseActivity implements View.OnClickListener, MyRequestListener, View.OnTouchListener {
    LinearLayout ll_times, ll_mark, ll_wet_clean, ll_dray_clean, ll_times_;
    RelativeLayout relativeLayout;
    List<View> viewList;
    ViewPager viewPager;
    View firstView, secondView, view1, view2;
    /**
     * Flat list of decoded path points stored as consecutive triples (x, y, type), already
     * rotated; appended by decodeDataBase64 and cleared by deleteHistory and edit mode, always
     * under the activity's monitor.
     */
    ArrayList<Integer> pointList;
    /**
     * Created in initData alongside pointList and not read by any code in this class.
     */
    ArrayList<String> pointStrList;
    ImageView image_region;
    private final String TAG = MapActivity_450.class.getSimpleName();
    Paint paint, paint_no, paint_circle, paint_obstacle;
    TextView tv_state, tv_title, tv_area, tv_time, tv_clean_times, tv_dry_times, tv_wet_times, tv_mark1, tv_mark2;
    TimeZone timeZone;

    /**
     * Raw area counter from the device; setAreaAndTime divides it by 100.0, so 1234 is shown as
     * 12.34 with the square-metre sign.
     */
    int cleanArea;
    /**
     * Robot position in the same rotated frame as pointList, written by getCurPosition and copied
     * into each RealMapInfo.
     */
    int currentX, currentY;
    /**
     * Raw time counter; setAreaAndTime shows it divided by 60 with "min", so 125 is shown as 2min.
     */
    int cleanTime;
    /**
     * Largest area and time already shown; setAreaAndTime only updates the text when the new value
     * is larger, so the numbers never go down until deleteHistory resets both to 0.
     */
    int lastCleanArea, lastCleanTime;
    /**
     * Battery level compared against 6, 35, 75 and 98 in setBatteryImage.
     */
    int batteryState;
    int errorCode;
    RequestManager requestManager;
    JSONObject jsonOrder;
    /**
     * Current device work mode, starting at 2; the numeric codes drive button selection, which
     * view is shown (map or animation) and which commands are allowed.
     */
    int workMode = 2;
    /**
     * Bounding box of the decoded points; every reset puts all four back to 0, so the box always
     * contains the origin.
     */
    int yMax, yMin, xMin, xMax;
    View anchorView;
    /**
     * waterTankControl and maxMode are only passed through to setStatus and saved; the other three
     * are cached from pushes and property reads and saved per device name.
     */
    int waterTankControl, waterControl, wheelSpeed, mainBrushPower, maxMode;
    String iotId;
    String devName; //设备名称
    ImageView image_setting, image_exit, image_save;
    int width, height;
    /**
     * Static, so it is shared by every instance and read by other code; it is set when the region
     * dialog is confirmed and cleared by a reported mode 19, by hideEditView and by onDestroy.
     */
    public static boolean isStartEdit; //是否开始划分区域
    LottieAnimationView animation_view;
    Paint paint_1, paint_2, paint_3;
    ImageView image_max;
    Canvas canvas;
    ImageView image_back;
    Matrix matrix = new Matrix();
    CanvasView450 canvasView;
    /**
     * Pixels per map unit in drawMap, recomputed there and capped at 10.
     */
    int SPACE = 10;
    ImageView imageView;
    /**
     * Candidate spacing along each axis; drawMap keeps the previous value when an axis range is
     * zero.
     */
    int xSpace = 10, ySpace = 10;
    PopupWindow popWnd_error;

    TextView tv_pause;
    IMobileConnectListener connectListener;
    ImageView image_stadby, image_keypoint, image_nav, image_pause, image_recharge, image_control;
    /**
     * Set by a CleanHistory push; the next WorkMode update to 6 or 19 then clears the path through
     * deleteHistory.
     */
    boolean shouDeleteHostory;
    ControlPopupWindow controlPopup;
    Point endPoint = new Point();
    ImageView image_battery;
    /**
     * Time window for getRealTimeMap: start comes from the RealTimeMapStart property and moves
     * forward page by page, end is the time of the property read.
     */
    long start, end;
    /**
     * Latest connection state, refreshed by connectListener and read once in initData to choose
     * between connecting and subscribing.
     */
    MobileConnectState mMobileConnectState;
    String productKey;
    IMobileDownstreamListener downstreamListener;
    StringBuilder sb = new StringBuilder();
    RoundProgressBar pb_wet_clean, pb_dry_clean;
    Matrix matrix_;
    /**
     * Starts at -1 so the first showGif call always loads an animation, including mode 0.
     */
    int lastWorkMode = -1;
    /**
     * Two-byte scratch buffer reused for every coordinate; decodeDataBase64 is synchronized, so
     * calls cannot overlap while using it.
     */
    byte[] pointCoor = new byte[2];
    AlertDialog regionDialog;
    /**
     * Touch states for onTouch: NONE after a finger lifts, DRAG after the first finger goes down,
     * ZOOM while two fingers are far enough apart.
     */
    final int NONE = 1;
    final int DRAG = 2;
    final int ZOOM = 3;
    int mode = 1;// 模块 1为正常模式 2为拖动模式 3为缩放模式
    // 放大缩小
    float originalScale = 1f, scale = 1f;
    /**
     * originalX/Y hold the offset reached when the last drag ended; dragX/Y are the live offset
     * during a move.
     */
    float originalX, originalY, dragX, dragY;
    /**
     * Finger distance at the moment the second pointer went down; the zoom ratio is measured
     * against it.
     */
    float oriDis = 1f;
    /**
     * Template for setTimeZone; both inner values are overwritten before sending.
     */
    String tz = "{\n" +
            "\t\"TimeZone\": {\n" +
            "\t\t\"TimeZone\": 1,\n" +
            "\t\t\"SummerTime\": 2\n" +
            "\t}\n" +
            "}";
    Context context;
    /**
     * One map shared by every request builder; each clears and refills it, and geneParams returns
     * this same instance.
     */
    HashMap<String, Object> params;
    /**
     * Runs UI work posted from SDK and network callbacks on the thread that built the activity.
     */
    WeakHandler wh = new WeakHandler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_450);
        // Registration must come before any DrawMapEvent is posted, or updateMap would miss it;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // initView must run first: initData uses context, canvasView, image_control and
        // productKey, which initView sets.
        initView();
        initData();
        // Runs after initData because iotId is only loaded there.
        TimeZoneUtils.setTimeZone(iotId);

    }

    public void initData() {
        // matrix_ turns raw map points by 90 degrees, mapping (x, y) to (-y, x), so (3, 5) becomes
        // (-5, 3); matrix_area turns by -90 degrees, mapping (x, y) to (y, -x).
        matrix_ = new Matrix();
        matrix_.setRotate(90);
        matrix_area = new Matrix();
        matrix_area.setRotate(-90);
        rect = new Rect();
        params = new HashMap<>();
        pointList = new ArrayList<>();
        pointStrList = new ArrayList<>();
        paint = new Paint();
        paint_no = new Paint();
        paint_circle = new Paint();
        paint_obstacle = new Paint();
        paint.setColor(Color.parseColor("#00bdb5"));
        paint_no.setColor(Color.parseColor("#e6e6e6"));
        paint_circle.setColor(Color.YELLOW);
        paint_obstacle.setColor(Color.parseColor("#9F5948"));
        paint_1 = new Paint();
        paint_1.setColor(Color.parseColor("#00bdb5"));
        paint_2 = new Paint();
        paint_2.setColor(Color.parseColor("#ef7e1c"));
        paint_3 = new Paint();
        paint_3.setColor(Color.parseColor("#586EFF"));
        timeZone = TimeZone.getDefault();
        requestManager = new RequestManager();
        // Device identity comes from shared preferences; downstream messages and requests are
        // matched to it.
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        devName = SpUtils.getSpString(context, "DevName");
        // productKey was read in initView, so the popup receives it here.
        controlPopup = new ControlPopupWindow(context, iotId, productKey);
        canvasView.setPopup(controlPopup);
        // When the control popup closes, its button is cleared and all buttons are re-synced to
        // the current workMode.
        controlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                image_control.setSelected(false);
                setImageStatus();
            }
        });
        // Receives every pushed message; shouldHandle returns true, so no method is filtered out
        // before onCommand.
        downstreamListener = new IMobileDownstreamListener() {
            @Override
            public void onCommand(String s, String data) {
                MyLog.e(TAG, "onCommand method = " + s + " data = " + data);
                if (data.contains(Constants_.KEY_WORK_MODE)) {
                    Log.e(TAG, "onCommand ========================================WorkMode=============================");
                }
                if (data.contains(Constants_.KEY_REAL_TIME_MAP_START)) {
                    Log.e(TAG, "onCommand ========================================RealTimeMapStart=====================");
                }
                final String method = s;
                // Messages whose iotId is missing or differs from this device are dropped after
                // parsing.
                JSONObject jsonObject = JSONObject.parseObject(data);
                String iotId1 = jsonObject.getString(Constants_.KEY_IOT_ID);
                if (iotId1 != null && iotId1.equals(iotId)) {
                    if (method.equals(Constants_.METHOD_THING_PROP)) {
                        JSONObject items = jsonObject.getJSONObject(Constants_.KEY_ITEMS);
                        if (items != null) {
                            String mapData;
                            // The branches are exclusive and checked in order, so items carrying
                            // WorkMode as well as RealTimeMap only reach dealUpdate and the map
                            // data is not decoded.
                            if (items.containsKey(Constants_.KEY_WORK_MODE) || items.containsKey(Constants_.KEY_CleanLoop)
                                    || items.containsKey(Constants_.KEY_BATTERY_STATE)) {
                                dealUpdate(items);
                            } else if (items.containsKey("WaterControl") || items.containsKey("WheelSpeed") || items.containsKey("MainBrushPower")) {
                                // Each setting present is cached and saved under a device-name
                                // prefix, then the whole items object is posted sticky so a
                                // subscriber that registers later still receives the latest
                                // values.
                                if (items.containsKey("WaterControl")) {
                                    waterControl = items.getJSONObject("WaterControl").getIntValue(Constants_.KEY_VALUE);
                                    SpUtils.saveInt(context, devName + "WaterControl", waterControl);
                                }
                                if (items.containsKey("WheelSpeed")) {
                                    wheelSpeed = items.getJSONObject("WheelSpeed").getIntValue(Constants_.KEY_VALUE);
                                    SpUtils.saveInt(context, devName + "WheelSpeed", wheelSpeed);
                                }
                                if (items.containsKey("MainBrushPower")) {
                                    mainBrushPower = items.getJSONObject("MainBrushPower").getIntValue(Constants_.KEY_VALUE);
                                    SpUtils.saveInt(context, devName + "MainBrushPower", mainBrushPower);
                                }
                                EventBus.getDefault().postSticky(new PropertyEvent(items));
                            } else if (items.containsKey(Constants_.KEY_REALTIMEMAP)) {
                                // The RealTimeMap value carries the encoded path chunk, area,
                                // time, heading and packed position.
                                mapData = items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getString("MapData");
                                cleanArea = items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CLEAN_AREA);
                                cleanTime = items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CLEAN_TIME);
                                Log.e(TAG, "onCommand cleanArea = " + cleanArea + " cleanTime = " + cleanTime);
                                // The heading is shifted by 90 degrees before drawing, so a
                                // reported 90 becomes 0 and 0 becomes -90.
                                cleanDirection = items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue("CleanDirection") - 90;
                                int currentPosition = items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CUR_POSITION);
                                // Position and new points are stored before the DrawMapEvent is
                                // posted, so updateMap, which runs on the main thread, sees both.
                                getCurPosition(currentPosition);
                                decodeDataBase64(mapData);
                                EventBus.getDefault().post(new DrawMapEvent());
                            } else if (items.containsKey(Constants_.KEY_REAL_TIME_MAP_START)) {
                                // A new map start time means a new session, so the drawn path and
                                // counters are reset.
                                start = items.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                                Log.e(TAG, "onCommand start = " + start);
                                deleteHistory();
                            } else if (items.containsKey("CleanHistory")) {
                                // The reset is not done now; dealUpdate performs it when WorkMode
                                // next reports 6 or 19.
                                shouDeleteHostory = true;
                            }
                            // Runs for every property push that has items; drawEditView only
                            // rebuilds areas when AreaData is present but always invalidates the
                            // canvas.
                            wh.post(() -> {
                                drawEditView(items);
                            });
                        }
                    } else if (method.equals(Constants_.METHOD_THING_EVENT)) {
                        // Event messages carry an error code; 0 clears the error popup and
                        // restores the status text, and any other value shows the popup.
                        wh.post(() -> {
                            errorCode = jsonObject.getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_ERRORCODE);
                            if (errorCode == 0) {
                                tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
                                if (popWnd_error != null && popWnd_error.isShowing()) {
                                    popWnd_error.dismiss();
                                }
                            } else {
                                showErrorPopup(errorCode);
                            }

                        });
                    }
                }
            }

            @Override
            public boolean shouldHandle(String s) {
                return true;
            }
        };
        // Only records the state and logs it; the state is read when initData decides how to
        // connect.
        connectListener = new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState mobileConnectState) {
                mMobileConnectState = mobileConnectState;
                if (MobileConnectState.CONNECTED == mobileConnectState) {
                    Log.e("MobileChannel", "连接改变,已连接");
                } else if (MobileConnectState.DISCONNECTED == mobileConnectState) {
                    Log.e("MobileChannel", "连接改变,已断开");
                } else if (MobileConnectState.CONNECTING == mobileConnectState) {
                    Log.e("MobileChannel", "连接改变,连接中");
                } else if (MobileConnectState.CONNECTFAIL == mobileConnectState) {
                    Log.e("MobileChannel", "连接改变,连接失败");

                }
            }
        };
        // Registered first; if the channel is not connected, both listeners are removed, a fresh
        // connection is started with the app key and connectListener, and the downstream listener
        // is added again, so it ends up registered on both paths.
        MobileChannel.getInstance().registerDownstreamListener(false, downstreamListener);
        MobileChannel.getInstance().registerConnectListener(true, connectListener);
        mMobileConnectState = MobileChannel.getInstance().getMobileConnectState();
        Log.e("MobileChannel", "mMobileConnectState = " + mMobileConnectState);
        if (mMobileConnectState != MobileConnectState.CONNECTED) {
            MobileChannel.getInstance().unRegisterConnectListener(connectListener);
            MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
            MobileConnectConfig config = new MobileConnectConfig();
            config.appkey = Constants_.APP_KEY;
            MobileChannel.getInstance().startConnect(this, config, connectListener);
            MobileChannel.getInstance().registerDownstreamListener(false, downstreamListener);
        } else { //订阅
            // When already connected, the topic is subscribed directly; the result is only logged.
            MobileChannel.getInstance().subscrbie(Constants_.TOPIC, new IMobileSubscrbieListener() {
                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "subscrbie success s = " + s);
                }

                @Override
                public void onFailed(String s, AError aError) {
                    Log.e(TAG, "subscrbie failed aError = " + aError.getCode() + " " + aError.getMsg());
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }
            });
        }

    }

    public void dealUpdate(JSONObject items) {
        // Every key present in the items is applied. setStatus then runs with the cached values.
        if (items.containsKey(Constants_.KEY_WORK_MODE)) {
            workMode = items.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
            // A deferred history clear from a CleanHistory push only takes effect once the mode is
            // 6 or 19.
            if (shouDeleteHostory) {
                if (workMode == 6 || workMode == 19) {
                    deleteHistory();
                }
            }
        }
        if (items.containsKey(Constants_.KEY_BATTERY_STATE)) {
            batteryState = items.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(Constants_.KEY_VALUE);
        }
        if (items.containsKey(Constants_.KEY_CleanLoop)) {
            // The CleanLoop value holds four counters: current and total wet passes, current and
            // total dry passes.
            curWetCnt = items.getJSONObject(Constants_.KEY_CleanLoop).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.CURRENT_LOOP_CNT);
            totalWetCnt = items.getJSONObject(Constants_.KEY_CleanLoop).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.CLEAN_LOOP_CNT);
            curDryCnt = items.getJSONObject(Constants_.KEY_CleanLoop).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.CURRENT_DRY_CNT);
            totalDryCnt = items.getJSONObject(Constants_.KEY_CleanLoop).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.DRY_LOOP_CNT);
            Log.e(TAG, "curWetCnt = " + curWetCnt + " totalWetCnt " + totalWetCnt + " curDryCnt = " + curDryCnt + " totalDryCnt " + totalDryCnt);
        }
        // waterTankControl and maxMode are passed as currently held.
        setStatus(workMode, batteryState, waterTankControl, maxMode);
    }

    /**
     * Synchronized on the activity, like decodeDataBase64 and the pointList blocks in updateMap
     * and the region dialog, so a reset cannot interleave with appending points. Bounds return to
     * the origin and the last shown area and time to 0, so setAreaAndTime can show the new
     * session's smaller numbers; the posted event redraws an empty map.
     */
    public synchronized void deleteHistory() {
        shouDeleteHostory = false;
        pointList.clear();
        cleanArea = 0;
        cleanTime = 0;
        lastCleanArea = 0;
        lastCleanTime = 0;
        xMax = 0;
        xMin = 0;
        yMax = yMin = 0;
        EventBus.getDefault().post(new DrawMapEvent());
    }

    public void setCleanImage(int w) {
    }

    /**
     * Each mode button is selected only when workMode equals its code (standby accepts 1 or 2);
     * the control button is left alone while its popup is open so it stays highlighted.
     */
    public void setImageStatus() {
        image_nav.setSelected(workMode == 6);
        image_stadby.setSelected(workMode == 2 || workMode == 1);
        image_recharge.setSelected(workMode == 8);
        image_keypoint.setSelected(workMode == 5);
        image_pause.setSelected(workMode == 12);
        image_region.setSelected(workMode == 19);
        if (controlPopup != null && !controlPopup.isShowing()) {
            image_control.setSelected(workMode == 10);
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the lambda shows the values passed
     * in, while the loop counters and errorCode are read from the fields when the post runs.
     * Nothing is posted once the activity is destroyed.
     */
    public void setStatus(int workMode, int batteryState, int waterTankControl, int maxMode) {
        if (!isDestroyed()) {
            wh.post(() -> {
                canvasView.setWorkMode(workMode);
                tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
                setImageStatus();
                setAreaAndTime(workMode);
                setBatteryImage(workMode, batteryState);
                // Progress is current over total as a percentage, truncated: 1 of 3 gives 33.
                pb_wet_clean.setText(getPercentText(curWetCnt, totalWetCnt));
                pb_dry_clean.setText(getPercentText(curDryCnt, totalDryCnt));
                pb_wet_clean.setProgress((int) (((double) curWetCnt / (double) totalWetCnt) * 100));
                pb_dry_clean.setProgress((int) (((double) curDryCnt / (double) totalDryCnt) * 100));
                // Saved per device name so other screens can read the last known values.
                SpUtils.saveInt(context, devName + Constants_.KEY_MAX_MODE, maxMode);
                SpUtils.saveInt(context, devName + Constants_.KEY_WATER_TANK_CONTROL, waterTankControl);
                SpUtils.saveInt(context, devName + Constants_.KEY_WORK_MODE, workMode);
                if (controlPopup != null) {
                    controlPopup.setStatus(workMode);
                    if (controlPopup.isShowing()) {
                        // Any of these modes closes an open control popup.
                        switch (workMode) {
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 8:
                            case 12:
                            case 13:
                                hiddenPop();
                                break;
                        }
                    }
                }
                // During area editing a reported mode 19 ends the edit flag; visibility is left
                // alone in that case.
                if (isStartEdit) {
                    if (workMode == 19) {
                        isStartEdit = false;
                    }
                } else {
                    // These modes show the live map; the two overlays are brought to the front
                    // each time to stay above the canvas added in initView.
                    if ((workMode == 2 || workMode == 6
                            || workMode == 19 || workMode == 12 ||
                            workMode == 21 || workMode == 10)) {
                        if (canvasView.getVisibility() == View.INVISIBLE) {
                            animation_view.setVisibility(View.GONE);
                            canvasView.setVisibility(View.VISIBLE);
                        }
                        ll_times_.bringToFront();
                        image_battery.bringToFront();
                    } else {
                        // Other modes switch to the animation for that mode, except while the edit
                        // toolbar is showing, so an area edit keeps the map in view.
                        if (image_save.getVisibility() != View.VISIBLE) {
                            if (animation_view.getVisibility() == View.GONE) {
                                canvasView.setVisibility(View.INVISIBLE);
                                animation_view.setVisibility(View.VISIBLE);
                            }
                            showGif(workMode);
                        }

                    }
                }

                // Mode 12 turns the pause button's label into the continue label; every other mode
                // shows the pause label.
                if (workMode == 12) {
                    tv_pause.setText(getString(R.string.map_aty_continue_clean));

                } else {
                    tv_pause.setText(getString(R.string.pause_mode));
                }
            });

        }
    }

    private void initView() {
        // Set first because the rest of setup and initData use it.
        context = this;
        tv_title = findViewById(R.id.tv_title);
        // Read here so initData can hand it to ControlPopupWindow.
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        tv_title.setText(getString(R.string.floor_wash_robot, "W450"));
        image_back = findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        image_setting = findViewById(R.id.image_setting);
        image_setting.setOnClickListener(this);

        image_exit = findViewById(R.id.image_exit);
        image_save = findViewById(R.id.image_save);
        image_exit.setOnClickListener(this);
        image_save.setOnClickListener(this);

        viewList = new ArrayList<>();
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view1.setSelected(true);
        // The control buttons live in two inflated pages shown by the ViewPager, so they are
        // looked up in those pages rather than in the activity layout.
        firstView = LayoutInflater.from(context).inflate(R.layout.layout_first_view_450, null);
        secondView = LayoutInflater.from(context).inflate(R.layout.layout_second_view_450, null);
        image_nav = firstView.findViewById(R.id.image_nav);
        image_stadby = firstView.findViewById(R.id.image_standby);
        image_recharge = firstView.findViewById(R.id.image_recharge);
        tv_pause = firstView.findViewById(R.id.tv_pause);
        image_pause = firstView.findViewById(R.id.image_pause);
        image_keypoint = secondView.findViewById(R.id.image_keypoint);
        image_region = secondView.findViewById(R.id.image_region);
        image_control = secondView.findViewById(R.id.image_control);

        relativeLayout = findViewById(R.id.relativeLayout);
        relativeLayout.setOnClickListener(this);
        // The map view is created in code and added to the layout; it starts hidden, and setStatus
        // reveals it for the map-showing modes.
        canvasView = new CanvasView450(this);
        canvasView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        canvasView.setLayoutParams(params);
        relativeLayout.addView(canvasView);
        canvasView.setVisibility(View.INVISIBLE);
        image_nav.setOnClickListener(this);
        image_stadby.setOnClickListener(this);
        image_recharge.setOnClickListener(this);
        image_keypoint.setOnClickListener(this);
        image_pause.setOnClickListener(this);
        image_region.setOnClickListener(this);
        image_control.setOnClickListener(this);
        viewList.add(firstView);
        viewList.add(secondView);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the two page indicator views in step with the selected page.
                view1.setSelected(i == 0);
                view2.setSelected(i == 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        image_battery = (ImageView) findViewById(R.id.image_battery);


        animation_view = (LottieAnimationView) findViewById(R.id.animation_view);
        // Loads the default animation and records mode 0 in lastWorkMode.
        showGif(0);
        anchorView = findViewById(R.id.view_);
        tv_state = findViewById(R.id.tv_state);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_clean_times = findViewById(R.id.tv_clean_times);
        tv_dry_times = findViewById(R.id.tv_dry_times);
        tv_wet_times = findViewById(R.id.tv_wet_times);
        tv_mark1 = findViewById(R.id.tv_mark1);
        tv_mark2 = findViewById(R.id.tv_mark2);
        // Both labels highlight one character of the formatted text; see setSpan.
        tv_dry_times.setText(setSpan(R.string.dry_times, 1));
        tv_wet_times.setText(setSpan(R.string.wet_times, 1));

        // Legend lines with their three image placeholders turned into coloured swatches.
        tv_mark1.setText(setImageSpan(resId1, str1));
        tv_mark2.setText(setImageSpan(resId2, str2));
        tv_dry_times.setOnClickListener(this);
        tv_wet_times.setOnClickListener(this);
        ll_times = (LinearLayout) findViewById(R.id.ll_times);
        ll_mark = findViewById(R.id.ll_mark);
        ll_times_ = findViewById(R.id.ll_times_);
        ll_times_.setVisibility(View.VISIBLE);
        ll_wet_clean = findViewById(R.id.ll_wet_clean);
        ll_dray_clean = findViewById(R.id.ll_dry_clean);
        ll_wet_clean.setOnClickListener(this);
        ll_dray_clean.setOnClickListener(this);
        pb_wet_clean = findViewById(R.id.pb_wet_clean);
        pb_dry_clean = findViewById(R.id.pb_dry_clean);
        // Created once; showErrorPopup swaps its content each time it is shown.
        popWnd_error = new PopupWindow(context);
    }

    @Override
    public void onClick(View view) {
        // Any click except settings or the control button closes the control popup first.
        if (view.getId() != R.id.image_setting && view.getId() != R.id.image_control) {
            hiddenPop();
        }
        switch (view.getId()) {
            case R.id.image_keypoint:
                // can only be started from work modes 1, 2 or 12
                if (isStartEdit || !(workMode == 1 || workMode == 2 || workMode == 12)) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }

                if (workMode == 5) return;
                if (workMode == 9) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                // The target mode is passed as the extra with tag changeMode; onResponse sets
                // workMode to it only after the device accepts the request.
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":5}");
                MyLog.e(TAG, "R.id.image_start workStart = " + 5);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 5), this);
                break;

            case R.id.image_nav:
                // can only be started from work modes 1, 2 or 12
                if (isStartEdit || !(workMode == 1 || workMode == 2 || workMode == 12)) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                // A tap when the mode already matches sends nothing.
                if (workMode == 6) return;
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":6}");
                MyLog.e(TAG, "R.id.image_start workStart = 6");
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 6), this);
                break;

            case R.id.image_standby:
                if (isStartEdit) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                // Standby is allowed from any mode except during area editing.
                if (workMode == 2) return;
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":2}");
                MyLog.e(TAG, "R.id.image_start workStart = 2");
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 2), this);
                break;

            case R.id.image_recharge:
                // This button only shows the cannot-execute toast and sends nothing.
                ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                break;

            case R.id.image_clock:
                startActivity(new Intent(this, ClockingActivity_780_.class));
                break;

            case R.id.image_back:
                finish();
                break;

            case R.id.image_pause:
                if (isStartEdit) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                // From standby nothing is sent; from mode 12 the request is 21, otherwise 12. For
                // example, workMode 6 sends 12 and workMode 12 sends 21.
                if (workMode == 2) return;
                int w = 12;
                if (workMode == 12) {
                    w = 21;
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":" + w + "}");
                MyLog.e(TAG, "R.id.image_start workStart = " + w);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, w), this);
                break;

            case R.id.image_control:
                if (isStartEdit) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                // The control popup only toggles in modes 2 and 10; in every other mode a toast is
                // shown.
                if (workMode == 2 || workMode == 10) {
                    if (controlPopup.isShowing()) {
                        controlPopup.dismiss();
                    } else {
                        controlPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                        image_control.setSelected(true);
                    }
                } else ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                break;

            case R.id.image_setting:
                startActivity(new Intent(context, SettingActivity_450.class));
                break;

            case R.id.ll_wet_clean:
                if (workMode != 2 && workMode != 12) break;
                // Steps the wet count 1, 2, 3 and back to 1, sends it, then restores the old
                // value: with 3, setCleanTimes sends 1 and the field returns to 3 until onResponse
                // applies the confirmed value.
                if (totalWetCnt == 3) {
                    totalWetCnt = 1;
                } else {
                    totalWetCnt = totalWetCnt + 1;
                }
                setCleanTimes(); //设置湿拖次数
                // keep the old count until the device confirms the new one
                if (totalWetCnt == 1) {
                    totalWetCnt = 3;
                } else {
                    totalWetCnt = totalWetCnt - 1;
                }
                break;

            case R.id.ll_dry_clean:
                // Same cycle for the dry count, only allowed in modes 2 and 12.
                if (workMode != 2 && workMode != 12) break;
                if (totalDryCnt == 3) {
                    totalDryCnt = 1;
                } else {
                    totalDryCnt = totalDryCnt + 1;
                }
                setCleanTimes(); //设置干拖次数
                // keep the old count until the device confirms the new one
                if (totalDryCnt == 1) {
                    totalDryCnt = 3;
                } else {
                    totalDryCnt = totalDryCnt - 1;
                }
                break;

            case R.id.image_region:
                if (isStartEdit) return;
                // Area selection only starts from modes 2 and 12, and not while an edit is already
                // running.
                if (workMode == 2 || workMode == 12) {
                    showRegionDialog();
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;

            case R.id.image_save:
                // Sends the areas currently held in the canvas view's static list.
                sendWhgData(CanvasView450.whgInfoList);
                break;

            case R.id.image_exit:
                hideEditView();
                break;
            case R.id.relativeLayout:
                // A tap on the map area while in mode 10 sends standby.
                if (workMode == 10) {
                    stopWork();
                }
                break;
        }
    }

    /**
     * Same request as the standby button, without the edit check.
     */
    private void stopWork() {
        jsonOrder = JSONObject.parseObject("{\"WorkMode\":2}");
        MyLog.e(TAG, "R.id.image_start workStart = 2");
        requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 2), this);
    }


    public void showRegionDialog() {
        // The dialog is built once and reused; later calls only show it again if it is hidden.
        int width = (int) getResources().getDimension(R.dimen.dp_280);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_region_tip, null);
        if (regionDialog == null) {
            regionDialog = AlertDialogUtils.showDialog(context, view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            if (!regionDialog.isShowing()) {
                regionDialog.show();
            }
        }
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming enters edit mode: the area list is replaced by one default square,
                // the drawn path is cleared under the activity's monitor, and the canvas receives
                // an empty map with heading 0 and is made visible.
                regionDialog.dismiss();
                showEditView();
                isStartEdit = true;
                ForbiddenInfo info = setDefaultArea();
                CanvasView450.whgInfoList.clear();
                CanvasView450.whgInfoList.add(info);
                CanvasView450.saveForbidenPicRect(info.getFbdData(), info);
                RealMapInfo mapInfo = new RealMapInfo();
                synchronized (MapActivity_450.this) {
                    pointList.clear();
                }
                mapInfo.setData(new ArrayList<Integer>());
                mapInfo.setCleanDirection(0);
                canvasView.updateRealMapInfo(mapInfo);
                animation_view.setVisibility(View.GONE);
                canvasView.setVisibility(View.VISIBLE);
            }
        };
        tv_ok.setOnClickListener(onClickListener);
    }

    /**
     * Rebuilds the device's area property from the given list and sends it with the packed loop
     * counters.
     */
    private void sendWhgData(ArrayList<ForbiddenInfo> whgInfoList) {
        // An empty encoding means there is nothing to send. Enable is then 0, and an all-zero
        // rectangle is briefly inserted at index 0 of the shared static list so the re-encoded
        // AreaData is not empty; it is removed again right after encoding.
        String areaData = DataUtils.encodeSelectAreaData450(whgInfoList, 6);
        int Enable;
        if (TextUtils.isEmpty(areaData)) {
            Enable = 0;
            ForbiddenInfo info = new ForbiddenInfo();
            int[] fbdData = new int[8];
            for (int i = 0; i < fbdData.length; i++) {
                fbdData[i] = 0;
            }
            info.setFbdData(fbdData);
            whgInfoList.add(0, info);
            areaData = DataUtils.encodeSelectAreaData450(whgInfoList, 6);
            whgInfoList.remove(0);
        } else {
            Enable = 1;
        }
        JSONObject json1 = new JSONObject();
        json1.put(Constants_.KEY_AreaData, areaData);
        json1.put(Constants_.KEY_Enable, Enable);
        // Each counter is packed as current in the high nibble and total in the low nibble; <<
        // binds tighter than |, so current 1 and total 3 give 19.
        json1.put(Constants_.KEY_CleanLoop, curWetCnt << 4 | totalWetCnt);
        json1.put(Constants_.KEY_DRY_LOOP, curDryCnt << 4 | totalDryCnt);
        JSONObject json = new JSONObject();
        json.put(Constants_.KEY_AREA_DATA_W450, json1);
        sendData(json);

    }


    /**
     * Uses its own callback instead of this activity's, so the area response skips onResponse's
     * tag handling; code 200 shows success and leaves edit mode, any other code or a failure shows
     * the timeout toast.
     */
    private void sendData(JSONObject items) {
        Log.e(TAG, "sendData: " + items.toString());
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, items);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "sendData onFail e = " + e.toString());
                wh.post(() -> {
                    ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                });

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                wh.post(() -> {
                    int code = ioTResponse.getCode();
                    if (code == 200) {
                        ToastUtils.showToast(context, getString(R.string.vir_set_success));
                        hideEditView();
                    } else {
                        ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                    }

                });

            }
        });
    }

    /**
     * The popup is neither focusable nor outside-touchable, so the screen below stays usable; it
     * spans the full width and drops below anchorView with a transparent background.
     */
    private void showErrorPopup(int errorCode) {
        tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        initErrorPopup(errorCode, contentView);
        popWnd_error.setBackgroundDrawable(new ColorDrawable(0));
        popWnd_error.setContentView(contentView);
        popWnd_error.setOutsideTouchable(false);
        popWnd_error.setFocusable(false);

        popWnd_error.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd_error.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd_error.showAsDropDown(anchorView);
    }

    /**
     * Fills the error text for the code and lets the close icon dismiss the popup.
     */
    public void initErrorPopup(int errorCode, View contentView) {
        TextView tv_error = (TextView) contentView.findViewById(R.id.tv_error);
        ImageView image_delete = contentView.findViewById(R.id.image_delete);
        tv_error.setText(DeviceUtils.getErrorText(context, errorCode));
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWnd_error != null) {
                    popWnd_error.dismiss();
                }
            }
        });
    }

    public void setBatteryImage(int workMode, int batteryState) {
        // In modes 9 and 11 the charging icon is shown until the level reaches 98. Otherwise the
        // four-step icon is chosen by level: 6 or less, under 35, under 75, or 75 and up, so 50
        // gives the third icon.
        if ((workMode == 9 || workMode == 11)) {
            if (batteryState < 98)
                image_battery.setImageResource(R.drawable.map_aty_charging);
            else
                image_battery.setImageResource(R.drawable.map_aty_charge_full);
        } else {
            if (batteryState <= 6) {
                image_battery.setImageResource(R.drawable.map_aty_battery1);
            } else if (batteryState < 35) {
                image_battery.setImageResource(R.drawable.map_aty_battery2);
            } else if (batteryState < 75) {
                image_battery.setImageResource(R.drawable.map_aty_battery3);
            } else if (batteryState >= 75) {
                image_battery.setImageResource(R.drawable.map_aty_battery4);
            }
        }
    }

    /**
     * Selection and clickability are set together.
     */
    public void setControlPopupStatus(boolean b) {
        image_control.setSelected(b);
        image_control.setClickable(b);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open error popup; only a second press leaves the screen.
        if (popWnd_error != null && popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Raw UTC offset in whole hours, truncated toward zero: +5:30 gives 19800000 / 3600000 = 5 and
     * -3:30 gives -3.
     */
    public int getTimeZone() {
        return timeZone.getRawOffset() / 3600000;
    }

    public void getProperties() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
    }

    public void getEvent() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_EVENT, Constants_.API_VERSION_1_0_2, params, this);
    }

    /**
     * Fills the time zone template with the whole-hour offset and the daylight saving amount in
     * milliseconds (3600000 for one hour); the result is ignored.
     */
    public void setTimeZone() {
        params.clear();
        JSONObject jsonObject = JSONObject.parseObject(tz);
        jsonObject.getJSONObject("TimeZone").put("TimeZone", getTimeZone());
        jsonObject.getJSONObject("TimeZone").put("SummerTime", timeZone.getDSTSavings());
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, jsonObject);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }
        });
    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        MyLog.e(TAG, "onFailure e = " + e.toString());
        final String path = ioTRequest.getPath();
        wh.post(() -> {
            if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            }
        });
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        // Responses with any code other than 200 are ignored.
        if (ioTResponse.getCode() == 200) {
            final String path = ioTRequest.getPath();
            final String s = ioTResponse.getData().toString();
            if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                MyLog.e(TAG, "getProperties onResponse  content = " + s);
                JSONObject jsonObject = JSONObject.parseObject(s);
                // The response must contain WorkMode; the other keys are optional and only update
                // their fields when present.
                workMode = jsonObject.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
                if (jsonObject.containsKey(Constants_.KEY_BATTERY_STATE)) {
                    batteryState = jsonObject.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(Constants_.KEY_VALUE);
                }
                if (jsonObject.containsKey("WaterControl")) {
                    waterControl = jsonObject.getJSONObject("WaterControl").getIntValue(Constants_.KEY_VALUE);
                    SpUtils.saveInt(context, devName + "WaterControl", waterControl);
                }
                if (jsonObject.containsKey("WheelSpeed")) {
                    wheelSpeed = jsonObject.getJSONObject("WheelSpeed").getIntValue(Constants_.KEY_VALUE);
                    SpUtils.saveInt(context, devName + "WheelSpeed", wheelSpeed);
                }
                if (jsonObject.containsKey("MainBrushPower")) {
                    mainBrushPower = jsonObject.getJSONObject("MainBrushPower").getIntValue(Constants_.KEY_VALUE);
                    SpUtils.saveInt(context, devName + "MainBrushPower", mainBrushPower);
                }
                if (jsonObject.containsKey(Constants_.KEY_CleanLoop)) {
                    curWetCnt = jsonObject.getJSONObject(Constants_.KEY_CleanLoop).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.CURRENT_LOOP_CNT);
                    totalWetCnt = jsonObject.getJSONObject(Constants_.KEY_CleanLoop).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.CLEAN_LOOP_CNT);
                    curDryCnt = jsonObject.getJSONObject(Constants_.KEY_CleanLoop).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.CURRENT_DRY_CNT);
                    totalDryCnt = jsonObject.getJSONObject(Constants_.KEY_CleanLoop).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.DRY_LOOP_CNT);
                }
                // A non-zero map start time triggers a history reload from that time up to the
                // moment of this response.
                if (jsonObject.containsKey(Constants_.KEY_REAL_TIME_MAP_START)) {
                    start = jsonObject.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                    end = System.currentTimeMillis();
                    if (start != 0) {
                        getRealTimeMap();
                    }
                }
                // The areas and the status are applied on the main thread after the fields above
                // are set.
                wh.post(() -> {
                    drawEditView(jsonObject);
                    setStatus(workMode, batteryState, waterTankControl, maxMode);
                });
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                wh.post(() -> {
                    // The map read back is the one the request was sent with; its tag and extra
                    // show what was changed and with which value.
                    HashMap<String, Object> params = (HashMap<String, Object>) ioTRequest.getParams();
                    if (params != null) {
                        Object obj = params.get(Constants_.KEY_EXTRA);
                        String tag = (String) params.get(Constants_.KEY_TAG);
                        if (obj != null) {
                            // changeMode carries the confirmed mode as an Integer.
                            if (tag.equals("changeMode")) {
                                workMode = (int) obj;
                                MyLog.e(TAG, "setProperties onResponse workMode = " + workMode);
                                setStatus(workMode, batteryState, waterTankControl, maxMode);
                            } else if (tag.equals("setCleanTime")) {
                                String cleanTimes = (String) obj;
                                curWetCnt = Integer.valueOf(cleanTimes.split("_")[0]);
                                totalWetCnt = Integer.valueOf(cleanTimes.split("_")[1]);
                                curDryCnt = Integer.valueOf(cleanTimes.split("_")[2]);
                                totalDryCnt = Integer.valueOf(cleanTimes.split("_")[3]);
                                setStatus(workMode, batteryState, waterTankControl, maxMode);
                            }
                        } else {
                            MyLog.e(TAG, "setProperties onResponse obj == null");
                        }
                    } else {
                        MyLog.e(TAG, "setProperties onResponse params == null");
                    }

                });
            } else if (path.equals(Constants_.PATH_GET_EVENT)) {
                MyLog.e(TAG, "getEvent onResponse content = " + s);
                // Only the first event in the array is used, and its error code is read from
                // EventBody.
                JSONArray jsonArray = JSONObject.parseArray(s);
                if (jsonArray != null && jsonArray.size() > 0) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    errorCode = jsonObject.getJSONObject(Constants_.KEY_EVENTBODY).getIntValue(Constants_.KEY_ERRORCODE);
                    wh.post(() -> {
                        if (errorCode == 0) {
                            if (popWnd_error != null && popWnd_error.isShowing()) {
                                popWnd_error.dismiss();
                            }
                        } else {
                            showErrorPopup(errorCode);
                        }
                    });
                }
            }
        }

    }

    public void showGif(int mode) {
        // Nothing is reloaded when the mode has not changed, so the running animation is not
        // restarted.
        if (lastWorkMode == mode) return;
        lastWorkMode = mode;
        // Modes not listed below show the standby animation.
        String fileName = "standby.json";
        switch (mode) {
            case 3:
                fileName = "random.json";
                break;

            case 4:
                fileName = "alongwall.json";
                break;

            case 5:
            case 13:
                fileName = "keypoint.json";
                break;

            case 8:
                fileName = "recharge.json";
                break;

        }
        animation_view.setSpeed(1f);
        animation_view.setAnimation(fileName);
        animation_view.playAnimation();
    }

    /**
     * Builds the work-mode request in the shared params map with tag changeMode, so onResponse can
     * apply extra as the new mode.
     */
    public HashMap<String, Object> geneParams(JSONObject items, int extra) {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, items);
        params.put(Constants_.KEY_EXTRA, extra);
        params.put(Constants_.KEY_TAG, "changeMode");
        return params;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen refreshes properties and the latest error event.
        getProperties();
        getEvent();
        Log.e(TAG, "onResume 执行了");

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void getRealTimeMap() {
        // Fetches history pages of up to 200 records and appends each record's points in order.
        RequestCenter.getRealTimeMap(iotId, start, end, 200, new RealTimeCallback() {
            @Override
            public void onDecodeSuccess(List<RealTimeMap> list) {
                for (int i = 0; i < list.size(); i++) {
                    decodeDataBase64(list.get(i).getMapData());
                }
                if (list.size() > 0) {
                    // A full page whose last record is still before end means more remains, so the
                    // next page starts at that record's timestamp; otherwise area and time come
                    // from the last record.
                    if (list.size() == 200 && list.get(list.size() - 1).getTimestamp() < end) {
                        start = list.get(list.size() - 1).getTimestamp();
                        getRealTimeMap();
                    } else {
                        cleanArea = list.get(list.size() - 1).getCleanArea();
                        cleanTime = list.get(list.size() - 1).getCleanTime();
                        Log.e(TAG, "getRealTimeMap cleanArea = " + cleanArea + " cleanTime = " + cleanTime);
                    }
                    // Each page redraws the map; an empty page posts nothing.
                    EventBus.getDefault().post(new DrawMapEvent());
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMap(DrawMapEvent event) {
        // Draws only while the window has focus; skipped events lose nothing, because the points
        // stay in pointList and the next drawn event shows all of them.
        boolean isKill = hasWindowFocus();
        if (isKill) {
            setAreaAndTime(workMode);
            RealMapInfo info = new RealMapInfo();
            synchronized (this) {
                // During area editing the path, bounds, position and heading are reset so the edit
                // canvas shows no path.
                if (isStartEdit) {
                    pointList.clear();
                    cleanDirection = -90;
                    yMax = yMin = 0;
                    xMin = xMax = 0;
                    currentY = currentX = 0;
                }
                // A copy is made under the lock, so later decoding cannot change the list the
                // canvas holds.
                info.setData(new ArrayList<Integer>(pointList));
            }
            info.setMaxX(xMax);
            info.setMinX(xMin);
            info.setMinY(yMin);
            info.setMaxY(yMax);
            info.setCurrentX(currentX);
            info.setCurrentY(currentY);
            info.setCleanDirection(cleanDirection);
            canvasView.updateRealMapInfo(info);
            MyLog.e(TAG, "drawMap");
        }
    }

    public void setAreaAndTime(int workMode) {

        // Numbers are only shown in modes 6 and 19; every other mode shows the placeholder text in
        // both fields.
        if (workMode != 6 && workMode != 19) {
            tv_time.setText(getString(R.string.map_aty_gang));
            tv_area.setText(getString(R.string.map_aty_gang));
        } else {
            // Only a larger value replaces the text, so a smaller value from a later message or
            // page is not shown.
            if (cleanArea >= 0 && cleanArea > lastCleanArea) {
                tv_area.setText(cleanArea / 100.0 + "㎡");
                lastCleanArea = cleanArea;
            }
            if (cleanTime >= 0 && cleanTime > lastCleanTime) {
                tv_time.setText(cleanTime / 60 + "min");
                lastCleanTime = cleanTime;
            }
        }
    }

    public void drawMap() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (pointList.size() > 0) {
            // Fits the bounding box into three quarters of the view: width 1080 and an x range of
            // 200 give 810 / 200 = 4. The smaller of the two axis values is used, capped at 10.
            int xMaxV = xMax - xMin;
            int yMaxV = yMax - yMin;
            if (xMaxV > 0)
                xSpace = width * 3 / 4 / xMaxV;
            if (yMaxV > 0)
                ySpace = height * 3 / 4 / yMaxV;
            SPACE = xSpace > ySpace ? ySpace : xSpace;
            SPACE = SPACE > 10 ? 10 : SPACE;
            // Strokes are one pixel narrower than the spacing, so neighbouring points do not
            // overlap.
            paint.setStrokeWidth(SPACE - 1);
            paint_circle.setStrokeWidth(SPACE - 1);
            paint_obstacle.setStrokeWidth(SPACE - 1);
            paint_no.setStrokeWidth(SPACE - 1);
            paint_1.setStrokeWidth(SPACE - 1);
            paint_2.setStrokeWidth(SPACE - 1);
            paint_3.setStrokeWidth(SPACE - 1);
            // The box is built with x negated, like the points; subtracting its centre from half
            // the view size centres the path.
            rect.set(-xMax * SPACE, yMin * SPACE, -xMin * SPACE, yMax * SPACE);
            // Walks the triples; x is negated before drawing, and only types 10, 11, 12 and 2 are
            // drawn, each with its own paint.
            for (int i = 2; i < pointList.size(); i += 3) {
                int x = -pointList.get(i - 2);
                int y = pointList.get(i - 1);
                int type = pointList.get(i);
                if (type == 10) {
                    canvas.drawPoint(x * SPACE + width / 2 - rect.centerX(),
                            y * SPACE + height / 2 - rect.centerY(), paint_1);
                    // endPoint ends up as the last type-10 point drawn.
                    endPoint.set(x, y);
                } else if (type == 11) {
                    canvas.drawPoint(x * SPACE + width / 2 - rect.centerX(),
                            y * SPACE + height / 2 - rect.centerY(), paint_2);
                } else if (type == 12) {
                    canvas.drawPoint(x * SPACE + width / 2 - rect.centerX(),
                            y * SPACE + height / 2 - rect.centerY(), paint_3);
                } else if (type == 2) {
                    canvas.drawPoint(x * SPACE + width / 2 - rect.centerX(),
                            y * SPACE + height / 2 - rect.centerY(), paint_obstacle);
                }
            }
            // The robot is drawn as a circle whose radius is the spacing.
            canvas.drawCircle(currentX * SPACE + width / 2 - rect.centerX(),
                    currentY * SPACE + height / 2 - rect.centerY(), SPACE, paint_circle);
        }
        setAndSaveBitmap();
    }

    /**
     * Where the first finger went down; drag distance is measured from it.
     */
    PointF downPoint = new PointF();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is masked so second-finger down and up arrive as their own cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom only starts when the two fingers are more than 10 pixels apart, which keeps
                // the ratio away from division by a near-zero distance.
                oriDis = distance(event);
                if (oriDis > 10f) {
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Keeps the reached offset as the base for the next drag.
                originalX = dragX;
                originalY = dragY;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                // Keeps the reached scale as the base for the next pinch.
                originalScale = scale;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.reset();
                if (mode == DRAG) {
                    // The finger movement is divided by the scale so the image follows the finger;
                    // translation is applied before scaling around the view centre.
                    dragX = originalX + ((event.getX() - downPoint.x) / scale);
                    dragY = originalY + ((event.getY() - downPoint.y) / scale);
                    matrix.postTranslate(dragX, dragY);
                    matrix.postScale(scale, scale, width / 2, height / 2);
                    imageView.setImageMatrix(matrix);
                } else if (mode == ZOOM) {
                    /*
                     * 双指滑动事件
                     */
                    float newDist = distance(event);
                    if (newDist > 10f) {
                        // Scale is the distance ratio times the previous scale, clamped to 0.5
                        // through 2: from 100 to 150 pixels at scale 1 gives 1.5, and from 100 to
                        // 300 gives 3, clamped to 2.
                        scale = (newDist / oriDis) * originalScale;
                        if (scale >= 2f) {
                            scale = 2f;
                        } else if (scale <= 0.5f) {
                            scale = 0.5f;
                        }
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
     * Straight-line distance between the first two pointers.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    float[] points = new float[2];
    float[] curPoints = new float[2];
    /**
     * Heading passed to the canvas; -90 is its value when nothing has been reported.
     */
    int cleanDirection = -90;
    Matrix matrix_area;
    Rect rect;

    /**
     * Appends points from one encoded chunk. Synchronized on the activity so it cannot run
     * alongside deleteHistory or the snapshot in updateMap.
     */
    public synchronized void decodeDataBase64(String mapData) {
        MyLog.e(TAG, "decodeDataBase64 mapData = " + mapData);
        if (!TextUtils.isEmpty(mapData)) {
            byte[] bytes = Base64.decode(mapData, Base64.DEFAULT);
            if (bytes != null && bytes.length > 0) {
                // Records are 5 bytes: two for x, two for y, one for type. The loop starts at the
                // record's last byte, so leftover bytes at the end are ignored: 12 bytes give two
                // records.
                for (int i = 4; i < bytes.length; i += 5) {
                    pointCoor[0] = bytes[i - 4];
                    pointCoor[1] = bytes[i - 3];
                    int x = DataUtils.bytesToInt(pointCoor, 0);
                    pointCoor[0] = bytes[i - 2];
                    pointCoor[1] = bytes[i - 1];
                    int y = DataUtils.bytesToInt(pointCoor, 0);
                    points[0] = x;
                    points[1] = y;
                    // Rotated by 90 degrees, so the stored y is the raw x: (3, 5) is stored as
                    // (-5, 3).
                    matrix_.mapPoints(points);
                    int x1 = (int) points[0];
                    int y1 = (int) points[1];
                    byte t = bytes[i];
                    // A rotated y of -256, that is a raw x of -256, marks a record that is skipped
                    // and does not affect the bounds.
                    if (y1 != -256) {
                        xMin = x1 < xMin ? x1 : xMin;
                        xMax = x1 > xMax ? x1 : xMax;
                        yMin = y1 < yMin ? y1 : yMin;
                        yMax = y1 > yMax ? y1 : yMax;
                        pointList.add(x1);
                        pointList.add(y1);
                        // The type byte is widened with sign extension, so byte values of 128 and
                        // above become negative and drawMap never draws them.
                        pointList.add((int) t);
                        MyLog.e(TAG, "x = " + x1 + " y = " + y1 + " t = " + ((int) t));
                    }
                }
            }
        }
    }


    /**
     * Totals start at 1 so the first tap steps to 2; all four are replaced by device values as
     * they arrive.
     */
    int totalDryCnt = 1, totalWetCnt = 1, curDryCnt, curWetCnt;
    /**
     * Drawables for the three legend swatches of each line, in placeholder order.
     */
    int[] resId1 = new int[]{R.drawable.f9cea5, R.drawable.ffac65, R.drawable.ef7e1c};
    int[] resId2 = new int[]{R.drawable.i_00bdb5, R.drawable.i_00858a, R.drawable.i_06726f};
    /**
     * The [image1] to [image3] tokens mark where setImageSpan places the swatches.
     */
    String str1 = "干拖：[image1] 已清扫一次  [image2] 已清扫两次 [image3] 已清扫三次";
    String str2 = "湿拖：[image1] 已清扫一次  [image2] 已清扫两次 [image3] 已清扫三次";
    /**
     * Template for setCleanTimes; its four counters are overwritten and CurrentMode stays 1.
     */
    String timeJson = "{\"CleanLoop\":{\"CurrentMode\":1,\"CurrentCleanCnt\":1,\"CleanLoopCnt\":1,\"CurrentDryCnt\":1,\"DryLoopCnt\":1}}";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The control and error popups are closed here as well.
        hiddenPop();
        if (popWnd_error != null && popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        }
        // The static edit flags are reset because they outlive this instance and would otherwise
        // carry into the next one.
        CanvasView450.isUnifyMove = true;
        CanvasView450.isWhgEdit = false;
        isStartEdit = false;
        // Listeners are removed so the SDK and EventBus stop calling into the destroyed activity.
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        MobileChannel.getInstance().unRegisterConnectListener(connectListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unpacks one packed int. The high 16 bits, cast to short, give a signed x. The low 16 bits of
     * the negated value give y. If bit 15 of that is set, 65536 is subtracted, so 0xFFFD becomes
     * 65533 - 65536 = -3. The pair is then rotated by matrix_area (-90°), which maps (x, y) to (y,
     * -x). Example: 0x0003FFFE gives x = 3 and low half 0x0002, so y = 2, and the rotation stores
     * currentX = 2, currentY = -3.
     */
    public void getCurPosition(int currentPosition) {
        short x = (short) (currentPosition >> 16); //高16位是x
        // The value is negated before the low half is taken, so y comes from the low 16 bits of
        // -currentPosition, not of currentPosition.
        int y1 = -currentPosition;
        y1 = y1 & 65535; //低16位是y
        if ((y1 >> 15) == 1) {
            y1 = y1 - 65536;
        }
        curPoints[0] = x;
        curPoints[1] = y1;
        matrix_area.mapPoints(curPoints);
        currentX = (int) curPoints[0];
        currentY = (int) curPoints[1];
        MyLog.e(TAG, "getCurPosition currentPosition = " + currentPosition + " currentX = " + currentX + " currentY = " + currentY);
    }

    /**
     * Sends the current counters in the CleanLoop template; the same four values go in the extra
     * as current wet, total wet, current dry and total dry joined by underscores, with tag
     * setCleanTime, so onResponse can apply them once confirmed.
     */
    public void setCleanTimes() {
        JSONObject json = JSONObject.parseObject(timeJson);
        json.getJSONObject(Constants_.KEY_CleanLoop).put(Constants_.CURRENT_LOOP_CNT, curWetCnt);
        json.getJSONObject(Constants_.KEY_CleanLoop).put(Constants_.CLEAN_LOOP_CNT, totalWetCnt);
        json.getJSONObject(Constants_.KEY_CleanLoop).put(Constants_.CURRENT_DRY_CNT, curDryCnt);
        json.getJSONObject(Constants_.KEY_CleanLoop).put(Constants_.DRY_LOOP_CNT, totalDryCnt);
        Log.e(TAG, "json.toJSONString = " + json.toJSONString());
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, json);
        params.put(Constants_.KEY_EXTRA, curWetCnt + "_" + totalWetCnt + "_" + curDryCnt + "_" + totalDryCnt);
        params.put(Constants_.KEY_TAG, "setCleanTime");
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
    }

    /**
     * Formats the string with the number, then reuses i as the index of the one character to
     * colour blue and underline: index 1 when the language is Chinese, index 4 for every other
     * language.
     */
    public SpannableString setSpan(int resId, int i) {
        String text = getString(resId, i);
        SpannableString spannableString = SpannableString.valueOf(text);
        i = Locale.getDefault().getLanguage().equals("zh") ? 1 : 4;
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(underlineSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Replaces each [imageN] token with drawable resId[N - 1]; the bounds start at (-3, -6), which
     * moves each swatch left and up.
     */
    public SpannableString setImageSpan(int[] resId, String text) {
        SpannableString spannableStr = new SpannableString(text);
        for (int i = 1; i <= 3; i++) {
            Drawable drawable = ContextCompat.getDrawable(context, resId[i - 1]);
            drawable.setBounds(-3, -6, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
            int startIndex = text.indexOf("[image" + i + "]");
            int endIndex = startIndex + String.valueOf("[image" + i + "]").length();
            spannableStr.setSpan(imageSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStr;
    }

    /**
     * Image span that is centred vertically on the text line instead of sitting on the baseline.
     */
    public class VerticalImageSpan extends ImageSpan {
        public VerticalImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.descent - fmPaint.ascent;
                int drHeight = rect.bottom - rect.top;
                int centerY = fmPaint.ascent + fontHeight / 2;
                fm.ascent = centerY - drHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = centerY + drHeight / 2;
                fm.descent = fm.bottom;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            // The font's centre is found from the baseline y, so the image lines up with the text
            // however the line was laid out.
            int centerY = y + fmPaint.descent - fontHeight / 2;
            int transY = centerY - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;//让图片居中
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Pages through the two fixed views built in initView; each view is added when its page is
     * created and removed when it is destroyed.
     */
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Shows progress as "current/total", for example "1/3".
     */
    public String getPercentText(int a, int b) {
        return a + "/" + b;
    }

    /**
     * Leaves area editing: clears the flags, swaps the edit toolbar for the back and settings
     * buttons, lets setStatus choose the map or the animation, and then clears the areas and
     * redraws.
     */
    public void hideEditView() {
        isStartEdit = false;
        CanvasView450.isUnifyMove = true;
        CanvasView450.isWhgEdit = false;
        image_save.setVisibility(View.GONE);
        image_exit.setVisibility(View.GONE);
        image_back.setVisibility(View.VISIBLE);
        image_setting.setVisibility(View.VISIBLE);
        setStatus(workMode, batteryState, waterTankControl, maxMode);
        CanvasView450.whgInfoList.clear();
        canvasView.invalidate();

    }

    /**
     * Enters area editing: the canvas view's static flags switch it to area editing, the back and
     * settings buttons give way to save and exit, and the map is shown in place of the animation.
     */
    public void showEditView() {
        CanvasView450.isUnifyMove = false;
        CanvasView450.isWhgEdit = true;
        image_back.setVisibility(View.GONE);
        image_setting.setVisibility(View.GONE);
        image_save.setVisibility(View.VISIBLE);
        image_exit.setVisibility(View.VISIBLE);
        animation_view.setVisibility(View.GONE);
        canvasView.setVisibility(View.VISIBLE);
    }


    /**
     * When AreaData is present, the static area list is replaced by the decoded areas, each saved
     * through saveForbidenPicRect first; the canvas is redrawn in any case.
     */
    private void drawEditView(JSONObject jsonObject) {
        if (jsonObject.containsKey(Constants_.KEY_AREA_DATA_W450)) {
            String forbidne = jsonObject.getJSONObject(Constants_.KEY_AREA_DATA_W450).getJSONObject(Constants_.KEY_VALUE).getString("AreaData");
            Log.e(TAG, "action drawEditView forbidne = " + forbidne);
            forbiddenList = decodeAreaCleanData(forbidne, 6);
            CanvasView450.whgInfoList.clear();
            for (ForbiddenInfo info : forbiddenList) {
                CanvasView450.saveForbidenPicRect(info.getFbdData(), info);
                CanvasView450.whgInfoList.add(info);
            }
        }
        canvasView.invalidate();
    }

    ArrayList<ForbiddenInfo> forbiddenList = new ArrayList<>();

    /**
     * Decodes 16-byte records of four corners, each coordinate two bytes; the data length must be
     * a multiple of 16. An empty or null string gives an empty list.
     */
    public ArrayList<ForbiddenInfo> decodeAreaCleanData(String AreaData, int coordinate) {
        ArrayList<ForbiddenInfo> forbiddenList = new ArrayList<>();
        if (!(AreaData == null || AreaData.equals(""))) { // 有区域清扫数据.
            byte[] areaCleanCoord = Base64.decode(AreaData, Base64.DEFAULT); //解析
            if (areaCleanCoord != null && areaCleanCoord.length > 0) {
                for (int i = 0, len = areaCleanCoord.length; i < len; i += 16) {
                    int x1 = DataUtils.bytesToInt(new byte[]{areaCleanCoord[i], areaCleanCoord[i + 1]}, 0);
                    int y1 = DataUtils.bytesToInt(new byte[]{areaCleanCoord[i + 2], areaCleanCoord[i + 3]}, 0);
                    int x2 = DataUtils.bytesToInt(new byte[]{areaCleanCoord[i + 4], areaCleanCoord[i + 5]}, 0);
                    int y2 = DataUtils.bytesToInt(new byte[]{areaCleanCoord[i + 6], areaCleanCoord[i + 7]}, 0);
                    int x3 = DataUtils.bytesToInt(new byte[]{areaCleanCoord[i + 8], areaCleanCoord[i + 9]}, 0);
                    int y3 = DataUtils.bytesToInt(new byte[]{areaCleanCoord[i + 10], areaCleanCoord[i + 11]}, 0);
                    int x4 = DataUtils.bytesToInt(new byte[]{areaCleanCoord[i + 12], areaCleanCoord[i + 13]}, 0);
                    int y4 = DataUtils.bytesToInt(new byte[]{areaCleanCoord[i + 14], areaCleanCoord[i + 15]}, 0);
                    float[] rectData = new float[8];
                    // Coordinates are multiplied by the scale, y is negated and the result is
                    // turned by -90 degrees: x1 = 10, y1 = 20 with scale 6 give (60, -120), stored
                    // as (-120, -60).
                    rectData[0] = x1 * coordinate;
                    rectData[1] = -y1 * coordinate;
                    rectData[2] = x2 * coordinate;
                    rectData[3] = -y2 * coordinate;
                    rectData[4] = x3 * coordinate;
                    rectData[5] = -y3 * coordinate;
                    rectData[6] = x4 * coordinate;
                    rectData[7] = -y4 * coordinate;
                    matrix_area.mapPoints(rectData);
                    Log.e(TAG, "drawEditView " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3 + " " + x4 + " " + y4);
                    Log.e(TAG, "drawEditView " + rectData[0] + " " + rectData[1] + " " + rectData[2] + " " + rectData[3] + " " + rectData[4] + " " + rectData[5] + " " + rectData[6] + " " + rectData[7]);
                    // A record with all eight values equal to 1 ends decoding, and the areas
                    // collected so far are returned.
                    if (x1 == 1 && y1 == 1 && x2 == 1 && y2 == 1
                            && x3 == 1 && y3 == 1 && x4 == 1 && y4 == 1) {
                        return forbiddenList;
                    }
                    // If the first and third corners are less than 5 apart in x, or the second and
                    // fourth in y, the default square is stored in place of the record: x1 = 0 and
                    // x3 = 4 give a difference of 4, so the default is used.
                    if (Math.abs(x3 - x1) >= 5 && Math.abs(y4 - y2) >= 5) {
                        int[] fbdData = new int[8];
                        fbdData[0] = (int) rectData[0];
                        fbdData[1] = (int) rectData[1];
                        fbdData[2] = (int) rectData[2];
                        fbdData[3] = (int) rectData[3];
                        fbdData[4] = (int) rectData[4];
                        fbdData[5] = (int) rectData[5];
                        fbdData[6] = (int) rectData[6];
                        fbdData[7] = (int) rectData[7];
                        ForbiddenInfo info = new ForbiddenInfo();
                        info.setFbdType(2);
                        info.setFbdData(fbdData);
                        forbiddenList.add(info);
                    } else {
                        forbiddenList.add(setDefaultArea());
                    }

                }
            }
        }
        return forbiddenList;
    }

    public void hiddenPop() {
        if (controlPopup != null && controlPopup.isShowing()) {
            controlPopup.dismiss();
        }
    }


    /**
     * Default area of type 2: a 120-by-120 square centred on the origin, with corners listed in
     * order.
     */
    public ForbiddenInfo setDefaultArea() {
        ForbiddenInfo info = new ForbiddenInfo();
        info.setFbdType(2);
        int[] fbdData = new int[]{-60, -60, 60, -60, 60, 60, -60, 60};
        info.setFbdData(fbdData);
        return info;
    }

    /**
     * Returns false only for modes 0, 5 and 8, and true for every other mode.
     */
    public boolean canChange(int workMode) {
        boolean isShow = true;
        switch (workMode) {
            case 0:
            case 5:
            case 8:
                isShow = false;
                break;
        }
        return isShow;
    }

    public void setAndSaveBitmap() {

    }
}

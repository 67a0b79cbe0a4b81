/*
 * Shows a cleaning device's live state and cleaning map and sends mode commands to it over the IoT
 * request API. onCreate builds the views, then registers a local broadcast receiver and
 * MobileChannel listeners. On each window focus the screen reads properties and the last event,
 * and pushes the phone's time zone. Responses and pushed messages update shared fields such as
 * workMode, batteryState, errorCode and pointList, then reach the UI either through the
 * WeakHandler or by broadcasting ACTION_SET_STATUS or ACTION_UPDATE_UI to itself. Decoded map
 * points feed drawMap, which paints one bitmap that touch gestures pan and zoom through an image
 * matrix.
 */
package com.brilerel.robot.activity.x800;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.ClockingActivity_780_;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.event.PropertyEvent;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.ui.ControlPopupWindow;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ProductUtil;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserGuideUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * The activity is its own MyRequestListener, so every command, property read and event read it
 * sends returns to onFailure and onResponse, which tell the replies apart by request path.
 */
public class MapActivity_x800 extends BaseActivity implements View.OnClickListener, MyRequestListener, View.OnTouchListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Gesture state for onTouch: ACTION_DOWN sets DRAG, a second finger far enough away sets ZOOM,
     * and lifting a secondary finger returns to NONE.
     */
    final int NONE = 1;//不动
    final int DRAG = 2;//移动
    final int ZOOM = 3;//放大
    int mode = NONE;
    /**
     * Finger distance when the pinch began; the zoom factor is the current distance divided by
     * this value.
     */
    float oriDis = 1f;
    /**
     * Both actions are broadcast by this activity to its own receiver, so map redraws and status
     * changes requested from network callbacks run in onReceive on the main thread.
     */
    public static final String ACTION_UPDATE_UI = "update_ui";
    public static final String ACTION_SET_STATUS = "set_status";

    /**
     * Body of the last mode command; geneParams puts it under KEY_ITEMS in the request.
     */
    JSONObject jsonOrder;

    public static final String KEY_MAX_MODE = "MaxMode";
    /**
     * Aliases the water-tank key so the value setStatus saves sits under the same preference key
     * used elsewhere for that property.
     */
    public static final String KEY_WATER_LEVEL = Constants_.KEY_WATER_TANK_CONTROL;
    public static final String UNDER_LINE = "_";


    ImageView imageView, image_battery, image_alongwall,
            image_keypoint, image_recharge, image_pause,
            image_gif, image_stadby, image_control, image_nav;


    ViewPager viewPager;
    TextView tv_state, tv_area, tv_time, tv_nav;
    PopupWindow popWnd_error;
    View view1, view2, firstView, secondView;
    View anchorView;
    /**
     * Last reported error; setStatus and showErrorPopup pass it to DeviceUtils.getStatusStr, so
     * the state text reflects a fault until an errorCode of 0 arrives.
     */
    int errorCode;
    List<View> viewList;

    Context context;
    RequestManager requestManager;
    /**
     * One map reused by every request builder; each builder clears it first so keys from an
     * earlier request are not sent again.
     */
    HashMap<String, Object> params;
    String iotId;
    MyUiReceiver receiver;
    IntentFilter filter;
    /**
     * Size of the map ImageView in pixels. It stays 0 until the first window focus, and
     * onWindowFocusChanged uses width == 0 to create the bitmap only once.
     */
    int width, height;
    int batteryState;
    /**
     * Bounds of every decoded point in map units. They start at 0 and only grow in
     * decodeDataBase64, so the origin always lies inside them.
     */
    int xMin, xMax, yMin, yMax;

    /**
     * Flat list of triples (x, y, type). decodeDataBase64 appends to it, drawMap reads it, and
     * both are synchronized on the activity, as are the blocks that clear or reorder it.
     */
    ArrayList<Integer> pointList;
    ArrayList<String> pointStrList;

    Paint paint;
    Paint paint_circle;
    Paint paint_obstacle;

    int maxMode;
    /**
     * Current device mode. Judging by the click handlers, 2 is standby, 6 the planned clean, 12
     * its paused state, 8 recharge, 5 spot, 4 along-wall and 10 manual control.
     */
    int workMode = 2;
    int waterLevel;

    Rect rect;
    Intent intent;
    Intent intent_status;

    String devName;
    /**
     * -1 matches no mode, so the first showGif call always loads a drawable.
     */
    int lastWorkMode = -1;
    int cleanArea;
    int cleanTime;
    /**
     * start and end bound the timeline query in getRealTimeMap: start is the device's
     * real-time-map start time, and end is the phone clock when properties were read, or the
     * timestamp of the oldest item on a full page.
     */
    long start;
    long end;

    TimeZone timeZone;

    IMobileSubscrbieListener subscribeListener;
    IMobileDownstreamListener downstreamListener;
    String productKey;
    Dialog alertDialog;
    boolean hasAppoint;
    boolean isShowMap;
    /**
     * Template for the time-zone property; setTimeZone replaces both numbers before sending.
     */
    String tz = "{\"TimeZone\":{\"TimeZone\":1,\"SummerTime\":2}}";

    /**
     * Created while the activity is constructed, on the main thread, so runnables posted from
     * network callbacks run there and may touch views.
     */
    WeakHandler wh = new WeakHandler();
    ControlPopupWindow controlPopup;
    /**
     * scale is the live zoom factor; originalScale keeps the value from the end of the last pinch,
     * which the next pinch multiplies.
     */
    float scale = 1;
    float originalScale = 1;

    int offset;
    /**
     * Pixels per map unit on each axis. drawMap recomputes them only when the span is positive, so
     * a zero span keeps the previous value.
     */
    int xSpace = 10, ySpace = 10;
    Bitmap bitmap;
    Matrix matrix = new Matrix();
    PointF downPoint = new PointF();
    /**
     * dragX and dragY are the pan in progress; originalX and originalY hold the pan from the end
     * of the previous drag.
     */
    float dragX, dragY;
    float originalX, originalY;
    /**
     * Pixels per map unit actually used: the smaller of xSpace and ySpace, capped at 10.
     */
    int SPACE = 10;
    /**
     * Last path point, type 1, in list order; drawMap draws the yellow circle there.
     */
    Point endPoint = new Point();
    Canvas canvas;

    int count;
    StringBuilder sb = new StringBuilder();
    /**
     * Two-byte scratch buffer that decodeDataBase64 refills for each coordinate before converting
     * it.
     */
    byte[] pointCoor = new byte[2];
    WeakHandler wk = new WeakHandler();
    Handler handler = new Handler(Looper.getMainLooper());

    /*
     * 充电：8
     * 悬停：12
     * 重点：5
     */


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_800);
        // initView must run first: it sets context and productKey, which initData reads for
        // preferences and the control popup.
        initView();
        initData();
        getTimeZone();
        // Shows the user guide with the settings button and the pager as its targets.
        UserGuideUtil.showGuide800(this, "label_800", findViewById(R.id.image_setting), viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wires the receiver, reusable intents, paints and IoT listeners. The downstream listener runs
     * on a channel thread, so it sends UI work through wh or through the self broadcasts.
     */
    public void initData() {
        receiver = new MyUiReceiver();
        filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_UI);
        filter.addAction(ACTION_SET_STATUS);
        // Registered here and unregistered in onDestroy; without it neither showMap nor
        // dealUpdate's mode broadcast reaches the UI.
        registerReceiver(receiver, filter);

        // Each intent is built once and sent again for every update; intent_status gets a new
        // "extra" before each send.
        intent = new Intent();
        intent.setAction(ACTION_UPDATE_UI);
        intent_status = new Intent();
        intent_status.setAction(ACTION_SET_STATUS);

        rect = new Rect();
        params = new HashMap<>();
        pointList = new ArrayList<>();
        pointStrList = new ArrayList<>();

        paint = new Paint();
        paint_circle = new Paint();
        paint_obstacle = new Paint();
        paint.setColor(Color.parseColor("#00BDB5"));
        paint_circle.setColor(Color.YELLOW);
        paint_obstacle.setColor(Color.parseColor("#9F5948"));

        timeZone = TimeZone.getDefault();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        devName = SpUtils.getSpString(context, "DevName");
        // productKey comes from initView; this is one reason initView has to run before initData.
        controlPopup = new ControlPopupWindow(context, iotId, productKey);

        // On dismiss the control button is cleared, then setImageStatus sets it again if workMode
        // is still 10.
        controlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                image_control.setSelected(false);
                setImageStatus();
            }
        });

        subscribeListener = new IMobileSubscrbieListener() {
            @Override
            public void onSuccess(String s) {
                MyLog.e(TAG, "onSuccess, topic = " + s);
            }

            @Override
            public void onFailed(String s, AError aError) {
                MyLog.e(TAG, "onFailed, topic = " + s + " error.getCode = " + aError.getCode() + " error.getMsg = " + aError.getMsg());
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        };

        // Each pushed message is first matched against this device's iotId. Property pushes
        // carrying WorkMode go to dealUpdate and a sticky PropertyEvent. Battery-only pushes go to
        // dealUpdate on the main thread. Max-mode or water-tank pushes are only forwarded as
        // events. Real-time map and map-start pushes change pointList and then request a redraw.
        downstreamListener = new IMobileDownstreamListener() {
            @Override
            public void onCommand(String topic, final String args) {
                MyLog.e(TAG, "onCommand method = " + topic + " data = " + args + " Thread.currentThread().getId() = " + Thread.currentThread().getId());
                final JSONObject jsonOrder = JSONObject.parseObject(args);
                // Messages for other devices on the same channel, or with no iotId, are dropped
                // here.
                if (!jsonOrder.containsKey(Constants_.KEY_IOT_ID) || !jsonOrder.getString(Constants_.KEY_IOT_ID).equals(iotId)) {
                    return;
                }
                if (topic.equals(Constants_.METHOD_THING_PROP)) {

                    final JSONObject jsonObject = jsonOrder.getJSONObject(Constants_.KEY_ITEMS);
                    if (jsonObject != null) {
                        if (jsonObject.containsKey(Constants_.KEY_WORK_MODE)) {
                            dealUpdate(jsonObject);
                            // Posted sticky so subscribers that register later still get the
                            // latest property values.
                            EventBus.getDefault().postSticky(new PropertyEvent(jsonObject));
                        } else {
                            if (jsonObject.containsKey(Constants_.KEY_BATTERY_STATE)) {
                                // Posted because with a battery key dealUpdate calls setStatus,
                                // which writes views.
                                wh.post(() -> dealUpdate(jsonObject));
                            }
                            if (jsonObject.containsKey(Constants_.KEY_MAX_MODE) || jsonObject.containsKey(Constants_.KEY_WATER_TANK_CONTROL)) {
                                EventBus.getDefault().postSticky(new PropertyEvent(jsonObject));
                            } else if (jsonObject.containsKey(Constants_.KEY_REALTIMEMAP)) {
                                // MapData, clean area and clean time all come from the same value
                                // object of the real-time map property.
                                String data = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getString("MapData");
                                cleanArea = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CLEAN_AREA);
                                cleanTime = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CLEAN_TIME);
                                // Appends the new points, then broadcasts ACTION_UPDATE_UI so
                                // drawMap runs on the main thread.
                                decodeDataBase64(data);
                                showMap();
                            } else if (jsonObject.containsKey(Constants_.KEY_REAL_TIME_MAP_START)) {
                                // A new map start time means a new cleaning run: the old points
                                // are discarded and the map is redrawn empty.
                                start = jsonObject.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                                MyLog.e(TAG, "onCommand start = " + start);
                                // Clearing under the activity lock keeps it from interleaving with
                                // the synchronized drawMap or decodeDataBase64. The xMin to yMax
                                // bounds are not reset.
                                synchronized (MapActivity_x800.this) {
                                    pointList.clear();
                                }
                                showMap();
                            }

                        }
                    }
                } else if (topic.equals(Constants_.METHOD_THING_EVENT)) {
                    // Event pushes carry an error code: 0 closes the error popup if it is shown,
                    // any other value shows it with that code's text.
                    errorCode = jsonOrder.getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_ERRORCODE);
                    if (errorCode == 0) {
                        if (popWnd_error != null && popWnd_error.isShowing()) {
                            popWnd_error.dismiss();
                        }
                    } else {
                        showErrorPopup(errorCode);
                    }
                }
            }

            @Override
            public boolean shouldHandle(String s) {
                return true;
            }
        };
        // Subscription and downstream registration are undone in onDestroy with the same listener
        // objects.
        MobileChannel.getInstance().subscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
    }

    /**
     * Messages with a PowerSwitch key are ignored. A WorkMode value is stored and broadcast as
     * ACTION_SET_STATUS, so the receiver calls setStatus on the main thread with level -1. A
     * battery value calls setStatus directly, so that path has to be called on the main thread.
     */
    public void dealUpdate(JSONObject jsonObject) {
        if (!jsonObject.containsKey(Constants_.KEY_POWER_SWITCH)) {
            if (jsonObject.containsKey(Constants_.KEY_WORK_MODE)) {
                workMode = jsonObject.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
                intent_status.putExtra("extra", workMode);
                sendBroadcast(intent_status);
                MyLog.e(TAG, "dealUpdate = " + workMode);
            }
            if (jsonObject.containsKey(Constants_.KEY_BATTERY_STATE)) {
                batteryState = jsonObject.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(Constants_.KEY_VALUE);
                setStatus(workMode, batteryState, waterLevel, maxMode);
            }
        }
    }

    /**
     * Highlights the button of the current mode; standby covers modes 1 and 2. Modes with no
     * button here, such as 9 or 11, leave every button unselected.
     */
    public void setImageStatus() {
        image_nav.setSelected(workMode == 6);
        image_stadby.setSelected(workMode == 2 || workMode == 1);
        image_recharge.setSelected(workMode == 8);
        image_keypoint.setSelected(workMode == 5);
        image_alongwall.setSelected(workMode == 4);
        image_pause.setSelected(workMode == 12);
        image_control.setSelected(workMode == 10);
    }

    /**
     * level == -1 means no battery value: the receiver path passes it so the battery icon and the
     * saved max and water values stay unchanged. The mode is always saved, keyed by devName plus
     * the property key.
     */
    public void setStatus(final int workMode, int level, int waterLevel, int maxMode) {
        // Posted runnables and broadcasts can arrive after the activity is destroyed; this check
        // keeps them away from dead views.
        if (!isDestroyed()) {
            MyLog.e(TAG, "setStatus errorCode = " + errorCode + " workMode = " + workMode + " batteryState = " + level + " waterTankControl = " + waterLevel + " maxMode = " + maxMode);
            tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
            setImageStatus();
            if (level != -1) {
                setBatteryImage(workMode, level);
                SpUtils.saveInt(context, devName + KEY_MAX_MODE, maxMode);
                SpUtils.saveInt(context, devName + KEY_WATER_LEVEL, waterLevel);
            }
            SpUtils.saveInt(context, devName + Constants_.KEY_WORK_MODE, workMode);
            if (controlPopup != null) {
                controlPopup.setStatus(workMode);
                if (controlPopup.isShowing()) {
                    // The manual control popup closes once the device enters any of these active
                    // modes; other modes leave it open.
                    if (workMode == 3 || workMode == 4 || workMode == 5 || workMode == 6 || workMode == 8 || workMode == 12 || workMode == 13) {
                        controlPopup.dismiss();
                    }
                }
            }
            // Mode 12 is the paused planned clean, so the plan button shows a continue label.
            if (workMode == 12) {
                tv_nav.setText(getString(R.string.map_aty_continue));
            } else {
                tv_nav.setText(getString(R.string.plan_clean));
            }
            // Only the planned clean and its paused state show the drawn map; every other mode
            // shows the animation for that mode instead.
            if (workMode == 6 || workMode == 12) {
                imageView.setVisibility(View.VISIBLE);
                image_gif.setVisibility(View.GONE);
                showMap();
            } else {
                image_gif.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                showGif(workMode);
            }
        } else {
            MyLog.e(TAG, "isDestroyed");
        }
    }

    private void initView() {
        // context is set first because every later call in initView and initData uses it.
        context = this;
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // The title uses the "X650" name for that product key and ProductUtil's name for any
        // other.
        if (productKey.equals(Constants_.PRODUCT_KEY_650)) {
            tv_title.setText(getString(R.string.map_aty_title, "X650"));
        } else {
            tv_title.setText(getString(R.string.map_aty_title, ProductUtil.getName(productKey)));
        }
        ((ImageView) findViewById(R.id.image_back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.image_setting)).setOnClickListener(this);
        viewList = new ArrayList<>();
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view1.setSelected(true);
        // Both pager pages are inflated without a parent; MyPageAdapter attaches and detaches
        // them, and the mode buttons are looked up inside them.
        firstView = LayoutInflater.from(context).inflate(R.layout.layout_first_view_800, null);
        secondView = LayoutInflater.from(context).inflate(R.layout.layout_second_view_800, null);
        image_nav = (ImageView) firstView.findViewById(R.id.image_nav);
        image_stadby = (ImageView) firstView.findViewById(R.id.image_standby);
        image_recharge = (ImageView) firstView.findViewById(R.id.image_recharge);
        image_pause = (ImageView) firstView.findViewById(R.id.image_pause);
        image_keypoint = (ImageView) secondView.findViewById(R.id.image_keypoint);
        image_alongwall = (ImageView) secondView.findViewById(R.id.image_alongwall);
        image_control = (ImageView) secondView.findViewById(R.id.image_control);


        imageView = (ImageView) findViewById(R.id.image_map);
        tv_nav = (TextView) firstView.findViewById(R.id.tv_nav);
        image_nav.setOnClickListener(this);
        image_stadby.setOnClickListener(this);
        image_recharge.setOnClickListener(this);
        image_keypoint.setOnClickListener(this);
        image_alongwall.setOnClickListener(this);
        image_control.setOnClickListener(this);
        image_pause.setOnClickListener(this);
        imageView.setOnTouchListener(this);

        viewList.add(firstView);
        viewList.add(secondView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyPageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // view1 and view2 act as page dots, selected to match the visible page.
                view1.setSelected(position == 0);
                view2.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        image_battery = (ImageView) findViewById(R.id.image_battery);
        image_gif = (ImageView) findViewById(R.id.image_gif);
        // Starts with the standby animation and sets lastWorkMode to 0.
        showGif(0);
        anchorView = findViewById(R.id.view_);

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // One error popup is created here and reused; showErrorPopup swaps in new content on each
        // show.
        popWnd_error = new PopupWindow(context);
    }


    @Override
    public void onClick(View view) {
        // Each mode button checks workMode before acting. Commands pass the requested mode as the
        // extra of geneParams, and onResponse copies that extra into workMode only after a
        // successful reply.
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_setting:
                startActivity(new Intent(context, SettingActivity_x800.class));
                break;
            case R.id.image_clock:
                startActivity(new Intent(this, ClockingActivity_780_.class));
                break;
            case R.id.image_standby:
                // Already in standby, so nothing is sent.
                if (workMode == 2) {
                } else if (workMode == 12) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else if (workMode == 6) {
                    showSelectDialog();
                } else {
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":2}");
                    MyLog.e(TAG, "R.id.image_start workStart = 2");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 2), this);
                }

                break;
            case R.id.image_nav:
                if (workMode == 6) {
                    showSelectDialog();
                } else if (workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else {
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":6}");
                    MyLog.e(TAG, "R.id.image_start workStart = 6");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 6), this);
                }

                break;
            case R.id.image_recharge:
                if (workMode == 8) {
                    // Tapping the button of the running mode stops it by requesting standby; the
                    // spot and along-wall buttons below work the same way.
                    stopWork();
                } else if (workMode == 4 || workMode == 5 || workMode == 13) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                } else {
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":8}");
                    MyLog.e(TAG, "R.id.image_start workStart = 8");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 8), this);
                }

                break;
            case R.id.image_pause:
                // Pause is accepted only during a planned clean, mode 6.
                if (workMode == 6) {
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":12}");
                    MyLog.e(TAG, "R.id.image_start workStart = 12");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 12), this);
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;
            case R.id.image_keypoint:
                if (workMode == 5 || workMode == 13) {
                    stopWork();
                } else if (workMode == 4 || workMode == 8 || workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else {
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":5}");
                    MyLog.e(TAG, "R.id.image_start workStart = 5");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 5), this);
                }

                break;
            case R.id.image_alongwall:
                if (workMode == 4) {
                    stopWork();
                } else if (workMode == 1 || workMode == 6 || workMode == 8 || workMode == 5 || workMode == 9 || workMode == 11 || workMode == 13) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else {
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":4}");
                    MyLog.e(TAG, "R.id.image_start workStart = 4");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 4), this);
                }

                break;

            case R.id.image_control:
                // Manual control opens only from standby, control mode itself, or paused.
                if (workMode == 2 || workMode == 10 || workMode == 12) {
                    controlPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;
        }
    }

    /**
     * Stopping means requesting WorkMode 2 through the same command path.
     */
    private void stopWork() {
        jsonOrder = JSONObject.parseObject("{\"WorkMode\":2}");
        MyLog.e(TAG, "R.id.image_start workStart = 2");
        requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 2), this);
    }


    /**
     * Both choices dismiss the dialog first, then send mode 12 to pause or mode 2 to stop. The
     * activity is the listener, so replies follow the usual onResponse path.
     */
    public void showSelectDialog() {
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.layout_select_mode_dialog, null);
        alertDialog = DialogUtils.showUnifyDialog(context, alertDialogView);
        alertDialog.show();
        alertDialogView.findViewById(R.id.tv_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":12}");
                MyLog.e(TAG, "R.id.image_start workStart = 12");
                requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 12), MapActivity_x800.this);
            }
        });

        alertDialogView.findViewById(R.id.tv_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":2}");
                MyLog.e(TAG, "R.id.image_start workStart = 2");
                requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 2), MapActivity_x800.this);
            }
        });
    }


    /**
     * Replaces the popup content with a newly inflated view each time. It is neither focusable nor
     * closed by outside touches, so it stays until its close icon, a back press, or an errorCode
     * of 0.
     */
    private void showErrorPopup(int errorCode) {
        tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
        View view = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        initErrorPopup(errorCode, view);
        // Dismissed before reconfiguring so the popup shows again under the anchor with the new
        // content.
        if (popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        }
        popWnd_error.setBackgroundDrawable(new ColorDrawable(0));
        popWnd_error.setContentView(view);
        popWnd_error.setOutsideTouchable(false);
        popWnd_error.setFocusable(false);
        popWnd_error.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd_error.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd_error.showAsDropDown(anchorView);
    }

    public void initErrorPopup(int errorCode, View view) {
        TextView tv_error = (TextView) view.findViewById(R.id.tv_error);
        ImageView image_delete = (ImageView) view.findViewById(R.id.image_delete);
        tv_error.setText(DeviceUtils.getErrorText(context, errorCode));
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popWnd_error != null) {
                    popWnd_error.dismiss();
                }
            }
        });
    }


    /**
     * In charging modes 9 and 11 the icon is full at 98 or above, otherwise charging. In any other
     * mode the level picks one of four icons: up to 6, 7 to 34, 35 to 74, and 75 or above. For
     * example, 50 in mode 6 gives battery3.
     */
    public void setBatteryImage(int workMode, int batteryState) {
        if (workMode == 9 || workMode == 11) {
            if (batteryState >= 98) {
                image_battery.setImageResource(R.drawable.map_aty_charge_full);
            } else {
                image_battery.setImageResource(R.drawable.map_aty_charging);
            }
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
     * Selection and clickability change together, so a deselected control button also stops taking
     * taps.
     */
    public void setControlPopupStatus(boolean status) {
        image_control.setSelected(status);
        image_control.setClickable(status);
    }

    class MyUiReceiver extends BroadcastReceiver {

        /**
         * ACTION_UPDATE_UI refreshes area and time for the stored workMode and redraws the map.
         * ACTION_SET_STATUS takes the mode from the extra, 2 if it is missing, and calls setStatus
         * with level -1 so the battery display is left alone.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            MyLog.e(TAG, "onReceive cleanArea = " + cleanArea + " cleanTime = " + cleanTime + " intent.getAction() = " + intent.getAction());
            if (intent.getAction().equals(ACTION_UPDATE_UI)) {
                setAreaAndTime(workMode);
                drawMap();
            } else if (intent.getAction().equals(ACTION_SET_STATUS)) {
                int workMode = intent.getIntExtra("extra", 2);
                MyLog.e(TAG, "onReceive workMode = " + workMode);
                setAreaAndTime(workMode);
                setStatus(workMode, -1, waterLevel, maxMode);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The pages are the two views built in initView. instantiateItem returns the view itself as
     * the page key, so isViewFromObject compares identity.
     */
    class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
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

    }

    @Override
    public void onBackPressed() {
        // The first back press only closes a shown error popup; the next one leaves the screen.
        if (popWnd_error != null && popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Whole-hour offset from UTC, without daylight saving. Integer division truncates toward zero:
     * +5:30 is 19800000 ms, giving 5, and -3:30 gives -3.
     */
    public int getTimeZone() {
        int du = timeZone.getRawOffset();
        return du / 3600000;
    }

    /**
     * 获取属性
     */

    public void getProperties() {
        // The reply is handled in onResponse under PATH_GET_PROPERTIES.
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_PROPERTIES, "1.0.2", params, this);
    }

    /**
     * 获取事件
     */

    public void getEvent() {
        // The reply is handled in onResponse under PATH_GET_EVENT, which reads only the first
        // event.
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_EVENT, "1.0.2", params, this);
    }

    /**
     * Sends the phone's hour offset and getDSTSavings in milliseconds, for example 3600000 for a
     * one-hour daylight shift and 0 without one. Its listener ignores both outcomes.
     */
    public void setTimeZone() {
        params.clear();
        JSONObject jsonObject = JSONObject.parseObject(tz);
        jsonObject.getJSONObject("TimeZone").put("TimeZone", getTimeZone());
        jsonObject.getJSONObject("TimeZone").put("SummerTime", timeZone.getDSTSavings());
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, jsonObject);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
            }
        });

    }


    @Override
    public void onFailure(IoTRequest request, Exception e) {
        MyLog.e(TAG, "onFailure e = " + e.toString());
        final String p = request.getPath();
        // Only failed commands get a toast, posted to the main thread; failed reads are only
        // logged.
        wh.post(() -> {
            if (p.equals(Constants_.PATH_SET_PROPERTIES)) {
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            }
        });
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        // Replies other than code 200 are dropped.
        if (response.getCode() == 200) {
            String path = request.getPath();
            final String content = response.getData().toString();
            if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                MyLog.e(TAG, "getProperties onResponse  content = " + content);
                JSONObject object = JSONObject.parseObject(content);
                // Each property is read from its own object under KEY_VALUE.
                workMode = object.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
                batteryState = object.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(Constants_.KEY_VALUE);
                maxMode = object.getJSONObject(Constants_.KEY_MAX_MODE).getIntValue(Constants_.KEY_VALUE);
                waterLevel = object.getJSONObject(Constants_.KEY_WATER_TANK_CONTROL).getIntValue(Constants_.KEY_VALUE);
                start = object.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                end = System.currentTimeMillis();
                MyLog.e(TAG, "getProperties onResponse workMode = " + workMode + " start = " + start);
                // A start time of 0 means no map run, so the path history is fetched only when a
                // run exists; the status update is posted either way.
                if (start != 0) {
                    getRealTimeMap();
                }
                wh.post(() -> setStatus(workMode, batteryState, waterLevel, maxMode));
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                wh.post(() -> {
                    // The reply carries the request's params, so the mode asked for in geneParams
                    // is read back here through KEY_EXTRA.
                    HashMap<String, Object> params = (HashMap<String, Object>) request.getParams();
                    if (params != null) {
                        Object obj = params.get(Constants_.KEY_EXTRA);
                        if (obj != null) {
                            int workStart = (int) obj;
                            // 20 and 21 carry the max mode, every other value a work mode
                            if (workStart == 20 || workStart == 21) {
                                // For example, an extra of 21 sets maxMode to 1 and leaves
                                // workMode as it was.
                                maxMode = workStart - 20;
                                MyLog.e(TAG, "setProperties onResponse maxMode = " + maxMode);
                            } else {
                                // Inside the lambda this is still the activity, so the workMode
                                // field is updated.
                                this.workMode = workStart;
                                MyLog.e(TAG, "setProperties onResponse workMode = " + workMode);
                            }
                            setStatus(workMode, batteryState, waterLevel, maxMode);
                        } else {
                            MyLog.e(TAG, "setProperties onResponse obj == null");
                        }
                    } else {
                        MyLog.e(TAG, "setProperties onResponse params == null");
                    }
                });
            } else if (path.equals(Constants_.PATH_GET_EVENT)) {
                MyLog.e(TAG, "getEvent onResponse content = " + content);
                JSONArray jsonArray = JSONObject.parseArray(content);
                if (jsonArray != null && jsonArray.size() > 0) {
                    // Only the first event in the reply is read; its error code then shows or
                    // closes the popup on the main thread.
                    errorCode = ((JSONObject) jsonArray.get(0)).getJSONObject(Constants_.KEY_EVENTBODY).getIntValue(Constants_.KEY_ERRORCODE);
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


    public void showGif(int workMode) {
        // Returning early for an unchanged mode keeps each status refresh from reloading the
        // animation. Modes with no branch, such as 6 or 9, still update lastWorkMode and leave the
        // current animation shown.
        if (lastWorkMode == workMode) {
            return;
        }
        lastWorkMode = workMode;
        if (workMode == 0) {
            // Modes 0, 1 and 2 all use the standby animation.
            DisplayUtil.setGifShow(context, R.drawable.standby, image_gif);
        } else if (workMode == 1) {
            DisplayUtil.setGifShow(context, R.drawable.standby, image_gif);
        } else if (workMode == 2) {
            DisplayUtil.setGifShow(context, R.drawable.standby, image_gif);
        } else if (workMode == 3) {
            DisplayUtil.setGifShow(context, R.drawable.random, image_gif);
        } else if (workMode == 4) {
            DisplayUtil.setGifShow(context, R.drawable.alongwall, image_gif);
        } else if (workMode == 5) {
            DisplayUtil.setGifShow(context, R.drawable.keypoint, image_gif);
        } else if (workMode == 8) {
            DisplayUtil.setGifShow(context, R.drawable.recharge, image_gif);
        }

    }


    /**
     * Returns the shared params map. KEY_EXTRA holds the requested mode, or 20 or 21 for max mode,
     * which onResponse reads back.
     */
    public HashMap<String, Object> geneParams(JSONObject jsonObject, int obj) {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, jsonObject);
        params.put(Constants_.KEY_EXTRA, obj);
        return params;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The view has its real size only once the window has focus, so the bitmap and canvas
            // are made at the first focus and kept.
            if (width == 0) {
                width = imageView.getWidth();
                height = imageView.getHeight();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(bitmap);
            }
        }
        // Runs on every focus gain, for example after returning from settings, so properties, the
        // last event and the time zone are refreshed each time.
        if (hasFocus) {
            getProperties();
            getEvent();
            setTimeZone();
        }
    }

    /**
     * Reads the real-time-map timeline between start and end in pages of 200 items. Each full page
     * calls this method again with end moved back, then the last page triggers the redraw.
     */
    public void getRealTimeMap() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put("identifier", Constants_.KEY_REALTIMEMAP);
        params.put("start", start);
        params.put("end", end);
        params.put("pageSize", 200);
        params.put("ordered", false);
        requestManager.send(Constants_.PATH_GET_PROPERTY_TIMELINE_OLD, "1.0.2", params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                MyLog.e(TAG, "getRealTimeMap onFailure e = " + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                try {
                    String content = response.getData().toString();
                    org.json.JSONObject jsonObject = new org.json.JSONObject(content);
                    org.json.JSONArray jsonArray = jsonObject.getJSONArray("items");
                    if (jsonArray.length() > 0) {
                        // Area and time come from the page's first item.
                        cleanArea = jsonArray.getJSONObject(0).getJSONObject("data").getInt(Constants_.KEY_CLEAN_AREA);
                        cleanTime = jsonArray.getJSONObject(0).getJSONObject("data").getInt(Constants_.KEY_CLEAN_TIME);
                    }
                    synchronized (MapActivity_x800.this) {
                        int before = pointList.size();
                        // Walking the page backwards decodes its oldest item first.
                        for (int i = jsonArray.length() - 1; i >= 0; i--) {
                            String data = jsonArray.getJSONObject(i).getJSONObject("data").getString("MapData");
                            decodeDataBase64(data);
                        }
                        // Items arrive newest first, so each page is decoded oldest first and placed
                        // ahead of the newer points already in the list.
                        List<Integer> page = new ArrayList<>(pointList.subList(before, pointList.size()));
                        pointList.subList(before, pointList.size()).clear();
                        pointList.addAll(0, page);
                    }
                    // a full page means there may be more: fetch the next page up to the last timestamp
                    long timeLast = jsonArray.length() > 0 ? jsonArray.getJSONObject(jsonArray.length() - 1).getLong("timestamp") : start;
                    // A short page, or an oldest timestamp not later than start, means the history
                    // is complete.
                    if (jsonArray.length() == 200 && timeLast > start) {
                        end = timeLast;
                        getRealTimeMap();
                    } else {
                        showMap();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyLog.e(TAG, "getRealTimeMap JSONException = " + e.toString());
                }
            }
        });
    }

    public void showMap() {
        // Drawing is sent through the receiver so it runs on the main thread, whatever thread
        // calls this.
        sendBroadcast(intent);
    }

    public void setAreaAndTime(int workMode) {

        // Outside the planned clean both fields show the placeholder string.
        if (workMode != 6) {
            tv_time.setText(getString(R.string.map_aty_gang));
            tv_area.setText(getString(R.string.map_aty_gang));
        } else {
            // A zero value leaves the previous text. Area 1234 shows as "12.34㎡"; time 125 shows
            // as "2min", since the division is integer.
            if (cleanArea != 0) {
                tv_area.setText(cleanArea / 100d + "㎡");
            }
            if (cleanTime != 0) {
                tv_time.setText(cleanTime / 60 + "min");
            }
        }
    }


    public synchronized void drawMap() {
        // The whole bitmap is cleared and redrawn from pointList on every update. canvas and
        // bitmap exist only after the first window focus, so before then this does nothing.
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (pointList.size() > 0) {
            // Example: width 800 and an x span of 40 give xSpace 800*3/4/40 = 15; height 1000 and
            // a y span of 100 give ySpace 7. SPACE is then 7, and the stroke width is 6, leaving a
            // one-pixel gap between cells.
            int xWidth = xMax - xMin;
            int yHeight = yMax - yMin;
            MyLog.e(TAG, "xMin = " + xMin + " xMax = " + xMax + " yMin = " + yMin + " yMax = " + yMax);

            if (xWidth > 0) {
                xSpace = width * 3 / 4 / xWidth;
            }
            if (yHeight > 0) {
                ySpace = height * 3 / 4 / yHeight;
            }

            SPACE = xSpace > ySpace ? ySpace : xSpace;
            SPACE = SPACE > 10 ? 10 : SPACE;
            MyLog.e(TAG, "SPACE = " + SPACE);
            paint.setStrokeWidth(SPACE - 1);
            paint_circle.setStrokeWidth(SPACE - 1);
            paint_obstacle.setStrokeWidth(SPACE - 1);

            // x is mirrored so the map is centred on the mirrored bounds
            rect.set(-xMax * SPACE, yMin * SPACE, -xMin * SPACE, yMax * SPACE);

            // Reads each triple by its last index. Type 1 is path, drawn teal, and moves endPoint;
            // any other type is drawn as an obstacle.
            for (int i = 2; i < pointList.size(); i += 3) {
                int x = -pointList.get(i - 2);
                int y = pointList.get(i - 1);
                if (pointList.get(i) == 1) {
                    canvas.drawPoint(x * SPACE + width / 2 - rect.centerX(), y * SPACE + height / 2 - rect.centerY(), paint);
                    endPoint.set(x, y);
                } else {
                    canvas.drawPoint(x * SPACE + width / 2 - rect.centerX(), y * SPACE + height / 2 - rect.centerY(), paint_obstacle);
                }
            }
            // Marks the last path point with a circle of radius SPACE. If the list has no type-1
            // point, endPoint keeps its earlier value, initially (0, 0).
            canvas.drawCircle(endPoint.x * SPACE + width / 2 - rect.centerX(), endPoint.y * SPACE + height / 2 - rect.centerY(), SPACE, paint_circle);
        }
        setAndSaveBitmap();
    }

    public void setAndSaveBitmap() {
        canvas.save();
        // Hands the painted bitmap to the map view; gestures then move it through the image
        // matrix.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true below keeps the view receiving the rest of every gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //单点触摸
            case MotionEvent.ACTION_DOWN:
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a secondary finger commits the zoom. Mode NONE means the remaining
                // finger does not pan until the next ACTION_DOWN.
                mode = NONE;
                originalScale = scale;
                break;
            //多点触摸
            case MotionEvent.ACTION_POINTER_DOWN:
                oriDis = distance(event);
                // Pinches that start with the fingers 10 px or closer are ignored, which also
                // avoids a near-zero divisor.
                if (oriDis > 10f) {
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The pan is committed when the last finger lifts, so the next drag continues from
                // here.
                originalX = dragX;
                originalY = dragY;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.reset();
                if (mode == DRAG) {
                    // The finger movement is divided by scale because the translation is applied
                    // before scaling about the view centre. At scale 2, a 100 px move adds 50 to
                    // dragX, which becomes 100 px on screen.
                    dragX = originalX + (event.getX() - downPoint.x) / scale;
                    dragY = originalY + (event.getY() - downPoint.y) / scale;
                    matrix.postTranslate(dragX, dragY);
                    matrix.postScale(scale, scale, width / 2, height / 2);
                    imageView.setImageMatrix(matrix);
                } else if (mode == ZOOM) {
                    float newDist = distance(event);
                    if (newDist > 10f) {
                        // Example: originalScale 1, a start distance of 200 and a current distance
                        // of 300 give 1.5; results are clamped to 0.5 through 2.0.
                        scale = originalScale * (newDist / oriDis);
                        if (scale <= 0.5f) {
                            scale = 0.5f;//最小
                        } else if (scale >= 2.0f) {
                            scale = 2.0f;//最大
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
     * Needs two pointers; it is called only on a second finger down and while zooming, both of
     * which come after one.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Synchronized on the activity together with drawMap, so points and bounds are not read while
     * half written.
     */
    public synchronized void decodeDataBase64(String mapData) {
        MyLog.e(TAG, "decodeDataBase64 mapData = " + mapData);
        if (!TextUtils.isEmpty(mapData)) {
            // Flag 0 is Base64 DEFAULT.
            byte[] data = Base64.decode(mapData, 0);
            if (data != null && data.length > 0) {
                // each point takes 5 bytes: 2 for x, 2 for y, 1 for the type
                for (int i = 4; i < data.length; i += 5) {
                    pointCoor[0] =  data[i - 4];
                    pointCoor[1] = data[i - 3];
                    int x = DataUtils.bytesToInt(pointCoor, 0);
                    pointCoor[0] =  data[i - 2];
                    pointCoor[1] = data[i - 1];
                    int y = DataUtils.bytesToInt(pointCoor, 0);
                    byte type = data[i];
                    // Entries whose y decodes to -256 are skipped entirely, both from the bounds
                    // and from the list.
                    if (y != -256) {
                        xMin = xMin < x ? xMin : x;
                        xMax = xMax > x ? xMax : x;
                        yMin = yMin < y ? yMin : y;
                        yMax = yMax > y ? yMax : y;
                        pointList.add(x);
                        pointList.add(y);
                        // The type byte is stored as a signed int; drawMap compares it only with
                        // 1.
                        pointList.add((int) type);

                        MyLog.e(TAG, "x = " + x + " y = " + y + " t = " + type);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still shown would stay attached to the finished activity's window.
        if (popWnd_error != null && popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        }
        // Undoes the registrations made in initData with the same receiver and listener objects.
        unregisterReceiver(receiver);

        MobileChannel.getInstance().unSubscrbie(Constants_.TOPIC, subscribeListener);
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
    }
}

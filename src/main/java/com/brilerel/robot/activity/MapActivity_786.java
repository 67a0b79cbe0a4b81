/*
 * Shows a cleaning robot's live status, controls and cleaning map, and sends mode changes back to
 * the device. onCreate builds the views and then initData, which hooks a downstream listener onto
 * the mobile channel, connecting first if needed. On the first window focus the map bitmap is
 * created and properties and the latest event are requested; their responses update shared status
 * fields and post UI refreshes through wh. When a map start time is known, getRealTimeMap pages
 * history points into hisPointList, while pushed map updates add live points to realPointList;
 * drawMap merges both, scales them to the view and paints the bitmap. Button taps send WorkMode
 * requests through RequestManager, and drag or pinch gestures move and zoom the map image through
 * its matrix.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.brilerel.robot.event.PropertyEvent;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.ui.ControlPopupWindow;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ProductUtil;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeZoneUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Acts as click, touch and request listener at once, so every button, the map image and each
 * RequestManager call sent with this report back to the methods of this class.
 */
public class MapActivity_786 extends BaseActivity implements View.OnClickListener, MyRequestListener, View.OnTouchListener {

    private final String TAG = MapActivity_786.class.getSimpleName();
    Context context;
    Intent intent;
    ImageView image_stadby, image_recharge, image_battery, image_max, imageView;
    ImageView image_alongwall, image_keypoint, image_nav, image_random, image_control;
    TextView tv_state, tv_area, tv_time, tv_nav;
    /**
     * Created once in onWindowFocusChanged; drawMap returns early while canvas is still null.
     */
    Bitmap bitmap;
    Canvas canvas;
    /**
     * Pixel size of the map image; zero until the first focus, which onWindowFocusChanged uses as
     * its "not set up yet" test.
     */
    int width, height;
    Paint paint, paint_circle, paint_obstacle;
    PopupWindow popWnd_error;
    private TextView tv_error;
    private View contentView;
    RequestManager requestManager;
    /**
     * Last reported error; 0 is handled as no error, and the status text is always built from this
     * value together with workMode.
     */
    int errorCode;
    ArrayList<String> pointStrList;
    /**
     * Flat triples of x, y and point type: history points from the timeline query, live points
     * from pushes, and the merged list rebuilt on each draw. realPointList is locked on its own
     * monitor whenever it is touched.
     */
    ArrayList<Integer> hisPointList;
    ArrayList<Integer> realPointList;
    ArrayList<Integer> pointList;
    int count;
    int offset;
    /**
     * Bounding box of every decoded point in map units; since all four start at 0 and only widen,
     * the box always contains the origin.
     */
    int xMax, yMax, xMin, yMin;
    Rect rect;
    LottieAnimationView animation_view;
    int batteryState;      // 电池状态
    /**
     * Starts at 2, which setImageStatus shows as standby until real properties arrive.
     */
    int workMode = 2;      // 工作模式
    String iotId, devName;
    HashMap<String, Object> params;
    JSONObject jsonOrder;
    View anchorView;
    /**
     * Touch gesture states used by onTouch.
     */
    final int NONE = 1;
    final int DRAG = 2;
    final int ZOOM = 3;
    int mode = NONE;
    /**
     * originalX/originalY hold the pan offset from the end of the last gesture and originalScale
     * the zoom from the last pinch; scale stays within 0.5 to 2.
     */
    float originalX, originalY, originalScale = 1f, dragX, dragY, scale = 1, oriDis = 1f;
    ViewPager viewPager;
    View view1, view2;
    View firstView, secondView;
    /**
     * Posts work from network and channel callbacks onto the thread that created the activity, the
     * main thread.
     */
    WeakHandler wh = new WeakHandler();
    /**
     * Robot position in map units from getCurPosition, already mirrored on x like the drawn
     * points.
     */
    int currentX, currentY;
    /**
     * Time window for the timeline query in milliseconds; start moves forward while pages are
     * fetched.
     */
    long start, end;
    /**
     * Pixels per map unit on each axis; SPACE is the smaller of the two, capped at 10, and sets
     * both the grid step and the stroke width.
     */
    int xSpace = 10, ySpace = 10, SPACE = 10;
    Matrix matrix = new Matrix();
    PointF downPoint = new PointF();
    Point endPoint = new Point();
    StringBuilder sb = new StringBuilder();
    /**
     * lastWorkMode starts at -1 so the first showGif call always loads an animation.
     */
    int maxMode, waterTankControl, lastWorkMode = -1, fanPower, cleanArea, cleanTime;
    List<View> viewList;
    ControlPopupWindow controlPopup;
    IMobileDownstreamListener downstreamListener;
    IMobileConnectListener connectListener;
    MobileConnectState mMobileConnectState;
    /**
     * Template whose two inner values setTimeZone overwrites before sending.
     */
    String tz = "{\"TimeZone\":{\"TimeZone\":1,\"SummerTime\":2}}";
    TimeZone timeZone;
    String productKey;
    /**
     * Two-byte scratch buffers for one coordinate; history and live decoding each use their own
     * buffer.
     */
    byte[] pointCoor = new byte[2], pointCoorReal = new byte[2];
    /**
     * isNewStart hides history points once a new cleaning run starts; showRobotPos turns on at the
     * first live map push.
     */
    boolean isNewStart, showRobotPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData: it sets context and productKey, which initData reads
        // for preferences and the control popup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView();
        initData();
        // Runs after initData because iotId is read from preferences there.
        TimeZoneUtils.setTimeZone(iotId);
    }

    public void initData() {
        rect = new Rect();
        params = new HashMap<>();
        hisPointList = new ArrayList<>();
        realPointList = new ArrayList<>();
        pointList = new ArrayList<>();
        pointStrList = new ArrayList<>();
        paint = new Paint();
        paint_circle = new Paint();
        paint_obstacle = new Paint();
        // Colours for swept trail points, the robot marker and obstacle points.
        paint.setColor(Color.parseColor("#00BDB5"));
        paint_circle.setColor(Color.YELLOW);
        paint_obstacle.setColor(Color.parseColor("#9F5948"));
        // Kept for getTimeZone and setTimeZone.
        timeZone = TimeZone.getDefault();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        devName = SpUtils.getSpString(context, "DevName");
        // Needs productKey, which initView has already loaded.
        controlPopup = new ControlPopupWindow(context, iotId, productKey);
        // Closing the control popup clears its button and re-derives every button state from
        // workMode.
        controlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                image_control.setSelected(false);
                setImageStatus();
            }
        });
        // shouldHandle accepts every message; onCommand then drops any whose iotId is not this
        // device's.
        downstreamListener = new IMobileDownstreamListener() {
            @Override
            public boolean shouldHandle(String s) {
                return true;
            }

            @Override
            public void onCommand(String method, String data) {
                MyLog.e(TAG, "onCommand method = " + method + " data = " + data);
                // Status keys are checked before map keys, so a message carrying both only gets
                // the status update and its map data is not drawn.
                JSONObject jsonObject = JSONObject.parseObject(data);
                String iotId_ = jsonObject.getString(Constants_.KEY_IOT_ID);
                if (iotId_ != null && iotId_.equals(iotId)) {
                    if (method.equals(Constants_.METHOD_THING_PROP)) {
                        JSONObject jsonObject_items = jsonObject.getJSONObject(Constants_.KEY_ITEMS);
                        if (jsonObject_items != null) {
                            if (jsonObject_items.containsKey(Constants_.KEY_WORK_MODE) ||
                                    jsonObject_items.containsKey(Constants_.KEY_BATTERY_STATE) ||
                                    jsonObject_items.containsKey(Constants_.KEY_MAX_MODE) ||
                                    jsonObject_items.containsKey(Constants_.KEY_WATER_TANK_CONTROL) ||
                                    jsonObject_items.containsKey(Constants_.KEY_FAN_POWER) ||
                                    jsonObject_items.containsKey(Constants_.KEY_CARPET_CONTROL)) {
                                dealUpdate(jsonObject_items);
                            } else {
                                if (jsonObject_items.containsKey(Constants_.KEY_REALTIMEMAP)) {
                                    // Live map push: area, time and packed position are read from
                                    // the same value object, and the points go into realPointList
                                    // (type 2) before the redraw is posted.
                                    showRobotPos = true;
                                    String MapData = jsonObject_items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getString("MapData");
                                    cleanArea = jsonObject_items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CLEAN_AREA);
                                    cleanTime = jsonObject_items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CLEAN_TIME);
                                    getCurPosition(jsonObject_items.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CUR_POSITION));
                                    decodeDataBase64(2, MapData);
                                    showMap();
                                } else if (jsonObject_items.containsKey(Constants_.KEY_REAL_TIME_MAP_START)) {
                                    // A new run: history is hidden, counters and bounds reset,
                                    // live points cleared under the lock, and the redraw leaves an
                                    // empty canvas until fresh points arrive.
                                    isNewStart = true;
                                    start = jsonObject_items.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                                    MyLog.e(TAG, "onCommand start = " + start);
                                    cleanArea = 0;
                                    cleanTime = 0;
                                    yMin = 0;
                                    yMax = 0;
                                    xMin = 0;
                                    xMax = 0;
                                    // Restores the default grid step so the next drawMap computes
                                    // it again from fresh bounds.
                                    SPACE = 10;
                                    synchronized (realPointList) {
                                        realPointList.clear();
                                    }
                                    showMap();
                                }
                            }
                        }
                    } else if (method.equals(Constants_.METHOD_THING_EVENT)) {
                        // Error events are applied on the main thread: code 0 restores the normal
                        // status text and closes any error popup, any other code shows the popup.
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
        };
        // Only records and logs the channel state; nothing else reacts to it.
        connectListener = new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState state) {
                mMobileConnectState = state;
                if (MobileConnectState.CONNECTED == state) {
                    Log.e("MobileChannel", "连接改变,已连接");
                } else if (MobileConnectState.DISCONNECTED == state) {
                    Log.e("MobileChannel", "连接改变,已断开");
                } else if (MobileConnectState.CONNECTING == state) {
                    Log.e("MobileChannel", "连接改变,连接中");
                } else if (MobileConnectState.CONNECTFAIL == state) {
                    Log.e("MobileChannel", "连接改变,连接失败");
                }
            }
        };
        // If the channel is not connected yet, both listeners are removed, a connection is started
        // with the connect listener, and the downstream listener is added again; when already
        // connected the app topic is subscribed instead.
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
        } else {
            MobileChannel.getInstance().subscrbie(Constants_.TOPIC, new IMobileSubscrbieListener() {
                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "subscrbie success s = " + s);
                }

                @Override
                public boolean needUISafety() {
                    return false;
                }

                @Override
                public void onFailed(String s, AError aError) {
                    Log.e(TAG, "subscrbie failed aError = " + aError.getCode() + " " + aError.getMsg());
                }
            });
        }
    }

    /**
     * Every key present in the items is applied. setStatus still
     * receives every current field, and the raw items are posted as a sticky event so later
     * subscribers get the latest one.
     */
    public void dealUpdate(JSONObject data) {
        if (data.containsKey(Constants_.KEY_WORK_MODE)) {
            workMode = data.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
        }
        if (data.containsKey(Constants_.KEY_BATTERY_STATE)) {
            batteryState = data.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(Constants_.KEY_VALUE);
        }
        if (data.containsKey(Constants_.KEY_MAX_MODE)) {
            maxMode = data.getJSONObject(Constants_.KEY_MAX_MODE).getIntValue(Constants_.KEY_VALUE);
        }
        if (data.containsKey(Constants_.KEY_WATER_TANK_CONTROL)) {
            waterTankControl = data.getJSONObject(Constants_.KEY_WATER_TANK_CONTROL).getIntValue(Constants_.KEY_VALUE);
        }
        if (data.containsKey(Constants_.KEY_FAN_POWER)) {
            fanPower = data.getJSONObject(Constants_.KEY_FAN_POWER).getIntValue(Constants_.KEY_VALUE);
        }
        if (data.containsKey(Constants_.KEY_CARPET_CONTROL)) {
            int carpetControl = data.getJSONObject(Constants_.KEY_CARPET_CONTROL).getIntValue(Constants_.KEY_VALUE);
            // Carpet control has no field here; it is only persisted, under a key prefixed with
            // the device name.
            SpUtils.saveInt(context, devName + Constants_.KEY_CARPET_CONTROL, carpetControl);
        }
        setStatus(workMode, batteryState, waterTankControl, maxMode);
        EventBus.getDefault().postSticky(new PropertyEvent(data));
    }

    public void setImageStatus() {
        // For the 320 and 420 classic products the nav button is relabelled as random clean in
        // initView, so it lights in mode 3 like image_random; other products light it in mode 6.
        if (!productKey.equals(Constants_.PRODUCT_KEY_320) && !productKey.equals(Constants_.PRODUCT_KEY_420_CLASSIC)) {
            image_nav.setSelected(workMode == 6);
        } else {
            image_nav.setSelected(workMode == 3);
        }
        image_stadby.setSelected(workMode == 2);
        image_recharge.setSelected(workMode == 8);
        image_keypoint.setSelected(workMode == 5);
        image_random.setSelected(workMode == 3);
        image_alongwall.setSelected(workMode == 4);
        image_max.setSelected(maxMode == 1);
        // While the control popup is open its button stays selected whatever the mode.
        if (controlPopup != null && !controlPopup.isShowing()) {
            image_control.setSelected(workMode == 10);
        }
    }

    public void setStatus(int workMode, int state, int tank, int max) {
        // All UI changes are posted to the main thread, and nothing is posted once the activity is
        // destroyed.
        if (!isDestroyed()) {
            wh.post(() -> {
                tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
                setImageStatus();
                setAreaAndTime(workMode);
                setBatteryImage(workMode, state);
                // Current settings are persisted under keys prefixed with the device name.
                SpUtils.saveInt(context, devName + Constants_.KEY_MAX_MODE, max);
                SpUtils.saveInt(context, devName + Constants_.KEY_WATER_TANK_CONTROL, tank);
                SpUtils.saveInt(context, devName + Constants_.KEY_WORK_MODE, workMode);
                SpUtils.saveInt(context, devName + Constants_.KEY_FAN_POWER, fanPower);
                if (controlPopup != null) {
                    controlPopup.setStatus(workMode);
                    // An open control popup is closed as soon as the robot reports one of the
                    // listed active modes.
                    if (controlPopup.isShowing() && (workMode == 3 || workMode == 4 || workMode == 5 || workMode == 6 || workMode == 8 || workMode == 12 || workMode == 13)) {
                        hiddenPop();
                    }
                }
                // Mode 6 shows the map image and redraws it; every other mode hides the map
                // (keeping its space) and plays the mode animation instead.
                if (workMode == 6) {
                    imageView.setVisibility(View.VISIBLE);
                    animation_view.setVisibility(View.GONE);
                    showMap();
                } else {
                    animation_view.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                    showGif(workMode);
                }
            });
        }
    }

    private void initView() {
        // context is set here and used by initData, so this method must run first.
        context = this;
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        tv_title.setText(getString(R.string.map_aty_title, ProductUtil.getName(productKey)));
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.image_setting).setOnClickListener(this);
        findViewById(R.id.relativeLayout).setOnClickListener(this);
        viewList = new ArrayList<>();
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view1.setSelected(true);
        firstView = LayoutInflater.from(context).inflate(R.layout.layout_first_view, null);
        secondView = LayoutInflater.from(context).inflate(R.layout.layout_second_view, null);
        image_nav = (ImageView) firstView.findViewById(R.id.image_nav);
        tv_nav = (TextView) firstView.findViewById(R.id.tv_nav);
        RelativeLayout rl_classic = (RelativeLayout) secondView.findViewById(R.id.rl_classic);
        RelativeLayout rl_blank = (RelativeLayout) secondView.findViewById(R.id.rl_blank);
        new RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // For these two products the nav button becomes random clean, and the blank row replaces
        // the classic row on the second page.
        if (productKey.equals(Constants_.PRODUCT_KEY_320) || productKey.equals(Constants_.PRODUCT_KEY_420_CLASSIC)) {
            image_nav.setImageResource(R.drawable.image_random_bg);
            tv_nav.setText(R.string.random_clean);
            rl_blank.setVisibility(View.VISIBLE);
            rl_classic.setVisibility(View.GONE);
        }
        image_stadby = (ImageView) firstView.findViewById(R.id.image_standby);
        image_recharge = (ImageView) firstView.findViewById(R.id.image_recharge);
        image_keypoint = (ImageView) firstView.findViewById(R.id.image_keypoint);
        image_random = (ImageView) secondView.findViewById(R.id.image_random);
        image_alongwall = (ImageView) secondView.findViewById(R.id.image_alongwall);
        image_control = (ImageView) secondView.findViewById(R.id.image_control);
        image_max = (ImageView) secondView.findViewById(R.id.image_max);
        // Hides the max button's row for V500 while keeping its space in the layout.
        if (productKey.equals(Constants_.PRODUCT_KEY_V500)) {
            View parent_layout = (View) image_max.getParent();
            parent_layout.setVisibility(View.INVISIBLE);
        }
        imageView = (ImageView) findViewById(R.id.image_map);
        image_nav.setOnClickListener(this);
        image_stadby.setOnClickListener(this);
        image_recharge.setOnClickListener(this);
        image_keypoint.setOnClickListener(this);
        image_random.setOnClickListener(this);
        image_alongwall.setOnClickListener(this);
        image_control.setOnClickListener(this);
        image_max.setOnClickListener(this);
        // The map image takes all touch events for drag and pinch zoom.
        imageView.setOnTouchListener(this);
        viewList.add(firstView);
        viewList.add(secondView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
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
        // Mode 0 has no case in showGif, so the standby animation loads and lastWorkMode becomes
        // 0.
        showGif(0);
        anchorView = (View) findViewById(R.id.view_);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Created without content; showErrorPopup inflates the layout on its first call.
        popWnd_error = new PopupWindow(context);
    }

    @Override
    public void onClick(View v) {
        // Any click other than max, settings or control closes the control popup first.
        if (v.getId() != R.id.image_max && v.getId() != R.id.image_setting && v.getId() != R.id.image_control) {
            hiddenPop();
        }
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_standby:
                // Each mode button returns without a request when the robot is already in that
                // mode; modes 9 and 11 get the map_aty_charge toast instead of a request.
                if (workMode == 2) return;
                if (workMode != 9 && workMode != 11) {
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":" + 2 + "}");
                    MyLog.e(TAG, "R.id.image_start workStart = " + 2);
                    // The extra value carries the requested mode, e.g. standby sends items
                    // {"WorkMode":2} with extra 2.
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 2), this);
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                }
                break;
            case R.id.image_nav:
                int nav;
                // For the 320 and 420 classic products this button requests random clean (3) with
                // no charging check; others request mode 6, blocked only in mode 11.
                if (productKey.equals(Constants_.PRODUCT_KEY_320) || productKey.equals(Constants_.PRODUCT_KEY_420_CLASSIC)) {
                    if (workMode == 3) return;
                    nav = 3;
                } else {
                    if (workMode == 6) return;
                    if (workMode == 11) {
                        ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                        return;
                    }
                    // The low-battery toast only warns; the request is still sent, e.g. mode 2
                    // with battery 5 shows the toast and then sends mode 6.
                    if (workMode == 2 && batteryState <= 6) {
                        ToastUtils.showToast(context, getString(R.string.low_battery));
                    }
                    nav = 6;
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":" + nav + "}");
                MyLog.e(TAG, "R.id.image_start workStart = " + nav);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, nav), this);
                break;
            // Random clean has no charging-mode check, unlike along-wall and key-point.
            case R.id.image_random:
                if (workMode == 3) return;
                if (workMode == 2 && batteryState <= 6) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":" + 3 + "}");
                MyLog.e(TAG, "R.id.image_start workStart = " + 3);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 3), this);
                break;
            case R.id.image_alongwall:
                if (workMode == 4) return;
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                    return;
                }
                if (workMode == 2 && batteryState <= 6) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":" + 4 + "}");
                MyLog.e(TAG, "R.id.image_start workStart = " + 4);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 4), this);
                break;
            case R.id.image_keypoint:
                if (workMode == 5) return;
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                    return;
                }
                if (workMode == 2 && batteryState <= 6) {
                    ToastUtils.showToast(context, getString(R.string.low_battery));
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":" + 5 + "}");
                MyLog.e(TAG, "R.id.image_start workStart = " + 5);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 5), this);
                break;
            case R.id.image_recharge:
                if (workMode == 8) return;
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                    return;
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":" + 8 + "}");
                MyLog.e(TAG, "R.id.image_start workStart = " + 8);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 8), this);
                break;
            case R.id.image_control:
                // The control popup can only open in mode 2 or 10; a second tap while it is open
                // closes it.
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                    return;
                }
                if (workMode == 2 || workMode == 10) {
                    if (controlPopup.isShowing()) {
                        controlPopup.dismiss();
                    } else {
                        controlPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                        image_control.setSelected(true);
                    }
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;
            case R.id.image_clock:
                startActivity(new Intent(this, ClockingActivity_780_.class));
                break;
            case R.id.image_setting:
                startActivity(new Intent(context, SettingActivity_786.class));
                break;
            case R.id.image_max:
                // Toggles MaxMode; the extra is the new value plus 20, so turning it on from 0
                // sends {"MaxMode":1} with extra 21.
                if (canChange(workMode)) {
                    JSONObject jsonObject = JSONObject.parseObject(maxMode == 0 ? "{\"MaxMode\":1}" : "{\"MaxMode\":0}");
                    params.clear();
                    params.put(Constants_.KEY_IOT_ID, iotId);
                    params.put(Constants_.KEY_ITEMS, jsonObject);
                    params.put(Constants_.KEY_EXTRA, (maxMode == 0 ? 1 : 0) + 20);
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_can_not));
                }
                break;
            case R.id.relativeLayout:
                // Tapping this area stops work only while the robot is in mode 10.
                if (workMode == 10) {
                    stopWork();
                }
                break;
        }
    }

    private void stopWork() {
        // Sends mode 2 (standby), the same request as the standby button.
        jsonOrder = JSONObject.parseObject("{\"WorkMode\":" + 2 + "}");
        MyLog.e(TAG, "R.id.image_start workStart = " + 2);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 2), this);
    }

    private void showErrorPopup(int errorCode) {
        tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
        // The popup layout is inflated and configured once; later calls only update the error text
        // before showing it again.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
            tv_error = (TextView) contentView.findViewById(R.id.tv_error);
            tv_error.setText(DeviceUtils.getErrorText(context, errorCode));
            popWnd_error.setContentView(contentView);
            popWnd_error.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not focusable and not closed by outside touches; it closes through its delete button
            // or the back key.
            popWnd_error.setOutsideTouchable(false);
            popWnd_error.setFocusable(false);
            popWnd_error.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popWnd_error.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popWnd_error != null) {
                        popWnd_error.dismiss();
                    }
                }
            });
        } else {
            tv_error.setText(DeviceUtils.getErrorText(context, errorCode));
        }
        // Dropped down below anchorView.
        popWnd_error.showAsDropDown(anchorView);
    }

    /**
     * Fills a caller-supplied error layout with the text for errorCode and makes its delete button
     * close popWnd_error.
     */
    public void initErrorPopup(int errorCode, View contentView) {
        TextView tv_error = (TextView) contentView.findViewById(R.id.tv_error);
        ImageView image_delete = (ImageView) contentView.findViewById(R.id.image_delete);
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

    public void setBatteryImage(int workMode, int batteryState) {
        // Modes 9 and 11 show charging icons: the product compared here counts as full only at
        // 100, all others from 98.
        if (workMode == 9 || workMode == 11) {
            if (productKey.equals("a2XE4xa4otm")) {
                if (batteryState == 100) {
                    image_battery.setImageResource(R.drawable.map_aty_charge_full);
                } else {
                    image_battery.setImageResource(R.drawable.map_aty_charging);
                }
            } else {
                if (batteryState >= 98) {
                    image_battery.setImageResource(R.drawable.map_aty_charge_full);
                } else {
                    image_battery.setImageResource(R.drawable.map_aty_charging);
                }
            }
        } else {
            // Outside charging the icon steps at 8, 35 and 75; e.g. 34 gives battery2 and 75 gives
            // battery4.
            if (batteryState <= 8) {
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

    public void setControlPopupStatus(boolean status) {
        // Selection and clickability are set together from the same flag.
        image_control.setSelected(status);
        image_control.setClickable(status);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible error popup; only a second press leaves the screen.
        if (popWnd_error != null && popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Two fixed pages, the inflated first and second views.
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int popsition) {
            // Returns the page view itself as its key, which is why isViewFromObject compares by
            // identity.
            container.addView(viewList.get(popsition));
            return viewList.get(popsition);
        }
    }

    public int getTimeZone() {
        // Whole hours of the standard offset, without daylight saving; integer division truncates
        // toward zero, so +5:30 gives 5 and -3:30 gives -3.
        return timeZone.getRawOffset() / (60 * 60 * 1000);
    }

    public void getProperties() {
        // Shares the params map; the result comes back through onResponse, matched by path.
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
    }

    public void getEvent() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_EVENT, Constants_.API_VERSION_1_0_2, params, this);
    }

    public void setTimeZone() {
        params.clear();
        JSONObject jsonObject = JSONObject.parseObject(tz);
        jsonObject.getJSONObject("TimeZone").put("TimeZone", getTimeZone());
        // getDSTSavings is in milliseconds, e.g. 3600000 for a one-hour shift.
        jsonObject.getJSONObject("TimeZone").put("SummerTime", timeZone.getDSTSavings());
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, jsonObject);
        // The response is ignored by an empty listener.
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

            }
        });
    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        // The path is read before posting; only set-property failures show the timeout toast.
        String path = ioTRequest.getPath();
        MyLog.e(TAG, "onFailure path = " + path + " e.toString = " + e.toString());
        wh.post(() -> {
            if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            }
        });
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        int code = ioTResponse.getCode();
        // Only code 200 is handled; other responses are dropped without a message.
        if (code == 200) {
            String path = ioTRequest.getPath();
            String data = ioTResponse.getData().toString();
            if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                MyLog.e(TAG, "getProperties onResponse " + " content = " + data);
                JSONObject jsonObject = JSONObject.parseObject(data);
                // Each property updates its field only when present, so missing keys keep their
                // last values.
                if (jsonObject.containsKey(Constants_.KEY_WORK_MODE)) {
                    workMode = jsonObject.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
                }
                if (jsonObject.containsKey(Constants_.KEY_BATTERY_STATE)) {
                    batteryState = jsonObject.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(Constants_.KEY_VALUE);
                }
                if (jsonObject.containsKey(Constants_.KEY_MAX_MODE)) {
                    maxMode = jsonObject.getJSONObject(Constants_.KEY_MAX_MODE).getIntValue(Constants_.KEY_VALUE);
                }
                if (jsonObject.containsKey(Constants_.KEY_WATER_TANK_CONTROL)) {
                    waterTankControl = jsonObject.getJSONObject(Constants_.KEY_WATER_TANK_CONTROL).getIntValue(Constants_.KEY_VALUE);
                }
                if (jsonObject.containsKey(Constants_.KEY_FAN_POWER)) {
                    fanPower = jsonObject.getJSONObject(Constants_.KEY_FAN_POWER).getIntValue(Constants_.KEY_VALUE);
                }
                if (jsonObject.containsKey(Constants_.KEY_REAL_TIME_MAP_START)) {
                    start = jsonObject.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                    // The history window runs from the reported start to now; a start of 0 means
                    // no run is recorded and no history is fetched.
                    end = System.currentTimeMillis();
                    MyLog.e(TAG, "getProperties onResponse workMode = " + workMode + " start = " + start);
                    if (start != 0) {
                        getRealTimeMap();
                    }
                }
                setStatus(workMode, batteryState, waterTankControl, maxMode);
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                wh.post(() -> {
                    HashMap<String, Object> para = (HashMap<String, Object>) ioTRequest.getParams();
                    if (para != null) {
                        para.get(Constants_.KEY_EXTRA);
                    } else {
                        MyLog.e(TAG, "setProperties onResponse params == null");
                    }
                });
            } else if (path.equals(Constants_.PATH_GET_EVENT)) {
                MyLog.e(TAG, "getEvent onResponse content = " + data);
                JSONArray jsonArray = JSONObject.parseArray(data);
                if (jsonArray != null && jsonArray.size() > 0) {
                    // Only the first event in the returned array is used for the error code.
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
        // Repeated calls with the same mode return early so the animation keeps playing.
        if (lastWorkMode == workMode) return;
        lastWorkMode = workMode;
        String url = "standby.json";
        switch (workMode) {
            case 3:
                url = "random.json";
                break;
            case 4:
                url = "alongwall.json";
                break;
            case 5:
            // Modes 5 and 13 share the key-point animation; modes without a case, including 6,
            // fall back to standby.
            case 13:
                url = "keypoint.json";
                break;
            case 8:
                url = "recharge.json";
                break;
        }
        animation_view.setSpeed(1); //正常的播放速度为1，负数表示反方向播放
        animation_view.setAnimation(url);
        animation_view.playAnimation();        //开始播放
    }

    public HashMap<String, Object> geneParams(JSONObject jsonObject, int nav) {
        // Returns the shared params field itself, so each call clears and refills the map passed
        // to the previous request.
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, jsonObject);
        params.put(Constants_.KEY_EXTRA, nav);
        return params;
    }

    public boolean canChange(int current_workMode) {
        // Product 781 allows max mode only in modes 3, 4, 6 and 10; other products allow it in
        // every mode except 0, 5 and 8.
        if (productKey.equals(Constants_.PRODUCT_KEY_781)) {
            return current_workMode == 3 || current_workMode == 6 || current_workMode == 4 || current_workMode == 10;
        } else {
            return current_workMode != 0 && current_workMode != 5 && current_workMode != 8;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once: width is zero only before the first setup, when the view is measured and a
        // mutable bitmap and canvas are made.
        if (hasFocus && width == 0) {
            width = imageView.getWidth();
            height = imageView.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
            // Requests are sent only after the canvas exists, so drawMap can paint whatever the
            // responses bring.
            getProperties();
            getEvent();
        }
    }

    public void getRealTimeMap() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        // Asks for real-time map history between start and end, oldest first, at most 200 records
        // per page.
        params.put("identifier", Constants_.KEY_REALTIMEMAP);
        params.put("start", start);
        params.put("end", end);
        params.put("limit", 200);
        params.put("order", "asc");
        requestManager.send(Constants_.PATH_GET_PROPERTY_TIMELINE, "1.0.0", params, new MyRequestListener() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                MyLog.e(TAG, "getRealTimeMap onFailure e = " + e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                try {
                    String data = ioTResponse.getData().toString();
                    org.json.JSONObject jsonObject_ = new org.json.JSONObject(data);
                    org.json.JSONArray jsonArray = jsonObject_.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String string = jsonArray.getJSONObject(i).getString("data");
                        if (TextUtils.isEmpty(string)) continue;
                        JSONObject value = JSONObject.parseObject(string);
                        String mapData = value.getString("MapData");
                        // Every history frame is decoded as type 1 into hisPointList, widening the
                        // shared bounds.
                        decodeDataBase64(1, mapData);
                    }
                    long time = jsonArray.getJSONObject(jsonArray.length() - 1).getLong("timestamp");
                    // A short page or one reaching end triggers the draw; a full page of 200
                    // ending before end starts the next page at its last timestamp, e.g. 200
                    // records ending at t fetch again from t, then 57 records draw the map.
                    if (jsonArray.length() != 200 || time >= end) {
                        showMap();
                    } else {
                        start = time;
                        getRealTimeMap();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyLog.e(TAG, "getRealTimeMap JSONException = " + e.toString());
                }
            }
        });
    }

    public void showMap() {
        // Text and canvas updates are posted to the main thread because callers may be on network
        // or channel threads.
        wh.post(() -> {
            setAreaAndTime(workMode);
            drawMap();
        });
    }

    public void setAreaAndTime(int workMode) {
        if (workMode == 6) {
            // Area arrives in hundredths of a square metre and time in seconds: 1234 shows 12.34㎡
            // and 150 shows 2min; negative values leave the old text.
            if (cleanArea >= 0) tv_area.setText((double) cleanArea / 100 + "㎡");
            if (cleanTime >= 0) tv_time.setText(cleanTime / 60 + "min");
        } else {
            tv_time.setText(getString(R.string.map_aty_gang));
            tv_area.setText(getString(R.string.map_aty_gang));
        }
    }

    public void drawMap() {
        if (canvas == null) return;
        // The bitmap is wiped fully each time and rebuilt from the merged list.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        pointList.clear();
        // History is left out after a new start, so only the current run's live points are drawn.
        if (!isNewStart) pointList.addAll(hisPointList);
        // Copies live points under the lock so pushes can keep adding while drawing.
        synchronized (realPointList) {
            pointList.addAll(realPointList);
        }
        if (pointList.size() > 0) {
            int spaceX = xMax - xMin;
            int spaceY = yMax - yMin;
            if (spaceX > 0) {
                // Fits 5/6 of the view to the point span, rounded half up; e.g. width 600 and span
                // 50 give 500/50 = 10, height 900 and span 200 give 750/200 = 3.75, rounded to 4.
                xSpace = new BigDecimal((float) (width * 5 / 6) / spaceX).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            if (spaceY > 0) {
                ySpace = new BigDecimal((float) (height * 5 / 6) / spaceY).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }
            // Steps back one pixel if rounding up would make the span fill the whole view.
            if ((xSpace * spaceX) >= width) {
                xSpace--;
            }
            if ((ySpace * spaceY) >= height) {
                ySpace--;
            }
            // The smaller step keeps the aspect ratio and is capped at 10; from the example above
            // SPACE is 4 and strokes are 3 pixels wide.
            SPACE = xSpace > ySpace ? ySpace : xSpace;
            SPACE = SPACE > 10 ? 10 : SPACE;
            paint.setStrokeWidth(SPACE - 1);
            paint_circle.setStrokeWidth(SPACE - 1);
            paint_obstacle.setStrokeWidth(SPACE - 1);
            // Bounding box in pixels with x mirrored, matching the negated x of each point;
            // subtracting its centre and adding the view centre puts the box in the middle of the
            // view.
            rect.set(-xMax * SPACE, yMin * SPACE, -xMin * SPACE, yMax * SPACE);
            // 每个点占三项：x、y、类型
            for (int i = 2; i < pointList.size(); i += 3) {
                int x = -pointList.get(i - 2);
                int y = pointList.get(i - 1);
                int mode = pointList.get(i);
                // Type 1 is a swept point and also updates endPoint; type 0 is skipped; any other
                // type is drawn in the obstacle colour.
                if (mode == 1) {
                    canvas.drawPoint(SPACE * x + width / 2 - rect.centerX(), SPACE * y + height / 2 - rect.centerY(), paint);
                    endPoint.set(x, y);
                } else if (mode != 0) {
                    canvas.drawPoint(SPACE * x + width / 2 - rect.centerX(), SPACE * y + height / 2 - rect.centerY(), paint_obstacle);
                }
            }
            if (showRobotPos) {
                // The robot marker is a circle of radius SPACE at the current position, using the
                // same centring offsets.
                canvas.drawCircle(currentX * SPACE + width / 2 - rect.centerX(), currentY * SPACE + height / 2 - rect.centerY(), SPACE, paint_circle);
            }
        }
        setAndSaveBitmap();
    }

    public void setAndSaveBitmap() {
        canvas.save();
        // Hands the redrawn bitmap to the map view.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A first finger starts a drag from this point.
                downPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oriDis = distance(event);
                // A second finger starts zooming only when the two fingers are more than 10 pixels
                // apart.
                if (oriDis > 10f) {
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture and keeps the current zoom; the
                // remaining finger does not drag until a new touch begins.
                mode = NONE;
                originalScale = scale;
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.reset();
                if (mode == DRAG) {
                    // Finger movement is divided by scale, so the map follows the finger at any
                    // zoom; the matrix translates first and then scales about the view centre.
                    dragX = originalX + (event.getX() - downPoint.x) / scale;
                    dragY = originalY + (event.getY() - downPoint.y) / scale;
                    matrix.postTranslate(dragX, dragY); // 平移
                    matrix.postScale(scale, scale, width / 2, height / 2);
                    imageView.setImageMatrix(matrix);
                } else if (mode == ZOOM) {
                    float newDistance = distance(event);
                    if (newDistance > 10f) {
                        // Zoom is relative to the pinch's starting spread and clamped:
                        // originalScale 1, start 200 and now 500 pixels give 2.5, clamped to 2.
                        scale = originalScale * (newDistance / oriDis);
                        if (scale >= 2) {
                            scale = 2;
                        } else if (scale <= 0.5) {
                            scale = (float) 0.5;
                        }
                        matrix.postTranslate(dragX, dragY); // 平移
                        matrix.postScale(scale, scale, width / 2, height / 2);
                        imageView.setImageMatrix(matrix);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The last drag offset becomes the start for the next gesture.
                originalX = dragX;
                originalY = dragY;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * 计算两个触点之间的距离
     */
    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    public void decodeDataBase64(int type, String mapString) {
        if (!TextUtils.isEmpty(mapString)) {
            int x, y;
            // Type 1 goes to hisPointList and any other type to realPointList under its lock.
            byte[] MapData = Base64.decode(mapString, Base64.DEFAULT);
            if (MapData != null && MapData.length > 0) {
                // 每个点占5字节：x(2)、y(2)、类型(1)
                for (int posX = 4; posX < MapData.length; posX += 5) {
                    // posX points at the type byte; trailing bytes short of a full point are
                    // ignored, so 12 bytes give two points. The byte is signed, so values above
                    // 127 come out negative and draw as obstacles.
                    int mode = MapData[posX];
                    if (type == 1) {
                        pointCoor[0] = MapData[posX - 4];
                        pointCoor[1] = MapData[posX - 3];
                        x = DataUtils.bytesToInt(pointCoor, 0);
                        pointCoor[0] = MapData[posX - 2];
                        pointCoor[1] = MapData[posX - 1];
                        y = DataUtils.bytesToInt(pointCoor, 0);
                        hisPointList.add(x);
                        hisPointList.add(y);
                        hisPointList.add(mode);
                    } else {
                        pointCoorReal[0] = MapData[posX - 4];
                        pointCoorReal[1] = MapData[posX - 3];
                        x = DataUtils.bytesToInt(pointCoorReal, 0);
                        pointCoorReal[0] = MapData[posX - 2];
                        pointCoorReal[1] = MapData[posX - 1];
                        y = DataUtils.bytesToInt(pointCoorReal, 0);
                        synchronized (realPointList) {
                            realPointList.add(x);
                            realPointList.add(y);
                            realPointList.add(mode);
                        }
                    }
                    // Both history and live points widen the same bounds used by drawMap.
                    xMin = x < xMin ? x : xMin;
                    xMax = x > xMax ? x : xMax;
                    yMin = y < yMin ? y : yMin;
                    yMax = y > yMax ? y : yMax;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the channel calling into this activity after it is destroyed.
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        MobileChannel.getInstance().unRegisterConnectListener(connectListener);
    }


    /**
     * Unpacks a 32-bit position: the high 16 bits give x and the low 16 bits give y. For example,
     * 0x0003FFFE gives currentX = -3 and currentY = 0xFFFE - 0x10000 = -2.
     */
    public void getCurPosition(int position) {
        // The shift is arithmetic, so a negative high half keeps its sign before negation:
        // 0xFFFD0000 gives currentX 3.
        currentX = -(position >> 16);
        currentY = position & 0xffff;
        if (currentY >> 15 == 1) {
            currentY = currentY - 0x10000;
        }
    }

    public void hiddenPop() {
        // Closes the control popup only when it is showing.
        if (controlPopup != null && controlPopup.isShowing()) {
            controlPopup.dismiss();
        }
    }
}

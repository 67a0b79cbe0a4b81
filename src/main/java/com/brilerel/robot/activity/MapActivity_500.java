/*
 * Shows one robot's live status and cleaning map, and sends it mode commands. initView and
 * initData read the device id and product key from shared preferences, then register a
 * MobileChannel listener for pushed property and event messages. Each time the window regains
 * focus, the activity requests current properties and the latest event through RequestManager.
 * Status values flow through dealUpdate or onResponse into setStatus, which posts the UI work to a
 * WeakHandler. Map points, decoded from base64 pushes or a paged timeline query, build up in
 * pointList with a running bounding box; drawMap renders them onto an offscreen bitmap, which
 * exists only after the first focus. Button clicks send WorkMode writes through geneParams, which
 * reuses the single params map.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.brilerel.robot.activity.x800.SettingActivity_x800;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.event.PropertyEvent;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.ui.ControlPopupWindow;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DataUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeZoneUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * The activity is its own listener for button clicks, for results of requests sent with it as
 * callback, and for touches on the map image.
 */
public class MapActivity_500 extends BaseActivity implements View.OnClickListener, MyRequestListener, View.OnTouchListener {
    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    View firstView, secondView;
    List<View> viewList;
    ViewPager viewPager;
    ImageView image_nav, image_stadby, image_keypoint, image_alongwall, image_control, image_battery, image_max;
    Context context;
    Dialog alertDialog;
    String productKey;
    TextView tv_state, tv_nav, tv_pause, tv_time, tv_area;
    int errorCode;
    PopupWindow popWnd_error;
    ImageView image_pause, image_recharge;
    HashMap<String, Object> params;
    RequestManager requestManager;
    String iotId, devName;
    /**
     * workMode starts at 2 until a property read or push overwrites it, so clicks made before any
     * data arrives are judged as if the device had reported mode 2.
     */
    int workMode = 2, batteryState, waterTankControl, fanPower, maxMode;
    JSONObject jsonOrder;
    IMobileDownstreamListener downstreamListener;
    IMobileConnectListener connectListener;
    MobileConnectState mMobileConnectState;
    ControlPopupWindow controlPopup;
    LottieAnimationView animation_view;
    /**
     * Starts at -1 so the first showGif call, showGif(0) in initView, always loads an animation
     * instead of returning early.
     */
    int lastWorkMode = -1;
    TimeZone timeZone;
    /**
     * Template whose two inner values setTimeZone overwrites with the hour offset and DST savings
     * before sending; the numbers here are never sent as they are.
     */
    String tz = "{\"TimeZone\":{\"TimeZone\":1,\"SummerTime\":2}}";
    /**
     * Created on the main thread with the activity, so the lambdas posted from network and channel
     * callbacks run on the UI thread.
     */
    WeakHandler wh = new WeakHandler();
    View view1, view2, anchorView;
    ImageView imageView;
    /**
     * scale is the current zoom and originalScale the zoom when the last pinch ended; dragX/dragY
     * are the current pan offsets, and originalX/originalY the offsets when the last touch ended.
     */
    float scale = 1f, originalScale = 1f,oriDis = 1f,dragX,dragY,originalX,originalY;

    /**
     * SPACE is the pixel size of one map unit. drawMap recomputes it from the bounding box and
     * caps it at 10; xSpace and ySpace keep their old value when a box side has zero length.
     */
    int xSpace = 10, ySpace = 10, SPACE = 10;
    /**
     * Running bounding box of decoded points in map units, plus the map view's pixel size; width
     * stays 0 until the first focus creates the bitmap.
     */
    int xMin, xMax, yMax, yMin, width, height;
    /**
     * Time window for the timeline query: start comes from the map-start property, and end is set
     * to the phone clock when properties are read.
     */
    long start, end;
    Rect rect;
    Bitmap bitmap, arrow_bitmap;
    Matrix matrix = new Matrix();
    PointF downPoint = new PointF();

    final int NONE = 1;
    final int DRAG = 2;
    final int ZOOM = 3;
    /**
     * Touch state, one of NONE, DRAG or ZOOM; ACTION_DOWN always enters DRAG.
     */
    int mode = 1;
    int offset, count;
    /**
     * Flat list of decoded points stored as consecutive triples of x, y and type.
     */
    ArrayList<Integer> pointList;
    ArrayList<String> pointStrList;
    Paint paint, paint_circle, paint_obstacle;
    /**
     * Last path point (type 1) drawn, in map units; drawMap puts the yellow circle here.
     */
    Point endPoint = new Point();
    Canvas canvas;
    int cleanArea, cleanTime, cleanDirection;
    StringBuilder sb = new StringBuilder();
    /**
     * Two-byte scratch buffer reused for every coordinate that decodeDataBase64 converts.
     */
    byte[] pointCoor = new byte[2];
    Matrix arrowMatrix = new Matrix();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData: it assigns context and productKey, which initData
        // needs for preferences and the control popup. iotId is only set inside initData, so the
        // time-zone call has to come last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView();
        initData();
        TimeZoneUtils.setTimeZone(iotId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the drawing objects, reads device identity from preferences, and wires the control
     * popup and the channel listeners. If the channel is not yet connected, it also starts the
     * connection.
     */
    public void initData() {
        rect = new Rect();
        params = new HashMap<>();
        pointList = new ArrayList<>();
        pointStrList = new ArrayList<>();
        paint = new Paint();
        paint_circle = new Paint();
        paint_obstacle = new Paint();
        // Path colour; paint_circle marks the last position and paint_obstacle draws type-2
        // points.
        paint.setColor(Color.parseColor("#00BDB5"));
        paint_circle.setColor(Color.YELLOW);
        paint_obstacle.setColor(Color.parseColor("#9F5948"));
        arrow_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.robot_500);
        timeZone = TimeZone.getDefault();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        devName = SpUtils.getSpString(context, "DevName");
        // The popup needs iotId and productKey from preferences, so it must be built after they
        // are read.
        controlPopup = new ControlPopupWindow(context, iotId, productKey);
        controlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the popup clears the control button's selected state and reapplies
                // the mode highlights; setImageStatus skips the control button while the popup is
                // showing.
                image_control.setSelected(false);
                setImageStatus();
            }
        });
        // Receives every pushed message and sorts it by method name: property pushes update status
        // or the map, and event pushes show or clear the error popup.
        downstreamListener = new IMobileDownstreamListener() {
            @Override
            public void onCommand(String s, String s1) {
                MyLog.e(TAG, "onCommand method = " + s + " data = " + s1);
                if (s1.contains(Constants_.KEY_WORK_MODE)) {
                    Log.e(TAG, "onCommand ========================================WorkMode=============================");
                }
                if (s1.contains(Constants_.KEY_REAL_TIME_MAP_START)) {
                    Log.e(TAG, "onCommand ========================================RealTimeMapStart=====================");
                }
                // Messages carrying another device's id, or no id at all, fail this check and are
                // ignored.
                JSONObject object = JSONObject.parseObject(s1);
                if (iotId.equals(object.getString(Constants_.KEY_IOT_ID))) {
                    if (s.equals(Constants_.METHOD_THING_PROP)) {
                        JSONObject jsonObject = object.getJSONObject(Constants_.KEY_ITEMS);
                        if (null != jsonObject) {
                            // The branches below are exclusive and checked in order. A push
                            // holding any of the five status keys goes only to dealUpdate, even if
                            // it also carries map data or map-start keys.
                            if (jsonObject.containsKey(Constants_.KEY_WORK_MODE) || jsonObject.containsKey(Constants_.KEY_MAX_MODE) || jsonObject.containsKey(Constants_.KEY_WATER_TANK_CONTROL) || jsonObject.containsKey(Constants_.KEY_FAN_POWER) || jsonObject.containsKey(Constants_.KEY_BATTERY_STATE)) {
                                dealUpdate(jsonObject);
                            } else if (jsonObject.containsKey(Constants_.KEY_BEEP_NO_DISTURB)) {
                                // A do-not-disturb change is only forwarded as a sticky event for
                                // other screens; this screen shows nothing for it.
                                EventBus.getDefault().postSticky(new PropertyEvent(jsonObject));
                            } else if (jsonObject.containsKey(Constants_.KEY_REALTIMEMAP)) {
                                // Map pushes append their points to the existing list and widen
                                // the bounding box rather than replacing them, so the drawn path
                                // grows push by push; area, time and direction are overwritten
                                // each time.
                                String data64 = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getString("MapData");
                                cleanArea = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CLEAN_AREA);
                                cleanTime = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_CLEAN_TIME);
                                cleanDirection = jsonObject.getJSONObject(Constants_.KEY_REALTIMEMAP).getJSONObject(Constants_.KEY_VALUE).getIntValue("CleanDirection");
                                Log.e(TAG, "onCommand cleanDirection = " + cleanDirection);
                                decodeDataBase64(data64);
                                showMap();
                            } else if (jsonObject.containsKey(Constants_.KEY_REAL_TIME_MAP_START)) {
                                // A new map start resets the totals, the bounding box and the
                                // points, so showMap draws an empty canvas until fresh map data
                                // arrives.
                                start = jsonObject.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                                MyLog.e(TAG, "onCommand start = " + start);
                                cleanArea = 0;
                                cleanTime = 0;
                                yMax = yMin = xMax = xMin = 0;
                                pointList.clear();
                                showMap();
                            }
                        }
                    } else if (s.equals(Constants_.METHOD_THING_EVENT)) {
                        // An error code of 0 means no fault: an open error popup is closed, and
                        // any other code replaces the popup content with that error.
                        errorCode = object.getJSONObject(Constants_.KEY_VALUE).getIntValue(Constants_.KEY_ERRORCODE);
                        if (errorCode == 0) {
                            if (null != popWnd_error && popWnd_error.isShowing()) {
                                popWnd_error.dismiss();
                            }
                        } else {
                            showErrorPopup(errorCode);
                        }
                    }
                }
            }

            @Override
            public boolean shouldHandle(String s) {
                // Accepting every method means all downstream traffic reaches onCommand, which
                // filters by device id and method itself.
                return true;
            }
        };
        connectListener = new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState mobileConnectState) {
                // The stored state is only logged; no other code in this class branches on
                // connection changes.
                mMobileConnectState = mobileConnectState;
                if (MobileConnectState.CONNECTED.equals(mobileConnectState)) {
                    Log.e("MobileChannel", "连接改变,已连接");
                } else if (MobileConnectState.DISCONNECTED.equals(mobileConnectState)) {
                    Log.e("MobileChannel", "连接改变,已断开");
                } else if (MobileConnectState.CONNECTING.equals(mobileConnectState)) {
                    Log.e("MobileChannel", "连接改变,连接中");
                } else if (MobileConnectState.CONNECTFAIL.equals(mobileConnectState)) {
                    Log.e("MobileChannel", "连接改变,连接失败");
                }
            }
        };
        // Listeners are registered before the state check, so an already-connected channel
        // delivers pushes at once.
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
        MobileChannel.getInstance().registerConnectListener(true, connectListener);
        mMobileConnectState = MobileChannel.getInstance().getMobileConnectState();
        Log.e("MobileChannel", "mMobileConnectState = " + mMobileConnectState);
        // When not connected, both listeners are removed and a connection is started with the app
        // key; the downstream listener is then registered again. The topic subscription happens
        // only on the already-connected path.
        if (mMobileConnectState != MobileConnectState.CONNECTED) {
            MobileChannel.getInstance().unRegisterConnectListener(connectListener);
            MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
            MobileConnectConfig config = new MobileConnectConfig();
            config.appkey = Constants_.APP_KEY;
            MobileChannel.getInstance().startConnect(this, config, connectListener);
            MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
        } else {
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
                    return true;
                }
            });
        }
    }

    /**
     * Only keys present in the push overwrite their field; the rest keep their last values. For
     * example, a push carrying only battery state changes batteryState, and setStatus still runs
     * with the previous workMode. The whole object is also posted sticky for other screens.
     */
    public void dealUpdate(JSONObject jsonObject) {
        if (jsonObject.containsKey(Constants_.KEY_WORK_MODE)) {
            workMode = jsonObject.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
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
        if (jsonObject.containsKey(Constants_.KEY_BATTERY_STATE)) {
            batteryState = jsonObject.getJSONObject(Constants_.KEY_BATTERY_STATE).getIntValue(Constants_.KEY_VALUE);
        }
        EventBus.getDefault().postSticky(new PropertyEvent(jsonObject));
        setStatus(workMode, batteryState, waterTankControl, maxMode);
    }

    /**
     * Each mode button is highlighted when workMode equals the mode that button requests. The
     * pause button matches 12 for the 500 and 650 keys and 3 otherwise, and the max button follows
     * maxMode == 1.
     */
    public void setImageStatus() {
        image_nav.setSelected(workMode == 6);
        image_stadby.setSelected(workMode == 2);
        if (productKey.equals(Constants_.PRODUCT_KEY_500) || productKey.equals(Constants_.PRODUCT_KEY_650)) {
            image_pause.setSelected(workMode == 12);
        } else {
            image_pause.setSelected(workMode == 3);
        }
        image_recharge.setSelected(workMode == 8);
        image_keypoint.setSelected(workMode == 5);
        image_alongwall.setSelected(workMode == 4);
        image_max.setSelected(maxMode == 1);
        // While the control popup is open, its button stays as the click handler left it; the
        // dismiss listener recomputes it afterwards.
        if (controlPopup != null && !controlPopup.isShowing()) {
            image_control.setSelected(workMode == 10);
        }
    }

    public void setStatus(int workMode, int batteryState, int waterTankControl, int maxMode) {
        // Skipped after destruction so a late network callback does not touch released views; all
        // view work is posted to run on the UI thread.
        if (!isDestroyed()) {
            wh.post(() -> {
                // The status line combines mode and the last known errorCode, so a standing error
                // stays visible after a mode change.
                tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
                setImageStatus();
                setAreaAndTime(workMode);
                setBatteryImage(workMode, batteryState);
                // Values are stored under keys prefixed with the device name, so several bound
                // devices keep separate settings; fanPower is saved from its field because it is
                // not a parameter.
                SpUtils.saveInt(context, devName + Constants_.KEY_MAX_MODE, maxMode);
                SpUtils.saveInt(context, devName + Constants_.KEY_WATER_TANK_CONTROL, waterTankControl);
                SpUtils.saveInt(context, devName + Constants_.KEY_WORK_MODE, workMode);
                SpUtils.saveInt(context, devName + Constants_.KEY_FAN_POWER, fanPower);
                if (controlPopup != null) {
                    // The popup is told the new mode first, then closed if the device has entered
                    // one of the listed modes.
                    controlPopup.setStatus(workMode);
                    if (controlPopup.isShowing()) {
                        if (workMode == 3 || workMode == 4 || workMode == 5 || workMode == 6 || workMode == 8
                                || workMode == 12 || workMode == 13) {
                            controlPopup.dismiss();
                        }
                    }
                }
                tv_nav.setText(getString(R.string.plan_clean));
                // Modes 6 and 12 show the drawn map and redraw it; every other mode hides the map
                // and shows the mode's animation.
                if (workMode == 6 || workMode == 12) {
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
        context = this;
        // Every product-key branch in this class compares against Constants_ keys; a key matching
        // none of them gets the last title choice and the default button layout.
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        ((TextView) findViewById(R.id.tv_title))
                .setText(getString(R.string.map_aty_title, productKey.equals(Constants_.PRODUCT_KEY_X800) ? "X800" : productKey.equals(Constants_.PRODUCT_KEY_610) ? "X610" :productKey.equals(Constants_.PRODUCT_KEY_650)?"X650":"X500S"));
        ((ImageView) findViewById(R.id.image_back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.image_setting)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.relativeLayout)).setOnClickListener(this);

        viewList = new ArrayList<>();
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view1.setSelected(true);
        // The mode buttons live on two pages inflated here rather than in the activity layout, so
        // they are looked up on firstView or secondView.
        firstView = LayoutInflater.from(context).inflate(R.layout.layout_first_view_500, null);
        secondView = LayoutInflater.from(context).inflate(R.layout.layout_second_view_500, null);
        image_nav = (ImageView) firstView.findViewById(R.id.image_nav);
        image_stadby = (ImageView) firstView.findViewById(R.id.image_standby);
        image_pause = (ImageView) firstView.findViewById(R.id.image_pause);
        image_recharge = (ImageView) firstView.findViewById(R.id.image_recharge);
        image_keypoint = (ImageView) secondView.findViewById(R.id.image_keypoint);
        image_alongwall = (ImageView) secondView.findViewById(R.id.image_alongwall);
        image_control = (ImageView) secondView.findViewById(R.id.image_control);
        image_max = (ImageView) secondView.findViewById(R.id.image_max);
        // The 500 key hides the max button's container; INVISIBLE keeps its space, so the other
        // buttons keep their positions.
        if (productKey.equals(Constants_.PRODUCT_KEY_500)) {
            ((ViewGroup) image_max.getParent()).setVisibility(View.INVISIBLE);
        }
        imageView = (ImageView) findViewById(R.id.image_map);
        tv_nav = (TextView) firstView.findViewById(R.id.tv_nav);

        image_nav.setOnClickListener(this);
        image_stadby.setOnClickListener(this);
        image_pause.setOnClickListener(this);
        tv_pause = (TextView) firstView.findViewById(R.id.tv_pause);
        image_recharge.setOnClickListener(this);
        image_keypoint.setOnClickListener(this);
        image_alongwall.setOnClickListener(this);
        image_control.setOnClickListener(this);
        image_max.setOnClickListener(this);
        // For the 610 key the pause button gets another image and label but keeps its id, so
        // onClick still sends mode 3 for it.
        if (productKey.equals(Constants_.PRODUCT_KEY_610)) {
            image_pause.setImageResource(R.drawable.image_random_bg);
            tv_pause.setText(R.string.random_clean);
        }
        // Pan and zoom gestures on the map are handled by onTouch below.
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
                // The two indicator views track which of the two pages is showing.
                view1.setSelected(i == 0);
                view2.setSelected(i == 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        image_battery = (ImageView) findViewById(R.id.image_battery);

        animation_view = (LottieAnimationView) findViewById(R.id.animation_view);
        // Plays the default animation before any status arrives and records 0 as the last mode.
        showGif(0);
        anchorView = findViewById(R.id.view_);

        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // A single popup instance is reused; showErrorPopup swaps in new content each time, and
        // onCommand and onBackPressed can test isShowing on it.
        popWnd_error = new PopupWindow(context);
    }

    @Override
    public void onClick(View view) {
        // Every click except max, settings and control first closes the control popup, so changing
        // mode while it is open dismisses it.
        if (!(view.getId() == R.id.image_max || view.getId() == R.id.image_setting || view.getId() == R.id.image_control)) {
            hiddenPop();
        }
        switch (view.getId()) {
            case R.id.image_nav:
                // Clicking the button of the mode already running returns early, so no duplicate
                // request is sent.
                if (workMode == 6) {
                    return;
                }
                if (workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                } else {
                    // In mode 2 with battery at or below 6, a low-battery toast is shown but the
                    // command is still sent.
                    if (workMode == 2 && batteryState <= 6) {
                        ToastUtils.showToast(context, getString(R.string.low_battery));
                    }
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":6}");
                    MyLog.e(TAG, "R.id.image_start workStart = 6");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 6), MapActivity_500.this);
                }
                break;
            case R.id.image_recharge:
                if (workMode == 8) {
                    return;
                }
                // Recharge is refused during modes 4, 5 and 13. Modes 9 and 11 get the charging
                // toast, and all others send mode 8.
                if (workMode == 4 || workMode == 5 || workMode == 13) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                } else {
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":8}");
                    MyLog.e(TAG, "R.id.image_start workStart = 8");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 8), MapActivity_500.this);
                }
                break;
            case R.id.image_keypoint:
                // Both 5 and 13 count as already running here, the same pair that showGif maps to
                // one animation.
                if (workMode == 5 || workMode == 13) {
                    return;
                }
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                } else if (workMode == 4 || workMode == 8) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else {
                    if (workMode == 2 && batteryState <= 6) {
                        ToastUtils.showToast(context, getString(R.string.low_battery));
                    }
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":5}");
                    MyLog.e(TAG, "R.id.image_start workStart = 5");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 5), MapActivity_500.this);
                }
                break;
            case R.id.image_alongwall:
                if (workMode == 4) {
                    return;
                }
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                } else if (workMode == 1 || workMode == 6 || workMode == 8 || workMode == 5 || workMode == 13) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else {
                    if (workMode == 2 && batteryState <= 6) {
                        ToastUtils.showToast(context, getString(R.string.low_battery));
                    }
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":4}");
                    MyLog.e(TAG, "R.id.image_start workStart = 4");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 4), MapActivity_500.this);
                }
                break;
            case R.id.image_standby:
                // Mode 12 counts as already stopped here, so standby is not sent from it.
                if (workMode == 2 || workMode ==12) {
                    return;
                }
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                } else {
                    stopWork();
                }
                break;
            case R.id.image_pause:
                // The 500 and 650 keys send mode 12 and refuse while charging. Other keys send
                // mode 3 without the charging check.
                if (productKey.equals(Constants_.PRODUCT_KEY_500) || productKey.equals(Constants_.PRODUCT_KEY_650)) {
                    if (workMode == 12  || workMode == 2) {
                        return;
                    }
                    if (workMode == 9 || workMode == 11) {
                        ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                    } else {
                        jsonOrder = JSONObject.parseObject("{\"WorkMode\":12}");
                        MyLog.e(TAG, "R.id.image_start workStart = 12");
                        requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 12), MapActivity_500.this);
                    }
                } else {
                    if (workMode == 3) {
                        return;
                    }
                    jsonOrder = JSONObject.parseObject("{\"WorkMode\":3}");
                    MyLog.e(TAG, "R.id.image_start workStart = 3");
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, geneParams(jsonOrder, 3), MapActivity_500.this);
                }

                break;
            case R.id.image_control:
                // The control popup opens only from mode 2 or 10, and clicking again closes it;
                // the selected state is set here on open and cleared by the dismiss listener.
                if (workMode == 9 || workMode == 11) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                    break;
                }
                if (workMode != 2 && workMode != 10) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                } else {
                    if (controlPopup.isShowing()) {
                        controlPopup.dismiss();
                    } else {
                        controlPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                        image_control.setSelected(true);
                    }
                }
                break;
            case R.id.image_setting:
                startActivity(new Intent(context, SettingActivity_x800.class));
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.image_clock:
                startActivity(new Intent(this, ClockingActivity_780_.class));
                break;
            // Toggles max mode from the last reported value. With maxMode 0 it sends MaxMode 1
            // with extra 21; otherwise it sends MaxMode 0 with extra 20. The field changes only
            // when the device reports back.
            case R.id.image_max:
                // This local shadows the field; the field is read through this.maxMode.
                int maxMode = 0;
                String str = "{\"MaxMode\":0}";
                if (this.maxMode == 0) {
                    maxMode++;
                    str = "{\"MaxMode\":1}";
                }
                JSONObject object = JSONObject.parseObject(str);
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                params.put(Constants_.KEY_ITEMS, object);
                params.put(Constants_.KEY_EXTRA, 20 + maxMode);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", params, MapActivity_500.this);
                break;
            case R.id.relativeLayout:
                // Tapping the layout while in mode 10 sends standby; other modes ignore it.
                if (workMode == 10) {
                    stopWork();
                }
                break;
        }
    }

    private void stopWork() {
        // Sends mode 2 with extra 2 through the shared params map.
        jsonOrder = JSONObject.parseObject("{\"WorkMode\":2}");
        MyLog.e(TAG, "R.id.image_start workStart = 2");
        requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 2), MapActivity_500.this);
    }

    /**
     * Dialog offering two choices: the first sends mode 12 and the second sends mode 2. Each
     * closes the dialog before sending.
     */
    public void showSelectDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_mode_dialog, null);
        alertDialog = DialogUtils.showUnifyDialog(context, view);
        alertDialog.show();
        view.findViewById(R.id.tv_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":12}");
                MyLog.e(TAG, "R.id.image_start workStart = 12");
                requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 12), MapActivity_500.this);
            }
        });

        view.findViewById(R.id.tv_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
                jsonOrder = JSONObject.parseObject("{\"WorkMode\":2}");
                MyLog.e(TAG, "R.id.image_start workStart = 2");
                requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", geneParams(jsonOrder, 2), MapActivity_500.this);
            }
        });
    }

    private void showErrorPopup(int errorCode) {
        // The status text is updated with the new code before the popup opens, since setStatus may
        // not run for an event push.
        tv_state.setText(DeviceUtils.getStatusStr(context, workMode, errorCode));
        View view = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        // A new content view is inflated on every call, so repeated errors replace the text
        // instead of stacking popups.
        initErrorPopup(errorCode, view);
        popWnd_error.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWnd_error.setContentView(view);
        // Neither outside touches nor focus close it; it is dismissed by its delete button, the
        // back key or an event with code 0.
        popWnd_error.setOutsideTouchable(false);
        popWnd_error.setFocusable(false);
        popWnd_error.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd_error.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, placed just below anchorView.
        popWnd_error.showAsDropDown(anchorView);
    }

    public void initErrorPopup(int errorCode, View view) {
        TextView tv_error = (TextView) view.findViewById(R.id.tv_error);
        ImageView image_delete = (ImageView) view.findViewById(R.id.image_delete);
        // The delete button closes the shared popup field, not a captured local.
        tv_error.setText(DeviceUtils.getErrorText(context, errorCode));
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popWnd_error) {
                    popWnd_error.dismiss();
                }
            }
        });
    }

    public void setBatteryImage(int workMode, int battery) {
        // Modes 9 and 11 show a charging icon, full at 98 or more. Otherwise battery maps to four
        // levels: at most 6, below 35, below 75, and 75 or more. For example, 40 selects
        // map_aty_battery3.
        if (workMode == 9 || workMode == 11) {
            if (battery >= 98) {
                image_battery.setImageResource(R.drawable.map_aty_charge_full);
            } else {
                image_battery.setImageResource(R.drawable.map_aty_charging);
            }
        } else {
            if (battery <= 6) {
                image_battery.setImageResource(R.drawable.map_aty_battery1);
            } else if (battery < 35) {
                image_battery.setImageResource(R.drawable.map_aty_battery2);
            } else if (battery < 75) {
                image_battery.setImageResource(R.drawable.map_aty_battery3);
            } else if (battery >= 75) {
                image_battery.setImageResource(R.drawable.map_aty_battery4);
            }
        }
    }

    public void setControlPopupStatus(boolean status) {
        // Selection and clickability change together, so a false status both clears and disables
        // the control button.
        image_control.setSelected(status);
        image_control.setClickable(status);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Back closes the error popup first; only a second press leaves the activity.
        if (null != popWnd_error && popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serves the two fixed pages. instantiateItem returns the view itself, which lets
     * isViewFromObject use identity.
     */
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }
    }

    public int getTimeZone() {
        // Raw offset in milliseconds divided by 3,600,000 with integer division, ignoring DST. For
        // UTC+5:30, 19,800,000 gives 5, and half-hour parts are dropped.
        return timeZone.getRawOffset() / (60 * 60 * 1000);
    }

    public void getProperties() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        // Reads all device properties; the reply is handled in onResponse under the get-properties
        // path.
        requestManager.send(Constants_.PATH_GET_PROPERTIES, "1.0.2", params, this);
    }

    public void getEvent() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        // Fetches the latest event; onResponse reads the error code from its first element.
        requestManager.send(Constants_.PATH_GET_EVENT, "1.0.2", params, this);
    }

    public void setTimeZone() {
        params.clear();
        JSONObject jsonObject = JSONObject.parseObject(tz);
        jsonObject.getJSONObject("TimeZone").put("TimeZone", getTimeZone());
        // getDSTSavings is in milliseconds, so SummerTime is sent as for example 3600000 or 0,
        // while TimeZone is in whole hours.
        jsonObject.getJSONObject("TimeZone").put("SummerTime", timeZone.getDSTSavings());
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, jsonObject);
        // The reply and any failure are ignored.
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
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        // Failures are logged for every path, but only property writes show the timeout toast,
        // posted to the UI thread.
        MyLog.e(TAG, "onFailure e = " + e.toString());
        String path = ioTRequest.getPath();
        wh.post(() -> {
            if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
            }
        });
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        // Only code 200 is handled; other codes are dropped without a message.
        if (ioTResponse.getCode() == 200) {
            String path = ioTRequest.getPath();
            String content = ioTResponse.getData().toString();
            if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                MyLog.e(TAG, "getProperties onResponse  content = " + content);
                JSONObject jsonObject = JSONObject.parseObject(content);
                // Same partial update as dealUpdate, but no sticky event is posted and map-start
                // time and fan power are read as well.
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
                if (jsonObject.containsKey(Constants_.KEY_REAL_TIME_MAP_START)) {
                    start = jsonObject.getJSONObject(Constants_.KEY_REAL_TIME_MAP_START).getLongValue(Constants_.KEY_TIME);
                }
                // Closes the timeline window at the phone's current time, so the history query
                // covers start up to now.
                end = System.currentTimeMillis();
                if (jsonObject.containsKey(Constants_.KEY_FAN_POWER)) {
                    fanPower = jsonObject.getJSONObject(Constants_.KEY_FAN_POWER).getIntValue(Constants_.KEY_VALUE);
                }
                // A nonzero start means a map run exists, so the points are reset and the whole
                // run's history is loaded page by page.
                if (start != 0) {
                    yMax = yMin = xMax = xMin = 0;
                    pointList.clear();
                    getRealTimeMap();
                }
                setStatus(workMode, batteryState, waterTankControl, maxMode);
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {

            } else if (path.equals(Constants_.PATH_GET_EVENT)) {
                MyLog.e(TAG, "getEvent onResponse content = " + content);
                JSONArray jsonArray = JSONObject.parseArray(content);
                if (null != jsonArray && jsonArray.size() > 0) {
                    // Only the newest event in the array is used; an empty array leaves errorCode
                    // unchanged.
                    errorCode = ((JSONObject) jsonArray.get(0)).getJSONObject(Constants_.KEY_EVENTBODY).getIntValue(Constants_.KEY_ERRORCODE);
                    wh.post(() -> {
                        if (errorCode == 0) {
                            if (null != popWnd_error && popWnd_error.isShowing()) {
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
        // Returns when the mode has not changed, so repeated status updates do not restart the
        // animation.
        if (lastWorkMode == workMode) {
            return;
        }
        lastWorkMode = workMode;
        String gifName = "standby.json";
        // Modes 5 and 13 share one animation; any mode not listed, including 2, plays the standby
        // file.
        switch (workMode) {
            case 3:
                gifName = "random.json";
                break;
            case 4:
                gifName = "alongwall.json";
                break;
            case 5:
                gifName = "keypoint.json";
                break;
            case 8:
                gifName = "recharge.json";
                break;
            case 13:
                gifName = "keypoint.json";
                break;
            default:
                break;
        }
        animation_view.setSpeed(1.0f);
        animation_view.setAnimation(gifName);
        animation_view.playAnimation();
    }

    public HashMap<String, Object> geneParams(JSONObject jsonObject, int extra) {
        // Clears and refills the single shared params map and returns it, so each call replaces
        // whatever the previous request put there.
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, jsonObject);
        params.put(Constants_.KEY_EXTRA, extra);
        return params;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bitmap is made once, on the first focus with width 0, because the view has no size
        // before layout. copy returns a mutable bitmap, which Canvas needs.
        if (hasFocus && width == 0) {
            width = imageView.getWidth();
            height = imageView.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(bitmap);
        }
        // Every focus gain, including a return from settings, refreshes properties and the latest
        // event.
        if (hasFocus) {
            getProperties();
            getEvent();
        }
    }

    /**
     * Loads the run's map history up to 200 records at a time in ascending time order. Each page's
     * MapData is decoded into pointList, and a full page triggers the next request from its last
     * timestamp.
     */
    public void getRealTimeMap() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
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
                    String content = ioTResponse.getData().toString();
                    MyLog.e(TAG, "getRealTimeMap onResponse content =  " + content);
                    org.json.JSONObject json = new org.json.JSONObject(content);
                    long timestamp = 0L;
                    org.json.JSONArray jsonArray = json.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String data = jsonArray.getJSONObject(i).getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jsonObject = JSONObject.parseObject(data);
                            String value = jsonObject.getString("MapData");
                            decodeDataBase64(value);
                        }
                    }
                    // The last item gives the timestamp of the next page's start. An empty items
                    // array makes this lookup throw JSONException, which the catch below logs, so
                    // nothing is drawn.
                    timestamp = jsonArray.getJSONObject(jsonArray.length() - 1).getLong("timestamp");
                    // a full page means more points may remain before the end time
                    if (jsonArray.length() == 200 && timestamp < end) {
                        start = timestamp;
                        getRealTimeMap();
                    } else {
                        // Drawing waits until the final page, so a long history is rendered once.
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
        // Posted because callers include network and channel threads.
        wh.post(() -> {
            setAreaAndTime(workMode);
            drawMap();
        });
    }

    public void setAreaAndTime(int workMode) {
        // Area is in hundredths: 1234 shows as 12.34㎡. Time is in seconds rounded down to minutes:
        // 125 shows as 2min. Modes other than 6 and 12 show a placeholder.
        if (workMode == 6 || workMode == 12) {
            if (cleanArea >= 0) {
                tv_area.setText(cleanArea / 100.0 + "㎡");
            }
            if (cleanTime >= 0) {
                tv_time.setText(cleanTime / 60 + "min");
            }
        } else {
            tv_time.setText(getString(R.string.map_aty_gang));
            tv_area.setText(getString(R.string.map_aty_gang));
        }
    }

    public void drawMap() {
        // Nothing can be drawn before the first focus has created the canvas.
        if (null == canvas) {
            return;
        }
        // Clearing first means every call redraws all accumulated points from scratch.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (pointList.size() > 0) {
            // Fits the box into three quarters of the view. With width 1080, xMin -50 and xMax
            // 150, dx is 200, so xSpace is 810 / 200 = 4; if ySpace is larger, SPACE becomes 4,
            // and never more than 10.
            int dx = xMax - xMin;
            int dy = yMax - yMin;
            if (dx > 0) {
                xSpace = width * 3 / 4 / dx;
            }
            if (dy > 0) {
                ySpace = height * 3 / 4 / dy;
            }
            SPACE = xSpace > ySpace ? ySpace : xSpace;
            SPACE = SPACE > 10 ? 10 : SPACE;
            // Keys other than 500 draw points one pixel narrower than their spacing, so
            // neighbouring cells leave a gap.
            if (!productKey.equals(Constants_.PRODUCT_KEY_500)) {
                paint.setStrokeWidth(SPACE - 1);
                paint_circle.setStrokeWidth(SPACE - 1);
                paint_obstacle.setStrokeWidth(SPACE - 1);
            } else {
                paint.setStrokeWidth(SPACE);
                paint_circle.setStrokeWidth(SPACE);
                paint_obstacle.setStrokeWidth(SPACE);
            }
            // x is negated when drawing, so the pixel box spans -xMax to -xMin. Subtracting its
            // centre from the view centre centres the box; because the bounds start at 0 and only
            // widen, it always contains the origin.
            rect.set(-xMax * SPACE, yMin * SPACE, -xMin * SPACE, yMax * SPACE);
            for (int i = 2; i < pointList.size(); i++) {
                // Acts once per triple, at the index of its type value.
                if (i % 3 == 2) {
                    int x = -pointList.get(i - 2);
                    int y = pointList.get(i - 1);
                    int type = pointList.get(i);
                    // Type 1 is drawn as path and becomes the last position; type 2 is drawn as
                    // obstacle; other types are skipped.
                    if (type == 1) {
                        canvas.drawPoint(x * SPACE + width / 2 - rect.centerX(), y * SPACE + height / 2 - rect.centerY(), paint);
                        endPoint.set(x, y);
                    } else if (type == 2) {
                        canvas.drawPoint(x * SPACE + width / 2 - rect.centerX(), y * SPACE + height / 2 - rect.centerY(), paint_obstacle);
                    }
                }
            }
            // The circle is drawn at the last type-1 point; if the list has none, it keeps the
            // previous endPoint, initially 0,0.
            int x = endPoint.x * SPACE + width / 2 - rect.centerX();
            int y = endPoint.y * SPACE + height / 2 - rect.centerY();
            canvas.drawCircle(x, y, SPACE, paint_circle);
        }
        // Runs even with no points, so a cleared list shows a blank map.
        setAndSaveBitmap();
    }

    public void setAndSaveBitmap() {
        canvas.save();
        // The same bitmap instance is handed over each time; the drawing in drawMap changes its
        // pixels in place.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Gestures build one matrix from scratch on each move: translate by the pan offset, then
        // scale around the view centre. Pan and zoom both read the values saved when earlier
        // gestures ended.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(motionEvent.getX(), motionEvent.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oriDis = distance(motionEvent);
                // A second finger enters zoom only if it starts more than 10 pixels from the
                // first; distance is needed later as the divisor.
                if (oriDis > 10f) {
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.reset();
                if (mode == DRAG) {
                    // The finger offset is divided by the scale because postScale multiplies it
                    // back. At scale 2, a 100-pixel move adds 50 to dragX, which shows as 100 on
                    // screen.
                    dragX = (motionEvent.getX() - downPoint.x) / scale + originalX;
                    dragY = (motionEvent.getY() - downPoint.y) / scale + originalY;
                    matrix.postTranslate(dragX, dragY);
                    matrix.postScale(scale, scale, width / 2, height / 2);
                    imageView.setImageMatrix(matrix);
                } else if (mode == ZOOM) {
                    float newDis = distance(motionEvent);
                    if (newDis > 10f) {
                        // Zoom is relative to the scale at the last pinch end and is held between
                        // 0.5 and 2. With originalScale 1, spreading fingers from 100 to 300
                        // pixels gives 3, then 2.
                        scale = newDis / oriDis * originalScale;
                        if (scale >= 2) {
                            scale = 2;
                        } else if (scale <= 0.5) {
                            scale = (float) 0.5;
                        }
                        matrix.postTranslate(dragX, dragY);
                        matrix.postScale(scale, scale, width / 2, height / 2);
                        imageView.setImageMatrix(matrix);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends zoom and keeps the scale as the base for the next pinch.
                mode = NONE;
                originalScale = scale;
                break;
            case MotionEvent.ACTION_UP:
                // The pan offset is saved only on the last finger's release, so the next drag
                // continues from here.
                originalX = dragX;
                originalY = dragY;
                break;
        }
        // Consuming every event keeps the whole gesture stream coming to this view.
        return true;
    }

    private float distance(MotionEvent event) {
        // Distance between the first two pointers; it is only called when a second pointer is
        // down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // each point is 5 bytes: 2 bytes x, 2 bytes y, 1 byte type
    public void decodeDataBase64(String data1) {
        // Null or empty input adds nothing.
        if (!TextUtils.isEmpty(data1)) {
            byte bytes[] = Base64.decode(data1, Base64.DEFAULT);
            if (null != bytes && bytes.length > 0) {
                // i indexes the type byte of each 5-byte record. With 12 bytes, only i = 4 and i =
                // 9 run, and the last two bytes are ignored.
                for (int i = 4; i < bytes.length; i += 5) {
                    pointCoor[0] = bytes[i - 4];
                    pointCoor[1] = bytes[i - 3];
                    int x = DataUtils.bytesToInt(pointCoor, 0);
                    pointCoor[0] = bytes[i - 2];
                    pointCoor[1] = bytes[i - 1];
                    int y = DataUtils.bytesToInt(pointCoor, 0);
                    byte type = bytes[i];
                    // Records whose y equals -256 are dropped and do not widen the bounding box.
                    // All others are appended, so the list grows across calls until a caller
                    // clears it.
                    if (y != -256) {
                        xMin = x < xMin ? x : xMin;
                        xMax = x > xMax ? x : xMax;
                        yMin = y < yMin ? y : yMin;
                        yMax = y > yMax ? y : yMax;
                        pointList.add(x);
                        pointList.add(y);
                        pointList.add((int) type);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The control popup is closed and both channel listeners removed, so later pushes no
        // longer reach this destroyed activity.
        hiddenPop();
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        MobileChannel.getInstance().unRegisterConnectListener(connectListener);
    }

    public void hiddenPop() {
        // Only the control popup is closed here; the error popup is left as it is.
        if (null != controlPopup && controlPopup.isShowing()) {
            controlPopup.dismiss();
        }
    }
}

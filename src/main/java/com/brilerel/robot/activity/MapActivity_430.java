/*
 * Shows a cleaning device's live state and sends it start, pause, recharge and spot-clean
 * commands. State arrives two ways: pushed property JSON handled by the receiver built in
 * initPropertyReceiver, and replies to messages sent through sendToDevice_WorkStatus. Both paths
 * clear the shared mode flags with clearAll, set them again from the reported work value, pick a
 * GIF or the canvas map, refresh the battery icon and call initStates to sync the tabs. onResume
 * rebuilds and subscribes the receiver and queries status and clock each time; onStop sets
 * isStopped so late callbacks return early. Clean area and time reach getEvent through EventBus or
 * the INTENT_ACTION broadcast.
 */
package com.brilerel.robot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.PropertyInfo;
import com.brilerel.robot.entity.TimeAreaInfo;
import com.brilerel.robot.ui.MyCanvasView;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapActivity_430 extends BaseActivity implements View.OnClickListener {

    /**
     * Action the broadcast receiver registered in onCreate filters on; a sender must use exactly
     * this string for getEvent to run.
     */
    public static final String INTENT_ACTION = "com.example.MapActivity";
    private final String TAG = MapActivity_430.class.getSimpleName();
    private String physicalDeviceId;
    private long deviceId;
    private ACDeviceDataMgr.PropertyReceiver myPropertyReceiver;
    private Context context;
    /**
     * The isXxxGif flags and isShowMap record which animation or the map is on screen, so repeated
     * pushes skip reloading it; resetAll clears them all before showGif or showMap sets one again.
     */
    private boolean isStandbyGif;
    private boolean isRandomGif;
    private boolean isShowMap;
    private boolean isKeyPointGif;
    private boolean isRechargeGif;
    private boolean isAlongWallGif;
    /**
     * Mode flags rebuilt on every status update by clearAll followed by the parsing code; several
     * can be true at once, e.g. an along-wall report sets both isAlongWall and isStart.
     */
    private boolean isRecharge;
    private boolean isStart;
    private boolean isKeyPoint;
    private boolean isStandBy;//是否是待机状态
    private boolean isMaxMode;
    private boolean isCharging;
    private boolean isSleeping;
    private boolean isError;//是否是故障状态
    private boolean isRandom;
    private boolean isRemote;
    private boolean isAlongWall;
    /**
     * Set true in onStop and false in onResume; every async callback checks it before touching the
     * views.
     */
    private boolean isStopped;
    /**
     * View id of the last tab clicked, read when the code 70 reply arrives; reset to 0 when that
     * reply reports charging.
     */
    private int curId;
    private ImageView image_battery, image_clock, image_gif, image_control;
    private ImageView image_setting, image_keyPoint, image_recharge, image_start, image_back;
    private TextView tv_state, tv_area, tv_time, tv_start, tv_recharge, tv_keyPoint;
    private RelativeLayout tab_keyPoint, tab_recharge, tab_start, relativeLayout;
    private Intent intent_clock;
    private PopupWindow popWnd_error, popWnd_control;
    private View anchorView;
    private boolean registerTag;
    private MyCanvasView canvasView;
    /**
     * True from clickTab until its reply or error; lets callbacks that arrive after onStop still
     * re-enable the tabs that clickTab disabled.
     */
    private boolean isClickTab;
    private String subdomain;
    private LinearLayout.LayoutParams params;
    /**
     * Last battery level from either a push or a code 65 reply; clickTab reads it for the
     * low-battery warning.
     */
    private int batteryCap;
    /**
     * One message reused for every tab command: its code is set once in getDeviceInfo and only its
     * content changes per click.
     */
    private ACDeviceMsg msg_workMode;
    /**
     * Tags passed to showGif to choose the animation and which isXxxGif flag to set.
     */
    private final int TAG_KEY_POINT = 1;
    private final int TAG_RECHARGE = 2;
    private final int TAG_STAND_BY = 3;
    private final int TAG_RANDOM = 4;
    private final int TAG_ALONG_WALL = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Registered here and unregistered in onDestroy, so EventBus events keep updating the text
        // views while the activity is stopped.
        EventBus.getDefault().register(this);
        registerReceiver(timeAreaReceiver, new IntentFilter(INTENT_ACTION));
        // Must run before initView: initTitle calls equals on subdomain and the MyCanvasView
        // constructor takes the ids read here.
        getDeviceInfo();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        // Rebuilt on every resume because onStop unregisters the receiver and sets the field to
        // null; registerPropertyReceiver registers whatever the field holds once the subscription
        // succeeds.
        initPropertyReceiver();
        getClockInfo();
        // The code 65 reply fills the status screen before the first pushed property arrives.
        getWorkStatus();
        registerPropertyReceiver();
    }

    private void registerPropertyReceiver() {
        // The receiver is registered only after the subscription reports success; on error nothing
        // is registered and the screen depends on the queries sent from onResume.
        AC.deviceDataMgr().subscribeProperty(subdomain, deviceId, new VoidCallback() {
            @Override
            public void success() {
                AC.deviceDataMgr().registerPropertyReceiver(myPropertyReceiver);
            }

            @Override
            public void error(ACException e) {

            }
        });
    }

    public void initPropertyReceiver() {
        myPropertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String success, long code, String property) {
                // Pushes arriving after onStop are dropped so hidden views are not updated.
                if (isStopped) return;
                PropertyInfo info = new Gson().fromJson(property, PropertyInfo.class);
                // Gson returns null for an empty payload; that case leaves the screen unchanged.
                if (info == null) return;
                // Resetting first makes each push describe the whole state; without it a mode flag
                // from an earlier push would survive into this one.
                clearAll();
                int errorCode = info.getError_info();
                MyLog.e(TAG, "errorCode----:" + errorCode);
                if (errorCode != 0) {//故障状态显示
                    isError = true;
                    // The isShowing check keeps the popup from being rebuilt on every push while
                    // the same error persists; an error code of 0 dismisses it.
                    if (popWnd_error != null && !popWnd_error.isShowing()) {
                        showErrorPopup(errorCode);
                    }
                } else {
                    if (popWnd_error != null && popWnd_error.isShowing()) {
                        popWnd_error.dismiss();
                    }
                }
                int workStatus = info.getWork_pattern();
                MyLog.e(TAG, "initPropertyReceiver  onPropertyReceive " + workStatus);
                // Maps work_pattern to status text and flags. Example: 6 sets only isStart, which
                // later leads to showMap; 4 sets isStart and isAlongWall. 0, 1, 9, 10 and 11 set
                // no mode flag that the chooser below reads, so they fall through to the standby
                // GIF; unlisted values leave the text unchanged.
                switch (workStatus) {
                    case 1:
                        tv_state.setText(getString(R.string.map_aty_sleep_));
                        isSleeping = true;
                        break;
                    case 2:
                        isStandBy = true;
                        // isError was set above, before this switch, so a standby device with a
                        // nonzero error code shows the error text instead.
                        if (isError) {
                            tv_state.setText(getString(R.string.map_aty_device_error));
                        } else {
                            tv_state.setText(getString(R.string.map_aty_standby_mode));
                        }
                        break;
                    case 4:
                        tv_state.setText(getString(R.string.map_aty_alongwall));
                        isAlongWall = true;
                        isStart = true;
                        break;
                    case 5:
                        tv_state.setText(getString(R.string.map_aty_keyPoint_mode));
                        isKeyPoint = true;
                        break;
                    case 9:
                        tv_state.setText(getString(R.string.map_aty_charge));
                        isCharging = true;
                        break;
                    case 6:
                        tv_state.setText(getString(R.string.map_aty_plan_mode));
                        isStart = true;
                        break;
                    case 3:
                        tv_state.setText(getString(R.string.map_aty_random));
                        isStart = true;
                        isRandom = true;
                        break;
                    case 8:
                        tv_state.setText(getString(R.string.map_aty_recharge_mode));
                        isRecharge = true;
                        break;
                    case 10:
                        tv_state.setText(getString(R.string.map_aty_remotecontrol));
                        isRemote = true;
                        break;
                    case 0:
                        tv_state.setText(getString(R.string.map_aty_offline));
                        break;
                    case 11:
                        tv_state.setText(getString(R.string.map_aty_find_));
                        break;
                    default:
                        break;
                }
                int isMax = info.getVacuum_cleaning();
                batteryCap = info.getBattery_level();
                // Only a vacuum_cleaning value of exactly 1 counts as max mode; the result is
                // stored at the end under physicalDeviceId + "isMaxMode".
                isMaxMode = isMax == 1;
                // Priority is spot clean, then recharge, then started modes (random, then
                // along-wall, then the map), then standby. Example: pattern 3 sets isStart and
                // isRandom, giving the random GIF; pattern 6 gives the map. Each guard skips the
                // call when that view is already showing.
                if (isKeyPoint) {
                    if (!isKeyPointGif) {
                        showGif(TAG_KEY_POINT);
                    }
                } else if (isRecharge) {
                    if (!isRechargeGif) {
                        showGif(TAG_RECHARGE);
                    }
                } else if (isStart) {
                    if (isRandom) {
                        if (!isRandomGif) {
                            showGif(TAG_RANDOM);
                        }
                    } else if (isAlongWall) {
                        if (!isAlongWallGif) {
                            showGif(TAG_ALONG_WALL);
                        }
                    } else {
                        if (!isShowMap) {
                            showMap();
                        }
                    }
                } else {
                    if (!isStandbyGif) {
                        showGif(TAG_STAND_BY);
                    }
                }
                SpUtils.saveBoolean(context, physicalDeviceId + "isMaxMode", isMaxMode);

                // While charging, 98 or more shows the full icon and e.g. 97 the charging icon;
                // otherwise DisplayUtil picks the icon from the level.
                if (isCharging) {
                    if (batteryCap >= 98) {
                        image_battery.setImageResource(R.drawable.map_aty_charge_full);
                    } else {
                        image_battery.setImageResource(R.drawable.map_aty_charging);
                    }
                } else {
                    setBatteryImage(batteryCap);
                }
                // initStates runs after the flags are final so the tab selection matches this
                // push.
                initStates();
                // The control icon is left alone while the control popup is open; its dismiss
                // listener updates it instead.
                if (popWnd_control != null && !popWnd_control.isShowing()) {
                    setControlAndAlongWallStatus();
                }
                // Closes the control popup once the device enters a started, spot or recharge
                // mode.
                hidePopControl();
            }
        };
    }

    private void getWorkStatus() {
        // Status query; its reply is parsed in the code 65 branch of sendToDevice_WorkStatus,
        // which needs exactly 9 bytes.
        ACDeviceMsg msg = new ACDeviceMsg(65, new byte[]{0x00});
        sendToDevice_WorkStatus(msg, physicalDeviceId);
    }

    public void getClockInfo() {
        // Clock query; the reply goes to sendToDevice_ClockInfo, which reads it only when it is
        // exactly 50 bytes.
        ACDeviceMsg msg = new ACDeviceMsg(66, new byte[]{0x00});
        sendToDevice_ClockInfo(msg, (physicalDeviceId));
    }

    private void getDeviceInfo() {
        // Assigned first because the SpUtils reads below and later UI code use it.
        context = this;
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");
        deviceId = SpUtils.getLong(context, "deviceId");
        // Prepared once with code 70; clickTab fills in only the content for each command.
        msg_workMode = new ACDeviceMsg();
        msg_workMode.setCode(70);
    }

    /** The map view (MyCanvasView) sends the clean's time and area as an INTENT_ACTION broadcast. */
    private final BroadcastReceiver timeAreaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Missing extras default to 0; routing through getEvent gives broadcasts the same
            // hiding rules as EventBus events.
            getEvent(new TimeAreaInfo(intent.getIntExtra("cleanArea", 0), intent.getIntExtra("workTime", 0)));
        }
    };

    /**
     * ThreadMode.MAIN delivers on the main thread, so setting the text views here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvent(TimeAreaInfo info) {
        // Area and time are not shown in standby, recharge or random mode; initStates puts dashes
        // there instead.
        if (isStandBy || isRecharge || isRandom) return;
        // Area is divided by 100.0 and time by 60 with integer division: area 1250 shows "12.5㎡",
        // time 125 shows "2min".
        tv_area.setText((info.getArea() / 100.0) + "㎡");
        tv_time.setText(info.getTime() / 60 + "min");
    }

    private void initView() {
        initTitle();
        // Created empty here; showErrorPopup supplies its content each time an error is shown.
        popWnd_error = new PopupWindow(context);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        image_gif = (ImageView) findViewById(R.id.image_gif);
        // Standby animation is the first view; skipMemoryCache and the SOURCE disk cache are Glide
        // options for this load only.
        Glide.with(this).load(R.drawable.standby).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image_gif);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_setting = (ImageView) findViewById(R.id.image_setting);
        image_start = (ImageView) findViewById(R.id.image_start);
        image_recharge = (ImageView) findViewById(R.id.image_recharge);
        image_keyPoint = (ImageView) findViewById(R.id.image_key_point);
        anchorView = findViewById(R.id.view_);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_keyPoint = (TextView) findViewById(R.id.tv_keyPoint);
        tab_start = (RelativeLayout) findViewById(R.id.tab_start);
        tab_recharge = (RelativeLayout) findViewById(R.id.tab_recharge);
        tab_keyPoint = (RelativeLayout) findViewById(R.id.tab_keyPoint);
        // Built from the ids read in getDeviceInfo and added hidden; showMap makes it visible when
        // a started mode has no GIF.
        canvasView = new MyCanvasView(this, deviceId, physicalDeviceId, subdomain);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        canvasView.setLayoutParams(params);
        relativeLayout.addView(canvasView);
        canvasView.setVisibility(View.GONE);
        if (popWnd_control != null) {
            // Dismissing the control popup re-applies the control icon state from the current
            // flags.
            popWnd_control.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setControlAndAlongWallStatus();
                }
            });
        }
        // Needs relativeLayout, found above, as the parent for the battery, clock and control
        // views.
        initZoom();
    }

    private void initTitle() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // The subdomain picks the model label formatted into the title; an unmatched subdomain
        // keeps the layout's own title text.
        if (subdomain.equals("ilifex420")) {
            tv_title.setText(getString(R.string.map_aty_title, "X420"));
        } else if (subdomain.equals("zhiyitest")) {
            tv_title.setText(getString(R.string.map_aty_title, "X430"));
        } else if (subdomain.equals("ilifex610")) {
            tv_title.setText(getString(R.string.map_aty_title, "X610"));
        } else if (subdomain.equals("ilifex620")) {
            tv_title.setText(getString(R.string.map_aty_title, "X620"));
        }
    }

    public void initZoom() {
        // DisplayUtil returns each image view placed in relativeLayout; the fields are assigned
        // here, so setListener must run after initView.
        image_battery = DisplayUtil.initRightZoom(context, relativeLayout, R.id.image_battery);
        image_battery.setImageResource(R.drawable.map_aty_battery4);
        image_clock = DisplayUtil.initRightZoom(context, relativeLayout, R.id.image_clock);
        image_clock.setImageResource(R.drawable.map_aty_clock_gray);
        image_control = DisplayUtil.initLeftZoom(context, relativeLayout, R.id.image_control, R.drawable.remote_gray);
        // Remote control starts disabled; only a standby report enables it through
        // setControlAndAlongWallStatus.
        setControlStatus(false);
        image_clock.setClickable(true);
    }

    private void setListener() {
        image_back.setOnClickListener(this);
        image_setting.setOnClickListener(this);
        tab_start.setOnClickListener(this);
        tab_recharge.setOnClickListener(this);
        tab_keyPoint.setOnClickListener(this);
        image_clock.setOnClickListener(this);
        image_control.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_setting:
                Intent intent = new Intent(context, SettingActivity_430.class);
                startActivity(intent);
                break;
            case R.id.tab_start:
                clickTab(R.id.tab_start);
                break;
            case R.id.tab_recharge:
                // Recharge and spot clean are refused with a toast while the device reports
                // charging; the start tab is not checked here.
                if (isCharging) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                clickTab(R.id.tab_recharge);
                break;
            case R.id.tab_keyPoint:
                if (isCharging) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                clickTab(R.id.tab_keyPoint);
                break;
            case R.id.image_clock:
                intent_clock = new Intent(MapActivity_430.this, ClockingActivity.class);
                startActivity(intent_clock);
                break;
            case R.id.image_control:
                if (popWnd_control != null) {
                    // The control icon is disabled while its popup is open.
                    setControlStatus(false);
                    popWnd_control.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
                }
                break;
        }
    }

    /**
     * Resets tab selection and mode flags but not the GIF flags (resetAll), batteryCap or
     * isStopped; every caller sets the mode flags again right after.
     */
    private void clearAll() {
        image_start.setSelected(false);
        image_recharge.setSelected(false);
        image_keyPoint.setSelected(false);
        tv_start.setSelected(false);
        tv_recharge.setSelected(false);
        tv_keyPoint.setSelected(false);
        isRecharge = false;
        isStart = false;
        isKeyPoint = false;
        isStandBy = false;
        isCharging = false;
        isRandom = false;
        isRemote = false;
        isMaxMode = false;
        isError = false;
        isSleeping = false;
        isAlongWall = false;
    }

    private void clickTab(int id) {
        // Remembered so the code 70 reply can tell which tab caused it.
        curId = id;
        // Each tab toggles: if its mode is not active the mode value is sent, otherwise 2 is sent.
        // Example: with isKeyPoint false the content is {5}; with it true, {2}.
        switch (id) {
            case R.id.tab_start:
                if (!isStart) {
                    // Levels 1 to 6 only warn; the command is still sent. A level of 0 gives no
                    // warning.
                    if (batteryCap > 0 && batteryCap <= 6) {
                        ToastUtils.showToast(context, getString(R.string.low_battery));
                    }
                    // The saved mode picks the cleaning type: 6 and 100 both send 6, as does no
                    // saved mode (0, before one is picked in the settings), and 3 sends 3.
                    int mode = SpUtils.getInt(context, physicalDeviceId + "workMode");
                    if (mode == 6 || mode == 100 || mode == 0) {//轮卷清扫
                        msg_workMode.setContent(new byte[]{6});
                    } else if (mode == 3) {//随机清扫
                        msg_workMode.setContent(new byte[]{3});
                    }
                } else {//暂停
                    msg_workMode.setContent(new byte[]{2});
                }
                break;
            case R.id.tab_recharge:
                if (!isRecharge) {
                    msg_workMode.setContent(new byte[]{8});
                } else {//暂停
                    msg_workMode.setContent(new byte[]{2});
                }
                break;
            case R.id.tab_keyPoint:
                if (!isKeyPoint) {
                    msg_workMode.setContent(new byte[]{5});
                } else {//暂停
                    msg_workMode.setContent(new byte[]{2});
                }
                break;
        }
        // Tabs stay disabled until the reply or error callback re-enables them, so a second click
        // cannot send another command meanwhile.
        isClickTab = true;
        setAllUnClickable();
        MyLog.e(TAG, "下发工作状态 msg_workMode.getContent() = " + msg_workMode.getContent()[0]);
        sendToDevice_WorkStatus(msg_workMode, physicalDeviceId);
    }

    /**
     * 设置电池容量显示
     *
     * @param batteryLevel
     */
    public void setBatteryImage(int batteryLevel) {
        DisplayUtil.setBatteryImage(batteryLevel, image_battery);
    }

    public void sendToDevice_WorkStatus(final ACDeviceMsg msg, final String physicalDeviceId) {
        // Shared by the status query and the tab commands; the reply's code selects how it is
        // parsed.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg output) {
                // After onStop only the tab lock from a pending click is released; no view is
                // updated.
                if (isStopped) {
                    if (isClickTab) {
                        isClickTab = false;
                        setAllClickable();
                    }
                    return;
                }
                int code = output.getCode();
                switch (code) {
                    case 70:
                        byte[] content = output.getContent();
                        // A command reply must hold exactly one byte, the resulting work status;
                        // any other length ends here before the tabs are re-enabled.
                        if (content == null || content.length != 1) return;
                        setAllClickable();
                        byte workStatus = content[0];
                        // When a spot-clean or recharge click gets status 9 back, a toast is shown
                        // and the reply is dropped with the flags unchanged.
                        if (curId != 0) {
                            switch (curId) {
                                case R.id.tab_keyPoint:
                                    if (workStatus == 9) {
                                        ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                                        curId = 0;
                                        return;
                                    }
                                    break;
                                case R.id.tab_recharge:
                                    if (workStatus == 9) {
                                        ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                                        curId = 0;
                                        return;
                                    }
                                    break;
                            }
                        }
                        // Flags are cleared, then set from the reported status. Example: status 4
                        // sets isAlongWall and isStart, so the along-wall GIF is chosen below.
                        clearAll();
                        MyLog.e(TAG, "sendToDevice_WorkStatus success 下发工作模式 = " + workStatus);
                        if (workStatus == 6) {//轮卷
                            tv_state.setText(getString(R.string.map_aty_plan_mode));
                            isStart = true;
                        } else if (workStatus == 5) {//定点
                            tv_state.setText(getString(R.string.map_aty_keyPoint_mode));
                            isKeyPoint = true;
                        } else if (workStatus == 8) {//回充
                            tv_state.setText(getString(R.string.map_aty_recharge_mode));
                            isRecharge = true;
                        } else if (workStatus == 2) {//待机
                            tv_state.setText(getString(R.string.map_aty_standby_mode));
                            isStandBy = true;
                        } else if (workStatus == 3) {//随机
                            tv_state.setText(getString(R.string.map_aty_random));
                            isStart = true;
                            isRandom = true;
                        } else if (workStatus == 9) {//充电
                            tv_state.setText(getString(R.string.map_aty_charge));
                            isCharging = true;
                            ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                        } else if (workStatus == 10) {//遥控
                            tv_state.setText(getString(R.string.map_aty_remote));
                            isRemote = true;
                        } else if (workStatus == 4) {//沿墙
                            tv_state.setText(getString(R.string.map_aty_alongwall));
                            isAlongWall = true;
                            isStart = true;
                        }
                        break;
                    case 65:
                        byte[] content2 = output.getContent();
                        // The query reply must be 9 bytes: byte 0 is the work status, byte 3 the
                        // max-mode flag, byte 5 the battery level and byte 8 the error code.
                        if (content2 == null || content2.length != 9) return;
                        clearAll();
                        // Masked with 0xff so the code reads as unsigned: a byte of -1 gives 255,
                        // not -1.
                        int errorCode = content2[8] & 0xff;
                        if (errorCode != 0) {//故障状态显示
                            isError = true;
                            if (popWnd_error != null && !popWnd_error.isShowing()) {
                                showErrorPopup(errorCode);
                            }
                        } else {
                            if (popWnd_error != null && popWnd_error.isShowing()) {
                                popWnd_error.dismiss();
                            }
                        }
                        int workStatus2 = content2[0];
                        MyLog.e(TAG, "sendToDevice_WorkStatus success 查询设备状态 = " + workStatus2);
                        if (workStatus2 == 0) {
                            tv_state.setText(getString(R.string.map_aty_offline));
                        } else if (workStatus2 == 1) {
                            tv_state.setText(getString(R.string.map_aty_sleep));
                            isSleeping = true;
                        } else if (workStatus2 == 2) {
                            if (isError) {
                                tv_state.setText(getString(R.string.map_aty_device_error));
                            } else {
                                tv_state.setText(getString(R.string.map_aty_standby_mode));
                            }
                            isStandBy = true;
                        } else if (workStatus2 == 3) {
                            tv_state.setText(getString(R.string.map_aty_random));
                            isStart = true;
                            isRandom = true;
                        } else if (workStatus2 == 4) {
                            tv_state.setText(getString(R.string.map_aty_alongwall));
                            isAlongWall = true;
                            isStart = true;
                        } else if (workStatus2 == 5) {
                            isKeyPoint = true;
                            tv_state.setText(getString(R.string.map_aty_keyPoint_mode));
                        } else if (workStatus2 == 6) {
                            isStart = true;
                            tv_state.setText(getString(R.string.map_aty_plan_mode));
                        } else if (workStatus2 == 8) {
                            isRecharge = true;
                            tv_state.setText(getString(R.string.map_aty_recharge_mode));
                        } else if (workStatus2 == 9) {
                            tv_state.setText(getString(R.string.map_aty_charge));
                            isCharging = true;
                        } else if (workStatus2 == 10) {
                            tv_state.setText(getString(R.string.map_aty_remote));
                            isRemote = true;
                        } else if (workStatus2 == 11) {
                            tv_state.setText(getString(R.string.map_aty_find));
                        }
                        isMaxMode = (content2[3] == 1);
                        batteryCap = content2[5];
                        if (isCharging) {
                            if (batteryCap >= 98) {
                                image_battery.setImageResource(R.drawable.map_aty_charge_full);
                            } else {
                                image_battery.setImageResource(R.drawable.map_aty_charging);
                            }
                        } else {
                            setBatteryImage(batteryCap);
                        }
                        // Stored per device under physicalDeviceId + "batteryCap".
                        SpUtils.saveInt(context, physicalDeviceId + "batteryCap", batteryCap);
                        break;
                }
                // Unlike the push receiver, this chooser calls showGif or showMap even when the
                // same one is already shown; only standby is guarded. Replies with a code other
                // than 65 or 70 reach here with the flags left as they were.
                if (isKeyPoint) {
                    showGif(TAG_KEY_POINT);
                } else if (isRecharge) {
                    showGif(TAG_RECHARGE);
                } else if (isStart) {
                    if (isRandom) {
                        showGif(TAG_RANDOM);
                    } else if (isAlongWall) {
                        showGif(TAG_ALONG_WALL);
                    } else {
                        showMap();
                    }
                } else {
                    if (!isStandbyGif) {
                        showGif(TAG_STAND_BY);
                    }
                }
                SpUtils.saveBoolean(context, physicalDeviceId + "isMaxMode", isMaxMode);
                initStates();
                // Applied unconditionally here, unlike the push path, which skips it while the
                // control popup is open.
                setControlAndAlongWallStatus();
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "sendToDevice_WorkStatus error e.toString = " + e.toString());
                // A failure shows a toast for the error code; tabs are re-enabled only when a
                // click was waiting.
                ToastUtils.showErrorToast(context, e.getErrorCode());
                if (isClickTab) {
                    isClickTab = false;
                    setAllClickable();
                }
            }
        });
    }

    public void sendToDevice_ClockInfo(final ACDeviceMsg msg, final String physicalDeviceId) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg output) {
                if (isStopped) return;
                byte[] clockTime = output.getContent();
                // The 50 bytes are read as ten 5-byte records starting at indexes 0, 5, …, 45. If
                // the second byte of any record is nonzero (e.g. byte 6 for the second record),
                // the clock icon is shown active. The largest index read is 46, inside the array.
                if (clockTime != null && clockTime.length == 50) {
                    for (int i = 0; i < clockTime.length; i++) {
                        if (i % 5 == 0) {
                            if (clockTime[i + 1] != 0) {
                                // The clock icon is changed only while the battery icon is
                                // visible.
                                if (image_battery.getVisibility() == View.VISIBLE) {
                                    image_clock.setImageResource(R.drawable.map_aty_clock);
                                }
                                // After the clock icon is set, the current time is sent with code
                                // 76; each success path sends it once, whichever icon was chosen.
                                ACDeviceMsg msg3 = new ACDeviceMsg(76, TimeUtil.getTimeBytes());
                                sendToDevice_CurTime(msg3, physicalDeviceId);
                                return;
                            }
                        }
                    }
                }
                if (image_battery.getVisibility() == View.VISIBLE) {
                    image_clock.setImageResource(R.drawable.map_aty_clock_gray);
                }
                ACDeviceMsg msg2 = new ACDeviceMsg(76, TimeUtil.getTimeBytes());
                sendToDevice_CurTime(msg2, physicalDeviceId);
            }

            @Override
            public void error(ACException e) {
                // On failure the clock icon goes gray and no time message is sent.
                if (image_battery.getVisibility() == View.VISIBLE) {
                    image_clock.setImageResource(R.drawable.map_aty_clock_gray);
                }
            }
        });
    }

    public void sendToDevice_CurTime(final ACDeviceMsg msg, final String physicalDeviceId) {
        // The result of the time message is ignored on both success and failure.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg output) {
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    /**
     * 弹出故障窗口
     */
    private void showErrorPopup(int errorCode) {
        // The content is inflated again on each call, so the error text always matches the current
        // code.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        initErrorPopup(errorCode, view);
        popWnd_error.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popWnd_error.setContentView(view);
        popWnd_error.setOutsideTouchable(false);
        // Not focusable, so the back key reaches the activity, where onBackPressed dismisses the
        // popup; touches outside are not taken by the popup.
        popWnd_error.setFocusable(false);
        popWnd_error.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWnd_error.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, shown directly below anchorView.
        popWnd_error.showAsDropDown(anchorView);
    }

    /**
     * 初始化故障Popup布局并设置监听
     */
    public void initErrorPopup(int errorCode, View view) {
        TextView tv_error = (TextView) view.findViewById(R.id.tv_error);
        ImageView image_delete = (ImageView) view.findViewById(R.id.image_delete);
        // DeviceUtils turns the code into the text shown; the close icon only dismisses, so the
        // next push with a nonzero code shows it again.
        DeviceUtils.setErrorText(context, errorCode, tv_error);
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWnd_error != null) {
                    popWnd_error.dismiss();
                }
            }
        });
    }

    public void initStates() {
        // The start tab label switches between stop and start with isStart; all three tabs mirror
        // their mode flags.
        tv_start.setText(isStart ? getString(R.string.map_aty_stop_clean) : getString(R.string.map_aty_start_clean));
        image_start.setSelected(isStart);
        tv_start.setSelected(isStart);
        image_recharge.setSelected(isRecharge);
        tv_recharge.setSelected(isRecharge);
        image_keyPoint.setSelected(isKeyPoint);
        tv_keyPoint.setSelected(isKeyPoint);
        // Dashes replace the figures whenever the device is not started, skipped when the area
        // already shows dashes, and also in random mode even though random sets isStart.
        if ((!isStart && !tv_area.getText().equals("——")) || isRandom) {
            tv_area.setText("——");
            tv_time.setText("——");
        }
    }

    /**
     * 展示地图层
     */
    public void showMap() {
        // Hides the GIF and shows the canvas; isShowMap is set after resetAll because resetAll
        // clears it.
        image_gif.setVisibility(View.GONE);
        canvasView.setVisibility(View.VISIBLE);
        resetAll();
        isShowMap = true;
    }

    /**
     * 展示Gif层
     *
     * @param tag
     */
    public void showGif(int tag) {
        // Only one of the GIF and the canvas is visible at a time; the chosen GIF flag is set
        // after resetAll, which clears them all.
        canvasView.setVisibility(View.GONE);
        image_gif.setVisibility(View.VISIBLE);
        resetAll();
        switch (tag) {
            case TAG_STAND_BY:
                isStandbyGif = true;
                DisplayUtil.setGifShow(context, R.drawable.standby, image_gif);
                break;
            case TAG_KEY_POINT:
                isKeyPointGif = true;
                DisplayUtil.setGifShow(context, R.drawable.keypoint, image_gif);
                break;
            case TAG_RECHARGE:
                isRechargeGif = true;
                DisplayUtil.setGifShow(context, R.drawable.recharge, image_gif);
                break;
            case TAG_RANDOM:
                isRandomGif = true;
                DisplayUtil.setGifShow(context, R.drawable.random, image_gif);
                break;
            case TAG_ALONG_WALL:
                isAlongWallGif = true;
                DisplayUtil.setGifShow(context, R.drawable.alongwall, image_gif);
                break;
        }
    }

    /**
     * Clears every display flag so the next status update can show any view; it also clears
     * isSleeping, which setControlAndAlongWallStatus reads afterwards.
     */
    public void resetAll() {
        isKeyPointGif = false;
        isRechargeGif = false;
        isStandbyGif = false;
        isRandomGif = false;
        isAlongWallGif = false;
        isShowMap = false;
        isSleeping = false;
    }

    public void setControlStatus(boolean isEnable) {
        // Icon and clickability change together, so a gray control icon never responds to clicks.
        image_control.setImageResource(isEnable ? R.drawable.map_aty_dir_clickable : R.drawable.map_aty_dir_unclickable);
        image_control.setClickable(isEnable);
    }

    public void setControlAndAlongWallStatus
            () {
        // Disabled in any error, remote, recharge, spot, started, charging or sleep state; enabled
        // only in standby; if no flag is set, e.g. offline, the icon keeps its last state.
        if (isError || isRemote || isRecharge || isKeyPoint || isStart || isCharging || isSleeping) {
            setControlStatus(false);
        } else if (isStandBy) {
            setControlStatus(true);
        }
    }

    public void setAllClickable() {
        // The three tabs are released together once a command's reply or error arrives.
        tab_start.setClickable(true);
        tab_keyPoint.setClickable(true);
        tab_recharge.setClickable(true);
    }

    public void setAllUnClickable() {
        // Called by clickTab before sending, so only one command is in flight at a time.
        tab_start.setClickable(false);
        tab_keyPoint.setClickable(false);
        tab_recharge.setClickable(false);
    }

    public void hidePopControl() {
        // The control popup is closed only for modes that move the device on their own.
        if (isStart || isKeyPoint || isRecharge) {
            if (popWnd_control != null && popWnd_control.isShowing()) {
                popWnd_control.dismiss();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set first so callbacks still in flight return early once the activity is stopped.
        isStopped = true;
        if (popWnd_error != null && popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        }
        if (myPropertyReceiver != null) {
            // The receiver is unregistered and nulled; onResume builds and subscribes a new one.
            // The EventBus and broadcast registrations stay until onDestroy.
            AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
            myPropertyReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open error popup; only the next one leaves the activity.
        if (popWnd_error != null && popWnd_error.isShowing()) {
            popWnd_error.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(timeAreaReceiver);
        // The isRegistered check keeps unregister from being called on an object that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}

/*
 * Settings screen for one device whose id, name and cached state come from shared preferences. It
 * shows and changes suction, water level, fan power and a beep no-disturb window, and also offers
 * rename, factory reset, find-device with a ten-second countdown, and links to other screens.
 * Property writes share the params map and use this activity as listener. Each request carries a
 * tag and often an extra value, which onResponse and onFailure read back to decide what to commit
 * or roll back. Device-side changes arrive as sticky PropertyEvents and the first no-disturb value
 * comes from getProperties; both feed setStatus or setBeepNoDisturb. onCreate must call initView,
 * initData and then getProperties, because each step relies on fields the step before fills.
 */
package com.brilerel.robot.activity.x800;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.ClockingActivity_ali;
import com.brilerel.robot.activity.ConsumesActivity;
import com.brilerel.robot.activity.MainActivity;
import com.brilerel.robot.activity.X500.ClockingActivity500;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.Setting;
import com.brilerel.robot.entity.properties.BeepNoDisturb;
import com.brilerel.robot.event.PropertyEvent;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimePickerUIUtil;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity_x800 extends BaseActivity implements View.OnClickListener, MyRequestListener {


    /**
     * Log tag taken from the runtime class name, so it matches the activity's simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set to this activity in initView and used as the Context for preferences, dialogs and
     * toasts, so initView must run before initData.
     */
    Context context;
    TextView tv_timer;
    TextView tv_soft, tv_standard, tv_strong, tv_water;
    TextView tv_suction_switch;
    TextView tv_devNick;
    TextView tv_fanPower, tv_fan_percent;
    int width, height;
    /**
     * Water level 0, 1 or 2 as last stored, reported or confirmed; setStatus treats 100 as 1.
     */
    int waterTankControl;
    /**
     * Suction max flag; the suction click sends 1 only when this is 0 and treats any other value
     * as on.
     */
    int maxMode;
    /**
     * Read from the same preference key as workMode and passed to setStatus and
     * RequestCenter.setProperties, but onPropertyChange never updates it.
     */
    int mode;
    /**
     * Work mode checked by canChange before a suction change; onPropertyChange keeps it current.
     */
    int workMode;
    /**
     * Fan power percentage shown on the seek bar and both labels; a drag changes it only after the
     * reply arrives.
     */
    int fanPower;
    SeekBar sb_pan_adjust;
    LinearLayout ll_fanPower;
    LinearLayout ll_water;
    RelativeLayout rl_findRobot, rl_silent;
    /**
     * Request callbacks post their view work through this handler so it runs on the main thread.
     */
    WeakHandler wh = new WeakHandler();

    /**
     * Holds the BeepNoDisturb that the time dialogs and the silent toggle edit in place;
     * getProperties or an event can replace it with a new object.
     */
    protected Setting robotSetting;
    ImageView image_soft, image_standard, image_strong;
    RelativeLayout rl_suction, rl_water;

    private Dialog timeDialog;
    TimePicker timePicker;
    private TextView tv_silent_switch;
    private View ll_silent_time;
    private TextView tv_silent_start_time;
    private TextView tv_silent_end_time;
    private View timeConfirm;
    /**
     * Given a fresh default by getProperties when the device sends no usable no-disturb value; the
     * dialogs and the toggle read robotSetting, not this field.
     */
    private BeepNoDisturb beepNoDisturb;
    RelativeLayout rl_firmware, rl_fanPower;
    View line;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters: initView finds the views and sets context, initData creates params and
        // requestManager and fills the views, and getProperties needs all of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_x800);
        initView();
        initData();
        getProperties();
    }

    /**
     * Sends every request here except the no-disturb write, which goes through RequestCenter.
     */
    RequestManager requestManager;
    /**
     * One map reused by every request: it is cleared and refilled before each send, and the
     * callbacks read tag and extra back through the request's getParams.
     */
    HashMap<String, Object> params;
    String iotId, devName, nickName, productKey, name;
    /**
     * Label ids indexed by water level: 0 soft, 1 standard, 2 strong.
     */
    int[] waterIds = {R.string.arrays_soft, R.string.arrays_standard, R.string.arrays_strong};
    /**
     * Loading dialog shown while a suction, water or fan write or a factory reset is pending.
     */
    Dialog dialog;
    /**
     * A stored value of 1 unlocks rename, factory reset and firmware; any other value only gets a
     * toast.
     */
    int ownerId;

    /**
     * Reads the device properties, but only the beep no-disturb value is used. A missing key or a
     * Time of 0 leaves a fresh default object in the field. A nonzero Time builds a new object
     * that robotSetting keeps and the silent views show.
     */
    public void getProperties() {
        // Clearing drops the tag and extra of any earlier request, so this read carries only the
        // device id.
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_PROPERTIES, "1.0.2", params, new MyRequestListener() {
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Any other code leaves both the field and robotSetting as they were, and
                // onFailure does nothing either.
                if (ioTResponse.getCode() == 200) {
                    JSONObject jsonObject = JSONObject.parseObject(ioTResponse.getData().toString());

                    if (!jsonObject.containsKey(Constants_.KEY_BEEP_NO_DISTURB)) {
                        beepNoDisturb = new BeepNoDisturb();
                    } else {
                        JSONObject object = jsonObject.getJSONObject(Constants_.KEY_BEEP_NO_DISTURB).getJSONObject(Constants_.KEY_VALUE);
                        int isOpen = object.getIntValue("Switch");
                        int beepTime = object.getIntValue("Time");
                        // With a Time of 0 the else branch runs, so robotSetting and the silent
                        // views keep what they already hold.
                        if (beepTime != 0) {
                            BeepNoDisturb beepNoDisturb1 = new BeepNoDisturb();
                            beepNoDisturb1.setSwitch(isOpen == 1);
                            beepNoDisturb1.setTime(beepTime);
                            robotSetting.setBeepNoDisturb(beepNoDisturb1);
                            // robotSetting changes at once, but the views change only when the
                            // posted task runs on the main thread.
                            wh.post(() -> setBeepNoDisturb(beepNoDisturb1));
                        } else {
                            beepNoDisturb = new BeepNoDisturb();
                        }
                    }
                }
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }
        });
    }

    public void initData() {
        // Created before anything reads it; the time dialogs and silentClick call getBeepNoDisturb
        // on it.
        robotSetting = new Setting();
        // Product key of the bound device; it picks which rows are shown and which clock screen
        // opens.
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        // A width of 300 dp in pixels for the rename and reset dialogs, whose height wraps the
        // content.
        width = DisplayUtil.dip2px(context, 300);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params = new HashMap<>();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        ownerId = SpUtils.getInt(context, Constants_.KEY_OWNER);
        devName = SpUtils.getSpString(context, "DevName");
        nickName = SpUtils.getSpString(context, "DevNick");

        // Product 500 shows the fan-power row and its divider and hides the water row. The next
        // checks hide the firmware and suction rows for products 500, 610 and 650.
        if (productKey.equals(Constants_.PRODUCT_KEY_500)) {
            rl_fanPower.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            rl_water.setVisibility(View.GONE);
        }
        if (productKey.equals(Constants_.PRODUCT_KEY_650) || productKey.equals(Constants_.PRODUCT_KEY_500) ||
                productKey.equals(Constants_.PRODUCT_KEY_610)) {
            rl_firmware.setVisibility(View.GONE);
        }
        if (productKey.equals(Constants_.PRODUCT_KEY_500) || productKey.equals(Constants_.PRODUCT_KEY_610) ||
                productKey.equals(Constants_.PRODUCT_KEY_650)) {
            rl_suction.setVisibility(View.GONE);
        }

        // An empty or missing nickname falls back to the device name.
        if (!TextUtils.isEmpty(nickName)) {
            tv_devNick.setText(nickName);
        } else {
            tv_devNick.setText(devName);
        }
        // Every key is prefixed with the device name, so each device keeps its own cached values.
        mode = SpUtils.getInt(context, devName + Constants_.KEY_WORK_MODE);
        waterTankControl = SpUtils.getInt(context, devName + Constants_.KEY_WATER_TANK_CONTROL);
        maxMode = SpUtils.getInt(context, devName + Constants_.KEY_MAX_MODE);
        workMode = SpUtils.getInt(context, devName + Constants_.KEY_WORK_MODE);
        fanPower = SpUtils.getInt(context, devName + Constants_.KEY_FAN_POWER);
        setStatus(mode, maxMode, fanPower, waterTankControl);
        // The subscriber is sticky, so the last posted PropertyEvent can be delivered during this
        // call. It registers after the stored values are read, so the event's values are kept.
        EventBus.getDefault().register(this);
    }

    public void setStatus(int mode, int maxMode, int fanPower, int waterTankControl) {
        // Only 1 selects the suction switch.
        tv_suction_switch.setSelected(maxMode == 1);
        // Example: 100 becomes 1, so the standard image and text are selected and the standard
        // label is shown.
        if (waterTankControl == 100) {
            waterTankControl = 1;
        }
        image_soft.setSelected(waterTankControl == 0);
        image_standard.setSelected(waterTankControl == 1);
        image_strong.setSelected(waterTankControl == 2);
        tv_soft.setSelected(waterTankControl == 0);
        tv_standard.setSelected(waterTankControl == 1);
        tv_strong.setSelected(waterTankControl == 2);

        // Values outside 0 to 2 select no image or text but still show the standard label; for
        // example, 7 gives index 1.
        int index = -1;
        if (waterTankControl == 0 || waterTankControl == 1 || waterTankControl == 2) {
            index = waterTankControl;
        } else {
            index = 1;
        }
        tv_water.setText(waterIds[index]);

        // When the value differs from the bar's current one, setProgress fires onProgressChanged,
        // which also rewrites tv_fan_percent and mProgress.
        sb_pan_adjust.setProgress(fanPower);

        // Both labels get the same percentage; while dragging, only tv_fan_percent follows the
        // bar.
        tv_fanPower.setText(getString(R.string.hundred_percent_hao, fanPower));
        tv_fan_percent.setText(getString(R.string.hundred_percent_hao, fanPower));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        // Must come first, because initData and every dialog use context.
        context = this;
        ImageView image_value = (ImageView) findViewById(R.id.image_back);
        RelativeLayout rl_facReset = (RelativeLayout) findViewById(R.id.rl_facReset);
        RelativeLayout rl_robotName = (RelativeLayout) findViewById(R.id.rl_robotName);
        RelativeLayout rl_consume = (RelativeLayout) findViewById(R.id.rl_consume);
        RelativeLayout rl_timing = (RelativeLayout) findViewById(R.id.rl_timing);
        RelativeLayout rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
        RelativeLayout rl_standard = (RelativeLayout) findViewById(R.id.rl_standard);
        RelativeLayout rl_strong = (RelativeLayout) findViewById(R.id.rl_strong);
        RelativeLayout rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_fanPower = (RelativeLayout) findViewById(R.id.rl_fan_adjust);
        rl_firmware = (RelativeLayout) findViewById(R.id.rl_firmware);
        rl_suction = (RelativeLayout) findViewById(R.id.rl_suction);
        rl_water = (RelativeLayout) findViewById(R.id.rl_water);
        tv_silent_switch = findViewById(R.id.tv_silent_switch);
        ll_silent_time = this.findViewById(R.id.ll_silent_time);
        tv_silent_start_time = findViewById(R.id.tv_silent_start_time);
        tv_silent_end_time = findViewById(R.id.tv_silent_end_time);

        rl_suction.setOnClickListener(this);
        rl_water.setOnClickListener(this);
        rl_timing.setOnClickListener(this);
        rl_consume.setOnClickListener(this);
        rl_facReset.setOnClickListener(this);
        rl_robotName.setOnClickListener(this);
        // Each water row gets its own MyWaterListener, which tells the rows apart by view id.
        rl_soft.setOnClickListener(new MyWaterListener());
        rl_standard.setOnClickListener(new MyWaterListener());
        rl_strong.setOnClickListener(new MyWaterListener());
        rl_history.setOnClickListener(this);
        rl_fanPower.setOnClickListener(this);
        image_value.setOnClickListener(this);
        rl_firmware.setOnClickListener(this);

        line = this.findViewById(R.id.line);
        sb_pan_adjust = (SeekBar) findViewById(R.id.sb_fan_adjust);
        tv_suction_switch = (TextView) findViewById(R.id.tv_suction_switch);
        tv_devNick = (TextView) findViewById(R.id.tv_devName);
        tv_soft = (TextView) findViewById(R.id.tv_soft);
        tv_standard = (TextView) findViewById(R.id.tv_standard);
        tv_strong = (TextView) findViewById(R.id.tv_strong);
        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        ll_fanPower = (LinearLayout) findViewById(R.id.ll_fan_adjust);
        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        rl_silent = (RelativeLayout) findViewById(R.id.rl_silent);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        image_soft = (ImageView) findViewById(R.id.image_soft);
        image_standard = (ImageView) findViewById(R.id.image_standard);
        image_strong = (ImageView) findViewById(R.id.image_strong);
        tv_water = (TextView) findViewById(R.id.tv_water);
        tv_fanPower = (TextView) findViewById(R.id.tv_fan_power);
        tv_fan_percent = (TextView) findViewById(R.id.tv_fan_percent);
        rl_findRobot.setOnClickListener(this);
        rl_silent.setOnClickListener(this);
        findViewById(R.id.rl_silent_start_time).setOnClickListener(this);
        findViewById(R.id.rl_silent_end_time).setOnClickListener(this);

        // One loading dialog, shown by each write and dismissed in the callbacks.
        dialog = DialogUtils.createLoadingDialog_(context);


        sb_pan_adjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//滑动条滑动回调
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setStatus updates, so mProgress holds the last value
                // shown, not only user input.
                tv_fan_percent.setText(getString(R.string.hundred_percent_hao, progress));
                mProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saved so that a failed write can put the bar back to its value from before the
                // drag.
                lastProgress = seekBar.getProgress();
            }

            //滑动条停止滑动的回调
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One write goes out per drag, on release; fanPower changes only when the reply
                // comes back.
                dialog.show();
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                // Example: releasing at 60 sends {"FanPower":60} with extra 60.
                String s = "{\"FanPower\":" + mProgress + "}";
                JSONObject items = JSONObject.parseObject(s);
                params.put(Constants_.KEY_ITEMS, items);
                params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_FAN_POWER);
                params.put(Constants_.KEY_EXTRA, mProgress);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, SettingActivity_x800.this);
            }
        });

    }

    /**
     * Bar value when the last drag began; restored when the write fails.
     */
    int lastProgress;
    /**
     * Bar value from the latest onProgressChanged; committed when the write succeeds.
     */
    int mProgress;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.rl_consume:
                Intent intentConsume = new Intent(this, ConsumesActivity.class);
                startActivity(intentConsume);
                break;
            case R.id.rl_timing:
                Class<?> cls = null;
                // Product 500 gets its own clock screen; every other product opens
                // ClockingActivity_ali.
                if (productKey.equals(Constants_.PRODUCT_KEY_500)) {
                    cls = ClockingActivity500.class;
                } else {
                    cls = ClockingActivity_ali.class;
                }
                Intent intentClocking = new Intent(this, cls);
                this.startActivity(intentClocking);
                break;
            case R.id.rl_history:
                Intent intentHistory = new Intent(this, HistoryActivity_x800.class);
                startActivity(intentHistory);
                break;
            case R.id.rl_facReset:
                if (ownerId == 1) {
                    showFacResetDialog();
                } else {
                    ToastUtils.showToast(context, this.getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_fan_adjust:
                ll_fanPower.setVisibility(ll_fanPower.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.rl_water:
                ll_water.setVisibility(ll_water.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                break;
            case R.id.rl_findRobot:
                // The row stays unclickable until findDone runs, which happens after the
                // ten-second countdown, after a non-200 reply, or on failure.
                timer.start();
                rl_findRobot.setClickable(false);
                tv_timer.setVisibility(View.VISIBLE);
                JSONObject items = JSONObject.parseObject("{\"FindRobot\":" + 1 + "}");
                //账号的IOT标识
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                params.put(Constants_.KEY_ITEMS, items);
                params.put(Constants_.KEY_TAG, Constants_.VALUE_FIND_ROBOT);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
                break;

            case R.id.rl_suction:
                // workMode, not mode, decides whether suction may change.
                if (canChange(workMode)) {
                    dialog.show();
                    int value;
                    String s;
                    // Toggle: 0 sends 1 and any other value sends 0; maxMode itself changes only
                    // in onResponse on a 200.
                    if (maxMode == 0) {
                        value = 1;
                        s = "{\"MaxMode\":" + 1 + "}";
                    } else {
                        value = 0;
                        s = "{\"MaxMode\":" + 0 + "}";
                    }
                    JSONObject items1 = JSONObject.parseObject(s);
                    params.clear();
                    params.put(Constants_.KEY_IOT_ID, iotId);
                    params.put(Constants_.KEY_ITEMS, items1);
                    // The extra is the value onResponse commits to maxMode on success.
                    params.put(Constants_.KEY_EXTRA, value);
                    params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_MAX);
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_can_not));
                }
                break;
            case R.id.rl_robotName:
                if (ownerId == 1) {
                    showRenameDialog();
                } else {
                    ToastUtils.showToast(context, this.getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_firmware:
                if (ownerId == 1) {
                    Intent intent = new Intent(this, OtaUpdateActivity_x800.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(context, this.getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_silent:
                silentClick();
                break;
            case R.id.rl_silent_start_time:
                showStartTimeDialog();
                break;
            case R.id.rl_silent_end_time:
                showEndTimeDialog();
                break;
        }
    }

    private void showStartTimeDialog() {
        // Built once and shared by the start and end pickers.
        if (timeDialog == null) {
            createTimeDialog();
        }
        // Preset from the stored start time, so the picker opens on the current value.
        timePicker.setCurrentHour(robotSetting.getBeepNoDisturb().getStartHour());
        timePicker.setCurrentMinute(robotSetting.getBeepNoDisturb().getStartMinute());
        // Confirm is rebound on each open, so the shared dialog saves to whichever time, start or
        // end, opened it last.
        timeConfirm.setOnClickListener(v -> startTimeConfirm(v));
        timeDialog.show();
    }

    private void showEndTimeDialog() {
        if (timeDialog == null) {
            createTimeDialog();
        }
        // Preset from the stored end time, in the same way as the start picker.
        timePicker.setCurrentHour(robotSetting.getBeepNoDisturb().getEndHour());
        timePicker.setCurrentMinute(robotSetting.getBeepNoDisturb().getEndMinute());
        timeConfirm.setOnClickListener(v -> endTimeConfirm(v));
        timeDialog.show();
    }

    private void startTimeConfirm(View view) {
        BeepNoDisturb tmp = robotSetting.getBeepNoDisturb();
        // An unchanged time returns early and leaves the dialog open.
        if (timePicker.getCurrentHour().intValue() == tmp.getStartHour() && timePicker.getCurrentMinute().intValue() == tmp.getStartMinute()) {
            return;
        }
        timeDialog.dismiss();
        // Edits the object held by robotSetting in place, then redraws the views and sends the
        // object.
        tmp.setStartHour(timePicker.getCurrentHour());
        tmp.setStartMinute(timePicker.getCurrentMinute());
        setBeepNoDisturb(tmp);
        sendSilentData(tmp);
    }

    private void endTimeConfirm(View view) {
        BeepNoDisturb tmp = robotSetting.getBeepNoDisturb();
        // Same early return as the start confirm: an unchanged end time leaves the dialog open.
        if (timePicker.getCurrentHour().intValue() == tmp.getEndHour() && timePicker.getCurrentMinute().intValue() == tmp.getEndMinute()) {
            return;
        }
        timeDialog.dismiss();
        tmp.setEndHour(timePicker.getCurrentHour());
        tmp.setEndMinute(timePicker.getCurrentMinute());
        setBeepNoDisturb(tmp);
        sendSilentData(tmp);
    }

    private void setBeepNoDisturb(BeepNoDisturb beepNoDisturb) {
        // The time row is shown only while the switch is on. Each time is drawn as the formatted
        // hour, then " : ", then the formatted minute.
        tv_silent_switch.setSelected(beepNoDisturb.isSwitch());
        ll_silent_time.setVisibility(beepNoDisturb.isSwitch() ? View.VISIBLE : View.GONE);
        tv_silent_start_time.setText(beepNoDisturb.getFormatStartHour() + " : " + beepNoDisturb.getFormatStartMinute());
        tv_silent_end_time.setText(beepNoDisturb.getFormatEndHour() + " : " + beepNoDisturb.getFormatEndMinute());
    }


    private void createTimeDialog() {
        // Confirm gets no listener here; showStartTimeDialog and showEndTimeDialog set one before
        // each show.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_timepick_dialog, null);
        TextView title = view.findViewById(R.id.tv_clock_title);
        title.setText(getString(R.string.clock_aty_close_time));
        timePicker = view.findViewById(R.id.timePicker);
        // 24-hour mode, so the hours the picker returns run from 0 to 23.
        timePicker.setIs24HourView(true);
        TimePickerUIUtil.set_timepicker_text_colour(timePicker, this);
        timeConfirm = view.findViewById(R.id.tv_confirm);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> timeDialog.dismiss());
        timeDialog = AlertDialogUtils.showDialog(this, view, (int) this.getResources().getDimension(R.dimen.dp_300),
                (int) this.getResources().getDimension(R.dimen.dp_300));
    }

    /**
     * Delivered on the main thread. Each key found is applied, so an event carrying both MaxMode
     * and WaterTankControl changes both.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPropertyChange(PropertyEvent event) {
        JSONObject jsonObject = event.getJson();
        MyLog.e(TAG, "onPropertyChange " + jsonObject.toJSONString());
        if (jsonObject.containsKey(Constants_.KEY_MAX_MODE)) {
            // Each value comes from the nested KEY_VALUE field of its property object.
            int value = jsonObject.getJSONObject(Constants_.KEY_MAX_MODE).getIntValue(Constants_.KEY_VALUE);
            maxMode = value;
        }
        if (jsonObject.containsKey(Constants_.KEY_WATER_TANK_CONTROL)) {
            int value = jsonObject.getJSONObject(Constants_.KEY_WATER_TANK_CONTROL).getIntValue(Constants_.KEY_VALUE);
            waterTankControl = value;
        }
        if (jsonObject.containsKey(Constants_.KEY_WORK_MODE)) {
            int value = jsonObject.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
            workMode = value;
        }
        if (jsonObject.containsKey(Constants_.KEY_FAN_POWER)) {
            int value = jsonObject.getJSONObject(Constants_.KEY_FAN_POWER).getIntValue(Constants_.KEY_VALUE);
            fanPower = value;
        }
        if (jsonObject.containsKey(Constants_.KEY_BEEP_NO_DISTURB)) {
            // Unlike getProperties, this keeps a Time of 0 and replaces the stored object anyway.
            JSONObject object = jsonObject.getJSONObject(Constants_.KEY_BEEP_NO_DISTURB).getJSONObject(Constants_.KEY_VALUE);
            BeepNoDisturb beepNoDisturb1 = new BeepNoDisturb();
            beepNoDisturb1.setSwitch(object.getIntValue("Switch") == 1);
            beepNoDisturb1.setTime(object.getIntValue("Time"));
            robotSetting.setBeepNoDisturb(beepNoDisturb1);
            setBeepNoDisturb(beepNoDisturb1);
        }
        // Redraws from all the fields, including ones this event did not carry.
        setStatus(mode, maxMode, fanPower, waterTankControl);
    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        // The tag is null for requests that carry no KEY_TAG, such as a rename.
        Integer tag = (Integer) (ioTRequest.getParams().get(Constants_.KEY_TAG));
        MyLog.e(TAG, "onFailure tag = " + tag + " e.toString = " + e.toString());
        String path = ioTRequest.getPath();
        wh.post(() -> {
            // A find-device failure re-enables its row and a fan-power failure restores the bar;
            // any other tag only gets the dismiss and toast below.
            if (tag != null && tag == Constants_.VALUE_FIND_ROBOT) {
                findDone();
            } else if (tag != null && tag == Constants_.VALUE_SET_FAN_POWER) {
                // Example: a drag from 40 to 70 that fails sets fanPower to 40, and setStatus
                // moves the bar and both labels back to 40.
                fanPower = lastProgress;
                setStatus(workMode, maxMode, fanPower, waterTankControl);
            }
            // Runs for every failure, tagged or not.
            DialogUtils.dismiss(dialog);
            ToastUtils.showToast(context, this.getString(R.string.consume_aty_conn_timeout));
        });
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        // Path and code are read here; all view changes run in the posted task on the main thread.
        String path = ioTRequest.getPath();
        int code = ioTResponse.getCode();
        wh.post(() -> {
            if (path.equals(Constants_.PATH_SET_DEV_NICK_NAME)) {
                if (code == 200) {
                    // name holds the text sent by the rename dialog's confirm click.
                    AlertDialogUtils.dismiss(nameDialog);
                    tv_devNick.setText(name);
                    SpUtils.saveString(context, "DevNick", name); //  存备注昵称
                    ToastUtils.showToast(context, this.getString(R.string.device_utils_reName_suc));
                } else {
                    ToastUtils.showToast(context, ioTResponse.getLocalizedMsg());
                }
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                // Every set-properties request sent with this listener puts a KEY_TAG, and the tag
                // picks the branch.
                int tag = (int) (ioTRequest.getParams().get(Constants_.KEY_TAG));
                if (tag == Constants_.VALUE_SET_WATER) {
                    if (code == 200) {
                        // The level comes from the request's extra, not from the reply, so the
                        // screen shows what was asked for.
                        waterTankControl = (int) (ioTRequest.getParams().get(Constants_.KEY_EXTRA));
                        MyLog.e(TAG, "onResponse waterTankControl = " + waterTankControl);
                        setStatus(mode, maxMode, fanPower, waterTankControl);
                    }
                } else if (tag == Constants_.VALUE_SET_MAX) {
                    if (code == 200) {
                        maxMode = (int) (ioTRequest.getParams().get(Constants_.KEY_EXTRA));
                        setStatus(mode, maxMode, fanPower, waterTankControl);
                    }
                } else if (tag == Constants_.VALUE_FIND_ROBOT) {
                    // A 200 leaves the countdown running, and only a non-200 reply ends it early.
                    if (code != 200) {
                        findDone();
                    }
                } else if (tag == Constants_.VALUE_SET_FAN_POWER) {
                    if (code == 200) {
                        // On a 200 the dragged value is kept; otherwise the value from before the
                        // drag comes back, and setStatus redraws the bar either way.
                        fanPower = mProgress;
                    } else {
                        fanPower = lastProgress;
                    }
                    setStatus(workMode, maxMode, fanPower, waterTankControl);
                }
                // Dismissed for every tag, including find-device, which never showed it.
                DialogUtils.dismiss(dialog);
            } else if (path.equals(Constants_.PATH_DEVICE_RESET)) {
            }
        });
    }

    public void findDone() {
        // Undoes the find-device click: the row becomes clickable again and the countdown text is
        // hidden.
        rl_findRobot.setClickable(true);
        tv_timer.setVisibility(View.GONE);
    }

    /**
     * Built on the first rename click and reused after that.
     */
    AlertDialog nameDialog = null;

    public void initNameView(View view) {
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        // Input typed into the name field passes through UserUtils.setInputFilter.
        UserUtils.setInputFilter(et_name);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(nameDialog);
            }
        });


        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the field so onResponse can show and save it after a 200.
                name = et_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(context, SettingActivity_x800.this.getString(R.string.setting_aty_devName_null));
                } else {
                    //账号的IOT标识
                    params.clear();
                    params.put(Constants_.KEY_IOT_ID, iotId);
                    params.put(Constants_.KEY_DEV_NICKNAME, name);
                    // Sent with no KEY_TAG, so onResponse matches it by path alone.
                    requestManager.send(Constants_.PATH_SET_DEV_NICK_NAME, Constants_.API_VERSION_1_0_2, params, SettingActivity_x800.this);
                }
            }
        });

        //输入框消失后清空数据
        nameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing on dismiss makes each reopen start with an empty field.
                et_name.setText("");
            }
        });
    }

    /**
     * 展示重命名Dialog
     */
    public void showRenameDialog() {
        // nameDialog must be assigned before initNameView, which attaches its dismiss listener to
        // it.
        if (nameDialog == null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.device_name_dialog, null);
            nameDialog = AlertDialogUtils.showDialog(context, dialogView, width, height);
            nameDialog.setCanceledOnTouchOutside(false);//点击外部不可关闭
            initNameView(dialogView);
        } else if (!nameDialog.isShowing()) {
            nameDialog.show();
        }
    }

    /**
     * Built on the first reset click from the view inflated then; later clicks re-show it when it
     * is hidden.
     */
    AlertDialog facResetDialog = null;

    /**
     * Factory Reset
     */
    public void showFacResetDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.resetfactory_dialog, null);
        if (facResetDialog == null) {
            facResetDialog = AlertDialogUtils.showDialog(context, dialogView, width, height);
            facResetDialog.setCanceledOnTouchOutside(false);//点击外部不可关闭
        } else if (!facResetDialog.isShowing()) {
            facResetDialog.show();
        }
        View viewCancel = dialogView.findViewById(R.id.tv_cancel);
        View viewConfirm = dialogView.findViewById(R.id.tv_confirm);
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(facResetDialog);
            }
        });
        viewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the question and shows loading until the reply.
                AlertDialogUtils.dismiss(facResetDialog);
                dialog.show();
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                // Uses API version 1.0.0 and a listener of its own, so this activity's onResponse
                // never sees the reply.
                requestManager.send(Constants_.PATH_DEVICE_RESET, Constants_.API_VERSION_1_0_0, params, new MyRequestListener() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        Log.e(TAG, "onFailure e = " + e.toString());
                        wh.post(() -> {
                            DialogUtils.dismiss(dialog);
                            ToastUtils.showToast(context, SettingActivity_x800.this.getString(R.string.consume_aty_conn_timeout));
                        });
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        Log.e(TAG, "onResponse " + String.valueOf(ioTResponse.getCode()));
                        if (ioTResponse.getCode() == 200) {  //设置成功
                            // On a 200, waits 2000 ms before dismissing the loading dialog and
                            // leaving for the main screen.
                            wh.postDelayed(() -> {
                                DialogUtils.dismiss(dialog);
                                goToMain();
                            }, 2000);
                        } else {
                            wh.post(() -> {
                                DialogUtils.dismiss(dialog);
                                ToastUtils.showToast(context, SettingActivity_x800.this.getString(R.string.consume_aty_conn_timeout));
                            });
                        }
                    }
                });

            }
        });
    }

    public void goToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        // The flag is saved before the main screen starts, so it is already set when that screen
        // runs.
        SpUtils.saveBoolean(context, Constants_.KEY_IS_FAC_RESET, true);
        startActivity(intent);
        finish();
    }

    private void silentClick() {
        BeepNoDisturb beepNoDisturb = robotSetting.getBeepNoDisturb();
        // The views below follow whatever isSwitch() returns after this call, and the same object
        // is sent.
        beepNoDisturb.setSwitch();
        ll_silent_time.setVisibility(beepNoDisturb.isSwitch() ? View.VISIBLE : View.GONE);
        tv_silent_switch.setSelected(beepNoDisturb.isSwitch());
        sendSilentData(beepNoDisturb);
    }

    private void sendSilentData(BeepNoDisturb beepNoDisturb) {
        Map param = new HashMap<>();
        JSONObject object = new JSONObject();
        // The payload holds Switch as 1 or 0 and Time as getTime gives it; start and end times
        // reach the device only through Time.
        object.put("Switch", beepNoDisturb.isSwitch() ? 1 : 0);
        object.put("Time", beepNoDisturb.getTime());
        param.put(Constants_.KEY_BEEP_NO_DISTURB, object);
        // Passes mode along; success needs no work because the views were updated before sending.
        RequestCenter.setProperties(iotId, param, mode, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {

            }

            @Override
            public void onFailure(Exception e) {
                // On failure, shows a toast and rereads the device's properties, so the screen can
                // be refreshed from the device.
                wh.post(() -> {
                    ToastUtils.showToast(context, SettingActivity_x800.this.getString(R.string.consume_aty_conn_timeout));
                    getProperties();
                });
            }
        });
    }

    /**
     * Find-device countdown: 10 s in total, ticking every 1 s.
     */
    CountDownTimer timer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, by integer division; for example, 9500 ms shows 9.
            int i = (int) (millisUntilFinished / 1000);
            tv_timer.setText(i + " " + getString(R.string.setting_aty_second));
        }

        @Override
        public void onFinish() {
            findDone();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views once the activity is gone;
        // unregistering pairs with the register call in initData.
        timer.cancel();
        EventBus.getDefault().unregister(this);
    }

    class MyWaterListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dialog.show();
            // The defaults apply only to an unlisted id; the three rows that use this listener
            // each match a case.
            int value = 1;
            String s = "";
            switch (v.getId()) {
                case R.id.rl_soft:
                    value = 0;
                    // Each row sends its level as WaterTankContrl and also puts it in the extra
                    // that onResponse commits.
                    s = "{\"WaterTankContrl\":" + 0 + "}";
                    break;

                case R.id.rl_standard:
                    value = 1;
                    s = "{\"WaterTankContrl\":" + 1 + "}";
                    break;

                case R.id.rl_strong:
                    value = 2;
                    s = "{\"WaterTankContrl\":" + 2 + "}";
                    break;
            }
            JSONObject items = JSONObject.parseObject(s);
            //账号的IOT标识
            params.clear();
            params.put(Constants_.KEY_IOT_ID, iotId);
            params.put(Constants_.KEY_ITEMS, items);
            params.put(Constants_.KEY_EXTRA, value);
            // VALUE_SET_WATER routes the reply to the water branch of onResponse.
            params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_WATER);
            requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, SettingActivity_x800.this);
        }
    }

    // Work modes 0, 5 and 8 block changing the suction setting
    public boolean canChange(int mode) {
        // Any other mode, including values not named here, allows the change.
        if (mode == 0) {
            return false;
        }
        if (mode == 5) {
            return false;
        }
        if (mode == 8) {
            return false;
        }
        return true;
    }
}

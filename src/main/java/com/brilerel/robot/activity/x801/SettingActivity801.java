/*
 * Builds the settings screen for one robot model. It wires click handlers on the setting rows,
 * fills them from the shared robotSetting when properties arrive, and sends changes to the device
 * through RequestCenter. Values come in three ways: from the base class's propertiesCallback, from
 * EventBus events delivered on the main thread, and from the results of picker activities started
 * with request codes. The do-not-disturb setting is edited optimistically, and sendSilentData
 * takes the stored silentUndo and runs it only if the request fails. initData registers with
 * EventBus, and onDestroy unregisters it and cancels the find-robot timer.
 */
package com.brilerel.robot.activity.x801;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.ConsumesActivity;
import com.brilerel.robot.activity.setting.FanPowerActivity;
import com.brilerel.robot.activity.setting.LanguageActivity;
import com.brilerel.robot.activity.setting.SideBrushActivity;
import com.brilerel.robot.activity.setting.VoiceActivity;
import com.brilerel.robot.activity.x800.OtaUpdateActivity_x800;
import com.brilerel.robot.entity.properties.BeepNoDisturb;
import com.brilerel.robot.request.RequestCenter;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen whose rows either open a picker activity, toggle a device property directly, or
 * open the shared time dialog for the silent period.
 */
public class SettingActivity801 extends CommonSettingActivity {

    /**
     * The silent start and end rows, which are visible only while the do-not-disturb switch is on.
     */
    private View ll_silent_time;
    private TextView tv_silent_start_time;
    private TextView tv_silent_end_time;
    TextView tv_timer;

    TextView tv_carpet_switch;

    /**
     * Dialog size computed in initData: 300 dp converted to pixels for the width, and wrap content
     * for the height. createTimeDialog sizes its dialog with its own locals instead.
     */
    int width;
    int height;
    Dialog dialog;

    String devName;
    private final static String TAG = "SettingActivity801";
    /**
     * Read from the per-device preference key in initData, and passed as the request tag in
     * sendSilentData.
     */
    int mode;

    TextView tvDeviceName;
    LinearLayout ll_water;

    private TextView tv_tone;
    private TextView tv_language;
    private TextView tv_brush_speed;
    private TextView tv_fun_power;
    private TextView tv_silent_switch;
    private View timeConfirm;
    private Dialog timeDialog;
    TimePicker timePicker;

    RelativeLayout rl_findRobot;

    /**
     * Request codes that onActivityResult matches to decide which row and which robotSetting field
     * the returned value updates.
     */
    private static final int REQUEST_CODE_FUN_POWER = 1;
    private static final int REQUEST_CODE_TONE = 2;
    private static final int REQUEST_CODE_LANGUAGE = 3;
    private static final int REQUEST_CODE_SIDE_BRUSH = 4;
    /**
     * Extra key under which a picker's result Intent carries the chosen value. When the extra is
     * missing, the value read is 0.
     */
    public static final String TAG_PROGRESS = "progress";

    /**
     * Carpet switch state: 1 is on, and any other value shows as off.
     */
    private int carpetMode;
    /**
     * Pending undo for the next silent-setting request. It is set just before sendSilentData,
     * which takes it and clears it.
     */
    private Runnable silentUndo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_settings_801);
    }

    /**
     * Every row listens through this activity's onClick, except the three water-level rows, which
     * each get their own MyWaterListener instance.
     */
    @Override
    protected void initView() {

        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.rl_timing).setOnClickListener(this);
        findViewById(R.id.rl_history).setOnClickListener(this);
        findViewById(R.id.rl_consume).setOnClickListener(this);
        findViewById(R.id.rl_water).setOnClickListener(this);
        findViewById(R.id.rl_suction).setOnClickListener(this);
        findViewById(R.id.rl_carpet).setOnClickListener(this);
        findViewById(R.id.rl_tone).setOnClickListener(this);
        findViewById(R.id.rl_language).setOnClickListener(this);
        findViewById(R.id.rl_brush_speed).setOnClickListener(this);
        findViewById(R.id.rl_silent).setOnClickListener(this);
        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        rl_findRobot.setOnClickListener(this);

        findViewById(R.id.rl_robotName).setOnClickListener(this);
        findViewById(R.id.rl_firmware).setOnClickListener(this);
        findViewById(R.id.rl_facReset).setOnClickListener(this);

        findViewById(R.id.rl_silent_start_time).setOnClickListener(this);
        findViewById(R.id.rl_silent_end_time).setOnClickListener(this);

        tvDeviceName = (TextView) findViewById(R.id.tv_devName);

        tv_carpet_switch = (TextView) findViewById(R.id.tv_carpet_switch);
        tv_soft = (TextView) findViewById(R.id.tv_soft);
        tv_standard = (TextView) findViewById(R.id.tv_standard);
        tv_strong = (TextView) findViewById(R.id.tv_strong);
        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        image_soft = (ImageView) findViewById(R.id.image_soft);
        image_standard = (ImageView) findViewById(R.id.image_standard);
        image_strong = (ImageView) findViewById(R.id.image_strong);
        tv_water = (TextView) findViewById(R.id.tv_water);

        tv_fun_power = (TextView) findViewById(R.id.tv_fun_power);
        tv_brush_speed = (TextView) findViewById(R.id.tv_brush_speed);
        tv_language = (TextView) findViewById(R.id.tv_language);
        tv_tone = (TextView) findViewById(R.id.tv_tone);

        tv_silent_switch = (TextView) findViewById(R.id.tv_silent_switch);
        ll_silent_time = findViewById(R.id.ll_silent_time);
        tv_silent_start_time = (TextView) findViewById(R.id.tv_silent_start_time);
        tv_silent_end_time = (TextView) findViewById(R.id.tv_silent_end_time);

        RelativeLayout rlSoft = (RelativeLayout) findViewById(R.id.rl_soft);
        RelativeLayout rlStandard = (RelativeLayout) findViewById(R.id.rl_standard);
        RelativeLayout rlStrong = (RelativeLayout) findViewById(R.id.rl_strong);
        rlSoft.setOnClickListener(new MyWaterListener());
        rlStandard.setOnClickListener(new MyWaterListener());
        rlStrong.setOnClickListener(new MyWaterListener());

        // The loading dialog is created once here and kept for reuse.
        dialog = DialogUtils.createLoadingDialog_(this);

    }

    @Override
    public void initData() {
        // super.initData runs first, then the activity registers so onPropertyChange and
        // onBeepNoDisturb can receive events.
        super.initData();
        EventBus.getDefault().register(this);

        // The device name prefixes the per-device key, so a device named "R1" reads "R1workMode".
        devName = SpUtils.getSpString(this, "DevName");
        mode = SpUtils.getInt(this, devName + "workMode");
        String spString1 = SpUtils.getSpString(this, "DevNick");
        // A saved nickname takes priority, and the raw device name is shown only when no nickname
        // is stored.
        if (!TextUtils.isEmpty(spString1)) {
            tvDeviceName.setText(spString1);
        } else {
            tvDeviceName.setText(devName);
        }

        // For example, at a display density of 2.0 this gives 600 pixels.
        width = DisplayUtil.dip2px(this, 300);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Refreshes every row from robotSetting at once, including the carpet switch, the water level
     * and the silent period.
     */
    @Override
    protected void propertiesCallback() {
        tv_language.setText(DisplayUtil.getLanguage(this, robotSetting.getBeepType()));
        tv_tone.setText(String.valueOf(robotSetting.getBeepVolume()));
        tv_brush_speed.setText(String.valueOf(robotSetting.getSideBrushPower()));
        tv_fun_power.setText(String.valueOf(robotSetting.getFanPower()));

        carpetMode = robotSetting.getCarpetControl();
        // The selected state draws the carpet switch as on only for value 1.
        tv_carpet_switch.setSelected(carpetMode == 1);
        setWaterLevel(robotSetting.getWaterTankContrl());

        setBeepNoDisturb(robotSetting.getBeepNoDisturb());

    }

    @Override
    public void onClick(View v) {
        // Picker rows pass the current value and a request code, and the chosen value comes back
        // through onActivityResult. Toggle rows send a request at once.
        switch (v.getId()) {

            case R.id.image_back: {
                finish();
            }
            break;

            case R.id.rl_suction: {
                FanPowerActivity.startActivity(this, robotSetting.getFanPower(), REQUEST_CODE_FUN_POWER);
            }
            break;

            case R.id.rl_brush_speed: {
                SideBrushActivity.startActivity(this, robotSetting.getSideBrushPower(), REQUEST_CODE_SIDE_BRUSH);
            }
            break;

            case R.id.rl_language: {
                LanguageActivity.startActivity(this, robotSetting.getBeepType(), REQUEST_CODE_LANGUAGE);
            }
            break;

            case R.id.rl_tone: {
                VoiceActivity.startActivity(this, robotSetting.getBeepVolume(), REQUEST_CODE_TONE);
            }
            break;

            case R.id.rl_carpet: {
                carpetClick();
            }
            break;

            case R.id.rl_robotName:
                showRenameDialog();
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

            case R.id.rl_timing: {
                startActivity(new Intent(this, ClockingActivity801.class));
            }
            break;

            case R.id.rl_history: {
                startActivity(new Intent(this, HistoryActivity801.class));
            }
            break;

            case R.id.rl_consume: {
                startActivity(new Intent(this, ConsumesActivity.class));
            }
            break;

            case R.id.rl_findRobot: {
                findRobotClick();
            }
            break;

            case R.id.rl_firmware: {
                // Only ownerId 1 may open the firmware update screen. Anyone else gets a toast and
                // nothing opens.
                if (ownerId == 1) {
                    startActivity(new Intent(this, OtaUpdateActivity_x800.class));
                } else {
                    ToastUtils.showToast(this, getString(R.string.setting_aty_only_admin));
                }
            }
            break;

            case R.id.rl_water:
                // Shows or hides the water-level options locally; no request is sent.
                ll_water.setVisibility(ll_water.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;

            case R.id.rl_facReset: {
                // Factory reset is gated on the same ownerId check as the firmware row.
                if (ownerId == 1) {
                    showFacResetDialog();
                } else {
                    ToastUtils.showToast(this, getString(R.string.setting_aty_only_admin));
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void setDeviceNameSuccess(String newName){
        tvDeviceName.setText(newName);
    }

    /**
     * Starts the countdown and disables the row so repeated taps cannot restart it. findRobotDone
     * makes the row clickable again and hides the timer text.
     */
    protected void findRobotClick() {
        timer.start();
        rl_findRobot.setClickable(false);
        tv_timer.setVisibility(View.VISIBLE);
        findRobot();
    }

    @Override
    protected void findRobotDone(){
        rl_findRobot.setClickable(true);
        tv_timer.setVisibility(View.GONE);
    }

    @Override
    protected void findRobotOnTick(long time){
        // A remaining time of 5 shows as 5, a space, then the localized seconds string.
        tv_timer.setText(time + " " + getString(R.string.setting_aty_second));
    }

    @Override
    protected void setWaterSuccess(){
        
    }

    /**
     * Sends the inverse of the current carpet state: a carpetMode of 1 sends 0, and any other
     * value sends 1. The sent value travels as the request tag, so onSuccess reads it back and the
     * switch changes only after the device accepts. A failed request leaves both carpetMode and
     * the switch as they were.
     */
    protected void carpetClick() {
        JSONObject objectSend = new JSONObject();
        int value = carpetMode == 1 ? 0 : 1;
        objectSend.put(Constants_.KEY_CARPET_CONTROL, value);
        RequestCenter.setProperties(iotId, objectSend, value,
                new RequestCallback() {
                    @Override
                    public void onSuccess(MyResponse object) {
                        carpetMode = (int) object.getTag();
                        tv_carpet_switch.setSelected(carpetMode == 1);
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    private void silentClick() {
        BeepNoDisturb beepNoDisturb = robotSetting.getBeepNoDisturb();
        // The screen is updated from isSwitch() right after the toggle and before the request.
        // If the request fails, the toggle is undone and the screen shows the previous state.
        beepNoDisturb.setSwitch();
        // Running setSwitch a second time flips the switch back, and then the whole silent section
        // is redrawn from the restored object.
        silentUndo = () -> {
            beepNoDisturb.setSwitch();
            setBeepNoDisturb(beepNoDisturb);
        };
        ll_silent_time.setVisibility(beepNoDisturb.isSwitch() ? View.VISIBLE : View.GONE);
        tv_silent_switch.setSelected(beepNoDisturb.isSwitch());
        sendSilentData(beepNoDisturb);
    }

    /**
     * Copies silentUndo into a local and clears the field, so each request keeps its own undo and
     * a later edit cannot run an earlier one. The payload holds Switch as 1 or 0 and the Time
     * value from BeepNoDisturb, nested under the do-not-disturb key.
     */
    private void sendSilentData(BeepNoDisturb beepNoDisturb) {
        final Runnable undo = silentUndo;
        silentUndo = null;
        Map<String, Object> map = new HashMap();
        JSONObject jo = new JSONObject();
        jo.put("Switch", beepNoDisturb.isSwitch() ? 1 : 0);
        jo.put("Time", beepNoDisturb.getTime());
        map.put(Constants_.KEY_BEEP_NO_DISTURB, jo);
        RequestCenter.setProperties(iotId, map, mode, new RequestCallback() {
            // Nothing to do on success, because the screen was already updated before the request
            // was sent.
            @Override
            public void onSuccess(MyResponse response) {

            }

            @Override
            public void onFailure(Exception e) {
                // undo is null when no undo was stored before this call.
                if (undo != null) {
                    undo.run();
                }
                // The error is shown only when its message is non-empty; otherwise the revert
                // happens silently.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtils.showToast(SettingActivity801.this, e.getMessage());
                }
            }
        });
    }

    /**
     * Only the first key found is handled, checked in this order: water tank, fan power, carpet,
     * beep type, side brush, volume. A map with several keys updates just one of them. A null
     * value is stored as 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPropertyChange(Map<String, Integer> arg) {
        // Stays -100 when none of the keys match, and is logged as such.
        Integer value = -100;
        if (arg.containsKey(Constants_.KEY_WATER_TANK_CONTROL)) {
            value = arg.get(Constants_.KEY_WATER_TANK_CONTROL);
            setWaterLevel(value == null ? 0 : value);
        } else if (arg.containsKey(Constants_.KEY_FAN_POWER)) {
            value = arg.get(Constants_.KEY_FAN_POWER);
            tv_fun_power.setText(String.valueOf(value));
            robotSetting.setFanPower(value == null ? 0 : value);
        } else if (arg.containsKey(Constants_.KEY_CARPET_CONTROL)) {
            value = arg.get(Constants_.KEY_CARPET_CONTROL);
            carpetMode = value == null ? 0 : value;
            tv_carpet_switch.setSelected(carpetMode == 1);
        } else if (arg.containsKey(Constants_.KEY_BEEP_TYPE)) {
            value = arg.get(Constants_.KEY_BEEP_TYPE);
            tv_language.setText(DisplayUtil.getLanguage(this, value == null ? 0 : value));
            robotSetting.setBeepType(value == null ? 0 : value);
        } else if (arg.containsKey(Constants_.KEY_SIDE_BRUSH_POWER)) {
            value = arg.get(Constants_.KEY_SIDE_BRUSH_POWER);
            tv_brush_speed.setText(String.valueOf(value));
            robotSetting.setSideBrushPower(value == null ? 0 : value);
        } else if (arg.containsKey(Constants_.KEY_BEEP_VOLUME)) {
            value = arg.get(Constants_.KEY_BEEP_VOLUME);
            tv_tone.setText(String.valueOf(value));
            robotSetting.setBeepVolume(value == null ? 0 : value);
        }
        MyLog.e(TAG, "value " + value);
    }

    /**
     * An event whose Time is 0 is replaced by a newly constructed BeepNoDisturb; any other event
     * object itself becomes robotSetting's value. Either way, the screen is redrawn from what
     * robotSetting now holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBeepNoDisturb(BeepNoDisturb beepNoDisturb) {
        if (beepNoDisturb.getTime() == 0) {
            robotSetting.setBeepNoDisturb(new BeepNoDisturb());
        } else {
            robotSetting.setBeepNoDisturb(beepNoDisturb);
        }
        setBeepNoDisturb(robotSetting.getBeepNoDisturb());
    }

    /**
     * Redraws the switch, the visibility of the time rows, and both times. Each time reads as the
     * formatted hour, " : ", then the formatted minute.
     */
    private void setBeepNoDisturb(BeepNoDisturb beepNoDisturb) {
        tv_silent_switch.setSelected(beepNoDisturb.isSwitch());
        ll_silent_time.setVisibility(beepNoDisturb.isSwitch() ? View.VISIBLE : View.GONE);
        String start = beepNoDisturb.getFormatStartHour() + " : " + beepNoDisturb.getFormatStartMinute();
        tv_silent_start_time.setText(start);
        String end = beepNoDisturb.getFormatEndHour() + " : " + beepNoDisturb.getFormatEndMinute();
        tv_silent_end_time.setText(end);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The find-robot countdown is cancelled so it cannot tick after the screen is gone.
        timer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the picker returned RESULT_OK with an Intent. Each request
        // code updates its row text and the matching robotSetting field.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_FUN_POWER) {
                int progress = data.getIntExtra(TAG_PROGRESS, 0);
                tv_fun_power.setText(String.valueOf(progress));
                robotSetting.setFanPower(progress);
            } else if (requestCode == REQUEST_CODE_TONE) {
                int progress = data.getIntExtra(TAG_PROGRESS, 0);
                tv_tone.setText(String.valueOf(progress));
                robotSetting.setBeepVolume(progress);
            } else if (requestCode == REQUEST_CODE_LANGUAGE) {
                int progress = data.getIntExtra(TAG_PROGRESS, 0);
                tv_language.setText(DisplayUtil.getLanguage(this, progress));
                robotSetting.setBeepType(progress);
            } else if (requestCode == REQUEST_CODE_SIDE_BRUSH) {
                int progress = data.getIntExtra(TAG_PROGRESS, 0);
                tv_brush_speed.setText(String.valueOf(progress));
                robotSetting.setSideBrushPower(progress);
            }
        }
    }

    /**
     * Both time rows share one lazily created dialog. The confirm listener is replaced on every
     * open, so confirm applies to whichever row opened the dialog last. The picker starts at the
     * stored start time.
     */
    private void showStartTimeDialog() {
        if (timeDialog == null) createTimeDialog();
        timePicker.setCurrentHour(robotSetting.getBeepNoDisturb().getStartHour());
        timePicker.setCurrentMinute(robotSetting.getBeepNoDisturb().getStartMinute());
        timeConfirm.setOnClickListener(v -> startTimeConfirm(v));
        timeDialog.show();
    }

    /**
     * Mirrors showStartTimeDialog, but preloads and confirms the end time instead.
     */
    private void showEndTimeDialog() {
        if (timeDialog == null) createTimeDialog();
        timePicker.setCurrentHour(robotSetting.getBeepNoDisturb().getEndHour());
        timePicker.setCurrentMinute(robotSetting.getBeepNoDisturb().getEndMinute());
        timeConfirm.setOnClickListener(v -> endTimeConfirm(v));
        timeDialog.show();
    }

    /**
     * Builds the single shared dialog with a 24-hour picker. Cancel only dismisses it, while the
     * confirm view gets its listener each time the dialog is shown. The dialog is sized from the
     * dp_300 dimension in both directions.
     */
    private void createTimeDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_timepick_dialog, null);
        ((TextView) layout.findViewById(R.id.tv_clock_title)).setText(getString(R.string.clock_aty_close_time));
        timePicker = (TimePicker) layout.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        TimePickerUIUtil.set_timepicker_text_colour(timePicker, this);
        timeConfirm = (View) layout.findViewById(R.id.tv_confirm);
        ((View) layout.findViewById(R.id.tv_cancel)).setOnClickListener(v -> timeDialog.dismiss());
        int width = (int) getResources().getDimension(R.dimen.dp_300);
        int height = (int) getResources().getDimension(R.dimen.dp_300);
        timeDialog = AlertDialogUtils.showDialog(this, layout, width, height);
    }

    private void startTimeConfirm(View v) {
        BeepNoDisturb beepNoDisturb = robotSetting.getBeepNoDisturb();
        // If the picked time equals the stored start, the method returns at once: no request is
        // sent and the dialog stays open.
        if (timePicker.getCurrentHour().intValue() == beepNoDisturb.getStartHour() &&
                timePicker.getCurrentMinute().intValue() == beepNoDisturb.getStartMinute()) {
            return;
        }
        // The BeepNoDisturb held by robotSetting is changed in place, then shown and sent. The
        // previous time is kept to restore if the request fails.
        timeDialog.dismiss();
        // The old hour and minute are captured before the setters below overwrite them in the
        // shared object.
        final int oldStartHour = beepNoDisturb.getStartHour();
        final int oldStartMinute = beepNoDisturb.getStartMinute();
        silentUndo = () -> {
            beepNoDisturb.setStartHour(oldStartHour);
            beepNoDisturb.setStartMinute(oldStartMinute);
            setBeepNoDisturb(beepNoDisturb);
        };
        beepNoDisturb.setStartHour(timePicker.getCurrentHour());
        beepNoDisturb.setStartMinute(timePicker.getCurrentMinute());
        setBeepNoDisturb(beepNoDisturb);
        sendSilentData(beepNoDisturb);
    }

    /**
     * Same flow as startTimeConfirm, applied to the end hour and minute. An unchanged pick returns
     * with no request and the dialog still open.
     */
    private void endTimeConfirm(View v) {
        BeepNoDisturb beepNoDisturb = robotSetting.getBeepNoDisturb();
        if (timePicker.getCurrentHour().intValue() == beepNoDisturb.getEndHour() &&
                timePicker.getCurrentMinute().intValue() == beepNoDisturb.getEndMinute()) {
            return;
        }
        timeDialog.dismiss();
        final int oldEndHour = beepNoDisturb.getEndHour();
        final int oldEndMinute = beepNoDisturb.getEndMinute();
        // Restores the previous end time on the same shared object and redraws, but only when
        // sendSilentData's request fails.
        silentUndo = () -> {
            beepNoDisturb.setEndHour(oldEndHour);
            beepNoDisturb.setEndMinute(oldEndMinute);
            setBeepNoDisturb(beepNoDisturb);
        };
        // The new end time is written first, so setBeepNoDisturb shows it and sendSilentData sends
        // it in the same payload.
        beepNoDisturb.setEndHour(timePicker.getCurrentHour());
        beepNoDisturb.setEndMinute(timePicker.getCurrentMinute());
        setBeepNoDisturb(beepNoDisturb);
        sendSilentData(beepNoDisturb);
    }

}

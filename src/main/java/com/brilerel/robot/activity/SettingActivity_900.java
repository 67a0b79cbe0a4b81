/*
 * Runs the robot settings screen: it reads the device's properties once on open, shows them, and
 * sends each change the user makes back to the device. Most commands go through sendCommand, which
 * puts a tag and an extra value into the request params; onResponse and onFailure read them back
 * to decide which view to update. The do-not-disturb settings, factory reset and name dialogs use
 * their own requests and callbacks. Results from the callbacks are posted through the WeakHandler
 * before views are touched. Values edited in child screens come back through onActivityResult and
 * are stored in the same fields that the next launch passes on.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.setting.LanguageActivity;
import com.brilerel.robot.activity.x801.ClockingActivity801;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.properties.BeepNoDisturb;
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
import com.brilerel.robot.utils.SettingUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimePickerUIUtil;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;
import com.brilerel.robot.view.LightTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页 -> 设置
 */
public class SettingActivity_900 extends BaseActivity implements View.OnClickListener, MyRequestListener {
    private final String TAG = SettingActivity_900.class.getSimpleName();
    /**
     * Request codes for the child screens, matched again in onActivityResult to decide which field
     * and label take the returned value.
     */
    private static final int REQUEST_CODE_FAN_POWER = 1;
    private static final int REQUEST_CODE_VOICE = 2;
    private static final int REQUEST_CODE_LANGUAGE = 3;
    private static final int REQUEST_CODE_SIDE_BRUSH = 4;
    /**
     * Tags for the two property queries: QUERY_STATUS fills the whole screen, UPDATE_QUERY only
     * checks work mode and battery before opening the update screen.
     */
    private static final int QUERY_STATUS = 1;
    private static final int UPDATE_QUERY = 2;
    /**
     * Intent extra key used both to pass the current value to a child screen and to read the
     * chosen value back from its result.
     */
    public static final String TAG_PROGRESS = "progress";
    private ImageView image_back, image_soft, image_standard, image_strong;
    private RelativeLayout rl_facReset, rl_silent_start_time, rl_silent_end_time, rl_timing, rl_history, rl_consume, rl_water, rl_findRobot;
    private RelativeLayout rl_soft, rl_standard, rl_strong, rl_maxmode, rl_adjvoice, rl_robotName, rl_ota, rl_burshspeed, rl_carpet, rl_language, rl_silent;
    private LinearLayout ll_water, ll_silent_time;
    private LightTextView tv_soft, tv_standard, tv_strong;
    private TextView tv_water, tv_fan, tv_catpet_switch, tv_timer, tv_voice, tv_side_speed, tv_devName, tv_language, tv_silent_switch;
    private LightTextView tv_silent_start_time, tv_silent_end_time;
    private Dialog dialog;
    private RequestManager requestManager;
    /**
     * Request params map that is reused: sendCommand clears and refills it for every command.
     */
    private HashMap<String, Object> params;
    private String devName, nickName;
    private int ownerId;
    private String iotId;
    /**
     * carpet holds the value that was reported or requested, and carpetMode holds the state last
     * applied to the switch, which decides what a tap on the carpet row sends. width and height
     * size the rename and reset dialogs.
     */
    private int height, width, water_level, wtLevel, voiceNum, beep_type, sideSpeed, fanSpeed, carpetMode, carpet;
    private View timeConfirm;
    TimePicker timePicker;
    private Context context;
    private AlertDialog alertDialog;
    /**
     * Local model of the do-not-disturb switch and times; the UI and every do-not-disturb payload
     * are built from it.
     */
    private BeepNoDisturb beepNoDisturb;
    private String name;
    /**
     * Set only by the UPDATE_QUERY response, so it reflects the device state at the last update
     * check.
     */
    private boolean isOffLine;
    private Dialog timeDialog;
    private WeakHandler handler = new WeakHandler();
    /**
     * Label resources indexed in the order soft, standard, strong, which is not the order of the
     * water values 1, 0, 2; initStatus does the mapping.
     */
    private int[] waterIds;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because it sets context and finds tv_devName, and
        // initData uses both. The status query comes last, because sendCommand needs params,
        // requestManager and the loading dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_901);
        initView();
        initData();
        getStatus(QUERY_STATUS);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the find-robot countdown so that onTick and onFinish cannot touch views after the
        // screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    public void getStatus(int tag) {
        // No items or nickname are sent. The tag is the only thing that tells onResponse which of
        // the two queries this is.
        sendCommand(Constants_.PATH_GET_PROPERTIES, "", "", 0, tag);
    }

    private void toOtaUpdateActivity(int batteryState) {
        // Offline is checked before battery. The battery limit is strict: a level of 19 shows the
        // low-battery toast, while 20 opens the update screen.
        if (isOffLine) {
            ToastUtils.showToast(context, getString(R.string.clock_aty_dev_offline));
        } else if (batteryState < 20) {
            ToastUtils.showToast(context, getString(R.string.oat_aty_20));
        } else {
            startActivity(new Intent(SettingActivity_900.this, OtaUpdateActivity.class));
        }
    }

    private void initData() {
        params = new HashMap<>();
        beepNoDisturb = new BeepNoDisturb();
        waterIds = new int[]{R.string.arrays_soft, R.string.arrays_standard, R.string.arrays_strong};
        // The 300 dp dialog width is converted to pixels once and reused for the rename and reset
        // dialogs.
        width = DisplayUtil.dip2px(context, 300);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        ownerId = SpUtils.getInt(context, Constants_.KEY_OWNER);
        devName = SpUtils.getSpString(context, "DevName");
        nickName = SpUtils.getSpString(context, "DevNick");
        // A stored nickname wins over the device name. The rename flow saves under the same
        // "DevNick" key, so a later visit shows the new name.
        if (!TextUtils.isEmpty(nickName)) {
            tv_devName.setText(nickName);
        } else {
            tv_devName.setText(devName);
        }

    }

    private void initView() {
        context = this;
        image_back = (ImageView) findViewById(R.id.image_back);
        rl_timing = (RelativeLayout) findViewById(R.id.rl_timing);
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_consume = (RelativeLayout) findViewById(R.id.rl_consume);
        rl_water = (RelativeLayout) findViewById(R.id.rl_water);
        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
        rl_standard = (RelativeLayout) findViewById(R.id.rl_standard);
        rl_strong = (RelativeLayout) findViewById(R.id.rl_strong);
        image_soft = (ImageView) findViewById(R.id.image_soft);
        image_standard = (ImageView) findViewById(R.id.image_standard);
        image_strong = (ImageView) findViewById(R.id.image_strong);
        tv_soft = (LightTextView) findViewById(R.id.tv_soft);
        tv_standard = (LightTextView) findViewById(R.id.tv_standard);
        tv_strong = (LightTextView) findViewById(R.id.tv_strong);
        tv_water = (TextView) findViewById(R.id.tv_water);
        rl_maxmode = (RelativeLayout) findViewById(R.id.rl_maxmode);
        tv_fan = (TextView) findViewById(R.id.tv_fan);
        rl_adjvoice = (RelativeLayout) findViewById(R.id.rl_adjvoice);
        tv_voice = (TextView) findViewById(R.id.tv_voice);
        rl_burshspeed = (RelativeLayout) findViewById(R.id.rl_burshspeed);
        tv_side_speed = (TextView) findViewById(R.id.tv_side_speed);
        rl_carpet = (RelativeLayout) findViewById(R.id.rl_carpet);
        tv_catpet_switch = (TextView) findViewById(R.id.tv_catpet_switch);
        rl_language = (RelativeLayout) findViewById(R.id.rl_language);
        tv_language = (TextView) findViewById(R.id.tv_language);
        rl_silent = (RelativeLayout) findViewById(R.id.rl_silent);
        tv_silent_switch = (TextView) findViewById(R.id.tv_silent_switch);
        ll_silent_time = (LinearLayout) findViewById(R.id.ll_silent_time);
        rl_silent_start_time = (RelativeLayout) findViewById(R.id.rl_silent_start_time);
        rl_silent_end_time = (RelativeLayout) findViewById(R.id.rl_silent_end_time);
        tv_silent_start_time = (LightTextView) findViewById(R.id.tv_silent_start_time);
        tv_silent_end_time = (LightTextView) findViewById(R.id.tv_silent_end_time);
        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        rl_robotName = (RelativeLayout) findViewById(R.id.rl_robotName);
        tv_devName = (TextView) findViewById(R.id.tv_devName);
        rl_ota = (RelativeLayout) findViewById(R.id.rl_ota);
        rl_facReset = (RelativeLayout) findViewById(R.id.rl_facReset);
        // Loading dialog shown by sendCommand and by the reset confirmation, and dismissed in the
        // response and failure callbacks.
        dialog = DialogUtils.createLoadingDialog_(this);
        setListener();
    }

    public void setListener() {
        image_back.setOnClickListener(this);
        rl_timing.setOnClickListener(this);
        rl_history.setOnClickListener(this);
        rl_consume.setOnClickListener(this);
        rl_water.setOnClickListener(this);
        rl_soft.setOnClickListener(this);
        rl_standard.setOnClickListener(this);
        rl_strong.setOnClickListener(this);
        rl_maxmode.setOnClickListener(this);
        rl_adjvoice.setOnClickListener(this);
        rl_burshspeed.setOnClickListener(this);
        rl_carpet.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        rl_findRobot.setOnClickListener(this);
        rl_robotName.setOnClickListener(this);
        rl_ota.setOnClickListener(this);
        rl_facReset.setOnClickListener(this);
        rl_silent.setOnClickListener(this);
        rl_silent_start_time.setOnClickListener(this);
        rl_silent_end_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.rl_timing:
                startActivity(new Intent(this, ClockingActivity801.class));
                break;
            case R.id.rl_history:
                startActivity(new Intent(this, HistoryActivity_901.class));
                break;
            case R.id.rl_consume:
                startActivity(new Intent(this, ConsumesActivity.class));
                break;
            case R.id.rl_water:
                // Only expands or collapses the water options; nothing is sent until one of the
                // three levels is tapped.
                SettingUtils.setLieanerLayoutControl(ll_water);
                break;
            case R.id.rl_soft:
                // The requested level also goes in as the extra. The selection is redrawn only
                // after the device accepts it, when onResponse passes that extra to initStatus.
                wtLevel = 1;
                sendCommand(Constants_.PATH_SET_PROPERTIES, "{\"WaterTankContrl\":1}", "", wtLevel, Constants_.VALUE_SET_WATER);
                break;
            case R.id.rl_standard:
                wtLevel = 0;
                sendCommand(Constants_.PATH_SET_PROPERTIES, "{\"WaterTankContrl\":0}", "", wtLevel, Constants_.VALUE_SET_WATER);
                break;
            case R.id.rl_strong:
                wtLevel = 2;
                sendCommand(Constants_.PATH_SET_PROPERTIES, "{\"WaterTankContrl\":2}", "", wtLevel, Constants_.VALUE_SET_WATER);
                break;
            case R.id.rl_maxmode:
                Intent intent11 = new Intent(this, AdjustMaxModeActivity.class);
                intent11.putExtra(TAG_PROGRESS, fanSpeed);
                startActivityForResult(intent11, REQUEST_CODE_FAN_POWER);
                break;
            case R.id.rl_adjvoice:
                Intent intent22 = new Intent(this, AdjustVoiceActivity.class);
                intent22.putExtra(TAG_PROGRESS, voiceNum);
                startActivityForResult(intent22, REQUEST_CODE_VOICE);
                break;
            case R.id.rl_silent:
                sendSilent();
                break;
            case R.id.rl_silent_start_time:
                showStartTimeDialog();
                break;
            case R.id.rl_silent_end_time:
                showEndTimeDialog();
                break;
            case R.id.rl_burshspeed:
                Intent intent33 = new Intent(this, AdjustSideBrushActivity.class);
                intent33.putExtra(TAG_PROGRESS, sideSpeed);
                startActivityForResult(intent33, REQUEST_CODE_SIDE_BRUSH);
                break;
            case R.id.rl_carpet:
                // The value sent is the opposite of carpetMode, the state currently shown. For
                // example, with carpetMode 0 this sends CarpetControl 1, and initCarpet(1) runs
                // only on a 200 response, so a failed request leaves the next tap sending 1 again.
                String command;
                if (carpetMode == 0) {
                    carpet = 1;
                    command = "{\"CarpetControl\":1}";
                } else {
                    carpet = 0;
                    command = "{\"CarpetControl\":0}";
                }
                sendCommand(Constants_.PATH_SET_PROPERTIES, command, "", carpet, Constants_.VALUE_SET_CARPET);
                break;
            case R.id.rl_language:
                LanguageActivity.startActivity(this, beep_type, REQUEST_CODE_LANGUAGE);
                break;
            case R.id.rl_findRobot:
                // Only an ownerId of 1 may trigger find, rename, update or reset; other users get
                // the admin-only toast.
                if (ownerId == 1) {
                    // The row is disabled and the ten-second countdown is shown at once. findDone
                    // enables the row again when the timer finishes or when the request fails.
                    timer.start();
                    rl_findRobot.setClickable(false);
                    tv_timer.setVisibility(View.VISIBLE);
                    String json = "{\"FindRobot\":1}";
                    sendCommand(Constants_.PATH_SET_PROPERTIES, json, "", 0, Constants_.VALUE_FIND_ROBOT);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_robotName:
                if (ownerId == 1) {
                    showRenameDialog();
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_ota:
                if (ownerId == 1) {
                    // The update screen is not opened directly. The device is queried first, and
                    // the UPDATE_QUERY branch in onResponse decides from work mode and battery.
                    getStatus(UPDATE_QUERY);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_facReset:
                if (ownerId == 1) {
                    showFacResetDialog();
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
        }
    }

    private void sendSilent() {
        // The switch is flipped locally and the UI updated before sending. A failed send in
        // sendSilentData reloads the state from the device.
        beepNoDisturb.setSwitch();
        ll_silent_time.setVisibility(beepNoDisturb.isSwitch() ? View.VISIBLE : View.GONE);
        tv_silent_switch.setSelected(beepNoDisturb.isSwitch());
        sendSilentData(beepNoDisturb);
    }

    private void sendSilentData(BeepNoDisturb beepNoDisturb) {
        // The whole do-not-disturb object, with switch and time, is sent every time, whichever
        // part changed. Switch is encoded as 1 or 0. The request goes through RequestCenter, so no
        // loading dialog is shown and onResponse never sees it.
        Map<String, Object> items = new HashMap<>();
        JSONObject object = new JSONObject();
        object.put("Switch", beepNoDisturb.isSwitch() ? 1 : 0);
        object.put("Time", beepNoDisturb.getTime());
        items.put(Constants_.KEY_BEEP_NO_DISTURB, object);
        RequestCenter.setProperties(iotId, items, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {}

            @Override
            public void onFailure(Exception e) {
                // Posted through the handler before the toast and query run. The follow-up status
                // query replaces the changed local values with the device's values.
                handler.post(() -> {
                    ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                    getStatus(QUERY_STATUS);
                });
            }
        });
    }

    public void showRenameDialog() {
        View alertView = LayoutInflater.from(context).inflate(R.layout.device_name_dialog, null);
        alertDialog = AlertDialogUtils.showDialog(context, alertView, width, height);
        alertDialog.setCanceledOnTouchOutside(false);
        EditText et_name = (EditText) alertView.findViewById(R.id.et_name);
        alertView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);
            }
        });
        alertView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty name, then UserUtils.isMatch, then whether the
                // name changed. An unchanged valid name closes the dialog without sending
                // anything.
                name = et_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_devName_null));
                } else {
                    if (!UserUtils.isMatch(name)) {
                        ToastUtils.showToast(context, getString(R.string.personal_fragment_name_wrong));
                    } else {
                        AlertDialogUtils.dismiss(alertDialog);
                        if (!name.equals(nickName)){
                            // The name travels in the nickname param. The PATH_SET_DEV_NICK_NAME
                            // branch of onResponse reads it back to update the label and
                            // preferences.
                            sendCommand(Constants_.PATH_SET_DEV_NICK_NAME, "", name, 0, 0);
                        }

                    }
                }
            }
        });
    }

    public void showFacResetDialog() {
        View alertView = LayoutInflater.from(context).inflate(R.layout.resetfactory_dialog, null);
        alertDialog = AlertDialogUtils.showDialog(context, alertView, width, height);
        alertDialog.setCanceledOnTouchOutside(false);
        alertView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);
            }
        });
        alertView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown here because setReset uses RequestCenter directly
                // and does not pass through sendCommand.
                AlertDialogUtils.dismiss(alertDialog);
                dialog.show();
                setReset();
            }
        });
    }

    private void showStartTimeDialog() {
        // One time-picker dialog is shared by start and end time. It is built on first use, and
        // each open resets the picker to the stored time and swaps the confirm handler.
        if (timeDialog == null) {
            createTimeDialog();
        }
        timePicker.setCurrentHour(beepNoDisturb.getStartHour());
        timePicker.setCurrentMinute(beepNoDisturb.getStartMinute());
        // The confirm listener is replaced on every open, so a single button confirms whichever
        // time was last opened.
        timeConfirm.setOnClickListener(this::startTimeConfirm);
        timeDialog.show();
    }

    private void showEndTimeDialog() {
        if (timeDialog == null) {
            createTimeDialog();
        }
        timePicker.setCurrentHour(beepNoDisturb.getEndHour());
        timePicker.setCurrentMinute(beepNoDisturb.getEndMinute());
        timeConfirm.setOnClickListener(this::endTimeConfirm);
        timeDialog.show();
    }

    private void createTimeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_timepick_dialog, null);
        ((TextView) view.findViewById(R.id.tv_clock_title)).setText(getString(R.string.clock_aty_close_time));
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        TimePickerUIUtil.set_timepicker_text_colour(timePicker, this);
        timeConfirm = view.findViewById(R.id.tv_confirm);
        // Cancel only hides the dialog. Because the picker is reset from beepNoDisturb on the next
        // open, abandoned picks are not kept.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> timeDialog.dismiss());
        // Both dimensions come from the same dp_300 resource, so the dialog is square.
        timeDialog = AlertDialogUtils.showDialog(this, view, (int) getResources().getDimension(R.dimen.dp_300), (int) getResources().getDimension(R.dimen.dp_300));
    }

    private void startTimeConfirm(View v) {
        // If the picked time equals the stored start time, the handler returns early: nothing is
        // sent and the dialog stays open.
        if (timePicker.getCurrentHour() == beepNoDisturb.getStartHour() && timePicker.getCurrentMinute() == beepNoDisturb.getStartMinute()) {
            return;
        }
        timeDialog.dismiss();
        beepNoDisturb.setStartHour(timePicker.getCurrentHour());
        beepNoDisturb.setStartMinute(timePicker.getCurrentMinute());
        // The shown times are refreshed from the new values before they are sent; a failed send
        // reloads them from the device.
        initNoDisturbSwitch();
        sendSilentData(beepNoDisturb);
    }

    private void endTimeConfirm(View v) {
        // Mirrors startTimeConfirm for the end time: an unchanged pick returns early, otherwise
        // the model is updated, shown and sent.
        if (timePicker.getCurrentHour() == beepNoDisturb.getEndHour() && timePicker.getCurrentMinute() == beepNoDisturb.getEndMinute()) {
            return;
        }
        timeDialog.dismiss();
        beepNoDisturb.setEndHour(timePicker.getCurrentHour());
        beepNoDisturb.setEndMinute(timePicker.getCurrentMinute());
        initNoDisturbSwitch();
        sendSilentData(beepNoDisturb);
    }

    /**
     * Every command shows the loading dialog. tag and extra are packed into the params so the
     * callbacks can later recover what was asked for, for example VALUE_SET_WATER with extra 2 for
     * the strong level.
     */
    private void sendCommand(String path, String jsonItem, String designNickName, int extra, int tag) {
        dialog.show();
        // The JSON text is parsed into an object here, so each item reaches the request as JSON
        // rather than as a string.
        JSONObject items = JSONObject.parseObject(jsonItem);
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        params.put(Constants_.KEY_ITEMS, items);
        params.put(Constants_.KEY_DEV_NICKNAME, designNickName);
        params.put(Constants_.KEY_EXTRA, extra);
        params.put(Constants_.KEY_TAG, tag);
        requestManager.send(path, Constants_.API_VERSION_1_0_2, params, this);
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        String path = request.getPath();
        int code = response.getCode();
        // The loading dialog is dismissed for every response, whatever the code or path.
        DialogUtils.dismiss(dialog);
        MyLog.e(TAG, "onResponse==:" + path + "<->" + JSONObject.parseObject(response.getData().toString()));
        // Any code other than 200 only shows the timeout toast, so no fields or views change.
        if (code == 200) {
            if (path.equals(Constants_.PATH_GET_PROPERTIES)) {
                int tag = (int) request.getParams().get(Constants_.KEY_TAG);
                JSONObject data = JSONObject.parseObject(response.getData().toString());
                if (tag == QUERY_STATUS) {
                    // Every property is optional. A missing key keeps the field's previous value,
                    // which is 0 on first load, and the views below are still redrawn from those
                    // fields.
                    if (data.containsKey(Constants_.KEY_WATER_TANK_CONTROL)) {
                        JSONObject waterTankControl = data.getJSONObject(Constants_.KEY_WATER_TANK_CONTROL);
                        water_level = waterTankControl.getIntValue(Constants_.KEY_VALUE);
                    }
                    if (data.containsKey(Constants_.KEY_CARPET_CONTROL)) {
                        JSONObject carpetControl = data.getJSONObject(Constants_.KEY_CARPET_CONTROL);
                        carpet = carpetControl.getIntValue(Constants_.KEY_VALUE);
                    }
                    if (data.containsKey(Constants_.KEY_FAN_POWER)) {
                        JSONObject fanPower = data.getJSONObject(Constants_.KEY_FAN_POWER);
                        fanSpeed = fanPower.getIntValue(Constants_.KEY_VALUE);
                    }
                    if (data.containsKey(Constants_.KEY_BEEP_VOLUME)) {
                        JSONObject beepVolume = data.getJSONObject(Constants_.KEY_BEEP_VOLUME);
                        voiceNum = beepVolume.getIntValue(Constants_.KEY_VALUE);
                    }
                    if (data.containsKey(Constants_.KEY_SIDE_BRUSH_POWER)) {
                        JSONObject sidebrushPower = data.getJSONObject(Constants_.KEY_SIDE_BRUSH_POWER);
                        sideSpeed = sidebrushPower.getIntValue(Constants_.KEY_VALUE);
                    }
                    if (data.containsKey(Constants_.KEY_BEEP_NO_DISTURB)) {
                        JSONObject noDisturb = data.getJSONObject(Constants_.KEY_BEEP_NO_DISTURB);
                        JSONObject value = noDisturb.getJSONObject(Constants_.KEY_VALUE);
                        int aSwitch = value.getIntValue(Constants_.KEY_BEEP_SWITCH);
                        int time = value.getIntValue(Constants_.KEY_BEEP_TIME);
                        beepNoDisturb.setSwitch(aSwitch == 1);
                        // A time of 0 is not applied, so BeepNoDisturb keeps its current times.
                        if (time != 0) {
                            beepNoDisturb.setTime(time);
                        }
                    }
                    if (data.containsKey(Constants_.KEY_BEEP_TYPE)) {
                        JSONObject beepType = data.getJSONObject(Constants_.KEY_BEEP_TYPE);
                        beep_type = beepType.getIntValue(Constants_.KEY_VALUE);
                    }
                    // The view updates are posted through the handler, while the field updates
                    // above happen directly in the callback.
                    handler.post(() -> {
                        initStatus(water_level);
                        initNoDisturbSwitch();
                        initCarpet(carpet);
                        initSmallText();
                    });
                } else if (tag == UPDATE_QUERY) {
                    JSONObject workMode = data.getJSONObject(Constants_.KEY_WORK_MODE);
                    // A work mode value of 0 is treated as offline. toOtaUpdateActivity then
                    // blocks the update screen whatever the battery level.
                    isOffLine = workMode.getIntValue(Constants_.KEY_VALUE) == 0;
                    JSONObject batteryState = data.getJSONObject(Constants_.KEY_BATTERY_STATE);
                    int batteryNum = batteryState.getIntValue(Constants_.KEY_VALUE);
                    handler.post(() -> toOtaUpdateActivity(batteryNum));
                }
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                int tag = (int) request.getParams().get(Constants_.KEY_TAG);
                int extra = (int) request.getParams().get(Constants_.KEY_EXTRA);
                // Only the water and carpet tags change the UI here; for example, a find-robot set
                // with a 200 response changes nothing. The extra is the value that was requested,
                // now confirmed.
                handler.post(() -> {
                    if (tag == Constants_.VALUE_SET_WATER) {
                        initStatus(extra);
                    } else if (tag == Constants_.VALUE_SET_CARPET) {
                        initCarpet(extra);
                    }
                });
            } else if (path.equals(Constants_.PATH_SET_DEV_NICK_NAME)){
                String devNickName = (String) request.getParams().get(Constants_.KEY_DEV_NICKNAME);
                handler.post(() -> {
                    nickName = devNickName;
                    tv_devName.setText(devNickName);
                });
                // Saved under the same key initData reads, so reopening the screen shows the new
                // name.
                SpUtils.saveString(context, "DevNick",devNickName);
            }
        } else {
            handler.post(() -> ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout)));
        }

    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        // The tag is read back from the request params to know which command failed.
        int tag = (int) request.getParams().get(Constants_.KEY_TAG);
        handler.post(() -> {
            if (tag == Constants_.VALUE_FIND_ROBOT) {
                // A failed find request ends the countdown display at once, so the row is
                // clickable again.
                findDone();
            }
            DialogUtils.dismiss(dialog);
            ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
        });
    }

    /**
     * Ten-second countdown with one-second ticks, shared by every find-robot tap and cancelled in
     * onDestroy.
     */
    CountDownTimer timer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a remaining 8500 ms shows as 8 seconds.
            tv_timer.setText(millisUntilFinished / 1000 + " " + getString(R.string.setting_aty_second));
        }

        @Override
        public void onFinish() {
            findDone();
        }
    };


    /**
     * Reached from both the timer's finish and a failed find request. It undoes exactly what the
     * find tap set: clickable row and visible countdown text.
     */
    public void findDone() {
        rl_findRobot.setClickable(true);
        tv_timer.setVisibility(View.GONE);
    }


    public void setReset() {
        RequestCenter.setDeviceReset(iotId, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse myResponse) {
                // The reset flag is stored before MainActivity is started and this screen is
                // finished.
                SpUtils.saveBoolean(context, Constants_.KEY_IS_FAC_RESET, true);
                Intent intent = new Intent(SettingActivity_900.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                // Only the failure path dismisses the loading dialog here; on success the screen
                // is finished instead.
                handler.post(() -> {
                    DialogUtils.dismiss(dialog);
                    ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                });
            }
        });
    }

    /**
     * All three options are cleared first, so at most one stays selected. The value mapping is 1
     * soft, 0 standard, 2 strong. Any other value leaves all three unselected and the water label
     * unchanged.
     */
    public void initStatus(int status) {
        tv_standard.setSelected(false);
        image_standard.setSelected(false);
        tv_soft.setSelected(false);
        image_soft.setSelected(false);
        tv_strong.setSelected(false);
        image_strong.setSelected(false);
        switch (status) {
            case 1:
                tv_soft.setSelected(true);
                image_soft.setSelected(true);
                tv_water.setText(waterIds[0]);
                break;
            case 0:
                tv_standard.setSelected(true);
                image_standard.setSelected(true);
                tv_water.setText(waterIds[1]);
                break;
            case 2:
                tv_strong.setSelected(true);
                image_strong.setSelected(true);
                tv_water.setText(waterIds[2]);
                break;
        }
    }

    private void initSmallText() {
        // Numeric values are shown as plain numbers. The language label comes from
        // DisplayUtil.getLanguage, using the beep type value.
        tv_fan.setText(String.valueOf(fanSpeed));
        tv_voice.setText(String.valueOf(voiceNum));
        tv_side_speed.setText(String.valueOf(sideSpeed));
        tv_language.setText(DisplayUtil.getLanguage(this, beep_type));
    }

    /**
     * Redraws the whole do-not-disturb block from beepNoDisturb: switch state, time row
     * visibility, and both times joined with " : ".
     */
    private void initNoDisturbSwitch() {
        tv_silent_switch.setSelected(beepNoDisturb.isSwitch());
        ll_silent_time.setVisibility(beepNoDisturb.isSwitch() ? View.VISIBLE : View.GONE);
        String tempStartTime = beepNoDisturb.getFormatStartHour() + " : " + beepNoDisturb.getFormatStartMinute();
        tv_silent_start_time.setText(tempStartTime);
        String tempEndTime = beepNoDisturb.getFormatEndHour() + " : " + beepNoDisturb.getFormatEndMinute();
        tv_silent_end_time.setText(tempEndTime);
    }

    private void initCarpet(int status) {
        // carpetMode changes only here, that is, on load and after a confirmed set, and it decides
        // what the next carpet tap sends.
        carpetMode = status;
        tv_catpet_switch.setSelected(status == 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data is applied, so backing out of a child screen leaves both the
        // field and the label unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_FAN_POWER) {//最大吸力
                // Missing extras read as 0. Storing the value in the field makes the next launch
                // of the same screen start from it.
                int progress = data.getIntExtra(TAG_PROGRESS, 0);
                tv_fan.setText(String.valueOf(progress));
                fanSpeed = progress;
            } else if (requestCode == REQUEST_CODE_VOICE) {//语音
                int progress = data.getIntExtra(TAG_PROGRESS, 0);
                tv_voice.setText(String.valueOf(progress));
                voiceNum = progress;
            } else if (requestCode == REQUEST_CODE_SIDE_BRUSH) {//边刷
                int progress = data.getIntExtra(TAG_PROGRESS, 0);
                tv_side_speed.setText(String.valueOf(progress));
                sideSpeed = progress;
            } else if (requestCode == REQUEST_CODE_LANGUAGE) {//语言
                // The language screen returns its choice under the same progress key. It is kept
                // as beep_type and shown through DisplayUtil.getLanguage, like on initial load.
                int progress = data.getIntExtra(TAG_PROGRESS, 0);
                tv_language.setText(DisplayUtil.getLanguage(this, progress));
                beep_type = progress;
            }
        }
    }

}

/*
 * Lets the user view and change settings of one bound device, either through its cloud property
 * API or by opening other screens. The product key, device IDs and last known property values are
 * read from SpUtils and drawn into the views. Then a sticky PropertyEvent subscription keeps them
 * in step with what the device reports. Each change clears the shared params map, fills it with
 * the IoT ID, a JSON items object, an int tag and often the requested value, and sends it through
 * RequestManager. onResponse and onFailure post back through WeakHandler, read the tag from the
 * request's params, and commit or roll back the matching field.
 */
package com.brilerel.robot.activity;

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

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.event.PropertyEvent;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for most rows and as the request listener for property and rename
 * requests. The factory reset passes its own anonymous listener instead.
 */
public class SettingActivity_786 extends BaseActivity implements View.OnClickListener, MyRequestListener {
    private final String TAG = SettingActivity_786.class.getSimpleName();
    Context context;
    RelativeLayout rl_findRobot, rl_carpet, rl_fanPower;
    Dialog dialog;
    String iotId;
    RequestManager requestManager;
    /**
     * One map is shared by every request. Each send clears it and refills it, and the callbacks
     * read the tag and extra value back through request.getParams().
     */
    HashMap<String, Object> params;
    /**
     * Request callbacks post their view updates through this handler, so UI work runs on the main
     * looper rather than the callback thread.
     */
    WeakHandler wh = new WeakHandler();
    TextView tv_devNick, tv_soft, tv_standard, tv_strong, tv_timer, tv_water, tv_carpet_switch, tv_fanPower,tv_fan_percent;
    String devName, nickName, name;
    /**
     * Size for the rename and reset dialogs: 300dp wide, converted to pixels in initData, with
     * content-sized height.
     */
    int width, height;

    AlertDialog nameDialog, facResetDialog;
    /**
     * Last known device property values. lastProgress holds the fan slider value before a drag and
     * mProgress the value it was released at.
     */
    int waterTankControl, maxMode, workMode, ownerId, carpetControl, fanPower,lastProgress,mProgress;
    LinearLayout ll_fanPower, ll_water;
    ImageView image_soft, image_standard, image_strong;
    String productKey;
    SeekBar sb_pan_adjust;//风扇调节
    View line;

    /**
     * A 10 second countdown, ticking each second, shown while the find request is active. Integer
     * division drops the remainder, so 9400 ms shows "9 s".
     */
    CountDownTimer timer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tv_timer.setText(millisUntilFinished / 1000 + " s");
        }

        @Override
        public void onFinish() {
            // Re-enables the find row once the countdown ends, even after a successful request.
            findDone();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initView must run first: it sets context and productKey and looks up the views, and
        // initData uses all three.
        initView();
        initData();
    }

    public void initData() {
        width = DisplayUtil.dip2px(context, 300);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params = new HashMap<>();
        requestManager = new RequestManager();

        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        ownerId = SpUtils.getInt(context, Constants_.KEY_OWNER);
        devName = SpUtils.getSpString(context, "DevName");
        nickName = SpUtils.getSpString(context, "DevNick");
        if (!TextUtils.isEmpty(nickName)) {
            tv_devNick.setText(nickName);
        } else {
            tv_devNick.setText(devName);
        }
        // Property keys are prefixed with devName, so each device keeps its own cached values.
        waterTankControl = SpUtils.getInt(context, devName + Constants_.KEY_WATER_TANK_CONTROL);
        maxMode = SpUtils.getInt(context, devName + Constants_.KEY_MAX_MODE);
        workMode = SpUtils.getInt(context, devName + Constants_.KEY_WORK_MODE);
        carpetControl = SpUtils.getInt(context, devName + Constants_.KEY_CARPET_CONTROL);
        fanPower = SpUtils.getInt(context, devName + Constants_.KEY_FAN_POWER);

        // The carpet row stays hidden unless the product matches. For the third key it is shown
        // only when the cached carpetControl isn't 100.
        if (productKey.equals(Constants_.PRODUCT_KEY_781) || productKey.equals(Constants_.PRODUCT_KEY_V500) || (productKey.equals("a2XE4xa4otm") && carpetControl != 100)) {
            rl_carpet.setVisibility(View.VISIBLE);
            tv_carpet_switch.setSelected(carpetControl == 1);
        }
        setStatus(workMode, maxMode, fanPower, waterTankControl);
        // Sticky subscriber: the last PropertyEvent posted is delivered as soon as it registers.
        // Views must already exist, because onPropertyChange calls setStatus. It registers after
        // the cached values are read, so the device state is applied over them.
        EventBus.getDefault().register(this);
    }

    /**
     * Redraws the water level and fan power controls. workMode and maxMode are accepted so every
     * caller passes the full state, but only the water and fan values change views here.
     */
    public void setStatus(int workMode, int maxMode, int fanPower, int waterTankControl) {
        // 100 is drawn as the standard level (0), so the standard row and label are selected.
        if (waterTankControl == 100) {
            waterTankControl = 0;
        }
        image_soft.setSelected(waterTankControl == 1);
        image_standard.setSelected(waterTankControl == 0);
        image_strong.setSelected(waterTankControl == 2);
        tv_soft.setSelected(waterTankControl == 1);
        tv_standard.setSelected(waterTankControl == 0);
        tv_strong.setSelected(waterTankControl == 2);
        // default covers 0 and any value other than 1 or 2. For example, 3 selects no row but the
        // label still says standard.
        switch (waterTankControl) {
            default:
                tv_water.setText(R.string.arrays_standard);
                break;
            case 1:
                tv_water.setText(R.string.arrays_soft);
                break;
            case 2:
                tv_water.setText(R.string.arrays_strong);
                break;
        }
        // Changing the progress in code also fires onProgressChanged, which rewrites
        // tv_fan_percent and sets mProgress to this value.
        sb_pan_adjust.setProgress(fanPower);
        tv_fanPower.setText(getString(R.string.hundred_percent_hao, fanPower));
        tv_fan_percent.setText(getString(R.string.hundred_percent_hao, fanPower));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // context must be set before any SpUtils read or dialog creation below.
        context = this;
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        ImageView imageBack = (ImageView) findViewById(R.id.image_back);
        RelativeLayout rlFacReset = (RelativeLayout) findViewById(R.id.rl_facReset);
        RelativeLayout rlRobotName = (RelativeLayout) findViewById(R.id.rl_robotName);
        RelativeLayout rlConsume = (RelativeLayout) findViewById(R.id.rl_consume);
        RelativeLayout rlTiming = (RelativeLayout) findViewById(R.id.rl_timing);
        RelativeLayout rlWater = (RelativeLayout) findViewById(R.id.rl_water);
        RelativeLayout rlSoft = (RelativeLayout) findViewById(R.id.rl_soft);
        RelativeLayout rlStandard = (RelativeLayout) findViewById(R.id.rl_standard);
        RelativeLayout rlStrong = (RelativeLayout) findViewById(R.id.rl_strong);
        RelativeLayout rlHistory = (RelativeLayout) findViewById(R.id.rl_history);
        rl_fanPower = (RelativeLayout) findViewById(R.id.rl_fan_adjust);

        rlWater.setOnClickListener(this);
        rlTiming.setOnClickListener(this);
        rlConsume.setOnClickListener(this);
        rlFacReset.setOnClickListener(this);
        rlRobotName.setOnClickListener(this);
        rlSoft.setOnClickListener(new MyWaterListener());
        rlStandard.setOnClickListener(new MyWaterListener());
        rlStrong.setOnClickListener(new MyWaterListener());
        rlHistory.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        rl_fanPower.setOnClickListener(this);
        
        line = findViewById(R.id.line);
        sb_pan_adjust = (SeekBar) findViewById(R.id.sb_fan_adjust);

        // Product keys 320 and 420 classic have no history row.
        if (productKey.equals(Constants_.PRODUCT_KEY_320) || productKey.equals(Constants_.PRODUCT_KEY_420_CLASSIC)) {
            rlHistory.setVisibility(View.GONE);
        }
     
        // V500 shows the fan power row and its divider in place of the water row.
        if (productKey.equals(Constants_.PRODUCT_KEY_V500)) {
            rlWater.setVisibility(View.GONE);
            rl_fanPower.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }

        tv_devNick = (TextView) findViewById(R.id.tv_devName);
        tv_soft = (TextView) findViewById(R.id.tv_soft);
        tv_standard = (TextView) findViewById(R.id.tv_standard);
        tv_strong = (TextView) findViewById(R.id.tv_strong);
        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        ll_fanPower = (LinearLayout) findViewById(R.id.ll_fan_adjust);

        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        rl_carpet = (RelativeLayout) findViewById(R.id.rl_carpet);

        tv_timer = (TextView) findViewById(R.id.tv_timer);
        image_soft = (ImageView) findViewById(R.id.image_soft);
        image_standard = (ImageView) findViewById(R.id.image_standard);
        image_strong = (ImageView) findViewById(R.id.image_strong);
        tv_water = (TextView) findViewById(R.id.tv_water);
        tv_carpet_switch = (TextView) findViewById(R.id.tv_carpet_switch);
        
        rl_findRobot.setOnClickListener(this);
        rl_carpet.setOnClickListener(this);

        // One loading dialog is shared by every request. Each callback dismisses it.
        dialog = DialogUtils.createLoadingDialog_(context);
        tv_fanPower = (TextView) findViewById(R.id.tv_fan_power);
        tv_fan_percent = (TextView) findViewById(R.id.tv_fan_percent);
        sb_pan_adjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_fan_percent.setText(getString(R.string.hundred_percent_hao, progress));
                // Tracks the slider on every step, but nothing is sent until the user lets go.
                mProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The value before dragging, restored when the fan request fails or returns a
                // non-200 code.
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One request per drag, sent on release. For example, a release at 45 sends
                // {"FanPower":45} with 45 as the extra value.
                dialog.show();
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                JSONObject jsonObject = JSONObject.parseObject("{\"FanPower\":" + mProgress + "}");
                params.put(Constants_.KEY_ITEMS, jsonObject);
                params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_FAN_POWER);
                params.put(Constants_.KEY_EXTRA, mProgress);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, SettingActivity_786.this);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.rl_robotName:
                showRenameDialog();
                break;
            case R.id.rl_facReset:
                // Only an owner value of 1 may start a factory reset. Anyone else gets a toast.
                if (ownerId == 1) {
                    showFacResetDialog();
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_consume:
                startActivity(new Intent(this, ConsumesActivity.class));
                break;
            case R.id.rl_timing:
                startActivity(new Intent(this, ClockingActivity_ali.class));
                break;
            case R.id.rl_findRobot:
                // The row stays unclickable until the countdown ends or the request fails, which
                // stops repeat find requests.
                timer.start();
                rl_findRobot.setClickable(false);
                tv_timer.setVisibility(View.VISIBLE);
                JSONObject jsonObject = JSONObject.parseObject("{\"FindRobot\":1}");
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                params.put(Constants_.KEY_ITEMS, jsonObject);
                params.put(Constants_.KEY_TAG, Constants_.VALUE_FIND_ROBOT);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
                break;
            case R.id.rl_carpet:
                dialog.show();
                // The flipped value is sent: 0 becomes 1, and any other value (1, 100) becomes 0.
                // carpetControl takes it on a 200 reply.
                // tv_carpet_switch changes only when the device reports CarpetControl.
                int carpet = carpetControl == 0 ? 1 : 0;
                JSONObject carpetObj = JSONObject.parseObject("{\"CarpetControl\":" + carpet + "}");
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                params.put(Constants_.KEY_ITEMS, carpetObj);
                params.put(Constants_.KEY_EXTRA, carpet);
                params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_CARPET);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
                break;
            case R.id.rl_fan_adjust:
                // Shows or hides the fan slider panel, which stays collapsed until the row is
                // tapped.
                ll_fanPower.setVisibility(ll_fanPower.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.rl_history:
                startActivity(new Intent(this, HistoryActivity_.class));
                break;
            case R.id.rl_suction:
                // canChange blocks the toggle in work modes 0, 5 and 8. In those modes a toast is
                // shown and nothing is sent.
                if (canChange(workMode)) {
                    dialog.show();
                    // Flips the mode: 0 becomes 1, and any other value becomes 0. maxMode takes
                    // the new value only on a 200 reply.
                    int max = maxMode == 0 ? 1 : 0;
                    JSONObject jsonObject1 = JSONObject.parseObject("{\"MaxMode\":" + max + "}");
                    params.clear();
                    params.put(Constants_.KEY_IOT_ID, iotId);
                    params.put(Constants_.KEY_ITEMS, jsonObject1);
                    params.put(Constants_.KEY_EXTRA, max);
                    params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_MAX);
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_can_not));
                }
                break;
            case R.id.rl_water:
                // Shows or hides the three water level rows.
                ll_water.setVisibility(ll_water.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * Maps each water level row to its device value (soft 1, standard 0, strong 2), the same
     * mapping setStatus draws from.
     */
    class MyWaterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The initial 1 is kept only if the clicked view is none of the three rows.
            int level = 1;
            switch (v.getId()) {
                case R.id.rl_soft:
                    // Tapping the level already selected sends nothing.
                    if (image_soft.isSelected()) {
                        return;
                    }
                    level = 1;
                    break;
                case R.id.rl_standard:
                    if (image_standard.isSelected()) {
                        return;
                    }
                    level = 0;
                    break;
                case R.id.rl_strong:
                    if (image_strong.isSelected()) {
                        return;
                    }
                    level = 2;
                    break;
            }
            dialog.show();
            MyLog.e(TAG, "onClick level = " + level);
            JSONObject jsonObject2 = JSONObject.parseObject("{\"WaterTankContrl\":" + level + "}");
            params.clear();
            params.put(Constants_.KEY_IOT_ID, iotId);
            params.put(Constants_.KEY_ITEMS, jsonObject2);
            // The level is sent again as the extra value, because onResponse reads it from there
            // to set waterTankControl on a 200 reply.
            params.put(Constants_.KEY_EXTRA, level);
            params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_WATER);
            requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, SettingActivity_786.this);
        }
    }

    /**
     * 机器人上报的属性
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPropertyChange(PropertyEvent propertyEvent) {
        // Each reported property is a nested object whose number sits under KEY_VALUE. Keys absent
        // from this event keep their old values.
        JSONObject jsonObject = propertyEvent.getJson();
        MyLog.e("MapActivity_786", "onPropertyChange " + jsonObject.toJSONString());
        // Each key found is applied: MaxMode, WaterTankControl, WorkMode, FanPower and
        // CarpetControl. getIntValue gives 0 when the value field is absent.
        if (jsonObject.containsKey(Constants_.KEY_MAX_MODE)) {
            maxMode = jsonObject.getJSONObject(Constants_.KEY_MAX_MODE).getIntValue(Constants_.KEY_VALUE);
        }
        if (jsonObject.containsKey(Constants_.KEY_WATER_TANK_CONTROL)) {
            waterTankControl = jsonObject.getJSONObject(Constants_.KEY_WATER_TANK_CONTROL).getIntValue(Constants_.KEY_VALUE);
        }
        if (jsonObject.containsKey(Constants_.KEY_WORK_MODE)) {
            workMode = jsonObject.getJSONObject(Constants_.KEY_WORK_MODE).getIntValue(Constants_.KEY_VALUE);
        }
        if (jsonObject.containsKey(Constants_.KEY_FAN_POWER)) {
            fanPower = jsonObject.getJSONObject(Constants_.KEY_FAN_POWER).getIntValue(Constants_.KEY_VALUE);
        }
        if (jsonObject.containsKey(Constants_.KEY_CARPET_CONTROL)) {
            carpetControl = jsonObject.getJSONObject(Constants_.KEY_CARPET_CONTROL).getIntValue(Constants_.KEY_VALUE);
            // The carpet switch changes only here, from the device's own report.
            tv_carpet_switch.setSelected(carpetControl == 1);
        }
        // Runs on every event, even when no known key was present, and then only redraws the
        // current values.
        setStatus(workMode, maxMode, fanPower, waterTankControl);
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        wh.post(() -> {
            // Rename requests carry no tag, so the tag is checked first. Without a tag, only the
            // dismiss and toast below run.
            if (((HashMap<String, Object>) request.getParams()).containsKey(Constants_.KEY_TAG)) {
                int tag = (int) request.getParams().get(Constants_.KEY_TAG);
                if (tag == Constants_.VALUE_FIND_ROBOT) {
                    findDone();
                } else if (tag == Constants_.VALUE_SET_FAN_POWER) {
                    // Rolls the fan back to the pre-drag value. For example, dragging from 40 to
                    // 70 and failing puts the slider and labels back at 40.
                    fanPower = lastProgress;
                    setStatus(workMode, maxMode, fanPower, waterTankControl);
                }
            }
            // For every failed request the loading dialog is closed and the same network error
            // toast is shown.
            DialogUtils.dismiss(dialog);
            ToastUtils.showToast(context, getString(R.string.setting_aty_network_error));
        });
    }

    @Override
    public void onResponse(final IoTRequest request, final IoTResponse response) {
        // Path and code are read on the callback thread. Only the view work is posted.
        final String path = request.getPath();
        final int code = response.getCode();
        wh.post(() -> {
            // The rename dialog closes only on a 200 reply. Otherwise the server's message is
            // shown and the dialog stays open so the user can retry.
            if (path.equals(Constants_.PATH_SET_DEV_NICK_NAME)) {
                if (code == 200) {
                    AlertDialogUtils.dismiss(nameDialog);
                    tv_devNick.setText(name);
                    // Saving as DevNick makes initData show the new name the next time the screen
                    // opens.
                    SpUtils.saveString(context, "DevNick", name);
                    ToastUtils.showToast(context, getString(R.string.device_utils_reName_suc));
                } else {
                    ToastUtils.showToast(context, response.getLocalizedMsg());
                }
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                // Every PATH_SET_PROPERTIES request must put an int under KEY_TAG, because it is
                // unboxed here with no null check. For the water, max and carpet tags, KEY_EXTRA
                // must also be an int.
                int tag = (int) request.getParams().get(Constants_.KEY_TAG);
                if (tag == Constants_.VALUE_SET_WATER) {
                    if (code == 200) {
                        waterTankControl = (int) request.getParams().get(Constants_.KEY_EXTRA);
                        MyLog.e(TAG, "onResponse waterTankControl = " + waterTankControl);
                        setStatus(workMode, maxMode, fanPower, waterTankControl);
                    }
                } else if (tag == Constants_.VALUE_SET_MAX) {
                    if (code == 200) {
                        maxMode = (int) request.getParams().get(Constants_.KEY_EXTRA);
                        setStatus(workMode, maxMode, fanPower, waterTankControl);
                    }
                } else if (tag == Constants_.VALUE_FIND_ROBOT) {
                    // A 200 reply leaves the countdown running, so the row unlocks only when
                    // onFinish calls findDone.
                    if (code != 200) {
                        findDone();
                    }
                } else if (tag == Constants_.VALUE_SET_FAN_POWER){
                    // mProgress still holds the released value, because nothing else changes the
                    // slider while the loading dialog is up.
                    if (code == 200){
                        fanPower = mProgress;
                    }else{
                        fanPower = lastProgress;
                    }
                    setStatus(workMode,maxMode,fanPower,waterTankControl);
                }else if (tag == Constants_.VALUE_SET_CARPET) {
                    if (code == 200) {
                        // Only the field changes here. The switch view waits for the device to
                        // report CarpetControl.
                        carpetControl = (int) request.getParams().get(Constants_.KEY_EXTRA);
                    }
                }
                // The dialog is closed for every property request, whatever the tag or code.
                DialogUtils.dismiss(dialog);
            } else if (path.equals(Constants_.PATH_DEVICE_RESET)) {

            }
        });
    }

    /**
     * Called when the countdown ends, when the find request fails, and on a non-200 reply. The
     * timer isn't cancelled here, so its later onFinish simply runs this again.
     */
    public void findDone() {
        rl_findRobot.setClickable(true);
        tv_timer.setVisibility(View.GONE);
    }

    /**
     * Wires the rename dialog's buttons. It runs once, when showRenameDialog first builds the
     * dialog.
     */
    public void initNameView(View inflate) {
        EditText et_name = (EditText) inflate.findViewById(R.id.et_name);
        UserUtils.setInputFilter(et_name);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(nameDialog);
            }
        });
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is stored in a field because onResponse shows and saves it after a 200
                // reply.
                name = et_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_devName_null));
                } else {
                    params.clear();
                    params.put(Constants_.KEY_IOT_ID, iotId);
                    params.put(Constants_.KEY_DEV_NICKNAME, name);
                    requestManager.send(Constants_.PATH_SET_DEV_NICK_NAME, Constants_.API_VERSION_1_0_2, params, SettingActivity_786.this);
                }
            }
        });
        // Clearing the field on dismiss means a reopened dialog starts empty.
        nameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                et_name.setText("");
            }
        });
    }

    /**
     * The dialog and its listeners are built on the first call and reused afterwards, so
     * initNameView isn't repeated.
     */
    public void showRenameDialog() {
        if (nameDialog == null) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.device_name_dialog, null);
            nameDialog = AlertDialogUtils.showDialog(context, inflate, width, height);
            nameDialog.setCanceledOnTouchOutside(false);
            initNameView(inflate);
        } else if (!nameDialog.isShowing()) {
            nameDialog.show();
        }
    }

    public void showFacResetDialog() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.resetfactory_dialog, null);
        if (facResetDialog == null) {
            facResetDialog = AlertDialogUtils.showDialog(context, inflate, width, height);
            facResetDialog.setCanceledOnTouchOutside(false);
        } else if (!facResetDialog.isShowing()) {
            facResetDialog.show();
        }
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(facResetDialog);
            }
        });
        inflate.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(facResetDialog);
                dialog.show();
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                // The reset uses API 1.0.0 and its own listener, so onResponse above leaves
                // PATH_DEVICE_RESET empty.
                requestManager.send(Constants_.PATH_DEVICE_RESET, Constants_.API_VERSION_1_0_0, params, new MyRequestListener() {
                    @Override
                    public void onFailure(final IoTRequest request, final Exception e) {
                        Log.e(TAG, "onFailure e = " + e.toString());
                        wh.post(() -> {
                            DialogUtils.dismiss(dialog);
                            ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                        });
                    }

                    @Override
                    public void onResponse(final IoTRequest request, final IoTResponse response) {
                        Log.e(TAG, "onResponse " + String.valueOf(response.getCode()));
                        // On 200 the loading dialog stays up for 2 seconds before goToMain runs.
                        // Any other code posts a timeout toast instead.
                        if (response.getCode() == 200) {
                            wh.postDelayed(() -> {
                                DialogUtils.dismiss(dialog);
                                goToMain();
                            }, 2000);
                        } else {
                            wh.post(() -> {
                                DialogUtils.dismiss(dialog);
                                ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Records in SpUtils that a factory reset happened before opening MainActivity. finish removes
     * this screen from the back stack.
     */
    public void goToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        SpUtils.saveBoolean(context, Constants_.KEY_IS_FAC_RESET, true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops sticky event delivery. Cancelling the timer stops onFinish from touching views
        // after destruction.
        EventBus.getDefault().unregister(this);
        timer.cancel();
    }

    /**
     * Returns false for work modes 0, 5 and 8 and true for all others; for example, 3 gives true.
     */
    public boolean canChange(int work) {
        if (work == 0 || work == 5 || work == 8) {
            return false;
        } else {
            return true;
        }
    }
}

/*
 * Settings screen for a cleaning robot that reads the selected device's identity from shared
 * preferences, shows its name and work mode, and sends command messages to it through the AC cloud
 * binding manager. The suction row depends on two shared flags, canChange and isMaxMode; these are
 * refreshed from a status poll in onResume, from pushed property updates, and from the reply to a
 * suction command, and each refresh goes through initStates. Pushed updates arrive only after
 * onResume has created the receiver and a later window-focus gain has subscribed to the device and
 * registered it. Factory reset sends a command and, if that command fails, checks the account's
 * device list to decide whether the reset took effect. The isStopped flag set in onStop makes most
 * late callbacks return without touching the UI.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.PropertyInfo;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.RobotReNameUtils;
import com.brilerel.robot.utils.SettingUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity_430 extends BaseActivity implements View.OnClickListener {
    private final String TAG = SettingActivity_430.class.getSimpleName();
    private ImageView image_back;
    private TextView tv_devName;
    private TextView tv_mode;
    private TextView tv_timer;
    private TextView consume_condition;
    private View water_control_line;
    private View ota_update_line;
    private TextView tv_suction_switch;
    private RelativeLayout rl_voice;
    private RelativeLayout rl_suction;
    private RelativeLayout rl_light;
    private RelativeLayout rl_task;
    private RelativeLayout rl_consume;
    private RelativeLayout rl_robotName;
    private RelativeLayout rl_history;
    private RelativeLayout rl_facReset;
    private RelativeLayout rl_cleanMode;
    private RelativeLayout rl_findRobot;
    private RelativeLayout rl_plan;
    private RelativeLayout rl_random;
    private RelativeLayout rl_mode;
    private RelativeLayout rl_ota;
    private RelativeLayout rl_water_control;
    private long deviceId;
    private Dialog dialog;
    private String devName;
    private LinearLayout radioGroup;
    private ImageView image_plan;
    private ImageView image_random;
    private Intent intent_clock;
    private String physicalDeviceId;
    private String subdomain;
    /**
     * Attempt counter for listDevices; reset to 0 before the first call so that at most two list
     * requests are made.
     */
    private int index;
    /**
     * Owner id read from preferences; renaming and factory reset are offered only when it equals
     * the signed-in userId.
     */
    private long owner;
    private long userId;
    private ACDeviceDataMgr.PropertyReceiver myPropertyReceiver;
    /**
     * True only when the latest status allows a suction change: DeviceUtils.canChange accepts the
     * work mode and the sweeping-mode value is non-zero.
     */
    private boolean canChange;
    /**
     * Last known suction state; the suction click sends the opposite value, so a stale flag makes
     * the click send the current state again.
     */
    private boolean isMaxMode;
    private Context context;
    private EditText et_name;
    private TextView textView1;
    private Dialog alertDialog;
    private Dialog resetDialog;
    /**
     * Set in onStop and cleared in onResume; callbacks check it so they skip UI updates after the
     * screen has stopped.
     */
    private boolean isStopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before getDeviceInfo because it sets context, which the SpUtils reads
        // use, and looks up the views that getDeviceInfo writes into.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        getDeviceInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;

        // Polls the device once on every resume so the suction row reflects the robot's current
        // state, even with no property push.
        getWorkStatus();
        // Unregisters any receiver left from an earlier resume before it is replaced, so the old
        // instance stops receiving updates.
        if (myPropertyReceiver != null) {
            AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
        }
        // Only created here; registerMsg registers it after a successful subscribe, and onStop
        // unregisters it and sets it to null.
        myPropertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String destinationDeviceId, long ownerId, String property) {
                if (isStopped) {
                    return;
                }
                Gson gson = new Gson();
                PropertyInfo propertyInfo = gson.fromJson(property, PropertyInfo.class);
                if (propertyInfo != null) {
                    // Uses the same rule as the status poll, taking the pushed work pattern and
                    // sweeping mode instead of reply bytes.
                    canChange = DeviceUtils.canChange(subdomain, propertyInfo.getWork_pattern()) && propertyInfo.getSweeping_mode() != 0;
                    int suction = propertyInfo.getVacuum_cleaning();
                    // A pushed vacuum value of 1 means max mode; any other value, including 0,
                    // clears it.
                    isMaxMode = suction == 1;
                    initStates(isMaxMode);
                }
            }
        };
    }

    /**
     * 查询当前机器人的工作状态
     */
    public void getWorkStatus() {
        // Status poll with message code 65 and a single zero byte; the reply is decoded in
        // success.
        ACDeviceMsg pollSportMsg = new ACDeviceMsg(65, new byte[]{(byte) 0x00});
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, pollSportMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg output) {
                byte[] content = output.getContent();
                byte workMode = content[0];
                // Reply byte 0 is passed to DeviceUtils.canChange as the work mode, and byte 2
                // must be non-zero; the reply must carry at least four bytes or the array reads
                // fail.
                canChange = DeviceUtils.canChange(subdomain, workMode) && content[2] != 0;
                // Reply byte 3 equal to 0x01 sets max mode, and any other value clears it.
                isMaxMode = content[3] == (byte) 0x01;
                initStates(isMaxMode);
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    /**
     * 根据吸力开关的状态，初始化吸力状态
     *
     * @param isMaxMode
     */
    public void initStates(boolean isMaxMode) {
        // Saves the state under a key built from physicalDeviceId plus "isMaxMode", so each robot
        // keeps its own stored value.
        SpUtils.saveBoolean(context, physicalDeviceId + "isMaxMode", isMaxMode);
        // The selected state of the suction label shows max mode; unlike the callbacks that call
        // it, this method does not check isStopped.
        tv_suction_switch.setSelected(isMaxMode);
    }

    /**
     * 获取机器设备信息
     */
    private void getDeviceInfo() {
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");
        devName = SpUtils.getSpString(context, "devName");
        deviceId = SpUtils.getLong(context, "deviceId");
        owner = SpUtils.getLong(context, "owner");
        userId = AC.accountMgr().getUserId();

        // If no stored name exists, a display name is derived from physicalDeviceId through
        // UserUtils.exChange.
        if (TextUtils.isEmpty(devName)) {
            String exchange_name = UserUtils.exChange(physicalDeviceId);
            tv_devName.setText(exchange_name);
        } else {
            tv_devName.setText(devName);
        }

        // The stored work mode is keyed per device; values 100 and 6 select the plan display, 3
        // selects random, and any other value leaves the text and icons as the layout set them.
        int workMode = SpUtils.getInt(context, physicalDeviceId + "workMode");
        if (workMode == 100 || workMode == 6) {//规划
            tv_mode.setText(getString(R.string.map_aty_plan_mode));
            image_plan.setSelected(true);
            image_random.setSelected(false);
        } else {
            if (workMode == 3) {//随机
                tv_mode.setText(getString(R.string.map_aty_random));
                image_plan.setSelected(false);
                image_random.setSelected(true);
            }
        }
    }

    private void initView() {
        context = this;
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_suction_switch = (TextView) findViewById(R.id.tv_suction_switch);
        tv_devName = (TextView) findViewById(R.id.tv_devName);
        consume_condition = (TextView) findViewById(R.id.consume_condition);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
        rl_light = (RelativeLayout) findViewById(R.id.rl_light);
        rl_task = (RelativeLayout) findViewById(R.id.rl_timing);//定时模式
        rl_consume = (RelativeLayout) findViewById(R.id.rl_consume);
        rl_facReset = (RelativeLayout) findViewById(R.id.rl_facReset);
        rl_robotName = (RelativeLayout) findViewById(R.id.rl_robotName);

        rl_water_control = (RelativeLayout) findViewById(R.id.rl_water);
        // Hides the water-control and OTA rows together with their divider lines; neither row gets
        // a click listener in setListener.
        rl_water_control.setVisibility(View.GONE);
        rl_ota = (RelativeLayout) findViewById(R.id.rl_ota);
        rl_ota.setVisibility(View.GONE);
        water_control_line = (View) findViewById(R.id.water_control_line);
        water_control_line.setVisibility(View.GONE);
        ota_update_line = (View) findViewById(R.id.ota_update_line);
        ota_update_line.setVisibility(View.GONE);

        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_suction = (RelativeLayout) findViewById(R.id.rl_suction);
        rl_cleanMode = (RelativeLayout) findViewById(R.id.rl_cleanMode);
        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        radioGroup = (LinearLayout) findViewById(R.id.radioGroup);
        image_plan = (ImageView) findViewById(R.id.image_plan);
        image_random = (ImageView) findViewById(R.id.image_random);
        rl_plan = (RelativeLayout) findViewById(R.id.rl_plan);
        rl_random = (RelativeLayout) findViewById(R.id.rl_random);
        // A single loading dialog is created here and reused by every command that waits for a
        // device reply.
        dialog = DialogUtils.createLoadingDialog_(this.context);
        setListener();
    }

    public void setListener() {
        image_back.setOnClickListener(this);
        rl_voice.setOnClickListener(this);
        rl_light.setOnClickListener(this);
        rl_task.setOnClickListener(this);
        rl_consume.setOnClickListener(this);
        rl_facReset.setOnClickListener(this);
        rl_robotName.setOnClickListener(this);
        rl_history.setOnClickListener(this);
        rl_suction.setOnClickListener(this);
        rl_cleanMode.setOnClickListener(this);
        rl_findRobot.setOnClickListener(this);
        rl_plan.setOnClickListener(this);
        rl_random.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回键
            case R.id.image_back:
                finish();
                break;
            // 清扫模式
            case R.id.rl_cleanMode:
                // Only the clean-mode radio group is passed on, so what this row does on screen is
                // up to SettingUtils.setCleanMode.
                SettingUtils.setCleanMode(radioGroup);
                break;
            // 工作模式-规划
            case R.id.rl_plan:
                // The plan and random cases make the same call with the icons swapped: the first
                // icon is the one being chosen and the second is the other, with the matching mode
                // label.
                SettingUtils.setPlanOrRandom(context, image_plan, image_random, tv_mode, getString(R.string.map_aty_plan_mode), physicalDeviceId);
                break;
            // 工作模式-随机
            case R.id.rl_random:
                SettingUtils.setPlanOrRandom(context, image_random, image_plan, tv_mode, getString(R.string.map_aty_random), physicalDeviceId);
                break;
            // 寻找机器人
            case R.id.rl_findRobot:
                // The loading dialog is shown before the command is sent; SettingUtils.doFindRobot
                // receives the dialog and is left to dismiss it.
                dialog.show();
                ACDeviceMsg msgFindRobot = new ACDeviceMsg(70, new byte[]{(byte) 0x0b});
                SettingUtils.doFindRobot(subdomain, physicalDeviceId, msgFindRobot, dialog, context, rl_findRobot, tv_timer);
                break;
            // 清扫历史
            case R.id.rl_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            // 吸力控制
            case R.id.rl_suction:
                if (canChange) {
                    // Sends the opposite of the current state: in max mode it sends code 72 with
                    // bytes 0x00, 0x00, otherwise 0x01, 0x01; the reply's first byte then confirms
                    // the new state.
                    ACDeviceMsg msg1 = isMaxMode ? new ACDeviceMsg(72, new byte[]{(byte) 0x00, (byte) 0x00,}) : new ACDeviceMsg(72, new byte[]{(byte) 0x01, (byte) 0x01,});
                    dialog.show();
                    sendToDeviceWithOption(msg1, physicalDeviceId);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_can_not));
                }
                break;
            // 定时模式
            case R.id.rl_timing:
                intent_clock = new Intent(this, ClockingActivity.class);
                startActivity(intent_clock);
                break;
            // 消耗品
            case R.id.rl_consume:
                startActivity(new Intent(this, ConsumesActivity.class));
                break;
            // 机器人重命名
            case R.id.rl_robotName:
                // Renaming is allowed only for the device owner; everyone else gets the admin-only
                // toast.
                if (owner == userId) {
                    RobotReNameUtils.getInstance().initDialogName(context, deviceId, tv_devName, subdomain);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            // 恢复出厂设置
            case R.id.rl_facReset:
                if (owner == userId) {
                    // Inflates the confirmation layout and routes its cancel and confirm buttons
                    // back into this onClick through initFacResetView.
                    View outerView = LayoutInflater.from(context).inflate(R.layout.resetfactory_dialog, null);
                    resetDialog = DialogUtils.showUnifyDialog(context, outerView);
                    resetDialog.setCanceledOnTouchOutside(false);
                    initFacResetView(outerView);
                    resetDialog.show();
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }

                break;
            // 取消
            case R.id.tv_cancel:
                resetDialog.dismiss();
                break;
            // 确定
            case R.id.tv_confirm:
                resetDialog.dismiss();
                dialog.show();
                // The reset command is code 79 with a single 0x01 byte, sent to the same device as
                // every other command.
                ACDeviceMsg resetMsg = new ACDeviceMsg(79, new byte[]{(byte) 0x01});
                sendToDeviceFactoryReset(resetMsg, physicalDeviceId);
                break;
            default:
                break;
        }
    }

    /**
     * 发送吸尘指令
     *
     * @param actionMsg
     */
    public void sendToDeviceWithOption(ACDeviceMsg actionMsg, String physicalDeviceId) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, actionMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg output) {
                // After onStop the reply is dropped, so the loading dialog is not dismissed and
                // the suction state is not updated.
                if (isStopped) {
                    return;
                }
                DialogUtils.dismiss(dialog);
                int code = output.getCode();
                byte[] content = output.getContent();
                // Only a reply that carries code 72 updates the suction state, and its first byte
                // is read as the new max-mode flag.
                if (code == 72) {
                    isMaxMode = content[0] == (byte) 0x01;
                    initStates(isMaxMode);
                }
            }

            @Override
            public void error(ACException e) {
                DialogUtils.dismiss(dialog);
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    /**
     * 恢复出厂设置指令
     *
     * @param msg
     */
    public void sendToDeviceFactoryReset(ACDeviceMsg msg, String physicalDeviceId) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void error(ACException e) {
                // A failed reset send is not taken as failure: the device list is checked, and if
                // the device is no longer bound the reset is treated as done. index is reset first
                // so listDevices gets its full two attempts.
                index = 0;
                listDevices();
            }

            @Override
            public void success(ACDeviceMsg output) {
                if (isStopped) {
                    return;
                }
                // After a confirmed reset the screen returns to MainActivity, because this
                // device's settings no longer apply.
                goToMain();
            }

        });
    }

    public void initFacResetView(View alertDialog) {
        TextView tv_cancel = (TextView) alertDialog.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) alertDialog.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    public void goToMain() {
        DialogUtils.dismiss(dialog);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity, and finish also closes
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void listDevices() {
        // Example: the reset error sets index to 0, so the first call makes it 1; if that fails, 1
        // < 2 triggers a retry with index 2; if that also fails, the timeout toast is shown.
        index++;
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void error(ACException e) {
                if (index < 2) {
                    listDevices();
                } else {
                    ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                    DialogUtils.dismiss(dialog);
                }
            }

            @Override
            public void success(List<ACUserDevice> output) {
                if (output != null) {
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < output.size(); i++) {
                        list.add(output.get(i).getPhysicalDeviceId());
                    }
                    // If the device is still in the account's list, the reset is treated as not
                    // done and a timeout toast is shown; if it is missing, or the list is null,
                    // the app goes to the main screen.
                    if (list.contains(physicalDeviceId)) {
                        ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                        DialogUtils.dismiss(dialog);
                    } else {
                        goToMain();
                    }
                } else {
                    goToMain();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters and drops the receiver so pushes stop while stopped; onResume builds a new
        // one.
        isStopped = true;
        if (myPropertyReceiver != null) {
            AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
            myPropertyReceiver = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Subscribes every time the window gains focus, including after a dialog closes, so
            // registerMsg can run many times in one visible period.
            registerMsg();
        }
    }

    public void registerMsg() {
        AC.deviceDataMgr().subscribeProperty(subdomain, deviceId, new VoidCallback() {
            @Override
            public void success() {
                // Removes any earlier registration of the receiver before adding it again, because
                // this success callback runs after each focus-driven subscribe.
                AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
                AC.deviceDataMgr().registerPropertyReceiver(myPropertyReceiver);
            }

            @Override
            public void error(ACException e) {
            }
        });
    }
}

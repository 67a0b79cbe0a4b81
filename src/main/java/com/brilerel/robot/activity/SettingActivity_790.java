/*
 * Shows and changes the settings of one cleaning robot through the AC cloud SDK. onCreate finds
 * the views first, because that also sets the context that getDeviceInfo needs to read the cached
 * device identity and last known state from SpUtils. onResume asks the device for its status and
 * builds a property receiver, which registerMsg attaches once the window gains focus. Both paths
 * feed initStatus, which caches and draws the suction and mop-force state. Each toggle sends a
 * one-byte ACDeviceMsg and updates the screen only from the device's reply. A factory reset that
 * fails is checked against the bound-device list.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.accloud.service.ACOTACheckInfo;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACUserDevice;
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.PropertyInfo;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.RobotReNameUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for every settings row and for the Confirm and Cancel buttons
 * of the reset dialog, so onClick dispatches on the view id.
 */
public class SettingActivity_790 extends BaseActivity implements View.OnClickListener {
    private final String TAG = SettingActivity_790.class.getSimpleName();
    private Dialog dialog;
    private RelativeLayout rl_consume, rl_mode, rl_facReset, rl_cleanMode, rl_robotName, rl_history, rl_suction, rl_findRobot;
    private EditText et_name;
    private Dialog resetDialog, alertDialog;
    private ACDeviceDataMgr.PropertyReceiver myPropertyReceiver;
    private TextView tv_devName, tv_timer;
    private Intent intent_clock;
    private long owner, userId, deviceId;
    private ImageView image_back, image_soft, image_strong, image_standard;
    private CountDownTimer timer;
    private RelativeLayout rl_ota;
    private int carpet; //地毯加强 开关 1为开启模式 0为关闭
    private RelativeLayout rl_water_control; //自动调节jiashui
    private RelativeLayout rl_soft, rl_standard, rl_strong, rl_carpet;
    private String physicalDeviceId, subdomain, devName;
    private int battery_level;
    private boolean isMaxMode;
    private TextView tv_carpet_switch;
    private TextView tv_suction_switch; //吸力开关
    private TextView tv_water; //当前的加水模式 ,软 标准 ，强
    /**
     * Only the values 0, 1 and 2 select a water-level row in initStatus; any other value leaves
     * all three rows unselected.
     */
    private int mopForce; //加水模式的标识 0 1 2
    /**
     * Status 8 forces the suction switch off and status 5 forces it on, and in both cases a
     * suction toggle is refused.
     */
    private int curStatus; //当前机器的工作模式
    private Context context;
    /**
     * Counts device-list queries after a failed factory reset; sendToDeviceFactoryReset sets it
     * back to 0 before the first query.
     */
    private int index; //设备列表查询次数
    private LinearLayout ll_water;

    private RelativeLayout rl_task; //定时任务
    private RelativeLayout rl_voice, rl_light; //语音控制和 提示音
    private TextView tv_light_switch, tv_voice_switch;
    private boolean isVoiceOn, isLightOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_790);
        initView();
        initTimer();
        getDeviceInfo();
    }

    public void initTimer() {
        // Runs for 10 seconds with a tick each second, and find-robot stays unclickable until it
        // finishes.
        timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so a tick with 9,400 ms left shows 9.
                tv_timer.setText(millisUntilFinished / 1000 + " " + getString(R.string.setting_aty_second));
            }

            @Override
            public void onFinish() {
                // Hides the countdown and makes find-robot clickable again.
                tv_timer.setVisibility(View.GONE);
                rl_findRobot.setClickable(true);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWorkStatus();

        // The receiver is only created here. It starts getting updates once registerMsg runs on
        // window focus, which happens after onResume.
        myPropertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String appKey, long deviceId, String property) {
                // Pushes can arrive after the activity is destroyed, and touching views then must
                // be avoided.
                if (!isDestroyed()) {
                    Gson gson = new Gson();
                    PropertyInfo info = gson.fromJson(property, PropertyInfo.class);
                    if (info != null) {
                        int vacuum_cleaning = info.getVacuum_cleaning();
                        // Only a value of exactly 1 counts as max suction; 0, 2 and any other
                        // value mean normal.
                        isMaxMode = vacuum_cleaning == 1;
                        mopForce = info.getCleaning_cleaning();
                        battery_level = info.getBattery_level();
                        curStatus = info.getWork_pattern();
                        MyLog.e(TAG, "onPropertyReceive isMax " + isMaxMode);
                        MyLog.e(TAG, "onPropertyReceive  vacuum_cleaning  吸尘" + info.getVacuum_cleaning());
                        MyLog.e(TAG, "onPropertyReceive  cleaning_cleaning 洗拖" + info.getCleaning_cleaning());
                        initStatus(isMaxMode, mopForce);
                    }
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the countdown early also makes find-robot clickable again, so the button is not
        // left disabled when the user comes back.
        if (timer != null) {
            timer.cancel();
            rl_findRobot.setClickable(true);
            tv_timer.setText(null);
        }
        // The receiver is unregistered and the field cleared. onResume builds a new receiver.
        if (myPropertyReceiver != null) {
            AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
            myPropertyReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The subscription runs on every focus gain, for example after a dialog closes, not only
        // once.
        if (hasFocus) {
            registerMsg();
        }
    }

    public void getWorkStatus() {
        // Sends a one-byte query and reads the state from the reply's payload.
        ACDeviceMsg acDeviceMsg = new ACDeviceMsg(65, new byte[]{0});
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, acDeviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                if (acDeviceMsg == null) {
                    return;
                }
                byte[] content = acDeviceMsg.getContent();
                if (content != null) {
                    // Byte 3 holds suction (1 means max), byte 4 the mop force and byte 0 the work
                    // status. curStatus is set before initStatus because initStatus reads it.
                    isMaxMode = (content[3] == 1) ? true : false;
                    mopForce = content[4];
                    curStatus = content[0];
                    initStatus(isMaxMode, mopForce);
                }
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    // 当前吸力和洗拖状态保存
    public void initStatus(boolean isMax, int mForce) {
        // The state is cached under keys that start with the physical device id, so each robot has
        // its own values.
        SpUtils.saveBoolean(context, physicalDeviceId + "isMaxMode", isMax);
        SpUtils.saveInt(context, physicalDeviceId + "mopForce", mForce);
        // The work status can override the stored suction flag. With curStatus 8 and isMax true
        // the switch still shows off.
        if (curStatus == 8) {
            tv_suction_switch.setSelected(false);
        } else if (curStatus == 5) {
            tv_suction_switch.setSelected(true);
        } else {
            tv_suction_switch.setSelected(isMax);
        }

        // All three water-level images are cleared first, so at most one stays selected after the
        // switch below.
        clearAll();
        switch (mForce) {
            case 0:
                tv_water.setText(getString(R.string.arrays_soft));
                image_soft.setSelected(true);
                break;
            case 1:
                tv_water.setText(getString(R.string.arrays_standard));
                image_standard.setSelected(true);
                break;
            case 2:
                tv_water.setText(getString(R.string.arrays_strong));
                image_strong.setSelected(true);
                break;
            default:
                break;
        }
    }

    public void registerMsg() {
        // The receiver is registered only after the subscription succeeds. It registers the
        // current myPropertyReceiver, which onResume must have set. On error nothing is
        // registered.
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

    /**
     * Resets the soft, standard and strong images so the next selection does not stack on an old
     * one.
     */
    public void clearAll() {
        image_soft.setSelected(false);
        image_standard.setSelected(false);
        image_strong.setSelected(false);
    }

    private void getDeviceInfo() {
        // All identity values come from SharedPreferences written elsewhere, so subdomain and
        // physicalDeviceId stay whatever was cached.
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");
        devName = SpUtils.getSpString(context, "devName");
        deviceId = SpUtils.getLong(context, "deviceId");
        owner = SpUtils.getLong(context, "owner");
        userId = AC.accountMgr().getUserId();
        // Falls back to the physical device id when no name has been saved, so the title is never
        // blank.
        tv_devName.setText(TextUtils.isEmpty(devName) ? physicalDeviceId : devName);
        battery_level = SpUtils.getInt(context, physicalDeviceId + "KEY_BATTERY_LEVEL"); //电量
        isMaxMode = SpUtils.getBoolean(context, physicalDeviceId + "KET_IS_MAX"); // 吸力
        mopForce = SpUtils.getInt(context, physicalDeviceId + "KEY_MOP_FORCE"); // 洗拖力度 0 1 2 软 标准 强
        carpet = SpUtils.getInt(context, physicalDeviceId + "KEY_CARPET"); //地毯增压
        curStatus = SpUtils.getInt(context, physicalDeviceId + "KRY_CUR_STATUS");
        // Draws the cached state at once, before any device reply or push arrives.
        initStatus(isMaxMode, mopForce);
        tv_carpet_switch.setSelected(carpet == 1 ? true : false);
        switch (mopForce) {
            case 0:
                tv_water.setText(getString(R.string.arrays_soft));
                image_soft.setSelected(true);
                break;
            case 1:
                tv_water.setText(getString(R.string.arrays_standard));
                image_standard.setSelected(true);
                break;
            case 2:
                tv_water.setText(getString(R.string.arrays_strong));
                image_strong.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void initView() {
        // Set first because getDeviceInfo and every helper call use this context.
        context = this;
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_voice_switch = (TextView) findViewById(R.id.tv_voice_switch);
        tv_light_switch = (TextView) findViewById(R.id.tv_light_switch);
        tv_suction_switch = (TextView) findViewById(R.id.tv_suction_switch);
        tv_carpet_switch = (TextView) findViewById(R.id.tv_carpet_switch);
        tv_devName = (TextView) findViewById(R.id.tv_devName);
        rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
        rl_light = (RelativeLayout) findViewById(R.id.rl_light);
        rl_task = (RelativeLayout) findViewById(R.id.rl_timing);
        rl_consume = (RelativeLayout) findViewById(R.id.rl_consume);
        rl_mode = (RelativeLayout) findViewById(R.id.rl_mode);
        rl_facReset = (RelativeLayout) findViewById(R.id.rl_facReset);
        rl_cleanMode = (RelativeLayout) findViewById(R.id.rl_cleanMode);
        // The clean-mode row is always hidden on this screen.
        rl_cleanMode.setVisibility(View.GONE);
        rl_robotName = (RelativeLayout) findViewById(R.id.rl_robotName);
        rl_ota = (RelativeLayout) findViewById(R.id.rl_ota);
        rl_ota.setOnClickListener(this);
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_suction = (RelativeLayout) findViewById(R.id.rl_suction);
        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        rl_carpet = (RelativeLayout) findViewById(R.id.rl_carpet);
        tv_timer = (TextView) findViewById(R.id.tv_timer);

        rl_water_control = (RelativeLayout) findViewById(R.id.rl_water);
        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
        rl_standard = (RelativeLayout) findViewById(R.id.rl_standard);
        rl_strong = (RelativeLayout) findViewById(R.id.rl_strong);
        image_soft = (ImageView) findViewById(R.id.image_soft);
        image_standard = (ImageView) findViewById(R.id.image_standard);
        image_strong = (ImageView) findViewById(R.id.image_strong);
        tv_water = (TextView) findViewById(R.id.tv_water);
        rl_water_control.setOnClickListener(this);
        rl_soft.setOnClickListener(this);
        rl_standard.setOnClickListener(this);
        rl_strong.setOnClickListener(this);
        rl_carpet.setOnClickListener(this);
        // One shared loading dialog is shown before each command and dismissed in that command's
        // callbacks.
        dialog = DialogUtils.createLoadingDialog_(this);
        setListener();
    }

    public void setListener() {
        image_back.setOnClickListener(this);
        rl_voice.setOnClickListener(this);
        rl_light.setOnClickListener(this);
        rl_task.setOnClickListener(this);
        rl_consume.setOnClickListener(this);
        rl_mode.setOnClickListener(this);
        rl_facReset.setOnClickListener(this);
        rl_robotName.setOnClickListener(this);
        rl_history.setOnClickListener(this);
        rl_suction.setOnClickListener(this);
        rl_findRobot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_ota: // OTA升级
            {
                // Below 20 the OTA screen is not opened and only a toast is shown. For example,
                // battery_level 19 shows the toast and 20 opens the screen.
                if (battery_level < 20) {
                    ToastUtils.showToast(context, getString(R.string.oat_aty_20));
                } else {
                    startActivity(new Intent(context, OtaUpdateActivity_790.class));
                }
            }

            break;
            case R.id.rl_findRobot: {
                // 寻机器人
                dialog.show();
                // On success the row is disabled and the 10-second countdown starts, so the
                // command cannot be sent again until onFinish.
                ACDeviceMsg acDeviceMsg = new ACDeviceMsg(0x51, new byte[]{0x01});
                AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, acDeviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void error(ACException e) {
                        DialogUtils.dismiss(dialog);
                        ToastUtils.showErrorToast(context, e.getErrorCode());
                    }

                    @Override
                    public void success(ACDeviceMsg acDeviceMsg) {
                        DialogUtils.dismiss(dialog);
                        // The loading dialog is dismissed first, then clicks are blocked for the
                        // countdown.
                        rl_findRobot.setClickable(false);
                        tv_timer.setVisibility(View.VISIBLE);
                        timer.start();
                    }
                });
            }
            break;
            case R.id.rl_robotName: // 修改机器人名称
                // Only the device owner may rename it; everyone else sees an admin-only toast.
                if (owner == userId) {
                    RobotReNameUtils.getInstance().initDialogName(context, deviceId, tv_devName, subdomain);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_soft: // 当前模式 软
                MyLog.e(TAG, "R.id.rl_soft ");
                dialog.show();
                // The three water-level rows send code 0x50 with 0, 1 or 2. The screen changes
                // only when the reply with code 80 (0x50) comes back in sendToDeviceWithOption.
                sendToDeviceWithOption(new ACDeviceMsg(0x50, new byte[]{0x00}), physicalDeviceId);
                break;
            case R.id.rl_standard: // 当前模式 标准
                MyLog.e(TAG, "R.id.rl_standard ");
                dialog.show();
                sendToDeviceWithOption(new ACDeviceMsg(0x50, new byte[]{0x01}), physicalDeviceId);
                break;
            case R.id.rl_strong: // 当前模式 强力
                MyLog.e(TAG, "R.id.rl_strong ");
                dialog.show();
                sendToDeviceWithOption(new ACDeviceMsg(0x50, new byte[]{0x02}), physicalDeviceId);
                break;
            case R.id.rl_suction: //吸力开关
                // These are the same two statuses that force the suction display in initStatus, so
                // the switch cannot be toggled while that display is forced.
                if (curStatus == 8 || curStatus == 5) {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_can_not));
                    return;
                }
                // Sends the opposite of the current state: with isMaxMode true it sends 0x00, with
                // false it sends 0x01.
                ACDeviceMsg acMsgSuction = isMaxMode ? new ACDeviceMsg(0x48, new byte[]{0x00}) : new ACDeviceMsg(0x48, new byte[]{0x01});
                dialog.show();
                MyLog.e(TAG, "onClick R.id.rl_suction  msg.getContent()[0] = " + acMsgSuction.getContent()[0]);
                sendToDeviceWithOption(acMsgSuction, physicalDeviceId);
                break;
            case R.id.rl_water: //自动调节加水
                // Only shows or hides the water-level choices; no command is sent.
                if (ll_water.getVisibility() == View.GONE) {
                    ll_water.setVisibility(View.VISIBLE);
                } else {
                    ll_water.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_carpet: //地毯增压 发送 0x47 转态  0表示关闭 1表示开启
                // Only 0 turns into 1; any other stored value sends 0. No loading dialog is shown
                // for this command.
                int carpetStatus = (carpet == 0) ? 1 : 0;
                sendToDeviceWithOption(new ACDeviceMsg(0x47, new byte[]{(byte) carpetStatus}), physicalDeviceId);
                break;
            case R.id.rl_timing: //定时任务
                intent_clock = new Intent(this, ClockingActivity_780_.class);
                startActivity(intent_clock);
                break;
            case R.id.rl_consume: //耗材
                startActivity(new Intent(this, ConsumesActivity.class));
                break;
            case R.id.rl_mode: //清扫模式
                startActivity(new Intent(this, ModeSetActivity.class));
                break;
            case R.id.rl_facReset: //恢复 出厂设置
                if (owner == userId) {
                    // The reset dialog's buttons are wired to this activity by initFacResetView,
                    // so they are handled by the tv_confirm and tv_cancel cases below.
                    View inflate = LayoutInflater.from(context).inflate(R.layout.resetfactory_dialog, null);
                    resetDialog = DialogUtils.showUnifyDialog(context, inflate);
                    initFacResetView(inflate);
                    resetDialog.show();
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.image_back:
                finish();
                break;
            // The reset dialog is closed before the loading dialog opens. The result is handled in
            // sendToDeviceFactoryReset.
            case R.id.tv_confirm:
                resetDialog.dismiss();
                dialog.show();
                // Sends code 0x4F with value 1, then leaves the screen or checks the device list
                // depending on the result.
                sendToDeviceFactoryReset(new ACDeviceMsg(0x4F, new byte[]{0x01}), physicalDeviceId);
                break;
            case R.id.tv_cancel:
                resetDialog.dismiss();
                break;
            default:
                break;
        }
    }

    public void showOtaDialog(final ACOTAUpgradeInfo otaUpgradeInfo) {
        // The OTA dialog has its own anonymous listeners, so its Confirm and Cancel buttons do not
        // reach this activity's onClick.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_ota, null);
        TextView tv_confirm = (TextView) inflate.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        alertDialog = DialogUtils.showUnifyDialog(context, inflate);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update is requested first and the dialog is closed right after, without
                // waiting for the result.
                otaUpdate(otaUpgradeInfo);
                alertDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    public void otaUpdate(ACOTAUpgradeInfo otaUpgradeInfo) {
        // The target version comes from the check result, so this must run with the info returned
        // by checkOtaUpdate.
        AC.otaMgr().confirmUpdate(subdomain, deviceId, otaUpgradeInfo.getTargetVersion(), 1, new VoidCallback() {
            @Override
            public void success() {
                ToastUtils.showToast(context, getString(R.string.setting_aty_ota_suc));
            }

            @Override
            public void error(ACException e) {

                ToastUtils.showToast(context, getString(R.string.setting_aty_network_error));
            }
        });
    }

    public void checkOtaUpdate() {
        // A result that says an update exists opens the confirm dialog; otherwise the user is told
        // the firmware is current.
        AC.otaMgr().checkUpdate(subdomain, new ACOTACheckInfo(deviceId, 1), new PayloadCallback<ACOTAUpgradeInfo>() {
            @Override
            public void error(ACException e) {

                ToastUtils.showToast(context, getString(R.string.setting_aty_network_error));
            }

            @Override
            public void success(ACOTAUpgradeInfo otaUpgradeInfo) {
                if (otaUpgradeInfo.isUpdate()) {
                    showOtaDialog(otaUpgradeInfo);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_gujian_newest));
                }
            }
        });
    }

    public ACDeviceMsg getAcDeviceMsg(boolean isVoice, boolean isLight) {
        // Each byte starts at 0x01 and turns to 0x00 when its flag is true. For example, isVoice
        // true and isLight false gives {0x00, 0x01}.
        byte[] b = new byte[]{0x01, 0x01};
        if (isVoice) {
            b[0] = 0x00;
        }
        if (isLight) {
            b[1] = 0x00;
        }
        // Code 78 is the same code that the reply switch in sendToDeviceWithOption accepts and
        // ignores.
        ACDeviceMsg acDeviceMsg = new ACDeviceMsg(78, b);
        return acDeviceMsg;
    }

    public void sendToDeviceWithOption(ACDeviceMsg acDeviceMsg, String physicalDeviceId) {
        // The reply's code picks which field to update, so the state only changes on a reply from
        // the device.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, acDeviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                //Send Message Success
                if (isDestroyed()) {
                    // Skips all view work once the activity has been destroyed, even the dialog
                    // dismiss.
                    return;
                }
                // The dialog is dismissed before the payload check, so an empty reply still closes
                // it.
                DialogUtils.dismiss(dialog);
                byte[] content = acDeviceMsg.getContent();
                // An empty payload changes no state, because each case below reads byte 0.
                if (content == null || content.length == 0) {
                    return;
                }
                int code = acDeviceMsg.getCode();
                // The reply codes match the commands sent: 71 is 0x47 (carpet), 72 is 0x48
                // (suction) and 80 is 0x50 (mop force).
                switch (code) {
                    case 78: //语音提示音
                        break;
                    case 71: // 地毯增压
                        // The state comes from the device's reply, not from the value that was
                        // sent.
                        carpet = content[0];
                        tv_carpet_switch.setSelected(carpet == 1 ? true : false); //当等于1时是加强模式地毯加压
                        break;
                    case 72: //吸力
                        // Updates the field and passes it to initStatus so the cached copy and the
                        // switch stay in step.
                        isMaxMode = content[0] == 1 ? true : false;
                        initStatus(isMaxMode, mopForce); // 保存吸力状态
                        break;
                    case 80:
                        // initStatus selects the matching water row; a value outside 0 to 2 leaves
                        // all rows cleared.
                        mopForce = content[0];
                        initStatus(isMaxMode, mopForce);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void error(ACException e) {
                //Send Message Error
                MyLog.e(TAG, "sendToDeviceWithOption error " + e.toString());
                DialogUtils.dismiss(dialog);
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    public void sendToDeviceFactoryReset(ACDeviceMsg acDeviceMsg, String physicalDeviceId) {
        // On success the app returns to the main screen.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, acDeviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                //发送成功--》返回主页
                if (!isDestroyed()) {
                    // The destroyed check keeps an activity that is already gone from being
                    // started or finished again.
                    goToMain();
                }
            }

            @Override
            public void error(ACException e) {
                //发送失败--》查询设备列表--》仍已绑定则提示超时--》否则返回主页
                index = 0;
                // index is set back to 0 first, so every failed reset gets a fresh budget of
                // retries.
                listDevices();
            }
        });
    }

    public void initFacResetView(View inflate) {
        // Both buttons use this activity as the listener, which sends them to onClick by id.
        TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) inflate.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    public void goToMain() {
        DialogUtils.dismiss(dialog);
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and clears the
        // activities above it, and finish closes this one too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void listDevices() {
        // Counts queries: the first call sets index to 1, a retry sets it to 2, and then the error
        // branch stops.
        index++;
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> acUserDevices) {
                if (acUserDevices != null) {
                    // Collects the physical ids so the current device can be looked up with
                    // contains.
                    List<String> physicalDeviceIds = new ArrayList<>();
                    for (int i = 0; i < acUserDevices.size(); i++) {
                        physicalDeviceIds.add(acUserDevices.get(i).getPhysicalDeviceId());
                    }
                    // If the device is still bound, the reset is treated as a timeout and the user
                    // stays here. If it is gone, the reset took effect and the app goes to the
                    // main screen.
                    if (physicalDeviceIds.contains(physicalDeviceId)) {
                        ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                        DialogUtils.dismiss(dialog);
                    } else {
                        goToMain();
                    }
                } else {
                    // A null list is treated like an unbound device.
                    goToMain();
                }
            }

            @Override
            public void error(ACException e) {
                // With index 1 it tries once more. With index 2 it stops and shows the timeout
                // toast, so there are at most two queries.
                if (index < 2) {
                    listDevices();
                } else {
                    ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
                    DialogUtils.dismiss(dialog);
                }
            }
        });
    }
}

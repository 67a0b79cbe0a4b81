/*
 * Shows and changes a cleaning robot's settings through the AC cloud SDK. onCreate reads the
 * stored device identity and wires every row, onResume queries device status with command 0x41 and
 * builds a property receiver, and onWindowFocusChanged subscribes to properties and then registers
 * that receiver so pushed JSON updates refresh the suction and water display. Row clicks either
 * open another screen or send an ACDeviceMsg through sendToDeviceWithOption, whose reply code
 * decides which part of the UI is redrawn. The fields isMaxMode and mopForce are written by the
 * status query, property pushes and command replies, and the suction and water commands are built
 * from their latest values. The OTA row first queries status to check the online flag and battery
 * before asking the cloud for an update.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.PropertyInfo;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.RobotReNameUtils;
import com.brilerel.robot.utils.SettingUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

public class SettingActivity_800 extends BaseActivity implements View.OnClickListener {
    private final String TAG = SettingActivity_800.class.getSimpleName();
    private Context context;
    private Intent it_his;
    private int index;
    // cloud param
    private String physicalDeviceId;
    private long deviceId;
    private long userId;
    private int devType;
    private String devName;
    private String subdomain;
    private long owner;
    /**
     * Loading dialog created in initView; it is shown before device commands and dismissed in the
     * reply callbacks of sendToDeviceWithOption.
     */
    private Dialog dialog;
    /**
     * Water level as last reported by the device; initStatus maps 0, 1 and 2 to soft, standard and
     * strong, and the suction command echoes it as its second byte.
     */
    private int mopForce;
    /**
     * Suction state as last reported; the water commands are built from it and the suction row
     * sends its opposite.
     */
    private boolean isMaxMode;
    private AlertDialog alertDialog;
    /**
     * Battery value read from byte 5 of the status reply, checked against 20 before an OTA check.
     */
    private int battery_level;
    /**
     * isVoiceOn is flipped locally on a voice click before the command is sent; isOffline comes
     * from byte 0 of the status reply.
     */
    private boolean isVoiceOn, isLightOn, isOffline;

    /**
     * Flags passed to getWorkStatus; both send the same query and only choose how the reply bytes
     * are read.
     */
    private static final int QUERY_MAX_MODE = 1;
    private static final int GETWORKSTATUS = 2;
    /**
     * True between onStop and the next onResume; the property receiver and the command reply
     * callback return early while it is set, so a stopped screen is not redrawn.
     */
    private boolean isStopped;
    private ACDeviceDataMgr.PropertyReceiver myPropertyReceiver;
    private View view_sidebrush, view_language, view_voice;
    /**
     * Static handle set in onCreate and handed to SettingUtils.resetFactory.
     */
    public static SettingActivity_800 instance;
    private ImageView image_lowspeed, image_mediumspeed, image_highspeed, image_chinese, image_english, image_ilife_english, image_ecovacs_chinese, image_japanese, image_korean;
    private RelativeLayout rl_sidebrush_speed, rl_lowspeed, rl_mediumspeed, rl_highspeed, rl_language, rl_chinese, rl_english, rl_ilife_english, rl_ecovacs_chinese, rl_japanese, rl_korean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getDeviceInfo must run before initView, because initView reads subdomain, devName and
        // devType to decide which rows to show.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        instance = this;
        getDeviceInfo();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the status query so replies arriving after this point are handled again.
        isStopped = false;
        getWorkStatus(QUERY_MAX_MODE);
        // The receiver is only built here; registerMsg registers whatever this field holds, so it
        // relies on onResume having run before the window gains focus.
        myPropertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String od, long dd, String ad) {
                if (isStopped)
                    return;
                Gson gson = new Gson();
                // The pushed property payload is JSON; its vacuum_cleaning and cleaning_cleaning
                // fields are read below.
                PropertyInfo info = gson.fromJson(ad, PropertyInfo.class);
                if (info != null) {
                    int vacuum_cleaning = info.getVacuum_cleaning();
                    // A vacuum_cleaning value of 1 means max suction; any other value, such as 0
                    // or 2, gives false.
                    isMaxMode = vacuum_cleaning == 1 ? true : false;
                    mopForce = info.getCleaning_cleaning();
                    MyLog.e(TAG, "onPropertyReceive==:" + isMaxMode + "<--->" + info.getVacuum_cleaning() + "<--->" + info.getCleaning_cleaning());
                    initStatus(isMaxMode, mopForce);
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set before unregistering so a callback already in flight is ignored.
        isStopped = true;
        if (myPropertyReceiver != null) {
            AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
            // Nulled so the next onResume builds a fresh receiver instead of reusing this one.
            myPropertyReceiver = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Subscription and registration happen each time the window regains focus, not only once.
        if (hasFocus) {
            registerMsg();
        }
    }

    /* 调用接口  查询模式 */
    public void getWorkStatus(int flag) {
        // Both flags send this same one-byte query; the reply content is a byte array read by
        // index below.
        ACDeviceMsg msg = new ACDeviceMsg(0x41, new byte[]{0x00});
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg arg0) {
                // A null reply or null content is ignored without a message.
                if (arg0 == null)
                    return;
                byte[] mContent = arg0.getContent();
                if (mContent == null)
                    return;
                // flag is captured by the anonymous callback, so each call keeps its own parsing
                // choice.
                switch (flag) {
                    case GETWORKSTATUS:
                        // Byte 0 equal to zero marks the device offline; any other value counts as
                        // online.
                        isOffline = mContent[0] == 0x00 ? true : false;
                        // Byte 5 is read as a signed Java byte and passed straight to the OTA
                        // gate.
                        battery_level = mContent[5];
                        toOtaUpdateActivity(battery_level);
                        break;
                    case QUERY_MAX_MODE:
                        // Byte 3 equal to 1 means max suction and byte 4 is the water level; for
                        // example content {.., .., 3, 1, 2, ..} gives max mode and strong water.
                        isMaxMode = mContent[3] == 0x01 ? true : false;
                        mopForce = mContent[4];
                        // Type 128 only takes the voice flag from byte 6 and leaves the suction
                        // and water views as they are; type 130 redraws them and selects the
                        // language from byte 2, so byte 2 of 3 selects the third language row;
                        // other types only update the fields.
                        if (devType == 128) {
                            isVoiceOn = mContent[6] == 0x01 ? true : false;
                            tv_voice_switch.setSelected(isVoiceOn);
                        } else if (devType == 130) {
                            initStatus(isMaxMode, mopForce);
                            initLanguageOption(mContent[2]);
                        }
                        MyLog.e(TAG, "get maxmode===:" + isMaxMode + "<--->" + mopForce);
                        break;
                }
            }

            @Override
            public void error(ACException arg0) {
                MyLog.e(TAG, "getWorkStatus error e " + arg0.toString());
                // The toast text is chosen by ToastUtils from the SDK error code.
                ToastUtils.showErrorToast(context, arg0.getErrorCode());
            }
        });
    }

    private void setSettingUi() {
        // Type 128 shows the voice row with its switch; types 129 and 130 show it without the
        // switch text and also reveal the language and side brush rows; other types keep the
        // layout defaults.
        if (devType == 128) {
            rl_voice.setVisibility(View.VISIBLE);
            view_voice.setVisibility(View.VISIBLE);
        } else if (devType == 129 || devType == 130) {
            rl_voice.setVisibility(View.VISIBLE);
            view_voice.setVisibility(View.VISIBLE);
            tv_voice_switch.setVisibility(View.GONE);
            rl_language.setVisibility(View.VISIBLE);
            view_language.setVisibility(View.VISIBLE);
            rl_sidebrush_speed.setVisibility(View.VISIBLE);
            view_sidebrush.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Water selection is cleared first so only one of the three icons stays selected; a level
     * outside 0 to 2 leaves none selected and tv_water unchanged.
     */
    public void initStatus(boolean ismaxmode, int mopforce) {
        tv_suction_switch.setSelected(ismaxmode);
        clearAll();
        switch (mopforce) {
            case 2:
                tv_water.setText(getString(R.string.arrays_strong));
                image_strong.setSelected(true);
                break;
            case 1:
                tv_water.setText(getString(R.string.arrays_standard));
                image_standard.setSelected(true);
                break;
            case 0:
                tv_water.setText(getString(R.string.arrays_soft));
                image_soft.setSelected(true);
                break;
        }
    }

    // 订阅设备属性
    public void registerMsg() {
        // The receiver is registered only after the subscription succeeds; a failed subscription
        // is ignored, so no pushed updates arrive.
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

    public void clearAll() {
        image_soft.setSelected(false);
        image_standard.setSelected(false);
        image_strong.setSelected(false);
    }

    private void getDeviceInfo() {
        // context is set here first; every later toast, dialog and SpUtils call uses it.
        context = this;
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");
        devName = SpUtils.getSpString(context, "devName");
        deviceId = SpUtils.getLong(context, "deviceId");
        owner = SpUtils.getLong(context, "owner");
        // userId comes from the logged-in account and is compared with owner to gate reset and
        // rename.
        userId = AC.accountMgr().getUserId();
        devType = SpUtils.getInt(context, "devType");
    }

    private TextView tv_light_switch, tv_suction_switch, tv_water, tv_devName, tv_timer, tv_voice_switch, textView1, consume_condition;
    private RelativeLayout rl_light, rl_task, rl_consume, rl_facReset, rl_standard, rl_strong, rl_soft, rl_water_control,
            rl_robotName, rl_history, rl_suction, rl_findRobot, rl_cleanMode, rl_ota, rl_voice;
    private View clean_mode_line;
    private View ota_update_line;
    private EditText et_name;
    private LinearLayout ll_water, ll_sidebrush_speed;
    private ImageView image_soft, image_standard, image_strong, image_back;

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_light_switch = (TextView) findViewById(R.id.tv_light_switch);
        tv_suction_switch = (TextView) findViewById(R.id.tv_suction_switch);
        tv_devName = (TextView) findViewById(R.id.tv_devName);
        rl_light = (RelativeLayout) findViewById(R.id.rl_light);
        rl_task = (RelativeLayout) findViewById(R.id.rl_timing);
        rl_consume = (RelativeLayout) findViewById(R.id.rl_consume);
        rl_facReset = (RelativeLayout) findViewById(R.id.rl_facReset);

        rl_cleanMode = (RelativeLayout) findViewById(R.id.rl_cleanMode);
        // The clean mode row and its divider are always hidden on this screen.
        rl_cleanMode.setVisibility(View.GONE);

        rl_robotName = (RelativeLayout) findViewById(R.id.rl_robotName);
        clean_mode_line = (View) findViewById(R.id.clean_mode_line);
        clean_mode_line.setVisibility(View.GONE);
        rl_ota = (RelativeLayout) findViewById(R.id.rl_ota);
        ota_update_line = (View) findViewById(R.id.ota_update_line);
        // Devices with this subdomain get no OTA row or divider.
        if (subdomain.equals("ilifex660")) {
            rl_ota.setVisibility(View.GONE);
            ota_update_line.setVisibility(View.GONE);
        }
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_suction = (RelativeLayout) findViewById(R.id.rl_suction);
        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        tv_timer = (TextView) findViewById(R.id.tv_timer);

        // 水量相关控件
        rl_water_control = (RelativeLayout) findViewById(R.id.rl_water);
        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
        rl_standard = (RelativeLayout) findViewById(R.id.rl_standard);
        rl_strong = (RelativeLayout) findViewById(R.id.rl_strong);
        image_soft = (ImageView) findViewById(R.id.image_soft);
        image_standard = (ImageView) findViewById(R.id.image_standard);
        image_strong = (ImageView) findViewById(R.id.image_strong);
        tv_water = (TextView) findViewById(R.id.tv_water);
        rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
        tv_voice_switch = (TextView) findViewById(R.id.tv_voice_switch);
        // the language and side brush rows that setSettingUi and setListener use
        view_voice = findViewById(R.id.view_voice);
        view_language = findViewById(R.id.view_language);
        view_sidebrush = findViewById(R.id.view_sidebrush);
        rl_language = (RelativeLayout) findViewById(R.id.rl_language);
        rl_chinese = (RelativeLayout) findViewById(R.id.rl_chinese);
        rl_english = (RelativeLayout) findViewById(R.id.rl_english);
        rl_ilife_english = (RelativeLayout) findViewById(R.id.rl_ilife_english);
        rl_ecovacs_chinese = (RelativeLayout) findViewById(R.id.rl_ecovacs_chinese);
        rl_japanese = (RelativeLayout) findViewById(R.id.rl_japanese);
        rl_korean = (RelativeLayout) findViewById(R.id.rl_korean);
        image_chinese = (ImageView) findViewById(R.id.image_chinese);
        image_english = (ImageView) findViewById(R.id.image_english);
        image_ilife_english = (ImageView) findViewById(R.id.image_ilife_english);
        image_ecovacs_chinese = (ImageView) findViewById(R.id.image_ecovacs_chinese);
        image_japanese = (ImageView) findViewById(R.id.image_japanese);
        image_korean = (ImageView) findViewById(R.id.image_korean);
        rl_sidebrush_speed = (RelativeLayout) findViewById(R.id.rl_sidebrush_speed);
        rl_lowspeed = (RelativeLayout) findViewById(R.id.rl_lowspeed);
        rl_mediumspeed = (RelativeLayout) findViewById(R.id.rl_mediumspeed);
        rl_highspeed = (RelativeLayout) findViewById(R.id.rl_highspeed);
        image_lowspeed = (ImageView) findViewById(R.id.image_lowspeed);
        image_mediumspeed = (ImageView) findViewById(R.id.image_mediumspeed);
        image_highspeed = (ImageView) findViewById(R.id.image_highspeed);
        // When no name was stored, a name derived from physicalDeviceId by UserUtils.exChange is
        // shown instead.
        if (TextUtils.isEmpty(devName)) {
            String ex = UserUtils.exChange(physicalDeviceId);
            tv_devName.setText(ex);
        } else {
            tv_devName.setText(devName);
        }
        // Runs after every view is found, since it changes the visibility of rows looked up above.
        setSettingUi();
        // The loading dialog exists before listeners are set, so any click that shows it finds it
        // created.
        dialog = DialogUtils.createLoadingDialog_(this);
        setListener();
    }

    public void setListener() {
        // Every row gets the same listener, including rows setSettingUi may leave hidden; a hidden
        // view receives no clicks.
        image_back.setOnClickListener(this);
        rl_light.setOnClickListener(this);
        rl_task.setOnClickListener(this);
        rl_consume.setOnClickListener(this);
        rl_facReset.setOnClickListener(this);
        rl_robotName.setOnClickListener(this);
        rl_ota.setOnClickListener(this);
        rl_history.setOnClickListener(this);
        rl_water_control.setOnClickListener(this);
        rl_soft.setOnClickListener(this);
        rl_standard.setOnClickListener(this);
        rl_strong.setOnClickListener(this);
        rl_suction.setOnClickListener(this);
        rl_findRobot.setOnClickListener(this);
        rl_voice.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        rl_chinese.setOnClickListener(this);
        rl_english.setOnClickListener(this);
        rl_ilife_english.setOnClickListener(this);
        rl_ecovacs_chinese.setOnClickListener(this);
        rl_japanese.setOnClickListener(this);
        rl_korean.setOnClickListener(this);
        rl_sidebrush_speed.setOnClickListener(this);
        rl_lowspeed.setOnClickListener(this);
        rl_mediumspeed.setOnClickListener(this);
        rl_highspeed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each id listed in setListener needs a case here to do
        // anything.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.rl_consume:
                Intent it2 = new Intent(SettingActivity_800.this, ConsumesActivity.class);
                startActivity(it2);
                break;
            case R.id.rl_timing:
                Intent intent = new Intent(SettingActivity_800.this, ClockingActivity_780_.class);
                startActivity(intent);
                break;
            case R.id.rl_facReset:
                // Only the account whose id equals the stored owner may factory reset or rename;
                // others get a toast.
                if (owner == userId) {
                    SettingUtils.resetFactory(context, physicalDeviceId, subdomain, instance);

                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_robotName:
                if (owner == userId) {
                    RobotReNameUtils.getInstance().initDialogName(context, deviceId, tv_devName, subdomain);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_ota:
                // The OTA path starts with a fresh status query so the online flag and battery are
                // current before the update check.
                getWorkStatus(GETWORKSTATUS);
                break;
            case R.id.rl_history:
                // Type 130 opens its own history screen; every other type uses the shared one.
                if (devType == 130) {
                    it_his = new Intent(SettingActivity_800.this, HistoryActivity_800.class);
                } else {
                    it_his = new Intent(SettingActivity_800.this, HistoryActivity.class);
                }
                startActivity(it_his);
                break;
            case R.id.rl_soft:
                // The water command carries the current suction state with the chosen level (0
                // soft, 1 standard, 2 strong); the icons change only when the reply arrives.
                sendToDevice(SettingUtils.setWaterImage(isMaxMode, (byte) 0));
                break;
            case R.id.rl_standard:
                sendToDevice(SettingUtils.setWaterImage(isMaxMode, (byte) 1));
                break;
            case R.id.rl_strong:
                sendToDevice(SettingUtils.setWaterImage(isMaxMode, (byte) 2));
                break;
            case R.id.rl_suction:
                ACDeviceMsg mmsg;
                // Sends the opposite suction state with the current water level; for example max
                // mode with level 2 sends {0x00, 0x02}. Command 0x48 is 72, the reply code that
                // sendToDeviceWithOption parses back into both fields.
                if (isMaxMode) {//如果是最大的话下发静音改为标准模式
                    mmsg = new ACDeviceMsg(0x48, new byte[]{0x00, (byte) mopForce});
                } else {//否则下发最大模式
                    mmsg = new ACDeviceMsg(0x48, new byte[]{0x01, (byte) mopForce});
                }
                // Shown here directly because sendToDeviceWithOption does not show the dialog
                // itself.
                dialog.show();
                sendToDeviceWithOption(mmsg, physicalDeviceId);
                break;
            case R.id.rl_voice:
                // Type 130 adjusts voice on a separate screen; other types flip the flag and show
                // it before the device confirms, sending isLightOn as the second byte.
                if (devType == 130) {
                    Intent intent3 = new Intent(SettingActivity_800.this, AdjustVoiceActivity.class);
                    startActivity(intent3);
                } else {
                    isVoiceOn = !isVoiceOn;
                    tv_voice_switch.setSelected(isVoiceOn);
                    sendToDeviceWithOption(getAcDeviceMsg(isVoiceOn, isLightOn), physicalDeviceId);
                }
                break;
            case R.id.rl_findRobot:
                // SettingUtils sends the find command and receives the dialog, row and timer view.
                dialog.show();
                ACDeviceMsg msg = new ACDeviceMsg(0x46, new byte[]{0x0B});
                SettingUtils.doFindRobot(subdomain, physicalDeviceId, msg, dialog, context, rl_findRobot, tv_timer);
                break;
            case R.id.rl_water: //水量控制，控制下拉框的展示
                SettingUtils.setLieanerLayoutControl(ll_water);
                break;
            case R.id.rl_chinese:
                // Language codes 1 to 6 here are the same values initLanguageOption selects from
                // the reply.
                sendToDevice(SettingUtils.setVoiceLanguage((byte) 1));
                break;
            case R.id.rl_english:
                sendToDevice(SettingUtils.setVoiceLanguage((byte) 2));
                break;
            case R.id.rl_ilife_english:
                sendToDevice(SettingUtils.setVoiceLanguage((byte) 3));
                break;
            case R.id.rl_ecovacs_chinese:
                sendToDevice(SettingUtils.setVoiceLanguage((byte) 4));
                break;
            case R.id.rl_japanese:
                sendToDevice(SettingUtils.setVoiceLanguage((byte) 5));
                break;
            case R.id.rl_korean:
                sendToDevice(SettingUtils.setVoiceLanguage((byte) 6));
                break;
            case R.id.rl_lowspeed:
                // Speeds 1 to 3 match the cases in initSideBrushSpeed, which redraws from the
                // reply code 92.
                sendToDevice(SettingUtils.setSideBrushSpeed((byte) 1));
                break;
            case R.id.rl_mediumspeed:
                sendToDevice(SettingUtils.setSideBrushSpeed((byte) 2));
                break;
            case R.id.rl_highspeed:
                sendToDevice(SettingUtils.setSideBrushSpeed((byte) 3));
                break;
        }
    }

    private void toOtaUpdateActivity(int batterylevel) {
        // Offline is checked before battery, so an offline device shows only the offline toast;
        // online with battery 19 shows the low battery toast, while 20 or more starts the update
        // check.
        if (isOffline) {
            ToastUtils.showToast(context, getString(R.string.clock_aty_dev_offline));
        } else if (batterylevel < 20) {
            ToastUtils.showToast(context, getString(R.string.oat_aty_20));
        } else {
            checkOtaUpdate();
        }
    }

    /**
     * Confirm starts the update with the checked info and closes the dialog; cancel only closes
     * it.
     */
    public void showOtaDialog(final ACOTAUpgradeInfo info) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ota, null);
        TextView tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        alertDialog = DialogUtils.showDialog(context, contentView);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otaUpdate(info);
                DialogUtils.hideDialog(alertDialog);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.hideDialog(alertDialog);
            }
        });
    }

    public void otaUpdate(ACOTAUpgradeInfo mInfo) {
        // The target version comes from the update check result that showOtaDialog received.
        AC.otaMgr().confirmUpdate(subdomain, deviceId, mInfo.getTargetVersion(), 1, new VoidCallback() {
            @Override
            public void success() {
                ToastUtils.showToast(context, getString(R.string.setting_aty_ota_suc));
            }

            @Override
            public void error(ACException e) {
                ToastUtils.showToast(context, getString(R.string.setting_aty_network_error));
                MyLog.e(TAG, "confirmUpdate error===:" + e.toString());
            }
        });
    }

    public void checkOtaUpdate() {
        AC.otaMgr().checkUpdate(subdomain, new ACOTACheckInfo(deviceId, 1), new PayloadCallback<ACOTAUpgradeInfo>() {
            @Override
            public void error(ACException e) {
                ToastUtils.showToast(context, getString(R.string.setting_aty_network_error));
                MyLog.e(TAG, "checkUpdate error==:" + e.toString());

            }

            @Override
            public void success(ACOTAUpgradeInfo arg0) {
                // isUpdate picks between offering the update dialog and telling the user the
                // firmware is already newest.
                if (arg0.isUpdate()) {
                    showOtaDialog(arg0);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_gujian_newest));
                }
            }
        });
    }

    /**
     * Each flag becomes one byte, 0x01 for true and 0x00 for false; for example (true, false)
     * gives {0x01, 0x00} under code 78, the same code the reply switch logs as NoDisturbing.
     */
    public ACDeviceMsg getAcDeviceMsg(boolean viceModel, boolean mode) {
        byte[] bs = new byte[]{0x00, 0x00};
        if (viceModel)
            bs[0] = 0x01;
        if (mode)
            bs[1] = 0x01;
        ACDeviceMsg mmsg = new ACDeviceMsg(78, bs);
        return mmsg;
    }

    /**
     * 发送消息到设备
     */
    private void sendToDevice(ACDeviceMsg msg) {
        // Shows the loading dialog, which the reply callbacks dismiss.
        dialog.show();
        sendToDeviceWithOption(msg, physicalDeviceId);
    }


    /**
     * 发送消息到设备指定
     */
    public void sendToDeviceWithOption(ACDeviceMsg msg, String physicalDeviceId) {

        AC.bindMgr().sendToDeviceWithOption(subdomain,
                physicalDeviceId, msg, 2,
                new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg data) {
                        // A reply after onStop returns before dismissing the dialog or touching
                        // any view.
                        if (isStopped)
                            return;
                        DialogUtils.dismiss(dialog);
                        byte[] mContent = data.getContent();
                        // The reply code decides the handling: 91 selects a language from byte 0,
                        // 78 is only logged, 72 reads suction from byte 0 and water from byte 1
                        // and redraws them, 92 selects a side brush speed from byte 0; any other
                        // code only dismisses the dialog.
                        int code = data.getCode();
                        switch (code) {
                            case 91:
                                MyLog.e(TAG, "sendToDeviceWithOption success VoiceLanguage" + mContent[0]);
                                initLanguageOption(mContent[0]);
                                break;
                            case 78:
                                MyLog.e(TAG, "sendToDeviceWithOption success NoDisturbing" + mContent[0] + "," + mContent[1]);
                                break;
                            case 72:
                                isMaxMode = mContent[0] == 0x01 ? true : false;
                                mopForce = mContent[1];
                                MyLog.e(TAG, "sendToDeviceWithOption success CleanForce" + mContent[0] + "," + mContent[1]);
                                initStatus(isMaxMode, mopForce);
                                break;
                            case 92:
                                MyLog.e(TAG, "sendToDeviceWithOption success SidebrushSpeed" + mContent[0]);
                                initSideBrushSpeed(mContent[0]);
                                break;
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        MyLog.e(TAG, "sendToDeviceWithOption error " + e.toString());
                        // Failures dismiss the dialog and show a toast chosen by the SDK error
                        // code.
                        DialogUtils.dismiss(dialog);
                        ToastUtils.showErrorToast(context, e.getErrorCode());
                    }
                });
    }

    private LinearLayout ll_language;

    private void initLanguageOption(int language) {
        // All six icons are cleared first so at most one is selected; a value outside 1 to 6
        // leaves none selected.
        image_chinese.setSelected(false);
        image_english.setSelected(false);
        image_ilife_english.setSelected(false);
        image_ecovacs_chinese.setSelected(false);
        image_japanese.setSelected(false);
        image_korean.setSelected(false);
        switch (language) {
            case 1:
                image_chinese.setSelected(true);
                break;
            case 2:
                image_english.setSelected(true);
                break;
            case 3:
                image_ilife_english.setSelected(true);
                break;
            case 4:
                image_ecovacs_chinese.setSelected(true);
                break;
            case 5:
                image_japanese.setSelected(true);
                break;
            case 6:
                image_korean.setSelected(true);
                break;
        }
    }

    private void initSideBrushSpeed(int sidebrushSpeed) {
        // Same pattern for the three speeds: clear all, then select 1 low, 2 medium or 3 high;
        // other values leave none selected.
        image_lowspeed.setSelected(false);
        image_mediumspeed.setSelected(false);
        image_highspeed.setSelected(false);
        switch (sidebrushSpeed) {
            case 1:
                image_lowspeed.setSelected(true);
                break;
            case 2:
                image_mediumspeed.setSelected(true);
                break;
            case 3:
                image_highspeed.setSelected(true);
                break;
        }
    }

}

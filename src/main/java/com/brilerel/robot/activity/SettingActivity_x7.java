/*
 * Shows and changes the settings of one paired device, whose ids, name and owner come from shared
 * preferences read in getDeviceInfo. On resume it asks the device for its work status. Once the
 * window gains focus it subscribes to property pushes, and both paths feed initStatus to redraw
 * the suction-max switch and the mop water level. Clicks either open other screens or send
 * commands through AC.bindMgr(), showing a loading dialog that the reply dismisses. The isStopped
 * flag, set in onStop and cleared in onResume, makes replies and pushes that arrive while the
 * screen is hidden skip the view updates.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.PropertyInfo;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.RobotReNameUtils;
import com.brilerel.robot.utils.SettingUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

public class SettingActivity_x7 extends BaseActivity implements View.OnClickListener
{
    private final String TAG = SettingActivity_x7.class.getSimpleName();
    /**
     * Set in onCreate and passed to SettingUtils.resetFactory; it refers to the most recently
     * created screen until that screen is destroyed.
     */
    public static SettingActivity_x7 instance;
    /**
     * Created anew in each onResume, but only registered with the data manager after a successful
     * subscribe in registerMsg; onStop unregisters it and sets it to null.
     */
    private ACDeviceDataMgr.PropertyReceiver myPropertyReceiver;

    private ImageView image_back;
    /**
     * Compared with owner so that only the device's admin can reset or rename it.
     */
    private long userId;
    private long owner;
    private View ota_update_line;
    private View water_control_line;
    private TextView tv_devName;
    private TextView tv_clean_mode;//自动模式，自定义模式
    private TextView tv_mode;//拓地,随机模式
    private TextView tv_water;//水量
    private TextView tv_suction_switch;//吸力最大开关
    private RelativeLayout rl_voice;//语音播报
    private TextView tv_voice_switch;
    private boolean isVoiceOn;
    private RelativeLayout rl_light;//智能灯光
    private TextView tv_light_switch;
    private boolean isLightOn;
    private RelativeLayout rl_task;//预定任务
    private RelativeLayout rl_consume;//易耗品查询
    private RelativeLayout rl_facReset;//恢复出厂设置
    private RelativeLayout rl_robotName;//修改机器人昵称
    private RelativeLayout rl_soft;//轻
    private RelativeLayout rl_standard;//中
    private RelativeLayout rl_strong;//强
    private RelativeLayout rl_plan;
    private RelativeLayout rl_random;
    private RelativeLayout rl_mode;

    private RelativeLayout rl_findRobot;//找到机器人
    private RelativeLayout rl_suction;//抽尘
    private TextView textView1;

    private RelativeLayout rl_ota;
    private RelativeLayout rl_history;//清扫历史
    private RelativeLayout rl_cleanMode;//自动模式，自定义模式

    /**
     * Ten-second countdown used by findRodot; it exists only after initTimer has run.
     */
    private CountDownTimer timer;
    /**
     * One loading dialog shared by every command sent from this screen; each command's success or
     * error callback dismisses it.
     */
    private Dialog dialog;
    private TextView tv_timer;

    /**
     * subdomain and physicalDeviceId address every command and status query; the long deviceId is
     * used for subscribing and renaming.
     */
    private String subdomain;
    private String physicalDeviceId;
    private String devName;
    private long deviceId;
    private EditText et_name;
    private int index;
    private AlertDialog alertDialog;
    private Intent intent_clock;
    private Context context;

    private ImageView image_soft;
    private ImageView image_standard;
    private ImageView image_strong;
    private ImageView image_plan;//拓地
    private ImageView image_random;//随机
    private RelativeLayout rl_water_control;
    private LinearLayout ll_water;
    private LinearLayout radioGroup;//清扫模式选择布局
    private TextView consume_condition;//易耗品查询的状态

    //判断画面是否不可见，用来作为接受消息的依据
    private boolean isStopped;
    /**
     * Both this field and mopForce are sent back unchanged in the suction toggle, so they must
     * mirror the device's last reported state.
     */
    private boolean isMaxMode;//吸力最大
    private int mopForce;//拖地水量大小
    private boolean canChange;//true->可以控制 else 不能控制


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SettingActivity_x7.instance = this;
        // initView must run first because it sets context, which getDeviceInfo needs for reading
        // preferences, and it finds the views that getDeviceInfo fills.
        initView();
        getDeviceInfo();
    }

    /**
     * Builds a 10-second timer that ticks each second; onTick shows whole seconds left by integer
     * division, e.g. 6999 ms becomes "6", and onFinish hides the label and makes the find-robot
     * row clickable again.
     */
    public void initTimer()
    {
        timer = new CountDownTimer(10000,1000)
        {//倒计时
            @Override
            public void onTick(long millisUntilFinished)
            {
                tv_timer.setText(millisUntilFinished/1000 + " "+getString(R.string.setting_aty_second));
            }

            @Override
            public void onFinish()
            {
                tv_timer.setVisibility(View.GONE);
                rl_findRobot.setClickable(true);
            }
        };
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        this.isStopped = false;
        // The status query runs on every resume, so the switches are refreshed each time the
        // screen returns to view.
        getWorkStatus();
        // The new receiver is not registered here; registerMsg does that when the window gains
        // focus, which follows onResume.
        myPropertyReceiver = new ACDeviceDataMgr.PropertyReceiver()
        {
            @Override
            public void onPropertyReceive(String s, long l, String s1)
            {
                if(isStopped)
                {
                    return;
                }
                // Gson returns null for null or empty input, so the null check skips such pushes
                // rather than resetting the switches.
                PropertyInfo info = new Gson().fromJson(s1, PropertyInfo.class);
                if(info!=null)
                {
                    canChange = DeviceUtils.canChange(subdomain,info.getWork_pattern());
                    int vacuum_cleaning = info.getVacuum_cleaning();
                    // Only the value 1 counts as max suction; any other value turns the switch
                    // off.
                    isMaxMode = vacuum_cleaning==1;
                    mopForce = info.getCleaning_cleaning();
                    initStatus(isMaxMode,mopForce);
                }
            }
        };
    }

    public void getWorkStatus()
    {//0x41 获取工作状态
        byte[] b = {0x0};
        // 65 is 0x41; the payload is a single zero byte.
        ACDeviceMsg msg = new ACDeviceMsg(65, b);
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>()
        {
            @Override
            public void success(ACDeviceMsg payload)
            {
                // The reply is read by fixed position: byte 0 is the work pattern, byte 3 the
                // suction flag and byte 4 the mop water level, so it must hold at least five
                // bytes.
                byte[] con = payload.getContent();
                byte work_pattern = con[0];
                canChange = DeviceUtils.canChange(subdomain, work_pattern);
                isMaxMode = con[3]==1;
                MyLog.e(TAG,"getWorkStatus===:"+con[3]+"<->"+canChange);
                mopForce = con[4];

                initStatus(isMaxMode,mopForce);
            }

            // On failure the fields keep their old values; canChange stays false until some status
            // arrives, so the suction row only shows the cannot-change toast.
            @Override
            public void error(ACException e)
            {

            }
        });

    }

    private void getDeviceInfo()
    {
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");
        devName = SpUtils.getSpString(context, "devName");
        deviceId = SpUtils.getLong(context, "deviceId");
        owner = SpUtils.getLong(context, "owner");
        userId = AC.accountMgr().getUserId();
        // With no stored name, the label shows a name derived from the physical device id by
        // UserUtils.exChange.
        if (TextUtils.isEmpty(devName))
        {
            String name = UserUtils.exChange(physicalDeviceId);
            tv_devName.setText(name);
        } else
        {
            tv_devName.setText(devName);
        }
        // The key includes the physical device id, so each device keeps its own stored mode.
        int workMode = SpUtils.getInt(context,physicalDeviceId + "workMode");
        // 100 and 6 both select plan mode and 3 selects random; any other value leaves the mode
        // label and both icons as the layout set them.
        if (workMode == 100 || workMode == 6)
        {//拓地
            tv_mode.setText(getString(R.string.map_aty_plan_mode));
            image_plan.setSelected(true);
            image_random.setSelected(false);
        } else if (workMode == 3)
        {//随机
            tv_mode.setText(getString(R.string.map_aty_random));
            image_plan.setSelected(false);
            image_random.setSelected(true);
        }
    }

    private void initView()
    {
        context = this;
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_voice_switch = (TextView) findViewById(R.id.tv_voice_switch);
        tv_light_switch = (TextView) findViewById(R.id.tv_light_switch);
        tv_suction_switch = (TextView) findViewById(R.id.tv_suction_switch);
        tv_devName = (TextView) findViewById(R.id.tv_devName);
        tv_clean_mode = (TextView) findViewById(R.id.tv_clean_mode);
        tv_mode = (TextView) findViewById(R.id.tv_mode);
        rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
        rl_light = (RelativeLayout) findViewById(R.id.rl_light);
        rl_task = (RelativeLayout) findViewById(R.id.rl_timing);
        rl_consume = (RelativeLayout) findViewById(R.id.rl_consume);
        rl_facReset = (RelativeLayout) findViewById(R.id.rl_facReset);
        rl_robotName = (RelativeLayout) findViewById(R.id.rl_robotName);
        rl_ota = (RelativeLayout) findViewById(R.id.rl_ota);
        // The update row and its divider are always hidden on this screen.
        rl_ota.setVisibility(View.GONE);
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_cleanMode = (RelativeLayout) findViewById(R.id.rl_cleanMode);
        ota_update_line = findViewById(R.id.ota_update_line);
        ota_update_line.setVisibility(View.GONE);
        water_control_line = findViewById(R.id.water_control_line);
        rl_suction = (RelativeLayout) findViewById(R.id.rl_suction);
        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        radioGroup = (LinearLayout) findViewById(R.id.radioGroup);
        image_plan = (ImageView) findViewById(R.id.image_plan);
        image_random = (ImageView) findViewById(R.id.image_random);
        rl_plan = (RelativeLayout) findViewById(R.id.rl_plan);
        rl_random = (RelativeLayout) findViewById(R.id.rl_random);
        rl_water_control = (RelativeLayout) findViewById(R.id.rl_water);
        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
        rl_standard = (RelativeLayout) findViewById(R.id.rl_standard);
        rl_strong = (RelativeLayout) findViewById(R.id.rl_strong);
        image_soft = (ImageView) findViewById(R.id.image_soft);
        image_standard = (ImageView) findViewById(R.id.image_standard);
        image_strong = (ImageView) findViewById(R.id.image_strong);
        tv_water = (TextView) findViewById(R.id.tv_water);
        // The water rows get their listeners here and the remaining rows in setListener; all
        // clicks go to onClick.
        rl_water_control.setOnClickListener(this);
        rl_soft.setOnClickListener(this);
        rl_standard.setOnClickListener(this);
        rl_strong.setOnClickListener(this);

        dialog = DialogUtils.createLoadingDialog_(context);
        setListener();
    }

    public void setListener()
    {
        image_back.setOnClickListener(this);
        rl_voice.setOnClickListener(this);//语音播报
        rl_light.setOnClickListener(this);//智能灯光
        rl_task.setOnClickListener(this);//点击预约任务，进入预约任务界面
        rl_consume.setOnClickListener(this);//点击易耗品查询，进入查询界面
        rl_facReset.setOnClickListener(this);//恢复出厂设置
        rl_robotName.setOnClickListener(this);//修改机器人昵称
        rl_history.setOnClickListener(this);//历史记录
        rl_suction.setOnClickListener(this);//抽尘
        rl_cleanMode.setOnClickListener(this);//custom
        rl_findRobot.setOnClickListener(this);//找到机器人
        rl_plan.setOnClickListener(this);//拓地
        rl_random.setOnClickListener(this);//随机

    }

    @Override
    public void onClick(View v)
    {
        ACDeviceMsg msg;
        switch (v.getId())
        {
            case R.id.image_back:
                finish();
                break;
            case R.id.rl_cleanMode://清扫模式
                SettingUtils.setCleanMode(radioGroup);
                break;
            case R.id.rl_consume://易耗品查询
                Intent intent2 = new Intent(this, ConsumesActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_facReset://恢复出厂设置，仅管理员可操作
                // Both ids are longs, so the admin check compares values.
                if (owner == userId)
                {
                    SettingUtils.resetFactory(context, physicalDeviceId, subdomain, instance);
                } else
                {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_findRobot://定位设备
                // The dialog is shown before sending; SettingUtils.doFindRobot receives it
                // together with the row and the timer label.
                dialog.show();
                byte[] bytes = {0X0B};
                msg = new ACDeviceMsg(0x46, bytes);
                SettingUtils.doFindRobot(subdomain, physicalDeviceId, msg, dialog, context, rl_findRobot,tv_timer);
                break;
            case R.id.rl_history://
                Intent intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_plan:
                // Plan and random call the same helper with the two icons passed in opposite
                // order.
                SettingUtils.setPlanOrRandom(context, image_plan, image_random, tv_mode,
                        getString(R.string.map_aty_plan_mode), physicalDeviceId);
                break;
            case R.id.rl_random:
                SettingUtils.setPlanOrRandom(context, image_random, image_plan, tv_mode,
                        getString(R.string.map_aty_random), physicalDeviceId);
                break;
            case R.id.rl_robotName://设备昵称
                if (owner == userId)
                {
                    RobotReNameUtils.getInstance().initDialogName(context, deviceId, tv_devName, subdomain);
                } else
                {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_only_admin));
                }
                break;
            case R.id.rl_soft://轻度
                dialog.show();
                // Water levels are sent as 0, 1 and 2 together with the current suction flag, so
                // changing the water level keeps the suction setting.
                sendToDeviceWithOption(SettingUtils.setWaterImage(isMaxMode, (byte) 0), physicalDeviceId);
                break;
            case R.id.rl_standard://中度
                dialog.show();
                sendToDeviceWithOption(SettingUtils.setWaterImage(isMaxMode, (byte) 1), physicalDeviceId);
                break;
            case R.id.rl_strong://强度
                dialog.show();
                sendToDeviceWithOption(SettingUtils.setWaterImage(isMaxMode, (byte) 2), physicalDeviceId);
                break;
            case R.id.rl_suction://吸力最大
                // canChange comes from the last work pattern reported by getWorkStatus or a
                // property push.
                if (canChange)
                {
                    // Sends the opposite suction flag with the current water level, e.g. isMaxMode
                    // true and mopForce 1 gives the bytes {0x00, 0x01}.
                    if (isMaxMode)
                    {
                        byte[] b = {0X00,(byte) mopForce};
                        msg = new ACDeviceMsg(0x48, b);
                    } else
                    {
                        byte[] b = {0X01,(byte) mopForce};
                        msg = new ACDeviceMsg(0x48, b);
                    }
                    dialog.show();
                    // The switch is not changed here; it redraws only when the device's reply
                    // reaches sendToDeviceWithOption.
                    sendToDeviceWithOption(msg, physicalDeviceId);
                } else
                { //当前状态下不能操作
                    ToastUtils.showToast(context, getString(R.string.setting_aty_can_not));
                }
                break;
            case R.id.rl_timing://预定清扫
                intent_clock = new Intent(this, ClockingActivity_780_.class);
                startActivity(intent_clock);
                break;
            case R.id.rl_water://选择清扫水量
                SettingUtils.setLieanerLayoutControl(ll_water);
                break;
            default:
                break;
        }
    }

    /**
     * On error the dialog is dismissed and the error code is shown; on success the row is locked,
     * the countdown label shown and the timer started, and the timer's onFinish unlocks the row
     * again.
     */
    private void findRodot(ACDeviceMsg msg)
    {
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>()
        {
            @Override
            public void error(ACException e)
            {
                DialogUtils.dismiss(dialog);
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }

            @Override
            public void success(ACDeviceMsg payload)
            {
                DialogUtils.dismiss(dialog);

                rl_findRobot.setClickable(false);
                tv_timer.setVisibility(View.VISIBLE);
                timer.start();
            }
        });
    }

    /**
     * The String deviceId parameter is the physical device id passed by onClick; it hides the long
     * field of the same name.
     */
    public void sendToDeviceWithOption(final ACDeviceMsg msg, final String deviceId)
    {
        AC.bindMgr().sendToDeviceWithOption(subdomain, deviceId, msg, 2, new PayloadCallback<ACDeviceMsg>()
        {
            @Override
            public void success(ACDeviceMsg payload)
            {
                // Replies with any code other than 0x48 only dismiss the dialog.
                int code = payload.getCode();
                MyLog.e(TAG, "success------:" + code);
                // While stopped the dialog is dismissed but the rest of the reply is ignored.
                DialogUtils.dismiss(dialog);
                if(isStopped)
                {
                    return;
                }
                byte[] con = payload.getContent();
                if (code == 0x48)
                {//设置拖地力道和吸力
                    // A 0x48 reply carries the new state: byte 0 equal to 1 means max suction and
                    // byte 1 is the water level, e.g. {1, 2} gives max suction with the strong
                    // level.
                    isMaxMode = (con[0] == 1);
                    mopForce = con[1];
                    initStatus(isMaxMode,mopForce);
                }
            }

            @Override
            public void error(ACException e)
            {
                DialogUtils.dismiss(dialog);
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    /**
     * Called from all three state sources: the status query, property pushes and command replies.
     */
    public void initStatus(boolean isMaxMode, int mopForce)
    {
        if(isMaxMode)
        {//吸力最大
            tv_suction_switch.setSelected(true);
        }else
        {
            tv_suction_switch.setSelected(false);
        }
        // Clearing first leaves at most one water icon selected; a level outside 0 to 2 leaves all
        // three cleared and the water text unchanged.
        clearAll();
        switch (mopForce)
        {//拖地水量大小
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
        }
    }

    /**
     * Deselects all three water-level icons so that initStatus can then select exactly one.
     */
    public void clearAll()
    {
        SettingActivity_x7.this.image_soft.setSelected(false);
        SettingActivity_x7.this.image_standard.setSelected(false);
        SettingActivity_x7.this.image_strong.setSelected(false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // From here until the next onResume, the receiver and command replies return early.
        // The receiver is unregistered before the field is set to null.
        this.isStopped = true;
        if(myPropertyReceiver!=null)
        {
            AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
            myPropertyReceiver = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing only when the reference still points to this screen keeps a newer screen's
        // reference if it was created before this one was destroyed.
        if (SettingActivity_x7.instance == this)
        {
            SettingActivity_x7.instance = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained several times while the screen is visible, so subscribing may
        // repeat; the receiver is unregistered before each registration. onResume runs before
        // focus is gained, so the receiver already exists.
        if(hasFocus)
        {
            registerMsg();
        }
    }

    /**
     * Subscribes to property pushes for this device; registration happens only after the subscribe
     * succeeds, and if it fails no pushes are received and the switches change only through the
     * status query and command replies.
     */
    public void registerMsg()
    {
        AC.deviceDataMgr().subscribeProperty(subdomain, deviceId, new VoidCallback()
        {
            @Override
            public void success()
            {
                // Unregistering first keeps the same receiver from being registered twice when
                // focus returns.
                AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
                AC.deviceDataMgr().registerPropertyReceiver(myPropertyReceiver);
            }

            @Override
            public void error(ACException e)
            {

            }
        });

    }


}

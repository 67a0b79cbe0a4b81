/*
 * Shows and edits the settings of one cleaning robot: three seek bars for water, wheel speed and
 * brush power, a water-tank level choice, a find-robot countdown, renaming and factory reset.
 * Values first come from SpUtils, keyed by the stored device name, and are later replaced by
 * sticky PropertyEvent messages from EventBus and by replies to property requests. Every request
 * is built in the one shared params map, which is cleared first, and sent through requestManager
 * with this activity as listener. onResponse and onFailure post back through wh and tell replies
 * apart by request path and by the tag carried in the request's own params. setStatus is the
 * single place that pushes the three numeric fields into the text views and seek bars.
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
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener and its own request listener, so each outgoing request
 * lands in onResponse or onFailure below.
 */
public class SettingActivity_450 extends BaseActivity implements View.OnClickListener,MyRequestListener{

    private final String TAG = SettingActivity_450.class.getSimpleName();
    Dialog dialog;
    /**
     * Created together with the activity, so posted work runs on the thread that built the
     * activity, where views may be touched.
     */
    WeakHandler wh = new WeakHandler();
    Context context;//上下文
    TextView tv_soft, tv_standard, tv_strong, tv_devNick;
    TextView tv_water;
    ImageView image_soft, image_standard, image_strong;
    String productKey;
    String devName;//当前设备的ID
    String nickName;
    HashMap<String, Object> params;//向服务器请求时的参数
    RequestManager requestManager;
    String name;//设置的设备昵称
    LinearLayout ll_water;
    RelativeLayout rl_findRobot;
    AlertDialog facResetDialog;
    AlertDialog nameDialog;
    TextView tv_timer;
    /**
     * Compared with 1 before rename and factory reset; any other value only shows a toast.
     */
    int ownerId;

    SeekBar sb_water_adjust, sb_roll_adjust, sb_speed_adjust;
    LinearLayout ll_water_adjust, ll_roll_adjust, ll_speed_adjust;
    /**
     * Progress of whichever seek bar a drag started on. All three bars share it. If the set
     * request for that drag answers with a code other than 200, the matching field is put back to
     * this value.
     */
    int lastProgress;
    TextView tv_water_percent, tv_roll_percent, tv_speed_percent, tv_water_adjust, tv_roll_adjust, tv_speed_adjust;
    RelativeLayout rl_water_adjust, rl_speed_adjust, rl_roll_adjust;
    /**
     * The three values drawn by setStatus. They are filled from preferences, then from property
     * events, then from successful set replies.
     */
    int waterControl;
    int wheelSpeed;
    int mainBrushPower;
    /**
     * Written while dragging and read again at the end of the drag. It becomes the value sent to
     * the device and the request's extra.
     */
    int mProgress;
    /**
     * Holds 0 or 1, the MaxMode value last confirmed with code 200. The suction toggle sends the
     * opposite value.
     */
    int maxMode;
    String iotId;
    int workMode;
    /*
     设置弹窗的宽度*/
    int width;
    int height;

    int waterIds[] = {R.string.arrays_soft, R.string.arrays_standard, R.string.arrays_strong};
    int mode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_450);
        // initView must run first: it sets context and the view fields that initData reads and
        // writes.
        initView();
        initData();
    }

    public void initData() {
        // 300 dp in pixels is the width used for the rename and factory-reset dialogs; their
        // height wraps the content.
        width = DisplayUtil.dip2px(context, 300);//知道手机分辨率px=dp*（dpi/160） ，那么dp=160*px/dpi;
        height= ViewGroup.LayoutParams.WRAP_CONTENT;

        params = new HashMap<>();
        requestManager = new RequestManager();
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
        ownerId = SpUtils.getInt(context,Constants_.KEY_OWNER);
        devName = SpUtils.getSpString(context, "DevName");
        nickName = SpUtils.getSpString(context, "DevNick");
        productKey = SpUtils.getSpString(context, "ProductKeyBind");
        if (!TextUtils.isEmpty(nickName)) {
            tv_devNick.setText(nickName);
        } else {
            tv_devNick.setText(devName);
        }

        // Keys are prefixed with devName, so each device keeps its own three stored values.
        waterControl = SpUtils.getInt_(context, devName + "WaterControl");
        wheelSpeed = SpUtils.getInt_(context, devName + "WheelSpeed");
        mainBrushPower = SpUtils.getInt_(context, devName + "MainBrushPower");
        setStatus(waterControl,wheelSpeed,mainBrushPower);
        // Registered after the fields above are loaded, so a sticky event delivered here
        // updates them and is not replaced by the stored preference values.
        EventBus.getDefault().register(this);
    }
    /**
     * Parameters shadow the fields. Mapping 200 to 0 changes only what is drawn, never the stored
     * field. For example, waterControl 200 shows "0", the percent text is formatted with 0, and
     * the bar is set to 0, while the field still holds 200.
     */
    public void setStatus(int waterControl,int wheelSpeed,int mainBrushPower){
        if(waterControl==200){
            waterControl = 0;
        }
        if(wheelSpeed==200){
            wheelSpeed = 0;
        }
        if(mainBrushPower==200){
            mainBrushPower = 0;
        }
        //显示进度
        tv_water_adjust.setText(String.valueOf(waterControl));
        tv_speed_adjust.setText(String.valueOf(wheelSpeed));
        tv_roll_adjust.setText(String.valueOf(mainBrushPower));
        //显示百分比
        tv_water_percent.setText(getString(R.string.hundred_percent_hao, waterControl));
        tv_speed_percent.setText(getString(R.string.hundred_percent_hao, wheelSpeed));
        tv_roll_percent.setText(getString(R.string.hundred_percent_hao, mainBrushPower));
        //设置滚条进度
        sb_water_adjust.setProgress(waterControl);
        sb_speed_adjust.setProgress(wheelSpeed);
        sb_roll_adjust.setProgress(mainBrushPower);
    }


    @Override protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // context is set here because later code, including initData, passes it to SpUtils,
        // DisplayUtil and the dialog helpers.
        context = this;
        ImageView image_back = (ImageView) findViewById(R.id.image_back);
        RelativeLayout rl_facReset = (RelativeLayout) findViewById(R.id.rl_facReset);
        RelativeLayout rl_robotName = (RelativeLayout) findViewById(R.id.rl_robotName);
        RelativeLayout rl_consume = (RelativeLayout) findViewById(R.id.rl_consume);
        RelativeLayout rl_timing = (RelativeLayout) findViewById(R.id.rl_timing);
        RelativeLayout rl_water = (RelativeLayout) findViewById(R.id.rl_water);
        RelativeLayout rl_soft = (RelativeLayout) findViewById(R.id.rl_soft);
        RelativeLayout rl_standard = (RelativeLayout) findViewById(R.id.rl_standard);
        RelativeLayout rl_strong = (RelativeLayout) findViewById(R.id.rl_strong);
        RelativeLayout rl_history = (RelativeLayout) findViewById(R.id.rl_history);

        rl_water_adjust = (RelativeLayout) findViewById(R.id.rl_water_adjust);
        rl_speed_adjust = (RelativeLayout) findViewById(R.id.rl_speed_adjust);
        rl_roll_adjust = (RelativeLayout) findViewById(R.id.rl_roll_adjust);

        ll_water_adjust = (LinearLayout) findViewById(R.id.ll_water_adjust);
        ll_speed_adjust = (LinearLayout) findViewById(R.id.ll_speed_adjust);
        ll_roll_adjust = (LinearLayout) findViewById(R.id.ll_roll_adjust);

        sb_water_adjust = (SeekBar) findViewById(R.id.sb_water_adjust);
        sb_roll_adjust = (SeekBar) findViewById(R.id.sb_roll_adjust);
        sb_speed_adjust = (SeekBar) findViewById(R.id.sb_speed_adjust);
        // A separate listener instance per bar. Each instance's tag and jsonObject belong to it
        // alone, but lastProgress and mProgress live on the activity.
        sb_water_adjust.setOnSeekBarChangeListener(new MySeekBarChangeListener());
        sb_speed_adjust.setOnSeekBarChangeListener(new MySeekBarChangeListener());
        sb_roll_adjust.setOnSeekBarChangeListener(new MySeekBarChangeListener());

        tv_water_adjust = (TextView) findViewById(R.id.tv_water_adjust);
        tv_speed_adjust = (TextView) findViewById(R.id.tv_speed_adjust);
        tv_roll_adjust = (TextView) findViewById(R.id.tv_roll_adjust);

        tv_water_percent = (TextView) findViewById(R.id.tv_water_percent);
        tv_speed_percent = (TextView) findViewById(R.id.tv_wheel_percent);
        tv_roll_percent = (TextView) findViewById(R.id.tv_roll_percent);

        rl_water.setOnClickListener(this);
        rl_timing.setOnClickListener(this);
        rl_consume.setOnClickListener(this);
        rl_facReset.setOnClickListener(this);
        rl_robotName.setOnClickListener(this);

        // The three tank rows use their own listener rather than onClick, because they send a
        // property request instead of toggling views.
        rl_soft.setOnClickListener(new MyWaterListener());
        rl_standard.setOnClickListener(new MyWaterListener());
        rl_strong.setOnClickListener(new MyWaterListener());
        rl_history.setOnClickListener(this);
        image_back.setOnClickListener(this);

        rl_water_adjust.setOnClickListener(this);
        rl_speed_adjust.setOnClickListener(this);
        rl_roll_adjust.setOnClickListener(this);

        tv_devNick = (TextView) findViewById(R.id.tv_devName);
        tv_soft = (TextView) findViewById(R.id.tv_soft);

        tv_standard = (TextView) findViewById(R.id.tv_standard);
        tv_strong = (TextView) findViewById(R.id.tv_strong);

        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        rl_findRobot = (RelativeLayout) findViewById(R.id.rl_findRobot);
        tv_timer = (TextView) findViewById(R.id.tv_timer);

        image_soft = (ImageView) findViewById(R.id.image_soft);
        image_standard = (ImageView) findViewById(R.id.image_standard);
        image_strong = (ImageView) findViewById(R.id.image_strong);

        tv_water = (TextView) findViewById(R.id.tv_water);

        rl_findRobot.setOnClickListener(this);

        // One loading dialog is reused by every request. It is shown before sending and dismissed
        // in onResponse or onFailure.
        dialog = DialogUtils.createLoadingDialog_(context);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_back:
                finish();
                break;

            case R.id.rl_consume:
                startActivity(new Intent(SettingActivity_450.this, ConsumesActivity.class));
                break;

            case R.id.rl_facReset:
                // Only ownerId 1 may factory-reset. Everyone else gets a toast and no dialog.
                if(ownerId==1){
                    showFacResetDialog();
                }else{
                    ToastUtils.showToast(context,getString(R.string.setting_aty_only_admin));
                }
                break;
            // Starts the 10-second countdown and disables the row, so it cannot fire again until
            // findDone runs. That happens at timer end, on network failure, or on a reply code
            // other than 200. A 200 reply leaves the row disabled until the countdown finishes.
            case R.id.rl_findRobot:
                timer.start();
                rl_findRobot.setClickable(false);
                tv_timer.setVisibility(View.VISIBLE);
                // The fixed item {"FindRobot":1} is sent without an extra. Only the tag tells the
                // reply apart.
                JSONObject jsonObject = JSONObject.parseObject("{\"FindRobot\":1}");
                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                params.put(Constants_.KEY_ITEMS, jsonObject);
                params.put(Constants_.KEY_TAG, Constants_.VALUE_FIND_ROBOT);
                requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
                break;

            //进入历史记录的页面
            case R.id.rl_history:
                startActivity(new Intent(SettingActivity_450.this, HistoryActivity_.class));
                break;

            case R.id.rl_robotName:
                if(ownerId==1) {
                    showRenameDialog();
                }else{
                    ToastUtils.showToast(context,getString(R.string.setting_aty_only_admin));
                }
                break;


                /*
                extra 1 表示最大吸力模式  extra 0表示标准模式
            */
            case R.id.rl_suction:
                // canChange refuses modes 0, 5 and 8. Only then is the loading dialog shown and
                // the request sent.
                if (canChange(workMode)) {
                    dialog.show();
                    String item;
                    int i;
                    // Sends the opposite of the confirmed maxMode and stores the new value as
                    // extra. onResponse copies that extra into maxMode only on code 200. Example:
                    // maxMode 0 sends {"MaxMode":1} with extra 1, and a 200 reply sets maxMode to
                    // 1.
                    if (maxMode == 0) {
                        item = "{\"MaxMode\":1}";
                        i = 1;
                    } else {
                        item = "{\"MaxMode\":0}";
                        i = 0;
                    }
                    JSONObject jsonObject1 = JSONObject.parseObject(item);
                    params.clear();
                    params.put(Constants_.KEY_IOT_ID, iotId);
                    params.put(Constants_.KEY_ITEMS, jsonObject1);
                    params.put(Constants_.KEY_EXTRA, i);
                    params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_MAX);
                    requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, this);
                } else {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_can_not));

                }


                break;
            case R.id.rl_timing:
                startActivity(new Intent(SettingActivity_450.this, ClockingActivity_ali.class));
                break;

            case R.id.rl_water:
                // Tapping the water row only shows or hides the tank-level choices. Nothing is
                // sent.
                ll_water.setVisibility(ll_water.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                break;
            case R.id.rl_water_adjust:
                // The three adjust rows act as an accordion. The tapped panel toggles and the
                // other two are always hidden, so at most one is open.
                ll_water_adjust.setVisibility(ll_water_adjust.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ll_speed_adjust.setVisibility(View.GONE);
                ll_roll_adjust.setVisibility(View.GONE);
                break;
            case R.id.rl_speed_adjust:
                ll_speed_adjust.setVisibility(ll_speed_adjust.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ll_water_adjust.setVisibility(View.GONE);
                ll_roll_adjust.setVisibility(View.GONE);
                break;
            case R.id.rl_roll_adjust:
                ll_roll_adjust.setVisibility(ll_roll_adjust.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                ll_water_adjust.setVisibility(View.GONE);
                ll_speed_adjust.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Sticky delivery means the last posted PropertyEvent is handed over as soon as initData
     * registers. MAIN mode runs this on the main thread, so views can be updated directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPropertyChange(PropertyEvent event) {
        JSONObject jsonObject = event.getJson();


            // Each key found is read: WaterControl, WheelSpeed and MainBrushPower. An event
            // holding several of them updates each matching field. With none
            // of them, the rows are only redrawn from the current fields.
            if (jsonObject.containsKey("WaterControl")) {
                // Each value is read from a nested object under Constants_.KEY_VALUE. For example,
                // {"WheelSpeed":{<KEY_VALUE>:40}} sets wheelSpeed to 40, and setStatus then shows
                // 40.
                waterControl = jsonObject.getJSONObject("WaterControl").getIntValue(Constants_.KEY_VALUE);

            }
            if (jsonObject.containsKey("WheelSpeed")) {
                wheelSpeed = jsonObject.getJSONObject("WheelSpeed").getIntValue(Constants_.KEY_VALUE);
            }
            if (jsonObject.containsKey("MainBrushPower")) {
                mainBrushPower = jsonObject.getJSONObject("MainBrushPower").getIntValue(Constants_.KEY_VALUE);
            }

        // Runs even when no key matched, redrawing the current fields. A value of 200 is still
        // drawn as 0.
        setStatus(waterControl,wheelSpeed,mainBrushPower);

    }


    @Override public void onFailure(IoTRequest ioTRequest, Exception e) {
        // The reply may come on another thread, so all view and dialog work is posted through wh.
        wh.post(() -> {
            // The tag is looked up only when present, because rename requests carry no tag.
            if (ioTRequest.getParams().containsKey(Constants_.KEY_TAG)) {
                int tag = (int) ioTRequest.getParams().get(Constants_.KEY_TAG);
                // A failed find request re-enables its row at once instead of waiting for the
                // countdown.
                if (tag == Constants_.VALUE_FIND_ROBOT) {
                    findDone();
                }
            }

            // Every failure dismisses the shared loading dialog and shows the same network-error
            // toast, whatever the request was.
            DialogUtils.dismiss(dialog);
            ToastUtils.showToast(context, getString(R.string.setting_aty_network_error));
        });

    }

    @Override public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        // path and code are read before posting, so the lambda uses values captured at reply time.
        String path = ioTRequest.getPath();
        int code = ioTResponse.getCode();
        wh.post(() -> {
            if (path.equals(Constants_.PATH_SET_DEV_NICK_NAME)) {
                // On success the new name is shown, closes the rename dialog and is saved under
                // "DevNick", which initData reads on the next start. On failure the dialog stays
                // open and the server's localized message is shown.
                if (code == 200) {
                    AlertDialogUtils.dismiss(nameDialog);
                    tv_devNick.setText(name);
                    SpUtils.saveString(context, "DevNick", name);
                    ToastUtils.showToast(context, getString(R.string.device_utils_reName_suc));
                } else {
                    ToastUtils.showToast(context, ioTResponse.getLocalizedMsg());
                }
            } else if (path.equals(Constants_.PATH_SET_PROPERTIES)) {
                // Every set-properties request built here puts a KEY_TAG, so this cast expects one
                // to be there.
                int tag = (int) ioTRequest.getParams().get(Constants_.KEY_TAG);
                // Water-tank requests change no field. They end with the dialog dismissal below.
                if (tag == Constants_.VALUE_SET_WATER) {

                } else {
                    if (tag == Constants_.VALUE_SET_MAX) {
                        if (code == 200) {
                            maxMode = (int) ioTRequest.getParams().get(Constants_.KEY_EXTRA);

                        }
                    }else if(tag==Constants_.VALUE_FIND_ROBOT){
                        if(code!=200){
                            findDone();
                        }
                    }

                    else {
                        // Slider replies. Code 200 keeps the sent progress taken from the
                        // request's extra. Any other code puts lastProgress back. Either way
                        // setStatus redraws, so the bar and the text match the field. Example: a
                        // drag from 30 to 70 refused by the device resets waterControl to 30 and
                        // moves the bar back.
                        if (code == 200) {
                            int extra = (int) ioTRequest.getParams().get(Constants_.KEY_EXTRA);
                            if (tag == Constants_.VALUE_WATER_CONTROL) {
                                waterControl = extra;
                            } else if (tag == Constants_.VALUE_WHEEL_SPEED) {
                                wheelSpeed = extra;
                            } else if (tag == Constants_.VALUE_MAIN_BRUSH_POWER) {
                                mainBrushPower = extra;
                            }
                        } else {
                            if (tag == Constants_.VALUE_WATER_CONTROL) {
                                waterControl = lastProgress;
                            } else if (tag == Constants_.VALUE_WHEEL_SPEED) {
                                wheelSpeed = lastProgress;
                            } else if (tag == Constants_.VALUE_MAIN_BRUSH_POWER) {
                                mainBrushPower = lastProgress;
                            }

                        }
                        setStatus(waterControl,wheelSpeed,mainBrushPower);

                    }

                }
                // Reached for every set-properties reply, whichever tag, success or not.
                DialogUtils.dismiss(dialog);
            }else if(path.equals(Constants_.PATH_DEVICE_RESET)){
                DialogUtils.dismiss(dialog);
                // Only a successful reset leaves this screen. A failure just closes the loading
                // dialog.
                if(code==200){
                    goToMain();
                }
            }
        });

    }

    public void findDone(){
        rl_findRobot.setClickable(true);
        tv_timer.setVisibility(View.GONE);
    }
    /**
     * Counts down 10 s with 1 s ticks. onTick shows whole seconds by integer division, so 9999 ms
     * left shows "9".
     */
    CountDownTimer timer = new CountDownTimer(10000, 1000) {

        @Override public void onTick(long millisUntilFinished) {
            tv_timer.setText(millisUntilFinished / 1000+" "+getString(R.string.setting_aty_second));

        }

        @Override public void onFinish() {
            findDone();
            }
    };

    /*
  水箱选择的监听*/
    class MyWaterListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            // The loading dialog is shown before the request and closed in onResponse or
            // onFailure.
            dialog.show();

            // Soft, standard and strong map to WaterTankContrl 1, 2 and 3. The same number goes
            // into the extra.
            int i = 1;
            String s="";
            switch (v.getId()) {
                case R.id.rl_soft:
                    s = "{\"WaterTankContrl\":1}";
                    i = 1;
                    break;
                case R.id.rl_standard:
                    s = "{\"WaterTankContrl\":2}";
                    i = 2;
                    break;
                case R.id.rl_strong:
                    s = "{\"WaterTankContrl\":3}";
                    i = 3;
                    break;
            }

            JSONObject jsonObject_1 = JSONObject.parseObject(s);
            params.clear();
            params.put(Constants_.KEY_IOT_ID, iotId);
            params.put(Constants_.KEY_ITEMS, jsonObject_1);
            params.put(Constants_.KEY_EXTRA, i);
            params.put(Constants_.KEY_TAG, Constants_.VALUE_SET_WATER);
            requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, SettingActivity_450.this);
        }
    }


    //初始化重命名的布局
    public void initNameView(View view) {
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        // UserUtils decides which characters the name field accepts.
        UserUtils.setInputFilter(et_name);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AlertDialogUtils.dismiss(nameDialog);
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                name = et_name.getText().toString();
                // An empty name is refused locally with a toast and never sent.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_devName_null));
                } else {
                    params.clear();
                    params.put(Constants_.KEY_IOT_ID, iotId);
                    params.put(Constants_.KEY_DEV_NICKNAME, name);
                    requestManager.send(Constants_.PATH_SET_DEV_NICK_NAME, Constants_.API_VERSION_1_0_2, params, SettingActivity_450.this);
                }
            }
        });
        // Clearing on dismiss makes the reused dialog open with an empty field each time.
        nameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                et_name.setText("");
            }
        });
    }









    //点击重命名按钮之后的处理
    public void showRenameDialog() {
        // The rename dialog and its listeners are built once. Later taps only show the same
        // instance again, so initNameView runs a single time.
        if (nameDialog == null) {
            //dialog布局
            View dialog_view = LayoutInflater.from(context).inflate(R.layout.device_name_dialog, null);
            nameDialog = AlertDialogUtils.showDialog(context, dialog_view, width, height);
            nameDialog.setCanceledOnTouchOutside(false);
            initNameView(dialog_view);
        } else {
            if (!nameDialog.isShowing()) {
                nameDialog.show();
            }
        }
    }


    //点击重置按钮的处理
    public void showFacResetDialog() {

        final View dialog_view = LayoutInflater.from(context).inflate(R.layout.resetfactory_dialog, null);
        if (facResetDialog == null) {
            // Built on first use with the 300 dp width from initData. Outside touches do not close
            // it.
            facResetDialog = AlertDialogUtils.showDialog(context, dialog_view, width, height);
            facResetDialog.setCanceledOnTouchOutside(false);
        } else {
            if (!facResetDialog.isShowing()) {
                facResetDialog.show();
            }
        }

        dialog_view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AlertDialogUtils.dismiss(facResetDialog);
            }
        });
        // Confirming closes the question dialog and shows the loading dialog. It then sends the
        // reset under API version 1.0.0, unlike the 1.0.2 used by other requests here. The reply
        // is handled through PATH_DEVICE_RESET in onResponse.
        dialog_view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AlertDialogUtils.dismiss(facResetDialog);
                dialog.show();

                params.clear();
                params.put(Constants_.KEY_IOT_ID, iotId);
                params.put(Constants_.KEY_TAG, Constants_.VALUE_FAC_RESET);
                requestManager.send(Constants_.PATH_DEVICE_RESET, Constants_.API_VERSION_1_0_0, params, SettingActivity_450.this);
            }
        });
    }

    public void goToMain(){
        Intent intent = new Intent(context, MainActivity.class);
        // The flag is saved before MainActivity starts, and this activity is finished, so back
        // does not return here.
        SpUtils.saveBoolean(context, Constants_.KEY_IS_FAC_RESET, true);
        startActivity(intent);
        finish();


    }


    /*
    滚动条
     */
    class MySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        int tag;
        JSONObject jsonObject;

        //滑动后
        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            // Picks the property name and tag from the bar's id, builds the item from the final
            // progress, and sends it. The same progress goes in as extra so onResponse can apply
            // it on success.
            mProgress = seekBar.getProgress();
            switch (seekBar.getId()) {
                case R.id.sb_water_adjust:
                    tag = Constants_.VALUE_WATER_CONTROL;
                    jsonObject = JSONObject.parseObject("{\"WaterControl\":" + mProgress + "}");
                    break;
                case R.id.sb_roll_adjust:
                    tag = Constants_.VALUE_MAIN_BRUSH_POWER;
                    jsonObject = JSONObject.parseObject("{\"MainBrushPower\":" + mProgress + "}");
                    break;

                case R.id.sb_speed_adjust:
                    tag = Constants_.VALUE_WHEEL_SPEED;
                    jsonObject = JSONObject.parseObject("{\"WheelSpeed\":" + mProgress + "}");
                    break;
                // An unknown id is treated as the water bar.
                default:
                    tag = Constants_.VALUE_WATER_CONTROL;
                    jsonObject = JSONObject.parseObject("{\"WaterControl\":" + mProgress + "}");

            }
            dialog.show();
            params.clear();
            params.put(Constants_.KEY_IOT_ID, iotId);
            params.put(Constants_.KEY_ITEMS, jsonObject);
            params.put(Constants_.KEY_TAG, tag);
            params.put(Constants_.KEY_EXTRA, mProgress);
            requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2,params,SettingActivity_450.this);
        }

        //滑动中
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_water_adjust:
                    tv_water_percent.setText(getString(R.string.hundred_percent_hao, progress));
                    break;
                case R.id.sb_roll_adjust:
                    tv_roll_percent.setText(getString(R.string.hundred_percent_hao, progress));
                    break;

                case R.id.sb_speed_adjust:
                    tv_speed_percent.setText(getString(R.string.hundred_percent_hao, progress));
                    break;
            }
            // Updated for every change, including setProgress calls from setStatus, not only user
            // drags.
            mProgress = progress;
        }

        //滑动前
        @Override public void onStartTrackingTouch(SeekBar seekBar) {
            Log.e(TAG, "onStartTrackingTouch progress " + seekBar.getProgress());
            // Saved before the drag changes anything, so a refused request can go back to it.
            lastProgress = seekBar.getProgress();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further sticky or live events. Cancelling the timer keeps onTick and
        // onFinish from touching views after destroy.
        EventBus.getDefault().unregister(this);
        timer.cancel();
    }

    /**
     * Example: mode 5 returns false and mode 3 returns true. Callers pass workMode.
     */
    public boolean canChange(int mode) {
        return mode != 0 && mode != 5 && mode != 8;
    }

}

/*
 * Drives the live status screen for one robot: it shows the device's state, battery, cleaning time
 * and area, clock-task marker and error banner, and sends mode commands when the tabs are tapped.
 * Device identity is read from SpUtils in onCreate and then used by every cloud call. State
 * arrives from three sources: a property push receiver, a 0x41 status query made on each resume,
 * and the first byte of each command reply; all of them funnel into setStatus. setStatus caches
 * values under physicalId-prefixed keys, switches between the map and animation fragments and
 * refreshes the buttons. The isStoped flag and the registrations undone in onStop keep late
 * callbacks from touching the screen.
 */
package com.brilerel.robot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.brilerel.robot.fragment.GifFragment;
import com.brilerel.robot.fragment.MapFragment;
import com.brilerel.robot.ui.ControlPopupWindow;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.TimeUtil;
import com.brilerel.robot.utils.ToastUtils;

public class MapActivity_790_ extends BaseActivity implements View.OnClickListener {
    private final String TAG = MapActivity_790_.class.getSimpleName();
    private ImageView image_back, image_setting, image_start, image_recharge, image_keyPoint;//地图
    private TextView image_battery;
    private ImageView image_clock, image_control;
    private PopupWindow errorPopup;
    private RelativeLayout relativeLayout, tab_start, tab_recharge, tab_keyPoint;
    private long deviceId;
    private String subdomain, physicalId;
    private ACDeviceMsg mAcDevMsg;
    /**
     * Last known device values, shared by the push receiver, the query and command replies, the
     * broadcast receiver and the click handler; curStatus decides which command each tab sends.
     */
    int curStatus, errorCode, batteryNo, carpet, workTime, cleanArea, mopForce;

    boolean hasPoint;
    private TextView tv_status, tv_area, tv_time, tv_start, tv_recharge, tv_keyPoint;
    private Context context;
    MapFragment mapFragment;
    private IntentFilter filter;
    private MyReceiver receiver;
    /**
     * True while the broadcast receiver is registered, so onResume and onStop register and
     * unregister it exactly once per cycle.
     */
    boolean flag;
    Gson gson;
    private ACDeviceDataMgr.PropertyReceiver myPropertyReceiver;
    private ControlPopupWindow controlPopup;
    private View anchorView;
    FragmentManager fm;
    GifFragment gifFragment;
    boolean isGif;
    boolean isMap;
    AlertDialog alertDialog;
    /**
     * First content byte of the last start, pause or stop command; sendToDeviceWithOption_start
     * compares the reply status with it.
     */
    byte sendByte;
    /**
     * Set in onStop and cleared in onResume; callbacks that check it return early once the screen
     * is stopped.
     */
    boolean isStoped;
    boolean isMaxMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getDeviceInfo must run before initView because initZoom builds views with context and
        // initFragment puts deviceId, subdomain and physicalId into the map fragment's arguments;
        // setListener needs the views that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getDeviceInfo();
        initView();
        initReceiver();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStoped = false;
        // The receiver is rebuilt on every resume because onStop unregisters it and sets the field
        // to null.
        getClockInfo();
        getDevStatus();
        initPropertyReceiver();
        registerPropertyReceiver();
        if (!flag) {
            flag = true;
            registerReceiver(receiver, filter);
        }
    }

    public void initReceiver() {
        receiver = new MyReceiver();
        filter = new IntentFilter();
        filter.addAction(INTENT_ACTION);
    }

    public static final String INTENT_ACTION = "com.example.MapActivity";

    public void initPropertyReceiver() {
        // Push handler that parses the JSON payload into PropertyInfo and refreshes the screen.
        myPropertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String subdomain, long recvDeviceId, String data) {
                if (isStoped) {
                    return;
                }
                // errorCode is assigned before setStatus is called because setStatus reads the
                // field, not a parameter, to build the status text.
                PropertyInfo info = gson.fromJson(data, PropertyInfo.class);
                errorCode = info.getError_info();
                batteryNo = info.getBattery_level();
                curStatus = info.getWork_pattern();
                isMaxMode = info.getVacuum_cleaning() == 1;
                mopForce = info.getCleaning_cleaning();
                setStatus(curStatus, batteryNo, mopForce, isMaxMode);
                setTimeAndArea(curStatus);
                MyLog.e(TAG, "onPropertyReceive curStatus = " + curStatus);

                // Because errorPopup is created in initView, the null checks mostly come down to
                // whether it is showing, so a repeated error push does not re-show it. An error
                // also forces the animation view, whatever the status.
                if (errorCode != 0) {
                    if (errorPopup != null && !errorPopup.isShowing()) {
                        showErrorPopup(errorCode);
                    }
                    if (isMap) {
                        showGif();
                    }
                    gifFragment.setGif(curStatus);
                } else {
                    if (errorPopup != null && errorPopup.isShowing()) {
                        errorPopup.dismiss();
                    }
                }
            }
        };
    }


    private void registerPropertyReceiver() {
        // The receiver is registered only after the subscription succeeds; if it fails, nothing is
        // registered and no pushes update the screen.
        AC.deviceDataMgr().subscribeProperty(subdomain, deviceId, new VoidCallback() {
            @Override
            public void success() {
                AC.deviceDataMgr().registerPropertyReceiver(myPropertyReceiver);
            }

            @Override
            public void error(ACException error) {
            }
        });
    }

    //显示地图
    public void showMap() {
        // isMap and isGif are kept opposite so that setStatus starts a transaction only when the
        // view actually has to change.
        fm.beginTransaction().show(mapFragment).hide(gifFragment).commit();
        isMap = true;
        isGif = false;
    }

    //显示文字动图
    public void showGif() {
        fm.beginTransaction().show(gifFragment).hide(mapFragment).commit();
        isGif = true;
        isMap = false;
    }

    //异常弹出框
    private void showErrorPopup(int errorCode) {
        // A new content view is inflated on each show, but the same PopupWindow instance is
        // reused, so onStop and onBackPressed can dismiss whatever is currently shown.
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_error, null);
        initErrorPopup(errorCode, popupView);
        // A zero ColorDrawable gives a transparent background. Because the popup is not focusable,
        // key events still reach the activity, which is what lets onBackPressed close it.
        errorPopup.setBackgroundDrawable(new ColorDrawable(0));
        errorPopup.setContentView(popupView);
        errorPopup.setOutsideTouchable(false);
        errorPopup.setFocusable(false);
        errorPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        errorPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        errorPopup.showAsDropDown(anchorView);
    }

    public void initErrorPopup(int errorCode, View popupView) {
        RelativeLayout rl_error = (RelativeLayout) popupView.findViewById(R.id.rl_error);
        // The banner color is changed only for this one subdomain; other devices keep the layout's
        // default.
        if (subdomain.equals("ilifex790")) {
            rl_error.setBackgroundColor(Color.parseColor("#F0939F"));
        }
        TextView tv_error = (TextView) popupView.findViewById(R.id.tv_error);
        ImageView image_delete = (ImageView) popupView.findViewById(R.id.image_delete);
        DeviceUtils.setErrorText(context, errorCode, tv_error);

        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorPopup != null) {
                    errorPopup.dismiss();
                }
            }
        });
    }

    private void getDevStatus() {
        // Status query with code 0x41 and a single zero byte. The reply is read by position: byte
        // 0 is the status, 1 the carpet value, 3 the max flag (1 means true), 4 the mop force, 5
        // the battery and 8 the error code. Bytes 2, 6 and 7 are not read.
        ACDeviceMsg msg = new ACDeviceMsg(0x41, new byte[]{0});
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg payload) {
                if (isStoped) {
                    return;
                }
                byte[] content = payload.getContent();
                if (content != null) {
                    curStatus = content[0];
                    carpet = content[1];
                    isMaxMode = content[3] == 1;
                    mopForce = content[4];
                    batteryNo = content[5];
                    errorCode = content[8];
                    setStatus(curStatus, batteryNo, mopForce, isMaxMode);
                    setTimeAndArea(curStatus);

                    // The carpet value is cached only from this query, under physicalId +
                    // KEY_CARPET, so each device keeps its own value.
                    SpUtils.saveInt(context, physicalId + KEY_CARPET, carpet);

                    if (errorCode != 0) {
                        if (errorPopup != null && !errorPopup.isShowing()) {
                            showErrorPopup(errorCode);
                        }
                    } else {
                        if (errorPopup != null && errorPopup.isShowing()) {
                            errorPopup.dismiss();
                        }
                    }
                }
            }

            @Override
            public void error(ACException error) {
            }
        });
    }

    /**
     * Central refresh. The batteryNo parameter -1 means the battery is unknown: command replies
     * pass -1, so the battery text and the cached max and mop values keep their last known values,
     * while the status is always cached.
     */
    public void setStatus(int curStatus, int batteryNo, int mopForce, boolean isMaxMode) {
        tv_status.setText(DeviceUtils.getStatusStr(context, curStatus, errorCode));
        if (batteryNo != -1) {
            image_battery.setText(batteryNo + "%");
            SpUtils.saveBoolean(context, physicalId + KEY_IS_MAX, isMaxMode);
            SpUtils.saveInt(context, physicalId + KEY_MOP_FORCE, mopForce);
            SpUtils.saveInt(context, physicalId + KEY_BATTERY_LEVEL, batteryNo);
        }
        SpUtils.saveInt(context, physicalId + KRY_CUR_STATUS, curStatus);
        //type=0x06.显示地图
        if (curStatus == 0x06 || curStatus == 0x0c) {
            if (!isMap) {
                showMap();
            }
        } else {
            //显示动图
            if (!isGif) {
                showGif();
            }
            gifFragment.setGif(curStatus);
        }

        // The start tab is highlighted only for 0x06, which also changes its label to the stop
        // text. The key-point tab is highlighted for 0x05 or 0x0d, and recharge for 0x08.
        image_start.setSelected(curStatus == 0x06);
        tv_start.setSelected(curStatus == 0x06);
        tv_start.setText(curStatus == 0x06 ? getString(R.string.map_aty_stop_clean) : getString(R.string.map_aty_start_clean));

        image_keyPoint.setSelected(curStatus == 0x05 || curStatus == 0x0d);
        tv_keyPoint.setSelected(curStatus == 0x05 || curStatus == 0x0d);

        image_recharge.setSelected(curStatus == 0x08);
        tv_recharge.setSelected(curStatus == 0x08);

        // Any nonzero error disables the remote-control button; otherwise it is enabled only for
        // statuses 2, 0x0a and 0x0c.
        if (errorCode != 0) {
            setControlStatus(false);
        } else {
            setControlStatus(curStatus == 2 || curStatus == 0x0a || curStatus == 0x0c);
        }
    }

    /**
     * Figures appear only while the status is 0x06. cleanArea is in hundredths, so 1234 shows as
     * 12.34㎡. workTime is divided by 60 with integer division, so 150 shows as 2min.
     */
    public void setTimeAndArea(int curState) {
        if (curState != 0x06) {//不在工作,停留在缺省界面
            tv_time.setText(getString(R.string.map_aty_gang));
            tv_area.setText(getString(R.string.map_aty_gang));
        } else {
            tv_area.setText((double) cleanArea / 100 + "㎡");
            tv_time.setText(workTime / 60 + "min");
        }
    }

    public void getClockInfo() {
        // Reset first so that a failed or malformed reply leaves the clock gray instead of keeping
        // an earlier result.
        hasPoint = false;
        ACDeviceMsg msg = new ACDeviceMsg(0x42, new byte[]{0});
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg payload) {
                if (isStoped) {
                    return;
                }
                byte[] content = payload.getContent();
                // A valid reply has exactly 50 bytes, read as ten 5-byte records. Only the second
                // byte of each record is tested: indices 1, 6, 11 and so on up to 46. The first
                // nonzero one marks a task and ends the loop.
                if (content != null && content.length == 50) { //判断是否有定时任务：全零则没有
                    for (int j = 0; j < content.length; j++) {
                        if (j % 5 == 0 && content[j + 1] != 0) {
                            hasPoint = true;
                            break;
                        }
                    }
                }
                setClockStatus(hasPoint);
            }

            @Override
            public void error(ACException error) {
                // The error path also calls setClockStatus, so the icon state and the time sync
                // that follows happen whether or not the query succeeds.
                setClockStatus(hasPoint);
            }
        });
    }

    public void adjustTime() {
        // Sends code 0x4c with the bytes from TimeUtil; the reply is ignored.
        sendToDevice_CurTime(new ACDeviceMsg(0x4c, TimeUtil.getTimeBytes()), physicalId);
    }

    public void setClockStatus(boolean hasPoint) {
        // The clock icon, created as GONE in initZoom, is shown only while the battery view is
        // visible.
        if (image_battery.getVisibility() == View.VISIBLE) {
            image_clock.setImageResource(hasPoint ? R.drawable.map_aty_clock : R.drawable.map_aty_clock_gray);
            image_clock.setVisibility(View.VISIBLE);
        }
        // Every clock-status update is followed by a time sync, so each resume sends one time
        // command after the clock query returns.
        adjustTime();  //校准时间
    }



    private void getDeviceInfo() {
        context = this;
        physicalId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");
        deviceId = SpUtils.getLong(context, "deviceId");

        // One shared command message whose code is 0x46 and whose content is replaced on each tab
        // tap before it is sent.
        mAcDevMsg = new ACDeviceMsg();
        mAcDevMsg.setCode(0x46);
    }

    private void initView() {
        initZoom();
        gson = new Gson();

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.map_aty_title, "X790"));

        // The PopupWindow is created here, so errorPopup is non-null for the rest of the lifecycle
        // and only its content is built later.
        errorPopup = new PopupWindow(context);

        image_back = (ImageView) findViewById(R.id.image_back);
        image_setting = (ImageView) findViewById(R.id.image_setting);
        image_start = (ImageView) findViewById(R.id.image_start);
        image_recharge = (ImageView) findViewById(R.id.image_recharge);
        image_keyPoint = (ImageView) findViewById(R.id.image_key_point);

        anchorView = findViewById(R.id.view_);
        tv_status = (TextView) findViewById(R.id.tv_state);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_keyPoint = (TextView) findViewById(R.id.tv_keyPoint);
        tab_start = (RelativeLayout) findViewById(R.id.tab_start);
        tab_recharge = (RelativeLayout) findViewById(R.id.tab_recharge);
        tab_keyPoint = (RelativeLayout) findViewById(R.id.tab_keyPoint);

        if (controlPopup != null) controlPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // restore the control button state after the remote popup closes
                setControlStatus(curStatus == 2 || curStatus == 0x0a || curStatus == 0x0c);
            }
        });
        // Runs last in initView, after the views and popups exist; the fragments are then added to
        // R.id.container.
        initFragment();
    }

    public void initFragment() {
        fm = getSupportFragmentManager();
        mapFragment = new MapFragment();
        gifFragment = new GifFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_DEVICEID, deviceId);
        bundle.putString(KEY_SUBDOMAIN, subdomain);
        bundle.putString(KEY_PHYSICALID, physicalId);
        mapFragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        // Both fragments are added once and later switched only with show and hide, so the map
        // fragment is not rebuilt when the view changes.
        transaction.add(R.id.container, gifFragment);
        transaction.add(R.id.container, mapFragment);
        transaction.hide(mapFragment).show(gifFragment).commit();
        // The animation starts with status 2 until the first real status arrives from the query or
        // a push.
        gifFragment.setGif(2);

    }

    public static final String KEY_IS_MAX = "KET_IS_MAX";
    public static final String KEY_MOP_FORCE = "KEY_MOP_FORCE";
    public static final String KEY_BATTERY_LEVEL = "KEY_BATTERY_LEVEL";
    public static final String KEY_CARPET = "KEY_CARPET";
    public static final String KRY_CUR_STATUS = "KRY_CUR_STATUS";


    public static final String KEY_DEVICEID = "KEY_DEVICEID";
    public static final String KEY_SUBDOMAIN = "KEY_SUBDOMAIN";
    public static final String KEY_PHYSICALID = "KEY_PHYSICALID";

    /**
     * Builds the battery, clock and control views in code and places them in the bottom corners of
     * relativeLayout.
     */
    public void initZoom() {
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        image_battery = new TextView(context);
        // The battery view needs its id before the clock's ABOVE rule, which refers to
        // R.id.image_battery, can place the clock over it.
        image_battery.setId(R.id.image_battery);
        image_battery.setTextColor(Color.WHITE);
        image_battery.setTextSize(12);
        image_battery.setBackgroundResource(R.drawable.battery_image);
        RelativeLayout.LayoutParams layoutParams_battery = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30));
        relativeLayout.addView(image_battery);
        layoutParams_battery.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//父 右 对齐
        layoutParams_battery.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 父 底部 对齐
        layoutParams_battery.bottomMargin = DisplayUtil.dip2px(context, 20);
        layoutParams_battery.rightMargin = DisplayUtil.dip2px(context, 25);
        image_battery.setLayoutParams(layoutParams_battery);
        image_battery.setGravity(Gravity.CENTER);

        image_clock = new ImageView(context);
        image_clock.setId(R.id.image_clock);
        image_clock.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams_clock = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30));
        relativeLayout.addView(image_clock);
        layoutParams_clock.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//父 右 对齐
        layoutParams_clock.addRule(RelativeLayout.ABOVE, R.id.image_battery);// 位于电池上方
        layoutParams_clock.bottomMargin = DisplayUtil.dip2px(context, 20);
        layoutParams_clock.rightMargin = DisplayUtil.dip2px(context, 25);
        image_clock.setLayoutParams(layoutParams_clock);

        image_control = new ImageView(context);
        image_control.setId(R.id.image_control);
        image_control.setOnClickListener(this);
        // The control button starts disabled and stays that way until setStatus reports an
        // error-free status of 2, 0x0a or 0x0c.
        setControlStatus(false);
        RelativeLayout.LayoutParams layoutParams_control = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30));
        relativeLayout.addView(image_control);
        layoutParams_control.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//父 左 对齐
        layoutParams_control.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 父 底部 对齐
        layoutParams_control.bottomMargin = DisplayUtil.dip2px(context, 20);
        layoutParams_control.leftMargin = DisplayUtil.dip2px(context, 25);
        image_control.setLayoutParams(layoutParams_control);

        image_battery.setClickable(true);
        image_clock.setClickable(true);
    }


    /*
   * 设置监听器
   * */
    private void setListener() {
        image_back.setOnClickListener(this);
        image_setting.setOnClickListener(this);
        tab_start.setOnClickListener(this);
        tab_recharge.setOnClickListener(this);
        tab_keyPoint.setOnClickListener(this);
        image_battery.setOnClickListener(this);
        image_clock.setOnClickListener(this);
    }

    /*
           * 设置点击事件
           * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_setting:
                startActivity(new Intent(context, SettingActivity_790.class));
                break;
            case R.id.tab_start:
                // Start is refused while the status is 0x0b. From 0x06 a dialog offers pause or
                // stop; from any other status 0x06 is sent and kept in sendByte so the reply can
                // be checked.
                if (curStatus == 0x0b) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                mAcDevMsg.setCode(0x46);
                if (curStatus == 0x06) {
                    showSelectDialog();
                } else {
                    mAcDevMsg.setContent(new byte[]{0x06});
                    sendByte = mAcDevMsg.getContent()[0];
                    sendToDeviceWithOption_start(mAcDevMsg);
                }
                break;
            case R.id.tab_recharge:
                // Recharge is refused for 0x09 and 0x0b. Otherwise the tab toggles: from 0x08 it
                // sends 0x02, from anything else 0x08. The reply updates the status through
                // sendToDeviceWithOption.
                if (curStatus == 0x09 || curStatus == 0x0b) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charging));
                    return;
                }
                mAcDevMsg.setCode(0x46);
                if (curStatus == 0x08) {
                    mAcDevMsg.setContent(new byte[]{0x02});
                } else {
                    mAcDevMsg.setContent(new byte[]{0x08});
                }
                sendToDeviceWithOption(mAcDevMsg);
                break;
            case R.id.tab_keyPoint:
                // The key-point tab works the same way with 0x05: from 0x05 it sends 0x02, from
                // any other allowed status 0x05. Note that 0x0d highlights the tab but sends 0x05
                // again.
                if (curStatus == 0x09 || curStatus == 0x0b) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                    return;
                }
                mAcDevMsg.setCode(0x46);
                if (curStatus == 0x05) {
                    mAcDevMsg.setContent(new byte[]{0x02});
                } else {
                    mAcDevMsg.setContent(new byte[]{0x05});
                }
                sendToDeviceWithOption(mAcDevMsg);
                break;
            case R.id.image_control:
                //弹出遥控器popupwindow
                if (controlPopup != null && !controlPopup.isShowing()) {
                    // The button is disabled while the remote popup is open; the dismiss listener
                    // in initView enables it again from curStatus.
                    setControlStatus(false);
                    controlPopup.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.image_along:
                mAcDevMsg.setCode(0x46);
                if (curStatus == 0x02 || curStatus == 0x0c || curStatus == 0x04 || curStatus == 0x0a) {
                    // From 0x04 this sends 0x02; from 0x02, 0x0c or 0x0a it sends 0x04. Any other
                    // status only shows a toast.
                    byte code = (byte) (curStatus == 0x04 ? 0x02 : 0x04);
                    mAcDevMsg.setContent(new byte[]{code});
                    sendToDeviceWithOption(mAcDevMsg);
                } else {
                    ToastUtils.showToast(context, getString(R.string.map_aty_can_not_execute));
                }
                break;
            case R.id.image_clock:
                startActivity(new Intent(this, ClockingActivity_780_.class));
                break;
            default:
                break;
        }
    }

    /**
     * Takes workTime and cleanArea from broadcasts with the INTENT_ACTION action, using 0 when an
     * extra is missing. The fields are kept even when the status is not 0x06, so a later
     * setTimeAndArea shows them.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            workTime = intent.getIntExtra("workTime", 0);
            cleanArea = intent.getIntExtra("cleanArea", 0);
            MyLog.e(TAG, "onReceive workTime = " + workTime + " cleanArea = " + cleanArea);
            if (curStatus != 0x06) {//不在工作状态,停留在缺省界面
                tv_time.setText(getString(R.string.map_aty_gang));
                tv_area.setText(getString(R.string.map_aty_gang));
            } else {
                tv_area.setText((double) cleanArea / 100 + "㎡");
                tv_time.setText(workTime / 60 + "min");
            }
        }
    }


    /*
    * callback for sending command
    * */
    public void sendToDeviceWithOption(ACDeviceMsg msg) {
        // Generic command sender: the first reply byte becomes the new status. An empty reply
        // changes nothing, and a failure shows a toast for the error code.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                byte[] content = acDeviceMsg.getContent();
                if (content == null || content.length == 0) {
                    return;
                }
                curStatus = content[0];
                MyLog.e(TAG, "sendToDeviceWithOption curStatus = " + curStatus);
                // Passes -1 for the battery so the cached battery and mode values are not
                // overwritten by a reply that does not carry them.
                setStatus(curStatus, -1, mopForce, isMaxMode);
            }

            @Override
            public void error(ACException e) {
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    public void sendToDevice_CurTime(ACDeviceMsg msg, String phyDeviceId) {
        AC.bindMgr().sendToDeviceWithOption(subdomain, phyDeviceId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    /*callback for sending command*/
    public void sendToDeviceWithOption_start(ACDeviceMsg msg) {
        // Used for start, pause and stop. The status field is always updated from the reply, but
        // the screen is refreshed only when the reply status equals sendByte. For example, sending
        // 0x06 and getting 0x0b back shows the charge toast and leaves the screen as it was until
        // the next push or query.
        AC.bindMgr().sendToDeviceWithOption(subdomain, physicalId, msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                byte[] content = acDeviceMsg.getContent();
                if (content == null || content.length == 0) {
                    return;
                }
                MyLog.e(TAG, "sendToDeviceWithOption_start  success " + content[0]);
                curStatus = content[0];
                if (curStatus == sendByte) {
                    setStatus(curStatus, -1, mopForce, isMaxMode);
                } else if (curStatus == 0x0b) {
                    ToastUtils.showToast(context, getString(R.string.map_aty_charge));
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "sendToDeviceWithOption_start error " + e.toString());
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    public void setControlStatus(boolean isWork) {
        // Both the icon and clickability follow the flag, so a disabled button gets no clicks.
        image_control.setImageResource(isWork ? R.drawable.map_aty_dir_clickable_ : R.drawable.map_aty_dir_unclickable_);
        image_control.setClickable(isWork);
    }

    public boolean isWork(int curStatus) {
        // Returns true only for statuses 3, 4, 5, 6 and 8.
        return curStatus == 3 || curStatus == 4 || curStatus == 5 || curStatus == 6 || curStatus == 8;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set first so that cloud replies and pushes arriving after this point return without
        // touching views.
        isStoped = true;
        if (flag) {
            flag = false;
            unregisterReceiver(receiver);
        }
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
        if (myPropertyReceiver != null) {
            // The field is set to null so a later onStop does not unregister twice; onResume
            // builds a new receiver.
            AC.deviceDataMgr().unregisterPropertyReceiver(myPropertyReceiver);
            myPropertyReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes a visible error banner; the next one leaves the screen.
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Shown only when start is tapped in status 0x06. The 300×140 dp dialog offers pause, which
     * sends 12, or stop, which sends 0x02. Each choice dismisses the dialog, records sendByte and
     * sends through sendToDeviceWithOption_start.
     */
    public void showSelectDialog() {
        View selectDialog = LayoutInflater.from(context).inflate(R.layout.layout_select_mode_dialog, null);
        selectDialog.findViewById(R.id.tv_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);
                mAcDevMsg.setContent(new byte[]{12});
                sendByte = mAcDevMsg.getContent()[0];
                sendToDeviceWithOption_start(mAcDevMsg);
            }
        });
        selectDialog.findViewById(R.id.tv_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);
                mAcDevMsg.setContent(new byte[]{0x02});
                sendByte = mAcDevMsg.getContent()[0];
                sendToDeviceWithOption_start(mAcDevMsg);
            }
        });
        int width = DisplayUtil.dip2px(context, 300);
        int height = DisplayUtil.dip2px(context, 140);
        alertDialog = AlertDialogUtils.showDialog(context, selectDialog, width, height);
    }
}

/*
 * Guides the user through adding a robot: the user types the password of the phone's current Wi-Fi
 * network, and the screen repeatedly starts a link attempt through one of two activators, checks
 * whether the device it finds is already bound, binds it under the subdomain passed in the
 * launching intent, and then offers a dialog to rename it. An 80-second countdown sets isTimeOut,
 * which decides whether a failure starts another attempt or ends the session. Each callback
 * captures the round counter, so results that arrive after the wait dialog has closed are ignored.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACDeviceActivator;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.DeviceUtils;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.KeyboardUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;
import com.brilerel.robot.utils.WifiUtils;

import io.reactivex.functions.Consumer;

/**
 * 添加机器人
 */
public class AddActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = AddActivity.class.getSimpleName();
    /**
     * Whether the password is currently shown as plain text. The image_pass toggle flips it.
     */
    private boolean isShow;
    private ImageView image_back, image_pass;
    private EditText et_pass;
    private TextView tvSSID;
    private TextView tv_ap;
    private CountDownTimer timer;
    /**
     * Set when the countdown finishes and when the wait dialog closes. Each tick clears it, so
     * restarting the timer clears it again.
     */
    private boolean isTimeOut;//激活机器人是否倒计时结束
    /**
     * Numbers the attempts in the current session. Odd values use qcActivator and even values use
     * hfActivator. Values above 10 get the longer timeout. Reset to 0 when the wait dialog closes.
     */
    private int indexDev;//设备激活次数
    private int timeout;//激活机器人的超时时间
    /**
     * Points at whichever of hfActivator or qcActivator the latest attempt used, so stopAbleLink
     * and the failure path stop that one.
     */
    private ACDeviceActivator deviceActivator;//高级激活
    private ACDeviceActivator hfActivator;//接HF设备添加的激活器
    private ACDeviceActivator qcActivator;//接QC设备添加的激活器
    private String physicalDeviceId;
    private String subdomain;//子域名
    /**
     * Set when location permission is denied, which keeps onWindowFocusChanged from asking again
     * until the AP-mode screen is opened.
     */
    private boolean isRefused;
    private Context context;
    private AlertDialog nameDialog;
    private EditText et_name;
    /**
     * The device returned by a successful bind. The confirm button renames it.
     */
    private ACUserDevice mUserDevice;
    private Button bt_connect;
    private AlertDialog waitDialog;
    /**
     * Incremented when the wait dialog closes. Each async callback compares the value it captured
     * against the current one and drops its result if they differ.
     */
    private int round;//激活轮次

    /**
     * TAG_BIND_FAIL is a Handler message code, while the STATE_ values are setBtStatus arguments.
     * They never meet in the same switch, so sharing the value 1 is harmless.
     */
    private final int TAG_BIND_FAIL = 0X01;
    private final int STATE_ACTIVATING = 0X01;
    private final int STATE_BOUND_SUC = 0X03;
    private final int STATE_BOUND_FAIL = 0X04;
    private final int DELAYMILLIS = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        // The subdomain must be read before any bind, and the timer must exist before a connect
        // click calls start().
        getSubdomain();
        initView();
        initTimer();
    }

    /**
     * Leaves subdomain null when the intent has no extras or no "subdomain" key. Binding and
     * renaming then receive null.
     */
    public void getSubdomain() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                subdomain = extras.getString("subdomain");
            }
        }
    }

    /**
     * 倒计时
     */
    public void initTimer() {
        // 80 seconds with one-second ticks. This is the deadline for the whole session across all
        // retries, not for a single attempt.
        timer = new CountDownTimer(80 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Clears the timeout flag left by an earlier session, so a restarted timer reopens
                // retries.
                if (isTimeOut) {
                    isTimeOut = false;
                }
            }

            @Override
            public void onFinish() {
                isTimeOut = true;
            }
        };
    }

    private void initView() {
        context = this;
        image_back = (ImageView) findViewById(R.id.image_back);
        image_pass = (ImageView) findViewById(R.id.image_pass);
        tv_ap = findViewById(R.id.tv_ap);
        tvSSID = findViewById(R.id.tv_ssid);
        et_pass = findViewById(R.id.et_pass);
        et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        bt_connect = findViewById(R.id.bt_connect);
        hfActivator = AC.deviceActivator(17);
        qcActivator = AC.deviceActivator(15);

        image_back.setOnClickListener(this);
        image_pass.setOnClickListener(this);
        bt_connect.setOnClickListener(this);
        tv_ap.setOnClickListener(this);
    }

    /**
     * 启动高级激活方式
     */
    public void deviceActive() {
        // Example trace: attempt 1 uses qcActivator with 5000 ms, attempt 2 uses hfActivator with
        // 5000 ms, and so on alternating. From attempt 11 onward each attempt waits 15000 ms.
        indexDev++;
        MyLog.e(TAG, "deviceActive=================" + indexDev);
        if (indexDev <= 10) {
            timeout = 5000;
        } else {
            timeout = 15000;
        }
        if (indexDev % 2 == 0) {
            deviceActivator = hfActivator;
        } else {
            deviceActivator = qcActivator;
        }
        startConnect(deviceActivator);

    }

    //启动高级激活器
    private void startConnect(ACDeviceActivator mActivator) {
        // Captures the session round so a result arriving after the wait dialog has closed is
        // ignored.
        final int r = round;
        // Sends the SSID reported by the activator rather than the text shown in tvSSID. The
        // password goes as typed, without the trim used during validation.
        mActivator.startAbleLink(mActivator.getSSID(), et_pass.getText().toString(),
                timeout, new PayloadCallback<ACDeviceBind>() {

                    @Override
                    public void success(ACDeviceBind acDeviceBind) {
                        MyLog.e(TAG, "startAbleLink  success " + acDeviceBind.getPhysicalDeviceId() + "<--->");
                        if (r != round) {
                            return;
                        }
                        // A device found after the deadline is not bound. The failure message then
                        // ends the session, because isTimeOut is set.
                        if (!isTimeOut) {
                            isDeviceBound(acDeviceBind);
                        } else {
                            handler.sendEmptyMessage(TAG_BIND_FAIL);
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        MyLog.e(TAG, "startAbleLink  error " + e.toString() + "<--->");
                        if (r != round) {
                            return;
                        }
                        // Error code 1999 queues the retry after DELAYMILLIS (2000 ms). Any other
                        // error queues it at once.
                        if (e.getErrorCode() == 1999) {
                            handler.sendEmptyMessageDelayed(TAG_BIND_FAIL, DELAYMILLIS);
                        } else {
                            handler.sendEmptyMessage(TAG_BIND_FAIL);
                        }
                    }
                });
    }

    //激活成功后判断是否已经绑定过或在别的家庭绑定过
    public void isDeviceBound(ACDeviceBind acDeviceBind) {
        // Stored in the field so that bindDevice receives the same id.
        physicalDeviceId = acDeviceBind.getPhysicalDeviceId();
        final int r = round;
        AC.bindMgr().isDeviceBound(physicalDeviceId, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean isBound) {
                MyLog.e(TAG, "isDeviceBound  success  " + isBound + "<--->");
                if (r != round) {
                    return;
                }
                // A device already bound elsewhere counts as a failure, so activation keeps
                // retrying until the deadline instead of binding it.
                if (!isBound && !isTimeOut) {
                    bindDevice(physicalDeviceId);
                } else {
                    handler.sendEmptyMessage(TAG_BIND_FAIL);
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "isDeviceBound  error  " + e.toString() + "<--->");
                if (r != round) {
                    return;
                }
                handler.sendEmptyMessage(TAG_BIND_FAIL);
            }
        });
    }

    //如果没绑定过，则绑定设备
    public void bindDevice(String ablinkPid) {
        final int r = round;
        AC.bindMgr().bindDevice(subdomain, ablinkPid, "",
                new PayloadCallback<ACUserDevice>() {
                    @Override
                    public void success(ACUserDevice userDevice) {
                        MyLog.e(TAG, "bindDevice  success  " + "<--->");
                        if (!isDestroyed()) {
                            mUserDevice = userDevice;
                            setBtStatus(STATE_BOUND_SUC);
                            // When the wait dialog closes, its dismiss listener ends the session,
                            // so the name dialog follows a stopped link and a reset attempt count.
                            DialogUtils.hideDialog(waitDialog);
                            showNameDialog();
                        }
                    }

                    @Override
                    public void error(ACException acException) {
                        MyLog.e(TAG, "bindDevice  error  " + acException.toString() + "<--->");
                        if (r != round) {
                            return;
                        }
                        handler.sendEmptyMessage(TAG_BIND_FAIL);
                    }
                });
    }

    //绑定成功之后修改设备的别名
    public void showNameDialog() {
        // Prevents stacking a second rename dialog, and skips showing one on an activity that has
        // been destroyed.
        if (nameDialog != null && nameDialog.isShowing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.device_name_dialog, null);
        builder.setView(view);
        initDialogView(view);
        nameDialog = builder.create();
        nameDialog.setCanceledOnTouchOutside(false);
        Window window = nameDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_anim);
            window.setGravity(Gravity.BOTTOM);
        }
        nameDialog.show();
    }

    //显示激活设备的等待框
    public void showWaitDialog() {
        // The same guards as the name dialog, so a repeated ACTIVATING state reuses the open wait
        // dialog.
        if (waitDialog != null && waitDialog.isShowing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
        builder.setView(view);
        waitDialog = builder.create();
        waitDialog.setCanceledOnTouchOutside(false);
        Window window = waitDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_anim);
            window.setGravity(Gravity.BOTTOM);
        }
        waitDialog.show();
        // Runs whenever the wait dialog closes, whether after success, final failure, or the user
        // backing out. It stops linking, re-enables the button, marks the session timed out so
        // pending failures stop retrying, bumps round so late callbacks are dropped, removes
        // queued retry messages, and resets the attempt index and timeout.
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stopAbleLink();
                bt_connect.setClickable(true);
                bt_connect.setText(R.string.add_aty_start_conn);
                timer.cancel();
                isTimeOut = true;
                round++;
                handler.removeMessages(TAG_BIND_FAIL);
                indexDev = 0;
                timeout = 5000;
            }
        });
    }

    //初始化dialog的view
    public void initDialogView(View view) {
        et_name = view.findViewById(R.id.et_name);
        UserUtils.setInputFilter(et_name);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        // Both dialog buttons are handled in onClick, told apart by view id.
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_pass:
                // The caret position is saved and restored so that swapping the transformation
                // method keeps the cursor where it was.
                int location = et_pass.getSelectionStart();
                if (!isShow) {
                    image_pass.setImageResource(R.drawable.password_visiable);
                    et_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    image_pass.setImageResource(R.drawable.password_invisible);
                    et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isShow = !isShow;
                et_pass.setSelection(location);
                break;
            case R.id.bt_connect://开始连接
                String SSID = tvSSID.getText().toString();
                String et_passWord = et_pass.getText().toString().trim();
                // tvSSID is filled only after location permission is granted and a non-empty
                // network name is read.
                if (TextUtils.isEmpty(SSID))//判断是否是wifi
                {
                    ToastUtils.showToast(context, getString(R.string.consume_aty_noWifi_conn));
                    return;
                }
                if (TextUtils.isEmpty(et_passWord)) {
                    ToastUtils.showToast(context, getString(R.string.add_aty_input_pw));
                    return;
                }
                if (!UserUtils.rexCheckPassword(et_passWord)) {
                    ToastUtils.showToast(context, getString(R.string.add_aty_error_char));
                    return;
                }
                KeyboardUtils.hideSoftInput(this);
                // Order matters here. The timer starts first so its ticks clear any old timeout
                // flag. The wait dialog opens before the first attempt so that closing it can end
                // the session.
                timer.start();
                setBtStatus(STATE_ACTIVATING);
                deviceActive();//高级激活设备
                break;

            case R.id.tv_ap://AP模式添加模式
                Intent apIntent = new Intent(AddActivity.this, ApGuideActivity.class);
                apIntent.putExtra("subdomain", subdomain);
                startActivity(apIntent);
                // Clearing isRefused makes the permission request run again when this screen
                // regains focus.
                isRefused = false;
                break;

            case R.id.tv_cancel:
                DialogUtils.hideDialog(nameDialog);
                // Cancel keeps the device's current name and opens MainActivity without finishing
                // this screen.
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tv_confirm:
                DialogUtils.hideDialog(nameDialog);
                String deviceName = et_name.getText().toString().trim();
                // mUserDevice is null if no bind has succeeded. In that case renaming is skipped,
                // but navigation still happens.
                if (mUserDevice != null) {
                    DeviceUtils.renameDevice(context, mUserDevice.getDeviceId(), deviceName, null, subdomain);
                }
                startActivity(new Intent(this, MainActivity.class));
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and any running link, and closes both dialogs before the activity
        // goes away.
        timer.cancel();
        stopAbleLink();
        DialogUtils.hideDialog(waitDialog);
        DialogUtils.hideDialog(nameDialog);
    }

    public void setBtStatus(int btState) {//连接按钮的状态
        switch (btState) {
            case STATE_ACTIVATING://激活中
                bt_connect.setClickable(false);
                bt_connect.setText(getString(R.string.add_aty_activate_wait));
                showWaitDialog();
                break;
            case STATE_BOUND_SUC://绑定成功
                // The device is bound, so the running link is stopped and the button is re-enabled
                // for another add.
                bt_connect.setClickable(true);
                bt_connect.setText(getString(R.string.add_aty_bind_suc));
                stopAbleLink();
                break;

            case STATE_BOUND_FAIL://激活失败
                // While the 80-second window is open, the current activator is stopped and the
                // next attempt starts with the following index, which switches activators. After
                // the window closes, the session ends with a failure toast.
                if (!isTimeOut) {
                    deviceActivator.stopAbleLink();
                    deviceActive();
                } else {
                    bt_connect.setClickable(true);
                    bt_connect.setText(R.string.add_aty_start_conn);
                    ToastUtils.showToast(context, getString(R.string.main_aty_bind_fail));
                    DialogUtils.hideDialog(waitDialog);
                    stopAbleLink();
                }
                break;
        }
    }

    /**
     * Routes both immediate and delayed failures through setBtStatus on the thread that created
     * the handler. This lets the dismiss listener cancel queued retries with removeMessages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_BIND_FAIL:
                    setBtStatus(STATE_BOUND_FAIL);
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so the SSID is refreshed when the user returns from another
        // screen. It is skipped after a denial until isRefused is cleared.
        if (hasFocus && !isRefused) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.requestEach("android.permission.ACCESS_COARSE_LOCATION")
                    .subscribe(new Consumer<Permission>() {
                        @Override public void accept(Permission permission) throws Exception {
                            if (permission.granted) {
                                isRefused = false;
                                String ssid = WifiUtils.getSsid(context);
                                if (!TextUtils.isEmpty(ssid)) {
                                    tvSSID.setText(ssid);
                                }
                            } else {
                                isRefused = true;
                            }
                        }
                    });
        }
    }

    public void stopAbleLink() {
        // Does nothing before the first attempt, since deviceActivator is still null. It also does
        // nothing when the activator reports no link running.
        if (deviceActivator != null && deviceActivator.isAbleLink()) {
            deviceActivator.stopAbleLink();
        }
    }

}

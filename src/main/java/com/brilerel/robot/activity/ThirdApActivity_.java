/*
 * Runs the last stage of device provisioning. A background thread opens a TCP socket from the
 * phone's local address to the device and sends the home Wi‑Fi name and password as AES-encrypted
 * JSON once a second, while a second thread reads encrypted replies until one carries a DEVICE_ID.
 * Ten seconds after an id arrives, the handler reconnects to the home network if needed and binds
 * the id through the AC cloud. It then checks the binding and gives up after the third failed
 * check or when a 30-second countdown ends. The shared flags isRun, isTimeOut and isBindSuc let
 * the threads, timers and handler stop one another; success opens FourthApActivity, and failure
 * shows a retry button.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.aes.AESCipher;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.ui.RoundProgressBar;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.WifiUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;


public class ThirdApActivity_ extends BaseActivity implements View.OnClickListener {
    final String TAG = ThirdApActivity_.class.getSimpleName();
    static final int TAG_BIND_FAIL = 18;
    static final int TAG_START_BIND = 19;
    static final int QUERY_DEVICE_STATUS = 20;
    static final int SET_PROGRESSBAR = 21;
    /**
     * Has the same value as SET_PROGRESSBAR, but it is only compared inside setBtStatus and is
     * never sent as a message.
     */
    final int STATE_BOUND_SUC = SET_PROGRESSBAR;
    static final int TIME_OUT = 22;
    /**
     * Cleared by bindFail and onDestroy; both socket loops and the send thread's error path check
     * it, so clearing it stops all further sends and failure reports.
     */
    boolean isRun = true;
    boolean isBindFailed;
    boolean isBindSuc;
    boolean isTimeOut;
    String key, subdomain, bssid, homeWifi, pass, localIp;
    /**
     * Loop counters for the once-a-second ACK and SSID sends, each capped at about 30 sends.
     */
    int index_ack, index_ssid;
    String physicalId;
    /**
     * Local port the socket binds to; it is raised by one each time the bind reports the address
     * as in use.
     */
    int localPort = 2333;
    /**
     * Number of binding-check answers so far, successful or not; reBoundDevice gives up once it
     * reaches 3.
     */
    int query = 0;
    /**
     * Progress percentage from 0 to 100; at one step per 200 ms, a full ring takes about 20
     * seconds unless a successful bind jumps it to 100.
     */
    int sendp = 0;
    int total;//接收到的字节数
    Socket socket;
    JSONObject json;
    OutputStream out;
    InputStream in;
    AlertDialog alertDialog;
    ACUserDevice mUserDevice;
    /**
     * Template only; its SSID and PSW values are replaced with homeWifi and pass before anything
     * is sent.
     */
    String ssidJson = "{\"SSID\":\"example\",\"PSW\":\"ss\"}";
    String ackJson = "{\"ACK\":\"OK\"}";
    /**
     * Each read fills at most 1024 bytes and is decrypted on its own as one message.
     */
    byte[] buffer = new byte[1024];

    TextView tv_title, tv_note1, tv_note2;
    RelativeLayout rl_tips_failed;
    ImageView image_back;
    RoundProgressBar progressbar;
    Button btn_retry;

    WifiManager wifiManager;
    Context context;
    Timer sendTimer;
    TimerTask timeTask;

    Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The socket is created once and bound to localIp and localPort, so the connection
                // leaves from the address passed in from the previous screen; host and port come
                // from system properties with fixed defaults.
                if (socket == null) {
                    socket = new Socket(System.getProperty("robot.ap.host", "192.168.5.1"), Integer.getInteger("robot.ap.port", 35712), InetAddress.getByName(localIp),
                            localPort);
                }
                if (socket.isConnected()) {
                    // Streams and the credential JSON are prepared only once per socket.
                    if (out == null) {
                        out = socket.getOutputStream();
                        in = socket.getInputStream();
                        json = new JSONObject(ssidJson);
                        json.put("SSID", homeWifi);
                        json.put("PSW", pass);
                    }
                    // The reader starts only after the streams exist, because it reads from in.
                    new Thread(receiveRunnable).start();
                    // Sends the credentials every second until the reader sets physicalId, isRun
                    // is cleared or the socket closes; 30 sends without an id (about 30 s) end in
                    // TIME_OUT.
                    do {
                        if (!isRun || socket.isClosed()) {
                            return;
                        }
                        out.write(AESCipher.aesEncryptString(json.toString(), key).getBytes());
                        Thread.sleep(1000);
                        index_ssid++;
                        if (!TextUtils.isEmpty(physicalId)) {
                            return;
                        }
                    } while (index_ssid < 30);
                    wh.sendEmptyMessage(TIME_OUT);
                }
            } catch (Exception e) {
                MyLog.e(TAG, "sendRunnable run() e = " + e.toString());
                // Retries on the same thread with the next local port, e.g. 2333 in use leads to
                // 2334; any other error reports a timeout only while the screen is still running.
                if (e.toString().contains("Address already in use")) {
                    localPort++;
                    run();
                } else if (isRun) {
                    wh.sendEmptyMessage(TIME_OUT);
                }
            }
        }
    };

    Runnable receiveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String receiveContent;
                // read blocks; the loop ends on end of stream, when isRun is cleared or when a
                // non-empty DEVICE_ID is parsed.
                while (isRun && !socket.isClosed() && (total = in.read(buffer)) != -1) {
                    MyLog.e(TAG, "run() receive total = " + total);
                    receiveContent = new String(buffer, 0, total);
                    MyLog.e(TAG, "run() receive content = " + receiveContent);
                    // Replies that decrypt to an empty string are skipped; a JSON reply without
                    // DEVICE_ID makes getString throw, which ends this thread through the catch
                    // below.
                    String jsonStr = AESCipher.aesDecryptString(receiveContent);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        MyLog.e(TAG, "run() receive deString = " + jsonStr);
                        JSONObject json = new JSONObject(jsonStr);
                        physicalId = json.getString("DEVICE_ID");
                        MyLog.e(TAG, "run() receive physicalId = " + physicalId);
                        if (!TextUtils.isEmpty(physicalId)) {
                            break;
                        }
                    }
                }
                // If the stream ended without an id the attempt fails; otherwise binding is
                // scheduled ten seconds later.
                if (isRun) {
                    if (TextUtils.isEmpty(physicalId)) {
                        wh.sendEmptyMessage(TIME_OUT);
                        return;
                    }
                    wh.sendEmptyMessageDelayed(TAG_START_BIND, 10 * 1000);
                }
                // After an id arrives, the ACK is sent once a second while the socket is open;
                // with index_ack running from 0 to 30 inclusive that is up to 31 writes.
                do {
                    if (!isRun || socket.isClosed()) break;
                    out.write(AESCipher.aesEncryptString(ackJson, key).getBytes());
                    Thread.sleep(1000);
                    index_ack++;
                } while (index_ack <= 30);

            } catch (Exception e) {
                e.printStackTrace();
                MyLog.e(TAG, "receiveRunnable run() e = " + e.toString());
            }
        }
    };


    /**
     * Handles messages on the main thread, so the UI changes and cloud calls started here happen
     * there.
     */
    WeakHandler wh = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Bind errors and failed checks land here; the bind is retried until isTimeOut is
                // set by the countdown, by reBoundDevice or by stop.
                case TAG_BIND_FAIL:
                    if (isDestroyed()) return false;
                    if (!isTimeOut) {
                        bindDevice(physicalId);
                    } else {
                        //状态为配网失败并且能正常退出
                        bindFail();
                    }
                    break;

                case QUERY_DEVICE_STATUS:
                    isDeviceBound(mUserDevice);
                    break;
                case TAG_START_BIND:// 延时绑定
                    if (isDestroyed()) return false;
                    // Starts the 30-second limit on the whole binding phase, and rejoins the home
                    // network with the cipher type found in the latest scan results.
                    timer.start();
                    if (!WifiUtils.isWifiConnected(context)) {
                        WifiUtils.connectToAp_(wifiManager, homeWifi, pass, getCipherType(homeWifi));
                    }
                    bindDevice(physicalId);
                    break;
                case SET_PROGRESSBAR:// 更新进度条
                    int temp = (int) msg.obj;
                    if (progressbar != null) {
                        progressbar.setProgress(temp);
                        // Reaching 100, normally forced by a successful bind, stops the animation
                        // timer.
                        if (temp == 100) {
                            sendTimer.cancel();
                        }
                    }
                    break;
                case TIME_OUT:
                    bindFail();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Ticks are ignored; when it finishes, it marks a timeout so that the TAG_BIND_FAIL it posts
     * ends in bindFail instead of another bind.
     */
    CountDownTimer timer = new CountDownTimer(30 * 1000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            isTimeOut = true;
            wh.sendEmptyMessage(TAG_BIND_FAIL);
        }
    };

    public void bindFail() {
        tv_title.setText(getString(R.string.ap_bind_failed));
        progressbar.setVisibility(View.GONE);
        tv_note1.setVisibility(View.GONE);
        tv_note2.setVisibility(View.GONE);
        btn_retry.setVisibility(View.VISIBLE);
        rl_tips_failed.setVisibility(View.VISIBLE);
        ToastUtils.showToast(context, getString(R.string.main_aty_bind_fail));
        // Clearing isRun makes both socket loops exit on their next check.
        isRun = false;
        isBindFailed = true;
        sendTimer.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_third);
        // Views must exist before toConnect shows them, and initData must set localIp, key and the
        // credentials before the send thread uses them.
        initView();
        initData();
        toConnect();
    }

    private void initView() {
        context = this;
        tv_title = (TextView) findViewById(R.id.tv_ap_title);
        progressbar = (RoundProgressBar) findViewById(R.id.apthd_pb);
        rl_tips_failed = (RelativeLayout) findViewById(R.id.rl_tips_failed);
        tv_note1 = (TextView) findViewById(R.id.thdap_note1);
        tv_note2 = (TextView) findViewById(R.id.thdap_note2);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
    }

    private void initData() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bssid = bundle.getString("bssid");
                subdomain = bundle.getString("subdomain");
                homeWifi = bundle.getString("homeWifi");
                pass = bundle.getString("pass");
                localIp = bundle.getString("localIp");
                if (!TextUtils.isEmpty(bssid)) {
                    String index = bssid.replace(":", "");
                    // The key is a fixed literal prefix plus the last six characters of the BSSID
                    // with the colons removed, uppercased; e.g. aa:bb:cc:dd:ee:ff gives DDEEFF. A
                    // BSSID shorter than six characters would make substring throw.
                    key = "KEY_PREFIX" + index.substring(index.length() - 6, index.length()).toUpperCase();
                }
            }
        }
    }

    private void toConnect() {
        new Thread(sendRunnable).start();
        setVisible();
        sendProgressTimer();
    }

    public void sendProgressTimer() {
        sendTimer = new Timer();
        // Every 200 ms posts the current percentage and then increments it; after it passes 100 it
        // posts nothing more, and once isBindSuc is set it posts 100 at once.
        timeTask = new TimerTask() {
            @Override
            public void run() {
                // 如果绑定成功则停止动画
                MyLog.e(TAG, "sendProgressBar:" + sendp + "," + isBindSuc);
                if (sendp <= 100) {
                    if (isBindSuc) {
                        sendp = 100;
                    }
                    Message message = new Message();
                    message.what = SET_PROGRESSBAR;
                    message.obj = sendp;
                    wh.sendMessage(message);
                    sendp++;
                }
            }
        };
        sendTimer.schedule(timeTask, 0, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_retry:
                Intent intent = new Intent(this, FirstApActivity.class);
                // CLEAR_TOP reuses FirstApActivity if it is already in the back stack and removes
                // the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("subdomain", subdomain);
                startActivity(intent);
                stop();
                break;
        }
    }

    private void setBtStatus(int bindState) {
        // Acts only on a confirmed bound state with a device already returned by the bind call.
        if (bindState == STATE_BOUND_SUC && mUserDevice != null) {
            isBindSuc = true;
            tv_title.setText(getString(R.string.ap_bind_suc));
            progressbar.setVisibility(View.GONE);
            tv_note2.setVisibility(View.GONE);
            tv_note1.setText(getString(R.string.ap_bind_suc1));
            tv_note1.setTextSize(20);
            Intent intent = new Intent(this, FourthApActivity.class);
            intent.putExtra("subdomain", subdomain);
            intent.putExtra("physicalId", mUserDevice.getPhysicalDeviceId());
            intent.putExtra("deviceId", mUserDevice.getDeviceId());
            startActivity(intent);
        }
    }


    public void bindDevice(final String physicalId) {
        // On success it stores the device and checks the binding five seconds later; on error it
        // posts TAG_BIND_FAIL after one second, which rebinds until a timeout is marked.
        AC.bindMgr().bindDevice(subdomain, physicalId, "", new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice acUserDevice) {
                MyLog.e(TAG, "bindDevice success :" + acUserDevice.toString());
                mUserDevice = acUserDevice;
                wh.sendEmptyMessageDelayed(QUERY_DEVICE_STATUS, 5 * 1000);
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "bindDevice error " + e.toString());
                wh.sendEmptyMessageDelayed(TAG_BIND_FAIL, 1 * 1000);
            }
        });
    }

    private void isDeviceBound(ACUserDevice userDevice) {
        AC.bindMgr().isDeviceBound(userDevice.getPhysicalDeviceId(), new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean isBound) {
                MyLog.e(TAG, "isDeviceBound success:" + isBound);
                // Every answer, bound or not, counts toward the limit of three checks.
                query++;
                if (isBound) {
                    stop();
                    setBtStatus(STATE_BOUND_SUC);
                } else {
                    reBoundDevice(query);
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "isDeviceBound error:" + e.toString());
                query++;
                reBoundDevice(query);
            }
        });
    }

    private void reBoundDevice(int query) {
        // For example, query 1 or 2 triggers another bind, while query 3 cancels the countdown,
        // marks a timeout and so ends in bindFail.
        if (query < 3) {
            wh.sendEmptyMessage(TAG_BIND_FAIL);
        } else {
            // 停止计时器 按超时处理
            timer.cancel();
            isTimeOut = true;
            wh.sendEmptyMessage(TAG_BIND_FAIL);
        }
    }

    private void setVisible() {
        progressbar.setVisibility(View.VISIBLE);
        tv_note1.setVisibility(View.VISIBLE);
        tv_note2.setVisibility(View.VISIBLE);
    }

    public void stop() {
        // Setting isTimeOut makes any later TAG_BIND_FAIL fail instead of rebinding; isRun is left
        // unchanged here.
        sendTimer.cancel();
        timer.cancel();
        isTimeOut = true;
    }

    // 0: 未找到该网络, 1: 无加密, 2: WPA, 3: WEP
    public int getCipherType(String ssid) {
        // With no matching network the result is 0; if several scan entries share the SSID, the
        // last one decides, and WPA is checked before WEP.
        int cipher = 0;
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult result : scanResults) {
            String resSsid = result.SSID;
            if (!TextUtils.isEmpty(resSsid) && resSsid.equals(ssid)) {
                String cap = result.capabilities;
                if (!TextUtils.isEmpty(cap)) {
                    if (cap.contains("WPA") || cap.contains("wpa")) {
                        cipher = 2;
                    } else if (cap.contains("WEP") || cap.contains("wep")) {
                        cipher = 3;
                    } else {
                        cipher = 1;
                    }
                }
            }
        }
        return cipher;
    }

    @Override
    public void onBackPressed() {
        // After a failure, Back does nothing, so the user leaves through the retry button.
        if (!isBindFailed) {
            stop();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isRun is cleared before the socket is closed, so the read error this causes is not
        // reported as a timeout.
        isRun = false;
        stop();
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                MyLog.e(TAG, "onDestroy() close e = " + e.toString());
            }
        }
    }
}

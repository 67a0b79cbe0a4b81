/*
 * Pairs a device over its soft-AP hotspot and then binds it to the user's account. startConnect
 * starts a progress bar, a 120 s countdown and SDK discovery of soft-AP devices. When a device
 * with the stored product key turns up, its hotspot SSID is derived and the phone is moved onto
 * home Wi-Fi before provisioning begins; the SDK then sends the home Wi-Fi credentials while the
 * phone joins the device hotspot. A network receiver follows the phone's hops: it reads the device
 * name on the hotspot, returns to home Wi-Fi, fetches a device token and calls the bind API.
 * Boolean flags shared by callbacks, timers and the receiver make each step fire once per run.
 */
package com.brilerel.robot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.ui.RoundProgressBar;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.WifiUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdApActivity_650 extends BaseActivity implements View.OnClickListener {
    final String TAG = ThirdApActivity_650.class.getSimpleName();
    /**
     * These keys name the extras handed to FourthApActivity after a successful bind.
     */
    public static final String KEY_PRODUCT_KEY = "ProductKey";
    public static final String KEY_TIME = "time";
    public static final String KEY_IOT_ID = "IotId";

    String pass;
    String productKey;
    String homeWifi;
    String ap_ssid;
    /**
     * mToken, mProductKey and mDeviceName keep the last token request's inputs so timer_ can
     * repeat bindDevice with the same values.
     */
    String mToken;
    /**
     * startTime is set when discovery starts; lastTime is the milliseconds from then to the bind
     * response, passed on as KEY_TIME.
     */
    long lastTime;
    long startTime;
    WifiManager wifiManager;
    TextView tv_title;
    RoundProgressBar progressbar;
    RelativeLayout rl_tips_failed;
    TextView thdap_note1;
    TextView thdap_note2;
    StringBuilder sb;
    Button btn_retry;
    /**
     * SSIDs the phone connected to after isSend became true; holding ap_ssid means the phone has
     * already visited the device hotspot.
     */
    ArrayList<String> ssidLists;
    IoTRequest ioTRequest;
    /**
     * Set once the device name has been read on the hotspot, so the switch back to home Wi-Fi is
     * scheduled only once.
     */
    boolean isPing;
    /**
     * Set when the SDK asks for the credentials; until then the receiver records no SSIDs.
     */
    boolean isSend;
    /**
     * Set by a failed or non-200 bind; each timer_ tick re-sends the bind while it is true.
     */
    boolean isBindFailed;
    /**
     * Limits connectToHomeWifi to a single connect request while it polls.
     */
    boolean isConnHomeWifi;
    boolean isBindSuc;
    /**
     * Guards the token fetch so a later home Wi-Fi reconnect does not start a second one.
     */
    boolean isStartAdd;
    Context context;
    String mProductKey;
    String mDeviceName;
    /**
     * Progress percentage advanced by sendtask every 200 ms.
     */
    int sendp = 0;
    Timer sendtimer;
    TimerTask sendtask;
    IoTAPIClient ioTAPIClient;
    ImageView image_back;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_third);
        // initView must run before initData because initData reads context, which initView sets.
        initView();
        initData();
        startConnect();
    }


    private void initView() {
        context = ThirdApActivity_650.this;
        tv_title = (TextView) findViewById(R.id.tv_ap_title);
        progressbar = (RoundProgressBar) findViewById(R.id.apthd_pb);
        rl_tips_failed = (RelativeLayout) findViewById(R.id.rl_tips_failed);
        thdap_note1 = (TextView) findViewById(R.id.thdap_note1);
        thdap_note2 = (TextView) findViewById(R.id.thdap_note2);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
    }

    private void initData() {
        sb = new StringBuilder();
        ssidLists = new ArrayList<>();
        // If no product key is stored, equals in onDeviceFound never matches and no device is
        // picked.
        productKey = SpUtils.getSpString(context, SelectActivity_.KEY_PRODUCT_KEY);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Missing extras leave homeWifi and pass null, and both are later used as the
                // connect target and the credentials sent to the device.
                homeWifi = bundle.getString("EXTRA_SSID");
                pass = bundle.getString("EXTRA_PASS");
            }
        }


        ioTAPIClient = new IoTAPIClientFactory().getClient();

        // Registered here and unregistered in onDestroy, so the receiver is live for the whole
        // activity.
        netWorkStateReceiver = new MyNetWorkStateListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
    }

    /**
     * 开始发现设备
     */
    public void startDiscovery() {
        MyLog.e(TAG, "startDiscovery wifiType = " + AddDeviceBiz.getInstance().getWifiType(context));
        // Clearing the flags and SSID list lets a fresh run repeat every one-shot step.
        ssidLists.clear();
        isSend = false;
        isBindFailed = false;
        isPing = false;
        isConnHomeWifi = false;
        isStartAdd = false;
        // Starts the overall 120 s limit; when it finishes, bindFail shows the failure screen.
        timer_.start();

        startTime = System.currentTimeMillis();
        EnumSet<DiscoveryType> discoveryTypes = EnumSet.of(DiscoveryType.SOFT_AP_DEVICE);
        LocalDeviceMgr.getInstance().startDiscovery(context, discoveryTypes, null, new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType type, List<DeviceInfo> list) {
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {

                        MyLog.e(TAG, "startDiscovery productKey = " + list.get(i).productKey);

                        // The first device in the list with the stored product key is taken;
                        // discovery stops and return ends the loop, so later devices are ignored.
                        if (list.get(i).productKey.equals(productKey)) {
                            //热点的id
                            String id = list.get(i).id;

                            Log.e(TAG, "startDiscovery id = " + id);

                            ap_ssid = generateAp(id);

                            MyLog.e(TAG, "startDiscovery ap_ssid = " + ap_ssid);

                            LocalDeviceMgr.getInstance().stopDiscovery();
                            connectToHomeWifi(id);
                            return;
                        }
                    }
                } else {
                    MyLog.e(TAG, "onDeviceFound list is Empty");
                }
            }
        });
    }

    private void startConnect() {
        // Progress starts before discovery, so the bar moves while the phone waits for the device
        // to appear.
        setVisible();
        sendProgress();
        startDiscovery();
    }

    /**
     * Each 200 ms tick shows sendp, then advances it, but at 88 it is reset to 87 before the
     * increment. Trace: 88 shows, becomes 87, then 88 again, so the bar holds at 88 after about
     * 17.6 s until isBindSuc forces 100 and cancels the timer.
     */
    public void sendProgress() {
        sendtimer = new Timer();
        sendtask = new TimerTask() {
            @Override
            public void run() {
                if (sendp <= 100) {
                    if (isBindSuc) {
                        sendp = 100;
                        sendtimer.cancel();
                    }
                    progressbar.setProgress(sendp);
                    sendp = sendp == 88 ? 87 : sendp;
                    sendp++;
                }
            }
        };
        sendtimer.schedule(sendtask, 0, 200);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retry:
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing FirstApActivity, so
                // retry restarts the flow from that screen.
                Intent intent = new Intent(ThirdApActivity_650.this, FirstApActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }


    private void setVisible() {
        progressbar.setVisibility(View.VISIBLE);
        thdap_note1.setVisibility(View.VISIBLE);
        thdap_note2.setVisibility(View.VISIBLE);
    }

    // 加密方式
    public int getCipherType(String ssid) {
        int cipher = 0;
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResultList) {
            if (!TextUtils.isEmpty(scanResult.SSID) && scanResult.SSID.equals(ssid)) {
                String capabilities = scanResult.capabilities;
                if (!TextUtils.isEmpty(capabilities)) {

                    if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                        cipher = 2;
                    } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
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
        if (btn_retry.getVisibility() == View.GONE) {
            stopAddDevice();
            finish();
        }

    }


    /**
     * 由设备id生成ap
     * adh_产品型号_id后6位十六进制
     *
     * @param id id
     * @return ap
     */

    public String generateAp(String id) {
        String apid = Long.toHexString(new BigInteger(id.replace(":", ""), 16).longValue()).toUpperCase();

        // sb is shared with preApSsid, so it is emptied before each build.
        sb.delete(0, sb.length());
        sb.append("adh_").append(productKey).append("_")
                .append(apid.substring(apid.length() - 6, apid.length()));

        return sb.toString();
    }


    /**
     * 开始配网
     */
    public void startAddDevice(String id) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = productKey;
        deviceInfo.id = id;
        deviceInfo.linkType = LinkType.ALI_SOFT_AP.getName();

        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().setAliProvisionMode(LinkType.ALI_SOFT_AP.getName());
        AddDeviceBiz.getInstance().startAddDevice(context, new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean b, DCErrorCode errorCode) {
                if (errorCode != null) {
                    MyLog.e(TAG, "onPreCheck dcErrorCode = " + errorCode.toString());
                }

            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                MyLog.e(TAG, "onProvisionPrepare prepareType = " + prepareType);
                if (prepareType == 1) {
                    // isSend is raised before the credentials go out, so the receiver records
                    // every SSID the phone joins from here on, including the device hotspot.
                    isSend = true;
                    MyLog.e(TAG, "toggleProvision homeWifi = " + homeWifi);
                    AddDeviceBiz.getInstance().toggleProvision(homeWifi, pass, 90);
                }
            }

            @Override
            public void onProvisioning() {

                //连接热点
                wh.postDelayed(() -> {
                    String curSsid = AddDeviceBiz.getInstance().getCurrentSsid(context);

                    if (!TextUtils.isEmpty(ap_ssid) && !curSsid.equals(ap_ssid) && !ssidLists.contains(ap_ssid)) {
                        MyLog.e(TAG, "onProvisioning() connect ap_ssid = " + ap_ssid);
                        wifiManager.disconnect();
                        // 1: 无密码
                        WifiUtils.connectToAp_(wifiManager,
                                ap_ssid, "", 1);
                    }
                }, 4000);
            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {

                MyLog.e(TAG, "onProvisionStatus provisionStatus = " + provisionStatus.toString());
            }

            @Override
            public void onProvisionedResult(boolean b, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {

                if (deviceInfo != null) {

                    MyLog.e(TAG, "onProvisionedResult deviceInfo = " + deviceInfo.toString());
                }
            }
        });
    }


    /**
     * 绑定设备
     */
    public void bindDevice(final String productKey, final String deviceName, String token) {

        MyLog.e(TAG, "bindDevice token = " + token + " deviceName = " + deviceName + " productKey = " + productKey);
        ioTRequest = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/awss/token/user/bind")
                .setApiVersion("1.0.3")
                .addParam("productKey", productKey)
                .addParam("deviceName", deviceName)
                .addParam("token", token)
                .build();


        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                MyLog.e(TAG, "onFailure e = " + e.toString());
                isBindFailed = true;
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                lastTime = System.currentTimeMillis() - startTime;
                MyLog.e(TAG, "bindDevice onResponse = " + ioTResponse.getData() + " time = " + lastTime);
                // The response is handled on the handler's thread because the success branch
                // changes views and starts an activity.
                wh.post(() -> {
                    // A non-200 code sets isBindFailed, so the next timer_ tick retries the bind.
                    if (ioTResponse.getCode() != 200) {
                        isBindFailed = true;
                    } else {
                        // Stopping the timers first keeps a later tick from re-sending the bind or
                        // showing the failure screen after success.
                        stopAddDevice();
                        isBindFailed = false;
                        // Skips the success screen and the next activity if the activity was
                        // destroyed while the request was pending.
                        if (!isDestroyed()) {
                            isBindSuc = true;
                            tv_title.setText(getString(R.string.ap_bind_suc));
                            progressbar.setVisibility(View.GONE);
                            thdap_note2.setVisibility(View.GONE);
                            thdap_note1.setText(getString(R.string.ap_bind_suc1));
                            thdap_note1.setTextSize(20f);
                            Intent intent = new Intent(context, FourthApActivity.class);
                            // The response data, as a string, is passed on as the IoT id.
                            intent.putExtra(KEY_IOT_ID, ioTResponse.getData().toString());
                            intent.putExtra(KEY_PRODUCT_KEY, productKey);
                            intent.putExtra(KEY_TIME, lastTime);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * 配网失败
     */
    public void bindFail() {
        wh.post(() -> {
            tv_title.setText(getString(R.string.ap_bind_failed));
            progressbar.setVisibility(View.GONE);
            thdap_note1.setVisibility(View.GONE);
            thdap_note2.setVisibility(View.GONE);
            btn_retry.setVisibility(View.VISIBLE);
            rl_tips_failed.setVisibility(View.VISIBLE);
            ToastUtils.showToast(context, getString(R.string.main_aty_bind_fail));
            stopAddDevice();
        });
    }

    /**
     * 停止配网
     */
    public void stopAddDevice() {
        // sendtimer is created in startConnect during onCreate, which every caller of this method
        // runs after.
        timer_.cancel();
        sendtimer.cancel();
        AddDeviceBiz.getInstance().stopAddDevice();
        LocalDeviceMgr.getInstance().stopDiscovery();
    }


    /**
     * Returns false when ap_ssid appears in the given scan results and true otherwise, including
     * for an empty list.
     */
    public boolean isRobotConWifi(List<ScanResult> list) {
        boolean isConn = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).SSID.equals(ap_ssid)) {

                isConn = false;
                break;
            }
        }
        return isConn;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all handler messages drops pending connectToHomeWifi polls and delayed hotspot
        // or home Wi-Fi connects, so none fire on a finished activity.
        stopAddDevice();
        wh.removeCallbacksAndMessages(null);
        unregisterReceiver(netWorkStateReceiver);
    }


    /**
     * Builds only the "adh_<productKey>" prefix of a hotspot name, without the id suffix that
     * generateAp adds.
     */
    public String preApSsid() {
        sb.delete(0, sb.length());
        sb.append("adh_").append(productKey);
        MyLog.e(TAG, "preApSsid() sb.toString = " + sb.toString());
        return sb.toString();
    }


    /**
     * Polls once a second. While the current SSID differs from homeWifi, it sends one connect
     * request and reschedules itself. Once it matches, it waits 2 s and starts provisioning.
     * Pending polls stop only when onDestroy clears wh.
     */
    public void connectToHomeWifi(String id) {
        wh.postDelayed(() -> {
            String curSsid = AddDeviceBiz.getInstance().getCurrentSsid(context);
            MyLog.e(TAG, "connectToHomeWifi curSsid = " + curSsid + " homeWifi = " + homeWifi + " isConnHomeWifi = " + isConnHomeWifi);
            if (!curSsid.equals(homeWifi)) {
                if (!isConnHomeWifi) {
                    wifiManager.disconnect();
                    WifiUtils.connectToAp_(wifiManager, homeWifi, pass, getCipherType(homeWifi));
                    isConnHomeWifi = true;
                }
                connectToHomeWifi(id);
            } else {

                wh.postDelayed(() -> {
                    MyLog.e(TAG, "connectToHomeWifi startAddDevice");
                    startAddDevice(id);
                }, 2000);
            }

        }, 1000);
    }


    /**
     * WeakHandler posts to the thread that created it, here the main thread during construction,
     * so posted UI work runs there.
     */
    WeakHandler wh = new WeakHandler();
    MyNetWorkStateListener netWorkStateReceiver;
    /**
     * Ticks every 3 s over 120 s, about 40 ticks; the ticks retry a failed bind and log the Wi-Fi
     * state.
     */
    CountDownTimer timer_ = new CountDownTimer(120 * 1000, 3000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (isBindFailed) {
                bindDevice(mProductKey, mDeviceName, mToken);
            }
            MyLog.e("timer", "onTick curSsid = " + AddDeviceBiz.getInstance().getCurrentSsid(context) + " wifiState = " + wifiManager.getWifiState() + " ssidLists.contains(ap_ssid)  = " + ssidLists.contains(ap_ssid));
        }


        @Override
        public void onFinish() {
            bindFail();
        }
    };

    /**
     * Runs on its own thread because waitFor blocks until ping ends: three echo requests with a
     * 100 s deadline. Any non-zero exit status, such as no reply, reconnects the phone to home
     * Wi-Fi.
     */
    public void ping() {
        MyLog.e(TAG, "ping");
        new Thread(new Runnable() {
            public void run() {
                try {

                    Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + "www.baidu.com");// ping网址3次
                    // ping的状态
                    int status = p.waitFor();
                    MyLog.e(TAG, "ping() status = " + status);
                    if (status != 0) {
                        wifiManager.disconnect();
                        WifiUtils.connectToAp_(wifiManager, homeWifi, pass, getCipherType(homeWifi));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e(TAG, "ping e = " + e.toString());
                }
            }
        }).start();
    }

    /**
     * The SDK is asked for the token with the values 60000 and 5000. On success the inputs and
     * token are saved for timer_ retries before the first bind; on failure the failure screen
     * shows at once, without waiting for timer_.
     */
    public void getDeviceToken(String productKey, String deviceName) {
        LocalDeviceMgr.getInstance().getDeviceToken(context, productKey, deviceName, 60000, 5000, new IOnDeviceTokenGetListener() {
            @Override
            public void onSuccess(String token) {
                MyLog.e(TAG, "getDeviceToken onSuccess token = " + token);
                mProductKey = productKey;
                mDeviceName = deviceName;
                mToken = token;
                bindDevice(mProductKey, mDeviceName, mToken);


            }

            @Override
            public void onFail(String s) {
                MyLog.e(TAG, "getDeviceToken onFail reason = " + s);
                bindFail();
            }
        });
    }

    // 获取连接的热点的设备名称
    public String getDeviceName() {
        String deviceName = null;
        //获取wifi信息
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            String mac = info.getBSSID();
            if (!TextUtils.isEmpty(mac)) {

                // The device name is the hotspot BSSID read as hex, minus one, in upper case.
                // Example: "AA:BB:CC:DD:EE:10" gives "AABBCCDDEE0F". Leading zeros are kept, so the
                // name has as many hex digits as the BSSID.
                deviceName = String.format("%0" + mac.replace(":", "").length() + "X", new BigInteger(mac.replace(":", ""), 16).longValue() - 1);

            }
        }
        return deviceName;
    }

    /**
     * Each Wi-Fi connect runs three independent checks in order. Trace: on the hotspot, its SSID
     * is recorded, the device name is read and a home reconnect is scheduled for 3 s later. Back
     * on home Wi-Fi, the stored device name then starts the token fetch.
     */
    class MyNetWorkStateListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

                NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != ni) {
                    if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                        if (ni.isConnected()) {
                            String ssid = AddDeviceBiz.getInstance().getCurrentSsid(context);
                            MyLog.e(TAG, "onReceive ssid = " + ssid);

                            // SSIDs are recorded only after isSend, so the home Wi-Fi join done
                            // before provisioning is not listed.
                            if (!TextUtils.isEmpty(ssid) && !ssidLists.contains(ssid) && isSend) {
                                ssidLists.add(ssid);
                            }

                            if (ssidLists.contains(ap_ssid) && !isPing) {
                                isPing = true;
                                mDeviceName = getDeviceName();
                                Log.e(TAG, "onReceive mDeviceName = " + mDeviceName);
                                wh.postDelayed(() -> {
                                    MyLog.e(TAG, "onReceive disConnect");
                                    wifiManager.disconnect();
                                    WifiUtils.connectToAp_(wifiManager, homeWifi, pass, getCipherType(homeWifi));

                                }, 3000);
                            }

                            // Needs the device name captured on the hotspot, so joining home Wi-Fi
                            // before visiting the hotspot never starts the token fetch.
                            if (!TextUtils.isEmpty(mDeviceName) && ssid.equals(homeWifi) && !isStartAdd) {

                                isStartAdd = true;
                                getDeviceToken(productKey, mDeviceName);
                            }

                        }
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // -1111 is returned only when the extra is missing; the state is just logged.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1111);
                MyLog.e(TAG, "onReceive wifiState = " + wifiState);
            }
        }
    }

}

/*
 * Runs the soft-AP stage of adding a device: it finds an unprovisioned device of the saved product
 * key, works out the device hotspot name, has AddDeviceBiz send the home Wi-Fi credentials through
 * that hotspot, and then binds the device to the user account. Control goes from startConnect to
 * startDiscovery, then startAddDevice, then either bindDevice or getTokenAndBind, and ends in
 * bindSuc or bindFail; both of those call stopAddDevice. The Wi-Fi receiver, the two timers and
 * the SDK callbacks share the boolean flags and ssidLists, so a new run must go through
 * startDiscovery, which resets them.
 */
package com.brilerel.robot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.add.RegionInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.service.ForegroundService;
import com.brilerel.robot.ui.RoundProgressBar;
import com.brilerel.robot.utils.AlertDialogUtils;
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

/**
 * 添加设备流程
 */
public class ThirdApActivity extends BaseActivity implements View.OnClickListener {

    final String TAG = ThirdApActivity.class.getSimpleName();

    /**
     * Product key read from SpUtils in initData; discovery matching, the hotspot name, the
     * provisioning request and the success intent all use it.
     */
    String productKey;

    RoundProgressBar progressbar;

    TextView thdap_note1, thdap_note2;

    /**
     * Values returned by provisioning. bindDevice and timer_ retries read them, so they must be
     * set before isBindFailed can trigger a retry.
     */
    String mProductKey, mDeviceName, mToken;

    Context context;

    /**
     * startTime is set when discovery starts. lastTime is the elapsed milliseconds at the most
     * recent bind response and is passed to FourthApActivity under KEY_TIME.
     */
    long startTime, lastTime;

    /**
     * Progress value driven by sendProgress. It rises by one per 200 ms tick and is held at 88
     * until isBindSuc is set.
     */
    int sendp = 0;

    TimerTask sendtask;

    Timer sendtimer;

    public static final String KEY_IOT_ID = "IotId";

    public static final String KEY_PRODUCT_KEY = "ProductKey";

    public static final String KEY_TIME = "time";

    /**
     * Run state read across callbacks. isSend starts SSID recording in the receiver, isConnAp and
     * isPing make the auto-switch steps happen at most once per run, and isBindFailed makes timer_
     * resend the bind request.
     */
    boolean isConnAp, isPing, isSend, isBindFailed, isBindSuc;

    /**
     * Reusable buffer for generateAp. It is emptied before each use.
     */
    StringBuilder sb;

    Button btn_retry;

    ImageView image_back;

    WifiManager wifiManager;

    ConnectivityManager connectivityManager;

    /**
     * SSIDs the phone connected to after sending began. Finding ap_ssid here means the device
     * hotspot was already joined, even if the phone has since left it.
     */
    ArrayList<String> ssidLists;

    String homeWifi, pass;

    AlertDialog pickDialog;

    TextView tv_title, tv_content;

    RelativeLayout rl_tips_failed;

    IoTAPIClient ioTAPIClient;

    IoTRequest ioTRequest;

    MyNetWorkStateListener netWorkStateReceiver;

    /**
     * Hotspot name built by generateAp from the discovered device. It stays null until a matching
     * device is found.
     */
    String ap_ssid;

    public static final int CODE_AP = 1;

    public static final int CODE_HOME_WIFI = 2;

    /**
     * Tells showPickWifiDialog and pickWifi which network to ask for: CODE_AP for the device
     * hotspot, CODE_HOME_WIFI for the home network. Set it before showing the dialog.
     */
    int mRequestCode;

    boolean isConnHomeWifi;

    /**
     * Main-thread handler. bindSuc and bindFail post through it because bind and SDK callbacks can
     * arrive off the UI thread; the delayed Wi-Fi switching steps are also posted here.
     */
    WeakHandler wh = new WeakHandler();

    /**
     * Set only when this activity started ForegroundService, so stopAddDevice stops only a service
     * it started itself.
     */
    private Intent mForegroundService;

    /**
     * Limits the whole bind phase to 120 s. Every 3 s it retries the bind call if the last request
     * failed or was answered with a code other than 200. When the time runs out it shows the
     * failure screen, unless stopAddDevice cancelled it first.
     */
    CountDownTimer timer_ = new CountDownTimer(120 * 1000, 3000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // isBindFailed is cleared only by bindSuc or startDiscovery, so once a bind fails the
            // request is resent on every 3 s tick until one succeeds or the countdown ends.
            if (isBindFailed) {
                bindDevice(mProductKey, mDeviceName, mToken);
            }
            MyLog.e("timer", "onTick curSsid = " + AddDeviceBiz.getInstance().getCurrentSsid(context) + " wifiState = " + wifiManager.getWifiState() + " ssidLists.contains(ap_ssid)  = " + ssidLists.contains(ap_ssid));
        }

        @Override
        public void onFinish() {
            // Reached only if the 120 s pass before stopAddDevice cancels the timer.
            bindFail();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_third);
        // Views must be bound before initData and startConnect, because discovery and the progress
        // timer write to them.
        initView();
        initData();
        startConnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String ssid = WifiUtils.getSsid(context);
        Log.e(TAG, "onActivityResult ssid = " + ssid);
        switch (requestCode) {
            case CODE_AP:
                // Joining the hotspot only counts if the phone is on it now or has been on it
                // since sending began. This stops a second prompt after the receiver has already
                // moved the phone back to home Wi-Fi.
                if (!ssid.equals(ap_ssid)) {
                    if (!ssidLists.contains(ap_ssid)) {
                        mRequestCode = CODE_AP;
                        showPickWifiDialog();
                    }
                }
                break;
            case CODE_HOME_WIFI:
                if (!ssid.equals(homeWifi)) {
                    mRequestCode = CODE_HOME_WIFI;
                    showPickWifiDialog();
                }
                break;
        }
    }

    private void initView() {
        context = this;
        tv_title = findViewById(R.id.tv_ap_title);
        progressbar = findViewById(R.id.apthd_pb);
        rl_tips_failed = findViewById(R.id.rl_tips_failed);
        thdap_note1 = findViewById(R.id.thdap_note1);
        thdap_note2 = findViewById(R.id.thdap_note2);
        btn_retry = findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
    }

    private void initData() {
        sb = new StringBuilder();
        ssidLists = new ArrayList<>();
        // The key comes from SelectActivity_'s saved preference, so that screen must have stored
        // it beforehand.
        productKey = SpUtils.getSpString(context, SelectActivity_.KEY_PRODUCT_KEY);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Home network SSID and password passed in by the previous screen. toggleProvision
                // sends them to the device, and the receiver uses them to reconnect after the
                // hotspot step.
                homeWifi = bundle.getString("EXTRA_SSID");
                pass = bundle.getString("EXTRA_PASS");
            }
        }
        IoTAPIClientFactory ioTAPIClientFactory = new IoTAPIClientFactory();
        ioTAPIClient = ioTAPIClientFactory.getClient();

        //注册网络状态广播接收者
        netWorkStateReceiver = new MyNetWorkStateListener();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(netWorkStateReceiver, intentFilter);
    }

    /**
     * 开始发现DeviceServer 的设备的热点wifi
     */
    public void startDiscovery() {
        MyLog.e(TAG, "startDiscovery wifiType = " + AddDeviceBiz.getInstance().getWifiType(context));
        ssidLists.clear();
        // Clears the state of any earlier run so flags from a failed attempt cannot skip the
        // auto-connect, home Wi-Fi reconnect or retry steps.
        isSend = isBindFailed = isPing = isConnHomeWifi = isConnAp = false;
        // The 120 s bind deadline runs from the start of discovery, not from the start of binding,
        // so slow discovery shortens the time left for binding.
        timer_.start();
        startTime = System.currentTimeMillis();
        EnumSet<DiscoveryType> discoveryTypes = EnumSet.of(DiscoveryType.SOFT_AP_DEVICE);
        LocalDeviceMgr.getInstance().startDiscovery(context, discoveryTypes, null, new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                MyLog.e(TAG, "startDiscovery onDeviceFound==:");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        MyLog.e(TAG, "startDiscovery productKey = " + list.get(i).productKey);
                        //发现当前产品
                        if (list.get(i).productKey.equals(productKey)) {
                            String id = list.get(i).id;
                            Log.e(TAG, "startDiscovery id = " + id);
                            //根据deviceId 生成对应的ap热点名称
                            ap_ssid = generateAp(id);
                            MyLog.e(TAG, "startDiscovery ap_ssid = " + ap_ssid);
                            LocalDeviceMgr.getInstance().stopDiscovery();
                            //开始配网
                            startAddDevice(id);
                            break;
                        }
                    }
                } else {
                    MyLog.e(TAG, "onDeviceFound list is Empty");
                }
            }
        });
    }

    private void startConnect() {
        // Order matters: the progress timer and discovery start together, then the foreground
        // service is started once, guarded by its static flag.
        setVisible();
        sendProgress();
        startDiscovery();
        if (ForegroundService.serviceIsLive == false) {
            ForegroundService.serviceIsLive = true;
            mForegroundService = new Intent(ThirdApActivity.this, ForegroundService.class);
            mForegroundService.putExtra("Foreground", "This is a foreground service.");
            // From Android O on, a service started in the background must be started as a
            // foreground service, so startForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mForegroundService);
            } else {
                startService(mForegroundService);
            }
        }
    }

    public void sendProgress() {
        // Each call creates a new Timer. stopAddDevice cancels only the one most recently stored
        // in sendtimer.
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
                    // Moving 88 back to 87 before the increment keeps sendp at 88 on every tick,
                    // so the bar waits there (about 17.6 s in) until binding succeeds.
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
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing FirstApActivity in the task and
            // clears the screens above it, including this one.
            case R.id.btn_retry:
                Intent intent = new Intent(this, FirstApActivity.class);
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

    /**
     * Finds the scan result whose SSID matches and maps its capabilities string to 2 for WPA, 3
     * for WEP, 1 for neither, or 0 if there is no match or the capabilities are empty. WPA is
     * checked first, so a string containing both WPA and WEP gives 2. If the SSID appears several
     * times, the last match wins.
     */
    public int getCipherType(String ssid) {
        int type = 0;
        List<ScanResult> list = wifiManager.getScanResults();
        for (ScanResult scResult : list) {
            if (!TextUtils.isEmpty(scResult.SSID) && scResult.SSID.equals(ssid)) {
                String capabilities = scResult.capabilities;
                if (!TextUtils.isEmpty(capabilities)) {
                    if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                        type = 2;
                    } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                        type = 3;
                    } else {
                        type = 1;
                    }
                }
            }
        }
        return type;
    }

    @Override
    public void onBackPressed() {
        // Back is honoured only while the retry button is hidden. Once the failure screen is up,
        // the user must use retry.
        if (btn_retry.getVisibility() == View.GONE) {
            stopAddDevice();
            finish();
        }
    }

    /**
     * 生成ap热点名称
     */
    public String generateAp(String id) {
        String hexId2 = Long.toHexString(new BigInteger(id.replace(":", ""), 16).longValue()).toUpperCase();
        sb.delete(0, sb.length());
        sb.append("adh_").append(productKey).append("_").append(hexId2.substring(hexId2.length() - 6, hexId2.length()));
        return sb.toString();
    }

    /**
     * 开始配网
     *
     * @param deviceId
     */
    public void startAddDevice(String deviceId) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = productKey;
        deviceInfo.id = deviceId;
        deviceInfo.linkType = LinkType.ALI_SOFT_AP.getName();
        RegionInfo regionInfo = new RegionInfo();
        String regionId = RegionManager.getStoredShortRegionId();
        if (TextUtils.isEmpty(regionId)) {
            // With no stored region the short region id falls back to 0. A non-numeric stored
            // value would make parseInt throw.
            regionId = "0";
        }
        regionInfo.shortRegionId = Integer.parseInt(regionId);
        deviceInfo.regionInfo = regionInfo;
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().setAliProvisionMode(LinkType.ALI_SOFT_AP.getName());
        AddDeviceBiz.getInstance().startAddDevice(context, new IAddDeviceListener() {
            @Override
            public void onProvisionPrepare(int i) {
                MyLog.e(TAG, "onProvisionPrepare prepareType = " + i);
                if (i == 1) {
                    //切换到热点 开始发包
                    isSend = true;
                    MyLog.e(TAG, "toggleProvision homeWifi = " + homeWifi);
                    AddDeviceBiz.getInstance().toggleProvision(homeWifi, pass, 90);
                }
            }

            @Override
            public void onProvisioning() {

            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                MyLog.e(TAG, "onProvisionStatus provisionStatus = " + provisionStatus.toString());
                // Newer platforms (above P) cannot switch networks from the app in this flow.
                // There, status 202 leads to a prompt to join the hotspot and 203 leads to a
                // prompt to rejoin home Wi-Fi, both through the system picker.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (provisionStatus.code() == 202) {
                        //提示用户连接设备热点
                        mRequestCode = CODE_AP;
                        showPickWifiDialog();
                    } else if (provisionStatus.code() == 203) {
                        //回到本页面，再提示用户切回家庭wifi
                        wh.postDelayed(() -> {
                            final Intent intent = new Intent(ThirdApActivity.this, ThirdApActivity.class);
                            startActivity(intent);
                            wh.postDelayed(() -> {
                                String curSsid = WifiUtils.getSsid(ThirdApActivity.this);
                                //切回正常网络
                                if (!curSsid.equals(homeWifi)) {
                                    mRequestCode = CODE_HOME_WIFI;
                                    showPickWifiDialog();
                                }
                            }, 4000);
                        }, 2000);
                    }
                } else {
                    // On older platforms only the first status callback of a run schedules the
                    // automatic hotspot connect. isConnAp blocks repeats until startDiscovery
                    // clears it.
                    if (!isConnAp) {
                        isConnAp = !isConnAp;
                        wh.postDelayed(() -> {//延时后若仍未连接设备热点，则主动连接
                            String curSsid = AddDeviceBiz.getInstance().getCurrentSsid(context);
                            // The app joins the hotspot itself, with an empty password, only if
                            // the name is known, the phone is not already on it and it was not
                            // joined earlier in this run.
                            if (!TextUtils.isEmpty(ap_ssid) && !curSsid.equals(ap_ssid)
                                    && !ssidLists.contains(ap_ssid)) {
                                MyLog.e(TAG, "onProvisionStatus connect ap_ssid = " + ap_ssid);
                                wifiManager.disconnect();
                                WifiUtils.connectToAp_(wifiManager, ap_ssid, "", 1);
                            }
                        }, 4000);
                    }
                }
            }

            @Override
            public void onProvisionedResult(boolean b, DeviceInfo deviceInfo, DCErrorCode dcErrorCode) {
                if (b && deviceInfo != null) {
                    MyLog.e(TAG, "onProvisionedResult deviceInfo = " + deviceInfo.toString());
                    mProductKey = deviceInfo.productKey;
                    mDeviceName = deviceInfo.deviceName;
                    mToken = deviceInfo.token;
                    // There are three outcomes. The SDK may report the device already bound, which
                    // goes straight to success. It may return a token, which goes to the server
                    // bind. Or it may return no token, which fetches one locally first.
                    if (mToken != null) {
                        if (deviceInfo.bindResultInfo == null) {
                            bindDevice(mProductKey, mDeviceName, mToken);
                        } else {
                            if (deviceInfo.bindResultInfo.bindResult == 1) {
                                //绑定成功
                                bindSuc(deviceInfo.bindResultInfo.iotId);
                            } else {
                                bindDevice(mProductKey, mDeviceName, mToken);
                            }
                        }
                    } else {
                        getTokenAndBind();
                    }
                } else {
                    // A failed or empty provisioning result ends the flow at once; no bind is
                    // attempted.
                    MyLog.e(TAG, "onProvisionedResult b = " + b + " errorCode = " + dcErrorCode);
                    bindFail();
                }
            }

            @Override
            public void onPreCheck(boolean b, DCErrorCode dcErrorCode) {
                if (dcErrorCode != null) {
                    MyLog.e(TAG, "onPreCheck dcErrorCode = " + dcErrorCode.toString());
                }
            }
        });
    }

    /**
     * 获取设备token，未绑定时再进行绑定
     */
    public void getTokenAndBind() {
        MyLog.e(TAG, "onProvisionResult getDeviceToken called");
        GetTokenParams getTokenParam = new GetTokenParams();
        getTokenParam.productKey = mProductKey;
        getTokenParam.deviceName = mDeviceName;
        LocalDeviceMgr.getInstance().getDeviceToken(context, getTokenParam, new IOnTokenGetListerner() {
            @Override
            public void onSuccess(GetTokenResult getToken) {
                Log.e(TAG, "getDeviceToken success getToken.bindResult = " + getToken.bindResult + " getTokenResult.iotId = " + getToken.iotId);
                if (getToken.bindResult == 1) {
                    bindSuc(getToken.iotId);
                } else {
                    mToken = getToken.token;
                    bindDevice(mProductKey, mDeviceName, mToken);
                }
            }

            @Override
            public void onFail(DCErrorCode dcErrorCode) {
                MyLog.e(TAG, "getDeviceToken onFail dcErrorCode.code = " + dcErrorCode.code);
                bindFail();
            }
        });
    }

    /**
     * Sends the token bind request over HTTPS. A transport failure or a code other than 200 only
     * sets isBindFailed, so retries and the final failure are left to timer_. A 200 response goes
     * straight to bindSuc.
     */
    public void bindDevice(String productKey, String deviceName, String token) {
        MyLog.e(TAG, "bindDevice deviceName = " + deviceName + " productKey = " + productKey);
        ioTRequest = new IoTRequestBuilder().setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/awss/token/user/bind")
                .setApiVersion("1.0.3")
                .addParam("productKey", productKey)
                .addParam("deviceName", deviceName)
                .addParam("token", token)
                .build();

        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                MyLog.e(TAG, "bindDevice onFailure e = " + e.toString());
                //绑定失败
                isBindFailed = true;
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Measured on every response, so lastTime holds the elapsed time of the response
                // that led to success.
                lastTime = System.currentTimeMillis() - startTime;
                String iotId = null;
                // The iotId may arrive as a plain string or as an object whose iotId field is
                // read. With no data it stays null and is passed on as null.
                if (response.getData() instanceof String) {
                    iotId = (String) response.getData();
                } else if (response.getData() != null) {
                    JSONObject jsonObject = JSONObject.parseObject(response.getData().toString());
                    iotId = jsonObject.getString("iotId");
                }
                MyLog.e(TAG, "bindDevice onResponse = " + "iotId = " + iotId + " time = " + lastTime);
                //绑定成功
                if (response.getCode() == 200) {
                    bindSuc(iotId);
                } else {
                    isBindFailed = true;
                }
            }
        });
    }

    public void bindFail() {
        // Posted to the main thread because it changes views. The call to stopAddDevice also
        // cancels the countdown, so onFinish cannot show the failure a second time.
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

    public void bindSuc(String iotId) {
        wh.post(() -> {
            // Stopping first cancels timer_ so a pending tick cannot resend the bind or later
            // report failure. Clearing isBindFailed covers a tick that has already been queued.
            stopAddDevice();
            //绑定成功 isBindFailed置false
            isBindFailed = false;
            // The success screen and the next activity start are skipped if this activity was
            // destroyed before the posted task ran.
            if (!isDestroyed()) {
                isBindSuc = true;//控制进度条达到100
                tv_title.setText(getString(R.string.ap_bind_suc));
                progressbar.setVisibility(View.GONE);
                thdap_note2.setVisibility(View.GONE);
                thdap_note1.setText(getString(R.string.ap_bind_suc1));
                thdap_note1.setTextSize(20);
                Intent intent = new Intent(context, FourthApActivity.class);//绑定成功 跳转到添加成功界面
                intent.putExtra(KEY_IOT_ID, iotId);
                intent.putExtra(KEY_PRODUCT_KEY, productKey);
                intent.putExtra(KEY_TIME, lastTime);
                startActivity(intent);
            }
        });
    }

    /**
     * Called from the back key, both bind outcomes and onDestroy, so it can run more than once.
     * Each step only cancels or stops, and the service is stopped only if this instance started
     * it.
     */
    public void stopAddDevice() {
        if (mForegroundService != null) {
            stopService(mForegroundService);
        }
        timer_.cancel();
        sendtimer.cancel();
        AddDeviceBiz.getInstance().stopAddDevice();//添加设备的流程停止了
        LocalDeviceMgr.getInstance().stopDiscovery();//设备发现停止了
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down provisioning before the receiver goes, so SDK callbacks do not keep running
        // for a closed screen.
        stopAddDevice();
        //注销广播接收者
        unregisterReceiver(netWorkStateReceiver);
    }

    /**
     * 请求连接指定wifi
     */
    public void showPickWifiDialog() {
        if (pickDialog == null) {
            int width = (int) getResources().getDimension(R.dimen.dp_280);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_pick_dialog, null);
            tv_content = dialogView.findViewById(R.id.tv_content);
            String tips = getString(R.string.connect_to_wifi);
            String ssid_str = mRequestCode == CODE_AP ? ap_ssid : homeWifi;
            tv_content.setText(tips.replace("@", ssid_str));
            dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogUtils.dismiss(pickDialog);
                }
            });
            dialogView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogUtils.dismiss(pickDialog);
                    Log.e(TAG, "mRequestCode = " + mRequestCode);
                    // Reads mRequestCode when confirm is pressed, not when the dialog was built,
                    // so the picker result is routed by whichever request is current.
                    pickWifi(mRequestCode);
                }
            });
            pickDialog = AlertDialogUtils.showDialog(context, dialogView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (!pickDialog.isShowing()) {
            String tips = getString(R.string.connect_to_wifi);
            String ssid_str = mRequestCode == CODE_AP ? ap_ssid : homeWifi;
            tv_content.setText(tips.replace("@", ssid_str));
            pickDialog.show();
        }
    }

    /**
     * 启动wifi搜索页
     *
     * @param requestCode
     */
    public void pickWifi(int requestCode) {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        startActivityForResult(intent, requestCode);
    }

    /**
     * wifi状态改变的广播接收者
     */
    class MyNetWorkStateListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//监听wifi状态的改变
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                    String ssid = AddDeviceBiz.getInstance().getCurrentSsid(context);
                    MyLog.e(TAG, "onReceive ssid = " + ssid);
                    if (!TextUtils.isEmpty(ssid) && !ssidLists.contains(ssid) && isSend) {
                        ssidLists.add(ssid);//记录开始发包后连接过的wifi名称
                    }
                    if (ssidLists.contains(ap_ssid) && !isPing && Build.VERSION.SDK_INT <= 28) {
                        isPing = true;
                        wh.postDelayed(() -> {
                            MyLog.e(TAG, "onReceive disConnect");
                            wifiManager.disconnect();
                            //重新连接路由器
                            WifiUtils.connectToAp_(wifiManager, homeWifi, pass, 1);
                        }, 3000);
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {//监听网络状态开关的改变
                // Wi-Fi on/off changes are only logged. -1111 is the fallback when the extra is
                // missing.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1111);
                MyLog.e(TAG, "onReceive wifiState = " + wifiState);
            }
        }
    }
}

/*
 * Guides the user onto the robot's Wi-Fi hotspot, then reads the access point's BSSID and the
 * phone's current IP. It forwards these, together with the home network name and password received
 * in the extras, to the next setup screen. The user reaches the system Wi-Fi picker from the
 * startup dialog or tv_set, and onActivityResult re-reads the SSID and BSSID on return. If the
 * platform reports the placeholder BSSID, the screen asks for location to be enabled before it
 * continues. A content observer keeps locationEnable in step with the location setting while the
 * activity is started. The alertDialog field holds whichever dialog was shown last, so every
 * dismiss call targets that one.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;
import com.brilerel.robot.utils.WifiUtils;

import java.math.BigInteger;

/**
 * Second access-point step. The user joins the robot's hotspot, whose SSID must start with
 * "Robot". Its BSSID is then handed to ThirdApActivity_ together with the home Wi-Fi SSID and
 * password.
 */
public class SecondApActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = SecondApActivity.class.getSimpleName();
    TextView tv_ssid;
    Context context;
    AlertDialog alertDialog;
    int width, height;
    WifiManager wifiManager;
    LocationManager locationManager;
    /**
     * The two request codes tell onActivityResult whether the Wi-Fi picker or the location
     * settings screen returned.
     */
    final int REQUEST_CODE_LOCATION = 24;
    final int CONNECT_ROBOT_WIFI = 25;
    /**
     * homeWifi and pass come from the launching extras. ap_ssid is the SSID shown when the user
     * continues. The bssid field is filled only in onActivityResult; onClick uses a local value
     * instead.
     */
    String homeWifi, pass, ap_ssid, bssid;
    boolean locationEnable;
    ImageView image_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_second);
        // Call order matters here. initView sets context, which initData and showTipsDialog both
        // use, and initData sets the dialog width and height before the first dialog is built.
        initView();
        initData();
        showTipsDialog();
    }

    /**
     * Builds a new tips dialog on each call and overwrites alertDialog. An outside touch cannot
     * close it, and its two buttons are handled by this activity's onClick under tv_cancel and
     * tv_confirm.
     */
    private void showTipsDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.secondap_dialog, null);
        alertDialog = AlertDialogUtils.showDialog(context, view, width, height);
        alertDialog.setCanceledOnTouchOutside(false);
        TextView cancle = (TextView) view.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
        confirm.setText(getString(R.string.wifi_aty_go_setting));
        cancle.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    //设置一个定位监听器
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            locationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every onStart and unregistered on every onStop.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
    }

    @Override
    protected void onStop() {
        unRegisterLocation();
        super.onStop();
    }

    private void initData() {
        // All dialogs here use a width of 280 dp converted to pixels, with height wrapping their
        // content.
        width = DisplayUtil.dip2px(context, 280);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);//定位服务
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            homeWifi = bundle.getString("EXTRA_SSID");
            pass = bundle.getString("EXTRA_PASS");
        }
        // The label first shows the home network name. onWindowFocusChanged replaces it with the
        // SSID the phone is actually connected to.
        tv_ssid.setText(homeWifi);

    }

    private void initView() {
        context = this;
        TextView tv_set = (TextView) findViewById(R.id.tv_set);
        Button bt_next = (Button) findViewById(R.id.bt_next);
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_ssid = (TextView) findViewById(R.id.tv_ssid);
        tv_set.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        image_back.setOnClickListener(this);
    }

    /**
     * Refreshes the label each time the window regains focus, for example after a dialog closes or
     * settings returns, so that Next reads the current connection.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            String ssid = WifiUtils.getSsid(context);
            tv_ssid.setText(ssid);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_set:

                toSetting();
                break;

            case R.id.bt_next:
                // Uses the label text as the hotspot SSID, but reads the BSSID fresh from the
                // connection. An empty BSSID makes the tap do nothing. The fixed 02:00:00:00:00:00
                // value leads to the location dialog instead.
                ap_ssid = tv_ssid.getText().toString();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (null != wifiInfo) {
                    String bssid = wifiInfo.getBSSID();//wifi bssid，注意部分手机返回02:00:00:00:00需要授权定位后才返回正确mac地址
                    if (TextUtils.isEmpty(bssid)) return;
                    if ("02:00:00:00:00:00".equals(bssid)) {
                        showLocationDialog();
                    } else {
                        connect(bssid);
                    }

                }
                break;
            case R.id.image_back:
                // Unregisters the observer before finishing; onStop also unregisters it.
                unRegisterLocation();
                finish();
                break;

            case R.id.tv_cancel:
                AlertDialogUtils.dismiss(alertDialog);
                break;

            case R.id.tv_confirm://跳转到设置里面选择wifi去连接
                toSetting();
                break;
        }
    }

    /**
     * Opens the system Wi-Fi picker and closes the tips dialog. The return is handled in
     * onActivityResult under CONNECT_ROBOT_WIFI.
     */
    private void toSetting() {
        Intent intent = new Intent();
        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
        startActivityForResult(intent, CONNECT_ROBOT_WIFI);
        AlertDialogUtils.dismiss(alertDialog);
    }

    /**
     * Treats two MAC strings as the same device when the last four characters of their
     * UserUtils.exChange forms match. It returns false when either string is empty or null, or
     * when either has 4 characters or fewer.
     */
    public boolean isTheSameDevice(String bssid, String deviceMac) {
        if (TextUtils.isEmpty(bssid) || TextUtils.isEmpty(deviceMac)) return false;
        if ((bssid.length() > 4) && (deviceMac.length() > 4)) {
            String apMac = UserUtils.exChange(bssid);
            String deviceM = UserUtils.exChange(deviceMac);
            if (apMac.substring(apMac.length() - 4).equals(deviceM.substring(deviceM.length() - 4))) {
                return true;
            } else {
                return false;
            }
        }
        return false;

    }

    /**
     * Parses the MAC as hex after the colons are removed, so a value with other characters throws
     * NumberFormatException. The next screen opens only if the displayed SSID starts with "Robot";
     * otherwise the tips dialog is shown again with a toast.
     */
    public void connect(String mac) {
        BigInteger weightedSum = new BigInteger(mac.replace(":", ""), 16);
        if (!mac.startsWith("84")) {
            weightedSum.longValue();
        } else {
            weightedSum.longValue();
        }
        if (!TextUtils.isEmpty(ap_ssid) && ap_ssid.startsWith("Robot")) {
            Intent intent = new Intent(this, ThirdApActivity_.class);
            intent.putExtra("bssid", mac);
            // The IP is read at this moment, so it is the phone's address on the network it is
            // currently joined to.
            intent.putExtra("localIp", getLocalIp());
            intent.putExtra("homeWifi", homeWifi);
            intent.putExtra("pass", pass);
            startActivity(intent);
        } else {
            showTipsDialog();//提示
            ToastUtils.showToast(context, getString(R.string.ssid_startwith));
        }
    }


    //获取手机当前IP地址
    public String getLocalIp() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        return ip;
    }

    //int转为IP地址
    private String intToIp(int addr) {
        return (addr & 0xFF) + "." +
                ((addr >> 8) & 0xFF) + "." +
                ((addr >> 16) & 0xFF) + "." +
                (addr >> 24 & 0xFF);
    }

    /**
     * The confirm button opens location settings with REQUEST_CODE_LOCATION, and both buttons
     * dismiss through alertDialog. That field is assigned at the end of this method, before any
     * button can be tapped.
     */
    public void showLocationDialog() {//需要打开定位功能才能拿到mac地址
        View view = LayoutInflater.from(context).inflate(R.layout.layout_open_location_dialog, null);
        TextView cancle = (TextView) view.findViewById(R.id.tv_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.tv_confirm);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogUtils.dismiss(alertDialog);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogUtils.dismiss(alertDialog);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
            }
        });
        alertDialog = AlertDialogUtils.showDialog(context, view, width, height);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, including a cancelled picker, and first refreshes the SSID label
        // and ap_ssid.
        super.onActivityResult(requestCode, resultCode, data);
        String ssid = WifiUtils.getSsid(context);
        tv_ssid.setText(ssid);
        ap_ssid = tv_ssid.getText().toString();
        WifiInfo info = wifiManager.getConnectionInfo();
        // If the connection info is null, bssid keeps its earlier value. If it is empty, the
        // method returns before either branch runs.
        if (null != info) {
            bssid = info.getBSSID();
            if (TextUtils.isEmpty(bssid)) return;
        }

        if (requestCode == CONNECT_ROBOT_WIFI) {
            if ("02:00:00:00:00:00".equals(bssid)) {
                showLocationDialog();
            } else {
                connect(bssid);
            }

        } else if (requestCode == REQUEST_CODE_LOCATION) {
            // Checks the GPS provider directly rather than relying on the observer, then continues
            // with the bssid read above.
            locationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //如果开启了定位则继续，GPS_PROVIDER代表是gps定位、NETWORK_PROVIDER代表是网络位置提供者
            if (locationEnable) {
                connect(bssid);
            } else {
                ToastUtils.showToast(context, getString(R.string.third_ap_aty_location));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unregisters the observer before the default back handling finishes the activity.
        unRegisterLocation();
        super.onBackPressed();
    }

    public void unRegisterLocation() {
        getContentResolver().unregisterContentObserver(mGpsMonitor);
    }

}

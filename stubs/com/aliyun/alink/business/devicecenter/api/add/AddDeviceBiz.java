// Stand-in for the Aliyun device centre's provisioning (not served).
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import standin.aliyun.Cloud;

// The robot chosen with setDevice gets the Wi-Fi name and password in toggleProvision and joins the
// stand-in cloud (unbound, with a bind token); a silent robot (Cloud.setPairingSilent) never does,
// and the attempt fails when its timeout runs out.
public class AddDeviceBiz {
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DeviceInfo device;
    private IAddDeviceListener listener;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    /** The SSID the phone is connected to, "" if none. */
    public String getCurrentSsid(Context context) {
        WifiInfo info = wifi(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /** The band of the phone's Wi-Fi. */
    public String getWifiType(Context context) {
        WifiInfo info = wifi(context);
        return info != null && info.getFrequency() > 4900 ? "5G" : "2.4G";
    }

    public void setDevice(DeviceInfo deviceInfo) {
        device = deviceInfo;
    }

    public void setAliProvisionMode(String linkType) {
        // the stand-in robot takes any link type
    }

    public void startAddDevice(Context context, IAddDeviceListener addListener) {
        listener = addListener;
        handler.post(() -> {
            if (listener == addListener) addListener.onPreCheck(true, null);
            if (listener == addListener) addListener.onProvisionPrepare(1);
        });
    }

    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
        IAddDeviceListener l = listener;
        DeviceInfo d = device;
        if (l == null || d == null) {
            return;
        }
        handler.post(() -> {
            if (listener == l) l.onProvisioning();
        });
        handler.postDelayed(() -> {
            if (listener != l) {
                return;
            }
            String[] joined = Cloud.join(d.productKey, d.id, ssid);
            if (joined == null) {
                handler.postDelayed(() -> {
                    if (listener == l) {
                        listener = null;
                        l.onProvisionedResult(false, null, new DCErrorCode("PROVISION_TIMEOUT", "The device did not join the network"));
                    }
                }, Math.max(0, timeoutSeconds * 1000L - 1000));
                return;
            }
            DeviceInfo result = new DeviceInfo();
            result.productKey = d.productKey;
            result.id = d.id;
            result.linkType = d.linkType;
            result.deviceName = joined[0];
            result.token = joined[1];
            listener = null;
            l.onProvisionedResult(true, result, null);
        }, 1000);
    }

    public void stopAddDevice() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static WifiInfo wifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}

// Stand-in for the AbleCloud SDK's ACDeviceActivator (not served): smart-link; a robot waiting in link mode
// joins the phone's Wi-Fi and reports its physical id.
package com.accloud.cloudservice;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.accloud.service.ACDeviceBind;

import standin.ablecloud.Cloud;

public class ACDeviceActivator {
    private Runnable pending;

    /** The SSID of the Wi-Fi the phone is on, without quotes; "" when there is none. */
    public String getSSID() {
        WifiManager wm = (WifiManager) ActivityThread.currentApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
        return ssid.replace("\"", "");
    }

    public void startAbleLink(String ssid, String password, int timeoutMs, PayloadCallback<ACDeviceBind> callback) {
        stopAbleLink();
        pending = Cloud.get().startLink(ssid, timeoutMs, callback, () -> pending = null);
    }

    public boolean isAbleLink() {
        return pending != null;
    }

    public void stopAbleLink() {
        if (pending != null) {
            Cloud.cancel(pending);
            pending = null;
        }
    }
}

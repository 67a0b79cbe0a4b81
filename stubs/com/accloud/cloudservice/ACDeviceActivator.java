// Stand-in for the AbleCloud SDK's ACDeviceActivator (not served): smart-link; a robot waiting in link mode
// joins the phone's Wi-Fi and reports its physical id.
package com.accloud.cloudservice;

import android.app.ActivityThread;
import com.accloud.service.ACDeviceBind;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;

import standin.ablecloud.Cloud;

public class ACDeviceActivator {
    private Runnable pending;

    /** The SSID of the Wi-Fi the phone is on, without quotes; "" when there is none. */
    public String getSSID() {
        return AddDeviceBiz.getInstance().getCurrentSsid(ActivityThread.currentApplication());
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

// Stand-in for the Aliyun device centre's local discovery (not served).
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import standin.aliyun.Cloud;

// Reports the robots waiting to be paired in the stand-in cloud (their hotspots) every 2 s until
// stopped, and hands out the bind token of a robot that has joined the cloud.
public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable scan;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener listener) {
        stopDiscovery();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (scan != this) {
                    return;
                }
                List<DeviceInfo> found = new ArrayList<>();
                for (String[] w : Cloud.waitingRobots()) {
                    DeviceInfo d = new DeviceInfo();
                    d.productKey = w[0];
                    d.deviceName = w[1];
                    d.id = w[2];
                    d.linkType = LinkType.ALI_SOFT_AP.getName();
                    found.add(d);
                }
                handler.postDelayed(this, 2000);
                if (!found.isEmpty() && types.contains(DiscoveryType.SOFT_AP_DEVICE)) {
                    listener.onDeviceFound(DiscoveryType.SOFT_AP_DEVICE, found);
                }
            }
        };
        scan = r;
        handler.postDelayed(r, 1000);
    }

    public void stopDiscovery() {
        if (scan != null) {
            handler.removeCallbacks(scan);
            scan = null;
        }
    }

    public void getDeviceToken(Context context, GetTokenParams params, IOnTokenGetListerner listener) {
        String[] t = Cloud.deviceToken(params.productKey, params.deviceName);
        handler.post(() -> {
            if (t == null || (t[0] == null && t[1] == null)) {
                listener.onFail(new DCErrorCode("GET_TOKEN_FAILED", "The device has no bind token"));
                return;
            }
            GetTokenResult result = new GetTokenResult();
            result.bindResult = t[0] != null ? 1 : 0;
            result.iotId = t[0];
            result.token = t[1];
            listener.onSuccess(result);
        });
    }

    /** Asks every intervalMs until the robot has a bind token or timeoutMs has passed. */
    public void getDeviceToken(Context context, String productKey, String deviceName, long timeoutMs,
                               long intervalMs, IOnDeviceTokenGetListener listener) {
        long deadline = SystemClock.uptimeMillis() + timeoutMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String[] t = Cloud.deviceToken(productKey, deviceName);
                if (t != null && t[1] != null) {
                    listener.onSuccess(t[1]);
                } else if (SystemClock.uptimeMillis() + intervalMs > deadline) {
                    listener.onFail("No token for " + productKey + "/" + deviceName + " within " + timeoutMs + " ms");
                } else {
                    handler.postDelayed(this, intervalMs);
                }
            }
        });
    }
}

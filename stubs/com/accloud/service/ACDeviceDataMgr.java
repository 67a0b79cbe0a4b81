// Stand-in for the AbleCloud SDK's device data manager (not served): robot property pushes (JSON) and the
// current property set.
package com.accloud.service;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

import standin.ablecloud.Cloud;

public class ACDeviceDataMgr {
    public interface PropertyReceiver {
        void onPropertyReceive(String subDomain, long deviceId, String value);
    }

    public void subscribeProperty(String subDomain, long deviceId, VoidCallback callback) {
        Cloud.call(callback, () -> Cloud.get().subscribeProperty(deviceId));
    }

    public void registerPropertyReceiver(PropertyReceiver receiver) {
        Cloud.get().registerPropertyReceiver(receiver);
    }

    public void unregisterPropertyReceiver(PropertyReceiver receiver) {
        Cloud.get().unregisterPropertyReceiver(receiver);
    }

    public void fetchCurrentProperty(String subDomain, long deviceId, PayloadCallback<String> callback) {
        Cloud.call(callback, () -> Cloud.get().currentProperty(deviceId));
    }
}

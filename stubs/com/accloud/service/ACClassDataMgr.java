// Stand-in for the AbleCloud SDK's class data manager (not served): pushes of stored data rows, here the
// robots' live cleaning track ("clean_realtime").
package com.accloud.service;

import com.accloud.cloudservice.VoidCallback;

import java.util.Map;

import standin.ablecloud.Cloud;

public class ACClassDataMgr {
    public interface ClassDataReceiver {
        void onReceive(String className, int opType, String payload);
    }

    /** params filter the rows by "device_id". */
    public void subscribe(String className, Map<String, Object> params, int opType, VoidCallback callback) {
        Cloud.call(callback, () -> Cloud.get().subscribeClass(className, params));
    }

    public void registerDataReceiver(ClassDataReceiver receiver) {
        Cloud.get().registerDataReceiver(receiver);
    }

    public void unregisterDataReceiver(ClassDataReceiver receiver) {
        Cloud.get().unregisterDataReceiver(receiver);
    }

    public void unSubscribe(String className, Map<String, Object> params, int opType, VoidCallback callback) {
        Cloud.call(callback, () -> Cloud.get().unsubscribeClass(className, params));
    }
}

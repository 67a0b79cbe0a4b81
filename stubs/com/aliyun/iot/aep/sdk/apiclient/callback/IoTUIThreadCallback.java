// Stand-in for the Aliyun IoT SDK's UI-thread callback wrapper (not served).
package com.aliyun.iot.aep.sdk.apiclient.callback;

import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import standin.aliyun.Cloud;

// Passes each answer on to the wrapped callback on the main thread.
public class IoTUIThreadCallback implements IoTCallback {
    private final IoTCallback callback;

    public IoTUIThreadCallback(IoTCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        onMain(() -> callback.onFailure(request, e));
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        onMain(() -> callback.onResponse(request, response));
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            Cloud.post(r);
        }
    }
}

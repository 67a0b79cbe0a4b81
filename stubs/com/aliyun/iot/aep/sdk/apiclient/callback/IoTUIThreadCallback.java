// Stand-in for the Aliyun IoT SDK's UI-thread callback wrapper (not served).
package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

// Passes each answer on to the wrapped callback; the stand-in client answers on the main thread already.
public class IoTUIThreadCallback implements IoTCallback {
    private final IoTCallback callback;

    public IoTUIThreadCallback(IoTCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        callback.onFailure(request, e);
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        callback.onResponse(request, response);
    }
}

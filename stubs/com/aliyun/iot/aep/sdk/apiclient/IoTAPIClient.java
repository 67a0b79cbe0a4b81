// Stand-in for the Aliyun IoT SDK's API client (not served).
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import standin.aliyun.Cloud;

// Hands each request to the in-memory cloud (standin.aliyun.Cloud) and delivers its answer later on
// the main looper.
public class IoTAPIClient {

    public void send(IoTRequest request, IoTCallback callback) {
        Cloud.call(request.getPath(), request.getParams(), reply -> {
            IoTResponse response = new IoTResponse(reply.code, reply.message, reply.data);
            Cloud.post(() -> callback.onResponse(request, response));
        });
    }
}

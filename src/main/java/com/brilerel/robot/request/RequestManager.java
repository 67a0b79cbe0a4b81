/*
 * Sends one IoT API call over HTTPS with iotAuth and forwards the raw result to a
 * MyRequestListener. The caller supplies path, version and parameters as they are; nothing is
 * added, and the callbacks are passed on without any thread switch or status check.
 */
package com.brilerel.robot.request;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;

/**
 * 网络请求管理器
 */

public class RequestManager {
    /**
     * Created on the first send and reused by later sends on the same RequestManager instance.
     */
    IoTAPIClient ioTAPIClient;

    public void send(String api, String version, HashMap<String, Object> params, final MyRequestListener listener) {
        if (ioTAPIClient == null) {
            ioTAPIClient = new IoTAPIClientFactory().getClient();
        }
        final IoTRequest ioTRequest = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath(api)
                .setApiVersion(version)
                .setParams(params)
                .build();

        // Both outcomes go straight to the listener, which is called without a null check, so the
        // caller must always supply one.
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                listener.onFailure(ioTRequest, e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                listener.onResponse(ioTRequest, ioTResponse);
            }
        });
    }
}

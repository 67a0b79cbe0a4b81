/*
 * Receives RequestManager results: the sent request, plus either the raw IoT response or the
 * exception that ended it.
 */
package com.brilerel.robot.request;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

/**
 * 与RequestManager搭配使用的网络请求接口
 */

public interface MyRequestListener {
    void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse);

    void onFailure(IoTRequest ioTRequest, Exception e);
}

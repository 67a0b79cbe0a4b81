/*
 * Turns a MyRequest into an HTTPS iotAuth IoTRequest, adding the device iotId to its parameters,
 * and sends it through a client from IoTAPIClientFactory. send wraps the callback in
 * IoTUIThreadCallback; sendSync passes it bare. Both paths end in response, which accepts only
 * code 200. On 200 it builds a MyResponseImpl holding the data, the path, and any tag or extra
 * taken back from the request parameters. Every other code, and every transport failure on the
 * send path, reaches the caller as an exception carrying the localized timeout text.
 */
package com.brilerel.robot.request;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTUIThreadCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.brilerel.robot.R;
import com.brilerel.robot.app.MyApplication;
import com.brilerel.robot.request.request.MyRequest;
import com.brilerel.robot.request.response.MyResponseImpl;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.MyLog;

import java.util.Map;

/**
 * 发送一般网络请求的类
 */

public class SendRequest {
    private static final String TAG = "SendRequest";
    /**
     * Read once when the class loads, so MyApplication.getInstance must already return the running
     * application before any request is sent.
     */
    private static String timeout;

    static {
        timeout = MyApplication.getInstance().getString(R.string.consume_aty_conn_timeout);
    }

    /**
     * 发起一个网络请求
     * @param req
     * @param response
     */
    public static void send(MyRequest req, RequestCallback response) {
        // The iotId is written into the map that getItems returns, so it travels as a normal
        // request parameter.
        Map<String, Object> items = req.getItems();
        // 存入此请求对应的设备iotId
        items.put(Constants_.KEY_IOT_ID, req.getIotId());

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath(req.getPath())
                .setApiVersion(req.getAPIVersion())
                .setParams(items)
                .build();
        // Logs path and full parameters, including the iotId, before every send.
        MyLog.e(TAG, "Request Path: " + req.getPath() + " params: " + items);
        execute(ioTRequest, response);
    }

    /**
     * Builds the same request as send but hands the callback to the IoT client without the
     * UI-thread wrapper, and it skips the request log.
     */
    public static void sendSync(MyRequest req, RequestCallback response) {
        Map<String, Object> items = req.getItems();
        // 存入此请求对应的设备iotId
        items.put(Constants_.KEY_IOT_ID, req.getIotId());

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath(req.getPath())
                .setApiVersion(req.getAPIVersion())
                .setParams(items)
                .build();
        executeSync(ioTRequest, response);
    }

    private static void execute(IoTRequest ioTRequest, final RequestCallback response) {
        IoTAPIClient ioTApIClient = new IoTAPIClientFactory().getClient();
        // IoTUIThreadCallback wraps the inner callback before it is handed to the client.
        ioTApIClient.send(ioTRequest, new IoTUIThreadCallback(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest tr, Exception exception) {
                MyLog.e(TAG, "response failure: " + exception.getMessage());
                if (null != response) {
                    // The original exception is only logged; the caller always gets a new
                    // exception with the timeout text, whatever the cause.
                    response.onFailure(new Exception(timeout));
                }
            }

            @Override
            public void onResponse(IoTRequest tr, IoTResponse res) {
                if (null != response) {
                    // A null callback means the result is dropped, which is how fire-and-forget
                    // calls such as setTimeZone are handled.
                    response(tr, res, response);
                }
            }
        }));
    }

    private static void executeSync(IoTRequest ioTRequest, final RequestCallback response) {
        IoTAPIClient ioTApIClient = new IoTAPIClientFactory().getClient();
        ioTApIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest tr, Exception exception) {
                MyLog.e(TAG, exception.getMessage());
                if (null != response) {
                    // Unlike execute, this path passes the client's own exception to the caller.
                    response.onFailure(exception);
                }
            }
            @Override
            public void onResponse(IoTRequest tr, IoTResponse res) {
                if (null != response) {
                    response(tr, res, response);
                }
            }
        });
    }

    /**
     * Shared by both paths: any code other than 200 is reported as a failure with the timeout
     * text, and with 200 a null data payload is still passed on as a success.
     */
    private static void response(IoTRequest tr, IoTResponse res, RequestCallback response) {
        if (res.getCode() == 200) {
            if (res.getData() != null) {
                MyLog.e(TAG, "response Success: " + res.getData().toString());
            } else {
                MyLog.e(TAG, "response Success: data is empty");
            }
            MyResponseImpl myResponse = new MyResponseImpl();
            myResponse.setData(res.getData());
            myResponse.setPath(tr.getPath());
            // Tag and extra come back from the sent parameters, not from the server reply;
            // RequestCenter.setProperties and getSaveMap put them there so callers can match
            // replies.
            Map<String, Object> params = tr.getParams();
            if (params.containsKey(Constants_.KEY_TAG)) {
                myResponse.setTag(params.get(Constants_.KEY_TAG));
            }
            if (params.containsKey(Constants_.KEY_EXTRA)) {
                myResponse.setExtra(params.get(Constants_.KEY_EXTRA));
            }
            response.onSuccess(myResponse);
        } else {
            MyLog.e(TAG, "response failure: " + " code: " + res.getCode() + " message: " + res.getMessage());
            response.onFailure(new Exception(timeout));
        }
    }
}

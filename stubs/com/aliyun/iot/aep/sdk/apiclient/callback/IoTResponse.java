// Stand-in for the Aliyun IoT SDK's response (not served).
package com.aliyun.iot.aep.sdk.apiclient.callback;

// Code 200 on success, else another code and a message; data is an org.json object/array or a plain
// value.
public class IoTResponse {
    private final int code;
    private final String message;
    private final Object data;

    public IoTResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLocalizedMsg() {
        return message;
    }

    public Object getData() {
        return data;
    }
}

// Stand-in for the Aliyun IoT SDK's request (not served).
package com.aliyun.iot.aep.sdk.apiclient.request;

import java.util.Map;

// The API path and the very params map the app passed (callers read "tag"/"extra" back from it).
public class IoTRequest {
    private final String path;
    private final Map<String, Object> params;

    IoTRequest(String path, Map<String, Object> params) {
        this.path = path;
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}

// Stand-in for the Aliyun IoT SDK's token-invalid listener (not served).
package com.aliyun.iot.aep.sdk.credential.listener;

public interface IoTTokenInvalidListener {
    void onIoTTokenInvalid();
}

// Stand-in for the Aliyun IoT SDK's credential manager interface (not served).
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public interface IoTCredentialManage {
    IoTCredentialData getIoTCredential();
}

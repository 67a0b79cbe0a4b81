// Stand-in for the Aliyun IoT SDK's credential (not served): the signed-in account's identity id.
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String identity;
}

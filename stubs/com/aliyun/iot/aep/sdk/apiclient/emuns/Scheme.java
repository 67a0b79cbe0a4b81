// Stand-in for the Aliyun IoT SDK's request scheme (not served).
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTPS
}

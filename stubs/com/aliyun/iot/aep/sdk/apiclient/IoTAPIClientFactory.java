// Stand-in for the Aliyun IoT SDK's client factory (not served).
package com.aliyun.iot.aep.sdk.apiclient;

// Every client talks to the one in-memory cloud.
public class IoTAPIClientFactory {
    private static final IoTAPIClient CLIENT = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return CLIENT;
    }
}

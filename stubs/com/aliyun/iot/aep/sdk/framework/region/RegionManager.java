// Stand-in for the Aliyun IoT SDK's region manager (not served).
package com.aliyun.iot.aep.sdk.framework.region;

// The stand-in cloud has one region and stores none.
public class RegionManager {

    public static String getStoredShortRegionId() {
        return null;
    }
}

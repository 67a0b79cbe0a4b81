// Stand-in for the AbleCloud SDK's ACOTACheckInfo (not served): which robot to check for new firmware.
package com.accloud.service;

public class ACOTACheckInfo {
    private final long deviceId;

    public ACOTACheckInfo(long deviceId, int type) {
        this.deviceId = deviceId;
    }

    public long getDeviceId() {
        return deviceId;
    }
}

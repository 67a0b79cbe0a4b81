// Stand-in for the AbleCloud SDK's ACUserDevice (not served): a robot bound to the signed-in account.
package com.accloud.service;

public class ACUserDevice {
    private final long deviceId;
    public String physicalDeviceId;
    private final String name;
    private final int status;

    public ACUserDevice(long deviceId, String physicalDeviceId, String name, int status) {
        this.deviceId = deviceId;
        this.physicalDeviceId = physicalDeviceId;
        this.name = name;
        this.status = status;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getName() {
        return name;
    }

    /** 0 offline, 1 online through the cloud. */
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ACUserDevice{deviceId=" + deviceId + ", physicalDeviceId=" + physicalDeviceId + ", name=" + name + ", status=" + status + "}";
    }
}

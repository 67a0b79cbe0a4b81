// Stand-in for the AbleCloud SDK's ACDeviceBind (not served): the robot that joined the network during smart-link.
package com.accloud.service;

public class ACDeviceBind {
    private final String physicalDeviceId;

    public ACDeviceBind(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }
}

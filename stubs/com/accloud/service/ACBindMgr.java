// Stand-in for the AbleCloud SDK's bind manager (not served): robots bound to the account, and binary
// messages to a robot, answered by the robot from its state.
package com.accloud.service;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

import java.util.List;

import standin.ablecloud.Cloud;

public class ACBindMgr {
    public void bindDevice(String subDomain, String physicalDeviceId, String name, PayloadCallback<ACUserDevice> callback) {
        Cloud.call(callback, () -> Cloud.get().bind(physicalDeviceId, name));
    }

    public void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> callback) {
        Cloud.call(callback, () -> Cloud.get().bindWithShareCode(shareCode));
    }

    public void isDeviceBound(String physicalDeviceId, PayloadCallback<Boolean> callback) {
        Cloud.call(callback, () -> Cloud.get().isBound(physicalDeviceId));
    }

    public void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> callback) {
        Cloud.call(callback, () -> Cloud.get().listDevices());
    }

    public void changeName(String subDomain, long deviceId, String name, VoidCallback callback) {
        Cloud.call(callback, () -> Cloud.get().changeName(deviceId, name));
    }

    /** The robot is found by its physical id; option (1 cloud / 2 cloud or local) changes nothing here. */
    public void sendToDeviceWithOption(String subDomain, String physicalDeviceId, ACDeviceMsg msg, int option,
                                       PayloadCallback<ACDeviceMsg> callback) {
        Cloud.call(callback, () -> Cloud.get().sendToDevice(physicalDeviceId, msg));
    }
}

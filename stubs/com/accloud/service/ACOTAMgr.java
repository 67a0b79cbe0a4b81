// Stand-in for the AbleCloud SDK's OTA manager (not served): firmware check and upgrade of a robot, whose
// progress the robot pushes as the "update_progress" property.
package com.accloud.service;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

import standin.ablecloud.Cloud;

public class ACOTAMgr {
    public void checkUpdate(String subDomain, ACOTACheckInfo checkInfo, PayloadCallback<ACOTAUpgradeInfo> callback) {
        Cloud.call(callback, () -> Cloud.get().checkUpdate(checkInfo.getDeviceId()));
    }

    public void confirmUpdate(String subDomain, long deviceId, String targetVersion, int otaType, VoidCallback callback) {
        Cloud.call(callback, () -> Cloud.get().confirmUpdate(deviceId, targetVersion));
    }
}

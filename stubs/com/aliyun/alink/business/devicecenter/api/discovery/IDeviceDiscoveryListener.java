// Stand-in for the Aliyun device centre's discovery listener (not served).
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

public interface IDeviceDiscoveryListener {
    void onDeviceFound(DiscoveryType type, List<DeviceInfo> devices);
}

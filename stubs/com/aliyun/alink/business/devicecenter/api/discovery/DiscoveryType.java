// Stand-in for the Aliyun device centre's discovery types (not served).
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    SOFT_AP_DEVICE
}

// Stand-in for the Aliyun device centre's device info (not served).
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String id;
    public String linkType;
    public String token;
    public RegionInfo regionInfo;
    public BindResultInfo bindResultInfo;

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + ", id=" + id
                + ", linkType=" + linkType + ", token=" + token + "}";
    }
}

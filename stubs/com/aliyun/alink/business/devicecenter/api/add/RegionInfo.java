// Stand-in for the Aliyun device centre's region info (not served).
package com.aliyun.alink.business.devicecenter.api.add;

public class RegionInfo {
    public int shortRegionId;
}

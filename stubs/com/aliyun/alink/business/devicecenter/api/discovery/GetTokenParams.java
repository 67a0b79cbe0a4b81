// Stand-in for the Aliyun device centre's token query (not served).
package com.aliyun.alink.business.devicecenter.api.discovery;

public class GetTokenParams {
    public String productKey;
    public String deviceName;
}

// Stand-in for the Aliyun device centre's provisioning settings (not served).
package com.aliyun.alink.business.devicecenter.api.config;

public class ProvisionConfigParams {
    public boolean enableGlobalCloudToken;
}

// Stand-in for the Aliyun device centre's provisioning settings holder (not served).
package com.aliyun.alink.business.devicecenter.api.config;

// The stand-in has one cloud, so the global-token setting changes nothing.
public class ProvisionConfigCenter {
    private static final ProvisionConfigCenter INSTANCE = new ProvisionConfigCenter();

    public static ProvisionConfigCenter getInstance() {
        return INSTANCE;
    }

    public void setProvisionConfiguration(ProvisionConfigParams params) {
    }
}

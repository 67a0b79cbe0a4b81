// Stand-in for the Aliyun device centre's provisioning status (not served).
package com.aliyun.alink.business.devicecenter.api.add;

// The stand-in robot needs no network switching on the phone, so it reports no status steps.
public class ProvisionStatus {
    private int code;

    public int code() {
        return code;
    }
}

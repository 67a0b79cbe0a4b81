// Stand-in for the Aliyun device centre's provisioning link types (not served).
package com.aliyun.alink.business.devicecenter.api.add;

public enum LinkType {
    ALI_SOFT_AP("ForceAliLinkTypeSoftAP");

    private final String name;

    LinkType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for the Aliyun mobile channel's connection settings (not served).
package com.aliyun.alink.linksdk.channel.mobile.api;

public class MobileConnectConfig {
    public String appkey;
}

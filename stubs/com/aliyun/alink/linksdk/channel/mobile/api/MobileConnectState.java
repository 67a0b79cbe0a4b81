// Stand-in for the Aliyun mobile channel's connection states (not served).
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTED, DISCONNECTED, CONNECTING, CONNECTFAIL
}

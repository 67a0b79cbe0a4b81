// Stand-in for the Aliyun mobile channel's push listener (not served).
package com.aliyun.alink.linksdk.channel.mobile.api;

// The cloud's pushes ("/thing/properties", "/thing/events") arrive in onCommand on the main thread.
public interface IMobileDownstreamListener {
    void onCommand(String method, String data);

    boolean shouldHandle(String method);
}

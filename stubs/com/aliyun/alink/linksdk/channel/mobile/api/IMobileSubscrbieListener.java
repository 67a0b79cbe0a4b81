// Stand-in for the Aliyun mobile channel's subscribe listener (not served; the SDK's spelling).
package com.aliyun.alink.linksdk.channel.mobile.api;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public interface IMobileSubscrbieListener {
    void onSuccess(String topic);

    void onFailed(String topic, AError error);

    boolean needUISafety();
}

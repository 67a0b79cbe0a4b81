// Stand-in for the Aliyun mobile channel (not served).
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.content.Context;

import com.aliyun.alink.linksdk.channel.core.base.AError;

import standin.aliyun.Cloud;

// Connected while an account is signed in to the stand-in cloud, which hands its pushes to the
// registered downstream listeners on the main thread. Topics are accepted; the cloud pushes every
// message of the account's robots.
public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void registerDownstreamListener(boolean needUISafety, IMobileDownstreamListener listener) {
        Cloud.listen(listener, true);
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        Cloud.listen(listener, false);
    }

    public void registerConnectListener(boolean needUISafety, IMobileConnectListener listener) {
        Cloud.listenConnect(listener, true);
    }

    public void unRegisterConnectListener(IMobileConnectListener listener) {
        Cloud.listenConnect(listener, false);
    }

    public MobileConnectState getMobileConnectState() {
        return Cloud.connectState();
    }

    public void startConnect(Context context, MobileConnectConfig config, IMobileConnectListener listener) {
        Cloud.listenConnect(listener, true);
        MobileConnectState state = Cloud.connectState();
        Cloud.post(() -> {
            listener.onConnectStateChange(MobileConnectState.CONNECTING);
            listener.onConnectStateChange(state == MobileConnectState.CONNECTED ? state : MobileConnectState.CONNECTFAIL);
        });
    }

    public void subscrbie(String topic, IMobileSubscrbieListener listener) {
        boolean connected = Cloud.connectState() == MobileConnectState.CONNECTED;
        Cloud.post(() -> {
            if (connected) {
                listener.onSuccess(topic);
            } else {
                listener.onFailed(topic, new AError(4201, "The channel is not connected"));
            }
        });
    }

    public void unSubscrbie(String topic, IMobileSubscrbieListener listener) {
        // nothing to undo: the stand-in delivers by account, not by topic
    }
}

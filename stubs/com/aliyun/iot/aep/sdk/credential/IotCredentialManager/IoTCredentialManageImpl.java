// Stand-in for the Aliyun IoT SDK's credential manager (not served).
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;

import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

import standin.aliyun.Cloud;

// The stand-in cloud calls the listeners set here when the IoT token is invalid (a 401 answer or
// Cloud.invalidateToken()).
public class IoTCredentialManageImpl implements IoTCredentialManage {
    private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

    public static IoTCredentialManageImpl getInstance(Application application) {
        return INSTANCE;
    }

    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        Cloud.setTokenListener(false, listener);
    }

    public void setIotCredentialListenerList(IoTTokenInvalidListener listener) {
        Cloud.setTokenListener(true, listener);
    }

    @Override
    public IoTCredentialData getIoTCredential() {
        IoTCredentialData data = new IoTCredentialData();
        String[] user = Cloud.user();
        data.identity = user == null ? null : user[2];
        return data;
    }
}

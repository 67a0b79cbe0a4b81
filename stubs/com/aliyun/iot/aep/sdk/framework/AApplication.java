// Stand-in for the Aliyun IoT SDK's base application (not served).
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

import standin.aliyun.Cloud;

// Ties the stand-in cloud to the app (the sign-in screen is started from it).
public class AApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Cloud.attach(this);
    }
}

package com.brilerel.robot.ali;

import android.app.Application;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.brilerel.robot.utils.MyLog;

/**
 * Starts the Aliyun IoT SDK for the app: the released (production) environment and the region
 * chosen with IoTSmart.setCountry, logging as verbose as MyLog. Called from the Application's
 * onCreate and again after the country changes.
 */
public class SDKInitHelper {

    public static void init(Application application) {
        IoTSmart.InitConfig config = new IoTSmart.InitConfig()
                .setRegionType(0)
                .setProductEnv("production")
                .setDebug(MyLog.isDebug);
        IoTSmart.init(application, config);
        MyLog.i("SDKInitHelper", "IoT SDK started");
    }
}

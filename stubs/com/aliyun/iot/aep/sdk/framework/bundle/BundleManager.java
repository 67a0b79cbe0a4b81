// Stand-in for the Aliyun IoT SDK's bundle manager (not served).
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

// The stand-in ships no bundles, so the page configuration it reports has no navigation entries.
public class BundleManager {

    public interface InitListener {
        void onInit(Application application, PageConfigure pageConfigure);
    }

    public static void init(Application application, InitListener listener) {
        listener.onInit(application, new PageConfigure());
    }
}

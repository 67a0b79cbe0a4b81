// Stand-in for the Aliyun IoT external router (not served): takes the native pages' registrations; nothing
// in the stand-ins routes by URL.
package com.aliyun.iot.aep.routerexternal;

import com.aliyun.iot.aep.component.router.IUrlHandler;

import java.util.ArrayList;

public class RouterExternal {
    private static final RouterExternal INSTANCE = new RouterExternal();

    public static RouterExternal getInstance() {
        return INSTANCE;
    }

    public void registerNativeCodeUrl(String code, String url) {
    }

    public void registerNativePages(ArrayList<String> urls, IUrlHandler handler) {
    }
}

// Stand-in for the Aliyun scan page's router set-up (not served).
package com.aliyun.iot.ilop.page.scan;

// The stand-in scanner is started by its class, so there is no route to register.
public class ScanPageInitHelper {

    public static void initPageScanRouterConfig() {
    }
}

// Stand-in for the OpenAccount SDK entry point (not served): hands out its UI service.
package com.alibaba.sdk.android.openaccount;

import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;

public class OpenAccountSDK {
    private static final OpenAccountUIService UI_SERVICE = new OpenAccountUIService();

    public static <T> T getService(Class<T> type) {
        return type.isInstance(UI_SERVICE) ? type.cast(UI_SERVICE) : null;
    }
}

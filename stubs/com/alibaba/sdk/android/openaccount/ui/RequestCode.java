// Stand-in for the OpenAccount SDK's request codes (not served).
package com.alibaba.sdk.android.openaccount.ui;

public class RequestCode {
    public static final int NO_CAPTCHA_REQUEST_CODE = 3001;
}

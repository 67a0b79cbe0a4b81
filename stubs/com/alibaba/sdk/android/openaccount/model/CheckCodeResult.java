// Stand-in for the OpenAccount SDK's captcha challenge (not served; the stand-in never asks one).
package com.alibaba.sdk.android.openaccount.model;

public class CheckCodeResult {
    public String clientVerifyData;
    public String checkCodeId;
    public String checkCodeUrl;
}

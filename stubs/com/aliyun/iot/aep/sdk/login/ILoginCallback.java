// Stand-in for the Aliyun IoT SDK's sign-in callback (not served).
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}

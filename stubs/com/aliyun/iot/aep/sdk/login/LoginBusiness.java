// Stand-in for the Aliyun IoT SDK's sign-in entry (not served).
package com.aliyun.iot.aep.sdk.login;

import com.aliyun.iot.aep.sdk.login.data.UserInfo;

import standin.aliyun.Cloud;
import standin.aliyun.SignInActivity;

// The session lives in the stand-in cloud; login opens the stand-in sign-in screen
// (standin.aliyun.SignInActivity).
public class LoginBusiness {

    public static boolean isLogin() {
        return Cloud.signedIn();
    }

    public static void login(ILoginCallback callback) {
        SignInActivity.open(callback);
    }

    public static void logout(ILogoutCallback callback) {
        Cloud.signOut();
        Cloud.post(callback::onLogoutSuccess);
    }

    public static UserInfo getUserInfo() {
        String[] user = Cloud.user();
        if (user == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userEmail = user[0];
        info.userNick = user[1];
        return info;
    }
}

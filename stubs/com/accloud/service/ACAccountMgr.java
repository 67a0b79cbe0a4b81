// Stand-in for the AbleCloud SDK's account manager (not served): e-mail accounts, verification codes, sign-in.
package com.accloud.service;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

import standin.ablecloud.Cloud;

public class ACAccountMgr {
    public void checkExist(String account, PayloadCallback<Boolean> callback) {
        Cloud.call(callback, () -> Cloud.get().accountExists(account));
    }

    /** The code is "mailed" by writing it to the log (tag AbleCloud). */
    public void sendVerifyCode(String account, int template, VoidCallback callback) {
        Cloud.call(callback, () -> Cloud.get().sendVerifyCode(account));
    }

    public void checkVerifyCode(String account, String code, PayloadCallback<Boolean> callback) {
        Cloud.call(callback, () -> Cloud.get().checkVerifyCode(account, code));
    }

    public void register(String email, String phone, String password, String nickName, String verifyCode,
                         PayloadCallback<ACUserInfo> callback) {
        Cloud.call(callback, () -> Cloud.get().register(email, password, verifyCode));
    }

    public void resetPassword(String account, String password, String verifyCode, PayloadCallback<ACUserInfo> callback) {
        Cloud.call(callback, () -> Cloud.get().resetPassword(account, password, verifyCode));
    }

    public void login(String account, String password, PayloadCallback<ACUserInfo> callback) {
        Cloud.call(callback, () -> Cloud.get().login(account, password));
    }

    /** The signed-in user's id, 0 when nobody is signed in. */
    public long getUserId() {
        return Cloud.get().userId();
    }
}

// Stand-in for the OpenAccount SDK's UI service (not served).
package com.alibaba.sdk.android.openaccount.ui;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

import java.util.Map;

import standin.aliyun.Cloud;

// Profile changes go to the stand-in cloud's signed-in account.
public class OpenAccountUIService {

    public void updateProfile(Context context, Map<String, Object> profile, LoginCallback callback) {
        Object name = profile.get("displayName");
        boolean ok = name != null && Cloud.setDisplayName(name.toString());
        Cloud.post(() -> {
            if (ok) {
                callback.onSuccess(new OpenAccountSession());
            } else {
                callback.onFailure(401, "Not signed in or no display name");
            }
        });
    }
}

/*
 * Entry screen that sends a fresh launch either straight to MainActivity when a login session
 * exists, or through the SDK login flow first. onCreate skips this when the app is relaunched from
 * the launcher into a task that already has activities, so the existing task is shown instead of
 * starting over. Otherwise init records the device language and picks the route.
 */
package com.brilerel.robot.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.aep.sdk.framework.AActivity;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.utils.AppUtils;

import java.util.Locale;

public class FirstActivity extends AActivity {
    private final String TAG = FirstActivity.class.getSimpleName();
    WeakHandler wh = new WeakHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched from the launcher into an existing task: just close this entry activity
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        init();
    }

    public void init() {
        // Records the system language code before any other screen opens.
        AppUtils.setLanguageCode(Locale.getDefault().getLanguage());
        if (LoginBusiness.isLogin()) {
            gotoMain();
        } else {
            startLogin();
        }
    }

    public void gotoMain() {
        // Finishing removes the entry screen, so going back from MainActivity does not return
        // here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Starts login and schedules this activity to finish through the main-thread handler whatever
     * the outcome. Only a successful login opens MainActivity; a failed login closes the screen
     * with nothing else shown.
     */
    private void startLogin() {
        LoginBusiness.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onLoginFailed(int i, String s) {
            }
        });
        finishLater();
    }

    private void finishLater() {
        ThreadPool.MainThreadHandler.getInstance().post(() -> {
            finish();
        }, 500);
    }
}

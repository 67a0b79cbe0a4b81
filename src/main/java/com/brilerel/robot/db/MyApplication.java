/*
 * Sets up the application: it loads four typefaces from assets and configures the IoT SDK with a
 * development environment, debug mode and a country that carries only a domain abbreviation. After
 * SDK init it registers a credential listener that forwards token invalidation to whatever
 * listener setTokenInvalidListener stored. getInstance exposes the application object once
 * onCreate has run, and onTerminate stops LogcatHelper. NativeUrlHandler turns a routed URL into
 * an Intent built from one navigation entry and starts it from the Context it is given.
 */
package com.brilerel.robot.db;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.brilerel.robot.logUtils.LogcatHelper;
import com.brilerel.robot.utils.AppUtils;
import com.brilerel.robot.utils.MyLog;

public class MyApplication extends AApplication {
    private final String TAG = MyApplication.class.getSimpleName();

    /**
     * Assigned in onCreate; null before then.
     */
    private static MyApplication instance;
    /**
     * Holds at most one listener; each call to setTokenInvalidListener replaces the previous one,
     * and passing null clears it.
     */
    TokenInvalidListener tokenListener;

    public Typeface tf_regular;
    public Typeface tf_light;
    public Typeface tf_medium;
    public Typeface tf_itca;

    Application app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        instance = (MyApplication) getApplicationContext();
        tf_regular = Typeface.createFromAsset(getAssets(), "fonts/SourceHanSansCNRegular.ttf");
        tf_light = Typeface.createFromAsset(getAssets(), "fonts/SourceHanSansCNLight.ttf");
        tf_medium = Typeface.createFromAsset(getAssets(), "fonts/SourceHanSansCNMedium.ttf");

        tf_itca = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeStd-Demi.ttf");

        /**
         * 初始化config
         */
        init();
    }

    /**
     * Called from onCreate with no process check, so every process of the app initializes the SDK.
     */
    public void init (){
        // Region type 0, the "develop" product environment and debug mode are literal values here,
        // not read from build settings.
        IoTSmart.InitConfig config = new IoTSmart.InitConfig()
                .setRegionType(0)
                .setProductEnv("develop").setDebug(true);
        IoTSmart.Country country = new IoTSmart.Country();
        country.domainAbbreviation = "AW";
        // The callback only logs the result b; IoTSmart.init below runs as soon as setCountry
        // returns and does not wait for the callback.
        IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
            @Override
            public void onCountrySet(boolean b) {
                MyLog.e(TAG, "onCountry b = "+b);
            }
        });
        IoTSmart.init(MyApplication.this, config);
        // Token invalidation is forwarded to the listener given to setTokenInvalidListener. If no
        // listener has been set yet when the SDK reports an invalid token, only the log is written.
        IoTCredentialManageImpl.getInstance(this).setIotCredentialListenerList(new IoTTokenInvalidListener() {
            @Override
            public void onIoTTokenInvalid() {
                // Logs the calling thread's id and LoginBusiness.isLogin before forwarding; the
                // listener runs on that same thread, so any UI work inside it must be posted to
                // the main thread.
                MyLog.e("MyApplication", "onIoTTokenInvalid " +
                        "Thread.currentThread = "+Thread.currentThread().getId() +
                        " LoginBusiness.isLogin = "+ LoginBusiness.isLogin());
                if (tokenListener != null) {
                    tokenListener.onIoTTokenInvalid();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns null before onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For example a locale of de_DE yields "de", which is passed to AppUtils.setLanguageCode.
        String lan = newConfig.locale.getLanguage();
        Log.e(TAG, "onConfigurationChanged lan = " + newConfig.locale.getLanguage());
        AppUtils.setLanguageCode(lan);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the LogcatHelper tied to this context after the framework's own terminate
        // handling.
        LogcatHelper.getInstance(this).stop();

    }


    //定义接口
    public interface TokenInvalidListener {
        void onIoTTokenInvalid();
    }

    public void setTokenInvalidListener(TokenInvalidListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * Router handler for one navigation entry: the entry supplies the action and category, and
     * each call supplies the URL.
     */
    private static final class NativeUrlHandler implements IUrlHandler {
        private final String TAG = "ApplicationHelper$NativeUrlHandler";
        private final PageConfigure.NavigationConfigure navigationConfigure;

        NativeUrlHandler(final PageConfigure.NavigationConfigure navigationConfigure) {
            this.navigationConfigure = navigationConfigure;
        }

        @Override
        public void onUrlHandle(final Context context,
                                final String url,
                                final Bundle bundle,
                                final boolean startActForResult,
                                final int reqCode) {
            ALog.d(TAG, "onUrlHandle: url: " + url);
            // A missing context or an empty URL ends the call without starting anything.
            if (context == null || url == null || url.isEmpty()) {
                     return;
            }
            final Intent intent = new Intent();
            // The Intent data is the url passed in; the entry's own navigationIntentUrl is only
            // logged.
            intent.setData(Uri.parse(url));
            if (this.navigationConfigure.navigationIntentAction != null) {
                intent.setAction(this.navigationConfigure.navigationIntentAction);
            }
            if (this.navigationConfigure.navigationIntentCategory != null) {
                intent.addCategory(this.navigationConfigure.navigationIntentCategory);
            }
            // On API 26 and above the Intent is bound to the caller's package, so it cannot
            // resolve to another app's activity.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setPackage(context.getPackageName());
            }
            ALog.d(TAG, "startActivity(): url: " +
                    this.navigationConfigure.navigationIntentUrl +
                    ", startActForResult: " + startActForResult + ", reqCode: " + reqCode);
            startActivity(context, intent, bundle, startActForResult, reqCode);
        }

        /**
         * Merges the bundle's extras first; a for-result start needs an Activity context and
         * otherwise does nothing, and reqCode is used only on that path.
         */
        private void startActivity(final Context context,
                                   final Intent intent,
                                   final Bundle bundle,
                                   final boolean startActForResult,
                                   final int reqCode) {
            if (context==null || intent==null) {
                return;
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (startActForResult) {
                if (!(context instanceof Activity)) {
                    // startActForResult must be bound to Activity context
                    return;
                }
                ((Activity) context).startActivityForResult(intent, reqCode);
            } else {
                // An Application or Service context needs FLAG_ACTIVITY_NEW_TASK. Contexts that are not an
                // Application, Activity or Service are ignored.
                if (context instanceof Application || context instanceof Service) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity) {
                    context.startActivity(intent);
                }
            }
        }
    };
}

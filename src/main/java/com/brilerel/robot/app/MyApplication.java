/*
 * Sets up app-wide state: it loads four typefaces from assets and sets an auth code on the IoT
 * SDK. Only in the process whose name equals the package name does it go on to initialize the SDK
 * helpers and provisioning, register each valid BundleManager navigation entry with the router
 * through a NativeUrlHandler, and size a bitmap pool. NativeUrlHandler later turns a routed URL
 * into an Intent and starts it from whatever Context the router passes in. getInstance exposes the
 * application object once onCreate has run, and initSdk can be called later to set a fixed country
 * and run SDK initialization again.
 */
package com.brilerel.robot.app;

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
import android.os.StrictMode;
import android.util.Log;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigParams;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.page.scan.ScanPageInitHelper;
import com.glidebitmappool.GlideBitmapPool;
import com.brilerel.robot.ali.SDKInitHelper;
import com.brilerel.robot.utils.AppUtils;
import com.brilerel.robot.utils.BitmapUtils;

import java.util.ArrayList;

public class MyApplication extends AApplication {
    private final String TAG = MyApplication.class.getSimpleName();
    /**
     * Assigned in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static MyApplication instance;
    TokenInvalidListener tokenListener;
    /**
     * Loaded once in onCreate, before the process check, so every process holds them; other code
     * reads them as public fields through getInstance.
     */
    public Typeface tf_regular;
    public Typeface tf_light;
    public Typeface tf_medium;
    public Typeface tf_itca;
    Application app;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplicationContext returns this Application object, so the cast to MyApplication
        // holds.
        instance = (MyApplication) getApplicationContext();
        tf_regular = Typeface.createFromAsset(getAssets(), "fonts/SourceHanSansCNRegular.ttf");
        tf_light = Typeface.createFromAsset(getAssets(), "fonts/SourceHanSansCNLight.ttf");
        tf_medium = Typeface.createFromAsset(getAssets(), "fonts/SourceHanSansCNMedium.ttf");
        tf_itca = Typeface.createFromAsset(getAssets(), "fonts/ITCAvantGardeStd-Demi.ttf");

        // Runs before the process check, so every process of the app sets the auth code, just as
        // every process loads the fonts above.
        IoTSmart.setAuthCode("oversea_de420");

        /**
         * 进程判断 start
         */
        boolean isApplicationProcess = true;
        // ThreadTools resolves the current process name from its pid; only the main process, whose
        // name is the package name, continues, so helper processes skip SDK setup and router
        // registration.
        int pid = android.os.Process.myPid();
        if (!getPackageName().equals(ThreadTools.getProcessName(this, pid))) {
            isApplicationProcess = false;
        }
        if (!isApplicationProcess) {
            return;
        }

        ConfigManager.getInstance().setBundleName("com.brilerel.robot");
        SDKInitHelper.init(this);
        ProvisionConfigParams params = new ProvisionConfigParams();
        params.enableGlobalCloudToken = true;
        ProvisionConfigCenter.getInstance().setProvisionConfiguration(params);
        // The callback receives the page configuration; a null configuration or a null navigation
        // list registers nothing.
        BundleManager.init(this, (application, pageConfigure) -> {

                if (pageConfigure != null) {
                    if (pageConfigure.navigationConfigures != null) {
                        ArrayList<String>schemeUrls = new ArrayList<>();
                        ArrayList<PageConfigure.NavigationConfigure> navigationConfigures
                                = new ArrayList<>();
                        for (PageConfigure.NavigationConfigure tmp :
                                pageConfigure.navigationConfigures) {
                            // Entries whose navigation code or intent URL is null or empty are
                            // skipped, because the router mapping needs the code and the handler's
                            // Intent needs the URL.
                            if (tmp.navigationCode == null || tmp.navigationCode.isEmpty() ||
                                    tmp.navigationIntentUrl == null ||
                                    tmp.navigationIntentUrl.isEmpty()) {
                                continue;
                            }
                            // The handler gets its own copy of the four navigation fields, a
                            // separate object from the entry the loop is reading.
                            final PageConfigure.NavigationConfigure tmpConfig
                                    = new PageConfigure.NavigationConfigure();
                            tmpConfig.navigationCode = tmp.navigationCode;
                            tmpConfig.navigationIntentUrl = tmp.navigationIntentUrl;
                            tmpConfig.navigationIntentAction = tmp.navigationIntentAction;
                            tmpConfig.navigationIntentCategory
                                    = tmp.navigationIntentCategory;
                            navigationConfigures.add(tmpConfig);
                            schemeUrls.add(tmpConfig.navigationIntentUrl);
                            ALog.d("BundleManager", "register-native-page: "
                                    + tmp.navigationCode + ", " + tmp.navigationIntentUrl);
                            // Registers the code-to-URL pair with the router before the page
                            // handler for that URL is added.
                            RouterExternal.getInstance().registerNativeCodeUrl(
                                    tmpConfig.navigationCode,
                                    tmpConfig.navigationIntentUrl);

                            // Each call passes only the current entry's URL together with the
                            // handler for that entry.
                            ArrayList<String> pageUrls = new ArrayList<>();
                            pageUrls.add(tmpConfig.navigationIntentUrl);
                            RouterExternal.getInstance().registerNativePages(pageUrls,
                                    new NativeUrlHandler(tmpConfig));
                        }
                    }
                }
        });

        //初始化 Lbi 二维码扫描路由配置
        ScanPageInitHelper.initPageScanRouterConfig();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        // 图片池
        GlideBitmapPool.initialize(10 * 1024 * 1024);

        BitmapUtils.putBitmapMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Returns null if called before onCreate has assigned the instance.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Takes only the language part of the new locale, for example "en" from en_US, and passes
        // it to AppUtils.setLanguageCode.
        String lan = newConfig.locale.getLanguage();
        Log.e(TAG, "onConfigurationChanged lan = " + newConfig.locale.getLanguage());
        AppUtils.setLanguageCode(lan);
    }

    public void setTokenInvalidListener(TokenInvalidListener tokenListener) {
        this.tokenListener = tokenListener;
    }



    //定义接口
    public interface TokenInvalidListener {
        void onIoTTokenInvalid();
    }



    /**
     * Builds a fixed country from the fields below and hands it to the SDK; the callback runs
     * SDKInitHelper.init again whatever the boolean result b is.
     */
    public void initSdk(){
        IoTSmart.Country country = new IoTSmart.Country();
//  ## Singapore
        country.areaName = "新加坡";
        country.code = "65";
        country.domainAbbreviation = "SG";
        country.isoCode = "SGP";
        country.pinyin = "XinJiaPo";
        IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
            @Override
            public void onCountrySet(boolean b) {
                SDKInitHelper.init(com.brilerel.robot.app.MyApplication.this);
            }
        });
    }

    /**
     * Router handler tied to one copied navigation entry: the entry supplies the Intent's action
     * and category, while each call supplies the target URL.
     */
    private static final class NativeUrlHandler implements IUrlHandler {
        private final String TAG = "NativeUrlHandler";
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
            // A missing context or an empty URL starts nothing, and the caller is not told.
            if (context == null || url == null || url.isEmpty()) {
                return;
            }
            final Intent intent = new Intent();
            // The routed url, not the entry's stored navigationIntentUrl, becomes the Intent data;
            // the stored URL appears only in the log line below.
            intent.setData(Uri.parse(url));
            if (this.navigationConfigure.navigationIntentAction != null) {
                intent.setAction(this.navigationConfigure.navigationIntentAction);
            }
            if (this.navigationConfigure.navigationIntentCategory != null) {
                intent.addCategory(this.navigationConfigure.navigationIntentCategory);
            }
            // On API 26 and above the Intent is limited to the caller's own package, so only
            // activities in that package can match the URL.
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setPackage(context.getPackageName());
            }
            ALog.d(TAG, "startActivity(): url: " +
                    this.navigationConfigure.navigationIntentUrl +
                    ", startActForResult: " + startActForResult + ", reqCode: " + reqCode);
            startActivity(context, intent, bundle, startActForResult, reqCode);
        }

        /**
         * Merges the bundle into the Intent's extras first, then picks how to start the Intent
         * from the type of the context.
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
            // reqCode is used only on this path; a plain start ignores it.
            if (startActForResult) {
                if (!(context instanceof Activity)) {
                    // startActForResult must be bound to Activity context
                    return;
                }
                ((Activity) context).startActivityForResult(intent, reqCode);
            } else {
                // An Application or Service context has no task of its own, so
                // FLAG_ACTIVITY_NEW_TASK is needed. Contexts that are not an Application, Activity
                // or Service start nothing.
                if (context instanceof Application || context instanceof Service) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity) {
                    context.startActivity(intent);
                }
            }
        }
    };

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Both calls run for every trim level, so any memory callback empties the bitmap pool.
        GlideBitmapPool.clearMemory();
        GlideBitmapPool.trimMemory(level);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}

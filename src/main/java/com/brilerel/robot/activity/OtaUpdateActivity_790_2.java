/*
 * Shows the progress of a device firmware update and its outcome. The device id and subdomain come
 * from stored preferences, and the target version comes from the TARGET_VERSION extra. onResume
 * sends the update confirmation to the cloud OTA manager, and its callback shows either the
 * updating text or a retry button. Progress arrives as JSON property reports through a receiver
 * that is registered after a successful subscription. At 99 percent a spinner replaces the ring,
 * and a delayed handler message later marks the install as finished, which is what unlocks back
 * navigation.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACException;
import com.badoo.mobile.util.WeakHandler;
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.entity.PropertyInfo_;
import com.brilerel.robot.ui.RoundProgressBar;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

/**
 * 升级提示页面
 */
public class OtaUpdateActivity_790_2 extends BaseActivity implements View.OnClickListener {

    private final String TAG = OtaUpdateActivity_790_2.class.getSimpleName();
    ImageView image_back;
    TextView tv_note1, tv_note2;
    Button bt_update;
    /**
     * deviceId and subdomain identify the device for both the property subscription and the update
     * confirmation; they are loaded in initData before either call is made.
     */
    long deviceId;
    /**
     * tarVersion comes from the TARGET_VERSION extra and stays null when the intent has no extras;
     * it is sent with the confirmation and shown once installation finishes.
     */
    String physicalDeviceId, subdomain, tarVersion;
    ACDeviceDataMgr.PropertyReceiver propertyReceiver;
    /**
     * pb is the indeterminate spinner shown while installing; progressBar is the percentage ring
     * fed by property reports.
     */
    ProgressBar pb;
    RoundProgressBar progressBar;

    Gson gson;
    Dialog dialog;
    Context context;
    /**
     * Set only by the INSTALLING message; it gates the back arrow, the back key and the
     * confirmation sent on resume.
     */
    boolean isInstalled;

    public static final int INSTALLING = 1;
    /**
     * WeakHandler wraps the callback so the pending delayed message does not keep a strong hold on
     * the activity.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives 60 seconds after progress hits 99. It shows the finished state and the
                // target version, and relabels the button to the confirm text, whose click closes
                // the page because it no longer matches the retry string.
                case INSTALLING:
                    pb.setVisibility(View.GONE);
                    tv_note1.setText(getString(R.string.ota_aty_suc));
                    tv_note2.setTextColor(Color.GRAY);
                    tv_note2.setText(getString(R.string.setting_ota_current_version) + tarVersion);
                    bt_update.setVisibility(View.VISIBLE);
                    bt_update.setText(getString(R.string.virtualwall_confirm));
                    isInstalled = true;
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ota_aty_790_2);
        // initView must run first because it assigns context, which initData uses for preference
        // reads, and the views the receiver writes into; initData must precede
        // initPropertyReceiver, which subscribes with the loaded subdomain and deviceId.
        initView();
        initData();
        initPropertyReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume until installation is shown as finished, so coming back to this
        // page before then sends the update confirmation again.
        if (!isInstalled) {
            confirmUpdate();
        }

    }

    public void initPropertyReceiver() {

        propertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String s, long l, String jsonValue) {
                MyLog.e(TAG, "onPropertyReceive ==== " + jsonValue);

                // Only the update progress field of each report is used, as a 0 to 100 value on
                // the ring.
                PropertyInfo_ infoBean = gson.fromJson(jsonValue, PropertyInfo_.class);
                int percent = infoBean.getUpdate_progress();
                progressBar.setProgress(percent);
                // Only the exact value 99 switches to the installing state. For example, a report
                // of 99 hides the ring, shows the spinner and posts INSTALLING to fire 60,000 ms
                // later; each further 99 report posts another message that reapplies the same
                // finished state.
                if (percent == 99) {
                    progressBar.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    tv_note1.setText(getString(R.string.ota_aty_2_note1));
                    tv_note2.setText(getString(R.string.oat_aty_2_note2));

                    handler.sendEmptyMessageDelayed(INSTALLING, 60000);
                }
            }
        };

        // The receiver is registered only after the subscription succeeds. If subscribing fails,
        // no progress can arrive, so the page says why and closes.
        AC.deviceDataMgr()
                .subscribeProperty(
                        subdomain, deviceId,
                        new VoidCallback() {

                            @Override
                            public void success() {
                                AC.deviceDataMgr().registerPropertyReceiver(
                                        propertyReceiver);
                            }

                            @Override
                            public void error(ACException exception) {
                                ToastUtils.showErrorToast(context, exception.getErrorCode());
                                finish();
                            }
                        });
    }

    public void initView() {
        context = this;
        dialog = DialogUtils.createLoadingDialog_(context);
        image_back = (ImageView) findViewById(R.id.image_back);
        tv_note1 = (TextView) findViewById(R.id.tv_note1);
        tv_note2 = (TextView) findViewById(R.id.tv_note2);
        bt_update = (Button) findViewById(R.id.bt_update);
        pb = (ProgressBar) findViewById(R.id.pb);
        progressBar = (RoundProgressBar) findViewById(R.id.progressBar);
        // Reports are percentages, so a max of 100 maps them straight onto the ring.
        progressBar.setMax(100);

        image_back.setOnClickListener(this);
        bt_update.setOnClickListener(this);

    }

    public void initData() {
        gson = new Gson();
        deviceId = SpUtils.getLong(context, "deviceId");
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tarVersion = bundle.getString("TARGET_VERSION");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // The back arrow does nothing until installation is shown as finished.
                if (isInstalled) {
                    finish();
                }
                break;

            case R.id.bt_update:
                // The button's role is chosen by its current text. After a failed confirmation it
                // reads the retry string and resends with a loading dialog; any other text, such
                // as the confirm text set after installation, closes the page.
                if (bt_update.getText().toString().equals(getString(R.string.ota_aty_click_retry))) {
                    dialog.show();
                    confirmUpdate();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * 确认升级 成功后等待设备升级 失败后再次点击进行升级
     */
    public void confirmUpdate() {
        /**
         * 1确认更新
         */
        AC.otaMgr()
                .confirmUpdate(subdomain, deviceId, tarVersion, 1,
                        new VoidCallback() {
                            @Override
                            public void success() {
                                // The dialog was shown only for retries, so dismissing it here is
                                // harmless otherwise. From now on, progress comes through the
                                // property receiver.
                                DialogUtils.dismiss(dialog);
                                bt_update.setVisibility(View.GONE);
                                tv_note1.setText(getString(R.string.ota_updating));
                                tv_note2.setText(getString(R.string.ota_updating_tip));

                                // Finishes the OtaUpdateActivity_790 page when its static instance
                                // is set, removing it from the back stack under this page.
                                if (OtaUpdateActivity_790.instance != null) {
                                    OtaUpdateActivity_790.instance.finish();
                                }
                            }

                            @Override
                            public void error(ACException exception) {
                                MyLog.e(TAG, exception.toString());
                                DialogUtils.dismiss(dialog);
                                tv_note1.setText(getString(R.string.ota_aty_update_fail));
                                tv_note2.setText(getString(R.string.ota_aty_retry_update));
                                // This retry text is exactly what onClick compares against to
                                // decide whether to resend.
                                bt_update.setText(getString(R.string.ota_aty_click_retry));
                            }
                        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver added after subscription so reports stop reaching this page's
        // views.
        AC.deviceDataMgr().unregisterPropertyReceiver(propertyReceiver);
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored until isInstalled is set.
        if (isInstalled) {
            super.onBackPressed();
        }
    }
}

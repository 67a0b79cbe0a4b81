/*
 * Checks a device's firmware through the AC cloud SDK and hands the upgrade itself to
 * OtaUpdateActivity_790_2. onCreate runs initView, initData and then checkUpdate, because the
 * check needs the deviceId and subdomain that initData reads from preferences. The check result
 * sets the button label, and onClick uses that label either to close the screen or to open the
 * next screen with the target version.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACOTACheckInfo;
import com.accloud.service.ACOTAUpgradeInfo;
import com.google.gson.Gson;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.SpUtils;

public class OtaUpdateActivity_790 extends BaseActivity implements View.OnClickListener {
    private final String TAG = OtaUpdateActivity_790.class.getSimpleName();
    TextView tv_curVersion;
    TextView tv_tarVersion;
    TextView tv_percent;
    Context context;
    Gson gson;
    Button bt_update;
    ImageView image_back;
    Dialog dialog;
    String curVersion;
    String tarVersion;
    long deviceId;
    String physicalDeviceId;
    String subdomain;
    /**
     * Extra key under which the target version is passed to OtaUpdateActivity_790_2.
     */
    public static final String TARGET_VERSION = "TARGET_VERSION";
    /**
     * Points at the most recently created screen and is assigned in initView.
     */
    public static OtaUpdateActivity_790 instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ota_aty_790);
        initView();
        initData();
        checkUpdate();
    }


    public void initView() {
        context = this;
        instance = this;
        dialog = DialogUtils.createLoadingDialog(context);
        image_back = findViewById(R.id.image_back);
        tv_curVersion = findViewById(R.id.tv_curVersion);
        tv_tarVersion = findViewById(R.id.tv_tarVersion);
        bt_update = findViewById(R.id.bt_update);
        image_back.setOnClickListener(this);
        bt_update.setOnClickListener(this);
    }

    public void initData() {
        gson = new Gson();
        deviceId = SpUtils.getLong(context, "deviceId");
        physicalDeviceId = SpUtils.getSpString(context, "physicalDeviceId");
        subdomain = SpUtils.getSpString(context, "subdomain");

    }

    public void checkUpdate() {
        // Checks for deviceId within subdomain; both callbacks dismiss the loading dialog before
        // updating views.
        AC.otaMgr().checkUpdate(subdomain, new ACOTACheckInfo(deviceId, 1), new PayloadCallback<ACOTAUpgradeInfo>() {
            @Override
            public void success(ACOTAUpgradeInfo output) {
                DialogUtils.dismiss(dialog);
                curVersion = output.getCurrentVersion();
                tarVersion = output.getTargetVersion();
                tv_curVersion.setVisibility(View.VISIBLE);
                tv_tarVersion.setVisibility(View.VISIBLE);
                bt_update.setVisibility(View.VISIBLE);
                // With no update, the button reads back, so a tap closes the screen; otherwise
                // both versions are shown and the button offers the update.
                if (!output.isUpdate()) {
                    tv_curVersion.setText(getString(R.string.ota_aty_newest));
                    bt_update.setText(getString(R.string.ota_aty_back));
                } else {
                    tv_curVersion.setText(getString(R.string.setting_ota_current_version) + curVersion);
                    tv_tarVersion.setText(getString(R.string.setting_ota_targat_version) + tarVersion);
                    bt_update.setText(getString(R.string.update_button));
                }
            }

            @Override
            public void error(ACException exception) {
                DialogUtils.dismiss(dialog);
                // A failed check shows the same up-to-date text and back button as the no-update
                // case.
                tv_curVersion.setText(getString(R.string.ota_aty_newest));
                bt_update.setText(getString(R.string.ota_aty_back));
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.bt_update:
                // Any label other than back opens the next screen with tarVersion and closes this
                // one.
                String status = bt_update.getText().toString();
                if (status.equals(getString(R.string.ota_aty_back))) {
                    finish();
                } else {
                    Intent intent = new Intent(context, OtaUpdateActivity_790_2.class);
                    intent.putExtra(TARGET_VERSION, tarVersion);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}

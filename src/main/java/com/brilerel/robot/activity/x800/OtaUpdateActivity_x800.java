/*
 * Shows the firmware update screen for the robot whose iot id is stored in shared preferences. On
 * creation it reads the device's properties once, takes UpdateState, the progress and both version
 * numbers from OTAInfo.value, and shows one of five views on the main thread. The single button's
 * current text decides what a tap does: finish, confirm and send WorkMode 14 through
 * set-properties, resend that request, or return to MainActivity. While the install view is up, a
 * Timer re-reads the properties until UpdateState becomes 0 or 3; onDestroy cancels it.
 */
package com.brilerel.robot.activity.x800;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.activity.MainActivity;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.ui.RoundProgressBar;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen state lives only in view visibility and in btn_update's text, so each show*View method
 * that sets that text also decides what the next tap does.
 */
public class OtaUpdateActivity_x800 extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private ImageView iv_back;

    private RelativeLayout rl_progress, rl_tips;

    private RoundProgressBar progressBar;
    private ProgressBar pb;

    private TextView tv_note1, tv_note2, tv_note3, tv_note4, tv_note5;
    private TextView tv_cur, tv_current, tv_tar, tv_target, tv_update_tips;
    private Button btn_update;

    private TableLayout tl_version;
    private Context context;

    /**
     * Created by startInstallTimer each time showInstallView runs; cancelled when a poll sees
     * state 0 or 3, and in onDestroy.
     */
    private Timer installTimer;
    private TimerTask installTask;

    private String iotId;
    private String currentVer;
    private String targetVer;
    /**
     * Read by the posted lambdas when they run, not when they are posted. The switch in
     * getRobotOTAInfo maps 0 to up to date (or success when progress is 100), 1 to an update
     * available, 2 to installing and 3 to install failed.
     */
    private int updateState;
    private int updateProgress;

    /**
     * Puts the view changes from request callbacks onto the main thread.
     */
    private WeakHandler wh = new WeakHandler();

    private RequestManager requestManager;
    /**
     * One map is shared by all three requests; each request clears it and refills it just before
     * sending.
     */
    private HashMap<String, Object> params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ota_progressbar);
        init();
        getRobotOTAInfo();
    }

    private void init() {
        context = this;
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        progressBar = (RoundProgressBar) findViewById(R.id.progressBar);
        pb = (ProgressBar) findViewById(R.id.pb);
        tv_note1 = (TextView) findViewById(R.id.tv_note1);
        tv_note2 = (TextView) findViewById(R.id.tv_note2);
        tv_note3 = (TextView) findViewById(R.id.tv_note3);
        tv_note4 = (TextView) findViewById(R.id.tv_note4);
        tv_note5 = (TextView) findViewById(R.id.tv_note5);
        tv_update_tips = (TextView) findViewById(R.id.tv_update_tips);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_target = (TextView) findViewById(R.id.tv_target);
        tv_cur = (TextView) findViewById(R.id.tv_cur);
        tv_tar = (TextView) findViewById(R.id.tv_tar);
        btn_update = (Button) findViewById(R.id.btn_update);
        iv_back = (ImageView) findViewById(R.id.image_back);
        tl_version = (TableLayout) findViewById(R.id.tl_version);
        rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);
        btn_update.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        params = new HashMap<>();
        requestManager = new RequestManager();

        // Read once here; every request sends this value as the device id.
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
    }

    private void startInstallTimer() {
        installTimer = new Timer();
        installTask = new TimerTask() {
            @Override
            public void run() {
                installProgress();
            }
        };
        // The first poll runs 5000 ms after start and then every 3000 ms, on the Timer's own
        // thread; installProgress hands its view change to wh.
        installTimer.schedule(installTask, 5000, 3000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                // The text is compared with string resources. For example, after showHasUpdateView
                // the text is ota_aty_download_success_button, so a tap opens the confirm dialog
                // and only its confirm button calls installOTA. The install-fail text calls
                // installOTA at once, with no dialog.
                String text = btn_update.getText().toString();
                if (text.equals(getString(R.string.ota_aty_back))) {
                    finish();
                } else if (text.equals(getString(R.string.ota_aty_download_success_button))) {
                    showDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            installOTA();
                        }
                    }, true);
                } else if (text.equals(getString(R.string.ota_aty_confirm))) {
                    gotoMain();
                } else if (text.equals(getString(R.string.ota_aty_install_fail_button))) {
                    installOTA();
                }
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }


    public void getRobotOTAInfo() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        // A failure is ignored, so the layout stays as it was inflated and no button text is set.
        requestManager.send(Constants_.PATH_GET_PROPERTIES, "1.0.2", params, new MyRequestListener() {
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                MyLog.e(TAG, ioTResponse.getData().toString());
                // Only code 200 is parsed. The code assumes OTAInfo and its value object are
                // present.
                if (ioTResponse.getCode() == 200) {
                    JSONObject jsonObject = JSONObject.parseObject(ioTResponse.getData().toString());
                    JSONObject ota_info = jsonObject.getJSONObject("OTAInfo");
                    JSONObject value = ota_info.getJSONObject("value");
                    updateState = value.getIntValue("UpdateState");//设备升级阶段
                    updateProgress = value.getIntValue(Constants_.KEY_UpdateProgess);//下载的进度
                    // The version is the hex form of the int with "R" inserted after the fourth
                    // digit. For example, a value whose hex is "12345678" becomes "V1234R5678". A
                    // value below 0x1000 gives fewer than four digits, so insert throws
                    // StringIndexOutOfBoundsException inside this callback.
                    StringBuilder sb_current = new StringBuilder(Integer.toHexString(value.getIntValue("CurrentVer")));
                    currentVer = "V" + sb_current.insert(4, "R").toString();
                    StringBuilder sb_target = new StringBuilder(Integer.toHexString(value.getIntValue("TargetVer")));
                    targetVer = "V" + sb_target.insert(4, "R").toString();
                    wh.post(() -> {
                        // Any state other than 0 to 3 changes nothing on screen.
                        switch (updateState) {
                            case 0:
                                if (updateProgress == 100) {    //升级成功的标志：状态为0，进度100
                                    showInstallSuccessView();
                                } else {
                                    showCurrentVersionView();
                                }
                                break;
                            case 1:
                                showHasUpdateView();
                                break;
                            case 2:
                                showInstallView();
                                break;
                            case 3:
                                showReInstallView();
                                break;
                        }
                    });
                }
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }
        });
    }

    /**
     * Only UpdateState is read here. States 1 and 2 leave the view unchanged and the timer keeps
     * polling.
     */
    private void installProgress() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        requestManager.send(Constants_.PATH_GET_PROPERTIES, "1.0.2", params, new MyRequestListener() {
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                MyLog.e(TAG, ioTResponse.getData().toString());
                if (ioTResponse.getCode() == 200) {
                    JSONObject jsonObject = JSONObject.parseObject(ioTResponse.getData().toString());
                    JSONObject ota_info = jsonObject.getJSONObject("OTAInfo");
                    JSONObject value = ota_info.getJSONObject("value");
                    updateState = value.getIntValue("UpdateState");
                    wh.post(() -> {
                        if (updateState == 0) {//更新完毕，界面展示成功画面，给用户点击完成按钮，返回到首页
                            // Cancelling here stops later runs, so the result view is shown once
                            // and not redrawn every three seconds.
                            if (installTimer != null) {
                                installTimer.cancel();
                            }
                            showInstallSuccessView();
                        } else if (updateState == 3) {//刷新失败，界面展示失败画面，给用户点击按钮再次升级
                            if (installTimer != null) {
                                installTimer.cancel();
                            }
                            showReInstallView();
                        }
                    });
                }
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }
        });
    }

    private void installOTA() {
        params.clear();
        params.put(Constants_.KEY_IOT_ID, iotId);
        // The property set is WorkMode 14. The view moves to installing only on a 200 reply. On
        // failure the button stays, so the user can tap again.
        JSONObject jsonObject = JSONObject.parseObject("{\"WorkMode\":14}");
        params.put(Constants_.KEY_ITEMS, jsonObject);
        requestManager.send(Constants_.PATH_SET_PROPERTIES, "1.0.2", params, new MyRequestListener() {
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse.getCode() == 200) {
                    // showInstallView also starts the polling timer.
                    wh.post(() -> showInstallView());
                }
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }
        });


    }


    /**
     * The button reads ota_aty_back, so a tap on it only finishes the screen.
     */
    private void showCurrentVersionView() {
        btn_update.setVisibility(View.VISIBLE);
        tv_note1.setVisibility(View.VISIBLE);
        tv_cur.setVisibility(View.VISIBLE);
        tv_current.setVisibility(View.VISIBLE);

        String newest = getString(R.string.setting_aty_gujian_newest);
        tv_note1.setText(newest);
        tv_current.setText(currentVer);
        btn_update.setText(getString(R.string.ota_aty_back));
    }

    /**
     * Shows both versions and the tip rows. The button text routes a tap to the confirm dialog and
     * then to installOTA.
     */
    private void showHasUpdateView() {
        tv_cur.setVisibility(View.VISIBLE);
        tv_current.setVisibility(View.VISIBLE);
        tv_tar.setVisibility(View.VISIBLE);
        tv_target.setVisibility(View.VISIBLE);
        rl_tips.setVisibility(View.VISIBLE);

        tv_update_tips.setText(getString(R.string.ota_aty_update_tips));
        tv_note3.setText(getString(R.string.ota_aty_update_tip1));
        tv_note4.setText(getString(R.string.ota_aty_update_tip2));
        tv_note5.setText(getString(R.string.ota_aty_update_tip3));

        tv_current.setText(currentVer);
        tv_target.setText(targetVer);
        btn_update.setText(getString(R.string.ota_aty_download_success_button));
    }

    /**
     * Hiding the button blocks taps while installing. Each call makes a new Timer and replaces the
     * reference in installTimer.
     */
    private void showInstallView() {
        tl_version.setVisibility(View.GONE);
        rl_tips.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        btn_update.setVisibility(View.GONE);
        tv_note1.setVisibility(View.VISIBLE);
        tv_note2.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        tv_note1.setText(getString(R.string.ota_aty_install_tip1));
        tv_note2.setText(getString(R.string.ota_aty_install_tip2));

        startInstallTimer();
    }

    /**
     * The button text ota_aty_confirm routes a tap to gotoMain.
     */
    private void showInstallSuccessView() {
        rl_tips.setVisibility(View.GONE);
        tl_version.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tv_note2.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        btn_update.setVisibility(View.VISIBLE);
        tv_note1.setVisibility(View.VISIBLE);

        tv_note1.setText(R.string.ota_aty_suc);
        btn_update.setText(getString(R.string.ota_aty_confirm));
    }

    /**
     * The button text ota_aty_install_fail_button routes a tap straight back to installOTA.
     */
    private void showReInstallView() {
        rl_tips.setVisibility(View.GONE);
        tl_version.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tv_note2.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        btn_update.setVisibility(View.VISIBLE);
        tv_note1.setVisibility(View.VISIBLE);

        tv_note1.setText(R.string.ota_aty_install_fail_tip);
        btn_update.setText(getString(R.string.ota_aty_install_fail_button));
    }

    /**
     * When isShowInstallTip is true, tip2 and tip3 are filled with the install texts; otherwise
     * the layout's own text stays. Cancel only dismisses. Confirm dismisses first and then runs
     * the given listener with the tapped view.
     */
    public void showDialog(View.OnClickListener onClickListener, boolean isShowInstallTip) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.ota_tip_dialog, null);
        int width = (int) getResources().getDimension(R.dimen.dp_280);
        AlertDialog dialog = AlertDialogUtils.showDialog(context, dialogView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isShowInstallTip) {
            TextView tv_tip2 = (TextView) dialogView.findViewById(R.id.tv_tip2);
            tv_tip2.setText(getString(R.string.ota_aty_dialog_install_tip2));
            TextView tv_tip3 = (TextView) dialogView.findViewById(R.id.tv_tip3);
            tv_tip3.setText(getString(R.string.ota_aty_dialog_install_tip3));
        }
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(dialog);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(dialog);
                onClickListener.onClick(v);
            }
        });
    }


    private void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // removed. finish() then also removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling, so no further requests or posted view changes follow once the screen
        // is gone.
        if (installTimer != null) {
            installTimer.cancel();
        }
    }
}

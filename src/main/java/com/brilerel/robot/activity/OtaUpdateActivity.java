/*
 * Drives the device firmware update screen: it reads the device's OTA properties from the cloud,
 * then moves the screen through check, download, install and result states. Every request goes
 * through one RequestManager and a shared params map that each call clears and refills. Answers
 * are posted through the WeakHandler before any view changes. Download and install progress are
 * polled every three seconds on java.util.Timer threads until a final state cancels the timer. The
 * update button's current label decides what a tap does, and isSuccess keeps the screen open while
 * a download or install is running.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.ui.RoundProgressBar;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 固件升级
 */

public class OtaUpdateActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = OtaUpdateActivity.class.getSimpleName();
	private TextView tv_current, tv_target, tv_cur, tv_tar;
	private RoundProgressBar progressBar;
	private ImageView iv_back;
	private ProgressBar pb;
	private RelativeLayout rl_tips;
	private Context context;
	private Button btn_update;
	/**
	 * Each start method creates a new Timer, because a cancelled Timer cannot be scheduled again;
	 * timers are cancelled on a final state, on leaving, and in onDestroy.
	 */
	private Timer installTimer, downloadTimer;
	private TimerTask installTask, downloadTask;
	private Dialog dialog;
	/**
	 * checkOtaUpdate routes on updateState 0 and 1, and installProgress stops polling on 0 or 3.
	 */
	private int updateState, updateProgress;
	private TextView tv_note1, tv_note2, tv_note3, tv_note4, tv_note5, tv_update_tips;
	/**
	 * These hold display strings such as "V1.2.3"; targetVer is also sent as the version parameter
	 * when polling download progress, so a check must set it first.
	 */
	private String currentVer, targetVer;
	private String iotId;
	private RequestManager requestManager;
	/**
	 * Shared by every request; each sender clears it before putting its own keys.
	 */
	private HashMap<String, Object> params;
	int index = 0;
	/**
	 * Set false when a download or install starts successfully and true when that process ends;
	 * while it is false, neither the back icon nor the back key closes the screen.
	 */
	private boolean isSuccess = true;

	/**
	 * Created on the thread that constructs the activity, so runnables posted from network or
	 * Timer callbacks run there and can update views.
	 */
	private WeakHandler wh = new WeakHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ota_progressbar);
		// initView must run before initData, because initData reads preferences through context,
		// which initView assigns.
		initView();
		initData();
		checkOtaUpdate();

	}

	private void initData() {
		params = new HashMap<>();
		requestManager = new RequestManager();
		iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
	}

	private void initView() {
		context = this;
		dialog = DialogUtils.createLoadingDialog(this);
		progressBar = findViewById(R.id.progressBar);
		pb = findViewById(R.id.pb);
		tv_note1 = findViewById(R.id.tv_note1);
		tv_note2 = findViewById(R.id.tv_note2);
		tv_note3 = findViewById(R.id.tv_note3);
		tv_note4 = findViewById(R.id.tv_note4);
		tv_note5 = findViewById(R.id.tv_note5);
		tv_update_tips = findViewById(R.id.tv_update_tips);
		tv_current = findViewById(R.id.tv_current);
		tv_target = findViewById(R.id.tv_target);
		tv_cur = findViewById(R.id.tv_cur);
		tv_tar = findViewById(R.id.tv_tar);
		btn_update = findViewById(R.id.btn_update);
		iv_back = findViewById(R.id.image_back);
		rl_tips = findViewById(R.id.rl_tips);
		btn_update.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	/**
	 * 检查是否 有固件更新
	 */
	public void checkOtaUpdate() {
		// Reads the device properties; when the answer has OTAInfo, its value object supplies the
		// update state, the progress and the two packed version numbers.
		params.clear();
		params.put(Constants_.KEY_IOT_ID, iotId);
		requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
			@Override
			public void onResponse(IoTRequest request, IoTResponse response) {
				// If the code is not 200 or OTAInfo is absent, the dialog is dismissed and no view
				// changes.
				dialog.dismiss();

				MyLog.e(TAG, "" + response.getData().toString());
				if (response.getCode() == 200) {
					JSONObject object = JSONObject.parseObject(response.getData().toString());
					if (object.containsKey(Constants_.KEY_OTAInfo)) {
						JSONObject ota_info = object.getJSONObject(Constants_.KEY_OTAInfo);
						JSONObject value = ota_info.getJSONObject(Constants_.KEY_VALUE);
						updateState = value.getIntValue(Constants_.KEY_UpdateState);
						updateProgress = value.getIntValue(Constants_.KEY_UpdateProgess);
						int currentVerInt = value.getIntValue(Constants_.KEY_CurrentVer);
						int targetVerInt = value.getIntValue(Constants_.KEY_TargetVer);
						// Versions arrive as packed integers; see getCurVerStr for the decoding.
						currentVer = getCurVerStr(currentVerInt);
						targetVer = getTarVerStr(targetVerInt);
						MyLog.e(TAG, "checkOtaUpdate==:" + updateState + "," + currentVer + "," + targetVer);
						wh.post(() -> {
							dialog.dismiss();
							// State 0 asks the OTA info path for versions, state 1 shows the
							// install offer, and any other state leaves the screen as it is.
							switch (updateState) {
								case 0:
									checkByInterface();
									break;
								case 1:
									showHasUpdateView();
									break;
							}
						});

					}
				}
			}

			@Override
			public void onFailure(IoTRequest request, Exception e) {
				wh.post(() -> dialog.dismiss());
			}
		});
	}

	/***
	 * 固件升级
	 */
	public void otaUpdate() {
		params.clear();
		params.put(Constants_.KEY_IOT_ID, iotId);
		// Writes WorkMode 14 as a device property; a 200 answer switches to the install view,
		// which starts polling for the outcome.
		JSONObject items = JSONObject.parseObject("{\"WorkMode\":14}");
		params.put(Constants_.KEY_ITEMS, items);
		requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
			@Override
			public void onResponse(IoTRequest request, IoTResponse response) {
				if (response.getCode() == 200) {
					MyLog.e(TAG, "test otaUpdate onResponse:");
					// Keeps the screen open until installProgress sees state 0 or 3.
					isSuccess = false;
					wh.post(() -> showInstallView());
				}
			}

			@Override
			public void onFailure(IoTRequest request, Exception e) {
				MyLog.e(TAG, "test otaUpdate onFailure:" + e.toString());
			}
		});
	}

	private void checkByInterface() {
		params.clear();
		params.put(Constants_.KEY_IOT_ID, iotId);
		// Fetches the version strings from the OTA info path; a non-200 code shows the up-to-date
		// view, and a network failure only logs.
		requestManager.send(Constants_.PATH_OTA_INFO, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
			@Override
			public void onResponse(IoTRequest request, IoTResponse response) {
				MyLog.e(TAG, "checkByInterface success==:" + response.getCode());
				if (response.getCode() == 200) {
					if (request.getPath().equals(Constants_.PATH_OTA_INFO)) {
						JSONObject object = JSONObject.parseObject(response.getData().toString());
						MyLog.e(TAG, "checkByInterface " + "success==:" + object);
						currentVer = object.getString("currentVersion");
						targetVer = object.getString("version");

						wh.post(() -> {
							// The strings are compared exactly, so any difference, not only a
							// newer target, offers the download.
							if (!targetVer.equals(currentVer)) {
								showDownLoadView();
							} else {
								showCurrentVersionView();
							}
						});
					}
				} else {
					MyLog.e(TAG, "checkByInterface success code==:" + response.getCode());
					wh.post(() -> showCurrentVersionView());
				}
			}

			@Override
			public void onFailure(IoTRequest request, Exception e) {
				MyLog.e(TAG, "checkByInterface onFailure==:" + e.toString());
			}
		});
	}

	/**
	 * Requests an upgrade for a one-element list holding this device's iotId. A 200 answer keeps
	 * the screen open and switches to the downloading view, which starts progress polling. Other
	 * answers and failures change nothing on screen.
	 */
	public void downLoadUpdate() {
		ArrayList list = new ArrayList();
		list.add(iotId);
		params.clear();
		params.put("iotIds", list);
		requestManager.send(Constants_.PATH_OTA_UPGRADE, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
			@Override
			public void onResponse(IoTRequest request, IoTResponse response) {
				MyLog.e(TAG, "downLoadUpdate==:" + response.getCode());
				if (response.getCode() == 200) {
					isSuccess = false;
					wh.post(() -> showDownLoadingView());
				}
			}

			@Override
			public void onFailure(IoTRequest request, Exception e) {
			}
		});
	}

	/**
	 * Offer state: both versions and the tips are shown, and the button label maps to
	 * downLoadUpdate in onClick.
	 */
	private void showDownLoadView() {
		tv_cur.setVisibility(View.VISIBLE);
		tv_current.setVisibility(View.VISIBLE);
		tv_tar.setVisibility(View.VISIBLE);
		tv_target.setVisibility(View.VISIBLE);
		rl_tips.setVisibility(View.VISIBLE);
		tv_current.setText(currentVer);
		tv_target.setText(targetVer);
		btn_update.setText(getString(R.string.ota_aty_download_firmware));
	}

	/**
	 * Hides the version rows and the button, so no second action can start while the timer polls
	 * download progress.
	 */
	private void showDownLoadingView() {
		tv_cur.setVisibility(View.GONE);
		tv_current.setVisibility(View.GONE);
		tv_tar.setVisibility(View.GONE);
		tv_target.setVisibility(View.GONE);
		rl_tips.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		tv_note1.setVisibility(View.GONE);
		tv_note2.setVisibility(View.VISIBLE);
		btn_update.setVisibility(View.GONE);
		tv_note2.setText(getString(R.string.ota_aty_downloading_tip2));
		startDownLoadTimer();
	}

	/**
	 * A suc of 1 reports success and relabels the button for install; any other value reports
	 * failure with a retry label that onClick maps back to downLoadUpdate.
	 */
	private void showDownLoadSuccessOrFailedView(int suc) {
		iv_back.setClickable(true);
		progressBar.setVisibility(View.GONE);
		tv_note1.setVisibility(View.VISIBLE);
		tv_note2.setVisibility(View.GONE);
		tv_note1.setText(getString(suc == 1 ? R.string.ota_dld_suc : R.string.ota_dld_fal));
		btn_update.setVisibility(View.VISIBLE);
		btn_update.setText(getString(suc == 1 ? R.string.update_button : R.string.ap_retry));
	}

	/**
	 * Final state for a device with no update; the button label makes a tap close the screen.
	 */
	private void showCurrentVersionView() {
		tv_cur.setVisibility(View.VISIBLE);
		tv_current.setVisibility(View.VISIBLE);
		tv_tar.setVisibility(View.GONE);
		tv_target.setVisibility(View.GONE);
		tv_note1.setVisibility(View.VISIBLE);
		tv_note1.setText(getString(R.string.setting_aty_gujian_newest));
		tv_current.setText(currentVer);
		btn_update.setVisibility(View.VISIBLE);
		btn_update.setText(getString(R.string.ota_aty_back));
	}

	/**
	 * The update_button label makes onClick call otaUpdate.
	 */
	private void showHasUpdateView() {
		tv_cur.setVisibility(View.VISIBLE);
		tv_current.setVisibility(View.VISIBLE);
		tv_tar.setVisibility(View.VISIBLE);
		tv_target.setVisibility(View.VISIBLE);
		rl_tips.setVisibility(View.VISIBLE);
		tv_current.setText(currentVer);
		tv_target.setText(targetVer);
		btn_update.setText(getString(R.string.update_button));
	}

	/**
	 * Hides every control, shows pb and the install notes in orange, then starts polling the
	 * install state.
	 */
	private void showInstallView() {
		tv_cur.setVisibility(View.GONE);
		tv_current.setVisibility(View.GONE);
		tv_tar.setVisibility(View.GONE);
		tv_target.setVisibility(View.GONE);
		rl_tips.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		btn_update.setVisibility(View.GONE);
		tv_note1.setVisibility(View.VISIBLE);
		tv_note2.setVisibility(View.VISIBLE);
		pb.setVisibility(View.VISIBLE);
		tv_note1.setText(getString(R.string.ota_aty_install_tip1));
		tv_note2.setText(getString(R.string.ota_aty_install_tip2));
		tv_note2.setTextColor(Color.parseColor("#f08300"));
		tv_note2.setTextSize(14);
		startInstallTimer();
	}

	/**
	 * Displays targetVer as the version now on the device.
	 */
	private void showInstallSuccessView() {
		iv_back.setClickable(true);
		pb.setVisibility(View.GONE);
		tv_cur.setVisibility(View.VISIBLE);
		tv_current.setVisibility(View.VISIBLE);
		tv_current.setText(targetVer);
		tv_note1.setText(getString(R.string.ota_aty_suc));
		tv_note2.setVisibility(View.GONE);
		btn_update.setVisibility(View.VISIBLE);
		btn_update.setText(getString(R.string.ota_aty_back));
	}

	/**
	 * The confirm label makes onClick call gotoMain.
	 */
	private void showReInstallView() {
		iv_back.setClickable(true);
		pb.setVisibility(View.GONE);
		tv_note1.setText(getString(R.string.ota_aty_update_fail));
		tv_note2.setVisibility(View.GONE);
		btn_update.setVisibility(View.VISIBLE);
		btn_update.setText(getString(R.string.ota_aty_confirm));
	}

	private void startInstallTimer() {
		installTimer = new Timer();
		installTask = new TimerTask() {
			@Override
			public void run() {
				installProgress();
			}
		};
		// The first poll runs at once, then every 3 seconds on the Timer's own thread, so view
		// changes must go through wh.
		installTimer.schedule(installTask, 0, 3 * 1000);
	}

	private void installProgress() {
		params.clear();
		params.put(Constants_.KEY_IOT_ID, iotId);
		requestManager.send(Constants_.PATH_GET_PROPERTIES, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
			@Override
			public void onResponse(IoTRequest request, IoTResponse response) {
				MyLog.e(TAG, "" + response.getData().toString());
				if (response.getCode() == 200) {
					JSONObject object = JSONObject.parseObject(response.getData().toString());
					JSONObject ota_info = object.getJSONObject(Constants_.KEY_OTAInfo);
					JSONObject value = ota_info.getJSONObject(Constants_.KEY_VALUE);
					updateState = value.getIntValue(Constants_.KEY_UpdateState);
					MyLog.e(TAG, "installProgress==:" + updateState);
					wh.post(() -> {
						// State 0 ends polling with the success view and state 3 with the failure
						// view; any other state keeps the timer running.
						if (updateState == 0) {
							int currentVerInt = value.getIntValue(Constants_.KEY_CurrentVer);
							currentVer = getCurVerStr(currentVerInt);
							if (installTimer != null) installTimer.cancel();
							isSuccess = true;
							showInstallSuccessView();
						} else if (updateState == 3) {
							if (installTimer != null) installTimer.cancel();
							isSuccess = true;
							showReInstallView();
						}
					});

				}
			}

			@Override
			public void onFailure(IoTRequest request, Exception e) {

			}
		});
	}

	private void startDownLoadTimer() {
		downloadTimer = new Timer();
		downloadTask = new TimerTask() {
			@Override
			public void run() {
				downLoadProgress();
			}
		};
		// Same schedule as the install timer: first poll at once, then every 3 seconds off the UI
		// thread.
		downloadTimer.schedule(downloadTask, 0, 3 * 1000);
	}

	public void downLoadProgress() {
		params.clear();
		params.put(Constants_.KEY_IOT_ID, iotId);
		// targetVer was set by the check that offered the download.
		params.put("version", targetVer);
		requestManager.send(Constants_.PATH_OTA_PROGRESS, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
			@Override
			public void onResponse(IoTRequest request, IoTResponse response) {
				if (response.getCode() == 200) {
					JSONObject object = JSONObject.parseObject(response.getData().toString());
					int progress = object.getIntValue("step");
					int upgradeStatus = object.getIntValue("upgradeStatus");
					boolean isSuc = object.getBoolean("success");
					boolean needConfirm = object.getBoolean("needConfirm");
					MyLog.e(TAG, "downLoadProgress " + "success progress==:" + progress + "," + upgradeStatus + "," + isSuc + "," + needConfirm + "," + targetVer);
					wh.post(() -> {
						// A negative step ends polling as a failure; any other step goes to
						// setProgressView.
						if (progress < 0) {
							// 下载失败
							isSuccess = true;
							if (downloadTimer != null) downloadTimer.cancel();
							showDownLoadSuccessOrFailedView(0);
						} else {
							setProgressView(progress);
						}
					});
				}
			}

			@Override
			public void onFailure(IoTRequest request, Exception e) {
				MyLog.e(TAG, "downLoadProgress onFailure==:" + e.toString());
			}
		});
	}

	/**
	 * Only a step of exactly 100 ends the download; for example, step 40 just moves the ring to 40
	 * and polling continues.
	 */
	private void setProgressView(int progress) {
		progressBar.setProgress(progress);
		if (progress == 100) {
			isSuccess = true;
			if (downloadTimer != null) downloadTimer.cancel();
			showDownLoadSuccessOrFailedView(1);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.image_back:
				btn_update.getText().toString();
				// While a download or install runs, a tap only makes the back icon unclickable;
				// the result views make it clickable again.
				if (isSuccess) {
					if (!iv_back.isClickable()) {
						iv_back.setClickable(true);
					}
					if (downloadTimer != null) downloadTimer.cancel();
					if (installTimer != null) installTimer.cancel();
					finish();
				} else {
					iv_back.setClickable(false);
				}
				break;
			case R.id.btn_update:
				// The label set by the last show...View call acts as the state; it is compared
				// with localized resource strings to pick the next step, and an unknown label does
				// nothing.
				String status = btn_update.getText().toString();
				if (status.equals(getString(R.string.ota_aty_back))) {
					finish();
				} else if (status.equals(getString(R.string.ota_aty_download_firmware)) || status.equals(getString(R.string.ap_retry))) {
					downLoadUpdate();//下载
				} else if (status.equals(getString(R.string.update_button))) {
					otaUpdate();//安装
				} else if (status.equals(getString(R.string.ota_aty_confirm))) {
					gotoMain(); //重新安装回退至主页
				}
				break;
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the task
	 * and brings it to the front.
	 */
	private void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		// Cancels any polling still scheduled so no new requests start after the screen is gone.
		if (downloadTimer != null) downloadTimer.cancel();
		if (installTimer != null) installTimer.cancel();
		super.onDestroy();
	}

	/**
	 * super is not called, so the back key does nothing while isSuccess is false.
	 */
	@Override
	public void onBackPressed() {
		btn_update.getText().toString();
		if (isSuccess) {
			if (downloadTimer != null) downloadTimer.cancel();
			if (installTimer != null) installTimer.cancel();
			finish();
		}
	}

	/**
	 * 获取当前版本号
	 */
	private String getCurVerStr(int VersionInt) {
		// Takes bits 16–23, 8–15 and 0–7 as three dot-separated fields and ignores bits above 24;
		// for example, 0x010203 (66051) gives "V1.2.3".
		String v1 = "V" + ((VersionInt >> 16) & 0xFF);
		String v2 = "." + ((VersionInt >> 8) & 0xFF);
		String v3 = "." + ((VersionInt) & 0xFF);
		return v1 + v2 + v3;
	}

	/**
	 * 获取升级包版本号
	 */
	private String getTarVerStr(int VersionInt) {
		// Same decoding as getCurVerStr.
		String v1 = "V" + ((VersionInt >> 16) & 0xFF);
		String v2 = "." + ((VersionInt >> 8) & 0xFF);
		String v3 = "." + ((VersionInt) & 0xFF);
		return v1 + v2 + v3;
	}
}

/*
 * Screen for setting the side brush power and saving it to the device. Its flow matches the other
 * adjust screens: views are built first, then the request helpers, then the slider takes its
 * starting value from the intent. setShowProgress is the single path that updates the stored
 * value, the bar and the percent text. Pressing save shows a loading dialog and sends one property
 * item. On a 200 reply the value returns to the caller and the screen finishes; on an error code
 * or a failure, a toast appears on the handler's thread.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.HashMap;

public class AdjustSideBrushActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MyRequestListener {
    public static final String TAG_PROGRESS = "progress";
    private final String TAG = AdjustSideBrushActivity.class.getSimpleName();
    private SeekBar seekBar;
    private TextView tv_progress;
    private Button btn_save_side;
    private ImageView image_back;
    private Context context;
    private int progress;
    private WeakHandler handler;
    private Dialog dialog;
    private HashMap<String, Object> params;
    private RequestManager requestManager;
    private String iotId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjust_sidebrush);
        handler = new WeakHandler();
        // context is assigned inside iniView, so initData has to come after it; both the dialog
        // and the SpUtils lookup read context.
        iniView();
        initData();
        getIntentProgress();
    }

    private void getIntentProgress() {
        // Without the extra the slider starts at 1, which is also the lowest value it will hold.
        int intentProgress = getIntent().getIntExtra(TAG_PROGRESS, 1);
        setShowProgress(intentProgress);
    }

    private void initData() {
        params = new HashMap<>();
        requestManager = new RequestManager();
        dialog = DialogUtils.createLoadingDialog_(context);
        iotId = SpUtils.getSpString(context, Constants_.KEY_IOT_ID);
    }

    private void iniView() {
        context = this;
        image_back = (ImageView) findViewById(R.id.image_back);
        btn_save_side = (Button) findViewById(R.id.btn_save_side);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        image_back.setOnClickListener(this);
        btn_save_side.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_save_side:
                //发送Progress
                dialog.show();
                // The item map carries only the side brush power; the device id is added one level
                // up, in sendCommand.
                JSONObject params = new JSONObject();
                params.put(Constants_.KEY_SIDE_BRUSH_POWER, progress);
                sendCommand(params);
                break;
        }
    }

    private void sendCommand(JSONObject params) {
        // this.params is shared between sends, so it is emptied before the id and items are put
        // back in.
        this.params.clear();
        this.params.put(Constants_.KEY_IOT_ID, iotId);
        this.params.put(Constants_.KEY_ITEMS, params);
        // This activity acts as the listener, so the reply comes back through onResponse or
        // onFailure.
        requestManager.send(Constants_.PATH_SET_PROPERTIES, Constants_.API_VERSION_1_0_2, this.params, this);
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        // Only code 200 is treated as success; here the dialog is dismissed right away, outside
        // the handler.
        if (response.getCode() == 200) {
            dialog.dismiss();
            // A set-properties reply posts the result under the "progress" key and finishes, so
            // the caller can read back the saved value.
            if (request.getPath().equals(Constants_.PATH_SET_PROPERTIES)) {
                handler.post(() -> {
                    setResult(RESULT_OK, new Intent().putExtra(TAG_PROGRESS, progress));
                    finish();
                });
            }
        } else {
            // On an error code, both the dismiss and the toast run through the handler, and the
            // screen stays open for another try.
            handler.post(() -> {
                dialog.dismiss();
                ToastUtils.showToast(context, response.getLocalizedMsg());
            });
        }
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        // Every exception is shown as the connection timeout message.
        handler.post(() -> {
            dialog.dismiss();
            ToastUtils.showToast(context, getString(R.string.consume_aty_conn_timeout));
        });
    }

    private void setShowProgress(int progress) {
        // The floor is 1. A value of 0 from a drag is shown and stored as 1; setProgress(1) then
        // comes back here once with 1 and changes nothing more.
        if (progress < 1) {
            progress = 1;
        }
        this.progress = progress;
        seekBar.setProgress(progress);
        tv_progress.setText(progress + "%");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for user drags and for code changes alike, because fromUser is not checked.
        setShowProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

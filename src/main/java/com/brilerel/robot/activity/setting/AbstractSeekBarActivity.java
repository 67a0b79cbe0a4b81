/*
 * Base screen for editing one device property as a percentage with a SeekBar. Subclasses supply
 * the titles, the property key and what to do after a save succeeds. onProgressChanged keeps
 * progress at or above minProgress and updates the label. The save button sends a single
 * key-to-progress pair through RequestCenter.setProperties. Subclasses call super.onCreate first,
 * so the views exist before they call setShowProgress.
 */
package com.brilerel.robot.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.RequestCenter;
import com.brilerel.robot.request.response.MyResponse;
import com.brilerel.robot.request.response.RequestCallback;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

import java.util.HashMap;

public abstract class AbstractSeekBarActivity extends BaseActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "AbstractSeekBarActivity";
    private TextView tv_title;
    private TextView tv_progress;
    private TextView tv_seek_bar_title;

    private SeekBar seekBar;
    protected String iotId;

    /**
     * Lowest value the user can leave the bar at. It stays 0 unless a subclass calls
     * setMinProgress.
     */
    private int minProgress = 0;

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * The value that save sends. It is updated by both setShowProgress and onProgressChanged.
     */
    protected int progress;
    protected Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seekbar);
        iniView();
        initData();
    }

    private void iniView() {
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.btn_save)
                .setOnClickListener(this);
        tv_progress = findViewById(R.id.tv_progress);
        seekBar = findViewById(R.id.seekbar);
        tv_title = findViewById(R.id.tv_title);
        tv_seek_bar_title = findViewById(R.id.tv_seek_bar_title);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void initData() {
        tv_title.setText(getTitleText());
        tv_seek_bar_title.setText(getSeekBarTitle());
        dialog = DialogUtils.createLoadingDialog_(this);
        iotId = SpUtils.getSpString(this,
                Constants_.KEY_IOT_ID);
    }

    protected abstract String getTitleText();

    protected abstract String getSeekBarTitle();

    /**
     * The loading dialog is dismissed in both callbacks. sendSuccess runs only on success, and on
     * failure the screen stays open with the chosen value.
     */
    protected void save() {
        dialog.show();
        HashMap<String, Object> map = new HashMap<>(5);
        String key = getSetKey();
        // Only one property is written: the subclass key mapped to the current progress.
        map.put(key, progress);
        RequestCenter.setProperties(iotId, map, new RequestCallback() {
            @Override
            public void onSuccess(MyResponse response) {
                dialog.dismiss();
                ToastUtils.showToast(AbstractSeekBarActivity.this,
                        AbstractSeekBarActivity.this.getResources().getString(R.string.setting_success));
                sendSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                ToastUtils.showToast(AbstractSeekBarActivity.this,
                        AbstractSeekBarActivity.this.getString(R.string.consume_aty_conn_timeout));
            }
        });
    }

    protected abstract String getSetKey();

    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.btn_save) {
            save();

        } else if (i == R.id.image_back) {
            finish();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 需要发送成功语时写，在保存成功之后被回调
     */
    protected abstract void sendSuccess();

    /**
     * Calling setProgress can itself call onProgressChanged, and that is where the minProgress
     * clamp is applied.
     */
    protected void setShowProgress(int progress) {
        this.progress = progress;
        seekBar.setProgress(progress);
        tv_progress.setText(progress + "%");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        // Values below the minimum snap back to it. For example, with minProgress 1, dragging to 0
        // sets both progress and the bar to 1.
        if (progress < minProgress) {
            this.progress = minProgress;
            tv_progress.setText(minProgress + "%");
            seekBar.setProgress(minProgress);
        } else {
            tv_progress.setText(progress + "%");
            this.progress = progress;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

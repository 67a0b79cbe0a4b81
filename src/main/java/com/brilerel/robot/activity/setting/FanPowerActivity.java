/*
 * Fan power screen built on AbstractSeekBarActivity: it shows the value passed in, keeps it at 1
 * or more, writes it under KEY_FAN_POWER, and returns the saved value as the result.
 */
package com.brilerel.robot.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilerel.robot.R;
import com.brilerel.robot.utils.Constants_;

/**
 * 吸力调节
 */
public class FanPowerActivity extends AbstractSeekBarActivity {

    public static final String TAG_PROGRESS = "progress";

    private static final int MIN_PROGRESS = 1;

    /**
     * The caller receives the saved value in onActivityResult under TAG_PROGRESS.
     */
    public static void startActivity(Activity activity, int progress, int requestCode) {
        Intent intent = new Intent(activity,
                FanPowerActivity.class);
        intent.putExtra(TAG_PROGRESS, progress);
        activity.startActivityForResult(intent,
                requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // A missing extra reads as 1. The next line raises 0 or any negative value to 1, because
        // setMinProgress is only applied after setShowProgress.
        progress = getIntent().getIntExtra(TAG_PROGRESS, 1);
        progress = progress < MIN_PROGRESS ? MIN_PROGRESS : progress;
        setShowProgress(progress);
        setMinProgress(1);
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.adjust_maxmode);
    }

    @Override
    protected String getSeekBarTitle() {
        return getResources().getString(R.string.adjust_maxspeed);
    }

    @Override
    protected String getSetKey() {
        return Constants_.KEY_FAN_POWER;
    }

    @Override
    protected void sendSuccess() {
        // Returns the value that was just saved, then closes the screen.
        setResult(
                RESULT_OK
                ,
                new Intent().putExtra(TAG_PROGRESS, progress));
        finish();
    }

}

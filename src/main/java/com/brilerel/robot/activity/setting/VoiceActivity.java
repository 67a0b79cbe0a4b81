/*
 * Volume screen built on AbstractSeekBarActivity: it writes the bar value under KEY_BEEP_VOLUME
 * and returns it as the result. It sets no minimum, so the value can go down to 0.
 */
package com.brilerel.robot.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilerel.robot.R;
import com.brilerel.robot.utils.Constants_;

/**
 * 语音
 */
public class VoiceActivity extends AbstractSeekBarActivity {

    public static final String TAG_PROGRESS = "progress";



    public static void startActivity(Activity activity, int progress, int requestCode) {
        Intent intent = new Intent(activity,
                VoiceActivity.class);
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
        // A missing extra reads as 0. No minimum is set, so 0 is kept as it is.
        progress = getIntent().getIntExtra(TAG_PROGRESS, 0);
        setShowProgress(progress);
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.adjust_voice);
    }

    @Override
    protected String getSeekBarTitle() {
        return getResources().getString(R.string.voice_set);
    }

    @Override
    protected String getSetKey() {
        return Constants_.KEY_BEEP_VOLUME;
    }

    @Override
    protected void sendSuccess() {
        // Returns the value that was just saved, then closes the screen.
        setResult(
                RESULT_OK
                , new Intent().putExtra(TAG_PROGRESS, progress));
        finish();
    }
}

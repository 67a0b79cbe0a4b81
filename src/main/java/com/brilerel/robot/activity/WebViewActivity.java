package com.brilerel.robot.activity;

import android.os.Bundle;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;

/**
 * The web page screen under the app's title bar. Its one caller, the FAQ's video button, gives it
 * no address, so the page stays blank.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        findViewById(R.id.image_back).setOnClickListener(v -> onBackPressed());
    }
}

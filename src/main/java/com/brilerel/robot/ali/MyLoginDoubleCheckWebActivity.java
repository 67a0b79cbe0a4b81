package com.brilerel.robot.ali;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.MyLog;

/**
 * The sign-in check page (slider verification) of the e-mail screens. It shows the page in the
 * extra "url" under the extra "title". When the page goes to the address in the extra "callback",
 * the check is done: every query value of that address (e.g. csessionid, nctoken, sig) goes back
 * to the caller as a string extra with RESULT_OK. Leaving with back gives RESULT_CANCELED.
 */
public class MyLoginDoubleCheckWebActivity extends BaseActivity {
    private final String TAG = MyLoginDoubleCheckWebActivity.class.getSimpleName();
    private String callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        callback = intent.getStringExtra("callback");
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
        findViewById(R.id.image_back).setOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return returnIfCallback(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                returnIfCallback(url);
            }
        });
        String url = intent.getStringExtra("url");
        MyLog.i(TAG, "check page " + url);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** True (and the screen closes with the result) when url is the callback address. */
    private boolean returnIfCallback(String url) {
        if (callback == null || url == null || !url.startsWith(callback) || isFinishing()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent data = new Intent();
        for (String name : uri.getQueryParameterNames()) {
            data.putExtra(name, uri.getQueryParameter(name));
        }
        setResult(Activity.RESULT_OK, data);
        finish();
        return true;
    }
}

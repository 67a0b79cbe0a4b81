// Stand-in for the Aliyun QR scanner screen (not served).
package com.aliyun.iot.ilop.page.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import standin.aliyun.Views;

// The camera is a text field; its button returns the text as the scanned code in the result extra
// "result".
public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.DKGRAY);

        // header: back container, then the title (the app restyles both)
        RelativeLayout header = new RelativeLayout(this);
        header.setId(View.generateViewId());
        LinearLayout back = new LinearLayout(this);
        back.setId(Views.id(this, "scanactivity_back_linearlayout"));
        back.addView(Views.text(this, null, "<", 18));
        back.setOnClickListener(v -> finish());
        header.addView(back);
        TextView title = Views.text(this, null, "Scan", 18);
        RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tp.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(title, tp);
        root.addView(header, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Views.dp(this, 48)));

        // the "camera": what is typed here is what the camera sees
        LinearLayout body = Views.column(this);
        body.addView(Views.text(this, null, "Camera view: type the code the camera sees", 14));
        EditText code = Views.edit(this, "standin_scan_code", "Code", false);
        body.addView(code);
        body.addView(Views.button(this, "standin_scan_ok", "Scan", v -> {
            String text = code.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, "No code found", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        }));
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bp.addRule(RelativeLayout.BELOW, header.getId());
        root.addView(body, bp);
        setContentView(root);
    }
}

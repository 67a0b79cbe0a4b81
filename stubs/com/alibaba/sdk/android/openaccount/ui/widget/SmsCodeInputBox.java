// Stand-in for the OpenAccount SDK's code input box (not served).
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import standin.aliyun.Views;

// The code field and a "send code" button that counts down 60 s after startTimer.
public class SmsCodeInputBox extends LinearLayout {
    protected InputBoxWithClear inputBoxWithClear;
    private final Button send;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;

    public SmsCodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inputBoxWithClear = new InputBoxWithClear(context, "standin_code", "Verification code");
        addView(inputBoxWithClear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = Views.button(context, "standin_send_code", "Send code", null);
        addView(send);
    }

    public void setOnSendClickListener(OnClickListener listener) {
        send.setOnClickListener(listener);
    }

    public void startTimer(Context context) {
        seconds = 60;
        send.setEnabled(false);
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seconds == 0) {
                    send.setEnabled(true);
                    send.setText("Send code");
                    return;
                }
                send.setText("Resend (" + seconds-- + "s)");
                handler.postDelayed(this, 1000);
            }
        });
    }

    public String getCode() {
        return inputBoxWithClear.getEditText().getText().toString().trim();
    }
}

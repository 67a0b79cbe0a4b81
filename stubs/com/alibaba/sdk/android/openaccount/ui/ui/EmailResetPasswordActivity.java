// Stand-in for the OpenAccount SDK's reset-password screen (not served), built in code.
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.ui.widget.InputBoxWithClear;
import com.alibaba.sdk.android.openaccount.ui.widget.SmsCodeInputBox;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.aliyun.Views;

// The e-mail, a hint, a code box whose button calls the goCheckEmail hook (the app sends the code),
// the new password and "Reset", which changes it in the stand-in cloud.
public abstract class EmailResetPasswordActivity extends Activity {
    protected InputBoxWithClear mailInputBox;
    protected SmsCodeInputBox checkCodeInputBox;
    protected TextView mHintTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = Views.column(this);
        page.addView(Views.text(this, null, "Reset password", 20));
        mailInputBox = new InputBoxWithClear(this, "standin_email", "E-mail");
        page.addView(mailInputBox);
        mHintTextView = Views.text(this, null, "We will e-mail you a verification code", 14);
        page.addView(mHintTextView);
        checkCodeInputBox = new SmsCodeInputBox(this, null);
        checkCodeInputBox.setOnSendClickListener(v -> goCheckEmail(null, null, null));
        page.addView(checkCodeInputBox);
        EditText password = Views.edit(this, "standin_password", "New password", true);
        page.addView(password);
        page.addView(Views.button(this, "standin_submit", "Reset", v -> {
            Map<String, Object> params = new HashMap<>();
            params.put("email", mailInputBox.getEditText().getText().toString());
            params.put("code", checkCodeInputBox.getCode());
            params.put("password", password.getText().toString());
            Result<JSONObject> result = RpcUtils.invokeWithRiskControlInfo("resetPasswordByEmailRequest", params, "resetpassword");
            ToastUtils.toast(this, result.message, result.code);
            if (result.code == 1) {
                finish();
            }
        }));
        setContentView(page);
    }

    /** The slider check page the app opens on code 26053 returns its values: the code is asked for again with them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.NO_CAPTCHA_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            goCheckEmail(data.getStringExtra("csessionid"), data.getStringExtra("nctoken"), data.getStringExtra("sig"));
        }
    }

    /** Sends the verification code to the e-mail address (captcha values are null on a plain request). */
    protected abstract void goCheckEmail(String csessionid, String nctoken, String sig);
}

// Stand-in for the OpenAccount SDK's e-mail registration screen (not served), built in code.
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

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

// The e-mail, a code box whose button calls the checkEmail hook (the app sends the code), a
// password and "Register", which creates the account in the stand-in cloud.
public abstract class EmailRegisterActivity extends Activity {
    protected InputBoxWithClear mailInputBox;
    protected SmsCodeInputBox emailCodeInputBox;
    protected String emailUrl;
    protected String smsCheckTrustToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = Views.column(this);
        page.addView(Views.text(this, null, "Create an account", 20));
        mailInputBox = new InputBoxWithClear(this, "standin_email", "E-mail");
        page.addView(mailInputBox);
        emailCodeInputBox = new SmsCodeInputBox(this, null);
        emailCodeInputBox.setOnSendClickListener(v -> checkEmail(null, null, null));
        page.addView(emailCodeInputBox);
        EditText password = Views.edit(this, "standin_password", "Password", true);
        page.addView(password);
        page.addView(Views.button(this, "standin_submit", "Register", v -> {
            Map<String, Object> params = new HashMap<>();
            params.put("email", mailInputBox.getEditText().getText().toString());
            params.put("code", emailCodeInputBox.getCode());
            params.put("password", password.getText().toString());
            Result<JSONObject> result = RpcUtils.invokeWithRiskControlInfo("registerByEmailRequest", params, "register");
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
            checkEmail(data.getStringExtra("csessionid"), data.getStringExtra("nctoken"), data.getStringExtra("sig"));
        }
    }

    /** Sends the verification code to the e-mail address (captcha values are null on a plain request). */
    protected abstract void checkEmail(String csessionid, String nctoken, String sig);
}

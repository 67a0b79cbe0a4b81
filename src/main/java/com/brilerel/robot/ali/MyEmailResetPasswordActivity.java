/*
 * Replaces the open-account SDK's email password-reset request with a local task and clears the
 * window's translucent bar flags after the parent's onCreate. goCheckEmail receives the
 * slider-verification values and starts MyTaskWithToastMessage. In the background, asyncExecute
 * sends the typed email plus any non-empty verification values over RPC. onPostExecute rewrites
 * the message for codes 26053 and 0, and the failure hook opens a web verification page only when
 * code 26053 arrives with check-code data.
 */
package com.brilerel.robot.ali;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.ui.EmailResetPasswordActivity;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.brilerel.robot.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyEmailResetPasswordActivity extends EmailResetPasswordActivity {
    String TAG = MyEmailResetPasswordActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TRANSPARENT();
    }

    // Clear the translucent status and navigation bar flags
    protected final void TRANSPARENT() {
        Window window = getWindow();
        int flagsToClear = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        window.clearFlags(flagsToClear);
    }

    @Override
    protected void goCheckEmail(String csessionid, String nctoken, String sig) {
        // A new task is built on every call because the three verification values are fixed per
        // task instance.
        new MyTaskWithToastMessage(this, csessionid, nctoken, sig).execute();
    }

    class MyTaskWithToastMessage extends TaskWithToastMessage<SendEmailResult> {
        private String nocaptchaToken;
        private String sessionId;
        private String signature;

        /**
         * 构造函数
         *
         * @param context 被依赖的Activity
         */
        public MyTaskWithToastMessage(Activity context, String csessionid, String nctoken, String sig) {
            super(context);
            this.sessionId = csessionid;
            this.nocaptchaToken = nctoken;
            this.signature = sig;
        }

        @Override
        protected SendEmailResult parseData(JSONObject rawData) {
            SendEmailResult sendEmailResult = new SendEmailResult();
            sendEmailResult.email = rawData.optString("email");
            sendEmailResult.emailToken = rawData.optString("emailToken");

            // checkCodeResult stays null when the reply lacks that object, and doFailAfterToast
            // relies on that null to skip the verification page.
            JSONObject rawCheckCodeResult = rawData.optJSONObject("checkCodeResult");
            if (rawCheckCodeResult != null) {
                sendEmailResult.checkCodeResult = new CheckCodeResult();
                sendEmailResult.checkCodeResult.clientVerifyData = rawCheckCodeResult.optString("clientVerifyData");
                sendEmailResult.checkCodeResult.checkCodeId = rawCheckCodeResult.optString("checkCodeId");
                sendEmailResult.checkCodeResult.checkCodeUrl = rawCheckCodeResult.optString("checkCodeUrl");
            }

            return sendEmailResult;
        }

        @Override
        protected void doSuccessAfterToast(Result<SendEmailResult> result) {
            // On success the resend countdown starts, focus moves to the code field and the hint
            // text is hidden.
            checkCodeInputBox.startTimer(context);
            checkCodeInputBox.requestFocus();
            mHintTextView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void doFailAfterToast(Result<SendEmailResult> result) {
            // Only code 26053 together with check-code data opens the verification page; any other
            // failure does nothing further here.
            if (result.code == 26053 && result.data != null && result.data.checkCodeResult != null) {
                String baseUrl = "https://openaccount-os30.aliyun.com/login/h5/noCaptcha.htm";
                // Chinese locales get zh_CN and every other language gets en_US, so a device set
                // to fr yields lang=en_US.
                String lang = Locale.getDefault().getLanguage().equals("zh") ? "zh_CN" : "en_US";
                Uri.Builder builder = Uri.parse(baseUrl + "?appKey=YOUR_APP_KEY&lang=" + lang).buildUpon();
                Log.e(TAG, "doFailAfterToast var2 = " + builder.toString());
                builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");
                // The callback is also passed as an extra so the web activity can recognise it,
                // and the outcome comes back under NO_CAPTCHA_REQUEST_CODE.
                Intent intent = new Intent(MyEmailResetPasswordActivity.this, MyLoginDoubleCheckWebActivity.class);
                intent.putExtra("url", builder.toString());
                intent.putExtra("title", result.message);
                intent.putExtra("callback", "https://www.alipay.com/webviewbridge");
                startActivityForResult(intent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
            }
        }

        @Override
        protected Result<SendEmailResult> asyncExecute(Void... params) {
            Map parameters = new HashMap();
            // The field's editable text is stored as is, without converting it to a String.
            parameters.put("email", mailInputBox.getEditText().getText());
            parameters.put("actionType", "sdk_email_reset_password");

            // sig, nctoken and csessionid are added only when non-empty, so a request without
            // slider data carries just email and actionType.
            if (!TextUtils.isEmpty(signature)) {
                parameters.put("sig", signature);
            }
            if (!TextUtils.isEmpty(nocaptchaToken)) {
                parameters.put("nctoken", nocaptchaToken);
            }
            if (!TextUtils.isEmpty(sessionId)) {
                parameters.put("csessionid", sessionId);
            }
            // The RPC is sent with risk-control information attached, and the reply is turned into
            // a Result by parseJsonResult.
            return parseJsonResult(RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", parameters, "emailsendtoken"));
        }

        @Override
        protected void onPostExecute(Result<SendEmailResult> result) {
            Log.e(TAG, "onPostExecute result.code = " + result.code + " result.message = " + result.message);
            // Messages are replaced before super.onPostExecute handles the result: 26053 gets the
            // slide-verification text, 0 gets the email string, and other codes keep the server
            // message.
            switch (result.code) {
                case 26053:
                    result.message = getString(R.string.need_slide_verification);
                    break;
                case 0:
                    result.message = getString(R.string.ali_sdk_opneaccount_email_null);
                    break;
                default:
                    break;
            }
            super.onPostExecute(result);
        }
    }
}

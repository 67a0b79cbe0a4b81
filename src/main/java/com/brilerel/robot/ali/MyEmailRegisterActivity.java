/*
 * Customizes an email registration screen from an account SDK by replacing its email check with
 * its own request task. checkEmail starts MySendEmailTask, which posts the entered email and any
 * slider-verification tokens over RPC and parses the JSON reply. On success, the task saves the
 * returned email and starts the code-input timer. On failure code 26053, it keeps the trust token
 * and can open a web verification screen for a result. Codes 0 and 7000 get app-specific messages
 * before the base handling runs.
 */
package com.brilerel.robot.ali;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.sdk.android.openaccount.model.CheckCodeResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.ui.RequestCode;
import com.alibaba.sdk.android.openaccount.ui.model.SendEmailResult;
import com.alibaba.sdk.android.openaccount.ui.task.TaskWithToastMessage;
import com.alibaba.sdk.android.openaccount.ui.ui.EmailRegisterActivity;
import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;
import com.brilerel.robot.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyEmailRegisterActivity extends EmailRegisterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TRANSPARENT();
    }
    /**
     * Runs after super.onCreate, so the window the base activity has set up is the one whose flags
     * get cleared.
     */
    protected final void TRANSPARENT() {
        Window window = getWindow();
        // 清除半透明状态栏和导航栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void checkEmail(String csessionid, String nctoken, String sig) {
        // A new task is built on every call, so the tokens from this verification attempt go with
        // this request only.
        MySendEmailTask task = new MySendEmailTask(this, csessionid, nctoken, sig);
        task.execute();
    }



    /**
     * 发送邮件请求
     */
    class MySendEmailTask extends TaskWithToastMessage<SendEmailResult> {

        /**
         * Tokens from the caller's verification step, fixed at construction; asyncExecute sends
         * each one only when it is non-empty.
         */
        private String mSig;
        private String mCSessionId;
        private String mNocToken;

        public MySendEmailTask(Activity context, String csessionid, String nctoken, String sig) {
            super(context);
            this.mCSessionId = csessionid;
            this.mSig = sig;
            this.mNocToken = nctoken;
        }

        @Override
        protected SendEmailResult parseData(JSONObject resultObject) {
            SendEmailResult data = new SendEmailResult();
            // optString yields an empty string for missing keys. checkCodeResult stays null when
            // the object is absent, and doFailAfterToast checks that before opening the web check.
            data.email = resultObject.optString("email");
            data.smsCheckTrustToken = resultObject.optString("smsCheckTrustToken");
            JSONObject checkCodeObject = resultObject.optJSONObject("checkCodeResult");
            if (checkCodeObject != null) {
                data.checkCodeResult = new CheckCodeResult();
                data.checkCodeResult.clientVerifyData = checkCodeObject.optString("clientVerifyData");
                data.checkCodeResult.checkCodeId = checkCodeObject.optString("checkCodeId");
                data.checkCodeResult.checkCodeUrl = checkCodeObject.optString("checkCodeUrl");
            }
            return data;
        }

        @Override
        protected void doSuccessAfterToast(Result<SendEmailResult> result) {
            SendEmailResult data = result.data;
            if (data != null) {
                // The email comes from the server reply, not from the input box, when the reply
                // has data; the timer and focus still start when data is null.
                emailUrl = result.data.email;
            }
            emailCodeInputBox.startTimer(this.context);
            emailCodeInputBox.requestFocus();
        }

        @Override
        protected void onPostExecute(Result<SendEmailResult> result) {
            if (result!=null && result.code == 0) {
                // Messages are replaced before the call to super.onPostExecute, so the base
                // handling gets the edited result; any other code keeps the server's message.
                result.message = getString(R.string.ali_sdk_opneaccount_email_null);
            } else if (result!=null && result.code == 7000) {
                result.message = getString(R.string.ali_sdk_openaccount_email_wrong);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void doFailAfterToast(Result<SendEmailResult> result) {
            if (result != null && result.code == 26053) {
                // The trust token is kept in the inherited field even when no checkCodeResult came
                // back, in which case no web screen is opened.
                smsCheckTrustToken = result.data.smsCheckTrustToken;
                if (result.data.checkCodeResult != null) {
                    String url = "https://openaccount-os30.aliyun.com/login/h5/noCaptcha.htm?appKey=YOUR_APP_KEY&lang=%s";
                    String language = Locale.getDefault().getLanguage();
                    // Any locale whose language is zh gets zh_CN; every other language falls back
                    // to en_US.
                    if (language.equals("zh")) {
                        url = String.format(url, "zh_CN");
                    } else {
                        url = String.format(url, "en_US");
                    }
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    builder.appendQueryParameter("callback", "https://www.alipay.com/webviewbridge");
                    Intent intent = new Intent(MyEmailRegisterActivity.this, MyLoginDoubleCheckWebActivity.class);
                    intent.putExtra("url", builder.toString());
                    intent.putExtra("title", result.message);
                    intent.putExtra("callback", "https://www.alipay.com/webviewbridge");
                    // The result returns through NO_CAPTCHA_REQUEST_CODE to the activity's result
                    // handling, which this class inherits.
                    startActivityForResult(intent, RequestCode.NO_CAPTCHA_REQUEST_CODE);
                }
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                // With a message, the toast also carries the result code; with no result or an
                // empty message, a generic system-error toast is shown.
                ToastUtils.toast(MyEmailRegisterActivity.this, result.message,result.code);
            } else {
                ToastUtils.toastSystemError(MyEmailRegisterActivity.this);
            }
        }

        @Override
        protected boolean toastMessageRequired(Result<SendEmailResult> result) {
            if (result.code == 26053) {
                // 无痕验证不需要toast
                return false;
            }
            return true;
        }

        @Override
        protected Result<SendEmailResult> asyncExecute(Void... voids) {
            Map<String, Object> param = new HashMap<String, Object>();

            CharSequence email = mailInputBox.getEditText().getText();

            param.put("email", email);
            param.put("actionType", "sdk_email_activation");
            if (!TextUtils.isEmpty(mSig)) {

                param.put("sig", mSig);
            }
            if (!TextUtils.isEmpty(mCSessionId)) {
                param.put("csessionid", mCSessionId);
            }

            if (!TextUtils.isEmpty(mNocToken)) {
                param.put("nctoken", mNocToken);
            }

            // Clears any token left from an earlier 26053 failure before the new request, so a
            // stale token never sits beside a fresh reply.
            smsCheckTrustToken = "";
            Result<JSONObject> jsonResult = RpcUtils.invokeWithRiskControlInfo("sendEmailTokenRequest", param,
                    "emailsendtoken");

            // parseJsonResult turns the RPC envelope into a typed Result, using parseData above
            // for the payload.
            return parseJsonResult(jsonResult);
        }

    }
}

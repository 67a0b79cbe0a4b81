/*
 * Runs the second step of email sign-up or password reset. The user requests an emailed
 * verification code, types it with a new password, and the code is checked with the cloud account
 * manager before the screen either registers the account or resets the password and then opens
 * MainActivity. The IS_RESETPW extra chooses which of the two flows runs and swaps the labels to
 * match. A timestamp saved in SpUtils under the email plus "lastClickTime" drives a 60-second
 * resend cooldown. onResume rebuilds that cooldown into a visible countdown, so it still applies
 * after leaving and returning. All account calls are asynchronous, and the entered code and
 * password are kept in fields so the register or reset call can reuse them after verification.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACAccountMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.Constants;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
    private final String TAG = RegisterActivity2.class.getSimpleName();
    private Button bt_register;
    private TextView tv_gainCode;
    private TextView tv_title;
    private EditText et_code, et_pass;
    private ImageView image_back;
    private String str_code, str_pass, str_email;
    private ACAccountMgr accountMgr;
    /**
     * Comes from the IS_RESETPW extra and stays false when no extras were passed. It selects the
     * reset path and labels instead of the register ones.
     */
    private boolean isResetPw;
    /**
     * Becomes true only after a send succeeds in this instance. Until then onClick skips the
     * cooldown check, even if a recent timestamp is already stored.
     */
    private boolean isGetCodeSuc;
    private Context context;
    /**
     * Passed to checkVerifyCode so that its success callback knows whether to call register or
     * resetPasw.
     */
    private final int REGISTER = 3;
    private final int RESETPASS = 4;
    private CountDownTimer timer;
    private boolean isStopped;
    /**
     * The part of the 60-second cooldown that is still left, in milliseconds, as computed by
     * setTimer.
     */
    private long surplusTime;
    private long lastClickTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        initView();
    }

    /**
     * Without extras the email stays null. A tap on the get-code label then still stores a
     * timestamp but sends nothing, because getVerifyCode is guarded by an empty check.
     */
    private void initView() {
        context = this;
        isStopped = false;
        accountMgr = AC.accountMgr();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isResetPw = bundle.getBoolean("IS_RESETPW");
            str_email = bundle.getString("str_email");
        }

        image_back = (ImageView) findViewById(R.id.image_back);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pass = (EditText) findViewById(R.id.et_pass);
        et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tv_gainCode = (TextView) findViewById(R.id.tv_gainCode);
        tv_title = (TextView) findViewById(R.id.tv_title);
        bt_register = (Button) findViewById(R.id.bt_connect);

        // Only the reset flow relabels the button, title and hint; the register flow keeps the
        // layout's own text.
        if (isResetPw) {
            bt_register.setText(getString(R.string.register2_aty_reset_pw));
            tv_title.setText(getString(R.string.register2_aty_reset_pw));
            et_pass.setHint(getString(R.string.reset_pasw_hint));
        }

        et_pass.addTextChangedListener(new MyTextWatcher());
        image_back.setOnClickListener(this);
        tv_gainCode.setOnClickListener(this);
        bt_register.setOnClickListener(this);

    }

    /**
     * Limits the password field to charMaxNum (18) characters. When an edit pushes the length past
     * the limit, it shows a toast and deletes the character that ends at the cursor. For example,
     * with 19 characters and the cursor after the last one, delete(18, 19) leaves 18. Writing the
     * text back fires the watcher again, but the length is now 18, so nothing more is trimmed.
     */
    public class MyTextWatcher implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 18;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the text passed in before the edit; afterTextChanged compares its length with
            // charMaxNum.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_pass.getSelectionStart();
            editEnd = et_pass.getSelectionEnd();
            if (temp.length() > charMaxNum) {
                ToastUtils.showToast(context, getString(R.string.login_pasw_limit));
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                et_pass.setText(s);
                et_pass.setSelection(tempSelection);
            }
        }
    }

    /**
     * Calls setTimer so the countdown that onStop cancelled is rebuilt from the stored timestamp.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTimer();
    }

    /**
     * Rebuilds the resend countdown from the stored request time. If the code was requested 25 s
     * ago, surplusTime is 60000 - 25000 = 35000 ms, and the label counts 35, 34, ... by whole
     * seconds, using integer division of the tick value. When no timestamp is stored (0 or less),
     * or 60 s or more have passed, the label is left as it is.
     */
    private void setTimer() {
        //上次虾米的时间与现在的时间差--->倒数计时(秒)
        long lastTime = SpUtils.getLong(context, str_email + "lastClickTime");
        if (lastTime <= 0) {
            return;
        }
        if ((System.currentTimeMillis() - lastTime) < 60000) {
            surplusTime = 60000 - (System.currentTimeMillis() - lastTime);
            // Cancels any earlier countdown so that two timers never write to the same label.
            if (timer != null) timer.cancel();
            timer = new CountDownTimer(surplusTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tv_gainCode.setText(getString(R.string.register2_aty_remain_time, millisUntilFinished / 1000 + ""));
                }

                @Override
                public void onFinish() {
                    tv_gainCode.setText(getString(R.string.register2_aty_obtain_code));
                    tv_gainCode.setClickable(true);
                }
            };
            timer.start();
        }
    }

    /**
     * Starts a full 60-second countdown. It is called only once a send has succeeded, so the
     * visible wait starts from that confirmation.
     */
    private void initTimer() {
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_gainCode.setText(getString(R.string.register2_aty_remain_time, millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                tv_gainCode.setText(getString(R.string.register2_aty_obtain_code));
                tv_gainCode.setClickable(true);
            }
        };
        timer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_gainCode:
                // The stored timestamp blocks a resend only after a successful send in this
                // instance. If the last request was 40 s ago, 40000 < 60000, so the toast is shown
                // and nothing is sent.
                if (isGetCodeSuc) {
                    lastClickTime = SpUtils.getLong(context, str_email + "lastClickTime");
                    if ((System.currentTimeMillis() - lastClickTime) < 60000) {
                        ToastUtils.showToast(context, getString(R.string.register_aty_no));
                        return;
                    }
                }
                // Saves the timestamp before the request completes. A send that fails still opens
                // a stored 60-second window, which setTimer shows on the next resume.
                SpUtils.saveLong(this, str_email + "lastClickTime", System.currentTimeMillis());
                if (!TextUtils.isEmpty(str_email)) {
                    getVerifyCode(str_email);
                }
                break;

            // Checks run in order: code present, password present, then trimmed password length
            // from 6 to 18. A 5-character password such as "abc12" stops here with a toast. Only
            // after all three pass is the code sent for verification.
            case R.id.bt_connect:
                str_code = et_code.getText().toString().trim();
                str_pass = et_pass.getText().toString().trim();
                if (TextUtils.isEmpty(str_code)) {
                    ToastUtils.showToast(context, getString(R.string.register2_aty_code_empty));
                    return;
                }

                if (TextUtils.isEmpty(str_pass)) {
                    ToastUtils.showToast(context, getString(R.string.register2_aty_set_code));
                    return;
                }

                if (str_pass.length() < 6 || str_pass.length() > 18) {
                    ToastUtils.showToast(context, getString(R.string.reg_aty_error_char));
                    return;
                }

                if (!isResetPw) {
                    checkVerifyCode(str_code, REGISTER);
                } else {
                    checkVerifyCode(str_code, RESETPASS);
                }

                break;
        }
    }

    /**
     * Sends the code to the email in Constants.EMAIL_MODE. On success it starts the countdown and
     * sets isGetCodeSuc. On failure it logs the error and shows one message for error code 3004
     * and a generic failure message for any other code.
     */
    private void getVerifyCode(String str_email) {
        accountMgr.sendVerifyCode(str_email, Constants.EMAIL_MODE, new VoidCallback() {
            @Override
            public void success() {
                initTimer();
                isGetCodeSuc = true;
                ToastUtils.showToast(context, getString(R.string.register2_aty_obtain_suc));
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "getVerifyCode error:" + e.toString());
                if (e.getErrorCode() == 3004) {
                    ToastUtils.showToast(context, getString(R.string.register2_aty_code_send));
                } else {
                    ToastUtils.showToast(context, getString(R.string.rg_aty_gain_fail));
                }
            }
        });
    }

    /**
     * Verifies the code against str_email. A false result shows the wrong-code toast and stops
     * there. A true result dispatches on tag. register and resetPasw read str_pass and str_code
     * from the fields, so onClick must have filled them before this call.
     */
    public void checkVerifyCode(final String code, final int tag) {
        accountMgr.checkVerifyCode(str_email, code, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean isVerified) {

                if (isVerified) {
                    if (tag == REGISTER) {
                        register();
                    }
                    if (tag == RESETPASS) {
                        resetPasw();
                    }
                } else {
                    ToastUtils.showToast(context, getString(R.string.register2_aty_code_wrong));
                }
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "checkVerifyCode error:" + e.toString());
                ToastUtils.showErrorToast(context,e.getErrorCode());
            }
        });
    }

    /**
     * Sends the email, the new password and the verified code. On success it shows a toast and
     * opens MainActivity. On failure it logs the error and shows a reset-failed toast.
     */
    private void resetPasw() {
        accountMgr.resetPassword(str_email, str_pass, str_code, new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo userinfo) {
                ToastUtils.showToast(context, getString(R.string.register2_aty_reset_suc));
                gotoMain();
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "resetPasw error:" + e.toString());
                ToastUtils.showToast(context, getString(R.string.register2_aty_reset_fail));
            }
        });
    }

    /**
     * Registers with the email, the password and the code; the second and fourth arguments are
     * passed as empty strings. The result is handled the same way as in resetPasw.
     */
    public void register() {
        accountMgr.register(str_email, "", str_pass, "", str_code, new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo userinfo) {
                ToastUtils.showToast(context, getString(R.string.rg_aty_rg_suc));
                gotoMain();
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "register error:" + e.toString());
                ToastUtils.showToast(context, getString(R.string.rg_aty_rg_fail));
            }

        });
    }

    /**
     * Starts MainActivity but does not finish this activity or clear the back stack.
     */
    public void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Stops the countdown while the screen is hidden; onResume rebuilds it from the stored
     * timestamp.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) timer.cancel();
    }

}

/*
 * Signs the user in with email and password through AC.accountMgr(). A login tap validates the
 * input locally, calls checkExist, and logs in only on a true result, finishing the activity on
 * success; each failing step shows a toast. The reset and register links both open
 * RegisterActivity1, with IS_RESETPW choosing between the two, and a TextWatcher keeps the
 * password at most 18 characters.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = LoginActivity.class.getSimpleName();
    private ImageView image_back, image_show_pass;
    private EditText et_account, et_password;
    private TextView tv_register, tv_forget;
    private Button bt_login;
    private Context context;
    /**
     * Account and password as read on the last login tap; the checkExist callback reads these
     * fields, not its own argument.
     */
    private String str_account, str_passWord;
    public static final String MODE = "mode_reset";
    /**
     * Intent extra key: true when RegisterActivity1 opens for password reset, false for
     * registration.
     */
    public static final String IS_RESETPW = "IS_RESETPW";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        context = this;
        image_back = (ImageView) findViewById(R.id.image_back);
        image_show_pass = (ImageView) findViewById(R.id.image_show_pass);
        et_account = (EditText) findViewById(R.id.tv_ssid);
        et_password = (EditText) findViewById(R.id.et_password);
        // The field starts masked; the eye toggle swaps between this and showing the text.
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        tv_forget = (TextView) findViewById(R.id.tv_resetPw);
        tv_register = (TextView) findViewById(R.id.tv_register);
        bt_login = (Button) findViewById(R.id.bt_login);
        et_password.addTextChangedListener(new MyTextWatcher());
        image_back.setOnClickListener(this);
        image_show_pass.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        bt_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_show_pass:
                // The cursor position is saved before the transformation method is swapped and
                // restored afterwards, so toggling visibility does not move the caret.
                int index = et_password.getSelectionStart();
                boolean selected = !image_show_pass.isSelected();
                image_show_pass.setSelected(selected);
                if (selected) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_password.setSelection(index);
                break;
            case R.id.tv_resetPw:
                Intent intent1 = new Intent(this, RegisterActivity1.class);
                intent1.putExtra(IS_RESETPW, true);
                startActivity(intent1);
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterActivity1.class);
                intent.putExtra(IS_RESETPW, false);
                startActivity(intent);
                break;
            case R.id.bt_login:
                str_account = et_account.getText().toString().trim();
                str_passWord = et_password.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty account, not an email
                // by UserUtils.isEmail, empty password, then a trimmed length outside 6 to 18. For
                // example, a 5-character password shows reg_aty_error_char.
                if (TextUtils.isEmpty(str_account)) {
                    ToastUtils.showToast(context, getString(R.string.login_aty_input_email));
                } else if (!UserUtils.isEmail(str_account)) {
                    ToastUtils.showToast(context, getString(R.string.register1_aty_email_wrong));
                } else if (TextUtils.isEmpty(str_passWord)) {
                    ToastUtils.showToast(context, getString(R.string.login_aty_input_pw));
                } else if (str_passWord.length() < 6 || str_passWord.length() > 18) {
                    ToastUtils.showToast(context, getString(R.string.reg_aty_error_char));
                } else {
                    //验证邮箱是否存在
                    checkExist(str_account);
                }

                break;
            default:
                break;

        }
    }

    /**
     * 验证邮箱是否存在
     *
     * @param account
     */
    private void checkExist(String account) {
        AC.accountMgr().checkExist(account, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                // A true result moves on to login with the fields saved at tap time; false shows
                // the unknown-address toast, and a failed call shows the toast for its error code.
                if (aBoolean) {
                    toLogin(str_account, str_passWord);
                } else {
                    ToastUtils.showToast(context, getString(R.string.register1_aty_unknow_address));
                }
            }

            @Override
            public void error(ACException e) {
                ToastUtils.showErrorToast(context, e.getErrorCode());
            }
        });
    }

    /**
     * 账号密码登录验证后的返回页面
     *
     * @param account
     * @param passWord
     */
    private void toLogin(String account, String passWord) {
        AC.accountMgr().login(account, passWord, new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo userInfo) {
                ToastUtils.showToast(context, getString(R.string.login_success));
                // On success the activity finishes, returning to whatever started it.
                finish();
            }

            @Override
            public void error(ACException e) {
                MyLog.e(TAG, "error:" + e.toString());
                // Only error code 3504 reaches the user, as the wrong-password message; other
                // failures are only logged.
                if (e.getErrorCode() == 3504) {
                    ToastUtils.showToast(context, getString(R.string.login_pasw_wrong));
                }
            }
        });
    }

    /**
     * Limits the password field to charMaxNum characters by removing the last typed character when
     * the text grows past it.
     */
    public class MyTextWatcher implements TextWatcher {
        private final int charMaxNum = 18;

        private CharSequence temp;
        private int editStart, editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the text reference given before the edit; its length is checked in
            // afterTextChanged.
            temp = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_password.getSelectionStart();
            editEnd = et_password.getSelectionEnd();
            // Over 18 characters, the character just before the cursor is deleted: typing a 19th
            // character at the end, with the cursor at 19, removes index 18.
            if (temp.length() > charMaxNum) {
                ToastUtils.showToast(context, getString(R.string.login_pasw_limit));
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                et_password.setText(s);
                et_password.setSelection(tempSelection);

            }
        }

    }
}

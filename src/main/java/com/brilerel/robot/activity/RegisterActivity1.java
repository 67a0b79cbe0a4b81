/*
 * Collects an email for either sign-up or password reset, chosen by the IS_RESETPW extra, and
 * checks it with the cloud account manager before moving to RegisterActivity2. In reset mode the
 * two agreement radio buttons and their links are hidden and the title changes; in sign-up mode
 * both agreements must be ticked. The next button validates in a fixed order. register or resetPw
 * then shows a loading dialog, asks whether the account exists, and forwards the email and mode
 * only when the answer fits the flow.
 */
package com.brilerel.robot.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.DialogUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

/**
 * 注册或重置密码-输入邮箱账号
 */

public class RegisterActivity1 extends BaseActivity implements View.OnClickListener {

    private final String TAG = RegisterActivity1.class.getSimpleName();
    private ImageView image_back;
    private EditText et_email;
    private Button bt_next;
    private Context context;
    private Dialog dialog;
    private String str_email;
    private boolean isResetPw;
    private RadioButton radioBt, radio_btn;
    private TextView tv_protocol, tv_title, tv_protocol2;
    /**
     * These flags mirror radioBt and radio_btn. onClick toggles each button from its flag, so a
     * standalone RadioButton, which on its own would stay checked once clicked, can be unticked.
     */
    private boolean isChecked, isCheckeds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // Created after initView because initView is where context is assigned; before that it is
        // null.
        dialog = DialogUtils.createLoadingDialog_(context);
    }

    private void initView() {
        context = this;
        //是否重置密码
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras isResetPw stays false, so the page defaults to sign-up.
            isResetPw = bundle.getBoolean("IS_RESETPW");
        }
        image_back = (ImageView) findViewById(R.id.image_back);
        et_email = (EditText) findViewById(R.id.tv_ssid);
        bt_next = (Button) findViewById(R.id.bt_next);
        radioBt = (RadioButton) findViewById(R.id.radioBt);
        radio_btn = (RadioButton) findViewById(R.id.radio_btn);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        tv_protocol2 = (TextView) findViewById(R.id.tv_protocol2);
        tv_title= (TextView) findViewById(R.id.tv_title);
        if (isResetPw) {//如果是重置密码，隐藏协议相关信息
            radioBt.setChecked(false);
            radioBt.setVisibility(View.GONE);
            radio_btn.setChecked(false);
            radio_btn.setVisibility(View.GONE);
            tv_protocol.setVisibility(View.GONE);
            tv_protocol2.setVisibility(View.GONE);
            tv_title.setText(getString(R.string.register2_aty_reset_pw));
            // Both modes mark the next button selected; it is the validation in onClick, not the
            // button state, that blocks progress.
            bt_next.setSelected(true);
        } else {//注册
            bt_next.setSelected(true);
        }
        image_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        radioBt.setOnClickListener(this);
        radio_btn.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        tv_protocol2.setOnClickListener(this);

        // The flags start from the layout's initial checked state and afterwards change only in
        // onClick.
        isChecked=radioBt.isChecked();
        isCheckeds=radio_btn.isChecked();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.image_back:
                finish();
                break;

            case R.id.radio_btn:
                // By the time this runs, the click has already checked the button. Setting it from
                // the inverted flag keeps it checked when the flag was false, or clears it when
                // the flag was true, so a second click unticks it.
                radio_btn.setChecked(!isCheckeds);
                isCheckeds=!isCheckeds;
                break;

            case R.id.radioBt:
                radioBt.setChecked(!isChecked);
                isChecked=!isChecked;
                break;

            case R.id.tv_protocol:
                Intent i = new Intent(RegisterActivity1.this, ProtocolActivity.class);
                startActivity(i);
                break;

            case R.id.tv_protocol2:
                Intent j = new Intent(RegisterActivity1.this, Protocol2Activity.class);
                startActivity(j);
                break;

            case R.id.bt_next:
                str_email = et_email.getText().toString();

                // Checks run in order: empty, then malformed, then reset mode skips both agreement
                // checks, then each agreement must be ticked. For example, a valid email with only
                // radioBt ticked shows the second-agreement toast.
                if (TextUtils.isEmpty(str_email)) {
                    ToastUtils.showToast(context, getString(R.string.login_aty_input_email));

                } else if (!UserUtils.isEmail(str_email)) {
                    ToastUtils.showToast(context, getString(R.string.register1_aty_email_wrong));

                } else if (isResetPw) {
                    resetPw();

                } else if (!isChecked){
                    ToastUtils.showToast(context,getString(R.string.reg_aty_user_protocol));

                }else if (!isCheckeds){
                    ToastUtils.showToast(context,getString(R.string.reg_aty_user_protocol2));

                }else {
                    register();
                }

                break;


        }
    }


    /**
     * Sign-up goes on only for an address with no account. When checkExist returns true the page
     * stops with a toast; when it returns false the page opens RegisterActivity2 in sign-up mode
     * with the email.
     */
    public void register() {
        dialog.show();
        AC.accountMgr()
                .checkExist(
                        str_email,
                        new PayloadCallback<Boolean>() {
                            @Override
                            public void success(Boolean result) {
                                // The dialog is dismissed in both callbacks so that neither
                                // outcome leaves it on screen.
                                dialog.dismiss();
                                if (result) {
                                    ToastUtils.showToast(context, getString(R.string.register1_aty_email_registered));

                                } else {
                                    Intent intent = new Intent(context, RegisterActivity2.class);
                                    intent.putExtra("str_email", str_email);
                                    intent.putExtra("IS_RESETPW", false);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void error(ACException exception) {
                                dialog.dismiss();
                                // The lookup error is shown by its code, and the user stays on
                                // this page to try again.
                                ToastUtils.showErrorToast(context, exception.getErrorCode());
                            }
                        });
    }

    /**
     * The inverse of register: reset continues only when checkExist reports the account exists,
     * and then opens RegisterActivity2 with IS_RESETPW true.
     */
    public void resetPw() {
        dialog.show();
        AC.accountMgr()
                .checkExist(
                        str_email,
                        new PayloadCallback<Boolean>() {
                            @Override
                            public void success(Boolean result) {
                                dialog.dismiss();
                                if (!result) {
                                    // An unknown address stops the reset here with a toast, and no
                                    // next page is opened.
                                    ToastUtils.showToast(context, getString(R.string.register1_aty_unknow_address));
                                } else {
                                    Intent intent = new Intent(context, RegisterActivity2.class);
                                    intent.putExtra("str_email", str_email);
                                    intent.putExtra("IS_RESETPW", true);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void error(ACException exception) {
                                dialog.dismiss();
                                ToastUtils.showErrorToast(context, exception.getErrorCode());
                            }
                        });
    }

}

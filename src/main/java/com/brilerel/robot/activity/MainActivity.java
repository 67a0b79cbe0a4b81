/*
 * Hosts the two main tabs, a device page and a personal page, as fragments that both stay added to
 * one container and are switched by hiding one and showing the other. initView marks the device
 * tab as selected and initFragment shows its fragment; after that, transformUi keeps the icons,
 * labels, title, add button and visible fragment in step through the shared current field. The add
 * button either forces a new login or moves on to device setup, depending on the stored token flag
 * and Wi‑Fi. A share code returned to onActivityResult is sent as a bind request, and the result
 * is shown as a toast.
 */
package com.brilerel.robot.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.WeakHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.fragment.DeviceFragment;
import com.brilerel.robot.fragment.PersonalFragment;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserGuideUtil;
import com.brilerel.robot.utils.WifiUtils;

import java.util.HashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = MainActivity.class.getSimpleName();

    public static final String DEV_FRAGMENT_TAG = "DeviceFragment";
    public static final String PER_FRAGMENT_TAG = "PersonalFragment";

    Context context;

    ImageView image_device;
    ImageView image_personal;
    ImageView image_add;

    TextView tv_device;
    TextView tv_personal;
    TextView tv_title;

    /**
     * Resource id of the selected tab, or -1 until initView sets it to R.id.rl_device; transformUi
     * compares against it to ignore taps on the tab already shown.
     */
    int current = -1;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows the toast instead of exiting.
     */
    long exitTime = 0;

    FragmentManager fm;
    DeviceFragment deviceFragment;
    PersonalFragment personalFragment;
    /**
     * Login and bind callbacks post their UI work through this handler, so it is queued instead of
     * run inside the SDK callback.
     */
    WeakHandler wh = new WeakHandler();

    /**
     * Reused for every request; onActivityResult clears it before filling it, so keys from an
     * earlier request never carry over.
     */
    HashMap<String, Object> params;
    RequestManager requestManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initFragment();
        //显示新手指引引导
        UserGuideUtil.showMainPageGuide(this, image_add);
        // Storage for the log capture: PermissionConsumer starts it, or says why it cannot
        new RxPermissions(this).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new PermissionConsumer(this));
    }


    /**
     * Neither super nor anything else writes to outState, so fragment state is not put in the
     * bundle and each recreation builds both tabs afresh in initFragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Both fragments are added in one transaction, with personalFragment hidden; switching tabs
     * later only toggles visibility, so neither fragment is recreated on a switch.
     */
    private void initFragment() {
        params = new HashMap<>();
        requestManager = new RequestManager();

        deviceFragment = new DeviceFragment();
        personalFragment = new PersonalFragment();

        fm = getSupportFragmentManager();


        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.container, deviceFragment, DEV_FRAGMENT_TAG);
        transaction.add(R.id.container, personalFragment, PER_FRAGMENT_TAG);
        transaction.hide(personalFragment).show(deviceFragment).commit();
    }


    private void initView() {
        context = this;

        RelativeLayout rl_dev = findViewById(R.id.rl_device);
        RelativeLayout rl_per = findViewById(R.id.rl_personal);

        image_device = findViewById(R.id.image_device);
        image_personal = findViewById(R.id.image_personal);
        image_add = findViewById(R.id.image_add);

        tv_device = findViewById(R.id.tv_device);
        tv_personal = findViewById(R.id.tv_personal);
        tv_title = findViewById(R.id.tv_title);

        rl_per.setOnClickListener(this);
        rl_dev.setOnClickListener(this);
        image_add.setOnClickListener(this);


        // This starting selection must match the fragment initFragment shows, because transformUi
        // works out the new state by flipping whatever current holds.
        image_device.setSelected(true);
        tv_device.setSelected(true);
        current = R.id.rl_device;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_device:
                transformUi(R.id.rl_device);
                break;

            case R.id.rl_personal:
                transformUi(R.id.rl_personal);
                break;

            case R.id.image_add:

                // A new login is forced when the stored flag marks the IoT token invalid or when
                // the SDK reports no session.
                if (SpUtils.getBoolean(context, Constants_.KEY_IoTToken_Invalid)
                        || !LoginBusiness.isLogin()) {
                    //token过期重新登陆
                    LoginBusiness.login(new ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            // Clearing the flag stops the next tap on the add button from forcing
                            // another login.
                            SpUtils.saveBoolean(context, Constants_.KEY_IoTToken_Invalid, false);
                            MyLog.e(TAG, "onLoginSuccess");
                            MyLog.e(TAG, "LoginBusiness.isLogin = " + LoginBusiness.isLogin());
                            // A fresh MainActivity is started through the handler with no delay,
                            // so the launch is queued instead of done inside the login callback.
                            wh.postDelayed(() -> {
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                            }, 0);
                        }

                        @Override
                        public void onLoginFailed(int i, String s) {
                            // A failed login is only logged; the user gets no message.
                            MyLog.e(TAG, "R.id.bt_login onLoginFailed s = " + s);
                        }
                    });
                } else {
                    // With Wi‑Fi connected the user goes straight to SelectActivity_; otherwise
                    // WifiActivity is opened first.
                    if (WifiUtils.isWifiConnected(context)) {
                        startActivity(new Intent(MainActivity.this, SelectActivity_.class));
                    } else {
                        startActivity(new Intent(this, WifiActivity.class));
                    }
                }
                break;
        }
    }


    /**
     * 切换主页面Tab
     *
     * @param resID Tab ID
     */
    public void transformUi(int resID) {

        FragmentTransaction transaction = fm.beginTransaction();

        // Tapping the tab that is already selected changes nothing.
        if (resID == current) {
            return;
        }

        // There are only two tabs, so the target is always the opposite of current. For example,
        // from the device tab isCurrentOnDevice is true, so the personal icon and label become
        // selected, the title becomes the personal-centre string, the add button is hidden, and
        // deviceFragment is swapped for personalFragment.
        boolean isCurrentOnDevice = current == R.id.rl_device;

        image_device.setSelected(!isCurrentOnDevice);
        image_personal.setSelected(isCurrentOnDevice);

        tv_device.setSelected(!isCurrentOnDevice);
        tv_personal.setSelected(isCurrentOnDevice);

        tv_title.setText(getString(!isCurrentOnDevice ? R.string.main_aty_my_dev : R.string.main_aty_per_center));
        image_add.setVisibility(isCurrentOnDevice ? View.GONE : View.VISIBLE);

        // current is updated before the commit, so the next call compares against the tab now
        // shown.
        current = resID;
        transaction.hide(!isCurrentOnDevice ? personalFragment : deviceFragment).show(isCurrentOnDevice ? personalFragment : deviceFragment);
        transaction.commit();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data is handled; any other result, or an empty
        // result extra, is ignored.
        if (resultCode == RESULT_OK && data != null) {
            String qrKey = data.getStringExtra("result");
            MyLog.e(TAG, "onActivityResult qrKey = " + qrKey + " requestCode = " + requestCode + " resultCode = " + resultCode);
            if (!TextUtils.isEmpty(qrKey)) {
                params.clear();
                params.put(Constants_.KEY_QR_KEY, qrKey);

                // Only a response code of 200 counts as a successful bind; any other code, like a
                // failed request, shows the bind-failed toast.
                requestManager.send(Constants_.PATH_BIND_BY_SHARECODE, Constants_.API_VERSION_1_0_2, params, new MyRequestListener() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        wh.post(() -> ToastUtils.showToast(context, getString(R.string.main_aty_bind_fail)));
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        wh.post(() -> {
                            if (ioTResponse.getCode() == 200) {
                                ToastUtils.showToast(context, getString(R.string.main_aty_bind_suc));
                            } else {
                                ToastUtils.showToast(context, getString(R.string.main_aty_bind_fail));
                            }
                        });
                    }
                });
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit. For example, a press at 10000 with exitTime 0 gives
            // 10000 > 2000, so the toast shows and exitTime becomes 10000; a press at 11500 gives
            // 1500, so the activity finishes.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showToast(context, getString(R.string.main_aty_press_exit));
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default handling does not close the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyLog.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}

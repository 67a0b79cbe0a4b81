/*
 * Final step of network setup. It shows a success image and a suggested device name, lets the user
 * edit the name, and sends it as the device nickname. IotId, ProductKey and time are read from the
 * launching intent's extras in initData, and initView then uses them. The request listener passes
 * its outcome to goToMain, which posts the toast or the move to MainActivity through the handler
 * created with the activity.
 */
package com.brilerel.robot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.request.MyRequestListener;
import com.brilerel.robot.request.RequestManager;
import com.brilerel.robot.utils.Constants_;
import com.brilerel.robot.utils.ProductUtil;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;

import java.util.HashMap;

public class FourthApActivity extends BaseActivity implements View.OnClickListener {

    final String TAG = FourthApActivity.class.getSimpleName();
    /**
     * Identifies the device in the nickname request.
     */
    String iotId;
    String productKey;
    EditText et_name;
    TextView tv_time;
    /**
     * Taken from the "time" extra and shown on tv_time. Bundle.getLong returns 0 when that extra
     * is absent.
     */
    long lastTime;
    Context context;
    ImageView image_product;
    /**
     * Created along with the activity, and goToMain posts request outcomes through it before
     * touching the UI.
     */
    WeakHandler wh = new WeakHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_fourth);
        // initData must run first because initView reads productKey and lastTime.
        initData();
        initView();
    }

    private void initView() {
        // context is set here, not in initData, and both the toast calls and goToMain use it.
        context = this;
        image_product = findViewById(R.id.image_product);
        // The default name comes from the product key. For the X800 key it comes from the stored
        // product id instead.
        String name = ProductUtil.getName(productKey);
        if (productKey.equals(Constants_.PRODUCT_KEY_X800)) {
            int productId = SpUtils.getInt(FourthApActivity.this, SelectActivity_.KEY_PRODUCT_ID);
            name = ProductUtil.getName(productId);
        }
        // The 450 key gets the w-series success image, and every other key gets the x-series
        // image.
        if (productKey.equals(Constants_.PRODUCT_KEY_450)) {
            image_product.setBackgroundResource(R.drawable.w_series_suc);
        } else {
            image_product.setBackgroundResource(R.drawable.x_series_suc);
        }


        et_name = (EditText) findViewById(R.id.edt_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText("配网时间 = " + lastTime);
        et_name.setText(name);
        // Puts the cursor at the end of the suggested name so the user can edit it from there.
        et_name.setSelection(name.length());
        UserUtils.setInputFilter(et_name);

        Button bt_done = (Button) findViewById(R.id.bt_done);
        bt_done.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                iotId = extras.getString("IotId");
                // Defaults to an empty string when the extra is missing, so the equals checks in
                // initView still have a string to compare.
                productKey = extras.getString("ProductKey", "");
                lastTime = extras.getLong("time");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_done:
                // The name is trimmed, and a blank name stops the request before anything is sent.
                String name = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(context, getString(R.string.setting_aty_devName_null));
                    return;
                }
                HashMap<String, Object> args = new HashMap<>();
                RequestManager requestManager = new RequestManager();
                // The request carries only the device id and the new nickname.
                args.put(Constants_.KEY_IOT_ID, iotId);
                args.put(Constants_.KEY_DEV_NICKNAME, name);
                requestManager.send(Constants_.PATH_SET_DEV_NICK_NAME, Constants_.API_VERSION_1_0_2, args, new MyRequestListener() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        // A failed request is reported to goToMain as code 0, with no response.
                        goToMain(0,null);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        goToMain(ioTResponse.getCode(),ioTResponse);
                    }
                });
                break;
            default:
                break;
        }
    }

    // Code 0 stands for a failed request
    public void goToMain(int code,IoTResponse ioTResponse) {
        // 0 shows a network error, 200 opens MainActivity, and any other code shows the server's
        // localized message if a response exists.
        wh.post(()->{
            if (code == 0) {
                ToastUtils.showToast(context,getString(R.string.setting_aty_network_error));
            } else if (code == 200) {
                Intent intent = new Intent(FourthApActivity.this, MainActivity.class);
                startActivity(intent);
            } else {
                if (ioTResponse != null) {
                    ToastUtils.showToast(context,ioTResponse.getLocalizedMsg());
                }
            }
        });
    }

    // Going back is disabled on this screen
    @Override
    public void onBackPressed() {

    }

}

/*
 * Collects the home Wi-Fi name and password that the device should join, then passes both to
 * ThirdApActivity as intent extras. On creation it builds the views, reads the stored product key,
 * gets the Wi-Fi and location services, and asks for location permissions. When a permission is
 * granted it checks that GPS is on and offers a dialog that leads to location settings if it is
 * off. The SSID label is refilled from the current connection when the window regains focus, when
 * a grant arrives with GPS on, and on return from location settings. The Next button checks the
 * fields and turns away any network whose name starts with the device's own hotspot prefix.
 */
package com.brilerel.robot.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.AlertDialogUtils;
import com.brilerel.robot.utils.DisplayUtil;
import com.brilerel.robot.utils.KeyboardUtils;
import com.brilerel.robot.utils.SpUtils;
import com.brilerel.robot.utils.ToastUtils;
import com.brilerel.robot.utils.UserUtils;
import com.brilerel.robot.utils.WifiUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class FirstApActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = FirstApActivity.class.getSimpleName();
    /**
     * startActivityForResult uses this code to open location settings, and onActivityResult acts
     * only when it sees this code.
     */
    public static final int REQUEST_CODE_LOCATION = 1;
    public static final int REQUEST_GPS_CODE = 2;
    /**
     * Keys under which the chosen SSID and password are passed to ThirdApActivity.
     */
    public static final String EXTRA_SSID = "EXTRA_SSID";
    public static final String EXTRA_PASS = "EXTRA_PASS";

    WifiManager wifiManager;
    /**
     * ssid and pass are filled only when Next is pressed, just before startConnect reads them.
     */
    String pass, ssid, bssid;
    EditText et_pass;
    TextView tv_ssid;
    Context context;
    String productKey;


    /**
     * The location dialog is 280dp wide, converted here to pixels, and its height wraps its
     * content.
     */
    int width, height;
    /**
     * Holds the last location dialog so the permission callback can skip showing a second one
     * while it is still visible.
     */
    AlertDialog alertDialog;
    LocationManager locationManager;
    boolean locationEnable;
    ImageView image_show_pass;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN the window pans instead of resizing, so the password field stays visible
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_ap_first);
        initView();
        // initData must run before getPermissions, because the permission callback uses
        // locationManager and context.
        initData();
        getPermissions();
    }

    public void initData() {
        context = this;
        // Read once here, and getPrefix builds the hotspot prefix from it.
        productKey = SpUtils.getSpString(context, SelectActivity_.KEY_PRODUCT_KEY);

        width = DisplayUtil.dip2px(context, 280);
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Both services come from the application context rather than from the activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }


    private void initView() {
        ImageView image_back = (ImageView) findViewById(R.id.image_back);
        TextView tv_set = (TextView) findViewById(R.id.tv_set);
        Button bt_next = (Button) findViewById(R.id.bt_next);
        tv_ssid = (TextView) findViewById(R.id.tv_ssid);
        et_pass = (EditText) findViewById(R.id.et_pass);
        // The password starts hidden, which matches the unselected state of the show-password
        // icon.
        et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        image_show_pass = (ImageView) findViewById(R.id.image_show_pass);

        image_back.setOnClickListener(this);
        tv_set.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        image_show_pass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // The SSID is used as shown, but the password is trimmed, so a password of only
                // spaces counts as empty.
                ssid = tv_ssid.getText().toString();
                pass = et_pass.getText().toString().trim();
                // The checks run in order: no SSID, no password, bad characters, then the hotspot
                // prefix. The first one that fails shows its toast and stops.
                if (TextUtils.isEmpty(ssid)) {
                    ToastUtils.showToast(context, getString(R.string.add_aty_no_wifi));
                    return;
                }
                if (TextUtils.isEmpty(pass)) {
                    ToastUtils.showToast(context, getString(R.string.ap_aty_input_pass));
                    return;
                }
                if (!UserUtils.rexCheckPassword(pass)) {
                    ToastUtils.showToast(context, getString(R.string.add_aty_error_char));
                    return;
                }
                // The device's own access point must not be chosen as the home network
                if (ssid.startsWith(getPrefix())) {
                    ToastUtils.showToast(context, getString(R.string.select_home_wifi));
                    return;
                }


                startConnect();
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.image_show_pass:
                // The cursor position is saved before the transformation method is swapped and
                // restored afterwards, so showing or hiding the password leaves the cursor where
                // it was.
                int startPosition = et_pass.getSelectionStart();
                boolean isSelected = !image_show_pass.isSelected();
                image_show_pass.setSelected(isSelected);
                if (isSelected) {
                    et_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_pass.setSelection(startPosition);
                break;
            case R.id.tv_set:
                Intent intent = new Intent();
                // Opens the system Wi-Fi picker. When the user returns, onWindowFocusChanged
                // refreshes the SSID label.
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only when focus is gained. An empty SSID keeps whatever the label already shows.
        if (hasFocus) {
            String ssid = WifiUtils.getSsid(context);
            if (!TextUtils.isEmpty(ssid)) {
                tv_ssid.setText(ssid);
            }
        }
    }


    private void getPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // requestEach emits one Permission per requested name, so this callback runs once for fine
        // and once for coarse location. The disposable is kept so onDestroy can cancel it.
        disposable = new RxPermissions(this)
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            locationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            if (!locationEnable) {
                                // Because the callback can run twice, this check stops a second
                                // dialog from opening while the first is still showing.
                                if (alertDialog == null || !alertDialog.isShowing()) {
                                    showLocationDialog();
                                }
                            } else {
                                String ssid = WifiUtils.getSsid(context);
                                if (!TextUtils.isEmpty(ssid)) {
                                    tv_ssid.setText(ssid);
                                }
                            }
                        } else {
                            // On a denial the label is not filled, and the user only sees the
                            // toast.
                            ToastUtils.showToast(context, getString(R.string.access_location));
                        }
                    }
                });
    }

    public void startConnect() {
        // The keyboard is hidden before leaving, so it does not stay open over the next screen.
        KeyboardUtils.hideSoftInput(this);
        Intent intent = new Intent(context, ThirdApActivity.class);
        intent.putExtra(EXTRA_SSID, ssid);
        intent.putExtra(EXTRA_PASS, pass);
        startActivity(intent);
    }

    public void showLocationDialog() {
        // The dialog view is inflated with no parent, and AlertDialogUtils.showDialog applies the
        // width and height instead.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_open_location_dialog, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners read the alertDialog field when clicked, so they dismiss the
                // dialog assigned at the end of this method.
                AlertDialogUtils.dismiss(alertDialog);
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.dismiss(alertDialog);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The result code is ignored, and onActivityResult simply reads the GPS state
                // again.
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
            }
        });
        alertDialog = AlertDialogUtils.showDialog(context, view, width, height);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCATION) {
            // The GPS state is read directly instead of relying on the result code from the
            // settings screen.
            locationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (locationEnable) {
                String ssid = WifiUtils.getSsid(context);
                if (!TextUtils.isEmpty(ssid)) {
                    tv_ssid.setText(ssid);
                }
            } else {
                ToastUtils.showToast(context, getString(R.string.third_ap_aty_location));
            }
        }
    }

    // SSID prefix of the device's own access point
    public String getPrefix() {
        StringBuilder sb = new StringBuilder();
        // For example, the product key "abc" gives the prefix "adh_abc", which onClick compares
        // against the start of the SSID.
        sb.append("adh_").append(productKey);
        Log.e(TAG, "getPrefix sb = " + sb.toString());
        return sb.toString();
    }


    /**
     * Set by getPermissions and disposed in onDestroy, so permission results stop arriving once
     * the activity is gone.
     */
    Disposable disposable;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}

package com.brilerel.robot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.brilerel.robot.R;
import com.brilerel.robot.base.BaseActivity;
import com.brilerel.robot.utils.MyLog;
import com.brilerel.robot.utils.WifiUtils;

/**
 * Shown when a robot is to be added while the phone has no Wi-Fi. It asks the user to join a
 * network (with a way into the system Wi-Fi settings) and goes back to the calling screen as
 * soon as Wi-Fi is connected.
 */
public class WifiActivity extends BaseActivity {
    private final String TAG = WifiActivity.class.getSimpleName();

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishIfConnected();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        findViewById(R.id.image_back).setOnClickListener(v -> finish());
        findViewById(R.id.bt_wifi_setting).setOnClickListener(
                v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // System broadcasts still reach a receiver that other apps cannot call.
            registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }
        // Back from the settings screen, or Wi-Fi came up while this screen was hidden.
        finishIfConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    private void finishIfConnected() {
        if (!isFinishing() && WifiUtils.isWifiConnected(this)) {
            MyLog.i(TAG, "Wi-Fi connected: " + WifiUtils.getSsid(this));
            finish();
        }
    }
}

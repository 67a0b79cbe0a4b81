package com.brilerel.robot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: the current network, and joining a network while pairing a robot.
 */
public class WifiUtils {
    private static final String TAG = WifiUtils.class.getSimpleName();
    /** What WifiInfo reports when no network (or no location permission) gives a name. */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /** Name of the connected Wi-Fi without the quotes Android adds, or "" when there is none. */
    public static String getSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }

    /** True when the phone is connected to a Wi-Fi network. */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /**
     * Joins a network. type: 1 open, 2 WPA/WPA2, 3 WEP, 0 not seen in the last scan (then a
     * password means WPA, none means open). Returns whether the network could be enabled.
     */
    public static boolean connectToAp_(WifiManager wifiManager, String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == 0) {
            type = password == null || password.isEmpty() ? 1 : 2;
        }
        switch (type) {
            case 2:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case 3:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        int networkId = wifiManager.addNetwork(config);
        MyLog.e(TAG, "connectToAp_ " + ssid + " type " + type + " networkId " + networkId);
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}

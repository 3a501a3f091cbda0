/*
 * Reads the phone's current Wi-Fi SSID from the system WifiManager; WAApplication.formatSsid turns
 * it into plain text.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;

public class WifiUtils {

    private static final WifiUtils instance = new WifiUtils();

    public static WifiUtils getInstance() {
        return instance;
    }

    /**
     * The SSID of the network the phone is on, as WifiManager gives it (in quotes when valid UTF-8).
     */
    public String getSSID() {
        WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        // Needs WAApplication.instance to be set; the value comes straight from getConnectionInfo,
        // unformatted.
        return wifiManager.getConnectionInfo().getSSID();
    }
}

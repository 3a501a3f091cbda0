/*
 * Tells a device which network to join. connectAp posts the scanned network's ssid and the
 * password as a JSON object to the device's /connect path, and the answer reaches the caller's
 * HttpCallback on the main thread.
 */
package com.galsaza.action;

import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.HttpCallback;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ApcliConfigAction {

    /**
     * Tells the device to join the network with the password; a device that refuses answers with
     * an error status, which reaches onFailure.
     */
    public static void connectAp(DeviceItem device, ApScanItem apScanItem, String password, HttpCallback callback) {
        Map<String, String> fields = new HashMap<>();
        // The ssid goes back exactly as the device's scan reported it, with no decoding.
        fields.put("ssid", apScanItem.ssid);
        fields.put("password", password);
        OkHttpUtils.postJson("http://" + device.IP + "/connect", fields, null, callback);
    }
}

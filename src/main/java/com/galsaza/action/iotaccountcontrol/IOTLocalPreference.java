/*
 * Reads and writes the account's username, password, tokens and time as strings in the
 * application's iot_account preferences. Writes use apply, so a read made right after sees the new
 * value while the disk write happens later.
 */
package com.galsaza.action.iotaccountcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The signed-in IoT account, kept in the app's preferences; empty strings when nothing is stored.
 */
public class IOTLocalPreference {

    private static SharedPreferences prefs() {
        // Looked up on every call through WAApplication.instance, so the application must already
        // be created.
        return WAApplication.instance.getSharedPreferences("iot_account", Context.MODE_PRIVATE);
    }

    private static void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getUsername() {
        return prefs().getString("username", "");
    }

    public static String getPassword() {
        return prefs().getString("password", "");
    }

    public static String getAccessToken() {
        return prefs().getString("access_token", "");
    }

    public static void saveUsername(String username) {
        save("username", username);
    }

    public static void savePassword(String password) {
        save("password", password);
    }

    public static void saveTime(String time) {
        save("time", time);
    }

    public static void saveAccessToken(String token) {
        save("access_token", token);
    }

    /**
     * The refresh token and the time are stored, but nothing here reads them back.
     */
    public static void saveRefreshToken(String token) {
        save("refresh_token", token);
    }
}

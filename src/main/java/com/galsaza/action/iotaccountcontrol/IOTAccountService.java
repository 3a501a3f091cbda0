/*
 * Every call turns key and value pairs into a JSON object and posts it to one path of the account
 * server through OkHttpUtils; only logout sends a token. When nothing has set the server address,
 * the first request reads it from the app's resources, and setServerUrl can still replace it
 * afterwards.
 */
package com.galsaza.action.iotaccountcontrol;

import com.galsaza.ZoloPlay.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.okhttp.HttpCallback;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the IoT account server. Each answer is an HttpResponse whose body is the server's
 * JSON: a code ("0" when done), a message, and for login and refresh the tokens in result.
 */
public class IOTAccountService {

    /**
     * Created lazily under the class lock, so all callers share one serverUrl.
     */
    private static IOTAccountService instance;

    private String serverUrl;

    public static synchronized IOTAccountService getInstance() {
        if (instance == null) {
            instance = new IOTAccountService();
        }
        return instance;
    }

    /**
     * The server's address; without a call here, the app's iot_server_url setting.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * keysAndValues alternate key and value, and an odd count throws
     * ArrayIndexOutOfBoundsException at the last key. A repeated key keeps its later value, and
     * Gson leaves out null values, so a null nickname is simply absent from the body.
     */
    private void post(String path, HttpCallback callback, String token, String... keysAndValues) {
        // Only the first request made without a set URL reads the resource; after that the field
        // keeps the address.
        if (serverUrl == null) {
            serverUrl = WAApplication.instance.getString(R.string.iot_server_url);
        }
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Only the path is logged, and before sending, so every request leaves one IOT_SERVICE
        // line whatever its outcome.
        AppLogger.instance.info("IOT_SERVICE", "request " + path);
        OkHttpUtils.postJson(serverUrl + path, fields, token, callback);
    }

    public void signUp(String username, String password, String nickname, HttpCallback callback) {
        post("/signup", callback, null, "username", username, "password", password, "nickname", nickname);
    }

    public void requestCode(String username, HttpCallback callback) {
        post("/code", callback, null, "username", username);
    }

    public void verifyCode(String username, String code, HttpCallback callback) {
        post("/verify", callback, null, "username", username, "code", code);
    }

    public void login(String username, String password, HttpCallback callback) {
        post("/login", callback, null, "username", username, "password", password);
    }

    public void refreshToken(String username, String password, HttpCallback callback) {
        post("/refresh", callback, null, "username", username, "password", password);
    }

    /**
     * Ends the session of the stored access token.
     */
    public void logout(HttpCallback callback) {
        // No fields are given, so the body is an empty JSON object; the stored access token goes
        // in the Authorization header.
        post("/logout", callback, IOTLocalPreference.getAccessToken());
    }
}

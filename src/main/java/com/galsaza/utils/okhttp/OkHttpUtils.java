/*
 * Sends HTTP requests on one shared OkHttpClient and brings each outcome back to the main thread.
 * get and postJson build the request, and send enqueues it and turns the response into a call on
 * the HttpCallback.
 */
package com.galsaza.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtils {

    /**
     * One client serves every request, so they all share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static void get(String url, HttpCallback callback) {
        send(new Request.Builder().url(url), callback);
    }

    /**
     * Posts the fields as a JSON object; token, when not null, goes in the Authorization header.
     */
    public static void postJson(String url, Map<String, String> fields, String token, HttpCallback callback) {
        // Gson writes the map as a flat JSON object; for example, ssid and password entries become
        // {"ssid":…,"password":…}.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(new Gson().toJson(fields), JSON));
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        send(builder, callback);
    }

    /**
     * A non-2xx status counts as a failure. The callback runs on the main thread.
     */
    private static void send(Request.Builder builder, HttpCallback callback) {
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection and timeout errors arrive here as IOException and are passed on
                // unchanged.
                mainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read here, on OkHttp's background thread, so the main thread never
                // waits on the network; string() reads it once and closes it.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onSuccess(new HttpResponse(body)));
                } else {
                    // For example, a 404 with the body no reaches onFailure as IOException "HTTP
                    // 404: no".
                    mainHandler.post(() -> callback.onFailure(new IOException("HTTP " + code + ": " + body)));
                }
            }
        });
    }
}


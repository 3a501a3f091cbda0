/*
 * Fetches a device's status. requestDeviceProperty sends a GET to /status at the device's address,
 * parses the JSON body into a DeviceProperty, and hands it to the PropertyCallback with the
 * device's uuid; a failed request passes its error on instead.
 */
package com.galsaza.action;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.okhttp.HttpCallback;
import com.galsaza.utils.okhttp.HttpResponse;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.google.gson.Gson;

public class DeviceActions {

    public interface PropertyCallback {
        void onSuccess(String uuid, DeviceProperty property);

        void onFailed(Throwable error);
    }

    /**
     * Asks the device for its status.
     */
    public static void requestDeviceProperty(DeviceItem device, PropertyCallback callback) {
        OkHttpUtils.get("http://" + device.IP + "/status", new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // This runs on the main thread. JSON keys with no matching field are ignored, and
                // a missing netstat stays 0.
                callback.onSuccess(device.uuid, new Gson().fromJson(((HttpResponse) data).body, DeviceProperty.class));
            }

            @Override
            public void onFailure(Exception error) {
                callback.onFailed(error);
            }
        });
    }
}

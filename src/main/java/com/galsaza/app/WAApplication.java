/*
 * Holds app-wide state reached through the static instance: the selected device, screen sizes, and
 * one loading dialog driven by a main-thread Handler. It can also wipe the reported status of
 * every device in DeviceService, and it strips the quotes WifiManager puts around an SSID.
 */
package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galsaza.ZoloPlay.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceService;
import com.galsaza.view.dlg.TipDialog;

import config.ThemeColors;

public class WAApplication extends Application {

    /**
     * Set in onCreate, before any screen loads ThemeColors, which reads its resources.
     */
    public static WAApplication instance;

    /**
     * Static, so the selected device outlives any one screen; it stays null until some code sets
     * it.
     */
    public static final SharedData sharedData = new SharedData();

    public int activityWidth;
    public int screenWidth;
    public int screenHeight;

    /**
     * Uses the main looper, so the loading timeout runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TipDialog loadingDialog;

    public static class SharedData {
        public DeviceItem selectedDevice;
    }

    @Override
    public void onCreate() {
        // Set first, so code called during the rest of start-up finds the instance.
        instance = this;
        super.onCreate();
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of an exception.
            return "";
        }
    }

    public void handleOverlayPermissionDenied() {
        Toast.makeText(this, R.string.overlay_permission_denied, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the loading dialog over the activity; it hides itself after timeoutMs.
     */
    public void showLoading(Activity activity, long timeoutMs, String message) {
        setLoadingVisible(activity, true, message);
        // Posted after setLoadingVisible, which clears the handler's queue; in the other order the
        // clear would cancel this timeout. A later show or hide cancels it as well.
        handler.postDelayed(() -> setLoadingVisible(activity, false, null), timeoutMs);
    }

    public void setLoadingVisible(Activity activity, boolean visible, String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Removes every pending callback on this handler, not only the timeout.
        handler.removeCallbacksAndMessages(null);
        // The old dialog is always dismissed first, so passing visible false, a null activity or a
        // finishing activity just hides it.
        if (visible && activity != null && !activity.isFinishing()) {
            loadingDialog = new TipDialog(activity, R.style.CustomDialog);
            loadingDialog.setMessage(message != null ? message : getString(R.string.loading), ThemeColors.dialogTextColor);
            loadingDialog.show();
        }
    }

    /**
     * Drops the status every known device reported so far, so only a status reported after this
     * call counts.
     */
    public static void resetState() {
        for (DeviceItem device : DeviceService.getInstance().getDevices()) {
            // A fresh DeviceProperty has netstat 0, so no device counts as online until it reports
            // again.
            device.devStatus = new DeviceProperty();
        }
    }

    /**
     * WifiManager reports the SSID in double quotes when it is valid UTF-8; this gives it plain.
     */
    public static String formatSsid(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        // For example, "\"Home\"" gives Home; a lone quote of length 1 comes back unchanged; null
        // gives an empty string.
        return ssid == null ? "" : ssid;
    }
}

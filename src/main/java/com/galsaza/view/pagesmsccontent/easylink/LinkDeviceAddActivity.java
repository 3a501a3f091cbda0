/*
 * Runs the end of adding a device. goToStep either shows the almost-done page or ends the link and
 * records how it ended in the static directLinkSucceeded, and onDeviceOnline returns the device's
 * uuid as the activity result. Static fields carry data between steps and outlive the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsaza.ZoloPlay.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectAlmostDone_Android_O;

/**
 * Adds a device to the home Wi-Fi, one step a page. The earlier steps leave the network the
 * device is to join in apScanItem and apPassword, and the device in WAApplication.sharedData.
 */
public class LinkDeviceAddActivity extends FragmentActivity {

    /**
     * Static, so it keeps the last chosen network after the activity finishes, until something
     * overwrites it.
     */
    public static ApScanItem apScanItem;

    /**
     * How the last direct link ended.
     */
    public static boolean directLinkSucceeded;

    /**
     * Held per instance, unlike apScanItem, so a new activity starts with null.
     */
    public String apPassword;

    public enum STEPLINK {
        LINK_DIRECT_ALMOST_DONE,
        LINK_DIRECT_CONNECT_SUCCESS,
        LINK_DIRECT_CONNECT_FAILED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container stays empty until goToStep shows a page.
        setContentView(R.layout.act_fragment_container);
    }

    /**
     * May be called from any thread; the step runs on the UI thread. Once a step has ended the
     * link and the activity is finishing, later steps change nothing.
     */
    public void goToStep(STEPLINK step) {
        runOnUiThread(() -> {
            AppLogger.logger.log("DIRECT-LINK", "goToStep " + step);
            if (step == STEPLINK.LINK_DIRECT_ALMOST_DONE) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new FragDirectAlmostDone_Android_O()).commit();
            } else if (!isFinishing()) {
                // Only the first ending step reaches this line, because a later one finds the
                // activity finishing; for example, SUCCESS then FAILED leaves directLinkSucceeded
                // true.
                directLinkSucceeded = step == STEPLINK.LINK_DIRECT_CONNECT_SUCCESS;
                finish();
            }
        });
    }

    /**
     * The device is on the network: whoever started the link gets its uuid.
     */
    public void onDeviceOnline(DeviceItem device) {
        // Does not finish the activity; the result reaches the caller when the activity finishes,
        // and a later call replaces it.
        setResult(RESULT_OK, new Intent().putExtra("uuid", device.uuid));
    }
}

package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import static com.galsaza.TestUtil.settle;
import static com.galsaza.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.galsaza.ZoloPlay.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import standin.SpeakerServer;

@RunWith(RobolectricTestRunner.class)
public class DirectLinkTest {

    /**
     * A new speaker for every test. Some tests stop it early to make it unreachable.
     */
    private SpeakerServer speaker;
    /**
     * Each call to start replaces this controller, so tearDown only tears down the activity from
     * the most recent start.
     */
    private ActivityController<LinkDeviceAddActivity> controller;

    @Before
    public void setUp() throws Exception {
        speaker = new SpeakerServer();
        speaker.start();
        // DeviceService is a singleton, so without clearing, a device added by one test would
        // still be registered in the next.
        DeviceService.getInstance().getDevices().clear();
        // apScanItem is static. A fresh one per test keeps its ssid fixed, and
        // speakerJoinsAndComesOnline expects the speaker to receive that ssid unchanged.
        LinkDeviceAddActivity.apScanItem = new ApScanItem();
        LinkDeviceAddActivity.apScanItem.ssid = "486f6d6524576946692d35c2b0";
        // A copy with the same uuid. speakerJoinsAndComesOnline checks that it is replaced by the
        // instance that DeviceService holds.
        WAApplication.sharedData.selectedDevice = device(speaker.address());
    }

    @After
    public void tearDown() {
        // Tests that already destroyed their activity are skipped here.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        speaker.stop();
    }

    private static DeviceItem device(String ip) {
        DeviceItem device = new DeviceItem();
        // Every copy has the same uuid, so a lookup by "uuid-1" matches whichever copy was
        // registered.
        device.uuid = "uuid-1";
        device.Name = "Speaker";
        device.ssidName = "Speaker_1A2B";
        device.IP = ip;
        return device;
    }

    private static void phoneOn(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Through the shadow WifiManager, this sets the network the page sees the phone connected
        // to.
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Opens the page; the spinner's check comes first, since Robolectric's looper never idles while
     * an endless animation runs.
     */
    private LinkDeviceAddActivity start(String password) {
        controller = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup();
        LinkDeviceAddActivity activity = controller.get();
        // Set before goToStep opens the step, so the password is in place when the step begins.
        activity.apPassword = password;
        activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_ALMOST_DONE);
        // Commits the fragment now, so its views, including the spinner, can be found on the next
        // line.
        activity.getSupportFragmentManager().executePendingTransactions();
        View spinner = activity.findViewById(R.id.anim_load);
        assertTrue(spinner.getAnimation() instanceof RotateAnimation);
        spinner.clearAnimation();
        return activity;
    }

    private static FragDirectAlmostDone_Android_O page(LinkDeviceAddActivity activity) {
        // The cast assumes the container holds this step's fragment. Tests read its
        // wifiStatusThread field directly.
        return (FragDirectAlmostDone_Android_O) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsConnectingToTheNetwork() {
        LinkDeviceAddActivity activity = start("password-1");
        assertEquals("CONNECTING", text(activity, R.id.txt_title));
        assertEquals("Connecting...", text(activity, R.id.txt_connecting));
        assertEquals("Keep your router, phone, and device close to each other.", text(activity, R.id.tv_label0));
        // The network name is shown in readable form, although apScanItem.ssid holds a different
        // string.
        assertEquals("The speaker is connecting to network Home$WiFi-5°.", text(activity, R.id.txt_label1));
    }

    @Test
    public void speakerJoinsAndComesOnline() throws Exception {
        // With the device registered and the phone on the home network, the page can find the
        // speaker again once it has taken the credentials.
        DeviceService.getInstance().addDevice(device(speaker.address()));
        phoneOn("Home$WiFi-5°");
        LinkDeviceAddActivity activity = start("password-1");
        waitFor(activity::isFinishing, 20000);
        assertEquals(LinkDeviceAddActivity.apScanItem.ssid, speaker.ssid);
        assertEquals("password-1", speaker.password);
        assertTrue(LinkDeviceAddActivity.directLinkSucceeded);
        // assertSame shows that selectedDevice now refers to the registered instance, not to the
        // copy set in setUp.
        assertSame(DeviceService.getInstance().getDevice("uuid-1"), WAApplication.sharedData.selectedDevice);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("uuid-1", shadowOf(activity).getResultIntent().getStringExtra("uuid"));
    }

    @Test
    public void refusedOrUnreachableSpeakerFails() throws Exception {
        // Preset to true, so the assertFalse below proves that this run set it.
        LinkDeviceAddActivity.directLinkSucceeded = true;
        LinkDeviceAddActivity activity = start("short");
        waitFor(activity::isFinishing, 5000);
        assertFalse(LinkDeviceAddActivity.directLinkSucceeded);
        assertNull(speaker.ssid);

        // The user leaves before the refusal arrives: it must not reach the page that is gone.
        activity = start("short");
        activity.finish();
        controller.pause().stop().destroy();
        // Lets the refusal's callback run after destroy, while still inside this test.
        settle();

        speaker.stop();
        // Set to true again so that the next assertFalse reflects the unreachable-speaker run.
        LinkDeviceAddActivity.directLinkSucceeded = true;
        activity = start("password-1");
        waitFor(activity::isFinishing, 5000);
        assertFalse(LinkDeviceAddActivity.directLinkSucceeded);
    }

    @Test
    public void phoneOffTheNetworkFor20sFails() throws Exception {
        // The phone is on a different network than the one the speaker was sent, so the page keeps
        // polling until it gives up.
        phoneOn("Neighbour");
        LinkDeviceAddActivity.directLinkSucceeded = true;
        LinkDeviceAddActivity activity = start("password-1");
        // Confirms that failure comes from the polling path and not from an earlier step. The
        // longer wait leaves room for the 20 s limit in the test's name.
        waitFor(() -> page(activity).wifiStatusThread != null, 5000);
        waitFor(activity::isFinishing, 30000);
        assertFalse(LinkDeviceAddActivity.directLinkSucceeded);
    }

    @Test
    public void leavingThePageStopsPolling() throws Exception {
        phoneOn("Home$WiFi-5°");
        LinkDeviceAddActivity activity = start("password-1");
        waitFor(() -> page(activity).wifiStatusThread != null, 5000);
        // The thread is taken before destroy, so it can still be joined whatever the page does
        // with the field.
        Thread polling = page(activity).wifiStatusThread;
        controller.pause().stop().destroy();
        // join returns once the thread ends or the wait runs out, and isAlive then tells which of
        // the two happened.
        polling.join(6000);
        assertFalse(polling.isAlive());
    }
}

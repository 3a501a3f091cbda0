/*
 * Checks Splash2Activity as the manifest launches it, against a local IotAccountServer: what a
 * first run shows before and after the splash time, and which activities a later run or the agree
 * button starts, and in what order. It also checks where the privacy links lead, how back, an
 * overlay denial and the token service behave, and whether a stored account's token is refreshed
 * at launch.
 */
package com.galsaza.app;

import static com.galsaza.TestUtil.settle;
import static com.galsaza.TestUtil.startAccountServer;
import static com.galsaza.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.ZoloPlay.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.linkplay.amazonmusic_library.service.TokenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import standin.IotAccountServer;

@RunWith(RobolectricTestRunner.class)
public class Splash2ActivityTest {

    private Application app;
    private IotAccountServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new server, and startAccountServer points the shared IOTAccountService
        // at it.
        server = startAccountServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Splash2Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails first if the manifest's launcher is some other activity, so the tests check what
        // Android actually starts.
        assertEquals(Splash2Activity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Splash2Activity.class, launch).setup().get();
    }

    private void pastSplash() {
        // Moves only the main looper's clock; network answers still need settle or waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    private void markLaterRun() {
        // commit writes at once, before launch, so AppFirstTimeSessions finds has_run and treats
        // the launch as a later run.
        app.getSharedPreferences("app_sessions", Context.MODE_PRIVATE).edit().putBoolean("has_run", true).commit();
    }

    /**
     * The activities started so far, the first one first; Robolectric hands them out latest first.
     */
    private List<Intent> started() throws InterruptedException {
        // Pumps the looper for a second first, so any starts queued by posted callbacks have
        // happened.
        settle();
        LinkedList<Intent> started = new LinkedList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // For example, starting main and then link gives the list main, link.
            started.addFirst(intent);
        }
        return started;
    }

    @Test
    public void firstRunShowsVersionThenPrivacyAndAgree() {
        Splash2Activity splash = launch();
        TextView privacy = splash.findViewById(R.id.txt_privacy);
        TextView agree = splash.findViewById(R.id.btn_next);
        // No has_run is stored, so this is a first run.
        assertNotNull(((ImageView) splash.findViewById(R.id.vsplash)).getDrawable());
        assertEquals("2.3", ((TextView) splash.findViewById(R.id.vapp_version)).getText().toString());
        assertEquals(View.GONE, privacy.getVisibility());

        pastSplash();
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertEquals(View.VISIBLE, agree.getVisibility());
        assertEquals("Agree and continue", agree.getText().toString());
        Spanned text = (Spanned) privacy.getText();
        // Two clickable spans, one for each link in the privacy text.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // On a first run nothing starts until the user agrees.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void laterRunOpensMainThenLinkWithoutWifi() throws Exception {
        markLaterRun();
        Splash2Activity splash = launch();
        pastSplash();
        List<Intent> started = started();
        assertEquals(MusicContentPagersActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Intent link = started.get(1);
        assertEquals(LinkDeviceAddActivity.class.getName(), link.getComponent().getClassName());
        // This test sets up no Wi-Fi network, and the link page is told so through the LinkLoader
        // extra.
        assertEquals("no wifi", link.getStringExtra("LinkLoader"));
    }

    @Test
    public void laterRunOnWifiOpensLinkFromHome() throws Exception {
        markLaterRun();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo, which changes the LinkLoader extra the link page
        // receives.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        pastSplash();
        // Index 1 is the link page, started after the main screen.
        assertEquals("home oncreated", started().get(1).getStringExtra("LinkLoader"));
    }

    @Test
    public void agreeOpensMainThenFirstGuide() throws Exception {
        Splash2Activity splash = launch();
        pastSplash();
        // There is no markLaterRun, so the first run's agree button is on screen.
        splash.findViewById(R.id.btn_next).performClick();
        List<Intent> started = started();
        assertEquals(MusicContentPagersActivity.class.getName(), started.get(0).getComponent().getClassName());
        Intent guide = started.get(1);
        assertEquals(ContainerActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("first_guide_zolo", guide.getStringExtra("FRAGMENT_TAG"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void linksOpenTermsAndPrivacy() throws Exception {
        Splash2Activity splash = launch();
        pastSplash();
        TextView privacy = splash.findViewById(R.id.txt_privacy);
        Spanned text = (Spanned) privacy.getText();
        String[][] links = {{"Terms of Use", "TYPE_USED"}, {"Privacy Policy", "TYPE_PRIVCAY"}};
        for (String[] link : links) {
            int start = text.toString().indexOf(link[0]);
            // Finds the span at the link's first character and checks that it covers exactly the
            // link's words.
            ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
            assertEquals(start, text.getSpanStart(spans[0]));
            assertEquals(start + link[0].length(), text.getSpanEnd(spans[0]));
            spans[0].onClick(privacy);
            // started drains the queue on each pass, so index 0 is the page this click opened.
            Intent page = started().get(0);
            assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("privacy_license_zolo", page.getStringExtra("FRAGMENT_TAG"));
            assertEquals(link[1], page.getBundleExtra("TYPE_HINT").getString("TYPE_HINT"));
        }
    }

    @Test
    public void backGoesHomeAndSplashStays() throws Exception {
        Splash2Activity splash = launch();
        // Only the key-down event is sent, and that is enough for the splash to send the user
        // home.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = started().get(0);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The splash keeps running behind the home screen.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void launchStartsTokenService() {
        launch();
        // The token service must be the latest service started during launch.
        assertEquals(TokenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void overlayDeniedIsShown() {
        // A cancelled result with no data is enough to show the denial toast.
        launch().onActivityResult(1234, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.overlay_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    private void storeAccount(String password) {
        // The server knows the account with its real password, while the stored password may
        // differ; the stored token "old" shows whether a refresh replaced it.
        server.addAccount("ann@example.com", "secret-1");
        IOTLocalPreference.saveUsername("ann@example.com");
        IOTLocalPreference.savePassword(password);
        IOTLocalPreference.saveAccessToken("old");
    }

    @Test
    public void launchRefreshesStoredToken() throws Exception {
        storeAccount("secret-1");
        launch();
        // The refresh runs by itself after launch, and the token changing is the only sign of it,
        // so the test waits up to 5 s.
        waitFor(() -> !IOTLocalPreference.getAccessToken().equals("old"), 5000);
        // The new token must also be non-empty.
        assertNotEquals("", IOTLocalPreference.getAccessToken());
    }

    @Test
    public void launchKeepsTokenWhenRefreshRefusedOrNoPassword() throws Exception {
        storeAccount("wrong");
        launch();
        // Nothing visible shows that the refused answer arrived, so settle gives it a second.
        settle();
        assertEquals("old", IOTLocalPreference.getAccessToken());

        // Clears earlier log lines so that only the second launch's lines count.
        ShadowLog.clear();
        IOTLocalPreference.savePassword("");
        launch();
        settle();
        // IOTAccountService logs every request it sends under IOT_SERVICE, so no line here means
        // no refresh was attempted with a blank password.
        assertTrue(ShadowLog.getLogsForTag("IOT_SERVICE").isEmpty());
        assertEquals("old", IOTLocalPreference.getAccessToken());
    }
}

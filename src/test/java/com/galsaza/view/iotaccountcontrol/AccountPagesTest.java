/*
 * Robolectric tests that drive AccountLoginActivity's account pages against an in-memory
 * IotAccountServer, which is started before each test and stopped after it. Each test opens the
 * activity on one page, chosen by the FRAGMENT_TAG extra, and may first seed IOTLocalPreference
 * with a stored login. It then types and clicks as a user would. Server calls run asynchronously,
 * so the tests poll with waitFor until a result appears. That result can be a progress dialog
 * opening or closing, a line logged under IOT_SERVICE, stored credentials changing, the activity
 * finishing or another page replacing the current one. The server's numbered answer codes (4 wrong
 * code, 6 not signed in) decide which of these each page shows.
 */
package com.galsaza.view.iotaccountcontrol;

import static com.galsaza.TestUtil.settle;
import static com.galsaza.TestUtil.startAccountServer;
import static com.galsaza.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.ZoloPlay.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.IotAccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * Tests add accounts to this server, read the codes it issues, or stop it partway through to
     * make later requests fail.
     */
    private IotAccountServer server;

    @Before
    public void setUp() throws Exception {
        server = startAccountServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AccountLoginActivity open(String page) {
        Intent intent = new Intent().putExtra("FRAGMENT_TAG", page);
        // setup() takes the activity through create, start and resume and makes it visible, so
        // tests can look up its views straight away.
        return Robolectric.buildActivity(AccountLoginActivity.class, intent).setup().get();
    }

    private Object page(AccountLoginActivity activity) {
        // Returned as Object so tests can check with instanceof, or a cast, which fragment is
        // showing now.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void enterCode(AccountLoginActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.edit_code)).setText(code);
        // Uses the same path as a user: text in edit_code, then a click on btn_next. Any request
        // this starts runs asynchronously, so callers follow it with settle or waitFor.
        activity.findViewById(R.id.btn_next).performClick();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks that the latest dialog is still open before reading its tip text, so a dialog
        // that has closed is never read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.txt_tip_message)).getText().toString();
    }

    private void signIn(String username, String accessToken) {
        // Writes the stored login directly instead of going through the login page. The access
        // token decides whether the server later accepts a logout.
        IOTLocalPreference.saveUsername(username);
        IOTLocalPreference.saveTime("1700000000");
        IOTLocalPreference.saveAccessToken(accessToken);
        IOTLocalPreference.saveRefreshToken("refresh");
    }

    @Test
    public void accountPageShowsNameAndSwitchLogsOut() throws Exception {
        server.addAccount("ann@example.com", "secret-1");
        // server.login returns a token the server recorded as a session, so the page's logout
        // later finds it and gets code 0.
        signIn("ann@example.com", server.login("ann@example.com", "secret-1"));
        AccountLoginActivity activity = open("SWITCH ACCOUNT");
        TextView account = activity.findViewById(R.id.txt_account);
        Spanned text = (Spanned) account.getText();
        assertEquals("Your current login account is: ann@example.com.", text.toString());
        // Indexing [0] assumes the text has at least one ClickableSpan. The next check proves that
        // this span covers exactly the username.
        ClickableSpan name = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("ann@example.com", text.subSequence(text.getSpanStart(name), text.getSpanEnd(name)).toString());

        activity.findViewById(R.id.btn_switch_account).performClick();
        // The dialog is open as soon as the click returns, before the logout answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(activity::isFinishing, 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a successful logout the stored username and token are empty strings, not null.
        assertEquals("", IOTLocalPreference.getUsername());
        assertEquals("", IOTLocalPreference.getAccessToken());
    }

    @Test
    public void refusedLogoutKeepsAccountAndBackCloses() throws Exception {
        // "expired-token" was never issued by the server, so the server finds no session for it
        // and answers code 6, "Not signed in."
        signIn("ann@example.com", "expired-token");
        AccountLoginActivity activity = open("SWITCH ACCOUNT");
        activity.findViewById(R.id.btn_switch_account).performClick();
        // The dialog closing marks the moment the refusal has been handled. After that, the page
        // must still be open and the stored login unchanged.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertFalse(activity.isFinishing());
        assertEquals("ann@example.com", IOTLocalPreference.getUsername());
        assertEquals("expired-token", IOTLocalPreference.getAccessToken());
        assertTrue(ShadowLog.getLogsForTag("IOT_SERVICE").stream().anyMatch(log -> log.msg.contains("code=6")));

        // With no logout in progress, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpCodeLogsInAndShowsAccount() throws Exception {
        AccountLoginActivity activity = open("VERIFICATION");
        // bob has no account on the server yet.
        activity.setAccount("bob@example.com", "password-1", "Bob");
        // Only the server's signup handler creates an unknown account with a code, because
        // requestCode answers 3 when there is no account. A code appearing for bob therefore shows
        // that resend on this page went through sign-up.
        activity.findViewById(R.id.txt_resend).performClick();
        waitFor(() -> server.codeFor("bob@example.com") != null, 5000);

        // The matching code makes verify mark the account verified. The page must then log in and
        // replace itself with FragIOTSwitchAccount.
        enterCode(activity, server.codeFor("bob@example.com"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> page(activity) instanceof FragIOTSwitchAccount, 5000);
        assertEquals("bob@example.com", IOTLocalPreference.getUsername());
        assertEquals("password-1", IOTLocalPreference.getPassword());
        // server.login refuses unverified accounts, so this passing confirms the verification took
        // effect.
        assertNotNull(server.login("bob@example.com", "password-1"));
        assertFalse(IOTLocalPreference.getAccessToken().isEmpty());
    }

    @Test
    public void signUpCodeErrors() throws Exception {
        AccountLoginActivity activity = open("VERIFICATION");
        activity.setAccount("bob@example.com", "password-1", "Bob");
        enterCode(activity, "");
        // settle lets any posted work run, so the two checks that follow cover everything the
        // empty code caused: no dialog and no logged request.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowLog.getLogsForTag("IOT_SERVICE").isEmpty());

        // No sign-up has happened in this test, so bob has no account and verify answers code 4
        // whatever digits are sent.
        enterCode(activity, "000000");
        waitFor(() -> dialogMessage().equals("The verification code is wrong or has expired."), 5000);
        assertEquals("", IOTLocalPreference.getUsername());

        // With the server stopped the request gets no answer at all, and the page shows the plain
        // "Failed" message instead of a server message.
        server.stop();
        enterCode(activity, "000000");
        waitFor(() -> dialogMessage().equals("Failed"), 5000);
    }

    @Test
    public void resetResendRequestsCodeAndCodeOpensResetPage() throws Exception {
        // cat already exists and is verified, so on the reset page resend goes to requestCode,
        // which issues a fresh code.
        server.addAccount("cat@example.com", "old-password");
        AccountLoginActivity activity = open("RESET VERIFICATION");
        activity.setAccount("cat@example.com", null, null);
        activity.findViewById(R.id.txt_resend).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("IOT_SERVICE").stream().anyMatch(log -> log.msg.contains("getting code successfully")), 5000);
        assertNotNull(server.codeFor("cat@example.com"));

        // Clears the log so that the emptiness check below covers only what entering the code
        // caused.
        ShadowLog.clear();
        enterCode(activity, "123456");
        settle();
        // The typed code is carried into the reset page's code field. The empty IOT_SERVICE log
        // shows it was not sent to the server at this step.
        assertEquals("123456", ((FragIOTResetPassword) page(activity)).code);
        assertTrue(ShadowLog.getLogsForTag("IOT_SERVICE").isEmpty());
    }
}

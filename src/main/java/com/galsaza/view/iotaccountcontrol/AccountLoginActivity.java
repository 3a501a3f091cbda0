/*
 * The account screen swaps pages by name in one container and keeps the username, password and
 * nickname the pages share. switchPage maps a name to a page or finishes the screen,
 * onLoginSuccess stores the password and moves to the switch-account page, and a back press goes
 * to the current page first.
 */
package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.galsaza.ZoloPlay.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;

/**
 * Hosts the account pages in one container. The extra FRAGMENT_TAG names the first page.
 */
public class AccountLoginActivity extends FragmentActivity {

    /**
     * Kept on the activity so the values survive page replacements; they are not saved with the
     * instance state, so a recreated activity starts with null.
     */
    private String username;
    private String password;
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fragment_container);
        // A missing extra gives null, which matches no page and closes the screen at once.
        switchPage(getIntent().getStringExtra("FRAGMENT_TAG"), false);
    }

    /**
     * The account entered on the sign-in or sign-up page.
     */
    public void setAccount(String username, String password, String nickname) {
        this.username = username;
        this.password = password;
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Shows the named page; a page that this screen does not hold closes the screen.
     */
    public void switchPage(String name, boolean addToBackStack) {
        // Names must match exactly, case included; "RESET VERIFICATION" shows the same page as
        // "VERIFICATION" but with reset mode on.
        if ("SWITCH ACCOUNT".equals(name)) {
            showFragment(new FragIOTSwitchAccount(), addToBackStack);
        } else if ("VERIFICATION".equals(name) || "RESET VERIFICATION".equals(name)) {
            FragIOTVerification fragment = new FragIOTVerification();
            fragment.setResetMode("RESET VERIFICATION".equals(name));
            showFragment(fragment, addToBackStack);
        } else {
            finish();
        }
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack) {
            // Only with this entry does back pop to the page that was replaced.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Stores the password for the token refresh at launch and shows the account page.
     */
    public void onLoginSuccess() {
        IOTLocalPreference.savePassword(password);
        // Added with no back stack entry, so popping cannot return to the page this one replaces.
        switchPage("SWITCH ACCOUNT", false);
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.container);
        // A page of this screen takes over back completely: the default handling is skipped, so
        // only the page's onBack decides what happens, and the base version just hides the
        // keyboard.
        if (page instanceof FragIOTAccountLoginBase) {
            ((FragIOTAccountLoginBase) page).onBack();
        } else {
            super.onBackPressed();
        }
    }
}

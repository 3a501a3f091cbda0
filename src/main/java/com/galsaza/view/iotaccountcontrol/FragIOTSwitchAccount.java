/*
 * Shows which IoT account is signed in and lets the user sign out of it. The stored username
 * appears underlined in the link color inside a localized sentence. onCreateView inflates the
 * layout once and caches it, then runs initViews, bindListeners and initLayout in that order. The
 * button calls logout, which shows a loading overlay and asks IOTAccountService to log out. A
 * result code of "0" clears the stored username, time and both tokens, then switches the host
 * activity to the "CHOOSE" page; going back finishes the host activity.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.skin.SkinUtils;
import com.galsaza.ZoloPlay.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountService;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.HttpResponse;
import com.galsaza.utils.okhttp.callback.HttpCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

public class FragIOTSwitchAccount extends FragIOTAccountLoginBase {
    private final String tag = " FragIOTSwitchAccount ";
    private View rootView = null;
    private AccountLoginActivity activity;
    private TextView accountText;
    private Button switchButton;

    public FragIOTSwitchAccount() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the fragment to be hosted by AccountLoginActivity. It is refreshed on
        // every call, even when the cached view is returned.
        activity = (AccountLoginActivity) getActivity();
        // The view is built only once per fragment instance, so a later onCreateView returns the
        // same tree with its state, and no listeners are bound twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_switch_account, null);
            initViews();
            bindListeners();
            initLayout();
            initPageView(rootView);
        }
        return rootView;
    }

    public void initViews() {
        initTitleBar(rootView, true);

        accountText = rootView.findViewById(R.id.txt_account);
        switchButton = rootView.findViewById(R.id.btn_switch_account);

        // If the text is not localized, "%s" sits at index 31, so for username "amy" the span
        // covers 31 to 34 of the formatted text.
        String hint = SkinUtils.getString("Your current login account is: %s.");
        String username = IOTLocalPreference.getUsername();

        // The span covers the username where the hint's %s stood. The localized hint must keep
        // its %s, otherwise indexOf gives -1 and setSpan throws.
        int index = hint.indexOf("%s");
        hint = String.format(hint, username);
        // highlight the user name inside the hint text
        SpannableString sp = new SpannableString(hint);
        // onClick is empty: the span only supplies the link color and underline for the username.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.linkColor);
                ds.setUnderlineText(true);
            }
            @Override
            public void onClick(View widget) {
            }
        }, index, index+username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight means that touching the span paints no selection background
        // behind the username.
        accountText.setHighlightColor(Color.TRANSPARENT);
        accountText.setText(sp);
    }

    public void bindListeners() {
        if (switchButton != null) {
            switchButton.setOnClickListener(view -> logout());
        }
    }

    public void initLayout() {
        initExtras();
    }

    private void initExtras() {

    }

    /**
     * The loading overlay is hidden on every path that reaches onSuccess or onFailure, whatever
     * the result code.
     */
    final void logout() {
        WAApplication.instance.showLoading(activity, 20000L, null);
        IOTAccountService.getInstance().logout(new HttpCallBack() {
            @Override
            public void onSuccess(Object obj) {
                WAApplication.instance.setLoadingVisible(activity, false, null);
                if (obj != null) {
                    HttpResponse httpResult = (HttpResponse) obj;
                    Gson gson = new Gson();
                    // A non-empty code other than "0" is only logged; an empty code changes
                    // nothing except hiding the overlay.
                    NormalCallBack logoutCallBack = gson.fromJson(httpResult.body, NormalCallBack.class);
                    String code = logoutCallBack.getCode();
                    if (!StringUtils.isEmpty(code)) {
                        if (code.equals("0")) {
                            // Signing out means overwriting each stored value with an empty
                            // string.
                            IOTLocalPreference.saveUsername("");
                            IOTLocalPreference.saveTime("");
                            IOTLocalPreference.saveAccessToken("");
                            IOTLocalPreference.saveRefreshToken("");
                            AppLogger.instance.info("IOT_SERVICE", "logout, getting code successfully");
                            activity.switchPage("CHOOSE", false);
                        } else {
                            String msg = logoutCallBack.getMessage();
                            AppLogger.instance.error("IOT_SERVICE", "logout, getting code failed: code=" + code + "," + msg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.setLoadingVisible(activity, false, null);
                String result = "logout, failed:" + e;
                AppLogger.instance.error("IOT_SERVICE", result);
            }
        });
    }

    @Override
    public void onBack() {
        super.onBack();
        // Back leaves the whole account activity, not just this page.
        activity.finish();
    }
}

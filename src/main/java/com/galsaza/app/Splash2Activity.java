/*
 * Shows the launch screen, skins its background, agree button, version label and terms/privacy
 * text, and then decides where the user goes next. onCreate builds the views, and
 * setupSearchOrDelay either shows a search button or schedules revealOptions 2.5 seconds later on
 * the shared handler. revealOptions then shows the sign-up row, shows the agree prompt on first
 * run, or goes straight to openMusicContent. Leaving the screen starts MusicContentPagersActivity,
 * finishes this one, and on a new thread opens the first-run guide or the device-link screen. When
 * the feature flags allow it, onCreate also refreshes the stored IoT access token and starts the
 * Amazon Music token service.
 */
package com.galsaza.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linkplay.amazonmusic_library.service.TokenService;
import com.menucontroller.drawermenu.library.MenuDrawer;
import com.skin.SkinConfig;
import com.skin.SkinDrawableHelper;
import com.skin.SkinResourcesUtils;
import com.galsaza.ZoloPlay.R;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IOTAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.HttpCallback;
import com.galsaza.utils.okhttp.HttpResponse;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.google.gson.Gson;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppColors;
import config.AppFeatures;

public class Splash2Activity extends Activity {

    /**
     * Set to this activity at the start of onCreate, so click lambdas and the background threads
     * can build intents from it.
     */
    private Context context;

    /**
     * Only compared in onActivityResult to pick out the overlay-permission result.
     */
    private final int overlayRequestCode = 1234;

    private TextView signUpText;

    private RelativeLayout signUpLayout;

    private Button signInButton;

    private TextView privacyText;

    private Button agreeButton;

    private TextView versionText;

    private Button searchButton;

    /**
     * Created on the main thread, so the posted reveal and launch runnables run on the UI thread;
     * onDestroy clears it.
     */
    private Handler handler = new Handler();

    /**
     * Hidden in onCreate and only repositioned when the centered-logo feature is on.
     */
    private ImageView logoImage = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.instance.info("MUZO-UI", "Splash 2 on destroy");

        if (handler != null) {
            // Passing null drops every pending runnable and message, so the 2500 ms revealOptions
            // cannot open screens after this activity is gone.
            handler.removeCallbacksAndMessages(null); // explicitly remove all scheduled tasks
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is ready before any other setup reads it.
        context = this;
        super.onCreate(savedInstanceState);

        // Translucent status and navigation bars need KitKat or later; older devices keep the
        // default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        final View v = View.inflate(Splash2Activity.this, R.layout.act_splash, null);
        setContentView(v);

        ImageView background = findViewById(R.id.vsplash);

        // These three results are stored globally; screenHeight is read below to choose the
        // background scale type.
        WAApplication.instance.activityWidth = MenuDrawer.a.a(this);
        WAApplication.instance.screenWidth = MenuDrawer.a.a((Context) this);
        WAApplication.instance.screenHeight = MenuDrawer.a.b(this);

        Drawable bg = SkinResourcesUtils.getDrawable("launchflow_launchimage");
        if (background != null) {
            background.setImageDrawable(bg);
        }

        // Only screens taller than 1920 px get CENTER_CROP; shorter ones keep the layout's scale
        // type.
        if (WAApplication.instance.screenHeight > 1920) {
            if (background != null) {
                background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        versionText = findViewById(R.id.vapp_version);

        searchButton = findViewById(R.id.vsplash_search);

        logoImage = findViewById(R.id.vsplash_logo);

        // isSignUpVisible returns false, so this block is skipped and signUpLayout, signInButton
        // and signUpText stay null.
        if (isSignUpVisible()) {

            signUpLayout = findViewById(R.id.layout_sign_up);
            signInButton = findViewById(R.id.btn_sign_in);
            signUpText = findViewById(R.id.txt_sign_up);

            // Make the "Sign up" part of signUpText clickable.
            String signUpString = (String) signUpText.getText();
            // The span covers the literal "Sign up" wherever it first appears in the layout text.
            int signUpStringStart = signUpString.indexOf("Sign up");
            SpannableString spannableString = new SpannableString(signUpString);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(AppColors.signUpLinkColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                }
            };
            spannableString.setSpan(clickableSpan, signUpStringStart, signUpStringStart + "Sign up".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            signUpText.setHighlightColor(Color.TRANSPARENT);
            signUpText.setText(spannableString);
        }

        privacyText = findViewById(R.id.txt_privacy);

        agreeButton = findViewById(R.id.btn_next);

        agreeButton.setText(SkinResourcesUtils.getString("adddevice_Agree_and_continue"));

        agreeButton.setTextColor(AppColors.buttonTextColor);
        privacyText.setTextColor(AppColors.privacyTextColor);

        // The shared button drawable is wrapped and then tinted with a normal/pressed color list,
        // so taps change its color.
        final Drawable agreeButtonBackground = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable shape = SkinResourcesUtils.wrapDrawable(agreeButtonBackground);
        ColorStateList cl = SkinResourcesUtils.createColorStateList(AppColors.buttonNormalColor, AppColors.buttonPressedColor);
        if (cl != null) {
            shape = SkinResourcesUtils.tintDrawable(shape, cl);
        }
        // The background is only replaced when the raw drawable loaded.
        if (agreeButtonBackground != null && agreeButton != null) {
            agreeButton.setBackground(shape);
            agreeButton.setTextColor(AppColors.buttonTextColor);
        }

        // The prompt is built by inserting the "Agree and continue" label into the localized
        // sentence and then appending the legal text, which should contain both link phrases.
        String s = String.format(SkinResourcesUtils.getString("adddevice_Click________to_accept_"),
                SkinResourcesUtils.getString("adddevice_Agree_and_continue"))
                + SkinResourcesUtils.getString("setting_Legal___about");
        String termsOfUse = SkinResourcesUtils.getString("setting_Terms_of_Use");
        String privacyPolicy = SkinResourcesUtils.getString("setting_Privacy_Policy");
        // Each phrase is found with indexOf; a phrase that is not in the text gives -1, and its
        // link is skipped while the rest still shows. For example, if the terms phrase is 12
        // characters starting at 40, its span covers 40 to 52.
        int termsOfUseStart = s.indexOf(termsOfUse);
        int privacyPolicyStart = s.indexOf(privacyPolicy);
        SpannableString spanPrivacy = new SpannableString(s);
        if (termsOfUseStart >= 0) {
            ClickableSpan termsOfUseSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(AppColors.privacyLinkColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    // Both links open the same ContainerActivity fragment; only the bundled
                    // TYPE_HINT value tells it which document to show.
                    Intent intent = new Intent(Splash2Activity.this, ContainerActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "privacy_license_zolo");
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE_HINT", "TYPE_USED");
                    intent.putExtra("TYPE_HINT", bundle);
                    startActivity(intent);
                }
            };
            spanPrivacy.setSpan(termsOfUseSpan, termsOfUseStart, termsOfUseStart + termsOfUse.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (privacyPolicyStart >= 0) {
            ClickableSpan privacyPolicySpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(AppColors.privacyLinkColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Splash2Activity.this, ContainerActivity.class);
                    intent.putExtra("FRAGMENT_TAG", "privacy_license_zolo");
                    Bundle bundle = new Bundle();
                    // The value is spelled TYPE_PRIVCAY; the receiving fragment must match this
                    // exact string.
                    bundle.putString("TYPE_HINT", "TYPE_PRIVCAY");
                    intent.putExtra("TYPE_HINT", bundle);
                    startActivity(intent);
                }
            };
            spanPrivacy.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyStart + privacyPolicy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A transparent highlight avoids a colored block on tap, and LinkMovementMethod is what
        // delivers the touches to the ClickableSpans.
        privacyText.setHighlightColor(Color.TRANSPARENT);
        privacyText.setText(spanPrivacy);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        String versionStr = WAApplication.instance.getVersionName();
        // Drops the last dotted segment of the version name, so "2.4.1" is shown as "2.4".
        int ix = versionStr.lastIndexOf(".");
        String subVersion = versionStr.substring(0, ix);
        versionText.setText(subVersion);

        // applySkin runs after the views are found, because it writes to searchButton and
        // versionText.
        applySkin();

        setupSearchOrDelay();

        logoImage.setVisibility(View.INVISIBLE);
        if (AppFeatures.centerSplashLogo && logoImage != null) {
            RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            if (logoParams != null) {
                logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                logoImage.setLayoutParams(logoParams);
            }
        }

        setupClickListeners();

        // IoT account enabled: refresh the stored access token
        if (AppFeatures.iotEnabled) {
            refreshIotToken();
        }

        // start the token service when enabled
        if (AppFeatures.amazonMusicEnabled) {
            startTokenService();
        }
    }

    /**
     * Only runs when both a stored username and a stored password are present; otherwise nothing
     * is sent.
     */
    private void refreshIotToken() {
        String email = IOTLocalPreference.getUsername();
        String pwd = IOTLocalPreference.getPassword();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
            IOTAccountService.getInstance().refreshToken(email, pwd, new HttpCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object == null) {
                        return;
                    }
                    HttpResponse result = (HttpResponse) object;
                    // The response body is parsed into LoginCallBack; a null response, failed
                    // parse or empty code is ignored without logging.
                    LoginCallBack callBack = new Gson().fromJson(result.body, LoginCallBack.class);
                    if (callBack == null || StringUtils.isEmpty(callBack.getCode())) {
                        return;
                    }
                    // A code of "0" marks success, and only then is the new access token saved;
                    // other codes leave the old token in place.
                    if (callBack.getCode().equals("0")) {
                        IOTLocalPreference.saveAccessToken(callBack.getResult().getAccessToken());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    AppLogger.instance.error("IOT_SERVICE", "iotRefreshToken onFailure: " + e.getMessage());
                }
            });
        }
    }

    private void startTokenService() {
        Intent intent = new Intent(this, TokenService.class);
        startService(intent);
    }

    /**
     * The launch is posted to the handler, not called directly, so it runs on a later pass of the
     * main loop after the click handler returns.
     */
    private void startMainDelayed() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                openMusicContent();
            }
        });
    }

    /**
     * isSearchEnabled returns false, so the button is hidden and revealOptions is scheduled 2500
     * ms later.
     */
    private void setupSearchOrDelay() {
        if (isSearchEnabled()) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(view -> onSearchClick(view));
        } else {
            searchButton.setVisibility(View.GONE);
            handler.postDelayed(() -> revealOptions(), 2500);
        }
    }

    private void onSearchClick(View v) {
        startMainDelayed();
    }

    /**
     * Signed-in style flow first; otherwise first-run users must accept the terms through the
     * agree button, and returning users go straight to the content screen.
     */
    private void revealOptions() {
        if (isSignUpVisible()) {
            signUpLayout.setVisibility(View.VISIBLE);
        } else {
            if (AppFirstTimeSessions.getAppRunFirstStatus()) {
                privacyText.setVisibility(View.VISIBLE);
                agreeButton.setVisibility(View.VISIBLE);
            } else {
                openMusicContent();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void openMusicContent() {
        startActivity(new Intent(context, MusicContentPagersActivity.class));
        finish();
        (new Thread(() -> openFirstGuideOrLink())).start();
    }

    /**
     * First-run users get the guide fragment; others get the device-link screen with a LinkLoader
     * extra that reports whether Wi-Fi is connected.
     */
    private void openFirstGuideOrLink() {
        if (AppFirstTimeSessions.getAppRunFirstStatus()) {
            startActivity(new Intent(this, ContainerActivity.class)
                    .putExtra("FRAGMENT_TAG", "first_guide_zolo"));
        } else {
            Intent intent = new Intent(context, LinkDeviceAddActivity.class);
            if (!isWifiConnected()) {
                intent.putExtra("LinkLoader", "no wifi");
            } else {
                intent.putExtra("LinkLoader", "home oncreated");
            }
            startActivity(intent);
        }
    }

    /**
     * The search background is a state list built from the skin package's default and highlighted
     * button colors; it is only applied when search is enabled and the drawable was created.
     */
    public void applySkin() {
        String searchColor = "global_button_highlighted";
        String nonSearchColor = "global_button_default";
        if (isSearchEnabled()) {
            searchButton.setText(SkinResourcesUtils.getString("content_Search"));
            StateListDrawable searchDrawable = SkinDrawableHelper.getInstance(getApplicationContext())
                    .createStateListDrawable(getResources(), SkinConfig.getSkinPackageName(), nonSearchColor, searchColor);
            if (searchDrawable != null && searchButton != null) {
                searchButton.setBackgroundDrawable(searchDrawable);
            }
        }
        if (versionText != null) {
            versionText.setTextColor(AppColors.versionTextColor);
        }
    }

    /**
     * Back sends the user to the home screen with a new-task intent instead of letting the default
     * handling run, and it does not call finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == overlayRequestCode) {
            // canDrawOverlays exists from API 23; on older versions the result is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    WAApplication.instance.handleOverlayPermissionDenied();
                }
            }
        }
    }

    /**
     * Checks only the Wi-Fi network's state and looks at no other network type.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Sign-in and sign-up handlers need the IoT feature and their views; those views are only
     * found when sign-up is visible.
     */
    private void setupClickListeners() {
        // sign in / sign up entries only when the IoT account is enabled
        if (AppFeatures.iotEnabled) {
            if (signInButton != null) {
                signInButton.setOnClickListener(view -> onSignInClick(view));
            }
            if (signUpText != null) {
                signUpText.setOnClickListener(view -> onSignUpClick(view));
            }
        }
        if (agreeButton != null) {
            agreeButton.setOnClickListener(view -> onAgreeClick(view));
        }
    }

    private void onSignInClick(View v) {
        Intent intent = new Intent(context, AccountLoginActivity.class);
        intent.putExtra("FRAGMENT_TAG", "SIGN IN");
        startActivity(intent);
    }

    private void onSignUpClick(View v) {
        Intent intent = new Intent(context, AccountLoginActivity.class);
        intent.putExtra("FRAGMENT_TAG", "SIGN UP");
        startActivity(intent);
    }

    /**
     * Runs on first run after the user accepts the terms: it opens the main content, then the
     * guide on a separate thread, and finishes this activity.
     */
    private void onAgreeClick(View v) {
        startActivity(new Intent(context, MusicContentPagersActivity.class));
        (new Thread(() -> openFirstGuide())).start();
        finish();
    }

    private void openFirstGuide() {
        startActivity(new Intent(this, ContainerActivity.class)
                .putExtra("FRAGMENT_TAG", "first_guide_zolo"));
    }

    /**
     * Fixed at false, so the search button path and its skinning are not taken.
     */
    private boolean isSearchEnabled() {
        return false;
    }

    /**
     * Fixed at false, so revealOptions always takes the agree-or-continue path.
     */
    private boolean isSignUpVisible() {
        return false;
    }
}

/*
 * Runs the verification-code step of the IoT account flow in one of two modes, set by
 * setResetMode. In reset mode, Next passes the entered code to a new FragIOTResetPassword, and
 * resend asks for a fresh code. Otherwise, Next shows a loading dialog and verifies the code with
 * the server, and resend repeats sign-up using the username, password and nickname held by the
 * host AccountLoginActivity. A successful verification posts login(); a successful login stores
 * the username and both tokens, then posts proceed(). The four HttpCallBack fields share one Gson,
 * one Handler and the two TipDialogs. Each treats result code "0" as success, and most failures
 * show a message in the error dialog.
 */
package com.galsaza.view.iotaccountcontrol;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.galsaza.view.dlg.TipDialog;
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

public class FragIOTVerification extends FragIOTAccountLoginBase {

    private final String tag = " FragIOTVerification ";
    private View rootView = null;

    private EditText codeInput;
    private Button nextButton;
    private TextView hintText;
    private TextView resendText;

    /**
     * Shown just before verifyCode. Callbacks dismiss it once a non-empty result code arrives, or
     * when a request fails.
     */
    private TipDialog loadingDialog;
    /**
     * One dialog serves every error: each failure path replaces its message before showing it.
     */
    private TipDialog errorDialog;

    /**
     * Bound to the looper of the thread that constructs the fragment; the Runnables the callbacks
     * post run there.
     */
    private Handler handler = new Handler();
    private Resources resources;
    private Gson gson = new Gson();

    /**
     * Holds the last non-empty code the user entered. It is read by verifyCode and handed to the
     * reset fragment.
     */
    private String code;

    /**
     * Defaults to false, which selects the sign-up flow. Both click listeners read it at click
     * time, so it must be set before the user taps.
     */
    private boolean resetMode;

    public FragIOTVerification() {
        super();
    }

    public void setResetMode(boolean resetMode) {
        this.resetMode = resetMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_verification, null);
            initViews();
            bindListeners();
            initLayout();
            initPageView(rootView);
        }
        return rootView;
    }

    public void initViews() {
        initHeader(rootView, false);

        codeInput = rootView.findViewById(R.id.edit_code);
        nextButton = rootView.findViewById(R.id.btn_next);
        hintText = rootView.findViewById(R.id.txt_hint);
        resendText = rootView.findViewById(R.id.txt_resend);

        loadingDialog = new TipDialog(getActivity(), R.style.CustomDialog);
        errorDialog = new TipDialog(getActivity(), R.style.CustomDialog_CanClose);
        errorDialog.setCloseEnabled(false);
        errorDialog.setIcon(R.drawable.deviceaddflow_login_004);
        // Only the initial text: every failure path below overwrites it.
        errorDialog.setMessage(SkinUtils.getString("Your verication code has expired. Please request a new code."), ThemeColors.dialogTextColor);
    }

    public void bindListeners() {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // in reset mode only a new code is requested, otherwise the sign-up is sent again
                if (resetMode) {
                    resendCode();
                } else {
                    signUp();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty entry is ignored without any feedback.
                Editable editable = codeInput.getText();
                if (editable != null) {
                    String enteredCode = editable.toString();
                    if (!StringUtils.isEmpty(enteredCode)) {
                        code = enteredCode;
                        if (resetMode) {
                            // In reset mode, the server does not check the code here; it travels
                            // with the reset request instead.
                            FragIOTResetPassword fragment = new FragIOTResetPassword();
                            fragment.setCode(code);
                            ((AccountLoginActivity) getActivity()).showFragment(fragment, true);
                        } else {
                            loadingDialog.show();
                            verifyCode();
                        }


                    }
                }
            }
        });
    }

    /**
     * The server's answer arrives in verifyCallBack, which chains into login on success.
     */
    private void verifyCode() {
        IOTAccountService.getInstance().verifyCode(((AccountLoginActivity) getActivity()).getUsername(), code, verifyCallBack);
    }

    /**
     * Called only after verification succeeds. It reuses the credentials the activity collected
     * earlier.
     */
    private void login() {
        IOTAccountService.getInstance().login(((AccountLoginActivity) getActivity()).getUsername(), ((AccountLoginActivity) getActivity()).getPassword(), loginCallBack);
    }

    /**
     * The reply goes to resendCallBack, which shows no dialog for a non-"0" code.
     */
    private void resendCode() {
        IOTAccountService.getInstance().requestCode(((AccountLoginActivity) getActivity()).getUsername(), resendCallBack);
    }

    private void signUp() {
        IOTAccountService.getInstance().signUp(((AccountLoginActivity) getActivity()).getUsername(), ((AccountLoginActivity) getActivity()).getPassword(), ((AccountLoginActivity) getActivity()).getNickname(), signUpCallBack);
    }

    /**
     * Hands control back to the activity once the tokens are saved.
     */
    private void proceed() {
        ((AccountLoginActivity) getActivity()).onLoginSuccess();
    }

    public void initLayout() {
        applyButtonStyle();
    }

    private void applyButtonStyle() {
        applyTheme(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        // The button background is tinted with a color state list, so it shows buttonPressedColor
        // while pressed and buttonColor otherwise.
        Drawable d = SkinUtils.tintDrawable(SkinUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background)), SkinUtils.createColorStateList(ThemeColors.buttonColor, ThemeColors.buttonPressedColor));
        nextButton.setBackground(d);
    }

    @Override
    public void onBack() {
        super.onBack();
        // The back stack is popped only while the fragment is still attached.
        if (getActivity() != null)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    /**
     * On "0" this only logs, and the user stays on this page to enter a code. The local code
     * shadows the field, so the entered code is left untouched.
     */
    private HttpCallBack signUpCallBack = new HttpCallBack() {
        @Override
        public void onSuccess(Object obj) {
            if (obj != null) {
                HttpResponse httpResult = (HttpResponse) obj;
                NormalCallBack signUpCallBack = gson.fromJson(httpResult.body, NormalCallBack.class);
                String code = signUpCallBack.getCode();
                if (!StringUtils.isEmpty(code)) {
                    loadingDialog.dismiss();
                    // The loading dialog is dismissed only when the reply carries a non-empty
                    // code; with an empty code it stays open.
                    if (code.equals("0")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String result = " FragIOTVerification Getting result is successed, code == 0.";
                                AppLogger.instance.info("IOT_SERVICE", result);
                            }
                        });
                    } else {
                        String msg = signUpCallBack.getMessage();
                        String result = " FragIOTVerification Getting result is successed, but code is not 0. failed:" + msg;
                        AppLogger.instance.error("IOT_SERVICE", result);
                        // The server's own message is shown rather than a localized text.
                        errorDialog.setMessage(signUpCallBack.getMessage(), ThemeColors.dialogTextColor);
                        errorDialog.show();
                    }
                }

            }
        }

        @Override
        public void onFailure(Exception e) {
            String msg = " FragIOTVerification Getting result of sign-up is failed:" + e;
            AppLogger.instance.error("IOT_SERVICE", msg);
            loadingDialog.dismiss();
            errorDialog.setMessage(SkinUtils.getString("Failed"), ThemeColors.dialogTextColor);
            errorDialog.show();
        }
    };

    /**
     * Unlike the other callbacks, a non-"0" code here is only logged, never shown to the user.
     */
    private HttpCallBack resendCallBack = new HttpCallBack() {
        @Override
        public void onSuccess(Object obj) {
            if (obj != null) {
                HttpResponse httpResult = (HttpResponse) obj;
                NormalCallBack resendCallBack = gson.fromJson(httpResult.body, NormalCallBack.class);
                String code = resendCallBack.getCode();
                if (!StringUtils.isEmpty(code)) {
                    loadingDialog.dismiss();
                    if (code.equals("0")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = " FragIOTVerification getting code successfully";
                                AppLogger.instance.info("IOT_SERVICE", msg);
                            }
                        });
                    } else {
                        String msg = resendCallBack.getMessage();
                        msg = " FragIOTVerification getting code failed: code=" + code + "," + msg;
                        AppLogger.instance.error("IOT_SERVICE", msg);
                    }
                }

            }
        }

        @Override
        public void onFailure(Exception e) {
            String msg = " FragIOTVerification Getting result of sign-up is failed:" + e;
            AppLogger.instance.error("IOT_SERVICE", msg);
            loadingDialog.dismiss();
            errorDialog.setMessage(SkinUtils.getString("Failed"), ThemeColors.dialogTextColor);
            errorDialog.show();
        }
    };

    /**
     * On "0", the loading dialog is dismissed before login is posted, so the login request runs
     * with no dialog on screen.
     */
    private HttpCallBack verifyCallBack = new HttpCallBack() {
        @Override
        public void onSuccess(Object obj) {
            if (obj != null) {
                HttpResponse httpResult = (HttpResponse) obj;
                NormalCallBack verifyCallBack = gson.fromJson(httpResult.body, NormalCallBack.class);
                String code = verifyCallBack.getCode();
                if (!StringUtils.isEmpty(code)) {
                    loadingDialog.dismiss();
                    if (code.equals("0")) {
                        // Posting login moves it onto the handler's thread instead of running it
                        // on the thread that called onSuccess.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String result = " FragIOTVerification verification successfully, code == 0.";
                                AppLogger.instance.info("IOT_SERVICE", result);
                                login();
                            }
                        });
                    } else {
                        String msg = verifyCallBack.getMessage();
                        String result = " FragIOTVerification verification failed: code=" + code + "," + msg;
                        AppLogger.instance.error("IOT_SERVICE", result);
                        errorDialog.setMessage(verifyCallBack.getMessage(), ThemeColors.dialogTextColor);
                        errorDialog.show();
                    }
                }

            }
        }

        @Override
        public void onFailure(Exception e) {
            String msg = " FragIOTVerification Getting result of sign-up verification is failed:" + e;
            AppLogger.instance.error("IOT_SERVICE", msg);
            loadingDialog.dismiss();
            errorDialog.setMessage(SkinUtils.getString("Failed"), ThemeColors.dialogTextColor);
            errorDialog.show();
        }
    };

    /**
     * Ends the sign-up path: a "0" code signs the user in with the credentials just verified.
     */
    private HttpCallBack loginCallBack = new HttpCallBack() {
        @Override
        public void onSuccess(Object obj) {
            if (obj != null) {
                HttpResponse httpResult = (HttpResponse) obj;
                LoginCallBack loginCallBack = gson.fromJson(httpResult.body, LoginCallBack.class);
                String code = loginCallBack.getCode();
                if (!StringUtils.isEmpty(code)) {
                    if (code.equals("0")) {
                        String msg = " FragIOTVerification login successfully.";
                        AppLogger.instance.info("IOT_SERVICE", msg);
                        // The username and tokens are saved on the thread that called onSuccess,
                        // before proceed is posted. The activity is therefore never told of
                        // success before the tokens are stored.
                        IOTLocalPreference.saveUsername(((AccountLoginActivity) getActivity()).getUsername());
                        IOTLocalPreference.saveAccessToken(loginCallBack.getResult().getAccessToken());
                        IOTLocalPreference.saveRefreshToken(loginCallBack.getResult().getRefreshToken());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                proceed();
                            }
                        });

                    } else {
                        String msg = loginCallBack.getMessage();
                        msg = " FragIOTVerification login failed: code=" + code + "," + msg;
                        AppLogger.instance.error("IOT_SERVICE", msg);
                        // A non-"0" login shows the server's message; the fragment stays on this
                        // page.
                        errorDialog.setMessage(loginCallBack.getMessage(), ThemeColors.dialogTextColor);
                        errorDialog.show();
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            String msg = " FragIOTVerification Getting result of login is failed:" + e;
            AppLogger.instance.error("IOT_SERVICE", msg);
            loadingDialog.dismiss();
            errorDialog.setMessage(SkinUtils.getString("Failed"), ThemeColors.dialogTextColor);
            errorDialog.show();
        }
    };
}

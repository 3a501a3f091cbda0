/*
 * Stores the code given through setCode in a package-visible field, so other classes in this
 * package can read it.
 */
package com.galsaza.view.iotaccountcontrol;

/**
 * The page that sets a new password; it holds the verification code that proves the request.
 */
public class FragIOTResetPassword extends FragIOTAccountLoginBase {

    String code;

    public void setCode(String code) {
        this.code = code;
    }
}

package com.skin;

import com.galsaza.app.WAApplication;

/**
 * Stand-in for the skin library's settings: the skin is the app's own package.
 */
public class SkinConfig {

    public static String getSkinPackageName() {
        return WAApplication.instance.getPackageName();
    }
}

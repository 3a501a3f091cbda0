package com.localization;

import com.skin.SkinUtils;

/**
 * Stand-in for the localization library: the app's string resources by name.
 */
public class Strings {

    public static String get(String name) {
        return SkinUtils.getString(name);
    }
}

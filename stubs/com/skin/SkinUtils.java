package com.skin;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.galsaza.app.WAApplication;

/**
 * Stand-in for the skin library: the app's own resources are the only skin.
 */
public class SkinUtils {

    static int id(String name, String type) {
        Resources res = WAApplication.instance.getResources();
        return res.getIdentifier(name, type, SkinConfig.getSkinPackageName());
    }

    /**
     * The string resource of that name; a text that names none comes back as it is.
     */
    public static String getString(String name) {
        int id = id(name, "string");
        return id == 0 ? name : WAApplication.instance.getString(id);
    }

    public static Drawable getDrawable(String name) {
        int id = id(name, "drawable");
        return id == 0 ? null : WAApplication.instance.getDrawable(id);
    }

    public static Drawable wrapDrawable(Drawable drawable) {
        return drawable == null ? null : drawable.mutate();
    }

    public static ColorStateList createColorStateList(int normal, int pressed) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal});
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        drawable.setTintList(colors);
        return drawable;
    }
}

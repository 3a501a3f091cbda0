/*
 * Builds a pressed/normal background from two resource names, each tried as a drawable and then as
 * a colour; a single instance is shared.
 */
package com.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Stand-in for the skin library's drawable builder.
 */
public class SkinDrawableHelper {

    private static SkinDrawableHelper instance;

    public static synchronized SkinDrawableHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SkinDrawableHelper();
        }
        return instance;
    }

    /**
     * A background from the drawables or colours of those names in the package; null when one is
     * missing.
     */
    public StateListDrawable createStateListDrawable(Resources res, String pkg, String normalName, String pressedName) {
        Drawable normal = find(res, pkg, normalName);
        Drawable pressed = find(res, pkg, pressedName);
        if (normal == null || pressed == null) {
            return null;
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    private Drawable find(Resources res, String pkg, String name) {
        int id = res.getIdentifier(name, "drawable", pkg);
        if (id == 0) {
            id = res.getIdentifier(name, "color", pkg);
        }
        return id == 0 ? null : res.getDrawable(id, null);
    }
}

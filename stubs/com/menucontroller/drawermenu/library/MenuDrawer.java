package com.menucontroller.drawermenu.library;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the drawer menu library: only its screen measures.
 */
public class MenuDrawer {

    public static class a {

        /**
         * The activity's window width in pixels.
         */
        public static int a(Activity activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }

        /**
         * The screen width in pixels.
         */
        public static int a(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * The screen height in pixels, bars included.
         */
        public static int b(Activity activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
    }
}

/*
 * A thin wrapper over android.util.Log. instance and logger are the same object, and log writes at
 * info level, exactly as info does.
 */
package com.galsaza.action.log;

import android.util.Log;

public class AppLogger {

    public static final AppLogger instance = new AppLogger();

    public static final AppLogger logger = instance;

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void log(String tag, String msg) {
        info(tag, msg);
    }
}

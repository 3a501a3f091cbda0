/*
 * Tells whether this is the app's first run, using a has_run flag kept in the app_sessions
 * preferences. The flag is read and then set once for each Application instance, and synchronized
 * keeps two first calls from both reading it.
 */
package com.galsaza.action;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

public class AppFirstTimeSessions {

    private static Application session;
    private static boolean firstRun;

    /**
     * True for the whole of the first process that runs the installed app, false in every later
     * one. The answer is read and the run recorded once per process, on the first call.
     */
    public static synchronized boolean getAppRunFirstStatus() {
        // Comparing with the current Application, rather than testing a plain flag, makes each new
        // Application instance read the preference afresh.
        if (session != WAApplication.instance) {
            session = WAApplication.instance;
            SharedPreferences prefs = session.getSharedPreferences("app_sessions", Context.MODE_PRIVATE);
            firstRun = !prefs.getBoolean("has_run", false);
            // The flag is written after the read, so the very first call finds nothing stored and
            // answers true.
            prefs.edit().putBoolean("has_run", true).apply();
        }
        return firstRun;
    }
}

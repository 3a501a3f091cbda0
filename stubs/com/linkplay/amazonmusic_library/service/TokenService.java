package com.linkplay.amazonmusic_library.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the music library's sign-in token service (a sign-in service, not rebuilt here): it
 * starts, logs and stays idle.
 */
public class TokenService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TokenService", "started");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

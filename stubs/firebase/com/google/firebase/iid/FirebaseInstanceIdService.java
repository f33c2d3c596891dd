/*
 * Stand-in for the push service's client (com.google.firebase:firebase-iid is not served here).
 * The push service starts an app's instance-id service when the app's token is refreshed; this
 * stand-in calls onTokenRefresh at each start, and nothing else.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    /**
     * Called when the push service has refreshed this install's token.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

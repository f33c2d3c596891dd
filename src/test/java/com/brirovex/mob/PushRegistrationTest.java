/*
 * Runs the push-token flow by hand. The instance-id listener service is started to store a token,
 * each login starts the registration service, and runRegistration executes that service so the
 * token is sent to the backend. The backend's token map is keyed by account kind and id, so the
 * customer login and the salesman login each leave their own entry. A local broadcast receiver
 * counts registration-complete broadcasts. The last test runs the registration with the backend
 * down and expects one refused request.
 */
package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushRegistrationTest extends AppTestBase {

    /** Runs the registration service that the login started, as the system would. */
    private void runRegistration() {
        // The login must have started the registration service. Its intent is taken from the app's
        // started services and then replayed synchronously with handleIntent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, started).create().handleIntent();
    }

    @Test
    public void aRefreshedTokenIsStoredThenSentWithTheUsersIdsAfterLogin() throws Exception {
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);
        // The listener service stores the new token in the default shared preferences under
        // registration_id.
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("registration_id", null);
        assertTrue(token != null && !token.isEmpty());

        AtomicInteger completed = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.incrementAndGet();
            }
        }, new IntentFilter(GcmPreferences.REGISTRATION_COMPLETE));

        logIn("corner", "corner2026", CustomerActivity.class);
        runRegistration();
        // Customer 40's entry must hold the same token that was stored before login.
        waitFor(() -> token.equals(backend.gcmTokens.get("customer:40")));

        logIn("sam", "sam2026", SalesmanActivity.class);
        runRegistration();
        waitFor(() -> token.equals(backend.gcmTokens.get("salesman:3")));
        // One completion broadcast per login gives two.
        assertEquals(2, completed.get());
    }

    @Test
    public void withTheServiceDownTheRegistrationReportsTheConnectionError() throws Exception {
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);
        logIn("corner", "corner2026", CustomerActivity.class);
        takeBackendDown();
        runRegistration();
        waitForRefusals(1);
    }
}

package com.brirovex.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.WholesaleBackend;

/**
 * Runs each test against a freshly seeded stand-in backend on the port of R.string.service_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The message that a call shows once the backend is stopped. */
    protected static final String REFUSED = "Connection refused";

    protected Application app;
    protected WholesaleBackend backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = WholesaleBackend.start(Uri.parse(app.getString(R.string.service_url)).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper, as the device would, until the condition holds: the service calls
     * run on real threads and hand their results to the main looper.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the expected screen state did not come");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Stops the backend, as a lost connection would, and forgets the toasts shown so far. */
    protected void takeBackendDown() {
        backend.stop();
        ShadowToast.reset();
    }

    /** Waits until the calls to the stopped backend have shown this many toasts, and forgets them. */
    protected static void waitForRefusals(int count) throws Exception {
        waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** Waits for the next activity the given one starts, and checks which it is. */
    protected static Intent waitForStarted(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Logs in on the launcher screen as the user would, and answers the home screen's intent. */
    protected Intent logIn(String userName, String password, Class<? extends Activity> home) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_login, userName);
        type(login, R.id.password_login, password);
        login.findViewById(R.id.btnLogin).performClick();
        return waitForStarted(login, home);
    }

    /** Calls the web service as the app does, for a look at what it keeps. */
    protected String call(String endpoint, String parameters) throws Exception {
        return WebServiceUtility.loadWebServiceFromNetwork(new String[] {
                app.getString(R.string.service_url) + endpoint,
                "TokenId=" + app.getString(R.string.tokenid) + "&" + parameters});
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The error a form field shows, or null. */
    protected static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the given class under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

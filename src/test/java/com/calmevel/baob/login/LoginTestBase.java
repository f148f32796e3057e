/*
 * Shared Robolectric harness for the sign-up tests in this package. Before each test it starts and
 * resets StubServer, clears the stored session and grants storage, camera and microphone
 * permissions; after each test it pauses, stops and destroys every activity opened through start.
 * Screens are opened by start and startNext, which record their controllers, while waitFor pumps
 * the main looper until a condition holds and nextStarted, waitForToast and the view helpers build
 * on it. registerUser goes through the same API calls synchronously with RequestLogic, reading the
 * SMS code back from StubServer's state.
 */
package com.calmevel.baob.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.RegistrationsRequest;
import com.calmevel.baob.network.request.VerificationCodeRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.VerifyCodeResponse;
import com.calmevel.baob.utils.PreferencesStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server empty and logged out for each test, and closes the screens a test
 * opened.
 */
abstract class LoginTestBase {

    /**
     * Controllers of every activity opened through start, kept so closeScreens can tear them down;
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpServer() {
        StubServer.start();
        // Resetting after start means each test sees an emptied StubServer, whatever earlier tests
        // stored.
        StubServer.reset();
        // Each test begins logged out, so screens that read the session take their signed-out path
        // until a test signs in.
        PreferencesStore.getInstance().clearSession();
        // Granted before any screen starts, so permission checks in the screens pass without a
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeScreens() {
        // Each controller goes through pause, stop and destroy in that order; swallowing a
        // RuntimeException lets the loop still reach the controllers after it.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // controller is recorded before idling so closeScreens destroys it even if idling throws.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        // Runs what the activity posted during setup before the test touches its views.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Waits for the screen the app opens next, checks its class and opens it.
     */
    <T extends Activity> T startNext(Class<T> cls) {
        // nextStarted removes the intent from the started-activity queue, so the same launch
        // cannot be found twice.
        return start(cls, nextStarted(cls));
    }

    /**
     * The wait peeks rather than pops, so an intent stays queued until the head names cls, and
     * only then is it removed. An intent for another class, or one without a component, sits at
     * the head and blocks the match until the timeout.
     */
    static Intent nextStarted(final Class<?> cls) {
        waitFor(() -> {
            Intent intent = shadowOf(app()).peekNextStartedActivity();
            return intent != null && intent.getComponent() != null
                    && cls.getName().equals(intent.getComponent().getClassName());
        });
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Runs the main looper (its clock going on 100 ms a round) until the condition holds, for at
     * most about 5 s.
     */
    static void waitFor(Callable<Boolean> condition) {
        // The deadline is in wall-clock time while each round advances the looper clock 100 ms and
        // sleeps 20 ms, giving other threads real time to finish; at most about 250 rounds fit in
        // 5 s, about 25 s of looper time.
        long end = System.currentTimeMillis() + 5000;
        try {
            // The condition is tried before any idling, so one that already holds returns without
            // advancing the clock.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A last idle runs whatever is due now, after the condition is met.
        ShadowLooper.idleMainLooper();
    }

    static void waitForToast(int resId) {
        waitForToast(app().getString(resId));
    }

    /**
     * Waits until the latest toast (plain or the app's scroll toast) says text.
     */
    static void waitForToast(final String text) {
        waitFor(() -> text.equals(toast()));
    }

    /**
     * Returns null when no toast has been shown.
     */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast built on a custom view holding R.id.scroll_toast reports that view's text; any
        // other falls back to Robolectric's recorded text.
        if (toast.getView() != null && toast.getView().findViewById(R.id.scroll_toast) != null) {
            return ((TextView) toast.getView().findViewById(R.id.scroll_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Does not idle the looper, so work the text change posts runs at the next click or wait.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling runs the handlers the click posted; work on other threads still needs waitFor.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Signs a phone user up through the API, as the registration screens do.
     */
    static SessionResponse registerUser(String phone, String password, String name) {
        // Three calls in sequence: request a registration code by SMS, verify it, then register
        // with phone, password and username. Only the first and last responses are checked, the
        // last for a zero respCode and a token.
        VerificationCodeRequest send = new VerificationCodeRequest(VerificationCodeRequest.GET_CODE);
        send.addParams("phone_number", phone);
        send.addParams("method", "sms");
        send.addParams("reason", "registration");
        assertEquals(0, new RequestLogic.Builder().setRequest(send).build().executeSync(GeneralResponse.class).respCode);
        VerificationCodeRequest verify = new VerificationCodeRequest(VerificationCodeRequest.VERIFY_CODE);
        verify.addParams("phone_number", phone);
        // The code comes from what StubServer recorded for this phone and reason, so no SMS is
        // needed.
        verify.addParams("code", StubServer.state().lastCode(phone, "registration"));
        verify.addParams("reason", "registration");
        new RequestLogic.Builder().setRequest(verify).build().executeSync(VerifyCodeResponse.class);
        RegistrationsRequest register = new RegistrationsRequest(RegistrationsRequest.MOBILE);
        register.addParams("phone_number", phone);
        register.addParams("password", password);
        register.addParams("username", name);
        SessionResponse session = new RequestLogic.Builder().setRequest(register).build().executeSync(SessionResponse.class);
        assertEquals(0, session.respCode);
        assertNotNull(session.access_token.token);
        return session;
    }
}

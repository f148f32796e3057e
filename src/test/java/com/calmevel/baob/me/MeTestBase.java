package com.calmevel.baob.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.GetUserInfoRequest;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.topic.TopicTestBase;
import com.calmevel.baob.utils.PreferencesStore;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the "me" tests, on the topic tests' space: "admin" runs it, "alice" wrote a
 * topic.
 */
public abstract class MeTestBase extends TopicTestBase {

    /** Logs in a user that may have no phone, with a session the server made for it. */
    protected void loginAs(State.User user) {
        GetUserInfoRequest request = new GetUserInfoRequest();
        request.addHeaders("Authorization", "token " + s.login(user));
        SessionResponse session = new RequestLogic.Builder().setRequest(request).build().executeSync(SessionResponse.class);
        assertEquals(0, session.respCode);
        PreferencesStore.getInstance().saveSession(session);
    }

    /** Waits for the row showing text and taps it. */
    protected static void clickRow(final RecyclerView list, final String text) {
        waitFor(() -> findText(list, text) != null);
        row(list, text).performClick();
    }

    /** The row of the list that shows text. */
    protected static View row(RecyclerView list, String text) {
        View view = findText(list, text);
        assertNotNull(text, view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Confirms the dialog and waits for the toast that tells the answer. */
    protected static void confirmAndWaitForToast() {
        int shown = ShadowToast.shownToastCount();
        confirm();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
    }

    /** The screen the activity started last; it must be of class cls. */
    protected static Intent started(Activity from, Class<?> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}

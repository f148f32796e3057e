package com.calmevel.baob.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.MobileLoginRequest;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.ui.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.baob.utils.PreferencesStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the publish tests: a fresh stand-in server with an author (logged in) and a
 * member to mention, screens closed after each test, and the editor's views.
 */
public abstract class PublishTestBase {

    protected State s;
    protected State.User author;
    protected State.User bob;

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
        s = StubServer.state();
        PreferencesStore.getInstance().clearSession();
        s.addUser("admin", "13800000000", "secret1");
        author = s.addUser("alice", "13800000001", "secret1");
        bob = s.addUser("bob", "13800000002", "secret1");
        MobileLoginRequest request = new MobileLoginRequest();
        request.addParams("phone_number", "13800000001");
        request.addParams("password", "secret1");
        SessionResponse session = new RequestLogic.Builder().setRequest(request).build().executeSync(SessionResponse.class);
        PreferencesStore.getInstance().saveSession(session);
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        PreferencesStore.getInstance().clearSession();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the screen the activity asked for last, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && cls.getName().equals(next[0].getComponent().getClassName());
        });
        return start(cls, next[0]);
    }

    /** Opens the publish screen and waits for its editor's first row. */
    protected PublishBoardContentActivity openEditor(Intent intent) {
        PublishBoardContentActivity a = start(PublishBoardContentActivity.class, intent);
        waitFor(() -> field(a, 0) != null);
        return a;
    }

    protected static void menu(Activity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    protected static RecyclerView editor(Activity activity) {
        return activity.findViewById(R.id.id_edit_component);
    }

    /** The text field of the editor's row, or null while it is not laid out. */
    protected static EditText field(Activity activity, int position) {
        RecyclerView.ViewHolder holder = editor(activity).findViewHolderForAdapterPosition(position);
        return holder == null ? null : (EditText) holder.itemView;
    }

    /** The text field of the editor's row, focused as a tap would. */
    protected static EditText row(Activity activity, int position) {
        EditText row = field(activity, position);
        row.requestFocus();
        return row;
    }

    /** Types the text as the user would, leaving the cursor at its end. */
    protected static void type(EditText field, String text) {
        field.setText(text);
        field.setSelection(text.length());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper (its clock moving on) until the condition holds, for at most 5 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first view of the class under root. */
    protected static <V extends View> V find(View root, Class<V> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The topics on the server, oldest first. */
    protected List<State.Topic> topics() {
        synchronized (s) {
            return new ArrayList<>(s.topics.values());
        }
    }
}

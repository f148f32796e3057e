package com.calmevel.baob.topic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevel.baob.Wait;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.GetUserRolesRequest;
import com.calmevel.baob.network.request.MobileLoginRequest;
import com.calmevel.baob.network.request.PublishReplyRequest;
import com.calmevel.baob.network.response.PublishReplyResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.utils.PreferencesStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the topic screen tests: a fresh stand-in server, accounts and topics made as
 * their users would, logging in as the login screen does, and waiting for answers.
 */
public abstract class TopicTestBase {

    protected State s;
    protected State.User author;
    protected State.Topic topic;

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
        s = StubServer.state();
        PreferencesStore.getInstance().clearSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The first account runs the space; the topic's author is a plain member.
        s.addUser("admin", "13800000000", "secret1");
        author = s.addUser("alice", "13800000001", "secret1");
        topic = s.addTopic(author, null, "Hello world", "<p>First <b>post</b></p>");
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Screens are closed after each test, so their event subscriptions end with them. */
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

    /** Logs in through the app's login request and keeps the session and roles, as login does. */
    protected void login(String phone) {
        MobileLoginRequest request = new MobileLoginRequest();
        request.addParams("phone_number", phone);
        request.addParams("password", "secret1");
        SessionResponse session = new RequestLogic.Builder().setRequest(request).build().executeSync(SessionResponse.class);
        PreferencesStore.getInstance().saveSession(session);
        PreferencesStore.getInstance().saveUserRoles(new RequestLogic.Builder()
                .setRequest(new GetUserRolesRequest()).build().executeSync(UserRolesResponse.class));
    }

    /** A reply by the user, sent as that user's app would (parentId null for a top-level one). */
    protected String reply(State.User user, String body, String parentId) {
        PublishReplyRequest request = new PublishReplyRequest(topic.id);
        request.addHeaders("Authorization", "token " + s.login(user));
        request.addParams("body", body);
        request.addParams("parent_id", parentId);
        return new RequestLogic.Builder().setRequest(request).build().executeSync(PublishReplyResponse.class).id;
    }

    protected TopicDetailActivity openTopic(String topicId) {
        return start(TopicDetailActivity.class, new Intent().putExtra("intent_topic_id", topicId));
    }

    /** Opens the topic and waits for its replies to be listed. */
    protected TopicDetailActivity openTopicWithReplies() {
        final TopicDetailActivity activity = openTopic(topic.id);
        waitFor(() -> rows(activity) > 3);
        return activity;
    }

    protected static int rows(Activity activity) {
        RecyclerView rv = activity.findViewById(com.calmevel.baob.R.id.topic_detail_rv);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    protected static void waitFor(BooleanSupplier condition) {
        Wait.until(condition::getAsBoolean);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The content of the window shown last (a pop-up, a dialog or a menu). */
    protected static View lastWindow() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        return global.getRootView(names[names.length - 1]);
    }

    /** Titles of the menu shown last. */
    protected static List<String> menuTitles() {
        ListView list = findList(lastWindow());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    /** Taps the item of the menu shown last. */
    protected static void clickMenu(String title) {
        ListView list = findList(lastWindow());
        int index = menuTitles().indexOf(title);
        assertTrue(title + " not in menu", index >= 0);
        list.performItemClick(null, index, index);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The shown view whose text is the given one, under root. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Tests push handling with HomeActivity running against a reset stub server holding an admin and
 * alice. Registration is read from the "pushID" field of the current installation, which
 * Wait.until polls. Pushes are handed to PushService.deliver as the JSON the push service
 * broadcasts; push() builds that payload, runs the main looper and returns every notification held
 * by the NotificationManager shadow, and tap() fires a notification's content intent and returns
 * the next activity the application started.
 */
package com.calmevel.baob.push;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.calmevel.baob.R;
import com.calmevel.baob.Wait;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.controller.LogoutEvent;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.MobileLoginRequest;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.MainTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: registration with the log-in, and pushes as the push service broadcasts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private State s;
    private State.User alice;
    /**
     * Built in setUp and destroyed in tearDown, so every test runs with HomeActivity already set
     * up.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        s = StubServer.state();
        app = RuntimeEnvironment.getApplication();
        PreferencesStore.getInstance().clearSession();
        // Permissions are granted before HomeActivity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        s.addUser("admin", "13800000000", "secret1");
        alice = s.addUser("alice", "13800000001", "secret1");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        PreferencesStore.getInstance().clearSession();
    }

    /**
     * Reads "logout" while nobody is logged in and the user's id after log-in, as
     * registersAfterLogInAndUnregistersOnLogOut shows.
     */
    private static String pushId() {
        return AVInstallation.getCurrentInstallation().getString("pushID");
    }

    /** Sends a push as the push service does, and returns the notifications shown. */
    private List<Notification> push(String type, String title, String topicId) {
        // The alert becomes the notification text, and the title its title when given; type and
        // topic_id in extras decide what a tap opens. Values are inserted unescaped, so they must
        // not contain quotes.
        String json = "{\"action\":\"com.calmevel.baob.UPDATE_STATUS\",\"alert\":\"alice wrote\",\"title\":\"" + title
                + "\",\"extras\":{\"type\":\"" + type + "\",\"topic_id\":\"" + topicId + "\",\"space_identifier\":\"space\"}}";
        // deliver reports whether the push was accepted; a false return fails the test here.
        assertTrue(PushService.deliver(app, json));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns all notifications shown so far, not just the new one, which is why the loop over
        // cases cancels them first.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent tap(Notification notification) throws Exception {
        // Sending the content intent records the started activity on the application shadow, where
        // it is read back.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void registersAfterLogInAndUnregistersOnLogOut() {
        // With no session saved, the installation first settles on "logout".
        Wait.until(() -> "logout".equals(pushId()));
        MobileLoginRequest request = new MobileLoginRequest();
        request.addParams("phone_number", "13800000001");
        request.addParams("password", "secret1");
        // Saving alice's session is what triggers registration under her id.
        PreferencesStore.getInstance().saveSession(new RequestLogic.Builder().setRequest(request).build()
                .executeSync(SessionResponse.class));
        Wait.until(() -> alice.id.equals(pushId()));

        // A LogoutEvent on the event bus switches the pushID back to "logout".
        EventBus.getDefault().post(new LogoutEvent());
        Wait.until(() -> "logout".equals(pushId()));
    }

    @Test
    public void topicPushShowsANotificationThatOpensTheTopic() throws Exception {
        State.Topic topic = s.addTopic(alice, null, "Hello world", "<p>First</p>");
        List<Notification> shown = push("topic", "Hello world", topic.id);
        assertEquals(1, shown.size());
        assertEquals("Hello world", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("alice wrote", shadowOf(shown.get(0)).getContentText());

        Intent opened = tap(shown.get(0));
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(topic.id, opened.getStringExtra("intent_topic_id"));
    }

    @Test
    public void letterAndNotificationPushesOpenTheAppAndMarkTheMessagesTab() throws Exception {
        View badge = ((MainTabBar) controller.get().findViewById(R.id.main_tab_bar)).noti_tag;
        // Each case pairs a push type with the title expected from resources, since these pushes
        // carry an empty title.
        String[][] cases = {{"message", app.getString(R.string.private_chat)}, {"notification", app.getString(R.string.notification)}};
        for (String[] c : cases) {
            // Resetting the badge and the notifications each round keeps the second case from
            // passing on what the first left behind.
            badge.setVisibility(View.GONE);
            app.getSystemService(NotificationManager.class).cancelAll();
            List<Notification> shown = push(c[0], "", "");
            assertEquals(1, shown.size());
            Notification notification = shown.get(0);
            assertEquals(c[1], shadowOf(notification).getContentTitle());
            assertEquals(HomeActivity.class.getName(), tap(notification).getComponent().getClassName());
            assertEquals(View.VISIBLE, badge.getVisibility());
        }
    }

    @Test
    public void doNotDisturbShowsNothing() {
        // With do-not-disturb saved, a message push shows no notification at all.
        PreferencesStore.getInstance().saveIsDisturb(true);
        assertTrue(push("message", "", "").isEmpty());
    }
}

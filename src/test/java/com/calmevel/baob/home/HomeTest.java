/*
 * Tests HomeActivity under Robolectric against StubServer. setUp resets server state, adds one
 * writer account and clears the stored session, so each test begins as a guest. launch grants the
 * three runtime permissions before building the activity so it does not first ask for them; the
 * permission test builds it without them. Feed checks go through row, which measures and lays out
 * the list at a fixed size before scanning its shown rows for a title. Other tests post events on
 * the app's EventBus and check the badge, the stored session and the activity started next.
 */
package com.calmevel.baob.home;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.Wait;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.controller.LogoutEvent;
import com.calmevel.baob.controller.MessageComeEvent;
import com.calmevel.baob.controller.PermissionsActivity;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.persistence.TopicReadDatabase;
import com.calmevel.baob.ui.fragment.board.BoardFragment;
import com.calmevel.baob.ui.fragment.home.HomeFragment;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.me.MyFragment;
import com.calmevel.baob.ui.function.login.LoginMobileActivity;
import com.calmevel.baob.ui.function.login.UserRegisterActivity;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher's main screen, its tab bar and the Home tab's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Server state for the current test, fetched after reset in setUp.
     */
    private State state;
    /**
     * Author of the feed's topics, and the account whose session the logout test stores.
     */
    private State.User writer;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        state = StubServer.state();
        writer = state.addUser("writer", "13800000002", "secret1");
        PreferencesStore.getInstance().clearSession();
    }

    private HomeActivity launch() {
        // Granted on the application before the activity is built; without them HomeActivity
        // starts PermissionsActivity first, as another test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static RecyclerView feed(HomeActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.home_rv);
    }

    /**
     * The row of the feed that shows the title, laid out on screen.
     */
    private static View row(RecyclerView list, String title) {
        // Measured and laid out here because the list may not have had a layout pass yet; 480 by
        // 600 pixels fixes how many rows are present.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView titleView = (TextView) child.findViewById(R.id.topic_item_title);
            // contentEquals compares with the shown CharSequence directly; rows without a topic
            // title, such as other row kinds, are skipped.
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void feedShowsPostedTopicsPagesOnAndOpensATappedTopic() {
        // Twelve topics, newest first: "Topic 12" heads the feed while "Topic 2" is not among the
        // rows in the first 600 pixels.
        for (int i = 1; i <= 12; i++) {
            state.addTopic(writer, null, "Topic " + i, "<p>Body " + i + "</p>");
        }
        HomeActivity activity = launch();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.getMyToolbar().getVisibility());
        final RecyclerView list = feed(activity);
        Wait.until(() -> row(list, "Topic 12") != null);
        assertNull(row(list, "Topic 2"));

        // Each round lays the list out, scrolls 1000 pixels and looks for "Topic 1", the oldest,
        // which shows only once later rows are loaded.
        Wait.until(() -> {
            // Called only for its measure and layout side effect; no row has an empty title.
            row(list, "");
            list.scrollBy(0, 1000);
            return row(list, "Topic 1") != null;
        });
        // Back to the top so "Topic 12" is laid out again before it is tapped.
        list.scrollToPosition(0);
        View topicRow = row(list, "Topic 12");
        topicRow.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        Topic topic = new Topic();
        // Only the id is needed for the read lookup, taken from the intent the tap started.
        topic.id = opened.getStringExtra("intent_topic_id");
        // Opening a topic marks it as read.
        assertTrue(TopicReadDatabase.selectIsTopicRead(topic));
    }

    @Test
    public void aTappedTopicWithAProcessedImagePassesItsImageAsIs() {
        // The image URL carries a processing query; the test expects the thumb extra to equal it
        // unchanged.
        String gif = state.objectUrl("moving.gif") + "?x-oss-process=image/format,jpg";
        state.addTopic(writer, null, "Moving", "<p>Body</p>").attachmentUrl = gif;
        HomeActivity activity = launch();
        RecyclerView list = feed(activity);
        Wait.until(() -> row(list, "Moving") != null);
        row(list, "Moving").performClick();
        assertEquals(gif, shadowOf(activity).getNextStartedActivity().getStringExtra("intent_topic_thumb"));
    }

    @Test
    public void missingPermissionsOpenThePermissionScreenAndDenialCloses() {
        // Built without granting permissions, so it starts PermissionsActivity for a result.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        // Replying with result code 1 and no data makes the main screen finish.
        shadowOf(activity).receiveResult(asked, 1, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabBarSwitchesTabsAndPublishingAsksAGuestToSignUp() {
        HomeActivity activity = launch();
        activity.findViewById(R.id.boards).performClick();
        Wait.until(() -> activity.getCurrentFragment() instanceof BoardFragment);
        activity.findViewById(R.id.my).performClick();
        Wait.until(() -> activity.getCurrentFragment() instanceof MyFragment);
        // The earlier tab's fragment is hidden, not removed.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(BoardFragment.class.getName()).isHidden());
        // Only the selected tab is marked.
        assertNull(((ImageButton) activity.findViewById(R.id.boards)).getColorFilter());
        assertNotNull(((ImageButton) activity.findViewById(R.id.my)).getColorFilter());

        // With no session, publishing opens registration; it is started from the application, so
        // it is read from the application's shadow.
        activity.findViewById(R.id.publish_topic).performClick();
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(UserRegisterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchedWithATabNameAddsThatTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The extra names a fragment class, and that fragment is added under its class name at
        // launch.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("intent_key_fragment_name", BoardFragment.class.getName())).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BoardFragment.class.getName()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signInScreensComeBackToTheOneMainScreen() throws Exception {
        // Reads the launch mode from the manifest entry for HomeActivity.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void messagesBadgeFollowsUnreadMessages() {
        HomeActivity activity = launch();
        View badge = activity.findViewById(R.id.iv_noti_tag);
        // A false flag shows the badge and a true flag hides it again.
        EventBus.getDefault().post(new MessageComeEvent(false));
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);
        EventBus.getDefault().post(new MessageComeEvent(true));
        Wait.until(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        // A session built by hand with a token the server issued, so the app starts logged in
        // without going through the login screen.
        SessionResponse session = new SessionResponse();
        session.id = writer.id;
        session.username = writer.username;
        session.access_token.token = state.login(writer);
        PreferencesStore.getInstance().saveSession(session);
        HomeActivity activity = launch();

        EventBus.getDefault().post(new LogoutEvent());
        // The session is cleared after the event is handled, so the test waits for it.
        Wait.until(() -> PreferencesStore.getInstance().getSession() == null);
        assertEquals(LoginMobileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.user_logout), ShadowToast.getTextOfLatestToast());
        // The main screen stays open while the login screen is started.
        assertFalse(activity.isFinishing());
    }
}

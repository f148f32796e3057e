/*
 * Tests search inside HomeActivity against a reset stub server holding an admin and alice.
 * openSearch taps the search icon and waits for SearchFragment to be visible; type() sets
 * search_edit and moves the main looper clock on 350 ms so the debounced text is posted.
 * SearchFragment hosts topic and user child fragments, and page() returns their views, whose lists
 * and no-result layouts are checked. Some tests hold the State monitor while typing so the server
 * cannot answer yet, which lets them check what is shown before a reply arrives.
 */
package com.calmevel.baob.search;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.Wait;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.controller.SearchEditEvent;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.me.MyProfileActivity;
import com.calmevel.baob.ui.function.search.SearchFragment;
import com.calmevel.baob.ui.function.search.SearchTopicFragment;
import com.calmevel.baob.ui.function.search.SearchUserFragment;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the main tool bar: typed text, topic results and user results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private State s;
    private State.User alice;
    private ActivityController<HomeActivity> controller;
    /**
     * Set by openSearch, so type() and page() only work after it.
     */
    private SearchFragment search;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        s = StubServer.state();
        PreferencesStore.getInstance().clearSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        s.addUser("admin", "13800000000", "secret1");
        alice = s.addUser("alice", "13800000001", "secret1");
    }

    @After
    public void tearDown() {
        // The controller is created in openSearch, which every test here calls.
        controller.pause().stop().destroy();
    }

    /** Starts the app and taps the search icon of the main tool bar. */
    private HomeActivity openSearch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        home.findViewById(R.id.my_toolbar_right_icon).performClick();
        Wait.until(() -> home.getCurrentFragment() instanceof SearchFragment && home.getCurrentFragment().isVisible());
        search = (SearchFragment) home.getCurrentFragment();
        return home;
    }

    /** Types the text and lets the typing pause pass. */
    private void type(String text) {
        ((EditText) search.getView().findViewById(R.id.search_edit)).setText(text);
        // typingIsDebouncedIntoOneSearchEvent shows nothing posted 300 ms after the last edit and
        // the event posted by 400 ms; 350 ms lets the typing pause pass here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    /**
     * Returns the first child fragment of the class; an absent page fails the test with the class
     * named.
     */
    private View page(Class<? extends Fragment> cls) {
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls + " not shown");
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.search_list);
    }

    private static int rows(View page) {
        return list(page).getAdapter().getItemCount();
    }

    @Test
    public void typingIsDebouncedIntoOneSearchEvent() {
        openSearch();
        final List<String> posted = new ArrayList<>();
        // Collects the text of each SearchEditEvent posted on the event bus.
        EventBus.getDefault().register(new Subscription<SearchEditEvent>() {
            @Override
            public void handleMessage(SearchEditEvent event) {
                posted.add(event.text);
            }
        });
        EditText edit = search.getView().findViewById(R.id.search_edit);
        // Editing again 200 ms after "ap" restarts the pause, so "ap" is never posted and only the
        // last text counts.
        edit.setText("ap");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        edit.setText("apple ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(posted.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Exactly one event is posted, with its trailing space trimmed from "apple " to "apple".
        assertEquals(Collections.singletonList("apple"), posted);
    }

    @Test
    public void topicsArePagedHighlightedAndOpen() {
        // Twelve titles match "apple" and one does not; the first page shows 10 and scrolling to
        // the end loads the other 2.
        for (int i = 0; i < 12; i++) s.addTopic(alice, null, "Apple pie " + i, "<p>Bake it</p>");
        s.addTopic(alice, null, "Banana", "<p>No fruit named here</p>");
        openSearch();
        type("apple");
        final View topics = page(SearchTopicFragment.class);
        Wait.until(() -> rows(topics) == 10);
        list(topics).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Also waits for the refresh indicator to stop so the rows read next belong to a finished
        // load.
        Wait.until(() -> rows(topics) == 12 && !((com.calmevel.baob.views.KoalaSwipeRefreshLayout)
                topics.findViewById(R.id.search_refresh)).isRefreshing());

        RecyclerView rv = list(topics);
        rv.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rv.findViewHolderForAdapterPosition(11).itemView;
        TextView title = row.findViewById(R.id.topic_item_title);
        Spanned text = (Spanned) title.getText();
        // One highlight span covers the title's "Apple", matched against the typed "apple"
        // regardless of case.
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("Apple", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());

        row.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        String id = opened.getStringExtra("intent_topic_id");
        // The topic id carried by the intent belongs to the topic whose title the tapped row
        // shows.
        assertEquals(text.toString(), s.topics.get(id).title);
    }

    @Test
    public void topicResultsFollowANewKeywordTypedDuringTheSearch() {
        s.addTopic(alice, null, "Apple pie", "<p>Bake it</p>");
        s.addTopic(alice, null, "Banana bread", "<p>Bake it</p>");
        openSearch();
        final View topics = page(SearchTopicFragment.class);
        synchronized (s) { // the server answers neither keyword until both are typed
            type("apple");
            type("banana");
        }
        // After the lock is released only banana's results may be shown: one row, Banana bread,
        // even though apple was typed first.
        Wait.until(() -> rows(topics) == 1 && !((com.calmevel.baob.views.KoalaSwipeRefreshLayout)
                topics.findViewById(R.id.search_refresh)).isRefreshing());
        TextView title = list(topics).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topic_item_title);
        assertEquals("Banana bread", title.getText().toString());
    }

    @Test
    public void aNewKeywordEmptiesTheShownTopicsAtOnce() {
        for (int i = 0; i < 10; i++) s.addTopic(alice, null, "Apple pie " + i, "<p>Bake it</p>");
        openSearch();
        final View topics = page(SearchTopicFragment.class);
        type("apple");
        Wait.until(() -> rows(topics) == 10 && !((com.calmevel.baob.views.KoalaSwipeRefreshLayout)
                topics.findViewById(R.id.search_refresh)).isRefreshing());
        synchronized (s) { // the new keyword's answer has not come yet; the list is still moving
            type("banana");
            list(topics).scrollBy(0, 300);
            // No rows remain right after the new keyword, even while the list is scrolled, so the
            // old results are cleared before the new answer comes.
            assertEquals(0, list(topics).getChildCount());
        }
    }

    @Test
    public void usersAreFoundByNameAndOpenTheProfile() {
        // Both bob and bobby match "bob", giving two rows with bob first.
        State.User bob = s.addUser("bob", "13800000002", "secret1");
        s.addUser("bobby", "13800000003", "secret1");
        openSearch();
        ((TabLayout) search.getView().findViewById(R.id.search_tabLayout)).getTabAt(1).select();
        type("bob");
        final View users = page(SearchUserFragment.class);
        Wait.until(() -> rows(users) == 2);

        View row = list(users).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bob", ((TextView) row.findViewById(R.id.search_user_item_name)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), opened.getComponent().getClassName());
        // The profile intent carries the chosen User, serialized under Constants.INTENT_USER.
        assertEquals(bob.id, ((User) opened.getSerializableExtra(Constants.INTENT_USER)).id);
    }

    @Test
    public void noResultShowsTheNoResultLayoutAndEmptyTextHidesBoth() {
        s.addTopic(alice, null, "Apple pie", "<p>Bake it</p>");
        openSearch();
        final View topics = page(SearchTopicFragment.class);
        final View users = page(SearchUserFragment.class);
        // "zebra" matches neither topics nor users, so both pages show their no-result layout and
        // hide their lists.
        type("zebra");
        Wait.until(() -> topics.findViewById(R.id.search_null_layout).getVisibility() == View.VISIBLE
                && users.findViewById(R.id.search_null_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(topics).getVisibility());

        // Clearing the text hides both the list and the no-result layout on each page.
        type("");
        for (View page : new View[]{topics, users}) {
            assertEquals(View.GONE, list(page).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.search_null_layout).getVisibility());
        }
    }
}

/*
 * Drives the board screens under Robolectric against StubServer. Each test starts from a server
 * state that setUp resets and seeds, with two accounts and a "Cooking" board made through the
 * app's own request classes. The test then starts activities, reads their lists and checks which
 * activity each tap starts. Every activity started through controller is recorded so tearDown can
 * take it through pause, stop and destroy. All waiting goes through waitFor, which moves the main
 * looper's clock on before each check. Rows are read by adapter position and come back null until
 * laid out, so conditions test for a row before reading its text.
 */
package com.calmevel.baob.board;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.Wait;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.AllotModeratorsRequest;
import com.calmevel.baob.network.request.GetUserRolesRequest;
import com.calmevel.baob.network.request.HubCreateBoardRequest;
import com.calmevel.baob.network.request.MobileLoginRequest;
import com.calmevel.baob.network.response.CreateBoardResponse;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.ui.fragment.board.BoardContentActivity;
import com.calmevel.baob.ui.fragment.board.BoardFragment;
import com.calmevel.baob.ui.fragment.board.BoardModeratorActivity;
import com.calmevel.baob.ui.fragment.me.MyProfileActivity;
import com.calmevel.baob.utils.PreferencesStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Boards tab, a board's page, its moderators and the special topics of the Home tab, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {
    /**
     * Server state for the current test, fetched in each setUp after reset, so tests do not share
     * users, boards or topics through it.
     */
    private State s;
    private State.User admin;
    private State.User alice;
    /**
     * Id the server returned for the board made in setUp; tests put it in intent extras and pass
     * it to addTopic.
     */
    private String cookingId;
    /**
     * Controllers made by controller(), kept so tearDown can destroy their activities; activities
     * built straight through Robolectric are not in it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
        // Reset runs before state() is read, so s is the state this test builds on.
        StubServer.reset();
        s = StubServer.state();
        // Cleared so no login from an earlier test carries over; tests that need a user call login
        // themselves.
        PreferencesStore.getInstance().clearSession();
        // Granted, so the main screen does not ask for them first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The first account runs the space; it makes the board "Cooking" as the hub screen does.
        admin = s.addUser("admin", "13800000000", "secret1");
        alice = s.addUser("alice", "13800000001", "secret1");
        // The board is made through HubCreateBoardRequest signed with the admin's token.
        // executeSync returns the parsed response, so cookingId is set before any test body runs.
        HubCreateBoardRequest request = new HubCreateBoardRequest();
        request.addHeaders("Authorization", "token " + s.login(admin));
        request.addParams("name", "Cooking");
        request.addParams("description", "Recipes");
        cookingId = new RequestLogic.Builder().setRequest(request).build().executeSync(CreateBoardResponse.class).id;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Skipped when already destroyed, so no activity is taken through its lifecycle a
            // second time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        PreferencesStore.getInstance().clearSession();
    }

    @Test
    public void boardsTabShowsCountsAndTodayMarkUntilTheBoardIsOpened() {
        // Alice logs in before HomeActivity starts, so the board list loads with her session and
        // roles; as a plain member she gets no create control.
        login("13800000001");
        s.addTopic(alice, cookingId, "Soup", "hot");
        s.addTopic(alice, cookingId, "Bread", "warm");
        ActivityController<HomeActivity> home = controller(HomeActivity.class, new Intent());
        RecyclerView boards = boardsTab(home.get());
        assertEquals("Boards", ((TextView) home.get().findViewById(R.id.my_toolbar_title)).getText().toString());
        // A plain member gets no control to create a board.
        assertEquals(View.GONE, home.get().findViewById(R.id.my_toolbar_right_text).getVisibility());
        // Position 1 is Cooking; position 0 is the other board boardsTab waits for. Both topics
        // were added today, so the total and the today count both read "2".
        View row = row(boards, 1);
        assertEquals("Cooking", text(row, R.id.board_item_name));
        assertEquals("2", text(row, R.id.board_item_topic_count));
        assertEquals("2", text(row, R.id.board_item_topic_today_count));

        row.performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BoardContentActivity.class.getName(), open.getComponent().getClassName());
        // The intent the row fired is started as is; the page shows a header row plus the two
        // topics, hence 3 rows.
        Activity page = start(BoardContentActivity.class, open);
        waitFor(() -> rows(page) == 3);
        page.finish();
        // Pause then resume brings the Boards tab back to the front; the test expects the today
        // mark to be gone once the board has been opened.
        home.pause().resume();
        // The row is checked for null first because row gives null until position 1 is laid out
        // again.
        waitFor(() -> row(boards, 1) != null && row(boards, 1).findViewById(R.id.board_item_topic_today_count).getVisibility() == View.GONE);
    }

    @Test
    public void adminDeletesABoardFromItsLongPressMenu() {
        // The admin's number, whose long-press menu offers deleting the board.
        login("13800000000");
        RecyclerView boards = boardsTab(start(HomeActivity.class, new Intent()));
        row(boards, 1).performLongClick();
        // The latest dialog is the long-press menu; tapping its delete entry opens a confirm
        // AlertDialog, which then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_title).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list drops from two boards to one, and the server keeps the board but marks it
        // deleted.
        waitFor(() -> boards.getAdapter().getItemCount() == 1);
        assertTrue(s.boards.get(cookingId).deleted);
    }

    @Test
    public void boardPageOpenedByIdPagesAndRefreshesItsTopics() {
        // Twelve topics fill more than one page: the first load shows the header plus 10 topics,
        // 11 rows, and scrolling to the end loads the other 2, 13 rows.
        for (int i = 1; i <= 12; i++) {
            s.addTopic(alice, cookingId, "Recipe " + i, "text");
        }
        // Opened by id only; the toolbar shows the title extra, "Cooking corner", not the board's
        // own name.
        Activity page = start(BoardContentActivity.class, new Intent()
                .putExtra("intent_board_id", cookingId).putExtra("intent_toolbar_titile", "Cooking corner"));
        waitFor(() -> rows(page) == 11 && row(list(page), 1) != null);
        assertEquals("Cooking corner", ((Toolbar) page.findViewById(R.id.board_content_toolbar)).getTitle().toString());
        assertEquals("12", text(row(list(page), 0), R.id.board_item_topic_count));
        assertEquals("Recipes", text(row(list(page), 0), R.id.board_item_desc));
        // Topic rows on a board page hide the label naming their board.
        assertEquals(View.GONE, row(list(page), 1).findViewById(R.id.topic_board).getVisibility());

        // A scroll far past the end reaches the last row, which brings in the next page.
        list(page).scrollBy(0, 100000);
        waitFor(() -> rows(page) == 13);

        s.addTopic(alice, cookingId, "Fresh", "new");
        SwipeRefreshLayout refresh = page.findViewById(R.id.board_content_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Back to the top so the header row is laid out and row(list, 0) is not null.
        list(page).scrollToPosition(0);
        // The refresh reloads only the first page, so rows fall back to 11, while the header's
        // count shows 13 with the new topic.
        waitFor(() -> rows(page) == 11 && row(list(page), 0) != null && "13".equals(text(row(list(page), 0), R.id.board_item_topic_count)));
        assertEquals("Fresh", text(row(list(page), 1), R.id.topic_item_title));
    }

    @Test
    public void moderatorsOfABoardOpenTheirProfiles() {
        // The admin makes alice a moderator through the app's request before the page opens, so
        // the header lists her.
        AllotModeratorsRequest request = new AllotModeratorsRequest(cookingId);
        request.addHeaders("Authorization", "token " + s.login(admin));
        request.addParams("user_id", alice.id);
        new RequestLogic.Builder().setRequest(request).build().executeSync(GeneralResponse.class);
        Activity page = start(BoardContentActivity.class, new Intent().putExtra("intent_board_id", cookingId));
        // The board has no topics, so the header is the only row.
        waitFor(() -> rows(page) == 1 && row(list(page), 0) != null);
        View header = row(list(page), 0);
        assertEquals(1, ((LinearLayout) header.findViewById(R.id.board_web_master_list)).getChildCount());

        header.findViewById(R.id.web_master_layout).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(BoardModeratorActivity.class.getName(), intent.getComponent().getClassName());
        Activity moderators = start(BoardModeratorActivity.class, intent);
        RecyclerView users = moderators.findViewById(R.id.board_moderator_rv);
        waitFor(() -> row(users, 0) != null);
        assertEquals("alice", text(row(users, 0), R.id.search_user_item_name));
        row(users, 0).performClick();
        Intent profile = shadowOf(moderators).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is given a serialized User whose id is alice's.
        assertEquals(alice.id, ((User) profile.getSerializableExtra("intent_user")).id);
    }

    @Test
    public void specialTopicOnTheHomeTabOpensItsBoardPage() {
        // No login in this test: the Home tab loads as a guest.
        s.addTopic(alice, cookingId, "Soup", "hot");
        HomeActivity home = start(HomeActivity.class, new Intent());
        RecyclerView feed = home.findViewById(R.id.home_rv);
        // The strip sits inside one row of the feed, so it is found by scanning laid-out rows for
        // its id rather than by position.
        waitFor(() -> find(feed, R.id.horizontal_scroll_list) != null);
        RecyclerView strip = (RecyclerView) find(feed, R.id.horizontal_scroll_list);
        waitFor(() -> row(strip, 1) != null);
        assertEquals("Cooking", text(row(strip, 1), R.id.special_topic_name));
        row(strip, 1).performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BoardContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(cookingId, open.getStringExtra("intent_board_id"));
        Activity page = start(BoardContentActivity.class, open);
        // Header plus the one topic makes 2 rows.
        waitFor(() -> rows(page) == 2 && row(list(page), 1) != null);
        assertEquals("Soup", text(row(list(page), 1), R.id.topic_item_title));
    }

    /** Logs in through the app's login request and keeps the session and roles, as login does. */
    private void login(String phone) {
        // Both accounts from setUp share the password "secret1", so only the phone number varies.
        MobileLoginRequest request = new MobileLoginRequest();
        request.addParams("phone_number", phone);
        request.addParams("password", "secret1");
        SessionResponse session = new RequestLogic.Builder().setRequest(request).build().executeSync(SessionResponse.class);
        PreferencesStore.getInstance().saveSession(session);
        // The roles request is sent after the session is saved and has no header set here.
        PreferencesStore.getInstance().saveUserRoles(new RequestLogic.Builder()
                .setRequest(new GetUserRolesRequest()).build().executeSync(UserRolesResponse.class));
    }

    /** Taps the Boards tab and waits for its two boards (General, Cooking). */
    private RecyclerView boardsTab(HomeActivity home) {
        // The Boards fragment is looked up by the tag equal to its class name.
        home.findViewById(R.id.boards).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(BoardFragment.class.getName()) != null);
        RecyclerView boards = home.getSupportFragmentManager().findFragmentByTag(BoardFragment.class.getName())
                .getView().findViewById(R.id.board_rv);
        // Waits both for the two boards in the adapter and for position 1 to be laid out, since
        // tests read that row straight away.
        waitFor(() -> boards.getAdapter().getItemCount() == 2 && row(boards, 1) != null);
        return boards;
    }

    private <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    private static RecyclerView list(Activity page) {
        return page.findViewById(R.id.board_content_rv);
    }

    private static int rows(Activity page) {
        return list(page).getAdapter().getItemCount();
    }

    /**
     * Null when no view is bound to that position, whether off screen or not yet laid out.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Expects the view to be there and to be a TextView; otherwise the cast or lookup fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The laid-out view with the id among the list's rows, or null. */
    private static View find(RecyclerView list, int id) {
        // Only attached children are searched, so rows scrolled out of view are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Waits for the answers, letting the main looper's clock move on so lists lay out. */
    private static void waitFor(Callable<Boolean> condition) {
        Wait.until(() -> {
            // Each poll moves the paused main looper on by 50 ms, so posted and delayed tasks,
            // network answers and layouts among them, run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }
}

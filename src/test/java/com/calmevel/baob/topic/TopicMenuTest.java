/*
 * Checks the topic screen's toolbar menu against the stub server's state. Each test logs in as one
 * account, opens the topic, reads or taps the menu, and then asserts on the menu titles, on
 * toasts, on started screens or on the server's records. The field a holds the screen opened by
 * openMenu, so reopenMenu and the assertions that follow all act on that same screen. openMenu
 * must run before reopenMenu, or a is still null.
 */
package com.calmevel.baob.topic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.ui.fragment.board.TopicMoveActivity;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.baob.ui.function.topicoperation.OtherReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic menu: what each user may see, and each action.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicMenuTest extends TopicTestBase {

    /**
     * Set only by openMenu, and kept so reopenMenu can reach the toolbar again without reopening
     * the topic.
     */
    private TopicDetailActivity a;

    /** Opens the topic and its menu from the toolbar; returns the menu's titles. */
    private List<String> openMenu(String phone) {
        // A null phone skips login, so the menu is read as a logged-out visitor.
        if (phone != null) {
            login(phone);
        }
        a = openTopic(topic.id);
        View more = a.findViewById(R.id.my_toolbar_right_icon);
        // The toolbar's right icon only becomes visible after the topic has loaded, so clicking it
        // earlier could open nothing.
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        return reopenMenu();
    }

    /**
     * Clicks the icon again and reads the newly shown menu, for use after an action has changed
     * its entries, such as star to unstar.
     */
    private List<String> reopenMenu() {
        a.findViewById(R.id.my_toolbar_right_icon).performClick();
        return menuTitles();
    }

    /**
     * Reads a string from the application's resources, so expected titles follow the app's own
     * text.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Builds the expected titles in the given order, so the equality checks also fix the order of
     * the menu entries.
     */
    private List<String> titles(int... ids) {
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = str(ids[i]);
        }
        return Arrays.asList(out);
    }

    /**
     * Presses the positive button of the latest dialog, which the delete and report actions show
     * before they act.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void menuShowsOnlyWhatTheUserMayDo() {
        // The new user is neither the topic's author nor the first account, so only starring and
        // reporting are expected.
        s.addUser("bob", "13800000002", "secret1");
        assertEquals(titles(R.string.action_starred, R.string.report), openMenu("13800000002"));
    }

    @Test
    public void authorMayEditAndDelete() {
        // Logged in as the topic's author, who gets edit and delete but not move or close.
        assertEquals(titles(R.string.action_starred, R.string.action_edit, R.string.action_delete, R.string.report),
                openMenu("13800000001"));
    }

    @Test
    public void adminMayDoEverything() {
        // The first account made in setup runs the space, so it sees all six entries.
        assertEquals(titles(R.string.action_starred, R.string.action_edit, R.string.action_move,
                R.string.action_close, R.string.action_delete, R.string.report), openMenu("13800000000"));
    }

    @Test
    public void starThenUnstar() {
        // Star and unstar are one menu entry whose title flips once the star has been recorded on
        // the server.
        openMenu("13800000001");
        clickMenu(str(R.string.action_starred));
        waitForToast(str(R.string.star_success));
        assertTrue(s.favorites.get(author.id).contains(topic.id));
        assertTrue(reopenMenu().contains(str(R.string.action_unstarred)));
        clickMenu(str(R.string.action_unstarred));
        waitForToast(str(R.string.unstar_success));
        assertFalse(s.favorites.get(author.id).contains(topic.id));
    }

    @Test
    public void closeThenReopen() {
        openMenu("13800000000");
        clickMenu(str(R.string.action_close));
        waitForToast(str(R.string.close_success));
        // The reply box turns off and shows the closed hint while the topic is closed, then turns
        // back on after it is reopened.
        EditText input = a.findViewById(R.id.publish_reply);
        assertTrue(topic.closed);
        assertFalse(input.isEnabled());
        assertEquals(str(R.string.topic_close), input.getHint().toString());
        assertTrue(reopenMenu().contains(str(R.string.action_open)));
        clickMenu(str(R.string.action_open));
        waitForToast(str(R.string.reOpen_success));
        assertFalse(topic.closed);
        assertTrue(input.isEnabled());
    }

    @Test
    public void deleteClosesTheScreen() {
        openMenu("13800000001");
        clickMenu(str(R.string.action_delete));
        // Deleting waits for the dialog's confirmation, and then the screen finishes itself.
        confirm();
        waitFor(() -> a.isFinishing());
        assertTrue(topic.deleted);
    }

    @Test
    public void reportTheTopicOrTypeAReason() {
        openMenu("13800000000");
        clickMenu(str(R.string.report));
        // Confirming the dialog without picking a reason files a report against the topic itself.
        confirm();
        waitFor(() -> !s.reports.isEmpty());
        assertEquals("Topic", s.reports.get(0).get("reportable_type"));
        assertEquals(topic.id, s.reports.get(0).get("reportable_id"));

        reopenMenu();
        clickMenu(str(R.string.report));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the fourth entry of the reason list; the test expects that entry to open
        // OtherReportActivity instead of filing at once.
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work, so the activity started by the button is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherReportActivity.class.getName(), other.getComponent().getClassName());
        // Pins the request code that the screen passes to OtherReportActivity.
        assertEquals(4117, other.getIntExtra("intent_report_type", 0));
        assertEquals(topic.id, other.getStringExtra("intent_report_id"));
    }

    @Test
    public void moveToAnotherBoard() {
        // Adds a second board with position 1, so it appears among the board rows of the move
        // screen.
        State.Board news = new State.Board();
        news.id = State.newId();
        news.name = "News";
        news.position = 1;
        s.boards.put(news.id, news);
        openMenu("13800000000");
        clickMenu(str(R.string.action_move));
        // The move screen is started by hand from the intent the topic screen recorded.
        Activity move = start(TopicMoveActivity.class, shadowOf(a).getNextStartedActivity());
        RecyclerView boards = move.findViewById(R.id.topic_move_rv);
        waitFor(() -> boards.findViewHolderForAdapterPosition(1) != null);
        View row = findText(boards, "News");
        // findText returns the TextView itself, so this climbs to the row that is a direct child
        // of the RecyclerView, which is the view that handles the click.
        while (row.getParent() != boards) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitForToast(str(R.string.move_success));
        assertEquals(news.id, topic.boardId);
        assertTrue(move.isFinishing());
        // Back on the topic screen, the new board's name appears once the move is shown there.
        waitFor(() -> findText(a.getWindow().getDecorView(), "News") != null);
    }

    @Test
    public void editOpensPublishingWithTheTopic() {
        openMenu("13800000001");
        clickMenu(str(R.string.action_edit));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishBoardContentActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the loaded topic as a serialized extra, and its id must match.
        assertEquals(topic.id, ((TopicDetailResponse) edit.getSerializableExtra("intent_topic_edit")).id);
    }
}

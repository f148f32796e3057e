/*
 * Drives the messages tab of HomeActivity under Robolectric against the stub server's letters.
 * openMessagesTab starts home, taps the notify button and idles the main looper so the tab's pages
 * exist; tabs reads the toolbar's tab layout, child 0 for notifications and child 1 for chats.
 * Tests send letters, bring in new ones by a pull or by calling IMController directly, and wait
 * for their text. rowOf climbs from a text view to the row that is a direct child of a
 * RecyclerView, which gives both the row to tap and the list itself.
 */
package com.calmevel.baob.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.ui.function.im.IMController;
import com.calmevel.baob.ui.function.im.PrivateLetterActivity;
import com.calmevel.baob.ui.function.login.UserRegisterActivity;
import com.calmevel.baob.views.MyCustomTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages tab: its two pages, the chats list (synced at start and on pull), its unread
 * badge and dot, opening a conversation, and the login text when logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest extends MessageTestBase {

    /**
     * Set by openMessagesTab; tabs reads it.
     */
    private HomeActivity home;

    private View openMessagesTab() {
        home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.notify).performClick();
        // Idling runs the posted work so the tab's views are built before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getWindow().getDecorView();
    }

    private MyCustomTabLayout tabs() {
        return home.getMyToolbar().getTabLayout();
    }

    @Test
    public void chatsAreSyncedRefreshedAndOpened() {
        letter(bob, author, "first");
        login(ALICE);
        View root = openMessagesTab();
        assertEquals(2, tabs().getChildCount());
        // Each tab holds its title in a view tagged "title" and its unread dot in one tagged
        // "dot".
        assertEquals(home.getString(R.string.tab_inform), ((TextView) tabs().getChildAt(0).findViewWithTag("title")).getText().toString());
        assertEquals(home.getString(R.string.tab_chat), ((TextView) tabs().getChildAt(1).findViewWithTag("title")).getText().toString());
        tabs().getChildAt(1).performClick();
        // The first full sync at start lists bob's conversation, unread.
        waitFor(() -> findText(root, "first") != null);
        waitFor(() -> tabs().getChildAt(1).findViewWithTag("dot").getVisibility() == View.VISIBLE);
        // The dot is drawn, not only visible.
        View tab = tabs().getChildAt(1);
        View dot = tab.findViewWithTag("dot");
        // The tab is drawn into a bitmap and the pixel at the dot's centre must not be fully
        // transparent, which visibility alone does not show.
        Bitmap shot = Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), Bitmap.Config.ARGB_8888);
        tab.draw(new Canvas(shot));
        assertNotEquals(0, Color.alpha(shot.getPixel(dot.getLeft() + dot.getWidth() / 2, dot.getTop() + dot.getHeight() / 2)));
        // The row's parent is the chats RecyclerView, whose parent is the SwipeRefreshLayout.
        RecyclerView chats = (RecyclerView) rowOf(findText(root, "first")).getParent();

        letter(bob, author, "second");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) chats.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The refresh listener is read by reflection from the private mListener field and called
        // as a pull would; the new letter then shows.
        waitFor(() -> findText(chats, "second") != null);
        View row = rowOf(findText(chats, "second"));
        // Both of bob's letters are unread, so the single row counts 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.chat_item_unread_count)).getText().toString());

        row.performClick();
        // The row opens PrivateLetterActivity with bob as the user extra.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivateLetterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bob.id, ((User) intent.getSerializableExtra("intent_user")).id);
    }

    @Test
    public void chatsArrivingAfterAnEmptyStartAreShown() {
        login(ALICE);
        View root = openMessagesTab();
        tabs().getChildAt(1).performClick();
        // With no letters the chats page shows the message_null text first.
        waitFor(() -> findText(root, home.getString(R.string.message_null)) != null);
        letter(bob, author, "hello");
        // As a pull does.
        IMController.getInstance().getOfflineMessage();
        // The new conversation replaces the empty text.
        waitFor(() -> findText(root, "hello") != null);
        assertEquals(null, findText(root, home.getString(R.string.message_null)));
    }

    private static View rowOf(View view) {
        // Climbs parents until the next one is a RecyclerView, so the view must sit inside a list.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void loggedOutShowsTheLoginText() {
        View root = openMessagesTab();
        tabs().getChildAt(1).performClick();
        // Logged out, the chats page shows the login text; its parent takes the tap.
        shadowOf(Looper.getMainLooper()).idle();
        View text = findText(root, home.getString(R.string.login_message));
        ((View) text.getParent()).performClick();
        // The started intent is looked for on the application's shadow, not on home's.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(UserRegisterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

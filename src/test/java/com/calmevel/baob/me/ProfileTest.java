/*
 * Opens MyProfileActivity under Robolectric for different viewers and checks what each sees and
 * can do on alice's profile or their own. open builds the intent, sets the shared fields a and
 * list, and waits until the list holds more than the header. menu and titles then compare the
 * toolbar pop-up's items with string resources, in order. The viewer is switched by login with a
 * phone before each open, so the menu reflects the session at the time of opening. Block, ban and
 * the bulk deletes are confirmed through dialogs and checked against the stub server's state.
 */
package com.calmevel.baob.me;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.ui.fragment.me.MyProfileActivity;
import com.calmevel.baob.ui.fragment.me.MyProfileInfoActivity;
import com.calmevel.baob.ui.function.im.PrivateLetterActivity;
import com.calmevel.baob.utils.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A user's profile: header and topics, the menu each viewer gets, block, ban, bulk deletes and a
 * letter to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends MeTestBase {

    /**
     * Set by each open; str, menu and the waits read these, so they are only valid after open.
     */
    private MyProfileActivity a;
    private RecyclerView list;

    /** Opens alice's profile as a tap on her avatar does (no user: the signed-in user's own). */
    private void open(State.User user) {
        Intent intent = new Intent();
        // With no user the intent carries no extra and the screen shows the signed-in user.
        if (user != null) {
            // Only id and username are copied into the extra.
            User extra = new User();
            extra.id = user.id;
            extra.username = user.username;
            intent.putExtra("intent_user", extra);
        }
        a = start(MyProfileActivity.class, intent);
        list = a.findViewById(R.id.my_profile_rv);
        // The header, then topics or "no topic".
        waitFor(() -> list.getAdapter().getItemCount() > 1);
    }

    private String str(int id) {
        return a.getString(id);
    }

    /**
     * Returns the pop-up's titles in order, or an empty list when the more icon is hidden; the
     * pop-up stays open, so a test can click an item next.
     */
    private List<String> menu() {
        View more = a.findViewById(R.id.my_toolbar_right_icon);
        if (more.getVisibility() != View.VISIBLE) {
            return Arrays.asList();
        }
        more.performClick();
        return menuTitles();
    }

    /**
     * Maps string ids to their texts in the given order, to compare with menu.
     */
    private List<String> titles(int... ids) {
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = str(ids[i]);
        }
        return Arrays.asList(out);
    }

    @Test
    public void headerAndTopicsPageByPage() {
        author.bio = "alice bio";
        // Eleven more topics plus alice's first make twelve: the first page shows ten, which with
        // the header makes 11 rows, and the second page brings the other two, for 13.
        for (int i = 0; i < 11; i++) {
            s.addTopic(author, null, "More " + i, "<p>x</p>");
        }
        open(author);
        assertEquals("alice", ((TextView) a.findViewById(R.id.my_toolbar_title)).getText().toString());
        waitFor(() -> findText(list, "alice bio") != null && list.getAdapter().getItemCount() == 11);
        // Scrolling far past the end makes the list load its next page.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Editing your own profile leaves the one shown alone.
        login("13800000000");
        // Switching the signed-in user and pushing its info to the global controller must not
        // change the profile already shown: the bio and the title stay alice's.
        GlobalController.INSTANCE.setUserInfo(PreferencesStore.getInstance().getUserInfo());
        list.scrollToPosition(0);
        waitFor(() -> findText(list, "alice bio") != null);
        assertEquals("alice", ((TextView) a.findViewById(R.id.my_toolbar_title)).getText().toString());
    }

    @Test
    public void aNameOpensThatUser() {
        author.bio = "alice bio";
        // A name alone, with no user extra, is enough for the screen to load that user's bio and
        // topics.
        a = start(MyProfileActivity.class, new Intent().putExtra("intent_userName", "alice"));
        list = a.findViewById(R.id.my_profile_rv);
        waitFor(() -> findText(list, "alice bio") != null && findText(list, topic.title) != null);
    }

    @Test
    public void menuFollowsTheViewersRoles() {
        // The first open, before any login in this test, gets no menu items.
        open(author);
        assertEquals(Arrays.asList(), menu());
        s.addUser("bob", "13800000002", "secret1");
        login("13800000002");
        // bob, a plain user, can only block.
        open(author);
        assertEquals(titles(R.string.make_block), menu());
        login("13800000001");
        // alice on her own profile gets nothing.
        open(null);
        assertEquals(Arrays.asList(), menu());
        login("13800000000");
        open(null);
        // 13800000000 gets the two bulk deletes on its own profile, and block, ban and both
        // deletes on alice's, in that order.
        assertEquals(titles(R.string.delete_all_topic, R.string.delete_all_reply), menu());
        open(author);
        assertEquals(titles(R.string.make_block, R.string.make_ban, R.string.delete_all_topic, R.string.delete_all_reply), menu());
    }

    @Test
    public void blockThenUnblock() {
        State.User bob = s.addUser("bob", "13800000002", "secret1");
        login("13800000002");
        open(author);
        // menu opens the pop-up so clickMenu can tap the item; after each confirmed change the
        // next menu shows the opposite item.
        menu();
        clickMenu(str(R.string.make_block));
        confirmAndWaitForToast();
        // The server keeps blocks per blocker id as a collection of blocked ids.
        assertTrue(s.blocked.get(bob.id).contains(author.id));
        assertEquals(titles(R.string.make_unblock), menu());
        clickMenu(str(R.string.make_unblock));
        confirmAndWaitForToast();
        assertFalse(s.blocked.get(bob.id).contains(author.id));
        assertEquals(titles(R.string.make_block), menu());
    }

    @Test
    public void banForADayThenUnban() {
        login("13800000000");
        open(author);
        menu();
        clickMenu(str(R.string.make_ban));
        // The ban choices open in their own window; the one-day choice is then confirmed in a
        // dialog.
        lastWindow().findViewById(R.id.pop_ban_one_day).performClick();
        confirmAndWaitForToast();
        // banEnd is in seconds: one day is 86400, and the lower bound of 86000 leaves room for the
        // time the request took.
        long left = author.banEnd - System.currentTimeMillis() / 1000;
        assertTrue(left > 86000 && left <= 86400);
        assertTrue(menu().contains(str(R.string.make_unban)));
        clickMenu(str(R.string.make_unban));
        confirmAndWaitForToast();
        // Unbanning sets banEnd back to 0 on the server.
        assertEquals(0, author.banEnd);
        assertTrue(menu().contains(str(R.string.make_ban)));
    }

    @Test
    public void deleteAllTopicsAndReplies() {
        // alice gets a reply too, so both bulk deletes have something to remove.
        String replyId = reply(author, "a reply", null);
        login("13800000000");
        open(author);
        menu();
        clickMenu(str(R.string.delete_all_topic));
        confirm();
        // Deleting all topics leaves only the no-topic row and marks the topic deleted on the
        // server.
        waitFor(() -> findText(list, str(R.string.no_topic)) != null);
        assertTrue(topic.deleted);
        assertEquals(null, findText(list, topic.title));
        menu();
        clickMenu(str(R.string.delete_all_reply));
        confirm();
        // Replies are not shown in this list, so the wait is on the server's record.
        waitFor(() -> s.replies.get(replyId).deleted);
    }

    @Test
    public void headerOpensALetterOrOwnProfileEditing() {
        s.addUser("bob", "13800000002", "secret1");
        login("13800000002");
        open(author);
        // For another viewer the header button opens a letter carrying alice's id in the user
        // extra; on one's own profile it opens the info editor.
        a.findViewById(R.id.profile_btn).performClick();
        Intent letter = started(a, PrivateLetterActivity.class);
        assertEquals(author.id, ((User) letter.getSerializableExtra("intent_user")).id);
        login("13800000001");
        open(null);
        a.findViewById(R.id.profile_btn).performClick();
        started(a, MyProfileInfoActivity.class);
    }
}

/*
 * Tests the messages tab of the home screen against the stub server's notes. Each test first fills
 * the server with replies, mentions or topics, then logs alice in. openNotifications then starts
 * HomeActivity, switches to the tab and returns the list that holds a given card title. The field
 * home is set there, and the tests read the Intents the cards start from it. repliesTitle builds
 * the card title for a count of topic replies from the same string resource the app formats.
 */
package com.calmevel.baob.message;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.PublishReplyRequest;
import com.calmevel.baob.network.response.PublishReplyResponse;
import com.calmevel.baob.network.response.model.Notification;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.message.InformDetailActivity;
import com.calmevel.baob.utils.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications tab: a reply shows as a notification to the topic's author, grouped, read,
 * opened, deleted, and older pages load on scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends MessageTestBase {

    /**
     * Set by openNotifications; tests that read home must call it first.
     */
    private HomeActivity home;

    /** Opens the messages tab and waits for a card showing text; returns the list. */
    private RecyclerView openNotifications(String shown) {
        home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.notify).performClick();
        // Idling the main looper runs the work posted by the tab switch before the wait for the
        // card begins.
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        waitFor(() -> findText(root, shown) != null);
        View view = findText(root, shown);
        // Walks up from the text view to the first enclosing RecyclerView, so the returned list is
        // the one holding the card.
        while (!(view instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return (RecyclerView) view;
    }

    /**
     * With count 2 this formats the topic_reply resource with 2, the title of a card grouping two
     * replies.
     */
    private static String repliesTitle(int count) {
        return String.format(RuntimeEnvironment.getApplication().getString(R.string.topic_reply), count);
    }

    @Test
    public void repliesShowAsOneReadCardThatOpens() {
        // Two top-level replies from bob to alice's topic merge into one card.
        reply(bob, "nice", null);
        reply(bob, "really nice", null);
        login(ALICE);
        String title = repliesTitle(2);
        RecyclerView list = openNotifications(title);
        assertEquals(1, count(list));
        // Showing the tab marks every note as read on the server, and this can happen after the
        // card is drawn, hence the wait.
        waitFor(() -> s.notes.stream().allMatch(n -> n.read));
        // The stored notification time must equal the second note's time, in the format State.ts
        // produces.
        assertEquals(State.ts(s.notes.get(1).ts), PreferencesStore.getInstance().getNotyfyTs());

        row(list, title).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(InformDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the card opens the group's detail with the comment title and both merged
        // notifications.
        assertEquals(home.getString(R.string.intent_comment), detail.getStringExtra("intent_invitation"));
        assertEquals(2, ((List<Notification>) detail.getSerializableExtra("intent_invitation_list")).size());

        // The content area inside the card opens the topic instead of the detail.
        row(list, title).findViewById(R.id.inform_item_inform_content_layout).performClick();
        Intent topicScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topicScreen.getComponent().getClassName());
        assertEquals(topic.id, topicScreen.getStringExtra("intent_topic_id"));
    }

    @Test
    public void aTopicWithoutImageShowsItsFirstLetter() {
        // A mention note from bob for alice, pointing at her topic.
        s.note(author.id, "mentioned_in_topic", bob, n -> n.topicId = topic.id);
        login(ALICE);
        String title = String.format(RuntimeEnvironment.getApplication().getString(R.string.mention_in_topic), 1);
        RecyclerView list = openNotifications(title);
        TextView letter = row(list, title).findViewById(R.id.inform_item_topic_thumb_name);
        assertTrue(letter.isShown());
        // With no topic image, the thumbnail shows a letter in its place, here "H".
        assertEquals("H", letter.getText().toString());
    }

    @Test
    public void aRecycledReplyCardDoesNotOpenTheTopicOfTheCardBefore() {
        // Alice's own reply gets a plain answer and a mention from bob, and bob also replies at
        // the top level, which gives three cards. Only the top-level reply's card has the
        // topic_reply title with count 1.
        String mine = reply(author, "mine", null);
        reply(bob, "answer", mine);
        reply(bob, "@[" + author.id + ":alice] look", mine);
        reply(bob, "nice", null);
        login(ALICE);
        RecyclerView list = openNotifications(repliesTitle(1));
        waitFor(() -> count(list) == 3);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder reused for several positions, as when the list recycles a card.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        View content = holder.itemView.findViewById(R.id.inform_item_inform_content_layout);
        // The topic-reply card first, then the child-reply mention and the reply-reply cards.
        for (int position = 1; position <= 2; position++) {
            adapter.bindViewHolder(holder, 0);
            adapter.bindViewHolder(holder, position);
            content.performClick();
            // After being bound to the topic-reply card, the content area of a reply card must
            // start nothing and must no longer be clickable.
            assertNull(shadowOf(home).getNextStartedActivity());
            assertFalse(content.isClickable());
        }
    }

    @Test
    public void aLongPressDeletesTheCard() {
        reply(bob, "nice", null);
        login(ALICE);
        String title = repliesTitle(1);
        RecyclerView list = openNotifications(title);
        // A long press opens a dialog whose first item deletes the card.
        row(list, title).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        // Deletion removes the note on the server, empties the list and shows the empty-list text.
        waitFor(() -> s.notes.isEmpty());
        assertEquals(0, count(list));
        assertTrue(findText(list.getRootView(), home.getString(R.string.inform_null)) != null);
    }

    @Test
    public void olderPagesLoadOnScrolling() {
        // 21 topics of alice, each replied to once: 21 cards, 20 a page.
        String token = s.login(bob);
        for (int i = 0; i < 21; i++) {
            // Each topic is added straight to the state; only the reply goes through the app's
            // request, so it makes a note like a real one.
            PublishReplyRequest request = new PublishReplyRequest(s.addTopic(author, null, "Topic " + i, "body").id);
            request.addHeaders("Authorization", "token " + token);
            request.addParams("body", "reply " + i);
            new RequestLogic.Builder().setRequest(request).build().executeSync(PublishReplyResponse.class);
        }
        login(ALICE);
        // The newest card, "Topic 20", is on the first page.
        RecyclerView list = openNotifications("Topic 20");
        waitFor(() -> count(list) == 20);
        // Scrolling is repeated inside the wait because the next page loads asynchronously and the
        // list must reach its end again to show "Topic 0", the 21st card.
        waitFor(() -> {
            list.scrollBy(0, 100000);
            return findText(list, "Topic 0") != null;
        });
    }
}

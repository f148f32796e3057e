/*
 * Checks the topic's thumbs-up reaction and the actions on a reply: its pop-up's copy, reply,
 * report and delete, and answering inside its thread. Replies are posted to the stub server before
 * the screen opens, so the first reply sits at adapter position 3, after the three fixed rows. The
 * popup helper taps that row, and lastWindow hands back the pop-up for the test to tap on.
 */
package com.calmevel.baob.topic;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.ui.fragment.home.ReviewReplyActivity;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reactions on the topic and the actions of a reply: its pop-up and its thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicReplyActionsTest extends TopicTestBase {

    @Test
    public void reactionIsAddedThenRemoved() {
        login("13800000000");
        TopicDetailActivity a = openTopic(topic.id);
        // Four rows means the three fixed rows plus either the empty row or a reply, so the
        // reaction chip is bound by then.
        waitFor(() -> rows(a) >= 4);
        String thumbsUp = a.getString(R.string.emoji_thumbsup);
        a.findViewById(R.id.topic_detail_emoji_thumbsup).performClick();
        // With one reaction the chip shows the emoji, a space and the count, and with none it
        // shows the bare emoji.
        waitFor(() -> thumbsUp.concat(" 1").equals(chip(a)));
        assertTrue(topic.reactions.get("thumbsup").contains(s.userByName("admin").id));
        a.findViewById(R.id.topic_detail_emoji_thumbsup).performClick();
        waitFor(() -> thumbsUp.equals(chip(a)));
        assertTrue(topic.reactions.get("thumbsup").isEmpty());
    }

    /**
     * Reads the thumbs-up chip's current text.
     */
    private static String chip(TopicDetailActivity a) {
        return ((TextView) a.findViewById(R.id.topic_detail_emoji_thumbsup)).getText().toString();
    }

    /** Taps the first reply's body, which opens its pop-up. */
    private View popup(TopicDetailActivity a) {
        RecyclerView rv = a.findViewById(R.id.topic_detail_rv);
        // Waits until the first reply's row is laid out, since a row not yet bound has no view
        // holder.
        waitFor(() -> rv.findViewHolderForAdapterPosition(3) != null);
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        return lastWindow();
    }

    /**
     * Confirms the dialog that report and delete show before they act.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void popupCopiesAndOpensTheThread() {
        // The reply is posted as the author, under a token the server issues for that user, before
        // anyone logs in on the device.
        reply(author, "Parent", null);
        login("13800000000");
        TopicDetailActivity a = openTopicWithReplies();
        popup(a).findViewById(R.id.pop_reply_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the reply's body text on the clipboard.
        assertEquals("Parent", clipboard.getText().toString());

        popup(a).findViewById(R.id.pop_reply_reply).performClick();
        Intent thread = shadowOf(a).getNextStartedActivity();
        assertEquals(ReviewReplyActivity.class.getName(), thread.getComponent().getClassName());
        // The thread screen gets the whole reply as a serialized extra.
        assertEquals("Parent", ((Replies) thread.getSerializableExtra("intent_replies_id")).body);
    }

    @Test
    public void popupReportsTheReplyByItsOwnId() {
        // Keeps the reply's id, since the report must name the reply and not the topic.
        String id = reply(author, "Parent", null);
        login("13800000000");
        TopicDetailActivity a = openTopicWithReplies();
        popup(a).findViewById(R.id.pop_reply_report).performClick();
        confirm();
        waitFor(() -> !s.reports.isEmpty());
        Map<String, String> report = s.reports.get(0);
        assertEquals("Reply", report.get("reportable_type"));
        assertEquals(id, report.get("reportable_id"));
    }

    @Test
    public void ownReplyIsDeletedFromThePopup() {
        String id = reply(author, "Parent", null);
        login("13800000001");
        TopicDetailActivity a = openTopicWithReplies();
        // Counted before deleting, so the check below only needs the row count to drop by one.
        int before = rows(a);
        View pop = popup(a);
        assertEquals(View.VISIBLE, pop.findViewById(R.id.pop_reply_delete).getVisibility());
        pop.findViewById(R.id.pop_reply_delete).performClick();
        confirm();
        waitFor(() -> rows(a) == before - 1);
        assertTrue(s.replies.get(id).deleted);
    }

    @Test
    public void othersReplyHasNoDeleteForAPlainMember() {
        // The reply belongs to the admin while the author is logged in, so the author is a plain
        // member looking at someone else's reply.
        reply(s.userByName("admin"), "Parent", null);
        login("13800000001");
        TopicDetailActivity a = openTopicWithReplies();
        assertEquals(View.GONE, popup(a).findViewById(R.id.pop_reply_delete).getVisibility());
    }

    @Test
    public void answerInTheThreadShowsOnTheTopicScreen() {
        String parent = reply(author, "Parent", null);
        reply(author, "Earlier", parent);
        login("13800000000");
        TopicDetailActivity a = openTopicWithReplies();
        popup(a).findViewById(R.id.pop_reply_reply).performClick();
        // The thread screen is started by hand from the intent the topic screen recorded.
        ReviewReplyActivity thread = start(ReviewReplyActivity.class, shadowOf(a).getNextStartedActivity());
        RecyclerView rv = thread.findViewById(R.id.review_reply_rv);
        // The thread lists the parent and its existing child, 2 items.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        EditText input = thread.findViewById(R.id.review_reply_input);
        input.setText("From the thread");
        thread.findViewById(R.id.review_reply_send).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // On the topic screen a child reply shows as the sender's name through the colon format,
        // followed by the body.
        String child = String.format(a.getString(R.string.colon), "admin") + "From the thread";
        waitFor(() -> findText(a.getWindow().getDecorView(), child) != null);
        // The server must hold a child of the parent with exactly the typed body.
        assertNotNull(s.replies.values().stream().filter(r -> parent.equals(r.parentId)
                && r.body.equals("From the thread")).findFirst().orElse(null));
    }
}

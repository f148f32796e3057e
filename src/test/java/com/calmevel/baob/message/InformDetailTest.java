/*
 * Tests the screen that shows one notification group, using the group the notifications list
 * itself builds. openNewest logs alice in and fetches her notifications in the test. It then
 * starts the screen with the first merged group, the way that group's card would. rowShowing waits
 * for the list to load and returns the whole row, which each test taps. Effects are then checked
 * in the stub server state s: new replies, reports and the parents they point to. Other effects
 * are checked through the Intents the screen records, the clipboard or the latest popup window or
 * dialog.
 */
package com.calmevel.baob.message;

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
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.NotificationRequest;
import com.calmevel.baob.network.request.PublishReplyRequest;
import com.calmevel.baob.network.request.ReactionTopicIdRequest;
import com.calmevel.baob.network.response.NotificationResponse;
import com.calmevel.baob.network.response.PublishReplyResponse;
import com.calmevel.baob.network.response.ReactionTopicIdResponse;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.message.InformDetailActivity;
import com.calmevel.baob.ui.function.mention.AtChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Map;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A grouped notification's detail: answering a reply with @user, the reactions, copy and report.
 */
@RunWith(RobolectricTestRunner.class)
public class InformDetailTest extends MessageTestBase {

    /** Logs alice in and opens her newest notification group as its card does. */
    private InformDetailActivity openNewest() {
        login(ALICE);
        // The notifications are fetched here rather than through the messages tab, so the test
        // controls which group is opened.
        NotificationResponse response = new RequestLogic.Builder().setRequest(new NotificationRequest()).build()
                .executeSync(NotificationResponse.class);
        // The "title" extra is any string. The merged list is cast to Serializable because
        // putExtra needs a Serializable to put a List into the Intent.
        return start(InformDetailActivity.class, new Intent().putExtra("intent_invitation", "title")
                .putExtra("intent_invitation_list", (Serializable) response.merge().get(0).mergeList));
    }

    /**
     * The wait comes first because row asserts that the text is already shown, and the list fills
     * only after the screen has loaded.
     */
    private static View rowShowing(InformDetailActivity a, String text) {
        RecyclerView list = a.findViewById(R.id.inform_list);
        waitFor(() -> findText(list, text) != null);
        return row(list, text);
    }

    @Test
    public void aReplyIsAnsweredWithAMention() {
        // Alice writes a top-level reply (null parent) and bob answers it, which makes a
        // notification for alice whose head row is "Parent".
        String parent = reply(author, "Parent", null);
        reply(bob, "Child", parent);
        InformDetailActivity a = openNewest();
        // The head row shows the replied-to reply and its topic, which it opens.
        rowShowing(a, "Parent").findViewById(R.id.inform_reply_topic_layout).performClick();
        // getNextStartedActivity takes the Intent out of the recorded queue, so later checks only
        // see activities started after this one.
        Intent topicScreen = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topicScreen.getComponent().getClassName());
        assertEquals(topic.id, topicScreen.getStringExtra("intent_topic_id"));

        // Tapping a reply row opens a popup, and lastWindow returns it. Its reply action fills the
        // input with "@bob ", the mention of the row's author.
        rowShowing(a, "Child").performClick();
        lastWindow().findViewById(R.id.pop_reply_reply).performClick();
        EditText input = a.findViewById(R.id.inform_input_reply);
        assertEquals("@bob ", input.getText().toString());
        input.append("thanks");
        a.findViewById(R.id.inform_input_reply_send).performClick();
        waitForToast(a.getString(R.string.success));
        // The stored body may carry mention markup in front of the typed text, so the answer is
        // found by its ending rather than by equality.
        State.Reply answer = s.replies.values().stream().filter(r -> r.body.endsWith("thanks")).findFirst().get();
        // Answering bob's child reply attaches the answer to the parent reply, and the logged-in
        // alice (author) is its writer.
        assertEquals(parent, answer.parentId);
        assertEquals(author.id, answer.userId);
        // The row that was answered is still listed after sending.
        assertNotNull(findText(a.findViewById(R.id.inform_list), "Child"));

    }

    @Test
    public void aMentionPickedWithoutTappingAReplyAnswersTheNotifiedOne() {
        String parent = reply(author, "Parent", null);
        reply(bob, "Child", parent);
        InformDetailActivity a = openNewest();
        rowShowing(a, "Child");
        EditText input = a.findViewById(R.id.inform_input_reply);
        input.setText("@");
        // Typing "@" only records the start of the user picker, so the test starts it itself from
        // that recorded Intent.
        AtChooseActivity c = start(AtChooseActivity.class, shadowOf(a).getNextStartedActivity());
        RecyclerView users = c.findViewById(R.id.at_choose_rv);
        waitFor(() -> findText(users, "bob") != null);
        row(users, "bob").performClick();
        // The picked name reaches the input once the picker's result is delivered, hence the wait.
        waitFor(() -> input.getText().toString().equals("@bob "));
        a.findViewById(R.id.inform_input_reply_send).performClick();
        waitForToast(a.getString(R.string.success));
        // The stored body holds the mention in markup ending in ":bob]", as in "@[id:bob]".
        State.Reply answer = s.replies.values().stream().filter(r -> r.body.contains(":bob]")).findFirst().get();
        // With no row tapped, the answer still attaches to the same parent reply as in the tapped
        // case.
        assertEquals(parent, answer.parentId);
    }

    @Test
    public void aRecycledRowShowsTheTextOfAReplyWithAnImage() {
        // Two image replies from bob, one with an empty body and one with text. Each makes a
        // notification for the topic's author.
        for (String body : new String[]{"", "with text"}) {
            PublishReplyRequest request = new PublishReplyRequest(topic.id);
            request.addHeaders("Authorization", "token " + s.login(bob));
            request.addParams("body", body);
            request.addParams("attachment[url]", s.objectUrl("photo.png"));
            request.addParams("attachment[meta][w]", "100");
            request.addParams("attachment[meta][h]", "100");
            new RequestLogic.Builder().setRequest(request).build().executeSync(PublishReplyResponse.class);
        }
        InformDetailActivity a = openNewest();
        RecyclerView list = a.findViewById(R.id.inform_list);
        // Each reply gives one row, so the list is complete at two.
        waitFor(() -> count(list) == 2);
        // The image-only reply is bound first, then the newer one with text on the same holder.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 0);
        TextView content = holder.itemView.findViewById(R.id.inform_comment_content);
        // After being bound to the image-only reply, the reused holder must show the new text and
        // make its text view visible again.
        assertEquals("with text", content.getText().toString());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void reactionsShowWhoReactedWithWhat() {
        // Bob reacts "joy" to alice's topic, which gives her a notification naming bob.
        ReactionTopicIdRequest request = new ReactionTopicIdRequest(topic.id);
        request.addHeaders("Authorization", "token " + s.login(bob));
        request.addParams("reaction", "joy");
        request.addParams("topic_id", topic.id);
        new RequestLogic.Builder().setRequest(request).build().executeSync(ReactionTopicIdResponse.class);
        InformDetailActivity a = openNewest();
        // The reaction is shown as the emoji string from the resources, in the row that names bob.
        assertNotNull(findText(rowShowing(a, "bob"), a.getString(R.string.emoji_joy)));
    }

    @Test
    public void aReplyIsCopiedAndReported() {
        // A top-level reply from bob to alice's topic; its id is compared with the report later.
        String nice = reply(bob, "nice", null);
        InformDetailActivity a = openNewest();
        rowShowing(a, "nice").performClick();
        lastWindow().findViewById(R.id.pop_reply_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action puts the reply body alone into the first item of the primary clip.
        assertEquals("nice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The row is tapped again to get a fresh popup for the report action.
        rowShowing(a, "nice").performClick();
        lastWindow().findViewById(R.id.pop_reply_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(a.getString(R.string.repost_success));
        // The first report on the server must name the reply by type "Reply" and by its id.
        Map<String, String> report = s.reports.get(0);
        assertEquals("Reply", report.get("reportable_type"));
        assertEquals(nice, report.get("reportable_id"));
    }
}

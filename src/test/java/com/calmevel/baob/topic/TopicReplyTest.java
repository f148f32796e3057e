/*
 * Checks sending replies from the topic screen's reply box: plain text, an attached image, a quick
 * reply to a reply, an @ mention, and the cases the screen refuses. The send helper fills the
 * reply box and taps send, and serverReply then looks the result up in the stub server's replies
 * by body. Each test either waits for a toast or polls the server and the screen until the result
 * shows.
 */
package com.calmevel.baob.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.function.mention.AtChooseActivity;
import com.werb.pickphotoview.PickPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Replying to a topic: text, image, quick reply, mentions, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicReplyTest extends TopicTestBase {

    /**
     * Waits for at least four rows, three fixed ones plus the empty row or a reply, so the reply
     * box is ready.
     */
    private TopicDetailActivity open() {
        TopicDetailActivity a = openTopic(topic.id);
        waitFor(() -> rows(a) >= 4);
        return a;
    }

    /**
     * Focuses the box, sets the text, then taps send.
     */
    private void send(Activity a, String text) {
        EditText input = a.findViewById(R.id.publish_reply);
        input.requestFocus();
        input.setText(text);
        a.findViewById(R.id.publish_reply_send).performClick();
    }

    /**
     * Returns the first server reply whose body equals the given text, or null if none does;
     * bodies are unique in these tests.
     */
    private State.Reply serverReply(String body) {
        for (State.Reply r : s.replies.values()) {
            if (r.body.equals(body)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void textReplyIsPublishedAndReplacesTheEmptyRow() {
        login("13800000001");
        TopicDetailActivity a = open();
        send(a, "Nice topic");
        waitForToast(a.getString(R.string.success));
        assertNotNull(serverReply("Nice topic"));
        waitFor(() -> findText(a.getWindow().getDecorView(), "Nice topic") != null);
        // The new reply takes the empty row's place, so the count stays at four.
        assertEquals(4, rows(a));
    }

    @Test
    public void refusesLoggedOutAndEmptyInput() {
        // No login yet, so the send is refused before anything is posted.
        TopicDetailActivity a = open();
        send(a, "Hi");
        waitForToast(a.getString(R.string.no_login));
        login("13800000001");
        send(a, "");
        waitForToast(a.getString(R.string.input_null));
        // Neither refused send reached the server.
        assertTrue(s.replies.isEmpty());
    }

    @Test
    public void refusesOnAClosedTopic() {
        topic.closed = true;
        login("13800000001");
        TopicDetailActivity a = open();
        EditText input = a.findViewById(R.id.publish_reply);
        // A closed topic turns off the box, but send is still tapped and must answer with the
        // closed toast.
        waitFor(() -> !input.isEnabled());
        assertEquals(a.getString(R.string.topic_close), input.getHint().toString());
        send(a, "Hi");
        waitForToast(a.getString(R.string.topic_close));
    }

    @Test
    public void refusesWithoutTheRightToReply() {
        // Sets the author's ban end, in seconds, to one hour from now; for instance, a current
        // time of 1,000,000 s gives 1,003,600 s, so the ban is still running.
        author.banEnd = System.currentTimeMillis() / 1000 + 3600;
        login("13800000001");
        TopicDetailActivity a = open();
        send(a, "Hi");
        waitForToast(a.getString(R.string.no_premission_to_reply));
    }

    @Test
    public void imageReplyIsUploadedToTheObjectStoreThenPublished() throws Exception {
        login("13800000001");
        TopicDetailActivity a = open();
        File picked = new File(a.getCacheDir(), "picked.png");
        // Writes a real 40 by 30 PNG into the cache directory to act as the picked photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        a.findViewById(R.id.publish_reply_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PickPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        // Hands the picker's result back, with the file path in the extra the screen reads.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("intent_img_list_select", paths));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_layout).getVisibility());

        send(a, "Look");
        waitFor(() -> serverReply("Look") != null);
        String url = serverReply("Look").attUrl;
        // The stored object's key is the url from the bucket name on; for a bucket b, a url ending
        // in b/x.png gives the key b/x.png.
        assertTrue(s.objects.containsKey(url.substring(url.indexOf(s.bucket + "/"))));
        waitForToast(a.getString(R.string.success));
    }

    @Test
    public void quickReplyAnswersTheReplyAndShowsUnderIt() {
        String parent = reply(author, "Parent", null);
        login("13800000000");
        TopicDetailActivity a = openTopicWithReplies();
        RecyclerView rv = a.findViewById(R.id.topic_detail_rv);
        waitFor(() -> rv.findViewHolderForAdapterPosition(3) != null);
        // Taps the quick-reply control on the first reply's row, which opens the bar naming who is
        // being answered.
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.quick_reply_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.reply_layout).getVisibility());
        assertEquals("alice", ((android.widget.TextView) a.findViewById(R.id.reply_user_name)).getText().toString());

        send(a, "Child");
        waitForToast(a.getString(R.string.success));
        assertEquals(parent, serverReply("Child").parentId);
        // After sending, the floating layout is hidden again.
        assertEquals(View.GONE, a.findViewById(R.id.topic_float_layout).getVisibility());
        waitFor(() -> findText(a.getWindow().getDecorView(), String.format(a.getString(R.string.colon), "admin") + "Child") != null);
    }

    @Test
    public void mentionPickedFromTheRepliersIsSentAsAMention() {
        reply(author, "Parent", null);
        login("13800000000");
        TopicDetailActivity a = openTopicWithReplies();
        EditText input = a.findViewById(R.id.publish_reply);
        input.requestFocus();
        // Typing @ in the reply box starts the mention chooser at once.
        input.setText("Hi @");
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(AtChooseActivity.class.getName(), choose.getComponent().getClassName());
        // Pins the request code that the screen passes to the chooser.
        assertEquals(4119, choose.getIntExtra("intent_at_tag", 0));

        AtChooseActivity c = start(AtChooseActivity.class, choose);
        RecyclerView users = c.findViewById(R.id.at_choose_rv);
        waitFor(() -> users.findViewHolderForAdapterPosition(0) != null);
        assertNotNull(findText(users, "alice"));
        // Picking the first user finishes the chooser and writes @alice plus a space into the box.
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(c.isFinishing());
        waitFor(() -> input.getText().toString().equals("Hi @alice "));

        a.findViewById(R.id.publish_reply_send).performClick();
        // The shown @alice is sent to the server in the form @[id:name], with the author's id.
        waitFor(() -> s.replies.values().stream().anyMatch(r -> r.body.contains("@[" + author.id + ":alice]")));
    }
}

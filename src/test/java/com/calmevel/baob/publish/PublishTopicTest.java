/*
 * Drives topic publishing end to end under Robolectric against the stub server prepared by
 * PublishTestBase, where alice is logged in and bob can be mentioned. The full flows type into the
 * editor of PublishBoardContentActivity, add a mention through AtChooseActivity, an image returned
 * as if from the photo picker, and a link card built from a page served by a local HttpServer.
 * They then move on through follow() to TopicBoardSelectActivity, commit, and check the topic
 * stored in the server State, matching its HTML body piece by piece. The other tests start the
 * board screen directly with a prepared TopicDetailResponse, covering a missing image file and
 * board paging, or open the editor on an existing topic to edit it.
 */
package com.calmevel.baob.publish;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.TopicDetailRequest;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.function.mention.AtChooseActivity;
import com.calmevel.baob.ui.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.baob.ui.function.publishtopic.TopicBoardSelectActivity;
import com.sun.net.httpserver.HttpServer;
import com.werb.pickphotoview.PickPhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing a topic with text, a mention, an image and a link card, publishing it to a chosen
 * board, editing a topic, and the board list.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTopicTest extends PublishTestBase {

    /** A page on this machine for the link preview to read. */
    private String servePage() throws Exception {
        // Port 0 lets the system choose a free port, and the port actually bound is read back at
        // the return, so the returned base URL is only known after start().
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/kettle", exchange -> {
            // The title, description and icon in this page are what the card assertions expect:
            // "Kettle guide", "How to pick a kettle" and site + "/favicon.png", which means the
            // relative icon href is resolved against the page's site.
            byte[] html = ("<html><head><title>Kettle guide</title>"
                    + "<meta name=\"description\" content=\"How to pick a kettle\">"
                    + "<link rel=\"icon\" href=\"/favicon.png\"></head><body>Kettles</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // The length sent is the byte count of the UTF-8 array; the page is plain ASCII, so it
            // also equals the character count.
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        });
        page.start();
        return "http://127.0.0.1:" + page.getAddress().getPort();
    }

    /**
     * Writes a real 40 by 20 PNG into the activity's cache directory so the upload has a readable
     * file; its name, kettle.png, reappears in the storage key asserted later.
     */
    private static String image(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "kettle.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /**
     * Counts adapter items rather than laid-out children, so rows scrolled off screen still count.
     */
    private static int rows(Activity activity) {
        return editor(activity).getAdapter().getItemCount();
    }

    @Test
    public void topicWithMentionImageAndCardIsPublished() throws Exception {
        String site = servePage();
        PublishBoardContentActivity a = openEditor(new Intent());
        EditText title = a.findViewById(R.id.fragment_board_publish_title);
        type(title, "My kettle review");
        // The trailing space matters: once bob is inserted the row reads "Thanks @bob ", and the
        // published paragraph carries two spaces before the mention link.
        type(row(a, 0), "Thanks ");

        // mention: the chooser finds bob by name
        menu(a, R.id.action_at);
        // follow() waits until the editor has asked for the chooser, then starts it with that very
        // intent.
        AtChooseActivity at = follow(a, AtChooseActivity.class);
        type((EditText) at.findViewById(R.id.at_choose_search), "bob");
        RecyclerView users = at.findViewById(R.id.at_choose_rv);
        // Waits both for the filtered list to hold only bob and for his row to be laid out, since
        // performClick needs a view holder.
        waitFor(() -> users.getAdapter().getItemCount() == 1 && users.findViewHolderForAdapterPosition(0) != null);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> "Thanks @bob ".equals(field(a, 0).getText().toString()));

        // image from the picker
        menu(a, R.id.action_image);
        // The picker is started for a result; the test answers that request itself with a list
        // holding one real file path.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image(a));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PickPhotoView.INTENT_IMG_LIST_SELECT, paths));
        // the image goes after the row being written, and a new text row below it takes the focus
        waitFor(() -> rows(a) == 3 && field(a, 2) != null && field(a, 2).hasFocus());

        // link card from the preview of the page
        menu(a, R.id.action_link);
        // The link prompt is an AlertDialog; find() returns the first EditText in its decor view,
        // which is taken as the URL field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(site + "/kettle");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five rows: the first text row, the image, the focused text row, the card at position 3
        // and a text row after it, whose emptiness gives the body its closing "<p></p>".
        waitFor(() -> rows(a) == 5 && editor(a).findViewHolderForAdapterPosition(3) != null);
        TextView cardTitle = editor(a).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.url_title);
        assertEquals("Kettle guide", cardTitle.getText().toString());

        menu(a, R.id.action_next);
        TopicBoardSelectActivity boards = follow(a, TopicBoardSelectActivity.class);
        RecyclerView list = boards.findViewById(R.id.recyclerView);
        // Commits only after the board list has loaded its single board, which
        // boardListPagesAndKeepsTheChoice shows starts out chosen.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        menu(boards, R.id.action_commit);
        waitFor(() -> boards.getString(R.string.publish_success).equals(ShadowToast.getTextOfLatestToast()));

        // topics() copies the map under the State lock; with one topic published, get(0) is this
        // one.
        State.Topic topic = topics().get(0);
        assertEquals(author.id, topic.userId);
        assertEquals("My kettle review", topic.title);
        // one <p> per text row, the mention as its token, the uploaded image, then the card
        String key = "topics/" + author.id + "/images/kettle.png";
        String img = s.base + "/baob-files/" + key;
        String mention = "@[" + bob.id + ":bob]";
        assertTrue(topic.body, topic.body.startsWith("<p>Thanks  <a href=\"http://" + mention + "\">" + mention + "</a> </p>"
                + "<figure><img src=\"" + img + "?x-oss-process=image/format,jpg/interlace,1\""));
        assertTrue(topic.body, topic.body.contains(" <a href=\"" + site + "/kettle\"> <div  class=\"msp-card link-card\" src=\"" + site + "/kettle\">"
                + "<div class=\"card-main\"><div class=\"card-title\">Kettle guide</div><div class=\"card-intro\">How to pick a kettle</div>"));
        assertTrue(topic.body, topic.body.contains("<div class=\"card-thumbnail\"><img src=\"" + site + "/favicon.png\"></div>"));
        assertTrue(topic.body, topic.body.endsWith("<p></p>"));
        assertEquals(img, topic.attachmentUrl);
        assertEquals("image", topic.attachmentType);
        assertNotNull(s.objects.get("baob-files/" + key));
        // The notes list is read under the same State lock that topics() uses.
        synchronized (s) {
            assertTrue(s.notes.stream().anyMatch(n -> n.receiverId.equals(bob.id) && n.kind.equals("mentioned_in_topic")));
        }

        // the new topic opens; both publishing screens close
        waitFor(() -> {
            // Peeking leaves the intent in place until it is the topic screen, so the
            // getNextStartedActivity call below can still consume and read it.
            Intent next = shadowOf(boards).peekNextStartedActivity();
            return next != null && TopicDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(topic.id, shadowOf(boards).getNextStartedActivity().getStringExtra("intent_topic_id"));
        assertTrue(a.isFinishing() && boards.isFinishing());
    }

    @Test
    public void fileLinkIsPublishedAsACard() throws Exception {
        String site = servePage();
        PublishBoardContentActivity a = openEditor(new Intent());
        type(a.findViewById(R.id.fragment_board_publish_title), "Kettle manual");
        type(row(a, 0), "The manual is at kettle.com, parts at parts.com, help at kettle.com");
        menu(a, R.id.action_link);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A link ending in .pdf still yields the same link-card markup as the HTML page.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(site + "/kettle.pdf");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three rows: the text row, the card and the text row after it.
        waitFor(() -> rows(a) == 3);
        menu(a, R.id.action_next);
        TopicBoardSelectActivity boards = follow(a, TopicBoardSelectActivity.class);
        RecyclerView list = boards.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        menu(boards, R.id.action_commit);
        waitFor(() -> !topics().isEmpty());
        String body = topics().get(0).body;
        String kettle = "<a href=\"http://kettle.com\">kettle.com</a>";
        assertTrue(body, body.startsWith("<p>The manual is at " + kettle + ", parts at <a href=\"http://parts.com\">parts.com</a>, help at " + kettle + "</p>"));
        assertTrue(body, body.contains(" <a href=\"" + site + "/kettle.pdf\"> <div  class=\"msp-card link-card\" src=\"" + site + "/kettle.pdf\">"));
    }

    @Test
    public void failedUploadDoesNotPublish() {
        // Starts the board screen directly with a prepared topic and an image path that does not
        // exist, so the commit must upload a file it cannot read.
        TopicDetailResponse topic = new TopicDetailResponse();
        topic.title = "Lost image";
        topic.body = "<p>x</p>";
        ArrayList<String> images = new ArrayList<>();
        images.add("/no/such/kettle.png");
        TopicBoardSelectActivity boards = start(TopicBoardSelectActivity.class, new Intent()
                .putExtra("intent_publish_data", topic).putExtra("intent_publish_image", images));
        RecyclerView list = boards.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        menu(boards, R.id.action_commit);
        // Waits until a dialog has been shown and then dismissed, marking the end of the commit
        // attempt.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Real time passes before the last idle so any request still on its way can reach the
        // server before the check that nothing was stored.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
        assertTrue(topics().isEmpty());
        // Unlike the successful publish, the board screen is not finishing.
        assertFalse(boards.isFinishing());
    }

    @Test
    public void boardListPagesAndKeepsTheChoice() {
        // Adds 54 boards at positions 2 to 55 under the State lock; with the board already present
        // that makes 55, shown as a first page of 50 and then 5 more.
        synchronized (s) {
            for (int i = 2; i <= 55; i++) {
                State.Board b = new State.Board();
                b.id = State.newId();
                b.name = "Board " + i;
                b.position = i;
                b.created = s.now();
                s.boards.put(b.id, b);
            }
        }
        TopicDetailResponse topic = new TopicDetailResponse();
        topic.title = "Far board";
        topic.body = "<p>x</p>";
        TopicBoardSelectActivity boards = start(TopicBoardSelectActivity.class, new Intent()
                .putExtra("intent_publish_data", topic).putExtra("intent_publish_image", new ArrayList<String>()));
        RecyclerView list = boards.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        // scrolling to the end loads the second page; the first board stays the only one chosen
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 55);
        assertTrue(board(list, 0).select);
        assertFalse(board(list, 50).select);
        Board last = board(list, 54);
        // Tapping the last row moves the single choice: the board there becomes selected and the
        // first one is deselected.
        list.findViewHolderForAdapterPosition(54).itemView.performClick();
        idle();
        assertTrue(last.select);
        assertFalse(board(list, 0).select);
        menu(boards, R.id.action_commit);
        waitFor(() -> !topics().isEmpty());
        // The stored topic's board is the one chosen last, not the first.
        assertEquals(last.id, topics().get(0).boardId);
    }

    /** The board shown in the row, scrolled to. */
    private static Board board(RecyclerView list, int position) {
        // Scrolls first and waits for the row to be laid out, since
        // findViewHolderForAdapterPosition returns null for rows off screen.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The Board is the object tagged on the row view, so later checks of its select flag see
        // changes without reading it again.
        return (Board) list.findViewHolderForAdapterPosition(position).itemView.getTag(R.id.icc_tag_board);
    }

    @Test
    public void editedTopicIsSaved() {
        // The topic is put straight into the State, then fetched through the app's own request so
        // the editor receives the same response type it takes as intent_topic_edit.
        State.Topic old = s.addTopic(author, null, "Hello world", "<p>First <b>post</b></p>");
        TopicDetailRequest request = new TopicDetailRequest(old.id);
        TopicDetailResponse response = new RequestLogic.Builder().setRequest(request).build().executeSync(TopicDetailResponse.class);
        PublishBoardContentActivity a = openEditor(new Intent().putExtra("intent_topic_edit", response));
        EditText title = a.findViewById(R.id.fragment_board_publish_title);
        assertEquals("Hello world", title.getText().toString());
        // The markup of the stored body is dropped in the editor, so "<p>First <b>post</b></p>"
        // shows as the plain row "First post".
        assertEquals("First post", row(a, 0).getText().toString());

        type(title, "Hello again");
        type(row(a, 0), "First post, edited");
        menu(a, R.id.action_next);
        // When editing, action_next saves and finishes the editor directly, with no board screen.
        waitFor(a::isFinishing);
        assertEquals("Hello again", old.title);
        // The same State.Topic object is checked, so the server must have changed it in place.
        assertEquals("<p>First post, edited</p>", old.body);
    }
}

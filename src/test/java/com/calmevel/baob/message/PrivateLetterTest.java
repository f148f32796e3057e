/*
 * Tests one conversation between alice and bob, checking the screen, the stub server's letters and
 * the local conversation store. openWithBob opens the conversation from a partner User carrying
 * bob's id and name. serverLetter finds a letter on the server by its text. Socket counts from
 * StubServer show the live connection being opened and closed around log-in and log-out. pickImage
 * answers the photo picker with a real PNG so that the image upload can run.
 */
package com.calmevel.baob.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.Wait;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.model.Conversation;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.persistence.ConversationDatabase;
import com.calmevel.baob.ui.function.im.PrivateLetterActivity;
import com.calmevel.baob.ui.function.im.PrivateLetterImageActivity;
import com.calmevel.baob.utils.PreferencesStore;
import com.werb.pickphotoview.PickPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A conversation: its history, sending text and an image, letters arriving live, and reading it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateLetterTest extends MessageTestBase {

    /**
     * Only id and username are set on the partner, so the screen must get by with these.
     */
    private PrivateLetterActivity openWithBob() {
        User partner = new User();
        partner.id = bob.id;
        partner.username = "bob";
        return start(PrivateLetterActivity.class, new Intent().putExtra("intent_user", partner));
    }

    /**
     * Linear scan returning the first letter with equal text, or null while it has not arrived.
     */
    private State.Letter serverLetter(String text) {
        for (State.Letter l : s.letters) {
            if (l.text.equals(text)) {
                return l;
            }
        }
        return null;
    }

    @Test
    public void historySendingAndLiveLetters() {
        // Sent before alice opens the screen, so it must come from the history.
        letter(bob, author, "hi alice");
        login(ALICE);
        PrivateLetterActivity a = openWithBob();
        RecyclerView list = a.findViewById(R.id.private_letter_list);
        waitFor(() -> findText(list, "hi alice") != null);

        ((EditText) a.findViewById(R.id.private_letter_input)).setText("hello bob");
        a.findViewById(R.id.private_letter_send).performClick();
        waitFor(() -> serverLetter("hello bob") != null);
        assertEquals(author.id, serverLetter("hello bob").senderId);
        assertEquals(bob.id, serverLetter("hello bob").receiverId);
        // Two rows: the letter from the history and the one just sent.
        waitFor(() -> findText(list, "hello bob") != null && count(list) == 2);

        // bob answers: the letter is pushed through the socket into the open conversation.
        letter(bob, author, "are you there");
        waitFor(() -> findText(list, "are you there") != null);
        // The local conversation takes the pushed letter as its latest one, and shows no unread
        // count because the conversation is open.
        Conversation c = ConversationDatabase.getAllConversation().get(0);
        assertEquals("bob", c.partner.username);
        assertEquals("are you there", c.top_message.text);
        assertEquals(0, c.unread_count);
    }

    @Test
    public void oneLogInKeepsOneSocketAndLogOutClosesIt() {
        start(HomeActivity.class, new Intent());
        login(ALICE);
        // The main screen fetches the roles again and switches the socket.
        waitFor(() -> StubServer.sockets(author.id) > 0);
        // Waiting out the switch lets a second, short-lived socket come and go before the check
        // for exactly one.
        settle();
        waitFor(() -> StubServer.sockets(author.id) == 1);
        // The session is kept so that it can be restored to start a new connection below.
        SessionResponse session = PreferencesStore.getInstance().getUserInfo();
        PreferencesStore.getInstance().clearSession();
        waitFor(() -> StubServer.sockets(author.id) == 0);
        // A log-out while the socket is still connecting closes it too.
        PreferencesStore.getInstance().saveSession(session);
        PreferencesStore.getInstance().clearSession();
        // A connection completing late would show up during this pause, so the count must still be
        // zero after it.
        settle();
        assertEquals(0, StubServer.sockets(author.id));
    }

    /**
     * Lets background work run for about one second, relying on waitFor re-checking the condition
     * until the clock passes the mark.
     */
    private static void settle() {
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    /** Picks an image in the conversation's photo picker. */
    private static void pickImage(PrivateLetterActivity a) throws Exception {
        File picked = new File(a.getCacheDir(), "picked.png");
        // A 40 by 30 RGB image written as PNG into the app's cache, as a picked photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        a.findViewById(R.id.private_letter_image).performClick();
        // Tapping the image button starts the picker for a result, which is recorded instead of
        // shown.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PickPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getPath());
        // The path list is returned under the key the screen reads, with RESULT_OK, as if the user
        // had chosen the file.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("intent_img_list_select", paths));
    }

    @Test
    public void imageLetterIsUploadedAndOpensFullScreen() throws Exception {
        login(ALICE);
        PrivateLetterActivity a = openWithBob();
        pickImage(a);

        // The first upload starts the object store client, which can take a while.
        Wait.until(() -> !s.letters.isEmpty());
        State.Letter sent = s.letters.get(0);
        assertEquals("image", sent.mediaType);
        // The image is stored in the object store under the bucket, the "messages/" prefix and the
        // letter's key.
        assertTrue(s.objects.containsKey(s.bucket + "/messages/" + sent.key));

        RecyclerView list = a.findViewById(R.id.private_letter_list);
        // The holder is null until the row has been laid out, so the wait covers both the data and
        // the layout.
        waitFor(() -> count(list) == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.letter_right_image).performClick();
        Intent zoom = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivateLetterImageActivity.class.getName(), zoom.getComponent().getClassName());
        // The full-screen viewer gets a path to a file that exists on the device.
        assertTrue(new File(zoom.getStringExtra("intent_img_path")).exists());
        assertNotNull(start(PrivateLetterImageActivity.class, zoom).findViewById(R.id.private_letter_image_view));
    }

    @Test
    public void imageLetterWithoutUploadTokenIsShownAsNotSent() throws Exception {
        login(ALICE);
        PrivateLetterActivity a = openWithBob();
        // The session has ended on the server, so no upload token is handed out.
        synchronized (s) {
            s.sessions.clear();
        }
        pickImage(a);
        waitFor(() -> ShadowToast.showedToast(a.getString(R.string.letter_send_fail)));
        // The failure toast appears and no letter reaches the server.
        assertTrue(s.letters.isEmpty());
    }
}

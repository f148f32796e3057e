/*
 * Drives alice's own profile editors under Robolectric against the stub server. The info list
 * opens the name, bio and avatar screens, and each editor checks its input before saving. Every
 * test starts with alice logged in and a known bio, so rows and extras can be matched to fixed
 * strings. Edits go through commit, which types into the shared input field and fires the
 * toolbar's commit item. The test then waits until both the server's user record and the stored
 * user info hold the new value. The avatar test hands the picker and cropper results back by hand
 * through the activity shadow.
 */
package com.calmevel.baob.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.ui.fragment.me.MyProfileAvatarActivity;
import com.calmevel.baob.ui.fragment.me.MyProfileBioActivity;
import com.calmevel.baob.ui.fragment.me.MyProfileInfoActivity;
import com.calmevel.baob.ui.fragment.me.MyProfileNameActivity;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing your own profile: the info screen, the name, the bio and the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends MeTestBase {

    /**
     * Runs before every test; the bio is set on the server's user before login, so the user info
     * fetched for the session already holds it.
     */
    @Before
    public void loginAlice() {
        author.bio = "old bio";
        login("13800000001");
    }

    /**
     * Types text into the editor's input_text field and fires the toolbar's commit item, the same
     * path a tap on the menu takes; every editor tested here uses these two ids.
     */
    private static void commit(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_text)).setText(text);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_commit, 0);
    }

    /**
     * Reads the text of a TextView by id; used for the hint and error lines under the input.
     */
    private static String info(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void infoRowsOpenTheirEditors() {
        // The info screen takes the user from stored preferences, so it needs no extras.
        MyProfileInfoActivity a = start(MyProfileInfoActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.profile_list);
        // Rows are found by the text they show; started takes the next started intent, so each tap
        // is checked before the next row is tapped.
        clickRow(list, "alice");
        assertEquals("alice", started(a, MyProfileNameActivity.class).getStringExtra("intent_userName"));
        clickRow(list, "old bio");
        assertEquals("old bio", started(a, MyProfileBioActivity.class).getStringExtra("intent_bio"));
        clickRow(list, a.getString(R.string.make_avatar));
        // The avatar row passes the stored avatar url on as its extra.
        assertEquals(PreferencesStore.getInstance().getUserInfo().avatar.url,
                started(a, MyProfileAvatarActivity.class).getStringExtra("intent_avatar"));
    }

    @Test
    public void nameIsCheckedThenSaved() {
        // bob takes a name so the server refuses it for alice later.
        s.addUser("bob", "13800000002", "secret1");
        MyProfileNameActivity a = start(MyProfileNameActivity.class, new Intent().putExtra("intent_userName", "alice"));
        // One character is under the nickname limit, so the error is shown with no wait: this
        // check happens before any request.
        commit(a, "x");
        assertEquals(a.getString(R.string.input_nickname_limit), info(a, R.id.input_name_info));
        commit(a, "bob");
        // The taken name passes the local check and is refused by the server; the wait ends only
        // once that error text, looked up by its code, is shown.
        waitFor(() -> info(a, R.id.input_name_info).equals(ErrorInfo.getErrorByCode("username_already_used")));
        commit(a, "alicia");
        // A valid name finishes the screen after the save.
        waitFor(a::isFinishing);
        assertEquals("alicia", author.username);
        assertEquals("alicia", PreferencesStore.getInstance().getUserInfo().username);
    }

    @Test
    public void bioIsLimitedThenSaved() {
        MyProfileBioActivity a = start(MyProfileBioActivity.class, new Intent().putExtra("intent_bio", "old bio"));
        // Builds 51 'b' characters: new char[51] is all '\0', and each is replaced one for one.
        commit(a, new String(new char[51]).replace('\0', 'b'));
        assertEquals(a.getString(R.string.bio_length_limit), info(a, R.id.input_bio_info));
        // The counter shows the characters left, so 51 characters against a limit of 50 reads -1.
        assertEquals("-1", info(a, R.id.input_text_limit));
        commit(a, "new bio");
        waitFor(a::isFinishing);
        assertEquals("new bio", author.bio);
        assertEquals("new bio", PreferencesStore.getInstance().getUserInfo().bio);
    }

    @Test
    public void emptyBioClosesWithoutSending() {
        MyProfileBioActivity a = start(MyProfileBioActivity.class, new Intent().putExtra("intent_bio", "old bio"));
        // An empty bio finishes the screen at once, with no request to the server.
        commit(a, "");
        assertTrue(a.isFinishing());
        // Gives queued work a pass before the server's bio is checked, so a request sent anyway
        // would show up in it.
        waitFor(() -> true);
        assertEquals("old bio", author.bio);
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws IOException {
        // The picked file is handed back as the album result and the cropped one as the crop
        // output.
        File picked = png("picked.png");
        File cropped = png("cropped.png");
        MyProfileAvatarActivity a = start(MyProfileAvatarActivity.class,
                new Intent().putExtra("intent_avatar", PreferencesStore.getInstance().getUserInfo().avatar.url));
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_avatar, 0);
        // The avatar action opens a chooser dialog; item 1 is the one that starts an ACTION_PICK
        // album intent, as the assert below checks.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 1, 1);
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Robolectric starts no real activity, so the album result is delivered by hand with the
        // picked file's uri; the app then starts the crop screen by an explicit component.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertNotNull(crop.getComponent());
        // The crop result carries its output uri under UCrop.EXTRA_OUTPUT_URI, the file that gets
        // uploaded.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        // Waits until the server's avatar is set and equals the stored avatar url, so both the
        // upload and the local update happened; the screen stays open after.
        waitFor(() -> author.avatar != null && author.avatar.equals(PreferencesStore.getInstance().getUserInfo().avatar.url));
        assertFalse(a.isFinishing());
    }

    /**
     * Writes a blank 40 by 40 RGB image as PNG into a new temp file with prefix "avatar" and the
     * given name as suffix.
     */
    private static File png(String name) throws IOException {
        File file = File.createTempFile("avatar", name);
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(image, "png", out);
        }
        return file;
    }
}

/*
 * Robolectric test of MyInvitationActivity. invitation writes State.Invitation entries for author
 * straight into s.invitations, one used by bob and one with a null inviteeId. After login the test
 * checks the list, the remaining-codes label, the share chooser for the free code, and that the
 * toolbar's add action makes a third code.
 */
package com.calmevel.baob.me;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.calmevel.baob.R;
import com.calmevel.baob.ui.fragment.me.MyInvitationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My invitation codes: the list, making a new one and sharing an unused one.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest extends MeTestBase {

    @Test
    public void listCreateAndShare() {
        State.User bob = s.addUser("bob", "13800000002", "secret1");
        invitation("USEDCODE", bob.id);
        invitation("FREECODE", null);
        login("13800000001");
        MyInvitationActivity a = start(MyInvitationActivity.class, new Intent());
        RecyclerView list = a.findViewById(R.id.invitation_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // With two codes held the label reads 3 left; after the third is made it reads 2.
        assertTrue(findText(a.getWindow().getDecorView(), String.format(a.getString(R.string.invitation_remaining), "3")) != null);
        // USEDCODE has an invitee, so its row is marked as used.
        assertTrue(findText(row(list, "USEDCODE"), a.getString(R.string.share_code_used)) != null);

        // Sharing the free code opens a chooser whose wrapped intent carries the code in
        // EXTRA_TEXT.
        row(list, "FREECODE").findViewById(R.id.sure_layout).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("FREECODE"));

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // The add action makes a new code on the server, which the list then shows as a third row.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, s.invitations.size());
        assertTrue(findText(a.getWindow().getDecorView(), String.format(a.getString(R.string.invitation_remaining), "2")) != null);
    }

    private void invitation(String code, String inviteeId) {
        State.Invitation i = new State.Invitation();
        i.code = code;
        i.ownerId = author.id;
        i.inviteeId = inviteeId;
        s.invitations.put(code, i);
    }
}

/*
 * Robolectric tests of the me tab inside HomeActivity. openMeTab starts the home screen, taps the
 * my tab and waits for the space name to show, keeping the activity in home for str and started.
 * Tests then tap rows and check which screen each opens, count adapter notifications across tab
 * switches, post UserRolesEvent and DraftUpdateEvent on the app's EventBus, and follow the dialog
 * asking an account without a phone to bind one. Server state is set through s and login or
 * loginAs before the tab opens.
 */
package com.calmevel.baob.me;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.integration.ManageSpaceActivity;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.ui.fragment.me.DraftUpdateEvent;
import com.calmevel.baob.ui.fragment.me.DraftsActivity;
import com.calmevel.baob.ui.fragment.me.FavTopicActivity;
import com.calmevel.baob.ui.fragment.me.MyInvitationActivity;
import com.calmevel.baob.ui.fragment.me.MyProfileActivity;
import com.calmevel.baob.ui.fragment.me.QRCodeActivity;
import com.calmevel.baob.ui.fragment.me.SettingActivity;
import com.calmevel.baob.ui.fragment.me.UserRolesEvent;
import com.calmevel.baob.ui.function.login.BindMobileActivity;
import com.calmevel.baob.ui.function.login.UserRegisterActivity;
import com.calmevel.baob.utils.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "me" tab: its headers and rows, where each row leads, signed out, and the phone binding
 * question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MeTabTest extends MeTestBase {

    /**
     * Set by openMeTab; str reads strings from it, so it works only after the tab is opened.
     */
    private HomeActivity home;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Opens the app and taps the "me" tab. */
    private RecyclerView openMeTab() {
        home = start(HomeActivity.class, new Intent());
        home.findViewById(R.id.my).performClick();
        // Idling runs the tab switch so the list exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.fragment_my_rv);
        waitFor(() -> findText(list, s.spaceName) != null);
        return list;
    }

    private String str(int id) {
        return home.getString(id);
    }

    @Test
    public void rowsOpenTheirScreens() {
        // With invitations required, the tab shows an invitation row.
        s.invitationRequired = true;
        login("13800000000");
        RecyclerView list = openMeTab();
        clickRow(list, str(R.string.invitation));
        started(home, MyInvitationActivity.class);
        // Five codes are left, so the invitation row has a dot; the drafts row has none.
        assertEquals(View.VISIBLE, row(list, str(R.string.invitation)).findViewById(R.id.my_cell_dot).getVisibility());
        assertEquals(View.GONE, row(list, str(R.string.drafts)).findViewById(R.id.my_cell_dot).getVisibility());
        clickRow(list, str(R.string.starred));
        started(home, FavTopicActivity.class);
        clickRow(list, str(R.string.drafts));
        started(home, DraftsActivity.class);
        clickRow(list, str(R.string.setting));
        started(home, SettingActivity.class);
        clickRow(list, str(R.string.manage_space));
        started(home, ManageSpaceActivity.class);
        // The row showing admin opens MyProfileActivity with no extras.
        clickRow(list, "admin");
        Intent profile = started(home, MyProfileActivity.class);
        assertNull(profile.getExtras());
        clickRow(list, s.spaceName);
        // The space row opens the QR screen with the current Space serialized into
        // intent_share_space.
        Intent qr = started(home, QRCodeActivity.class);
        assertEquals(s.spaceName, ((Space) qr.getSerializableExtra("intent_share_space")).name);
    }

    @Test
    public void invitationRowChangesReachTheList() {
        s.invitationRequired = true;
        login("13800000000");
        RecyclerView list = openMeTab();
        waitFor(() -> findText(list, str(R.string.invitation)) != null);
        // The rows the list has been told of, and how many insertions it was told of.
        int[] told = {list.getAdapter().getItemCount(), 0};
        // Inserts and removals are applied to the starting count, so told[0] must match the
        // adapter's real count after the switches; a change made without notifying would leave
        // them apart.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
                told[1]++;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told[0] -= itemCount;
            }
        });
        // Home, then Me again: the invitation row is taken out and put back.
        home.findViewById(R.id.home).performClick();
        home.findViewById(R.id.my).performClick();
        // The invitation row's return must be reported as exactly one insertion.
        waitFor(() -> told[1] == 1);
        assertEquals(list.getAdapter().getItemCount(), told[0]);
    }

    @Test
    public void rolesAnsweringLaterAddNoSecondManageRow() {
        login("13800000000");
        RecyclerView list = openMeTab();
        waitFor(() -> findText(list, str(R.string.manage_space)) != null);
        // Posting the roles event again after the manage row is shown must leave the row count
        // unchanged.
        int rows = list.getAdapter().getItemCount();
        EventBus.getDefault().post(new UserRolesEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void signedOutOffersSignUp() {
        // No login, so the tab opens signed out.
        RecyclerView list = openMeTab();
        waitFor(() -> findText(list, str(R.string.setting)) != null);
        assertNull(findText(list, str(R.string.starred)));
        // A draft saved meanwhile leaves the three signed-out rows alone.
        EventBus.getDefault().post(new DraftUpdateEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        clickRow(list, str(R.string.login_register));
        // The row's launch is read from the application's queue, where Robolectric records it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(UserRegisterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAccountWithoutPhoneIsAskedToBindOne() {
        // A WeChat account with no phone and no password.
        State.User wx = s.addUser("wxuser", null, null);
        wx.wechat = "wx-uid";
        loginAs(wx);
        openMeTab();
        // The binding question appears by itself once the tab opens.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bind = started(home, BindMobileActivity.class);
        // The bind screen gets the session of the signed-in WeChat user.
        assertEquals(wx.id, ((SessionResponse) bind.getSerializableExtra("intent_session")).id);
    }
}

/*
 * Exercises SettingActivity under Robolectric. open starts it and waits until the clean-cache row
 * is shown; status reads the right-hand text of the row with a given title. The tests cover the
 * bound-account rows and unbinding, the do-not-disturb switch and the cache size while signed out,
 * and logging out. Logging out must end the session on the stub server and in stored preferences,
 * and send the home screen to the login screen.
 */
package com.calmevel.baob.me;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.ui.fragment.me.SettingActivity;
import com.calmevel.baob.ui.function.login.LoginMobileActivity;
import com.calmevel.baob.ui.function.login.MobileSettingActivity;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: bound accounts and unbinding, do-not-disturb, the cache, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends MeTestBase {

    /**
     * Set by open and read by status and the row lookups.
     */
    private SettingActivity a;
    private RecyclerView list;

    private void open() {
        a = start(SettingActivity.class, new Intent());
        list = a.findViewById(R.id.setting_list);
        waitFor(() -> findText(list, a.getString(R.string.clean_cache)) != null);
    }

    /**
     * Finds the row by its title and returns the text of its my_item_status view.
     */
    private String status(int title) {
        return ((TextView) row(list, a.getString(title)).findViewById(R.id.my_item_status)).getText().toString();
    }

    @Test
    public void boundAccountsAndUnbinding() {
        // alice gets a wechat binding before login, so phone and wechat are bound and weibo is
        // not.
        author.wechat = "wx-alice";
        login("13800000001");
        open();
        // A bound account shows the bind string and an unbound one the unbind string, as the
        // asserts below expect.
        String bound = a.getString(R.string.bind);
        assertEquals(bound, status(R.string.action_mobile));
        assertEquals(bound, status(R.string.login_wx));
        assertEquals(a.getString(R.string.unbind), status(R.string.login_wb));

        // Tapping a bound row asks to unbind; confirming removes the binding on the server and
        // flips the row's status.
        clickRow(list, a.getString(R.string.login_wx));
        confirm();
        waitForToast(a.getString(R.string.success));
        assertNull(author.wechat);
        assertEquals(a.getString(R.string.unbind), status(R.string.login_wx));

        // The phone is now the only way in: it cannot go, but it can be changed.
        clickRow(list, a.getString(R.string.action_mobile));
        confirm();
        // With wechat gone the phone is the only login, so the server refuses with
        // no_other_login_methods and the phone stays.
        waitForToast(ErrorInfo.getErrorByCode("no_other_login_methods"));
        assertEquals("13800000001", author.phone);
        clickRow(list, a.getString(R.string.action_mobile));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The dialog's neutral button opens the screen that changes the phone.
        started(a, MobileSettingActivity.class);
    }

    @Test
    public void signedOutDoNotDisturbAndCache() throws IOException {
        File cache = SDCardUtil.getCache();
        // A 4096-byte file in the cache makes the size read 4.0KB.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "x.bin"))) {
            out.write(new byte[4096]);
        }
        open();
        // No login in this test, so there is no exit row.
        assertNull(findText(list, a.getString(R.string.exit)));
        assertEquals("4.0KB", status(R.string.clean_cache));

        ((Switch) row(list, a.getString(R.string.disturb)).findViewById(R.id.sw)).performClick();
        // The switch saves do-not-disturb to preferences and shows a toast.
        waitForToast(a.getString(R.string.disturb_true));
        assertTrue(PreferencesStore.getInstance().getIsDisturb());

        clickRow(list, a.getString(R.string.clean_cache));
        waitForToast(a.getString(R.string.clean_cache_success));
        // After cleaning, the cache row reads 0B.
        assertEquals("0B", status(R.string.clean_cache));
        // Redrawing the rows keeps the switch as the user left it.
        assertTrue(PreferencesStore.getInstance().getIsDisturb());
        assertTrue(((Switch) row(list, a.getString(R.string.disturb)).findViewById(R.id.sw)).isChecked());
    }

    @Test
    public void logOutEndsTheSession() {
        // HomeActivity is started below with these permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        login("13800000001");
        // Kept to check afterwards that the server dropped this session.
        String token = PreferencesStore.getInstance().getSession().token;
        // Home is started first so the logout can send it to the login screen.
        HomeActivity home = start(HomeActivity.class, new Intent());
        open();
        clickRow(list, a.getString(R.string.exit));
        waitFor(a::isFinishing);
        assertFalse(s.sessions.containsKey(token));
        assertNull(PreferencesStore.getInstance().getSession());
        // peek leaves the intent queued; the wait ends once home has started LoginMobileActivity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && LoginMobileActivity.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
    }
}

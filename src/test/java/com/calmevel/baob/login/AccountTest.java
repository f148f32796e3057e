/*
 * Covers password reset, binding a phone to a WeChat account and changing the bound number, using
 * helpers inherited from LoginTestBase to start screens, type, click and wait for toasts. Each
 * flow asks for an SMS code, reads it back from StubServer's state with lastCode for the phone and
 * purpose, types it in, then checks the next screen and the account as the server now holds it.
 */
package com.calmevel.baob.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.SessionsRequest;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.ui.function.login.AuthCodeActivity;
import com.calmevel.baob.ui.function.login.BindMobileActivity;
import com.calmevel.baob.ui.function.login.LoginMobileActivity;
import com.calmevel.baob.ui.function.login.MobileSettingActivity;
import com.calmevel.baob.ui.function.login.ModifyNicknameActivity;
import com.calmevel.baob.ui.function.login.ResetPwdActivity;
import com.calmevel.baob.utils.PreferencesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * Password reset, binding a phone to a WeChat account and changing the bound number.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends LoginTestBase {

    @Test
    public void resetPasswordWithAnSmsCode() {
        // The account must exist before its password can be reset.
        registerUser("13800000004", "secret4", "dave");
        // The extra puts the code screen in reset mode; its code is recorded under the
        // "reset_password" purpose.
        AuthCodeActivity auth = start(AuthCodeActivity.class, new Intent().putExtra("intent_reset_pwd", true));
        type(auth, R.id.auth_phone_num, "13800000004");
        click(auth, R.id.auth_get_auth_code);
        // The code is requested in the background, so the test waits until the server has recorded
        // one for this phone and purpose.
        waitFor(() -> StubServer.state().lastCode("13800000004", "reset_password") != null);
        type(auth, R.id.auth_phone_code, StubServer.state().lastCode("13800000004", "reset_password"));
        click(auth, R.id.btn_auth_submit);

        ResetPwdActivity reset = startNext(ResetPwdActivity.class);
        type(reset, R.id.reset_pwd_pwd, "newpass4");
        // The second field differs first, which must give the mismatch toast; it is then corrected
        // and sent again.
        type(reset, R.id.reset_pwd_pwd_again, "newpass5");
        click(reset, R.id.reset_pwd_submit);
        waitForToast(R.string.pwd_not_equal);
        type(reset, R.id.reset_pwd_pwd_again, "newpass4");
        click(reset, R.id.reset_pwd_submit);

        // A successful reset returns to the login screen, and the server holds the new password.
        nextStarted(LoginMobileActivity.class);
        waitForToast(R.string.reset_pwd_success);
        assertEquals("newpass4", StubServer.state().userByPhone("13800000004").password);
    }

    @Test
    public void bindAPhoneToAWeChatAccount() {
        // Signs in through the WeChat sessions request directly, which gives the account "wxuser"
        // with no phone yet.
        SessionsRequest weChat = new SessionsRequest(SessionsRequest.WECHAT);
        weChat.addParams("username", "wxuser");
        weChat.addParams("wechat[access_token]", "wx-token");
        weChat.addParams("wechat[refresh_token]", "wx-refresh");
        weChat.addParams("wechat[uid]", "wx-uid-1");
        SessionResponse session = new RequestLogic.Builder().setRequest(weChat).build().executeSync(SessionResponse.class);
        PreferencesStore.getInstance().saveSession(session);

        BindMobileActivity bind = start(BindMobileActivity.class, new Intent().putExtra("intent_session", session));
        type(bind, R.id.bind_mobile_phone_num, "13800000005");
        click(bind, R.id.bind_mobile_get_auth_code);
        waitFor(() -> StubServer.state().lastCode("13800000005", "bind_mobile") != null);
        type(bind, R.id.bind_mobile_auth_code, StubServer.state().lastCode("13800000005", "bind_mobile"));
        click(bind, R.id.bind_mobile_submit);

        // After binding, the nickname screen shows the WeChat username and sets the account's
        // password.
        ModifyNicknameActivity nick = startNext(ModifyNicknameActivity.class);
        assertEquals("wxuser", text(nick, R.id.nickname_username));
        type(nick, R.id.nickname_pwd, "secret5");
        click(nick, R.id.btn_nickname_submit);

        nextStarted(HomeActivity.class);
        State.User user = StubServer.state().userByName("wxuser");
        assertEquals("13800000005", user.phone);
        assertEquals("secret5", user.password);
        // The stored user info takes the newly bound number as well as the server.
        assertEquals("13800000005", PreferencesStore.getInstance().getUserInfo().phone_number);
    }

    @Test
    public void changeTheBoundPhoneNumber() {
        // registerUser returns a session, saved so the settings screen opens as erin.
        PreferencesStore.getInstance().saveSession(registerUser("13800000006", "secret6", "erin"));
        final MobileSettingActivity settings = start(MobileSettingActivity.class, new Intent());
        assertEquals("13800000006", text(settings, R.id.tv_unbind_phone_num));

        AlertDialog dialog = changeDialog(settings, "13800000007");
        dialog.findViewById(R.id.bind_phone_code_btn).performClick();
        waitFor(() -> StubServer.state().lastCode("13800000007", "change_phone_number") != null);
        String code = StubServer.state().lastCode("13800000007", "change_phone_number");
        ((EditText) dialog.findViewById(R.id.bind_phone_code)).setText("000000".equals(code) ? "111111" : "000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.auth_code_fail);

        // A new dialog is opened for the attempt with the right code.
        dialog = changeDialog(settings, "13800000007");
        ((EditText) dialog.findViewById(R.id.bind_phone_code)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "13800000007".equals(text(settings, R.id.tv_unbind_phone_num)));
        waitForToast(R.string.change_phone_success);
        assertEquals("13800000007", StubServer.state().userByName("erin").phone);
    }

    /**
     * Opens the change dialog from the settings button and fills in the new number.
     */
    private static AlertDialog changeDialog(MobileSettingActivity settings, String phone) {
        click(settings, R.id.btn_change_phone_num);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bind_phone)).setText(phone);
        // Runs tasks queued on the main looper by opening the dialog and setting the text before
        // the caller goes on.
        ShadowLooper.idleMainLooper();
        return dialog;
    }
}

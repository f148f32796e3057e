/*
 * Robolectric tests of sign-up against StubServer. Each drives UserRegisterActivity,
 * AuthCodeActivity, ModifyNicknameActivity or InvitationActivity with the base helpers, follows
 * each screen to the next through startNext or nextStarted, and checks the server's state
 * afterwards. The full path goes from phone and password to the SMS code screen, then nickname and
 * avatar, ending at HomeActivity with the new user stored and signed in; the other tests check
 * validation toasts, a wrong code, a short or taken nickname, a WeChat-prefilled nickname and the
 * invitation gate. pickAvatar answers the album and crop requests itself with a PNG written to the
 * cache directory.
 */
package com.calmevel.baob.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.controller.InvitationActivity;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.PostMyInvitationRequest;
import com.calmevel.baob.network.request.RegistrationsRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.ui.function.login.AuthCodeActivity;
import com.calmevel.baob.ui.function.login.LoginMobileActivity;
import com.calmevel.baob.ui.function.login.ModifyNicknameActivity;
import com.calmevel.baob.ui.function.login.UserRegisterActivity;
import com.calmevel.baob.utils.PreferencesStore;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up: phone and password, SMS code, nickname and avatar; and the invitation gate.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends LoginTestBase {

    @Test
    public void registerWithPhoneCodeNicknameAndAvatar() throws IOException {
        UserRegisterActivity register = start(UserRegisterActivity.class, new Intent());
        type(register, R.id.register_phone_num, "13800000003");
        type(register, R.id.register_phone_pwd, "secret3");
        click(register, R.id.btn_register_submit);

        // startNext waits only for AuthCodeActivity, so this also checks that the submit led
        // there.
        AuthCodeActivity auth = startNext(AuthCodeActivity.class);
        // The 60 s countdown has started.
        String again = auth.getString(R.string.get_auth_code_again_time);
        // Either 60 or 59 is accepted, as the countdown may have ticked once before the label is
        // read; the seconds are filled into the string resource's format.
        assertTrue(Arrays.asList(String.format(again, 60), String.format(again, 59)).contains(text(auth, R.id.auth_get_auth_code)));
        // The real code is read from StubServer, stored under reason registration.
        type(auth, R.id.auth_phone_code, StubServer.state().lastCode("13800000003", "registration"));
        click(auth, R.id.btn_auth_submit);

        ModifyNicknameActivity nick = startNext(ModifyNicknameActivity.class);
        type(nick, R.id.nickname_username, "bob");
        pickAvatar(nick);
        click(nick, R.id.btn_nickname_submit);

        // Only the launch of HomeActivity is awaited; the home screen itself is not started.
        nextStarted(HomeActivity.class);
        // The stored user must carry the nickname, the password and an avatar, and the session
        // saved on the device must be that user's.
        State.User user = StubServer.state().userByPhone("13800000003");
        assertEquals("bob", user.username);
        assertEquals("secret3", user.password);
        assertNotNull(user.avatar);
        assertEquals(user.id, PreferencesStore.getInstance().getUserInfo().id);
    }

    /**
     * Picks a photo from the album and answers for the crop screen with a square of it.
     */
    private void pickAvatar(ModifyNicknameActivity nick) throws IOException {
        // Tapping the header shows a choice dialog; item 1 is taken, and the ACTION_PICK intent
        // that follows shows it was the album choice.
        click(nick, R.id.nickname_header);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 64 by 64 PNG is written so the screen gets a readable file to hand on for
        // cropping.
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the pick as the album app would, with the file URI as data.
        shadowOf(nick).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The screen then launches UCrop; copying the photo to the output URI UCrop was given and
        // reporting success leaves a cropped file where the screen expects one.
        Intent crop = nextStarted(UCropActivity.class);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(photo.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(nick).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    @Test
    public void registrationChecksPhoneAndPassword() {
        UserRegisterActivity register = start(UserRegisterActivity.class, new Intent());
        type(register, R.id.register_phone_num, "12345");
        click(register, R.id.btn_register_submit);
        // Checks run in order, one toast per submit: phone format first, then an empty password,
        // then length, where abc is too short.
        waitForToast(R.string.phone_is_error);
        type(register, R.id.register_phone_num, "13800000003");
        click(register, R.id.btn_register_submit);
        waitForToast(R.string.pwd_is_empty);
        type(register, R.id.register_phone_pwd, "abc");
        click(register, R.id.btn_register_submit);
        waitForToast(R.string.pwd_is_less);
        // No code was sent for the phone, since every bad input stopped at a toast.
        assertNull(StubServer.state().lastCode("13800000003"));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        UserRegisterActivity register = start(UserRegisterActivity.class, new Intent());
        type(register, R.id.register_phone_num, "13800000003");
        type(register, R.id.register_phone_pwd, "secret3");
        click(register, R.id.btn_register_submit);
        AuthCodeActivity auth = startNext(AuthCodeActivity.class);
        // The real code is read first so the wrong one below can be chosen to differ from it.
        String code = StubServer.state().lastCode("13800000003", "registration");

        // An empty code is refused on the screen before any request.
        click(auth, R.id.btn_auth_submit);
        waitForToast(R.string.auth_code_is_empty);
        // Picks a six-digit code sure to differ from the real one: 000000, or 111111 when 000000
        // is the real code.
        type(auth, R.id.auth_phone_code, "000000".equals(code) ? "111111" : "000000");
        click(auth, R.id.btn_auth_submit);
        waitForToast(R.string.auth_code_fail);
        // No screen was opened after the refused code.
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void shortOrTakenNicknameIsRefused() {
        // alice is registered through the API so her name is already taken.
        registerUser("13800000001", "secret1", "alice");
        // The screen needs a mobile RegistrationsRequest in intent_register_type; this one holds
        // no phone or password.
        Intent intent = new Intent().putExtra("intent_register_type", new RegistrationsRequest(RegistrationsRequest.MOBILE));
        ModifyNicknameActivity nick = start(ModifyNicknameActivity.class, intent);
        // A single letter is below the nickname length limit.
        type(nick, R.id.nickname_username, "a");
        click(nick, R.id.btn_nickname_submit);
        waitForToast(R.string.input_nickname_limit);
        type(nick, R.id.nickname_username, "alice");
        click(nick, R.id.btn_nickname_submit);
        waitForToast(R.string.username_already_used);
        // Neither refused attempt created a user; only alice exists.
        assertEquals(1, StubServer.state().users.size());
    }

    @Test
    public void prefilledNicknameIsTakenWithoutEditing() {
        // The WeChat request comes with username and uid filled in, so submitting without typing
        // uses wxuser.
        RegistrationsRequest weChat = new RegistrationsRequest(RegistrationsRequest.WECHAT);
        weChat.addParams("username", "wxuser");
        weChat.addParams("wechat[uid]", "wx-uid-1");
        ModifyNicknameActivity nick = start(ModifyNicknameActivity.class, new Intent().putExtra("intent_register_type", weChat));
        click(nick, R.id.btn_nickname_submit);
        nextStarted(HomeActivity.class);
        // The user created under the prefilled name holds the uid from the request.
        assertEquals("wx-uid-1", StubServer.state().userByName("wxuser").wechat);
    }

    @Test
    public void invitationCodeIsCheckedAndCarriedIntoRegistration() {
        SessionResponse carol = registerUser("13800000009", "secret9", "carol");
        PostMyInvitationRequest invite = new PostMyInvitationRequest();
        // The invitation is posted as carol, using her session token in the Authorization header.
        invite.addHeaders("Authorization", "token " + carol.access_token.token);
        assertEquals(0, new RequestLogic.Builder().setRequest(invite).build().executeSync(GeneralResponse.class).respCode);
        // Takes the first stored invitation code, the one carol's request made.
        String code = StubServer.state().invitations.keySet().iterator().next();
        StubServer.state().invitationRequired = true;

        LoginMobileActivity login = start(LoginMobileActivity.class, new Intent());
        ((Toolbar) login.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_register, 0);
        // With invitations required, the toolbar's register action leads to InvitationActivity
        // rather than straight to registration.
        final InvitationActivity gate = startNext(InvitationActivity.class);
        type(gate, R.id.et_my_invitation, "ZZZZZZ");
        // Typing alone triggers the check, no submit; an unknown code shows
        // invitation_unavailable.
        waitFor(() -> gate.getString(R.string.invitation_unavailable).equals(text(gate, R.id.tv_invitation_info)));
        type(gate, R.id.et_my_invitation, code);

        // A valid code moves on to registration without a tap, which startNext waits for.
        UserRegisterActivity register = startNext(UserRegisterActivity.class);
        type(register, R.id.register_phone_num, "13800000003");
        type(register, R.id.register_phone_pwd, "secret3");
        click(register, R.id.btn_register_submit);
        // The checked code is carried on to the SMS code screen in intent_invitation.
        assertEquals(code, nextStarted(AuthCodeActivity.class).getStringExtra("intent_invitation"));
    }
}

/*
 * Tests the login and registration screens against StubServer with LoginTestBase helpers: phone
 * and password login, rejected input, the WeChat and Weibo paths, the privacy link and moving
 * between the two screens. sessionSubscription, once registered on EventBus, appends the isLogin
 * flag of each SessionEvent to sessionEvents; only the phone login test registers it. The
 * third-party tests depend on whether the Weibo package is installed in Robolectric's package
 * manager, and the Weibo session test posts the sign-in event itself.
 */
package com.calmevel.baob.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.Toolbar;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.ui.function.login.LoginMobileActivity;
import com.calmevel.baob.ui.function.login.SessionEvent;
import com.calmevel.baob.ui.function.login.ThirdPartyLoginEvent;
import com.calmevel.baob.ui.function.login.UserRegisterActivity;
import com.calmevel.baob.ui.function.web.customtab.CustomTabMan;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.wbapi.WBEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log-in with phone and password, WeChat and Weibo sign-in, and the links between the login and
 * registration screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginTestBase {

    /**
     * JUnit makes a new test instance per test, so the list starts empty in each.
     */
    private final List<Boolean> sessionEvents = new ArrayList<>();

    private final Subscription<SessionEvent> sessionSubscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent event) {
            sessionEvents.add(event.isLogin);
        }
    };

    @Test
    public void logInWithPhoneAndPassword() {
        registerUser("13800000001", "secret1", "alice");
        // Registered before the screen starts so the SessionEvent from this login is caught.
        EventBus.getDefault().register(sessionSubscription);
        LoginMobileActivity login = start(LoginMobileActivity.class, new Intent());
        type(login, R.id.login_phone_num, "13800000001");
        type(login, R.id.login_phone_pwd, "secret1");
        click(login, R.id.btn_login_submit);

        nextStarted(HomeActivity.class);
        assertEquals("alice", PreferencesStore.getInstance().getUserInfo().username);
        // The saved token maps on the server to alice's id, so the stored session is the one the
        // server issued.
        assertEquals(StubServer.state().userByPhone("13800000001").id,
                StubServer.state().sessions.get(PreferencesStore.getInstance().getSession().token));
        waitForToast(R.string.login_success);
        waitFor(() -> sessionEvents.contains(true));
    }

    @Test
    public void logInRejectsEmptyFieldsAndWrongPassword() {
        registerUser("13800000001", "secret1", "alice");
        LoginMobileActivity login = start(LoginMobileActivity.class, new Intent());
        // Both fields empty give the input_null toast before any request.
        click(login, R.id.btn_login_submit);
        waitForToast(R.string.input_null);

        type(login, R.id.login_phone_num, "13800000001");
        type(login, R.id.login_phone_pwd, "wrong1");
        click(login, R.id.btn_login_submit);
        waitForToast(R.string.wrong_password);
        // A wrong password leaves no session stored.
        assertNull(PreferencesStore.getInstance().getSession());
    }

    @Test
    public void weChatAndWeiboWithoutTheirAppsSayHowItWent() {
        LoginMobileActivity login = start(LoginMobileActivity.class, new Intent());
        // No WeChat app is installed here, so WeChat sign-in reports failure.
        click(login, R.id.login_wx);
        waitForToast(R.string.share_wx_fail);
        click(login, R.id.login_wb);
        waitForToast(R.string.share_wb_fail);
        UserRegisterActivity register = start(UserRegisterActivity.class, new Intent());
        click(register, R.id.login_wb);
        waitForToast(R.string.share_wb_fail);

        // With the Weibo app there, its sign-in screen opens; the sign-in is not authorised here.
        PackageInfo weibo = new PackageInfo();
        // Installing a package under this name makes the app treat the Weibo app as present.
        weibo.packageName = "com.sina.weibo";
        shadowOf(app().getPackageManager()).installPackage(weibo);
        click(login, R.id.login_wb);
        waitForToast(R.string.open_wb);
        WBEntryActivity entry = startNext(WBEntryActivity.class);
        // With no real authorisation the entry screen reports failure and finishes.
        waitForToast(R.string.wb_auth_fail);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weiboSignInEndsInASession() {
        LoginMobileActivity login = start(LoginMobileActivity.class, new Intent());
        // What WBEntryActivity posts once Weibo has authorised the app.
        EventBus.getDefault().post(new ThirdPartyLoginEvent(2, "wb-token", "wb-refresh", "wb-uid-1", "weibofan", null));

        // The login screen turns the event into a session, the server creates "weibofan" with the
        // Weibo uid, and the main screen starts.
        nextStarted(HomeActivity.class);
        State.User user = StubServer.state().userByName("weibofan");
        assertEquals("wb-uid-1", user.weibo);
        assertEquals(user.id, PreferencesStore.getInstance().getUserInfo().id);
        assertTrue(login.isFinishing());
    }

    @Test
    public void privacyPolicyAndSwitchingBetweenLoginAndRegistration() {
        // The tab manager is made once per process; here each test has its own application.
        ReflectionHelpers.setStaticField(CustomTabMan.class, "customTabMan", null);
        UserRegisterActivity register = start(UserRegisterActivity.class, new Intent());
        click(register, R.id.service_agreement);
        Intent web = shadowOf(app()).getNextStartedActivity();
        String privacy = NetworkConstants.getInstance().getPrivacyUrl();
        // Either form passes: the URL as the intent's data or as the web URL extra.
        assertTrue(privacy.equals(web.getDataString()) || privacy.equals(web.getStringExtra(Constants.INTENT_WEB_URL)));

        // The typed number is carried to the login screen and back again.
        type(register, R.id.register_phone_num, "13800000002");
        ((Toolbar) register.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_login, 0);
        LoginMobileActivity login = startNext(LoginMobileActivity.class);
        assertEquals("13800000002", text(login, R.id.login_phone_num));
        // Switching to login finishes the registration screen.
        assertTrue(register.isFinishing());

        ((Toolbar) login.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_register, 0);
        UserRegisterActivity again = startNext(UserRegisterActivity.class);
        assertEquals("13800000002", text(again, R.id.register_phone_num));
    }
}

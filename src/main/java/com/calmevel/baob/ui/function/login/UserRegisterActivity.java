/*
 * Runs the registration screen: it checks the phone number and password, asks the server for an
 * SMS registration code, and on success passes the phone number, password and invitation code to
 * AuthCodeActivity. It also offers WeChat and Weibo sign-in. The buttons start the WeChat SDK
 * request or WBEntryActivity, and the result comes back as a ThirdPartyLoginEvent through the
 * EventBus subscription registered in onCreate. That event shows the loading dialog and starts a
 * background avatar download into avatarByte. Then userLogin runs on the main thread and sends the
 * session request, whose response saves the session and dismisses the dialog.
 */
package com.calmevel.baob.ui.function.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.SessionsRequest;
import com.calmevel.baob.network.request.VerificationCodeRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.ui.function.web.WebViewCallback;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.SchemeInfo;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.MyButton;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;
import com.calmevel.baob.wbapi.WBEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class UserRegisterActivity extends BaseActivity {

    private EditText etPhone, etPwd;
    /**
     * Comes from the launching intent and may be null; it is forwarded both to AuthCodeActivity
     * and, when non-empty, to the third-party session request.
     */
    private String invitationCode;
    /**
     * Written by the avatar download thread and read on the main thread by userLogin; it stays
     * null when no download has succeeded, and nothing in this class resets it, so a value from an
     * earlier event remains.
     */
    private byte[] avatarByte;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_user_register);
        int color = currentColor();
        Drawable drawable = currentBtnBg();
        // A phone number passed in by the caller is used to prefill the field, with the cursor
        // placed after the last digit.
        final String phoneNum = getIntent().getStringExtra("intent_phone_num");
        loadingDialog.canDismiss(true);
        invitationCode = getIntent().getStringExtra("intent_invitation");
        MyButton btr_register_submit = findViewById(R.id.btn_register_submit);
        btr_register_submit.setBackgroundDrawable(drawable);
        etPhone = findViewById(R.id.register_phone_num);
        etPwd = findViewById(R.id.register_phone_pwd);
        MyTextView text = findViewById(R.id.service_agreement);
        text.setTextColor(color);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = NetworkConstants.getInstance().getPrivacyUrl();
                MainApplication.getCustomTabMan().launchUrl(Uri.parse(url), new WebViewCallback());
            }
        });
        SoleToolbar soleToolbar = findViewById(R.id.toolbar);
        soleToolbar.setTitle(R.string.register);
        soleToolbar.setNavigationIcon(R.mipmap.icon_back);
        soleToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The menu item switches to LoginMobileActivity, carrying the phone number only if it
        // passes isTruePhoneNum and the password only if non-empty; this screen then finishes so
        // it does not stay under the login screen.
        setMenu(soleToolbar, R.menu.menu_login, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                intent.setClass(UserRegisterActivity.this, LoginMobileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (StringUtils.isTruePhoneNum(etPhone.getText().toString())) {
                    intent.putExtra("intent_phone_num", etPhone.getText().toString());
                }
                if (!StringUtils.isEmpty(etPwd.getText().toString())) {
                    intent.putExtra("intent_phone_pwd", etPwd.getText().toString());
                }
                startActivity(intent);
                finish();
                return true;
            }
        });
        if(currentLogo()){
            findViewById(R.id.login_home_log).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.login_home_log).setVisibility(View.GONE);
        }
        // Registered before any third-party button can be pressed, so a ThirdPartyLoginEvent
        // posted after the SDK flow reaches thirdPartyInfoSubscription.
        EventBus.getDefault().register(thirdPartyInfoSubscription);
        if (!StringUtils.isEmpty(phoneNum)) {
            etPhone.setText(phoneNum);
            etPhone.setSelection(etPhone.getText().length());
        }
        btr_register_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCheckCode();
            }
        });

        RelativeLayout layout = findViewById(R.id.wx_wb_layout);
        RelativeLayout wx = findViewById(R.id.login_wx);
        RelativeLayout wb = findViewById(R.id.login_wb);
        View slider = findViewById(R.id.slider);
        // Both buttons share clickListener, which tells them apart by view id; the field is
        // initialized when the instance is constructed, so it is already set here.
        wx.setOnClickListener(clickListener);
        wb.setOnClickListener(clickListener);
        boolean allowwb = MainApplication.getApp().allowWbLogin();
        boolean allowwx = MainApplication.getApp().allowWxLogin();
        // Hiding one button also hides the divider and centres the other; for example, with WeChat
        // disallowed only a centred Weibo button remains.
        if (!allowwx) {
            wx.setVisibility(View.GONE);
            slider.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) wb.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        if (!allowwb) {
            wb.setVisibility(View.GONE);
            slider.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) wx.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        // If both providers are disallowed, both buttons are GONE and the whole third-party row is
        // hidden.
        if (wx.getVisibility() == View.GONE && wb.getVisibility() == View.GONE) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.login_wx:
                    // When SchemeInfo reports the app as missing, only a toast is shown and no SDK
                    // call is made.
                    boolean wx_installed = SchemeInfo.shareExist("wx");
                    if (!wx_installed) {
                        ToastUtil.show(getString(R.string.share_wx_fail));
                    } else {
                        ToastUtil.show(R.string.open_wx);
                        // Asks WeChat for user-info authorization; sendReq returning false means
                        // the request could not be handed to WeChat, which gets a toast.
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "LoginHomeActivity";
                        if (!MainApplication.getApp().getWxApi().sendReq(req)) {
                            ToastUtil.show("wechat login error");
                        }
                    }
                    break;
                case R.id.login_wb:
                    boolean wb_installed = SchemeInfo.shareExist("wb");
                    if (!wb_installed) {
                        ToastUtil.show(getString(R.string.share_wb_fail));
                    } else {
                        ToastUtil.show(R.string.open_wb);
                        // Weibo authorization is delegated to WBEntryActivity, whose result is
                        // expected to arrive through the same ThirdPartyLoginEvent subscription.
                        intent.setClass(getApplication(), WBEntryActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure: phone format, then empty password, then
     * length. The password must be 6 to 16 characters inclusive, so 5 characters gives
     * pwd_is_less, 17 gives pwd_is_more, and 6 or 16 pass on to getAuthCode.
     */
    private void startCheckCode() {
        if (!StringUtils.isTruePhoneNum(etPhone.getText().toString())) {
            ToastUtil.show(R.string.phone_is_error);
            return;
        }
        if (StringUtils.isEmpty(etPwd.getText().toString())) {
            ToastUtil.show(R.string.pwd_is_empty);
            return;
        }
        if (etPwd.getText().toString().length() < 6) {
            ToastUtil.show(R.string.pwd_is_less);
            return;
        }
        if (etPwd.getText().toString().length() > 16) {
            ToastUtil.show(R.string.pwd_is_more);
            return;
        }
        getAuthCode();
    }

    private void getAuthCode() {
        final String phone = etPhone.getText().toString();
        boolean isNull = StringUtils.isEmpty(phone);
        if (isNull) {
            ToastUtil.show(R.string.phone_is_empty);
            return;
        }
        // Requests an SMS code for the purpose "registration" for the entered phone number.
        VerificationCodeRequest codeRequest = new VerificationCodeRequest(VerificationCodeRequest.GET_CODE);
        codeRequest.addParams("phone_number", phone);
        codeRequest.addParams("method", "sms");
        codeRequest.addParams("reason", "registration");
        new RequestLogic.Builder().
                setTaskId("Verification_get_code").
                setRequest(codeRequest).
                setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        // respCode 0 means the code was sent; any other value shows the server
                        // error code and keeps the user here.
                        if (result.respCode == 0) {
                            Intent intent = new Intent();
                            intent.setClass(UserRegisterActivity.this, AuthCodeActivity.class);
                            // The extras are read from the fields when the response arrives, not
                            // from the phone value captured above, so edits made during the
                            // request are what is forwarded; this activity is not finished, so
                            // Back returns here.
                            intent.putExtra("intent_phone_num", etPhone.getText().toString());
                            intent.putExtra("intent_phone_pwd", etPwd.getText().toString());
                            intent.putExtra("intent_invitation", invitationCode);
                            startActivity(intent);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    private Subscription<ThirdPartyLoginEvent> thirdPartyInfoSubscription = new Subscription<ThirdPartyLoginEvent>() {
        @Override
        public void handleMessage(ThirdPartyLoginEvent event) {
            // Events that arrive while the activity is finishing are dropped, so no dialog or
            // request is started for a closing screen.
            if (UserRegisterActivity.this.isFinishing()) {
                return;
            }
            // The dialog opened here is dismissed only in the session response handler in
            // userLogin.
            loadingDialog.showDialog();
            loadAvatar(event);
        }
    };

    // Downloads the third-party avatar, then logs in on the main thread whether or not the download succeeded
    private void loadAvatar(final ThirdPartyLoginEvent event) {
        // The download runs on its own thread because Android does not allow network I/O on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(event.headerUrl);
                    URLConnection conn = url.openConnection();
                    // With a 1 second connect and 2 second read timeout, a slow avatar host delays
                    // the login only briefly before the finally block continues without an avatar.
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(2000);
                    InputStream is = conn.getInputStream();
                    // A random UUID file name in the message cache keeps concurrent or repeated
                    // downloads from overwriting each other before the bitmap is decoded from the
                    // file.
                    File file = new File(SDCardUtil.getMessageCache(), "" + UUID.randomUUID());
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    while ((len = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    avatarByte = ImageUtil.compressImage(bitmap, 100);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // userLogin is posted to the main looper in every case so that the request
                    // setup, toasts and activity changes run on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            userLogin(event);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * method WECHAT sends WeChat tokens and method WEIBO sends Weibo tokens. Any other value sends only the
     * username and the optional invitation code and avatar.
     */
    private void userLogin(ThirdPartyLoginEvent event) {
        // The same method value picks the request variant in the constructor and the token fields
        // below.
        SessionsRequest sessionsRequest = new SessionsRequest(event.method);
        sessionsRequest.addParams("username", event.nickname);
        if (event.method == SessionsRequest.WECHAT) {
            sessionsRequest.addParams("wechat[access_token]", event.access_token);
            sessionsRequest.addParams("wechat[refresh_token]", event.refresh_token);
            sessionsRequest.addParams("wechat[uid]", event.unionid);
        } else if (event.method == SessionsRequest.WEIBO) {
            sessionsRequest.addParams("weibo[access_token]", event.access_token);
            sessionsRequest.addParams("weibo[refresh_token]", event.refresh_token);
            sessionsRequest.addParams("weibo[uid]", event.unionid);
        }
        // Sent only when non-empty, so a null or empty invitation adds no parameter.
        if (!StringUtils.isEmpty(invitationCode)) {
            sessionsRequest.addParams("invitation_code", invitationCode);
        }
        if (avatarByte != null) {
            // Base64.DEFAULT wraps the output with line breaks, and the file name is a fresh UUID
            // with a .jpg suffix regardless of the downloaded format.
            sessionsRequest.addParams("avatar[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
            sessionsRequest.addParams("avatar[filename]", UUID.randomUUID().toString() + ".jpg");
        }
        new RequestLogic.Builder().
                setRequest(sessionsRequest).
                setTaskId("SessionRequest").
                setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        // On success the session is saved before any navigation, so the next
                        // screen can read it.
                        if (result.respCode == 0) {
                            PreferencesStore.getInstance().saveSession(result);
                            ToastUtil.show(R.string.login_success);
                            Intent intent = new Intent();
                            // The intent gets HomeActivity as its target, with the "MyFragment"
                            // extra, only when MainApplication.isHub is false.
                            if (!MainApplication.isHub) {
                                intent.putExtra("MyFragment", "MyFragment");
                                intent.setClass(UserRegisterActivity.this, HomeActivity.class);
                            }
                            // The intent is started only when MainApplication reports no current
                            // activity; otherwise clearActivities is called instead, and this
                            // screen finishes either way.
                            if (MainApplication.getCurrentActivity() == null) {
                                startActivity(intent);
                            } else {
                                MainApplication.clearActivities();
                            }
                            finish();
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                        // Runs after both the success and the error branch, closing the dialog
                        // opened in handleMessage.
                        loadingDialog.dismissDialog();
                    }
                }).build().execute();
    }
}

/*
 * Signs a user in either with the phone number and password typed on screen or through WeChat or
 * Weibo, and sends the register menu item to invitation or registration. Phone login runs login(),
 * which posts both fields and, on a zero response code, stores the session and then either opens
 * HomeActivity or clears the activity stack. A ThirdPartyLoginEvent arriving on the EventBus
 * starts loadAvatar on a background thread. That thread caches the avatar bytes in avatarByte and
 * then hands over to userLogin on the main thread, even when the download fails. The loading
 * dialog is shown before each login request and closed in the response listeners.
 */
package com.calmevel.baob.ui.function.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import com.calmevel.baob.controller.InvitationActivity;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.InvitationRequest;
import com.calmevel.baob.network.request.MobileLoginRequest;
import com.calmevel.baob.network.request.SessionsRequest;
import com.calmevel.baob.network.response.InvitationResponse;
import com.calmevel.baob.network.response.SessionResponse;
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

/**
 * @描述 登陆账号界面
 */
public class LoginMobileActivity extends BaseActivity {

    /**
     * Phone number and password inputs. login() and checkInvitation read their current text at the
     * moment they run, not a copy taken in onCreate.
     */
    private EditText mobile;
    private EditText pwd;
    /**
     * Compressed avatar bytes from the latest successful download in loadAvatar, written on a
     * worker thread and read by userLogin on the main thread. It is assigned nowhere else and
     * never reset, so a failed download keeps any value from an earlier event; null means no
     * avatar is sent.
     */
    private byte[] avatarByte;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_login_mobile);
        currentColor();
        final Drawable currentBtnBg = currentBtnBg();
        // Optional extras used to prefill the form. Either may be absent, in which case the
        // matching field stays empty.
        final String phoneNum = getIntent().getStringExtra("intent_phone_num");
        final String phonePwd = getIntent().getStringExtra("intent_phone_pwd");
        loadingDialog.canDismiss(true);
        mobile = findViewById(R.id.login_phone_num);
        pwd = findViewById(R.id.login_phone_pwd);
        final MyButton commit = findViewById(R.id.btn_login_submit);
        commit.setBackgroundDrawable(currentBtnBg);
        SoleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.login);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The register menu item calls checkInvitation with a null event, which is the case in
        // which the non-hub branch opens a screen after the invitation check.
        setMenu(toolbar, R.menu.menu_register, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                checkInvitation(null);
                return true;
            }
        });
        final View slider = findViewById(R.id.slider);
        final RelativeLayout wx = findViewById(R.id.login_wx);
        final RelativeLayout wb = findViewById(R.id.login_wb);

        wx.setOnClickListener(clickListener);
        wb.setOnClickListener(clickListener);
        findViewById(R.id.login_mobile_find_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginMobileActivity.this, AuthCodeActivity.class);
                intent.putExtra("intent_reset_pwd", true);
                startActivity(intent);
            }
        });
        // The cursor goes to the end of the prefilled number; when a password is also supplied,
        // focus moves to the password field instead.
        if (!StringUtils.isEmpty(phoneNum)) {
            mobile.setText(phoneNum);
            mobile.setSelection(mobile.getText().length());
        }
        if (!StringUtils.isEmpty(phonePwd)) {
            pwd.setText(phonePwd);
            pwd.setSelection(pwd.getText().length());
            pwd.requestFocus();
        }
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.showDialog();
                // The dialog appears first and login() runs 500 ms later through a Handler on the
                // main thread, since onClick runs there. Each tap schedules its own login.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login();
                    }
                }, 500);
            }
        });
        // From here on, every ThirdPartyLoginEvent posted to the default EventBus reaches
        // thirdPartyInfoSubscription.
        EventBus.getDefault().register(thirdPartyInfoSubscription);

        if (currentLogo()) {
            findViewById(R.id.login_home_log).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.login_home_log).setVisibility(View.GONE);
        }
        final RelativeLayout layout = findViewById(R.id.wx_wb_layout);
        // Each disabled provider hides its own button and the slider divider, and centres the
        // other button. Example: with only WeChat disabled, wx and slider are GONE, wb is centred,
        // and the row stays visible. With both disabled, the check below hides the whole row.
        boolean allowWbLogin = MainApplication.getApp().allowWbLogin();
        boolean allowWxLogin = MainApplication.getApp().allowWxLogin();
        if (!allowWxLogin) {
            wx.setVisibility(View.GONE);
            slider.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) wb.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        if (!allowWbLogin) {
            wb.setVisibility(View.GONE);
            slider.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) wx.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        if (wx.getVisibility() == View.GONE && wb.getVisibility() == View.GONE) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the WeChat and Weibo buttons. Each first checks SchemeInfo.shareExist and shows a
     * failure toast instead of continuing when it returns false.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.login_wx:
                    boolean wx = SchemeInfo.shareExist("wx");
                    if (!wx) {
                        ToastUtil.show(getString(R.string.share_wx_fail));
                        break;
                    }
                    ToastUtil.show(R.string.open_wx);
                    // Asks WeChat for user-info authorisation with the fixed state string
                    // LoginHomeActivity. A false return from sendReq is reported with a toast.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "LoginHomeActivity";
                    if (!MainApplication.getApp().getWxApi().sendReq(req)) {
                        ToastUtil.show("wechat login error");
                    }
                    break;
                case R.id.login_wb:
                    boolean wb = SchemeInfo.shareExist("wb");
                    if (!wb) {
                        ToastUtil.show(getString(R.string.share_wb_fail));
                        break;
                    }
                    ToastUtil.show(R.string.open_wb);
                    // Weibo sign-in runs in WBEntryActivity; this screen only starts it.
                    intent.setClass(getApplication(), WBEntryActivity.class);
                    startActivity(intent);
                    break;

            }
        }

    };

    private void login() {
        String phoneNum = mobile.getText().toString();
        String password = pwd.getText().toString();
        // The request is skipped only when both fields are empty. Otherwise both values are sent
        // as typed, and the server's answer decides the outcome.
        if (StringUtils.isEmpty(phoneNum) && StringUtils.isEmpty(password)) {
            ToastUtil.show(R.string.input_null);
            loadingDialog.dismissDialog();
        } else {
            MobileLoginRequest request = new MobileLoginRequest();
            request.addParams("phone_number", phoneNum);
            request.addParams("password", password);
            new RequestLogic.Builder().setTaskId("mobile_login").setRequest(request).setListener(new KoalaTaskListener<SessionResponse>() {
                @Override
                protected void onResponse(SessionResponse result) {
                    // A respCode of 0 is success, and the session is stored before any navigation.
                    // Outside hub mode the intent targets HomeActivity. It is started only when
                    // MainApplication has no current activity; otherwise clearActivities is called
                    // instead. Any other code shows the error for respError.code.
                    if (result.respCode == 0) {
                        loadingDialog.dismissDialog();
                        PreferencesStore.getInstance().saveSession(result);
                        ToastUtil.show(R.string.login_success);
                        Intent intent = new Intent();
                        if (!MainApplication.isHub) {
                            intent.setClass(LoginMobileActivity.this, HomeActivity.class);
                        }
                        if (MainApplication.getCurrentActivity() == null) {
                            startActivity(intent);
                        } else {
                            MainApplication.clearActivities();
                        }
                    } else {
                        loadingDialog.dismissDialog();
                        ErrorInfo.showError(result.respError.code);
                    }
                }
            }).build().execute();
        }
    }

    /**
     * Events that arrive while the activity is finishing are ignored. Otherwise the loading dialog
     * opens here and stays up until userLogin's response listener closes it.
     */
    private Subscription<ThirdPartyLoginEvent> thirdPartyInfoSubscription = new Subscription<ThirdPartyLoginEvent>() {
        @Override
        public void handleMessage(final ThirdPartyLoginEvent event) {
            if (!LoginMobileActivity.this.isFinishing()) {
                loadingDialog.showDialog();
                loadAvatar(event);
            }
        }
    };

    /**
     * Downloads event.headerUrl off the main thread with a 1000 ms connect timeout and a 2000 ms
     * read timeout. The body is copied in 1024-byte chunks until read returns -1 and saved under a
     * random UUID name in SDCardUtil.getMessageCache(). The file is then decoded and passed
     * through ImageUtil.compressImage into avatarByte.
     */
    private void loadAvatar(final ThirdPartyLoginEvent event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL myFileUrl = new URL(event.headerUrl);
                    URLConnection conn = myFileUrl.openConnection();
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(2000);
                    InputStream is = conn.getInputStream();
                    File file = new File(SDCardUtil.getMessageCache(), UUID.randomUUID() + "");
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    avatarByte = ImageUtil.compressImage(bitmap, 100);
                } catch (IOException e) {
                    // An IOException, such as a timeout, only prints the stack trace. avatarByte
                    // keeps its previous value, and the finally block still moves on to userLogin.
                    e.printStackTrace();
                } finally {
                    // Log in on the main thread even if the avatar download failed
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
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
     * A method of WECHAT sends wechat[...] fields and WEIBO sends weibo[...] fields. Any other value sends
     * only the username and, if present, the avatar.
     */
    private void userLogin(final ThirdPartyLoginEvent event) {
        // event.method selects the SessionsRequest variant as well as which provider-specific
        // fields are added below.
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
        // The avatar travels as Base64 text, with a freshly generated random .jpg file name on
        // every call.
        if (avatarByte != null) {
            sessionsRequest.addParams("avatar[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
            sessionsRequest.addParams("avatar[filename]", UUID.randomUUID().toString() + ".jpg");
        }
        new RequestLogic.Builder().setRequest(sessionsRequest).setTaskId("SessionRequest").setListener(new KoalaTaskListener<SessionResponse>() {
            @Override
            protected void onResponse(SessionResponse result) {
                // On success, outside hub mode, the intent also carries a MyFragment extra.
                // Whichever way navigation goes, this screen then finishes, which the phone login
                // path does not do.
                if (result.respCode == 0) {
                    PreferencesStore.getInstance().saveSession(result);
                    ToastUtil.show(R.string.login_success);
                    Intent intent = new Intent();
                    if (!MainApplication.isHub) {
                        intent.putExtra("MyFragment", "MyFragment");
                        intent.setClass(LoginMobileActivity.this, HomeActivity.class);
                    }
                    if (MainApplication.getCurrentActivity() == null) {
                        startActivity(intent);
                    } else {
                        MainApplication.clearActivities();
                    }
                    finish();
                } else {
                    ErrorInfo.showError(result.respError.code);

                }
                // Reached for both success and error responses, so the dialog opened by the
                // subscription closes either way.
                loadingDialog.dismissDialog();

            }
        }).build().execute();
    }

    /**
     * Decides where registration starts. In hub mode it opens UserRegisterActivity at once with
     * FLAG_ACTIVITY_CLEAR_TOP, passing the typed number only when StringUtils.isTruePhoneNum
     * accepts it, and finishes this screen. Otherwise it fetches the invitation settings first.
     */
    private void checkInvitation(final ThirdPartyLoginEvent event) {
        if (MainApplication.isHub) {
            Intent intent = new Intent();
            intent.setClass(this, UserRegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (StringUtils.isTruePhoneNum(mobile.getText().toString())) {
                intent.putExtra("intent_phone_num", mobile.getText().toString());
            }
            startActivity(intent);
            finish();
        } else {
            InvitationRequest request = new InvitationRequest();
            new RequestLogic.Builder().setRequest(request).setTaskId("invitation")
                    .setListener(new KoalaTaskListener<InvitationResponse>() {
                        @Override
                        protected void onResponse(InvitationResponse result) {
                            if (result.respCode == 0) {
                                // myapp_url is stored on every successful response, whatever the
                                // event.
                                PreferencesStore.getInstance().saveMyAppUrl(result.myapp_url);
                                // With a null event, the register-menu flow,
                                // enable_invitation_code chooses InvitationActivity over
                                // UserRegisterActivity. With a non-null event, nothing opens after
                                // the URL is stored.
                                if (event == null) {
                                    if (result.enable_invitation_code) {
                                        Intent intent = new Intent();
                                        intent.setClass(LoginMobileActivity.this, InvitationActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(LoginMobileActivity.this, UserRegisterActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        if (StringUtils.isTruePhoneNum(mobile.getText().toString())) {
                                            intent.putExtra("intent_phone_num", mobile.getText().toString());
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } else {
                                loadingDialog.dismissDialog();
                                ErrorInfo.showError(result.respError.code);
                            }
                        }
                    }).build().execute();
        }
    }
}

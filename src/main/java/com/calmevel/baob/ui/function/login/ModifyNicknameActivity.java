/*
 * Collects a nickname, an optional avatar and, when a phone number is passed in, a password, then
 * finishes one of three account flows. On submit, commit validates the input locally and
 * checkNickname asks the server whether the name is valid. A valid name then leads to one of three
 * paths: binding the phone to an existing session, downloading a remote avatar before registering,
 * or registering directly with the RegistrationsRequest passed in. avatarByte is filled by a
 * finished crop or by the download, and userRegister or commitAvatar sends it. The session path
 * runs blocking requests on a worker thread and posts errors back to the UI thread, and every
 * success path ends in startHome.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.CameraAlbumHelper;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.AvatarRequest;
import com.calmevel.baob.network.request.BaseRequest;
import com.calmevel.baob.network.request.BindMobileRequest;
import com.calmevel.baob.network.request.GetUserInfoRequest;
import com.calmevel.baob.network.request.NicknameRequest;
import com.calmevel.baob.network.request.RegistrationsRequest;
import com.calmevel.baob.network.request.UpdateUserInfoRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.NicknameResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.views.MyButton;
import com.calmevel.baob.views.SoleToolbar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ModifyNicknameActivity extends BaseActivity {

    /**
     * Tinted with the focus colour when the typed length is 2 to 15, and light otherwise;
     * checkNickname retints it after the server answers.
     */
    private ImageView check;
    private EditText nickname;
    /**
     * Snapshot of the nickname text taken at the end of onCreate, after every prefill has been
     * applied.
     */
    private String lastname;
    /**
     * Written only by textWatcher, and true only for lengths 2 to 15 inclusive; while it is false,
     * commit shows a toast and sends no request.
     */
    private boolean usernameAvailable = false;
    private EditText pwd;
    private CameraAlbumHelper albumHelper;
    private SimpleDraweeView avatar;
    /**
     * Compressed avatar image, or null until a crop finishes or loadAvatar decodes a download;
     * while it is null, no avatar is attached to the register or upload request.
     */
    private byte[] avatarByte;
    /**
     * Request prepared by the previous screen; userRegister adds the username and avatar to it and
     * sends nothing when it is null.
     */
    private RegistrationsRequest registrationsRequest;
    /**
     * Remote avatar address. It is displayed when a phone number is given, and when it is
     * non-empty and there is no session it is downloaded before registering.
     */
    private String headerUrl;
    /**
     * A non-empty value turns the screen into binding mode with a required password; bindMobile
     * sends it as phone_number.
     */
    private String phoneNum;
    private RelativeLayout pwdLayout;
    /**
     * Existing login passed in. When it is non-null, checkNickname takes the bind-phone path, and
     * its access token authorizes every blocking request.
     */
    private SessionResponse session;
    private ImageView cameraView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_modify_nickname);
        currentColor();
        Drawable btnBg = currentBtnBg();
        registrationsRequest = (RegistrationsRequest) getIntent().getSerializableExtra("intent_register_type");
        headerUrl = getIntent().getStringExtra("intent_wx_header_url");
        phoneNum = getIntent().getStringExtra("intent_phone_num");
        session = (SessionResponse) getIntent().getSerializableExtra("intent_session");
        albumHelper = new CameraAlbumHelper(this);
        SoleToolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.clearBottomSlide();
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatar = findViewById(R.id.activity_modify_nickname_avatar);
        check = findViewById(R.id.nickname_check);
        check.setColorFilter(getResources().getColor(R.color.light));
        nickname = findViewById(R.id.nickname_username);
        pwd = findViewById(R.id.nickname_pwd);
        cameraView = findViewById(R.id.nickname_camera_image);
        MyButton commit = findViewById(R.id.btn_nickname_submit);
        commit.setBackgroundDrawable(btnBg);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });
        findViewById(R.id.nickname_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked or photographed image comes back through onActivityResult, which
                // starts the crop and later stores the cropped result.
                albumHelper.getCameraAlbumImage(300, null);
            }
        });
        // Prefills from the registration parameters; a prefilled avatar hides the camera hint just
        // as a cropped one would.
        if (registrationsRequest != null) {
            if (registrationsRequest.getParams().containsKey("username")) {
                nickname.setText(registrationsRequest.getParams().get("username"));
                nickname.setSelection(nickname.length());
            }
            if (registrationsRequest.getParams().containsKey("avatar_url")) {
                avatar.setImageURI(registrationsRequest.getParams().get("avatar_url"));
                cameraView.setVisibility(View.GONE);
            }
        }
        // The watcher is attached after the registration prefill, so the prefilled text is checked
        // here once. The session prefill below runs after this line and updates it through the
        // watcher.
        nickname.addTextChangedListener(textWatcher);
        textWatcher.afterTextChanged(nickname.getText());
        pwdLayout = findViewById(R.id.nickname_pwd_layout);

        // A phone number shows the password row and focuses it, so commit will then enforce the 6
        // to 16 character password rule.
        if (!StringUtils.isEmpty(phoneNum)) {
            avatar.setImageURI(headerUrl);
            pwdLayout.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.GONE);
            pwd.requestFocus();
        }
        // Runs after the watcher is attached, so setText here retints the check icon and updates
        // usernameAvailable; it also overrides the registration prefill.
        if (session != null) {
            avatar.setImageURI(session.avatar.url);
            nickname.setText(session.username);
        }
        lastname = nickname.getText().toString();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field leaves the icon tint unchanged; only lengths 1 and 16 or more reset
            // it to light. For example, "ab" gives focus and true, and a 16-character name gives
            // light and false.
            if (editable.length() == 0) {
                usernameAvailable = false;
            } else if (editable.length() < 2) {
                check.setColorFilter(getResources().getColor(R.color.light));
                usernameAvailable = false;
            } else if (editable.length() > 15) {
                check.setColorFilter(getResources().getColor(R.color.light));
                usernameAvailable = false;
            } else {
                check.setColorFilter(getResources().getColor(R.color.focus));
                usernameAvailable = true;
            }
        }
    };

    private void commit() {
        loadingDialog.showDialog();
        // The loading dialog appears at once, and the checks run 500 ms later on a handler bound
        // to the calling thread, the UI thread for a click. Every early return dismisses the
        // dialog itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pwdLayout.getVisibility() == View.VISIBLE) {
                    if (StringUtils.isEmpty(pwd.getText().toString())) {
                        loadingDialog.dismissDialog();
                        ToastUtil.showScrollToast(getString(R.string.pwd_is_empty));
                        return;
                    } else if (pwd.getText().toString().length() < 6) {
                        loadingDialog.dismissDialog();
                        ToastUtil.showScrollToast(getString(R.string.pwd_is_less));
                        return;
                    } else if (pwd.getText().toString().length() > 16) {
                        loadingDialog.dismissDialog();
                        ToastUtil.showScrollToast(getString(R.string.pwd_is_more));
                        return;
                    }
                }
                // A name such as "a" stops here with the nickname-limit toast and no network call.
                if (!usernameAvailable) {
                    loadingDialog.dismissDialog();
                    startScrollToast();
                } else {
                    checkNickname(nickname.getText().toString());
                }
            }
        }, 500);

    }

    private void checkNickname(String nickname) {
        NicknameRequest request = new NicknameRequest();
        request.addParams("username", nickname);
        // Asynchronous request; the listener decides the next step, and the loading dialog stays
        // open across the success branches until a later step closes it.
        new RequestLogic.Builder().setTaskId("validates_nickname").
                setRequest(request).setListener(new KoalaTaskListener<NicknameResponse>() {

            @Override
            protected void onResponse(NicknameResponse result) {
                // A session takes priority over headerUrl, so a logged-in user with an avatar
                // address binds the phone rather than downloading and registering.
                if (result.respCode == 0) {
                    if (result.validate) {
                        check.setColorFilter(getResources().getColor(R.color.focus));
                        if (session != null) {
                            bindMobileSynch();
                        } else if (!StringUtils.isEmpty(headerUrl)) {
                            loadAvatar(headerUrl);
                        } else {
                            userRegister();
                        }
                    } else {
                        loadingDialog.dismissDialog();
                        check.setColorFilter(getResources().getColor(R.color.light));
                        // The server code is prefixed with "username_" to look up a
                        // nickname-specific message; a code of 5, for example, looks up
                        // "username_5".
                        ToastUtil.showScrollToast(ErrorInfo.getErrorByCode("username_" + result.code));
                    }
                } else {
                    loadingDialog.dismissDialog();
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }

    /**
     * Runs on a new thread because commitAvatar, bindMobile and updateUser all call executeSync. A
     * crop temp file that cannot be decoded skips the upload, and the upload result does not stop
     * the binding.
     */
    private void bindMobileSynch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(albumHelper.getCropTempUri().getPath());
                if (bitmap != null) {
                    avatarByte = ImageUtil.compressImage(bitmap, 100);
                    commitAvatar(avatarByte);
                }
                if (bindMobile()) {
                    updateUser(nickname.getText().toString());
                }
                // Reached whether binding and renaming succeeded or failed.
                loadingDialog.dismissDialog();
            }
        }).start();
    }

    /**
     * The avatar is encoded in one of two ways, chosen by MainApplication.isHub: Base64 form
     * fields with a random ".jpg" filename, or a multipart part named "avatar". On success it
     * clears the album cache, saves the new session and leaves through startHome.
     */
    private void userRegister() {
        if (registrationsRequest != null) {
            registrationsRequest.addParams("username", nickname.getText().toString());
            if (MainApplication.isHub) {
                if (avatarByte != null) {
                    registrationsRequest.addParams("avatar[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
                    registrationsRequest.addParams("avatar[filename]", UUID.randomUUID() + ".jpg");
                }
            } else {
                if (avatarByte != null) {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), avatarByte);
                    registrationsRequest.addExtra(new BaseRequest.Request("avatar", "avatar.jpg", requestFile));
                }
            }
            //注册
            new RequestLogic.Builder().setTaskId("RegisterRequest").
                    setRequest(registrationsRequest).setListener(new KoalaTaskListener<SessionResponse>() {

                @Override
                protected void onResponse(SessionResponse result) {
                    if (result.respCode == 0) {
                        albumHelper.clearCache();
                        loadingDialog.dismissDialog();
                        PreferencesStore.getInstance().saveSession(result);
                        startHome();
                    } else {
                        loadingDialog.dismissDialog();
                        ToastUtil.showScrollToast(ErrorInfo.getErrorByCode("username_" + result.respError.code));

                    }
                }
            }).build().execute();

        }
    }

    /**
     * Blocking call; it must not run on the main thread. A failure is reported through
     * runOnUiThread and returns false.
     */
    private boolean bindMobile() {
        // Sends the phone number and the password typed on this screen, authorized by the existing
        // session token, and blocks until the response arrives.
        BindMobileRequest bindMobileRequest = new BindMobileRequest();
        bindMobileRequest.addHeaders("Authorization", "token " + session.access_token.token);
        bindMobileRequest.addParams("phone_number", phoneNum);
        bindMobileRequest.addParams("password", pwd.getText().toString());

        GeneralResponse response = new RequestLogic.Builder().setTaskId("bindMobile").
                setRequest(bindMobileRequest).build().executeSync(GeneralResponse.class);
        if (response.respCode != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismissDialog();
                    ToastUtil.showScrollToast(ErrorInfo.getErrorByCode(response.respError.code));
                }
            });
        }
        return response.respCode == 0;
    }

    /**
     * Same encoding choice as userRegister, but sent as a standalone upload under the session
     * token; null bytes send nothing.
     */
    private void commitAvatar(byte[] avatarByte) {
        if (avatarByte != null) {
            AvatarRequest avatarRequest = new AvatarRequest();
            if (MainApplication.isHub) {
                avatarRequest.addParams("avatar[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
                avatarRequest.addParams("avatar[filename]", UUID.randomUUID() + ".jpg");
            } else {
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/*"), avatarByte);
                avatarRequest.addExtra(new BaseRequest.Request("avatar", "avatar.jpg", requestFile));
            }
            avatarRequest.addHeaders("Authorization", "token " + session.access_token.token);
            GeneralResponse avatarResponse = new RequestLogic.Builder().setTaskId("commitAvatar").
                    setRequest(avatarRequest).build().executeSync(GeneralResponse.class);
            if (avatarResponse.respCode != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismissDialog();
                        ToastUtil.showScrollToast(ErrorInfo.getErrorByCode(avatarResponse.respError.code));
                    }
                });
            }
        }
    }

    /**
     * Runs on the worker thread. A changed name is sent with a blocking update request, while an
     * unchanged name only needs the asynchronous getUserInfo refresh. Both paths save the session
     * object passed in and store the returned user data in GlobalController.
     */
    private void updateUser(final String userName) {
        if (!userName.equals(session.username)) {
            UpdateUserInfoRequest updateUserInfoRequest = new UpdateUserInfoRequest();
            // Sends the field's current text, which equals userName when called from
            // bindMobileSynch.
            updateUserInfoRequest.addParams("username", nickname.getText().toString());
            updateUserInfoRequest.addHeaders("Authorization", "token " + session.access_token.token);
            SessionResponse userResponse = new RequestLogic.Builder().setTaskId("updateUser").
                    setRequest(updateUserInfoRequest).build().executeSync(SessionResponse.class);
            if (userResponse.respCode == 0) {
                PreferencesStore.getInstance().saveSession(session);
                GlobalController.INSTANCE.setUserInfo(userResponse);
                startHome();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismissDialog();
                        ToastUtil.showScrollToast(ErrorInfo.getErrorByCode("username_" + userResponse.respError.code));
                    }
                });
            }
        } else {
            getUserInfo();
        }
    }

    /**
     * Asynchronous, so its listener, not the worker thread, calls startHome or shows the error.
     */
    private void getUserInfo() {
        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest();
        getUserInfoRequest.addHeaders("Authorization", "token " + session.access_token.token);
        new RequestLogic.Builder().setTaskId("GetUserInfo").
                setRequest(getUserInfoRequest).setListener(new KoalaTaskListener<SessionResponse>() {

            @Override
            protected void onResponse(SessionResponse result) {
                if (result.respCode == 0) {
                    PreferencesStore.getInstance().saveSession(session);
                    GlobalController.INSTANCE.setUserInfo(result);
                    startHome();
                } else {
                    loadingDialog.dismissDialog();
                    ToastUtil.showScrollToast(ErrorInfo.getErrorByCode(result.respError.code));
                }
            }
        }).build().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop is ignored.
        if (resultCode != RESULT_CANCELED) {
            // Camera and album results both go to the crop step, with true for the camera result
            // and false for the album result; the crop result then arrives here again under
            // UCrop.REQUEST_CROP.
            if (requestCode == CameraAlbumHelper.REQUEST_CAMERA) {
                albumHelper.startCrop(data, true);
            } else if (requestCode == CameraAlbumHelper.REQUEST_ALBUM) {
                albumHelper.startCrop(data, false);
            }
            // Removes the cropped file's URI from Fresco's memory and disk caches, so setImageURI
            // decodes the new file instead of showing an earlier bitmap cached under the same URI.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    String path = resultUri.getPath();
                    if (!StringUtils.isEmpty(path)) {
                        Uri uri = Uri.parse("file://" + path);
                        if (uri != null) {
                            ImagePipeline imagePipeline = Fresco.getImagePipeline();
                            imagePipeline.evictFromMemoryCache(uri);//清除内存缓存
                            imagePipeline.evictFromDiskCache(uri);//清除硬盘缓存
                            imagePipeline.evictFromCache(uri);  //联合上面的用于清除缓存
                            avatar.setImageURI(uri);
                            // This replaces any earlier avatar bytes, so the latest crop is the
                            // one that userRegister or commitAvatar sends.
                            avatarByte = ImageUtil.compressImage(BitmapFactory.decodeFile(uri.getPath()), 100);
                        }
                    }
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // The error returned by UCrop.getError is discarded, and the user only sees the
                // generic crop-failure toast.
                UCrop.getError(data);
                ToastUtil.show(R.string.cut_photo_error);
            }
        }
    }

    private void startScrollToast() {
        ToastUtil.showScrollToast(getString(R.string.input_nickname_limit));
    }

    /**
     * Downloads on a worker thread with a 1-second connect and 2-second read timeout into a
     * randomly named file in the message cache directory. The file is then decoded and compressed
     * into avatarByte.
     */
    private void loadAvatar(String headerUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(headerUrl);
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(2000);
                    InputStream inStream = conn.getInputStream();
                    File avatarCacheFile = new File(SDCardUtil.getMessageCache(), "" + UUID.randomUUID());
                    FileOutputStream fos = new FileOutputStream(avatarCacheFile);
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = inStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    Bitmap bitmap = BitmapFactory.decodeFile(avatarCacheFile.getPath());
                    avatarByte = ImageUtil.compressImage(bitmap, 100);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block posts userRegister to the main looper even after an
                    // IOException, so registration goes ahead with whatever avatarByte already
                    // held.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            userRegister();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * In hub mode the intent gets no target class. When MainApplication reports a current
     * activity, clearActivities is called instead of starting the intent, and this screen finishes
     * in both cases.
     */
    private void startHome() {
        Intent intent = new Intent();
        if (!MainApplication.isHub) {
            intent.putExtra("MyFragment", "MyFragment");
            intent.setClass(this, HomeActivity.class);
        }
        if (MainApplication.getCurrentActivity() == null) {
            startActivity(intent);
        } else {
            MainApplication.clearActivities();
        }
        finish();
    }

}

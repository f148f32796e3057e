/*
 * Lets the user type an invitation code and checks it with the server. Each text change restyles
 * the field to neutral. Once the text is exactly six characters, a check is scheduled on the main
 * looper 250 ms later. A valid code opens registration carrying that code, and an invalid one
 * marks the field with the focus colour. The close button finishes the screen and the login button
 * opens LoginMobileActivity. As in HomeActivity, missing permissions are requested on each resume
 * and a denial finishes the screen.
 */
package com.calmevel.baob.controller;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.CheckInvitationRequest;
import com.calmevel.baob.network.response.CheckInvitationResponse;
import com.calmevel.baob.ui.function.login.LoginMobileActivity;
import com.calmevel.baob.ui.function.login.UserRegisterActivity;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PermissionsChecker;
import com.calmevel.baob.views.MyTextView;

public class InvitationActivity extends BaseActivity {

    private MyTextView info;
    private EditText etInvitation;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * The availability flag from the last successful check. It is set to false after an error
     * response.
     */
    private boolean available;

    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        this.setContentView(R.layout.activity_invitation);
        mPermissionsChecker = new PermissionsChecker(this);
        etInvitation = this.findViewById(R.id.et_my_invitation);
        info = this.findViewById(R.id.tv_invitation_info);
        etInvitation.addTextChangedListener(watcher);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_home_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserLogin();
            }
        });
    }

    /**
     * Only onTextChanged does work. The before and after callbacks are empty.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, final int count) {
            final String invitation = etInvitation.getText().toString();
            // Resetting the background and text colour on every change undoes the styling applied
            // by an unavailable result.
            etInvitation.setBackground(getResources().getDrawable(R.drawable.private_letter_edit_bg));
            info.setTextColor(getResources().getColor(R.color.gray));
            // Only an exact length of six schedules a check. Example: typing the sixth character
            // shows the checking text and queues a check. Typing a seventh switches back to the
            // prompt, but the queued check still runs with the captured six-character string.
            if (invitation.length() == 6) {
                info.setText(R.string.invitation_check);
                /*最低响应250毫秒*/
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // invitation is the final copy taken when this change happened, not the
                        // field's text when the delay ends.
                        checkInvitationCode(invitation);
                    }
                }, 250);
            } else {
                info.setText(R.string.input_invitation);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on each resume, so permissions revoked in the background are asked for again.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限被拒绝时关闭页面
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
    }

    private void startUserLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginMobileActivity.class);
        startActivity(intent);
    }

    /**
     * The code travels to registration under the extra "intent_invitation".
     */
    private void startUserRegister(String invitation) {
        Intent intent = new Intent();
        intent.setClass(this, UserRegisterActivity.class);
        intent.putExtra("intent_invitation", invitation);
        startActivity(intent);
    }

    /**
     * 检测邀请码
     */
    private void checkInvitationCode(final String invitation) {
        CheckInvitationRequest request = new CheckInvitationRequest();
        // The typed code is sent as the "code" parameter.
        request.addParams("code", invitation);
        new RequestLogic.Builder().setRequest(request).setTaskId("checkInvitationCode")
                .setListener(new KoalaTaskListener<CheckInvitationResponse>() {
                    @Override
                    protected void onResponse(CheckInvitationResponse response) {
                        // respCode 0 means the check ran. available then picks between opening
                        // registration and marking the code unusable.
                        if (response.respCode == 0) {
                            available = response.available;
                            if (available) {
                                info.setText(R.string.invitation_success);
                                etInvitation.setHint(invitation);
                                startUserRegister(invitation);
                            } else {
                                // This styling stays until the next text change, when the watcher
                                // restores the neutral look.
                                etInvitation.setBackground(getResources().getDrawable(R.drawable.invitation_select_bg));
                                info.setTextColor(getResources().getColor(R.color.focus));
                                info.setText(R.string.invitation_unavailable);
                            }
                        } else {
                            // On a failed request the error for respError.code is shown and the
                            // code counts as unavailable.
                            ErrorInfo.showError(response.respError.code);
                            available = false;
                        }
                    }
                }).build().execute();
    }
}

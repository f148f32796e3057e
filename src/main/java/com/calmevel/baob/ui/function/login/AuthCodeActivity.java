/*
 * Runs the SMS verification-code step for two flows, chosen by the intent_reset_pwd extra:
 * registration and password reset. The send link calls getAuthCode, which asks the server for a
 * code and starts a countdown when the request succeeds. The submit button shows the loading
 * dialog, and verifyCode runs 500 ms later to check the code. On success, registration opens
 * ModifyNicknameActivity with a request built by getRegisterRequest, while reset opens
 * ResetPwdActivity. The countdown timer field is shared by the send, verify and onDestroy paths.
 */
package com.calmevel.baob.ui.function.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.RegistrationsRequest;
import com.calmevel.baob.network.request.VerificationCodeRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.VerifyCodeResponse;
import com.calmevel.baob.utils.CountDownTimerUtils;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.views.MyButton;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

public class AuthCodeActivity extends BaseActivity {
    private EditText etPhone, etCode;
    private MyTextView authCodeText;
    /**
     * pwd and invitationCode come only from the launching intent and are read only when the
     * registration request is built; phoneNum is overwritten from the phone field before each
     * request.
     */
    private String phoneNum, pwd, invitationCode;
    /**
     * Picks the reason parameter sent with both the send and verify requests, and picks which
     * screen follows a successful verification.
     */
    private boolean resetPwd;
    /**
     * Null until a countdown is created; each successful send replaces it with a new timer, and
     * the verify and destroy paths null-check it before stopping it.
     */
    private CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_auth_code);
        currentColor();
        Drawable background = currentBtnBg();
        // Missing extras give false or null; phoneNum is passed through StringUtils.isEmpty before
        // it is used here.
        resetPwd = getIntent().getBooleanExtra("intent_reset_pwd", false);
        phoneNum = getIntent().getStringExtra("intent_phone_num");
        pwd = getIntent().getStringExtra("intent_phone_pwd");
        invitationCode = getIntent().getStringExtra("intent_invitation");

        SoleToolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.clearBottomSlide();
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etPhone = findViewById(R.id.auth_phone_num);
        etCode = findViewById(R.id.auth_phone_code);
        authCodeText = findViewById(R.id.auth_get_auth_code);

        // A prefilled number moves focus straight to the code field.
        if (!StringUtils.isEmpty(phoneNum)) {
            etPhone.setText(phoneNum);
            etCode.requestFocus();
        }


        // In reset mode a prefilled number is locked against editing, and with no number passed
        // the field stays editable. In registration mode the countdown starts at once, with 60000
        // ms total in 1000 ms steps, without a send request from this screen.
        if (resetPwd) {
            if (!StringUtils.isEmpty(phoneNum)) {
                etPhone.setFocusable(false);
                etPhone.setEnabled(false);
            }
        } else {
            authCodeText.setVisibility(View.VISIBLE);
            mCountDownTimerUtils = new CountDownTimerUtils(authCodeText, 60000, 1000);
            mCountDownTimerUtils.start();
        }

        authCodeText.setOnClickListener(new View.OnClickListener() { //发送短信验证码
            @Override
            public void onClick(View v) {
                getAuthCode();
            }
        });

        MyButton mBtnSubmit = findViewById(R.id.btn_auth_submit);
        mBtnSubmit.setBackgroundDrawable(background);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.showDialog();
                // verifyCode runs 500 ms after the dialog appears, posted on a Handler created on
                // the main thread; each branch of verifyCode and of its response listener
                // dismisses the dialog again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyCode();
                    }
                }, 500);
            }
        });
    }

    /**
     * Reads the number from the field rather than the extra, so an edited number is the one sent.
     * An empty field only shows a toast. The reason follows resetPwd, the same choice verifyCode
     * makes.
     */
    private void getAuthCode() {//发送短信验证码
        phoneNum = etPhone.getText().toString();
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.phone_is_empty);
        } else {
            VerificationCodeRequest getRequests = new VerificationCodeRequest(VerificationCodeRequest.GET_CODE);
            getRequests.addParams("phone_number", phoneNum);
            getRequests.addParams("method", "sms");//短信模式
            if (resetPwd)
                getRequests.addParams("reason", "reset_password");
            else
                getRequests.addParams("reason", "registration");//注册时发送验证码 reason

            RequestLogic logic = new RequestLogic.Builder()
                    .setTaskId("Verification_get_code")
                    .setRequest(getRequests)
                    .setListener(new KoalaTaskListener<GeneralResponse>() {
                        @Override
                        protected void onResponse(GeneralResponse response) {
                            // respCode 0 counts as success and starts a fresh countdown on the
                            // code link; any other value passes respError.code to ErrorInfo for
                            // display.
                            if (response.respCode == 0) {
                                authCodeText.setVisibility(View.VISIBLE);
                                mCountDownTimerUtils = new CountDownTimerUtils(authCodeText, 60000, 1000);
                                mCountDownTimerUtils.start();
                            } else {
                                ErrorInfo.showError(response.respError.code);
                            }
                        }
                    })
                    .build();
            logic.execute();
        }
    }

    private void verifyCode() {//验证短信验证码
        // The number is re-read here as well, so verification uses whatever the field holds at
        // submit time.
        phoneNum = etPhone.getText().toString();

        // Only the code is tested for emptiness; the phone number is sent as read.
        if (StringUtils.isEmpty(etCode.getText().toString())) {
            loadingDialog.dismissDialog();
            ToastUtil.show(R.string.auth_code_is_empty);
        } else {
            String code = etCode.getText().toString();
            VerificationCodeRequest verifyRequests = new VerificationCodeRequest(VerificationCodeRequest.VERIFY_CODE);
            verifyRequests.addParams("phone_number", phoneNum);
            verifyRequests.addParams("code", code);
            if (resetPwd)
                verifyRequests.addParams("reason", "reset_password");
            else
                verifyRequests.addParams("reason", "registration");
            RequestLogic logic = new RequestLogic.Builder()
                    .setTaskId("Verification_verify_code")
                    .setRequest(verifyRequests)
                    .setListener(new KoalaTaskListener<VerifyCodeResponse>() {
                        @Override
                        protected void onResponse(VerifyCodeResponse response) {
                            if (response.respCode == 0) {
                                loadingDialog.dismissDialog();

                                // The countdown is stopped on any successful response, even when
                                // verified turns out false.
                                if (mCountDownTimerUtils != null) {
                                    mCountDownTimerUtils.cancel();
                                    mCountDownTimerUtils.onFinish();
                                }
                                // A successful response with verified false only shows
                                // auth_code_fail. Registration passes a prepared request to the
                                // nickname screen and leaves this activity open. Reset passes just
                                // the number and finishes this activity.
                                if (response.verified) {
                                    if (!resetPwd) {
                                        Intent intent = new Intent();
                                        intent.setClass(getApplication(), ModifyNicknameActivity.class);
                                        intent.putExtra("intent_register_type", getRegisterRequest());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(getApplication(), ResetPwdActivity.class);
                                        intent.putExtra("intent_phone_num", phoneNum);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    ToastUtil.show(R.string.auth_code_fail);
                                }
                            } else {
                                loadingDialog.dismissDialog();
                                ErrorInfo.showError(response.respError.code);
                            }
                        }
                    })
                    .build();
            logic.execute();
        }
    }

    /**
     * Builds the mobile registration request from the current field value and the pwd extra.
     * invitation_code is added only when the extra is non-empty, so a null or empty code leaves
     * the parameter out.
     */
    private RegistrationsRequest getRegisterRequest() {
        phoneNum = etPhone.getText().toString();
        RegistrationsRequest registrationsRequest = new RegistrationsRequest(RegistrationsRequest.MOBILE);
        registrationsRequest.addParams("phone_number", phoneNum);
        registrationsRequest.addParams("password", pwd);
        if (!StringUtils.isEmpty(invitationCode))
            registrationsRequest.addParams("invitation_code", invitationCode);

        return registrationsRequest;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any running countdown the same way the verify success path does.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
            mCountDownTimerUtils.onFinish();
        }
    }
}

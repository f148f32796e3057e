/*
 * Collects a phone number, verifies it by SMS code and then hands the result to
 * ModifyNicknameActivity. When a SessionResponse arrives in intent_session, the send and verify
 * requests both carry its access token in an Authorization header with reason bind_mobile; without
 * one, they use reason registration. The registration request and header URL from the intent are
 * not read here, only forwarded along with the session and the verified number.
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
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.VerifyCodeResponse;
import com.calmevel.baob.utils.CountDownTimerUtils;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.views.MyButton;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

public class BindMobileActivity extends BaseActivity {
    private EditText etPhone, etCode;
    private MyTextView authCodeText;
    private String phoneNum, headerUrl;
    /**
     * Null selects the registration reason and omits the Authorization header; otherwise its
     * access_token.token authenticates both requests.
     */
    private SessionResponse session;
    /**
     * Passed through unchanged to the next screen; this activity never adds parameters to it.
     */
    private RegistrationsRequest registrationsRequest;
    private CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_bind_mobile);
        currentColor();
        Drawable background = currentBtnBg();
        session = (SessionResponse) getIntent().getSerializableExtra("intent_session");
        registrationsRequest = (RegistrationsRequest) getIntent().getSerializableExtra("intent_register_type");
        headerUrl = getIntent().getStringExtra("intent_wx_header_url");

        SoleToolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.clearBottomSlide();
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etPhone = findViewById(R.id.bind_mobile_phone_num);
        etCode = findViewById(R.id.bind_mobile_auth_code);
        // No countdown runs at creation; it starts only after the send link leads to a successful
        // request.
        authCodeText = findViewById(R.id.bind_mobile_get_auth_code);

        authCodeText.setOnClickListener(new View.OnClickListener() { //发送短信验证码
            @Override
            public void onClick(View v) {
                getAuthCode();
            }
        });

        MyButton mBtnSubmit = findViewById(R.id.bind_mobile_submit);
        mBtnSubmit.setBackgroundDrawable(background);
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.showDialog();
                // verifyCode runs 500 ms after the dialog is shown; each branch of verifyCode and
                // of its listener dismisses the dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        verifyCode();
                    }
                }, 500);
            }
        });
    }

    private void getAuthCode() {//发送短信验证码
        // An empty number shows a toast and sends nothing.
        phoneNum = etPhone.getText().toString();
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.phone_is_empty);
        } else {
            VerificationCodeRequest getRequests = new VerificationCodeRequest(VerificationCodeRequest.GET_CODE);
            getRequests.addParams("phone_number", phoneNum);
            getRequests.addParams("method", "sms");//短信模式
            // The header value is the word token, a space, then the session token. The header and
            // reason are chosen together so a session always pairs with bind_mobile.
            if (session != null) {
                getRequests.addHeaders("Authorization", "token " + session.access_token.token);
                getRequests.addParams("reason", "bind_mobile");
            } else
                getRequests.addParams("reason", "registration");

            RequestLogic logic = new RequestLogic.Builder()
                    .setTaskId("Verification_get_code")
                    .setRequest(getRequests)
                    .setListener(new KoalaTaskListener<GeneralResponse>() {
                        @Override
                        protected void onResponse(GeneralResponse response) {
                            // respCode 0 starts a new 60000 ms countdown in 1000 ms steps; other
                            // codes go to ErrorInfo.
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
        phoneNum = etPhone.getText().toString();

        // Only the code is tested for emptiness; the number is sent as read from the field.
        if (StringUtils.isEmpty(etCode.getText().toString())) {
            loadingDialog.dismissDialog();
            ToastUtil.show(R.string.auth_code_is_empty);
        } else {
            String code = etCode.getText().toString();
            VerificationCodeRequest verifyRequests = new VerificationCodeRequest(VerificationCodeRequest.VERIFY_CODE);
            verifyRequests.addParams("phone_number", phoneNum);
            verifyRequests.addParams("code", code);
            // Same session test as getAuthCode, so the send and verify requests carry matching
            // reasons and headers.
            if (session != null) {
                verifyRequests.addHeaders("Authorization", "token " + session.access_token.token);
                verifyRequests.addParams("reason", "bind_mobile");
            } else
                verifyRequests.addParams("reason", "registration");

            RequestLogic logic = new RequestLogic.Builder()
                    .setTaskId("Verification_verify_code")
                    .setRequest(verifyRequests)
                    .setListener(new KoalaTaskListener<VerifyCodeResponse>() {
                        @Override
                        protected void onResponse(VerifyCodeResponse response) {
                            if (response.respCode == 0) {
                                loadingDialog.dismissDialog();

                                // Stops the countdown on any successful response, whether or not
                                // the code was accepted.
                                if (mCountDownTimerUtils != null) {
                                    mCountDownTimerUtils.cancel();
                                    mCountDownTimerUtils.onFinish();
                                }
                                // A verified code forwards all four values; this activity is not
                                // finished. An unverified code only shows auth_code_fail.
                                if (response.verified) {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplication(), ModifyNicknameActivity.class);
                                    intent.putExtra("intent_register_type", registrationsRequest);
                                    intent.putExtra("intent_wx_header_url", headerUrl);
                                    intent.putExtra("intent_session", session);
                                    intent.putExtra("intent_phone_num", phoneNum);
                                    startActivity(intent);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a countdown that may still be running.
        if (mCountDownTimerUtils != null) {
            mCountDownTimerUtils.cancel();
            mCountDownTimerUtils.onFinish();
        }
    }
}

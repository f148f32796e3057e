/*
 * Shows the signed-in user's avatar and phone number from PreferencesStore and offers two actions:
 * resetting the password through AuthCodeActivity, or changing the number in a dialog. Changing
 * the number takes two requests. First, getPhoneCode asks for an SMS code and starts a countdown
 * on the dialog's code button. Then the dialog's confirm button calls verifyCode, which passes the
 * new number to AccountBindOperation.changeMobile once the server reports the code verified. An
 * UpdateUserInfoEvent on the EventBus redraws the avatar and number from the stored user info.
 */
package com.calmevel.baob.ui.function.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.VerificationCodeRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.VerifyCodeResponse;
import com.calmevel.baob.ui.fragment.me.UpdateUserInfoEvent;
import com.calmevel.baob.utils.CountDownTimerUtils;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.MyButton;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * @描述 绑定手机
 */
public class MobileSettingActivity extends BaseActivity {

    private SimpleDraweeView avatar;
    private MyTextView phoneNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbund);
        currentColor();
        Drawable currentBtnBg = currentBtnBg();
        avatar = findViewById(R.id.unbund_my_avatar);
        phoneNum = findViewById(R.id.tv_unbind_phone_num);
        MyButton btn_change = findViewById(R.id.btn_change_phone_num);
        MyButton btn_reset = findViewById(R.id.btn_change_pwd);
        SoleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.action_mobile);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        btn_reset.setBackgroundDrawable(currentBtnBg);
        btn_change.setBackgroundDrawable(currentBtnBg);
        btn_reset.setOnClickListener(btnClick);
        btn_change.setOnClickListener(btnClick);
        EventBus.getDefault().register(updateUserInfoEventSubscription);
    }

    /**
     * Reads the stored SessionResponse on every call, so it shows the latest saved session. It
     * dereferences both userInfo and its avatar, so a stored user with an avatar must exist. The
     * avatar URL has the suffix that StringUtils.buildImageResize builds for this view appended.
     */
    private void initView() {
        SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
        avatar.setImageURI(userInfo.avatar.url + StringUtils.buildImageResize(avatar));
        phoneNum.setText(userInfo.phone_number);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_change_phone_num:
                    changeMobileDialog();
                    break;
                // Opens AuthCodeActivity in reset mode, passing the stored phone number as read at
                // click time.
                case R.id.btn_change_pwd:
                    Intent intent = new Intent();
                    intent.setClass(MobileSettingActivity.this, AuthCodeActivity.class);
                    intent.putExtra("intent_reset_pwd", true);
                    intent.putExtra("intent_phone_num", PreferencesStore.getInstance().getUserInfo().phone_number);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Each UpdateUserInfoEvent re-runs initView, which reloads the avatar and number from
     * PreferencesStore.
     */
    Subscription<UpdateUserInfoEvent> updateUserInfoEventSubscription = new Subscription<UpdateUserInfoEvent>() {
        @Override
        public void handleMessage(UpdateUserInfoEvent event) {
            initView();
        }
    };

    /**
     * Builds the change-number dialog from layout_bind_mobile with the password row hidden. The
     * code button requests an SMS for whatever number is typed at that moment, and confirm submits
     * the typed number and code. Back has an empty listener, so it only closes the dialog.
     */
    private void changeMobileDialog() {
        LayoutInflater inflater = getLayoutInflater();
        final View dialog = inflater.inflate(R.layout.layout_bind_mobile, (ViewGroup) findViewById(R.id.layout_bind_mobile));
        final EditText bind_phone = dialog.findViewById(R.id.bind_phone);
        final EditText bind_phone_code = dialog.findViewById(R.id.bind_phone_code);
        final EditText bind_phone_pwd = dialog.findViewById(R.id.bind_phone_pwd);
        final FrameLayout layout_password = dialog.findViewById(R.id.layout_password);
        final MyTextView bind_phone_code_btn = dialog.findViewById(R.id.bind_phone_code_btn);
        layout_password.setVisibility(View.GONE);
        bind_phone_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPhoneCode(bind_phone.getText().toString(), bind_phone_code_btn);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.action_update_phone);
        builder.setView(dialog);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                verifyCode(bind_phone.getText().toString(), bind_phone_code.getText().toString(), bind_phone_pwd.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    private void getPhoneCode(String phoneNum, final MyTextView tv) {
        boolean empty = StringUtils.isEmpty(phoneNum);
        // An empty number stops at a toast, and no request is sent.
        if (empty) {
            ToastUtil.show(R.string.phone_is_empty);
        } else {
            // GET_CODE here and VERIFY_CODE in verifyCode match the get-code and verify-code task ids. The
            // reason must be the same in both.
            VerificationCodeRequest request = new VerificationCodeRequest(VerificationCodeRequest.GET_CODE);
            request.addParams("phone_number", phoneNum);
            request.addParams("method", "sms");
            request.addParams("reason", "change_phone_number");
            new RequestLogic.Builder().setTaskId("Verification_get_code").setRequest(request).setListener(new KoalaTaskListener<GeneralResponse>() {
                @Override
                protected void onResponse(GeneralResponse result) {
                    if (result.respCode == 0) {
                        // The countdown starts only after the server accepts the request: 60000 ms
                        // with a 1000 ms interval, so about 60 steps on the button.
                        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv, 60000L, 1000L);
                        mCountDownTimerUtils.start();
                    } else {
                        ErrorInfo.showError(result.respError.code);
                    }
                }
            }).build().execute();
        }
    }

    /**
     * No local check is made on the inputs. Only the number, the code and the reason are sent, and
     * pwd is not included in the request.
     */
    private void verifyCode(final String phoneNum, String code, String pwd) {
        VerificationCodeRequest request = new VerificationCodeRequest(VerificationCodeRequest.VERIFY_CODE);
        request.addParams("phone_number", phoneNum);
        request.addParams("code", code);
        request.addParams("reason", "change_phone_number");
        new RequestLogic.Builder().setTaskId("Verification_verify_code").setRequest(request).setListener(new KoalaTaskListener<VerifyCodeResponse>() {
            @Override
            protected void onResponse(VerifyCodeResponse result) {
                // There are two levels of result. respCode 0 means the call itself succeeded, and
                // verified says whether the code was accepted. Only when both hold does
                // changeMobile run with the new number; a rejected code shows auth_code_fail.
                if (result.respCode == 0) {
                    if (result.verified) {
                        AccountBindOperation.changeMobile(phoneNum);
                    } else {
                        ToastUtil.show(R.string.auth_code_fail);
                    }
                } else {
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }
}

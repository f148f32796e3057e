/*
 * Lets the user set a new password for the phone number passed in the intent; the password is
 * checked locally before a reset request is sent. After a successful reset, where the user goes
 * depends on whether a session is stored. Without one the login screen opens; with one, a
 * LogoutEvent is posted and the home screen opens. Server errors are shown through ErrorInfo and
 * keep the user on this screen.
 */
package com.calmevel.baob.ui.function.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.controller.LogoutEvent;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.ResetPwdRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.MyButton;
import com.calmevel.baob.views.SoleToolbar;

public class ResetPwdActivity extends BaseActivity {

    private EditText etPwd;
    private EditText etPwdAgain;
    /**
     * Sent as phone_number in the reset request.
     */
    private String phoneNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_reset_pwd);
        currentColor();
        Drawable btnBg = currentBtnBg();
        phoneNum=getIntent().getStringExtra("intent_phone_num");
        etPwd = findViewById(R.id.reset_pwd_pwd);
        etPwdAgain = findViewById(R.id.reset_pwd_pwd_again);
        MyButton commit = findViewById(R.id.reset_pwd_submit);
        SoleToolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.clearBottomSlide();
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commit.setBackgroundDrawable(btnBg);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPwd();
            }
        });
    }


    /**
     * The order of checks matters: the empty message appears only when both fields are empty. With
     * one field empty, the mismatch check catches it. The length rules are applied only once both
     * entries are equal, so checking againPwd also checks pwd. Example: "abc" in both fields gives
     * pwd_is_less, and 6 to 16 matching characters send the request.
     */
    private void resetPwd(){
        String pwd=etPwd.getText().toString();
        String againPwd=etPwdAgain.getText().toString();
        if (StringUtils.isEmpty(pwd)&&StringUtils.isEmpty(againPwd)){
            ToastUtil.show(R.string.input_null);
        }else if (!pwd.equals(againPwd)){
            ToastUtil.show(R.string.pwd_not_equal);
        }else if (againPwd.length()<6){
            ToastUtil.show(R.string.pwd_is_less);
        }else if (againPwd.length()>16){
            ToastUtil.show(R.string.pwd_is_more);
        }else {
            ResetPwdRequest resetPwdRequest=new ResetPwdRequest();
            resetPwdRequest.addParams("phone_number",phoneNum);
            resetPwdRequest.addParams("new_password",pwd);
            new RequestLogic.Builder().setTaskId("reset_password ").
                    setRequest(resetPwdRequest).setListener(new KoalaTaskListener<GeneralResponse>() {
                @Override
                protected void onResponse(GeneralResponse result) {
                    if (result.respCode==0){
                        ToastUtil.show(R.string.reset_pwd_success);
                        // With no stored session the user goes to log in again; otherwise the
                        // LogoutEvent lets listeners react to the old login before home opens.
                        if (PreferencesStore.getInstance().getSession() ==null){
                            Intent intent = new Intent();
                            intent.setClass(ResetPwdActivity.this, LoginMobileActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            EventBus.getDefault().post(new LogoutEvent());
                            Intent intent = new Intent();
                            intent.setClass(ResetPwdActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }else {
                        ErrorInfo.showError(result.respError.code);
                    }
                }
            }).build().execute();
        }
    }
}

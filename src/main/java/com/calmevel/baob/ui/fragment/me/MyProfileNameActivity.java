/*
 * Edits the username. Names shorter than 2 or longer than 15 characters get a message, and an
 * unchanged name just closes the screen. Otherwise two requests run in a chain: checkNickname asks
 * the server to validate the name, and only a valid result leads to updateUserName. The loading
 * dialog opened at the start of the check stays up through the update and is dismissed on every
 * final branch. A successful update stores the returned session globally and closes the screen.
 */
package com.calmevel.baob.ui.fragment.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.NicknameRequest;
import com.calmevel.baob.network.request.UpdateUserInfoRequest;
import com.calmevel.baob.network.response.NicknameResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

public class MyProfileNameActivity extends BaseActivity {

    private EditText name;
    private MyTextView nameCheck;
    /**
     * Its only effect is clearing the validation message on any edit. afterTextChanged and
     * beforeTextChanged do nothing.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameCheck.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_name);
        String username = getIntent().getStringExtra("intent_userName");
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.username);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameCheck = findViewById(R.id.input_name_info);
        name = findViewById(R.id.input_text);
        if (!StringUtils.isEmpty(username)) {
            name.setText(username);
            name.setSelection(name.getText().length());
        }
        // The watcher is attached after the prefill, so loading the initial name does not run it.
        name.addTextChangedListener(watcher);
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });
    }

    private void submit() {
        String userName = name.getText().toString();
        // Both bounds are inclusive. "ab" and a 15-character name pass, while 1 or 16 characters
        // show the limit message. Length is counted in UTF-16 chars.
        if (userName.length() < 2 || userName.length() > 15) {
            nameCheck.setText(R.string.input_nickname_limit);
        } else if (userName.equals(PreferencesStore.getInstance().getUserInfo().username)) {
            finish();
        } else {
            checkNickname(userName);
        }
    }

    /**
     * Step one of the chain. It shows the loading dialog, which the update step later relies on.
     */
    private void checkNickname(final String nickname) {
        loadingDialog.showDialog();
        NicknameRequest request = new NicknameRequest();
        request.addParams("username", nickname);
        new RequestLogic.Builder().setTaskId("validates_nickname").setRequest(request)
                .setListener(new KoalaTaskListener<NicknameResponse>() {
                    @Override
                    protected void onResponse(NicknameResponse result) {
                        if (result.respCode == 0) {
                            // A rejected name gets its message from ErrorInfo under a key made by
                            // putting "username_" in front of the result's code. The message
                            // appears inline, not as a toast.
                            if (result.validate) {
                                // The dialog is left showing here because updateUserName dismisses
                                // it when its own response arrives.
                                updateUserName(nickname);
                            } else {
                                loadingDialog.dismissDialog();
                                nameCheck.setText(ErrorInfo.getErrorByCode("username_" + result.code));
                            }
                        } else {
                            ErrorInfo.showError(result.respError.code);
                            loadingDialog.dismissDialog();
                        }
                    }
                }).build().execute();
    }

    /**
     * This does not show the dialog itself, so it must only be called from checkNickname's success
     * path, where the dialog is already up.
     */
    private void updateUserName(final String userName) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.addParams("username", userName);
        new RequestLogic.Builder().setTaskId("user").setRequest(request)
                .setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        if (result.respCode == 0) {
                            GlobalController.INSTANCE.setUserInfo(result);
                            loadingDialog.dismissDialog();
                            finish();
                        } else {
                            ErrorInfo.showError(result.respError.code);
                            loadingDialog.dismissDialog();
                        }
                    }
                }).build().execute();
    }
}

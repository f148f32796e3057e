/*
 * Edits the user's bio, limited to 50 characters. onCreate fills the field from the "intent_bio"
 * extra. A TextWatcher keeps a remaining-characters label up to date and clears the error message
 * on each edit. The commit menu item calls submit, which filters the text before updateUserBio
 * sends it. After a successful send, the returned session replaces the global user info and the
 * screen closes.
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
import com.calmevel.baob.network.request.UpdateUserInfoRequest;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

public class MyProfileBioActivity extends BaseActivity {

    private EditText bio;
    private MyTextView bioSize, bioInfoTv;
    /**
     * Shared by all edits to the bio field. It needs bioSize and bioInfoTv to be set before it is
     * attached in onCreate.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the length message that submit may have shown, so the message only
            // stays until the user changes the text.
            bioInfoTv.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The count can go negative: 53 characters shows "-3" in red. The check uses a strict
            // greater-than, so exactly 50 shows "0" in the light color.
            bioSize.setText(String.valueOf(50 - s.length()));
            if (s.toString().length() > 50) {
                bioSize.setTextColor(getResources().getColor(R.color.red));
            } else {
                bioSize.setTextColor(getResources().getColor(R.color.light));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_bio);
        String bioStr = getIntent().getStringExtra("intent_bio");
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.bio);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bioInfoTv = findViewById(R.id.input_bio_info);
        bioSize = findViewById(R.id.input_text_limit);
        // The initial color is set here because the watcher only runs once the text changes.
        bioSize.setTextColor(getResources().getColor(R.color.light));
        bio = findViewById(R.id.input_text);
        // The watcher is attached before the prefill, so setText below updates the counter at
        // once. A 20-character bio shows 30.
        bio.addTextChangedListener(watcher);
        if (!StringUtils.isEmpty(bioStr)) {
            bio.setText(bioStr);
            // Puts the cursor at the end of the prefilled bio.
            bio.setSelection(bio.getText().length());
        }

        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });
    }

    private void submit() {
        String bioInfo = bio.getText().toString();
        // Empty or unchanged text closes without a request. Text over 50 characters keeps the
        // screen open with a message. Anything else is sent.
        if (bioInfo.length() <= 0) {
            finish();
        } else if (bioInfo.length() > 50) {
            bioInfoTv.setText(R.string.bio_length_limit);
        } else if (bioInfo.equals(PreferencesStore.getInstance().getUserInfo().bio)) {
            finish();
        } else {
            updateUserBio(bioInfo);
        }
    }

    /**
     * The dialog is dismissed on both outcomes. On failure the screen stays open with the typed
     * text so the user can retry.
     */
    private void updateUserBio(final String bio) {
        loadingDialog.showDialog();
        UpdateUserInfoRequest request = new UpdateUserInfoRequest();
        request.addParams("bio", bio);
        new RequestLogic.Builder().setTaskId("bio").setRequest(request)
                .setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        if (result.respCode == 0) {
                            // The server's returned session, not the local text, becomes the
                            // global user info before the screen closes.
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

/*
 * Edits the space description, shows the characters left out of 80 as the user types, and saves
 * the text when the commit menu is tapped. submit decides what happens. Empty text just closes the
 * screen, text over 80 characters shows a message, and text equal to the current space's
 * description closes without a request. Any other text goes to updateSpaceDesc. On success the
 * response becomes the global current space and UpdateSpaceEvent is posted.
 */
package com.calmevel.baob.integration;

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
import com.calmevel.baob.network.request.HubUpdateSpaceRequest;
import com.calmevel.baob.network.response.SpaceResponse;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

public class MySpaceDescActivity extends BaseActivity {
    private MyTextView descSize, descInfo;
    private EditText desc;
    private Space space;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_desc);
        // The caller must supply a Space under "intent_space"; space.description is read below
        // without a null check.
        space = (Space) getIntent().getSerializableExtra("intent_space");
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.space_desc);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        descSize = findViewById(R.id.input_text_limit);
        descInfo = findViewById(R.id.input_desc_info);
        descSize.setTextColor(getResources().getColor(R.color.light));
        desc = findViewById(R.id.input_text);
        // The watcher is added before setText, so a prefilled description already updates the
        // remaining-character counter.
        desc.addTextChangedListener(watcher);
        if (!StringUtils.isEmpty(space.description)) {
            desc.setText(space.description);
            desc.setSelection(desc.getText().length());
        }
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                return false;
            }
        });
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the error message left by a previous submit.
            descInfo.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows 80 minus the length, so 85 characters show -5 in red.
            descSize.setText(String.valueOf(80 - s.length()));
            if (s.toString().length() > 80) {
                descSize.setTextColor(getResources().getColor(R.color.red));
            } else {
                descSize.setTextColor(getResources().getColor(R.color.light));
            }
        }

    };

    private void submit() {
        String description = desc.getText().toString();
        // Empty input closes the screen without a request, so this screen never sends an empty
        // description.
        if (description.length() <= 0) {
            finish();
            return;
        }
        if (description.length() > 80) {
            descInfo.setText(R.string.space_desc_length_limit);
        } else {
            Space currentSpace = GlobalController.INSTANCE.getCurrentSpace();
            // The comparison is with the global current space, not the space from the intent.
            if (currentSpace != null && description.equals(currentSpace.description)) {
                finish();
            } else {
                updateSpaceDesc(description);
            }
        }
    }

    private void updateSpaceDesc(String s) {
        // The loading dialog opens before the request, and both response branches dismiss it.
        loadingDialog.showDialog();
        HubUpdateSpaceRequest request = new HubUpdateSpaceRequest(space);
        request.addParams("description", s);
        new RequestLogic.Builder()
                .setTaskId("bio")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SpaceResponse>() {
                    @Override
                    protected void onResponse(SpaceResponse result) {
                        if (result.respCode == 0) {
                            // The answered space becomes the current one, and listeners redraw
                            // from it.
                            GlobalController.INSTANCE.setCurrentSpace(result.clone());
                            EventBus.getDefault().post(new UpdateSpaceEvent());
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

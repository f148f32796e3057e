/*
 * Edits the space name and saves it when the commit menu is tapped. A name equal to the global
 * current space's name closes the screen without a request. Any other name, even an empty one, is
 * sent with the space from the intent. On success the response becomes the global current space,
 * UpdateSpaceEvent is posted and the screen closes; on failure the error text appears under the
 * field.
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

public class MySpaceNameActivity extends BaseActivity {
    private MyTextView nameCheck;
    private EditText name;
    private Space space;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_name);
        // The caller must supply a Space under "intent_space"; space.name is read below without a
        // null check.
        space = (Space) getIntent().getSerializableExtra("intent_space");
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.space_name);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameCheck = findViewById(R.id.input_name_info);
        name = findViewById(R.id.input_text);
        if (!StringUtils.isEmpty(space.name)) {
            name.setText(space.name);
            name.setSelection(name.getText().length());
        }
        // The watcher is added after the prefill, so filling in the existing name does not run its
        // callbacks.
        name.addTextChangedListener(watcher);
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
            // Any edit clears the server error shown under the field by a failed save.
            nameCheck.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    private void submit() {
        String spaceName = name.getText().toString();
        Space currentSpace = GlobalController.INSTANCE.getCurrentSpace();
        // Unlike the description screen, there is no length or empty check here. Only equality
        // with the current name skips the request.
        if (currentSpace != null && spaceName.equals(currentSpace.name)) {
            finish();
        } else {
            updateSpaceName(spaceName);
        }
    }

    private void updateSpaceName(String s) {
        HubUpdateSpaceRequest request = new HubUpdateSpaceRequest(space);
        request.addParams("name", s);
        new RequestLogic.Builder()
                .setTaskId("update_space_name")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SpaceResponse>() {
                    @Override
                    protected void onResponse(SpaceResponse result) {
                        if (result.respCode == 0) {
                            GlobalController.INSTANCE.setCurrentSpace(result.clone());
                            EventBus.getDefault().post(new UpdateSpaceEvent());
                            loadingDialog.dismissDialog();
                            finish();
                        } else {
                            // A failure is shown inline as the message for the error code rather
                            // than as a popup, and the field stays open for another try.
                            nameCheck.setText(ErrorInfo.getErrorByCode(result.respError.code));
                            loadingDialog.dismissDialog();
                        }
                    }
                }).build().execute();
    }


}

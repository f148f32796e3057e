/*
 * Fetches the user's invitation codes with GetMyInvitationRequest and lists them beside the count
 * still allowed, and creates new codes with PostMyInvitationRequest. getMyInvitation runs in
 * onCreate and again after each successful creation. Each time, it replaces dataList and the
 * remaining text with the server's answer. Sharing builds a plain-text send intent from the row's
 * code and offers a chooser.
 */
package com.calmevel.baob.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.InvitationViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.GetMyInvitationRequest;
import com.calmevel.baob.network.request.PostMyInvitationRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.GetMyInvitationResponse;
import com.calmevel.baob.network.response.model.Invitation;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's invitation codes and how many more can be made. The toolbar's add makes a new code;
 * an unused code can be shared.
 */
public class MyInvitationActivity extends BaseActivity {

    private MoreAdapter mAdapter;
    private List<Object> dataList = new ArrayList<>();
    private MyTextView remaining;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invitation);
        SoleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.invitation);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The menu_add item creates a code; returning true marks the click handled.
        setMenu(toolbar, R.menu.menu_add, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                createInvitation();
                return true;
            }
        });
        remaining = findViewById(R.id.invitation_remaining);
        RecyclerView recyclerView = findViewById(R.id.invitation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MoreAdapter();
        mAdapter.register(Invitation.class, new InvitationViewType(shareClick));
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        getMyInvitation();
    }

    /**
     * The row keeps its code in the tag of the share text inside the tapped layout.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requires the tapped view to contain invitation_item_sure, carrying the code as a
            // String under icc_tag_invitation_code.
            String code = (String) v.findViewById(R.id.invitation_item_sure).getTag(R.id.icc_tag_invitation_code);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // invitation_share_text is filled, in order, with the app name, the code and the app
            // URL from PreferencesStore.
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.invitation_share_text),
                    getString(R.string.app_name), code, PreferencesStore.getInstance().getMyAppUrl()));
            // createChooser makes the user pick the sharing app each time instead of using a saved
            // default.
            startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
        }
    };

    private void getMyInvitation() {
        GetMyInvitationRequest request = new GetMyInvitationRequest();
        // Only the first page of up to ten codes is asked for (category all, page 1, per_page 10),
        // so codes beyond ten are not listed.
        request.addParams("category", "all");
        request.addParams("page", "1");
        request.addParams("per_page", "10");
        new RequestLogic.Builder().setTaskId("getMyInvitation").setRequest(request)
                .setListener(new KoalaTaskListener<GetMyInvitationResponse>() {
                    @Override
                    protected void onResponse(GetMyInvitationResponse result) {
                        if (result.respCode == 0) {
                            // result.meta.remaining is inserted into the invitation_remaining
                            // format string.
                            remaining.setText(String.format(getString(R.string.invitation_remaining), result.meta.remaining));
                            // The list is replaced, not extended, so a reload after creating a
                            // code shows the server's current set.
                            dataList.clear();
                            dataList.addAll(result.invitation_codes);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // On error the previous list and count stay on screen.
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    private void createInvitation() {
        // The request is built without added parameters.
        new RequestLogic.Builder().setTaskId("postMyInvitation").setRequest(new PostMyInvitationRequest())
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.success);
                            // Success reloads everything, so both the new code and the updated
                            // remaining count come from the server.
                            getMyInvitation();
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }
}

/*
 * Lists the user's profile: a header row for the avatar and, when a session exists, a divider
 * followed by username and bio rows. MoreAdapter picks a view type by the item's class:
 * SessionResponse items use the header view type and UserListItem items use the cell view type.
 * Taps open the avatar, name or bio editor and pass the current value as an intent extra.
 * initProfile rebuilds the list from PreferencesStore on create and each time an
 * UpdateUserInfoEvent arrives through the EventBus.
 */
package com.calmevel.baob.ui.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.CreateBoardHeaderViewType;
import com.calmevel.baob.moretype.card.UserListItemViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.model.Division;
import com.calmevel.baob.network.response.model.UserListItem;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.SoleToolbar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyProfileInfoActivity extends BaseActivity {
    /**
     * The same list instance is given to the adapter in onCreate. initProfile clears and refills
     * it in place and then calls notifyDataSetChanged, so it must never be replaced.
     */
    private List<Object> dataList;
    private MoreAdapter mAdapter;
    /**
     * Reloaded on each initProfile run, so headerClick always reads the most recently stored
     * avatar URL.
     */
    private SessionResponse session;
    private View.OnClickListener headerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(MyProfileInfoActivity.this, MyProfileAvatarActivity.class);
            intent.putExtra("intent_avatar", session.avatar.url);
            startActivity(intent);
        }
    };
    private View.OnClickListener cellClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routing depends on the row title matching the localized strings used in initProfile.
            // Any other title does nothing.
            UserListItem item = (UserListItem)v.getTag(R.id.icc_tag_user_item);
            if (item.title.equals(getString(R.string.username))) {
                Intent intent = new Intent();
                intent.setClass(MyProfileInfoActivity.this, MyProfileNameActivity.class);
                intent.putExtra("intent_userName", item.rightInfo);
                startActivity(intent);
            } else if (item.title.equals(getString(R.string.bio))) {
                Intent intent = new Intent();
                intent.setClass(MyProfileInfoActivity.this, MyProfileBioActivity.class);
                intent.putExtra("intent_bio", item.rightInfo);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        dataList = new CopyOnWriteArrayList<>();
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.profile_info));
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.profile_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.register(UserListItem.class, new UserListItemViewType(cellClick));
        // The header row model is a SessionResponse, so that class maps to the header view type.
        mAdapter.register(SessionResponse.class, new CreateBoardHeaderViewType(headerClick));

        recyclerView.setAdapter(mAdapter);
        // The adapter gets the list while it is still empty. initProfile fills it next and
        // notifies the adapter.
        mAdapter.setData(dataList);
        initProfile();

        // From this point, each UpdateUserInfoEvent posted on the default bus runs initProfile
        // again, which reloads the stored user info and rebuilds every row.
        EventBus.getDefault().register(updateUserInfoEventSubscription);
    }

    private void initProfile() {
        dataList.clear();
        session = PreferencesStore.getInstance().getUserInfo();
        // The header is a new SessionResponse whose username holds the "make avatar" label. This
        // makes the header show that prompt next to the avatar, not the user's name.
        SessionResponse header = new SessionResponse();
        header.username = getString(R.string.make_avatar);
        header.avatar = session.avatar;
        String name = session.username;
        dataList.add(header);
        // Without a session, the list holds only the header row, so there are no username or bio
        // cells to tap.
        if (PreferencesStore.getInstance().getSession() != null) {
            // getDimension turns the 20dp resource into pixels for the divider height, drawn in
            // the bg color.
            dataList.add(new Division(getResources().getDimension(R.dimen.margin_20dp), R.color.bg));
            dataList.add(new UserListItem(getString(R.string.username), Gravity.START, name));
            dataList.add(new UserListItem(getString(R.string.bio), Gravity.START, session.bio));
        }
        mAdapter.notifyDataSetChanged();
    }

    Subscription<UpdateUserInfoEvent> updateUserInfoEventSubscription = new Subscription<UpdateUserInfoEvent>() {
        @Override
        public void handleMessage(UpdateUserInfoEvent event) {
            initProfile();
        }
    };
}

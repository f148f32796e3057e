/*
 * Shows a board's moderators as user rows read from the launching intent and opens a user's
 * profile when a row is tapped. The list comes whole in the intent's "intent_board_moderator"
 * extra, so there is no paging or network call. onCreate builds the toolbar, registers the user
 * row type with its click listener and hands the list to the adapter.
 */
package com.calmevel.baob.ui.fragment.board;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.SearchUserViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.utils.AvatarClickUtils;
import com.calmevel.baob.views.SoleToolbar;

import java.util.List;

/**
 * A board's moderators, the list the board carries (intent_board_moderator); tapping one opens
 * the profile.
 */
public class BoardModeratorActivity extends BaseActivity {

    /**
     * SearchUserViewType puts the user on the row under icc_rv_click_id.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds a User, so this cast relies on SearchUserViewType being the only row
            // type registered on this screen.
            AvatarClickUtils.clickToMyProfile(BoardModeratorActivity.this, (User) v.getTag(R.id.icc_rv_click_id));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_moderator);
        SoleToolbar toolbar = findViewById(R.id.board_moderator_toolbar);
        toolbar.setTitle(getString(R.string.moderators));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rv = findViewById(R.id.board_moderator_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        MoreAdapter adapter = new MoreAdapter();
        adapter.register(User.class, new SearchUserViewType(userClick));
        // Only User is registered, so every element of the extra must be a User for the adapter to
        // find a row type for it.
        adapter.setData((List<User>) getIntent().getSerializableExtra("intent_board_moderator"));
        rv.setAdapter(adapter);
    }
}

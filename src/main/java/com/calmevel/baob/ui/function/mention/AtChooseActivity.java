/*
 * Every edit of the search field runs loadUsers with the trimmed text, so requests can overlap.
 * Each answer replaces dataList only if the field still holds the text it was asked for, so the
 * last typed name decides what is listed.
 */
package com.calmevel.baob.ui.function.mention;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.SearchUserViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BaseRequest;
import com.calmevel.baob.network.request.SearchUserRequest;
import com.calmevel.baob.network.request.TopicRepliersRequest;
import com.calmevel.baob.network.response.SearchUserResponse;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择@用户
 * Lists the topic's repliers (intent_topic_id) or, once a name is typed, the users found by it.
 * The tapped user goes out as AtChooseEvent with the caller's intent_at_tag, and the screen
 * closes.
 */
public class AtChooseActivity extends BaseActivity {

    /**
     * Handed back in AtChooseEvent so the caller can tell which of its requests the choice
     * answers; 0 when the intent has none.
     */
    private int tag;
    private String topicId;
    private EditText search;
    private MoreAdapter mAdapter;
    /**
     * Only User items are listed, the one registered view type; each accepted answer replaces it
     * whole.
     */
    private List<Object> dataList = new ArrayList<>();

    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user comes from the clicked view's tag under icc_rv_click_id; the screen closes
            // after one choice.
            EventBus.getDefault().post(new AtChooseEvent(tag, (User) v.getTag(R.id.icc_rv_click_id)));
            finish();
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change, deletions included, starts a load; trimming makes "ab " and "ab" the
            // same query.
            loadUsers(s.toString().trim());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_choose);
        tag = getIntent().getIntExtra("intent_at_tag", 0);
        topicId = getIntent().getStringExtra("intent_topic_id");
        String title = getIntent().getStringExtra("intent_toolbar_titile");
        SoleToolbar toolbar = findViewById(R.id.at_choose_toolbar);
        // An empty or missing title falls back to the at_choose string.
        toolbar.setTitle(StringUtils.isEmpty(title) ? getString(R.string.at_choose) : title);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search = findViewById(R.id.at_choose_search);
        search.addTextChangedListener(watcher);
        RecyclerView rv = findViewById(R.id.at_choose_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MoreAdapter();
        mAdapter.setData(dataList);
        mAdapter.register(User.class, new SearchUserViewType(userClick));
        rv.setAdapter(mAdapter);
        // The first load uses the empty name, so the topic's repliers show before anything is
        // typed.
        loadUsers("");
    }

    /**
     * An empty name lists the topic's repliers (nothing without a topic); otherwise the users
     * found by the name. An answer for a name no longer typed is dropped.
     */
    private void loadUsers(final String name) {
        BaseRequest request;
        if (StringUtils.isEmpty(name)) {
            // Without a topic the empty-name case clears the list instead of requesting.
            if (StringUtils.isEmpty(topicId)) {
                dataList.clear();
                mAdapter.notifyDataSetChanged();
                return;
            }
            request = new TopicRepliersRequest(topicId);
        } else {
            request = new SearchUserRequest();
            request.addParams("value", name);
            request.addParams("page", "1");
            // Search asks only for page 1 of 20 users; no further pages are requested.
            request.addParams("per_page", "20");
        }
        // The task id includes the name, so each typed name runs as its own task.
        new RequestLogic.Builder().setTaskId("at_choose" + name).setRequest(request).setListener(new KoalaTaskListener<SearchUserResponse>() {
            @Override
            protected void onResponse(SearchUserResponse result) {
                // Stale answers are dropped: typing "a" then "ab" sends two requests, and if "a"
                // answers while the field reads "ab", that answer is ignored.
                if (!name.equals(search.getText().toString().trim())) {
                    return;
                }
                if (result.respCode == 0) {
                    dataList.clear();
                    // Both request kinds are read as SearchUserResponse, whose users replace the
                    // list.
                    dataList.addAll(result.users);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An error shows its message and leaves the list as it was.
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }
}

/*
 * Shows the locally stored topic drafts from TopicDatabase in a RecyclerView and keeps them
 * current through the event bus. loadDrafts rebuilds dataList from the database and toggles the
 * empty view. It runs once in onCreate and again for each DraftUpdateEvent. Deleting posts that
 * same event instead of editing the list, so the database removal and the screen refresh follow
 * one path.
 */
package com.calmevel.baob.ui.fragment.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.DraftViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.persistence.TopicDatabase;
import com.calmevel.baob.persistence.TopicDraft;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved drafts. A tap reopens one in the publish screen, a long press offers to delete
 * it; the list is read again on every DraftUpdateEvent.
 */
public class DraftsActivity extends BaseActivity {
    private MoreAdapter mAdapter;
    /**
     * Passed once to setData and afterwards only cleared and refilled, never reassigned.
     */
    private List<Object> dataList = new ArrayList<>();
    private View nullView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        SoleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.drafts);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nullView = findViewById(R.id.drafts_null);
        RecyclerView recyclerView = findViewById(R.id.drafts_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MoreAdapter();
        mAdapter.register(TopicDraft.class, new DraftViewType(deleteClick));
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        // Registered before the first load, so any draft change posted from here on triggers a
        // reload.
        EventBus.getDefault().register(draftUpdateEventSubscription);
        loadDrafts();
    }

    private void loadDrafts() {
        dataList.clear();
        dataList.addAll(TopicDatabase.getDrafts());
        mAdapter.notifyDataSetChanged();
        // The empty view shows exactly when no drafts were read.
        nullView.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private View.OnLongClickListener deleteClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The draft is read from the pressed view's tag under icc_tag_draft; the cast requires
            // that tag to hold a TopicDraft.
            final TopicDraft draft = (TopicDraft) v.getTag(R.id.icc_tag_draft);
            new AlertDialog.Builder(DraftsActivity.this)
                    .setMessage(R.string.delete_draft_ask)
                    .setNegativeButton(R.string.back, null)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The draft is removed by id, then the event makes each subscriber,
                            // this screen included, read the drafts again.
                            TopicDatabase.removeDraft(draft.id);
                            EventBus.getDefault().post(new DraftUpdateEvent());
                        }
                    })
                    .show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    private Subscription<DraftUpdateEvent> draftUpdateEventSubscription = new Subscription<DraftUpdateEvent>() {
        @Override
        public void handleMessage(DraftUpdateEvent event) {
            loadDrafts();
        }
    };
}

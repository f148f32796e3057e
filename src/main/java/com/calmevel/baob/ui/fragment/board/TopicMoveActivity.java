/*
 * Lists the space's boards twenty per page and moves one topic into the board the user taps.
 * onCreate reads the topic id, wires the adapter to the shared dataList and starts the first page.
 * The scroll listener asks for further pages while the last answer said more remain. A tap takes
 * the board id from the row and sends an update request for the topic; on success the updated
 * topic is posted on the event bus and the screen closes.
 */
package com.calmevel.baob.ui.fragment.board;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.BoardViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BoardsRequest;
import com.calmevel.baob.network.request.UpdateTopicRequest;
import com.calmevel.baob.network.response.BoardsResponse;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.ui.function.publishtopic.TopicUpdateEvent;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动话题
 * The space's boards (paged); tapping one moves the topic intent_topic_id there. The moved topic
 * goes out as TopicUpdateEvent.
 */
public class TopicMoveActivity extends BaseActivity {

    private String topicId;
    private MoreAdapter mAdapter;
    /**
     * Rows shown, grown page by page; the adapter holds this same list, so adding here and then
     * notifying is enough.
     */
    private List<Object> dataList = new ArrayList<>();
    /**
     * Next page number to ask for; it starts at 1 and advances only after a successful answer, so
     * a failed page is asked for again with the same number.
     */
    private int page = 1;
    /**
     * isHasMore reports this, true until an answer's meta says no more boards remain.
     */
    private boolean isLoadMore = true;

    /**
     * BoardViewType puts the board id on the row under icc_rv_click_id.
     */
    private View.OnClickListener moveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moveTopic((String) v.getTag(R.id.icc_rv_click_id));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_move);
        topicId = getIntent().getStringExtra("intent_topic_id");
        SoleToolbar toolbar = findViewById(R.id.topic_move_toolbar);
        toolbar.setTitle(getString(R.string.move_topic));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rv = findViewById(R.id.topic_move_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MoreAdapter();
        mAdapter.setData(dataList);
        mAdapter.register(Board.class, new BoardViewType(moveClick));
        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(loadMoreListener);
        loadBoards();
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View view) {
            isShowFooter = true;
        }

        @Override
        public void onLoadMore(View view) {
            loadBoards();
        }
    };

    private void loadBoards() {
        BoardsRequest request = new BoardsRequest();
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "20");
        new RequestLogic.Builder().setTaskId("boards").setRequest(request).setListener(new KoalaTaskListener<BoardsResponse>() {
            @Override
            protected void onResponse(BoardsResponse result) {
                if (result.respCode == 0) {
                    isLoadMore = result.meta.more;
                    // Example: the answer to page 1 sets page to 2, so the next scroll to the end
                    // asks for page 2.
                    page++;
                    dataList.addAll(result.boards);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ErrorInfo.showError(result.respError.code);
                }
                // Cleared after success and error alike, so the next scroll to the end can ask
                // again.
                loadMoreListener.isShowFooter = false;
            }
        }).build().execute();
    }

    private void moveTopic(String boardId) {
        UpdateTopicRequest request = new UpdateTopicRequest(topicId);
        // The new board goes as board_id on the topic's update request; the answer is the topic as
        // updated.
        request.addParams("board_id", boardId);
        new RequestLogic.Builder().setTaskId("move_topic" + topicId).setRequest(request).setListener(new KoalaTaskListener<TopicDetailResponse>() {
            @Override
            protected void onResponse(TopicDetailResponse result) {
                if (result.respCode == 0) {
                    ToastUtil.show(R.string.move_success);
                    EventBus.getDefault().post(new TopicUpdateEvent(result));
                    finish();
                } else {
                    // On failure the screen stays open and nothing is posted, so another board can
                    // be tried.
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }
}

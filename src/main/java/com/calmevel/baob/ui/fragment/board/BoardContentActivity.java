/*
 * Builds the list from two sources, the board header and the topics loaded so far; rebuild() lays
 * both into the adapter's list whenever either changes. refresh() clears the page cursor and
 * starts both the board info request and the first-page request; each answer updates only its own
 * part and then rebuilds. The afterId cursor also serves as a staleness check: a topic answer is
 * used only when the cursor it was asked with still equals afterId. While the last page said more
 * exist, scrolling to the end shows a footer and, half a second later, asks for the next page.
 */
package com.calmevel.baob.ui.fragment.board;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.BoardPageViewType;
import com.calmevel.baob.moretype.card.TopicViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BoardInfoRequest;
import com.calmevel.baob.network.request.BoardTopicRequest;
import com.calmevel.baob.network.response.BoardInfoResponse;
import com.calmevel.baob.network.response.TopicsResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.BoardRead;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A board's page: its header (counts, description, moderators) and its topics, newest first, ten
 * per page, with pull to refresh. Opened with the Board (intent_board), or with its id
 * (intent_board_id) and the toolbar title (intent_toolbar_titile); the board's info is fetched in
 * both cases. Seeing the board marks its today topics as read.
 */
public class BoardContentActivity extends BaseActivity {
    private KoalaSwipeRefreshLayout refreshLayout;
    private MoreAdapter mAdapter;
    /**
     * What the adapter shows: the header if known, the topics, and a Footer while a page loads. It
     * is copy-on-write, so an iteration already running sees a snapshot while items are added or
     * cleared.
     */
    private List<Object> dataList;
    private String boardId;
    /**
     * The header; null until the board's info answers when opened with an id.
     */
    private Board board;
    /**
     * Every topic loaded since the last refresh, in page order; rebuild copies them into dataList.
     */
    private List<Topic> topics = new ArrayList<>();
    /**
     * Id of the last topic loaded, the cursor of the next page. Null asks for the first page.
     */
    private String afterId;
    /**
     * The more flag of the last successful page; the scroll listener reads it through isHasMore.
     */
    private boolean isLoadMore;

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View view) {
            // isShowFooter stays true until the page answers, so no second page is asked for.
            isShowFooter = true;
            // The Footer goes straight into dataList. Each rebuild adds it again for as long as
            // isShowFooter stays true.
            dataList.add(new Footer());
            // Posted to the view so the adapter is notified after the current scroll callback
            // returns.
            view.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onLoadMore(View view) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // afterId is read when the delay ends, not when the scroll happened, so it is
                    // the cursor left by the last accepted page.
                    getTopics(afterId);
                }
            }, 500);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_content);
        board = (Board) getIntent().getSerializableExtra("intent_board");
        // A Board extra takes precedence over the id extra; with it, the header and the title show
        // before any request answers.
        boardId = board != null ? board.id : getIntent().getStringExtra("intent_board_id");
        SoleToolbar toolbar = findViewById(R.id.board_content_toolbar);
        toolbar.setTitle(board != null ? board.name : getIntent().getStringExtra("intent_toolbar_titile"));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.board_content_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
        RecyclerView recyclerView = findViewById(R.id.board_content_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(loadMoreListener);
        dataList = new CopyOnWriteArrayList<>();
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.register(Board.class, new BoardPageViewType());
        mAdapter.register(Topic.class, new TopicViewType(TopicViewType.BOARD_TOPIC, null));
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        // 刷新时禁用点击
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshLayout.isRefreshing();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Only a board passed in the intent has its counts known at this point; a board opened by
        // id is marked read once its info answers.
        if (board != null) {
            markRead();
        }
        rebuild();
        // The spinner is started by hand because setRefreshing does not call onRefresh.
        refreshLayout.setRefreshing(true);
        refresh();
    }

    private void refresh() {
        // Clearing the cursor first makes any later-page answer still in flight stale. It also
        // makes the next answer replace the topic list.
        afterId = null;
        getBoardInfo();
        getTopics(null);
    }

    /**
     * Lays the list out again: the header, then the topics.
     */
    private void rebuild() {
        // The list is rebuilt from scratch, so the header answer and the topic answer can arrive
        // in either order.
        dataList.clear();
        if (board != null) {
            dataList.add(board);
        }
        dataList.addAll(topics);
        // A page that is still loading keeps its footer at the end of the list.
        if (loadMoreListener.isShowFooter) {
            dataList.add(new Footer());
        }
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the board's today topic count as seen, so the Boards tab drops its mark.
     */
    private void markRead() {
        BoardRead boardRead = PreferencesStore.getInstance().getBoardRead();
        if (boardRead == null) {
            boardRead = new BoardRead();
        }
        // Runs again after every board info answer, so the stored count follows the latest board.
        boardRead.read(board);
        PreferencesStore.getInstance().saveBoardRead(boardRead);
    }

    private void getBoardInfo() {
        new RequestLogic.Builder()
                .setTaskId("board_info " + boardId)
                .setRequest(new BoardInfoRequest(boardId))
                .setListener(new KoalaTaskListener<BoardInfoResponse>() {
                    @Override
                    protected void onResponse(BoardInfoResponse result) {
                        if (result.respCode == 0) {
                            // The fresh info replaces the header, even one that came from the
                            // intent, and is marked read with its new counts.
                            board = result.cloneBoard();
                            markRead();
                            rebuild();
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * One page of ten topics after the given cursor (null for the first page, which replaces the
     * list).
     */
    private void getTopics(final String after) {
        BoardTopicRequest request = new BoardTopicRequest(boardId);
        // The captured after value is the one the answer compares with afterId.
        request.addParams("after", after);
        request.addParams("size", "10");
        new RequestLogic.Builder()
                .setTaskId("board_topics " + boardId + " " + after)
                .setRequest(request)
                .setListener(new KoalaTaskListener<TopicsResponse>() {
                    @Override
                    protected void onResponse(TopicsResponse result) {
                        // A page asked for before a refresh started is dropped.
                        if (!TextUtils.equals(after, afterId)) {
                            return;
                        }
                        if (result.respCode == 0) {
                            // The old topics are cleared only once the first page answers, so the
                            // list stays filled while the refresh runs.
                            if (after == null) {
                                topics.clear();
                            }
                            isLoadMore = result.meta.more;
                            // The last id becomes the next cursor; for example, a page ending with
                            // topic "t20" makes the next load ask after "t20". An empty page
                            // leaves afterId unchanged.
                            if (result.topics.size() > 0) {
                                topics.addAll(result.topics);
                                afterId = result.topics.get(result.topics.size() - 1).id;
                            }
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                        // Cleared on success and on error alike, so the rebuild drops the footer
                        // and scrolling can ask again.
                        loadMoreListener.isShowFooter = false;
                        rebuild();
                        refreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }
}

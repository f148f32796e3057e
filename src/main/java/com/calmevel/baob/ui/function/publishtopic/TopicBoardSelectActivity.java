/*
 * Lets the user pick a board for a topic and then publishes it. Boards load 50 per page into a
 * MoreAdapter list. A tap stores the chosen board in the TopicDetailResponse from the intent,
 * which also holds the title, body and attachment. The commit menu item needs a chosen board. It
 * uploads any listed images one by one on a background thread, then sends the publish request. On
 * success it removes the draft named in the intent; with no draft it finishes and opens the new
 * topic's detail screen.
 */
package com.calmevel.baob.ui.function.publishtopic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.TopicBoardViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.ExecuteHelper;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BoardsRequest;
import com.calmevel.baob.network.request.PublishTopicRequest;
import com.calmevel.baob.network.response.BoardsResponse;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.persistence.TopicDatabase;
import com.calmevel.baob.persistence.TopicReadDatabase;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.me.DraftUpdateEvent;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.STSUtils;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TopicBoardSelectActivity extends BaseActivity {

    private KoalaSwipeRefreshLayout        refreshLayout;
    private MoreAdapter                    mAdapter;
    private List<Object>                   dataList;
    /**
     * Page number the next boards request asks for. It starts at 1 and goes up only after a
     * successful response that contains boards, so a failed or empty page is asked for again on
     * the next load.
     */
    private int                            nextPage = 1;
    /**
     * Board id from the intent to preselect. When it is empty, the first board of the first page
     * is preselected instead.
     */
    private String                         boardId;
    /**
     * Topic being published, taken from the intent. Its board field holds the current selection.
     * Refresh, selection and commit all read response.board directly, so the intent must supply a
     * response with a non-null board.
     */
    private TopicDetailResponse            response;
    /**
     * Image paths from the intent that are uploaded before publishing. It must be non-null, since
     * commit reads its size.
     */
    private List<String>                   images;
    /**
     * Set when the topic comes from a saved draft. A non-empty id makes a successful publish
     * remove that draft instead of opening the new topic.
     */
    private String                         draftId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_topic_board);
        boardId = getIntent().getStringExtra("intent_board_id");
        images = (List<String>) getIntent().getSerializableExtra("intent_publish_image");
        response = (TopicDetailResponse) getIntent().getSerializableExtra("intent_publish_data");
        draftId = getIntent().getStringExtra("intent_draft");
        // The adapter receives this list through setData. loadData, refresh and the footer helpers
        // all change it, and each change shows after notifyDataSetChanged.
        dataList = new CopyOnWriteArrayList<Object>();
        SoleToolbar soleToolbar = findViewById(R.id.toolbar);
        soleToolbar.setTitle(R.string.select_board);
        soleToolbar.setNavigationIcon(R.mipmap.icon_back);
        soleToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMenu(soleToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                commit();
                return false;
            }
        });
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.register(Board.class, new TopicBoardViewType(selectClick));
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(loadMoreListener);
        // block touches on the list while a refresh is running
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (refreshLayout.isRefreshing()) return true;
                return false;
            }
        });
        // The first page is requested at once, with the spinner already showing; the response
        // turns the spinner off.
        refreshLayout.setRefreshing(true);
        requestPage(nextPage);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataList.clear();
                // Emptying the board id clears the selection. When boardId is also empty, the
                // first-page response selects its first board again. During the reload, commit
                // shows the empty-board toast.
                response.board.id = "";
                // Set to true so paging can resume after the list is cleared.
                isLoadMore = true;
                nextPage = 1;
                requestPage(nextPage);
            }
        });
    }

    /**
     * The tapped Board comes from the view's tag and becomes response.board. Every Board in the
     * list gets select set to whether its id equals the tapped id, which leaves only matching
     * boards marked.
     */
    private View.OnClickListener selectClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Board board = (Board) v.getTag(R.id.icc_tag_board);
            response.board = board;
            for (Object object : dataList) {
                if (object instanceof Board) {
                    ((Board) object).select = ((Board) object).id.equals(board.id);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Holds meta.more from the latest successful boards response. It is false until the first
     * response, and while false the listener asks for no further pages.
     */
    private boolean isLoadMore;
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View loadMoreView) {
            // isShowFooter stops a second footer for the same load. onLoadMore clears it once the
            // next request has been sent.
            if (!isShowFooter) {
                isShowFooter = true;
                // A footer is added only when the list has items and its last item is not already
                // a Footer.
                if (dataList.size() > 0 && !(dataList.get(dataList.size() - 1) instanceof Footer)) {
                    Footer footer = new Footer();
                    loadData(footer);
                    // Posting to the view runs the adapter refresh on a later pass of the message
                    // loop, after the scroll callback that called showFooter.
                    loadMoreView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onLoadMore(View loadMoreView) {
            // Waits 500 ms, then asks for nextPage and clears isShowFooter so the next load can
            // show a footer again.
            loadMoreView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPage(nextPage);
                    loadMoreListener.isShowFooter = false;
                }
            }, 500);
        }
    };

    /**
     * An ArrayList is added item by item; any other object is added as one row. For example, a
     * page of 50 boards adds 50 rows and a Footer adds 1. It then checks that every item type is
     * registered with the adapter before refreshing.
     */
    private void loadData(Object object) {
        if (object instanceof ArrayList) dataList.addAll((Collection<?>) object);
        else dataList.add(object);
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
        mAdapter.notifyDataSetChanged();
    }

    private void commit() {
        // An empty board id means no board is chosen, for example while a refresh is still
        // loading.
        if (StringUtils.isEmpty(response.board.id)) {
            ToastUtil.show(R.string.board_empty);
        } else {
            if (images.size() == 0) {
                // With no images, publishing starts straight away on the calling thread, without
                // the loading dialog.
                publishNewPost(response);
            } else {
                // The dialog is dismissed either by an upload failure or by the publish response.
                loadingDialog.showDialog();
                // upload the images first, then publish the topic
                ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Images go up one at a time in list order, each upload blocking this
                        // background thread. A failed upload stops here, before publishing.
                        final boolean[] failed = {false};
                        for (String url : images) {
                            STSUtils.uploadSyncMethod(STSUtils.OSS_TOPIC, url, new STSUtils.STSListener() {
                                @Override
                                public void failure() {
                                    // A one-element array lets this listener report the failure
                                    // back to the loop, since an anonymous class can only capture
                                    // effectively final locals.
                                    failed[0] = true;
                                    loadingDialog.dismissDialog();
                                }
                            });
                            if (failed[0]) return;
                        }
                        // Runs on the background thread once every upload has reported no failure.
                        publishNewPost(response);
                    }
                });
            }
        }
    }

    private void publishNewPost(TopicDetailResponse response) {
        // The board id goes into the request constructor; the title, body and attachment fields go
        // in as parameters.
        PublishTopicRequest request = new PublishTopicRequest(response.board.id);
        request.addParams("title", response.title);
        request.addParams("body", response.body);
        request.addParams("attachment_url", response.attachment_url);
        request.addParams("attachment_type", response.attachment_type);
        new RequestLogic.Builder().setRequest(request).setTaskId("publish_new_post").setListener(new KoalaTaskListener<TopicDetailResponse>() {
            @Override
            protected void onResponse(TopicDetailResponse result) {
                // A respCode of 0 marks success; any other value shows the error code from
                // respError.
                if (result.respCode == 0) {
                    loadingDialog.dismissDialog();
                    // Records a copy of the new topic as already read.
                    TopicReadDatabase.addTopicRead(result.cloneTopic());
                    ToastUtil.show(R.string.publish_success);
                    // When publishing from a draft, the draft is removed and a DraftUpdateEvent is
                    // posted so draft lists can reload. No detail screen is opened in that case.
                    if (!StringUtils.isEmpty(draftId)) {
                        TopicDatabase.removeDraft(draftId);
                        EventBus.getDefault().post(new DraftUpdateEvent());
                    } else {
                        finish();
                        // The activity finishes first. The detail screen opens 250 ms later with
                        // the topic id, plus the attachment URL as thumb when one exists.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(TopicBoardSelectActivity.this, TopicDetailActivity.class);
                                intent.putExtra("intent_topic_id", result.id);
                                if (!StringUtils.isEmpty(result.attachment_url)) {
                                    intent.putExtra("intent_topic_thumb", result.attachment_url);
                                }
                                startActivity(intent);
                            }
                        }, 250);
                    }
                    // Runs on both success paths: it clears the registered activities and stores
                    // the response ts.
                    MainApplication.clearActivities();
                    PreferencesStore.getInstance().saveTopicTs(result.ts);
                } else {
                    loadingDialog.dismissDialog();
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }

    private void requestPage(int nextPage) {
        BoardsRequest request = new BoardsRequest();
        request.addParams("page", String.valueOf(nextPage));
        request.addParams("per_page", "50");
        new RequestLogic.Builder().setTaskId("boards").setRequest(request).setListener(new KoalaTaskListener<BoardsResponse>() {
            @Override
            protected void onResponse(BoardsResponse result) {
                if (result.respCode == 0) {
                    // Updated on every successful response, including one with an empty boards
                    // list.
                    isLoadMore = result.meta.more;
                    if (!result.boards.isEmpty()) {
                        TopicBoardSelectActivity.this.nextPage++;
                        // Without boardId, the first board of the first page is selected (later
                        // pages keep the choice). Otherwise the board with that id is selected, if
                        // this page contains it.
                        if (StringUtils.isEmpty(boardId)) {
                            if (StringUtils.isEmpty(response.board.id)) {
                                result.boards.get(0).select = true;
                                response.board = result.boards.get(0);
                            }
                        } else {
                            // The loop does not stop at the first match, so every board with that
                            // id is marked and the last match becomes response.board.
                            for (Board board : result.boards) {
                                if (board.id.equals(boardId)) {
                                    board.select = true;
                                    response.board = board;
                                }
                            }
                        }
                        loadData(result.boards);
                    }
                } else {
                    ErrorInfo.showError(result.respError.code);
                }
                // Runs after both success and error: it removes the loading footer, refreshes the
                // list and stops the spinner.
                loadMoreListener.removeFooter(dataList);
                mAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        }).build().execute();
    }
}

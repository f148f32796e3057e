/*
 * Keeps the board rows in a copy-on-write list that answers, events and the unread pass all change
 * in place. getBoards(1) resets the page counter, and an answer is used only while its page still
 * equals the counter. That way a refresh drops older pages still in flight, and each accepted
 * answer moves the counter on. After every answer, on resume and on showing again, showUnread
 * recomputes each board's today_unread from the stored BoardRead. The subscriptions for board
 * deletion, board creation and roles are registered in onCreateView.
 */
package com.calmevel.baob.ui.fragment.board;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.integration.CreateBoardActivity;
import com.calmevel.baob.integration.CreateBoardSucceedEvent;
import com.calmevel.baob.moretype.card.BoardViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BoardsRequest;
import com.calmevel.baob.network.response.BoardsResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.BoardRead;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.ui.fragment.me.UserRolesEvent;
import com.calmevel.baob.ui.function.boardoperation.DeleteBoardEvent;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.MyToolbar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Boards tab: the space's boards, twenty per page, each with the count of today's topics not
 * yet seen on its page (BoardRead). Pull to refresh reloads them; a deleted board leaves the list,
 * a created or edited one reloads it.
 */
public class BoardFragment extends BaseFragment {
    private KoalaSwipeRefreshLayout refreshLayout;
    private MoreAdapter mAdapter;
    /**
     * Board rows, plus a Footer while a page loads.
     */
    private List<Object> dataList;
    /**
     * The next page to ask for, from 1.
     */
    private int page = 1;
    /**
     * The more flag of the last successful page, read by the scroll listener.
     */
    private boolean isLoadMore;

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(final View view) {
            // isShowFooter stays true until the page answers, so no second page is asked for.
            isShowFooter = true;
            // The Footer goes straight into dataList; it is taken out again through removeFooter
            // when the page answers.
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
                    // page is read when the delay ends, so it is the counter moved on by the last
                    // accepted answer.
                    getBoards(page);
                }
            }, 500);
        }
    };

    private Subscription<DeleteBoardEvent> deleteBoardSubscription = new Subscription<DeleteBoardEvent>() {
        @Override
        public void handleMessage(DeleteBoardEvent event) {
            // Boards are equal by id.
            dataList.remove(event.board);
            // Only the deleted row leaves the list; the rest stay without a reload.
            mAdapter.notifyDataSetChanged();
        }
    };

    private Subscription<CreateBoardSucceedEvent> createBoardSubscription = new Subscription<CreateBoardSucceedEvent>() {
        @Override
        public void handleMessage(CreateBoardSucceedEvent event) {
            // Reloading from page 1 also resets the counter, so pages still in flight are dropped.
            getBoards(1);
        }
    };

    /**
     * Roles answered after the tab showed add or take away the create control.
     */
    private Subscription<UserRolesEvent> userRolesSubscription = new Subscription<UserRolesEvent>() {
        @Override
        public void handleMessage(UserRolesEvent event) {
            // A hidden tab leaves the shared toolbar alone; onHiddenChanged sets it when the tab
            // shows again.
            if (!isHidden()) {
                initToolbar();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_board, container, false);
        refreshLayout = view.findViewById(R.id.board_refresh);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));
        RecyclerView recyclerView = view.findViewById(R.id.board_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(loadMoreListener);

        // Copy-on-write, so the loop in showUnread iterates a snapshot even if an answer changes
        // the list meanwhile.
        dataList = new CopyOnWriteArrayList<>();
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        // Board is the only class registered here, and the answers add boards as Board objects.
        mAdapter.register(Board.class, new BoardViewType(null));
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
                // Pull to refresh starts again from page 1.
                getBoards(1);
            }
        });
        // Registered each time the view is created.
        EventBus.getDefault().register(deleteBoardSubscription);
        EventBus.getDefault().register(createBoardSubscription);
        EventBus.getDefault().register(userRolesSubscription);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        // The spinner is started by hand because setRefreshing does not call onRefresh.
        refreshLayout.setRefreshing(true);
        getBoards(1);
    }

    /**
     * Back from a board's page, its today count is read.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume, when no board may be loaded yet and only an empty list is
        // notified.
        showUnread();
    }

    /**
     * The toolbar is shared by the tabs, so it is set back to this tab's title on showing again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initToolbar();
            // The counts may have changed while another tab was shown.
            showUnread();
        }
    }

    private void initToolbar() {
        // The host must be a HomeActivity.
        MyToolbar myToolbar = ((HomeActivity) getActivity()).getMyToolbar();
        myToolbar.setConfig("title");
        myToolbar.setTitle(R.string.tab_boards);
        // Admins get the control that opens the form for a new board.
        if (PreferencesStore.getInstance().getUserRoles().access_admin) {
            myToolbar.setRightText(getString(R.string.create_board), R.color.focus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CreateBoardActivity.class);
                    intent.putExtra("intent_toolbar_titile", getString(R.string.create_board));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Sets each board's today_unread from the stored BoardRead; with none stored, all of today's
     * topics count.
     */
    private void showUnread() {
        BoardRead boardRead = PreferencesStore.getInstance().getBoardRead();
        for (Object item : dataList) {
            if (item instanceof Board) {
                Board board = (Board) item;
                // Example: with no BoardRead stored and 5 topics today, today_unread is 5;
                // otherwise BoardRead.unread gives the value.
                board.today_unread = boardRead == null ? board.today_topics_count : boardRead.unread(board);
            }
        }
        // The adapter is notified even when no count changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One page of boards; page 1 replaces the list.
     */
    private void getBoards(final int page) {
        // Page 1 resets the counter before the request goes out, so an answer for a later page
        // already in flight no longer matches. Example: with page 3 in flight, a refresh sets the
        // counter to 1, and page 3's answer then sees 3 ≠ 1 and returns.
        if (page == 1) {
            this.page = 1;
        }
        BoardsRequest request = new BoardsRequest();
        request.addParams("page", String.valueOf(page));
        // Twenty boards per page.
        request.addParams("per_page", "20");
        new RequestLogic.Builder()
                .setTaskId("boards_tab " + page)
                .setRequest(request)
                .setListener(new KoalaTaskListener<BoardsResponse>() {
                    @Override
                    protected void onResponse(BoardsResponse result) {
                        // A page asked for before a refresh started is dropped.
                        if (page != BoardFragment.this.page) {
                            return;
                        }
                        loadMoreListener.removeFooter(dataList);
                        // Cleared on success and on error alike, so scrolling can ask again.
                        loadMoreListener.isShowFooter = false;
                        if (result.respCode == 0) {
                            // The old rows are cleared only once page 1 answers, so the list stays
                            // filled while the refresh runs.
                            if (page == 1) {
                                dataList.clear();
                            }
                            dataList.addAll(result.boards);
                            isLoadMore = result.meta.more;
                            // The counter moves past the page just used; for example, an accepted
                            // page 2 sets it to 3. An error leaves the counter as it is, so the
                            // next load asks for the same page.
                            BoardFragment.this.page = page + 1;
                            MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                        // New rows get their today_unread here, after each answer, whether it
                        // succeeded or failed.
                        showUnread();
                        // Stops the spinner whether the answer succeeded or failed.
                        refreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }
}

/*
 * Manages a board's moderator list. It shows moderators passed in the intent and, for an existing
 * board, pages in the server's moderators as well. Users are added through a user picker, and
 * adding stops once the list holds three rows; a long press removes one. userMap, keyed by user
 * id, and dataList both track the moderators, and every add or removal updates both. The picker's
 * choice arrives through an AtChooseEvent subscription registered in onCreate, and exit posts the
 * row count and the map with the caller's adapter position. Paging uses nextPage and isLoadMore,
 * with a footer row shown while the next page loads.
 */
package com.calmevel.baob.integration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.DrawerHeaderViewType;
import com.calmevel.baob.moretype.card.SearchUserViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.CancelBoardModeratorRequest;
import com.calmevel.baob.network.request.HubBoardModeratorsRequest;
import com.calmevel.baob.network.response.BoardModeratorsResponse;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.ui.function.mention.AtChooseActivity;
import com.calmevel.baob.ui.function.mention.AtChooseEvent;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CreateBoardUserActivity extends BaseActivity {
    private RecyclerView itemList;
    private MoreAdapter mAdapter;
    private List<Object> dataList;
    private MyTextView nullInfo;
    /**
     * Whether more pages can be fetched; it is set from each response's meta.more, set to true on
     * refresh, and read by the load-more listener.
     */
    private boolean isLoadMore;
    private KoalaSwipeRefreshLayout refreshLayout;
    /**
     * Caller's adapter position; -1 means exit posts nothing.
     */
    private int position;
    /**
     * Next page to request; it starts at 1 and advances only after a page that returned rows.
     */
    private int nextPage = 1;
    /**
     * Existing board being edited, or null. When it is null nothing is fetched from the server and
     * removals send no cancel request.
     */
    private Board board;
    /**
     * Moderators keyed by user id, taken from the intent or started empty, and posted back on
     * exit.
     */
    private Map<String, User> userMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board_user);
        board = (Board) getIntent().getSerializableExtra("intent_board");
        position = getIntent().getIntExtra("intent_board_adapter_position", -1);
        userMap = (Map<String, User>) getIntent().getSerializableExtra("intent_board_user");
        if (null == userMap) {
            userMap = new HashMap<>();
        }
        dataList = new CopyOnWriteArrayList<>();
        nullInfo = findViewById(R.id.create_board_user_null);
        nullInfo.setText(R.string.board_user_null);
        refreshLayout = findViewById(R.id.create_board_user_swipeRefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.board_user);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        setMenu(myToolbar, R.menu.menu_add, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                chooseBoardUser();
                return false;
            }
        });

        itemList = findViewById(R.id.create_board_user_list);
        itemList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(mLayoutManager);

        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.register(String.class, new DrawerHeaderViewType());
        mAdapter.register(User.class, new SearchUserViewType(longClickListener));
        itemList.setAdapter(mAdapter);
        itemList.setItemAnimator(new DefaultItemAnimator());
        itemList.addOnScrollListener(loadMoreListener);
        // While a refresh runs, touches on the list are consumed, so rows cannot be scrolled or
        // tapped mid-reload.
        itemList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshLayout.isRefreshing();
            }
        });
        mAdapter.setData(dataList);

        // For an existing board, intent users are listed first and the server's first page is
        // appended after them, with the spinner running until that response arrives.
        if (null != board) {
            refreshLayout.setRefreshing(true);
            if (!userMap.isEmpty()) {
                for (String key : userMap.keySet()) {
                    User user = userMap.get(key);
                    loadData(user);
                }
            }
            getModerators(nextPage);
        } else {
            if (!userMap.isEmpty()) {
                for (String key : userMap.keySet()) {
                    User user = userMap.get(key);
                    loadData(user);
                }
            } else {
                itemList.setVisibility(View.GONE);
                nullInfo.setVisibility(View.VISIBLE);
            }
        }
        // Pull-to-refresh on an existing board clears the rows, resets to page 1 and enables
        // load-more before fetching again. Without a board there is nothing to fetch, so it shows
        // the empty view and stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (board != null) {
                    dataList.clear();
                    nextPage = 1;
                    isLoadMore = true;
                    getModerators(nextPage);
                } else {
                    itemList.setVisibility(View.GONE);
                    nullInfo.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // From here on, picker results reach this screen through the subscription.
        EventBus.getDefault().register(atChooseEventSubscription);
    }



    /**
     * An ArrayList is spread into rows; any other object, such as one User or a Footer, becomes a
     * single row. The assert checks that every row type is registered before the full refresh.
     */
    private void loadData(Object obj) {
        if (obj instanceof ArrayList) {
            dataList.addAll((Collection)obj);
        } else {
            dataList.add(obj);
        }
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
        mAdapter.notifyDataSetChanged();
    }

    private void chooseBoardUser() {
        Intent intent = new Intent();
        intent.setClass(this, AtChooseActivity.class);
        // tag that marks the chosen user as a board moderator
        intent.putExtra("intent_at_tag", Constants.AT_FROM_CREATE_BOARD);
        intent.putExtra("intent_toolbar_titile", getString(R.string.board_user));
        startActivity(intent);
    }

    Subscription<AtChooseEvent> atChooseEventSubscription = new Subscription<AtChooseEvent>() {
        @Override
        public void handleMessage(AtChooseEvent event) {
            // Only events with this screen's tag and a non-null user are handled. The cap counts
            // rows: with two rows a third user is added, and with three the limit toast is shown.
            // A user whose id matches a listed User is rejected with a toast.
            if (event.tag == Constants.AT_FROM_CREATE_BOARD && event.user != null) {
                if (dataList.size() < 3) {
                    boolean isRepeat = false;
                    for (Object obj : dataList) {
                        if (obj instanceof User) {
                            User temp = (User) obj;
                            if (temp.id.equals(event.user.id)) {
                                ToastUtil.show(R.string.board_moderator_repeat);
                                isRepeat = true;
                                break;
                            }
                        }
                    }
                    if (!isRepeat) {
                        dataList.add(event.user);
                        // The user was just appended, so this is the last index, and it drives the
                        // insert animation.
                        int position = dataList.indexOf(event.user);
                        mAdapter.notifyItemInserted(position);
                        // The add is mirrored into userMap so exit reports it.
                        userMap.put(event.user.id, event.user);
                        // The first added user switches the screen from the empty view back to the
                        // list.
                        if (itemList.getVisibility() == View.GONE) {
                            itemList.setVisibility(View.VISIBLE);
                            nullInfo.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ToastUtil.show(R.string.moderators_count_exceeded);
                }
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The row's User is read from the view tag stored under icc_rv_click_id.
            final User user = (User) v.getTag(R.id.icc_rv_click_id);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(CreateBoardUserActivity.this);
            mBuilder.setMessage(String.format(getString(R.string.cancel_board_user), user.username))
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user is removed from the list and the map at once; for an
                            // existing board the cancel request follows, and a failed request only
                            // shows an error without restoring the row.
                            int position = dataList.indexOf(user);
                            dataList.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            userMap.remove(user.id);
                            // Removing the last row switches to the empty view.
                            if (dataList.size() == 0) {
                                itemList.setVisibility(View.GONE);
                                nullInfo.setVisibility(View.VISIBLE);
                            }
                            if (null != board) {
                                cancelModerators(board.id, user.id);
                            }
                        }
                    })
                    .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return true;
        }
    };

    /**
     * isShowFooter, a field of OnLoadMoreListener, stops a second footer from being added until
     * the delayed fetch starts.
     */
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(final View hubRecyclerView) {
            if (!isShowFooter) {
                isShowFooter = true;
                // A footer is appended only to a non-empty list whose last row is not already a
                // footer.
                if (dataList.size() > 0
                        && !(dataList.get(dataList.size() - 1) instanceof Footer)) {
                    Footer footer = new Footer();
                    loadData(footer);
                    // The extra refresh goes onto the view's message queue, so it runs after the
                    // current scroll callback returns.
                    hubRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onLoadMore(View hubRecyclerView) {
            // The fetch waits 500 ms, and isShowFooter is reset only then, so a footer can be
            // shown again on a later scroll.
            hubRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getModerators(nextPage);
                    loadMoreListener.isShowFooter = false;
                }
            }, 500);
        }
    };

    private void exit() {
        if (position != -1) {
            // The row count is posted as text along with userMap; for example, two listed
            // moderators post "2".
            EventBus.getDefault().post(new CreateBoardEvent(String.valueOf(dataList.size()), position, userMap));
        }
        finish();
    }

    private void getModerators(final int page) {
        // Needs a non-null board; onCreate and the refresh listener call this only when board is
        // set.
        HubBoardModeratorsRequest request = new HubBoardModeratorsRequest(board.id);
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("hub_get_board_moderators")
                .setListener(new KoalaTaskListener<BoardModeratorsResponse>() {
                    @Override
                    protected void onResponse(BoardModeratorsResponse result) {
                        if (result.respCode == 0) {
                            // meta.more decides whether reaching the end of the list asks for
                            // another page.
                            isLoadMore = result.meta.more;
                            if (result.moderators.size() > 0) {
                                // nextPage advances only when the page had rows. An empty page
                                // switches to the empty-state view when no rows are listed.
                                nextPage++;
                                loadData(result.moderators);
                            } else if (dataList.isEmpty()) {
                                itemList.setVisibility(View.GONE);
                                nullInfo.setVisibility(View.VISIBLE);
                            }

                        } else if (dataList.isEmpty()) {
                            itemList.setVisibility(View.GONE);
                            nullInfo.setVisibility(View.VISIBLE);
                        }
                        // After every response, success or failure, the footer goes through
                        // removeFooter, the list is refreshed and the spinner is stopped.
                        loadMoreListener.removeFooter(dataList);
                        mAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    @Override
    public void onBackPressed() {
        // The system back button also goes through exit, so it posts the result as the toolbar
        // arrow does.
        exit();
    }

    private void cancelModerators(String boardId, String userId) {
        CancelBoardModeratorRequest request = new CancelBoardModeratorRequest(boardId, userId);
        // The board and user ids are passed to the request constructor and also added as params.
        request.addParams("board_id", boardId);
        request.addParams("user_id", userId);
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("cancel_hub_moderators")
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        // Only a toast reports the outcome; the user has already been dropped from
                        // the local list.
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.success);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }
}

/*
 * Lists favorited topics from FavTopicRequest in pages of ten, with pull-to-refresh and loading of
 * the next page on scroll. dataList backs the adapter: requestFavTopic appends each page, the
 * scroll listener adds a Footer while the next page is fetched, and every response removes it
 * again. A long press asks for confirmation, drops the row locally and then sends the unstar
 * request. A TopicDeleteEvent removes a matching topic. nextPage and isLoadMore carry paging state
 * between requests, and a refresh resets both.
 */
package com.calmevel.baob.ui.fragment.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.TopicViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.FavTopicRequest;
import com.calmevel.baob.network.request.UnStarredTopicRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.TopicsResponse;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.ui.function.topicoperation.TopicDeleteEvent;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FavTopicActivity extends BaseActivity {
    private KoalaSwipeRefreshLayout refreshLayout;
    private RelativeLayout favNullLayout;

    private MoreAdapter mAdapter;
    private List<Object> dataList;
    /**
     * Page number the next request asks for. It starts at 1 and is increased only when a response
     * adds topics, so an empty first page or an error leaves it unchanged.
     */
    private int nextPage = 1;
    /**
     * Whether the server reported more pages. The scroll listener reads it through isHasMore, and
     * each loaded page sets it from meta.more. It starts false, so only the direct call in
     * onCreate fetches before the first page arrives.
     */
    private boolean isLoadMore;

    /**
     * Added to the RecyclerView as its scroll listener. isShowFooter comes from the
     * OnLoadMoreListener base and makes sure the footer is added once per load.
     */
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View view) {
            if (!isShowFooter) {
                isShowFooter = true;
                // The Footer goes only onto a non-empty list whose last item is not already a
                // Footer, so at most one footer sits at the end.
                if (dataList.size() > 0 && !(dataList.get(dataList.size() - 1) instanceof Footer)) {
                    loadData(new Footer());
                    // The notify is posted to run after the current callback, because RecyclerView
                    // rejects adapter updates while it is scrolling or computing a layout.
                    view.post(new Runnable() {
                        @Override public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onLoadMore(View view) {
            // Waits 500 ms, requests nextPage, then clears isShowFooter so a later scroll can show
            // the footer again.
            view.postDelayed(new Runnable() {
                @Override public void run() {
                    requestFavTopic(nextPage);
                    isShowFooter = false;
                }
            }, 500);
        }
    };

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_starred);
        favNullLayout = findViewById(R.id.fav_null_layout);
        SoleToolbar toolbar = findViewById(R.id.toolbar_activity);
        toolbar.setTitle(getString(R.string.starred));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.sr_new);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
        RecyclerView recyclerView = findViewById(R.id.rv_new);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(loadMoreListener);
        // A copy-on-write list lets the delete subscription remove an item while it is iterating
        // over the list.
        dataList = new CopyOnWriteArrayList<>();
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();

        mAdapter.register(Topic.class, new TopicViewType(TopicViewType.FEED_TOPIC, onLongClickListener));
        mAdapter.setData(dataList);

        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                // 如果出于刷新状态，禁用点击、长按事件
                return refreshLayout.isRefreshing();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A refresh empties the list and restarts paging at page 1 with isLoadMore true
                // before fetching again.
                dataList.clear();
                mAdapter.notifyDataSetChanged();
                isLoadMore = true;
                nextPage = 1;
                requestFavTopic(nextPage);
            }
        });
        EventBus.getDefault().register(topicDeleteSubscription);
        requestFavTopic(nextPage);

    }

    public void updateCue() {
        favNullLayout.setVisibility(View.VISIBLE);
    }

    /**
     * An ArrayList, such as a page of topics, is appended element by element. Anything else, such
     * as a Footer, is appended as a single item.
     */
    private void loadData(Object response) {
        if (response instanceof ArrayList) {
            dataList.addAll((Collection<?>) response);
        } else {
            dataList.add(response);
        }
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
    }

    private void requestFavTopic(final int page) {
        FavTopicRequest request = new FavTopicRequest();
        request.addParams("page", String.valueOf(page));
        // Ten topics per page.
        request.addParams("per_page", "10");
        new RequestLogic.Builder()
                .setTaskId("favorited_topics " + page)
                .setRequest(request)
                .setListener(new KoalaTaskListener<TopicsResponse>() {
                    @Override protected void onResponse(TopicsResponse result) {
                        if (result.respCode == 0) {
                            // An empty first page only shows the empty-state layout. nextPage and
                            // isLoadMore stay as they were. Topics hide it again.
                            if (page == 1 && result.topics.isEmpty()) {
                                updateCue();
                            } else {
                                favNullLayout.setVisibility(View.GONE);
                                // Example: page 1 returns 10 topics with more set to true.
                                // isLoadMore becomes true, nextPage becomes 2, and the list grows
                                // to 10 rows.
                                isLoadMore = result.meta.more;
                                nextPage++;
                                loadData(result.topics);
                            }
                        } else {
                            // A failed response shows the error by its code and changes no paging
                            // state.
                            ErrorInfo.showError(result.respError.code);
                        }
                        // These three steps run on every response, success or error, so neither
                        // the footer nor the refresh spinner stays on screen after a failed load.
                        loadMoreListener.removeFooter(dataList);
                        mAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    Subscription<TopicDeleteEvent> topicDeleteSubscription = new Subscription<TopicDeleteEvent>() {
        @Override public void handleMessage(TopicDeleteEvent event) {
            String topicId = event.topicId;
            // The loop walks a snapshot of the copy-on-write list. indexOf finds the item's
            // current position in the live list, and the break removes only the first Topic whose
            // id matches.
            for (Object item : dataList) {
                if (!(item instanceof Topic)) continue;
                int index = dataList.indexOf(item);
                if (((Topic) item).id.equals(topicId)) {
                    dataList.remove(index);
                    mAdapter.notifyItemRemoved(index);
                    break; // break  the foreach
                }
            }
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
            Topic topic = (Topic) v.getTag(R.id.icc_tag_topic);
            // The row is found by its topic: the position tag is from bind time and goes stale
            // after a removal above it.
            int position = dataList.indexOf(topic);
            // Returning true consumes the long press, so no click follows it.
            deleteFavTopic(topic, position);
            return true;
        }
    };

    /**
     * position must be the topic's current index in dataList when the dialog is confirmed. The
     * negative button only closes the dialog.
     */
    private void deleteFavTopic (final Topic topic, final int position) {
        new AlertDialog.Builder(FavTopicActivity.this)
                .setMessage(R.string.delete_fav_topic)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The row is removed and the adapter is notified before the unstar request
                        // is sent. The row is not put back if that request fails.
                        dataList.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        unstarredTopic(topic.id);
                        // Removing the last remaining row brings back the empty-state layout.
                        if (dataList.isEmpty()) {
                            updateCue();
                        }
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Only a success response shows a toast. A failed unstar shows no message.
     */
    private void unstarredTopic(String topicId) {
        UnStarredTopicRequest request = new UnStarredTopicRequest();
        request.addParams("topic_id",topicId);
        new RequestLogic.Builder()
                .setTaskId("un starred topics " + topicId + " reactions_count")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.unstar_success);
                        }
                    }
                })
                .build()
                .execute();
    }
}

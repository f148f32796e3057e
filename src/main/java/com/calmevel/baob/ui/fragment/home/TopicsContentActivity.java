/*
 * Shows a paged topic feed in a RecyclerView, fetched with TopicsRequest using an after cursor.
 * onCreate wires the adapter, pull to refresh and the scroll-driven load-more listener, then asks
 * for the first page. Every page goes through getTopics, whose callback replaces or extends
 * dataList and moves afterId forward. The shared afterId and isLoadMore fields tie the refresh and
 * load-more paths together, and an answer whose cursor no longer matches afterId is discarded.
 */
package com.calmevel.baob.ui.fragment.home;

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
import com.calmevel.baob.moretype.card.TopicViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.TopicsRequest;
import com.calmevel.baob.network.response.TopicsResponse;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.SoleToolbar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All topics of the space, newest first, ten per page, with pull to refresh. Opened from the
 * Home tab's section title (id "0"); the toolbar shows the extra intent_toolbar_titile.
 */
public class TopicsContentActivity extends BaseActivity {
    private KoalaSwipeRefreshLayout refreshLayout;
    private MoreAdapter mAdapter;
    private List<Object> dataList;
    /**
     * Id of the last topic loaded, the cursor of the next page. Null asks for the first page.
     */
    private String afterId;
    /**
     * Copied from meta.more on each successful page and returned by isHasMore. It starts false, so
     * no next page is asked for before the first one answers.
     */
    private boolean isLoadMore;

    /**
     * Added as a scroll listener. showFooter appends a Footer row, and onLoadMore fetches the page
     * after afterId.
     */
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View view) {
            // isShowFooter stays true until the page answers, so no second page is asked for.
            isShowFooter = true;
            dataList.add(new Footer());
            // The notification is posted rather than called because RecyclerView rejects adapter
            // changes made during a scroll callback.
            view.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onLoadMore(View view) {
            // The 500 ms delay leaves the footer on screen briefly. afterId is read when the
            // runnable runs, not when it is posted.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTopics(afterId);
                }
            }, 500);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_content);
        SoleToolbar toolbar = findViewById(R.id.topics_content_toolbar);
        toolbar.setTitle(getIntent().getStringExtra("intent_toolbar_titile"));
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.topics_content_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
        RecyclerView recyclerView = findViewById(R.id.topics_content_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(loadMoreListener);
        // Copy-on-write, so an iteration over the list sees a snapshot unaffected by footer and
        // response changes.
        dataList = new CopyOnWriteArrayList<>();
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.register(Topic.class, new TopicViewType(TopicViewType.FEED_TOPIC, null));
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        // 刷新时禁用点击
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the RecyclerView handle the touch normally once refreshing
                // ends.
                return refreshLayout.isRefreshing();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing afterId first makes the answer to getTopics(null) match it. It also
                // makes any page still in flight for an older cursor be dropped.
                afterId = null;
                getTopics(null);
            }
        });
        // setRefreshing(true) does not fire onRefresh, so the first page is requested directly.
        refreshLayout.setRefreshing(true);
        getTopics(null);
    }

    /**
     * One page of ten topics after the given cursor (null for the first page, which replaces the
     * list).
     */
    private void getTopics(final String after) {
        // Example: the first call sends after null and size 10. If ten topics return and the last
        // one's id is t10, afterId becomes t10 and the next call sends after=t10.
        TopicsRequest request = new TopicsRequest();
        request.addParams("after", after);
        request.addParams("size", "10");
        // The task id includes the cursor, so requests for different pages get different ids.
        new RequestLogic.Builder()
                .setTaskId("topics_content " + after)
                .setRequest(request)
                .setListener(new KoalaTaskListener<TopicsResponse>() {
                    @Override
                    protected void onResponse(TopicsResponse result) {
                        // A page asked for before a refresh started is dropped.
                        if (!TextUtils.equals(after, afterId)) {
                            return;
                        }
                        // The footer is removed and isShowFooter reset on every accepted answer,
                        // errors included, so load-more can trigger again.
                        loadMoreListener.removeFooter(dataList);
                        loadMoreListener.isShowFooter = false;
                        if (result.respCode == 0) {
                            if (after == null) {
                                // Only a first-page answer clears the list, so a refresh replaces
                                // the rows rather than appending to them.
                                dataList.clear();
                            }
                            isLoadMore = result.meta.more;
                            // An empty page leaves afterId unchanged, while isLoadMore still
                            // follows meta.more.
                            if (result.topics.size() > 0) {
                                dataList.addAll(result.topics);
                                afterId = result.topics.get(result.topics.size() - 1).id;
                            }
                            MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
                        } else {
                            // On an error the rows stay as they were; the notify and setRefreshing
                            // below still run and end the spinner.
                            ErrorInfo.showError(result.respError.code);
                        }
                        mAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }
}

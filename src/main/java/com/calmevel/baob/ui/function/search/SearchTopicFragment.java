/*
 * Shows topic search results for the keyword that arrives in a SearchEditEvent, 10 per page, with
 * load more on scroll. A non-empty keyword clears the list, resets paging and requests page 1.
 * Each request keeps its own keyword, so a late answer for an older keyword is ignored. Pull to
 * refresh reloads from page 1 for the stored keyword. An empty-list layout replaces the list when
 * a search finds nothing.
 */
package com.calmevel.baob.ui.function.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.controller.SearchEditEvent;
import com.calmevel.baob.moretype.card.SearchTopicViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.SearchTopicRequest;
import com.calmevel.baob.network.response.SearchTopicResponse;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.SearchTopic;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.KeyBoardUtils;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @title 搜索帖子列表
 */
public class SearchTopicFragment extends BaseFragment {

    private List<Object> dataList;
    private MoreAdapter mAdapter;
    private RecyclerView search_list;
    private RelativeLayout searchNullLayout;
    private KoalaSwipeRefreshLayout refreshLayout;
    private String searchText;
    /**
     * Set from meta.more on each page that has topics, and reset to true on a new keyword or a
     * refresh.
     */
    private boolean isLoadMore = true;
    /**
     * Page for the next request. It goes up only when a page brings topics, so an empty or failed
     * page does not advance it.
     */
    private int nextPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_search_list, container, false);
        searchNullLayout = root.findViewById(R.id.search_null_layout);
        search_list = root.findViewById(R.id.search_list);
        refreshLayout = root.findViewById(R.id.search_refresh);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));
        // The adapter gets this list through setData, so loadData and clear change what it shows.
        dataList = new CopyOnWriteArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        search_list.setLayoutManager(layoutManager);
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.register(SearchTopic.class, new SearchTopicViewType());
        mAdapter.setData(dataList);
        search_list.setAdapter(mAdapter);
        search_list.addOnScrollListener(loadMoreListener);
        // block touches on the list while a refresh is running
        search_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (refreshLayout.isRefreshing()) return true;
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataList.clear();
                isLoadMore = true;
                nextPage = 1;
                // With no stored keyword, requestTopic only stops the spinner.
                requestTopic(nextPage);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Subscribes once the views exist, because the handler changes the list and layout
        // visibility.
        EventBus.getDefault().register(searchEditEventSubscription);
    }

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void doOnScrollStateChanged() {
            // Any change in scroll state hides the soft keyboard.
            KeyBoardUtils.hideKeyboard(search_list);
        }

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View loadMoreView) {
            if (!isShowFooter) {
                isShowFooter = true;
                if (dataList.size() > 0 && !(dataList.get(dataList.size() - 1) instanceof Footer)) {
                    Footer footer = new Footer();
                    loadData(footer);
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
            loadMoreView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestTopic(nextPage);
                    loadMoreListener.isShowFooter = false;
                }
            }, 500);
        }
    };

    Subscription<SearchEditEvent> searchEditEventSubscription = new Subscription<SearchEditEvent>() {
        @Override
        public void handleMessage(SearchEditEvent event) {
            // An empty keyword hides both the list and the empty layout. searchText keeps its
            // previous value.
            if (StringUtils.isEmpty(event.text)) {
                search_list.setVisibility(View.GONE);
                searchNullLayout.setVisibility(View.GONE);
            } else {
                searchText = event.text;
                dataList.clear();
                // The adapter is notified right away, so old results vanish before the new request
                // answers.
                mAdapter.notifyDataSetChanged();
                nextPage = 1;
                isLoadMore = true;
                refreshLayout.setRefreshing(true);
                requestTopic(nextPage);
            }
        }
    };

    private void loadData(Object object) {
        if (object instanceof ArrayList) dataList.addAll((Collection<?>) object);
        else dataList.add(object);
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
        mAdapter.notifyDataSetChanged();
    }

    private void requestTopic(int nextPage) {
        // With no keyword, nothing is sent and the spinner just stops.
        if (StringUtils.isEmpty(searchText)) refreshLayout.setRefreshing(false);
        else {
            final String text = searchText;
            SearchTopicRequest request = new SearchTopicRequest();
            request.addParams("value", text);
            request.addParams("page", String.valueOf(nextPage));
            request.addParams("per_page", "10");
            // The task id combines text and page; for example, page 2 of "cat" gives
            // "search_topiccat2".
            new RequestLogic.Builder().setTaskId("search_topic" + text + nextPage).setRequest(request).setListener(new KoalaTaskListener<SearchTopicResponse>() {
                @Override
                protected void onResponse(SearchTopicResponse result) {
                    // An answer for an older keyword is dropped.
                    if (!text.equals(searchText)) return;
                    if (result.respCode == 0) {
                        // An empty page shows the empty layout and leaves isLoadMore and nextPage
                        // unchanged.
                        if (result.topics.size() > 0) {
                            search_list.setVisibility(View.VISIBLE);
                            searchNullLayout.setVisibility(View.GONE);
                            isLoadMore = result.meta.more;
                            SearchTopicFragment.this.nextPage++;
                            loadData(result.topics);
                        } else {
                            search_list.setVisibility(View.GONE);
                            searchNullLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ErrorInfo.showError(result.respError.code);
                    }
                    // For each answer that matches the current keyword, the footer is removed, the
                    // list refreshed and the spinner stopped, whether or not the request
                    // succeeded.
                    loadMoreListener.removeFooter(dataList);
                    mAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }
            }).build().execute();
        }
    }
}

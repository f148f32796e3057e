/*
 * Shows paged user search results for the text carried by SearchEditEvent. A new keyword or a
 * pull-to-refresh resets dataList, nextPage and isLoadMore, then calls requestUser for page 1.
 * Scrolling to the end asks for nextPage through loadMoreListener while isLoadMore holds. Each
 * response removes the footer, appends users, advances nextPage, then resets the footer flag and
 * stops the refresh spinner. dataList is a CopyOnWriteArrayList given to MoreAdapter, which
 * renders each User through SearchUserViewType.
 */
package com.calmevel.baob.ui.function.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.controller.SearchEditEvent;
import com.calmevel.baob.moretype.card.SearchUserViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.SearchUserRequest;
import com.calmevel.baob.network.response.SearchUserResponse;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.utils.AvatarClickUtils;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.KeyBoardUtils;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @title 搜索用户列表
 */
public class SearchUserFragment extends BaseFragment {

    /**
     * The same list object is handed to the adapter, so it is cleared and filled in place, never
     * replaced.
     */
    private List<Object> dataList;
    private MoreAdapter mAdapter;
    private RecyclerView search_list;
    private RelativeLayout searchNullLayout;
    private KoalaSwipeRefreshLayout refreshLayout;
    private String searchText;
    /**
     * Copied from meta.more after each non-empty page; once false, loadMoreListener stops asking
     * for pages.
     */
    private boolean isLoadMore = true;
    /**
     * 1-based page for the next request; it becomes page + 1 only after a page is shown, so a
     * failed request leaves it unchanged and the same page is retried.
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
        dataList = new CopyOnWriteArrayList<>();
        search_list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        // User is the only registered type besides the footer handling, and rows get userClick for
        // opening profiles.
        mAdapter.register(User.class, new SearchUserViewType(userClick));
        mAdapter.setData(dataList);
        search_list.setAdapter(mAdapter);
        search_list.addOnScrollListener(loadMoreListener);
        // A refresh repeats the current searchText from page 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing without a notify is fine here because onResponse always calls
                // notifyDataSetChanged.
                dataList.clear();
                isLoadMore = true;
                nextPage = 1;
                requestUser(nextPage);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registered once the views exist, because the handler touches search_list,
        // searchNullLayout and refreshLayout.
        EventBus.getDefault().register(searchEditEventSubscription);
    }

    /**
     * A tapped row opens that user's profile.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AvatarClickUtils.clickToMyProfile(getContext(), (User) v.getTag(R.id.icc_rv_click_id));
        }
    };

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void doOnScrollStateChanged() {
            KeyBoardUtils.hideKeyboard(search_list);
        }

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View loadMoreView) {
            // isShowFooter lets only one footer be added per load; onResponse resets it. Nothing
            // is added to an empty list or when a Footer is already last.
            if (!isShowFooter) {
                isShowFooter = true;
                if (dataList.size() > 0 && !(dataList.get(dataList.size() - 1) instanceof Footer)) {
                    dataList.add(new Footer());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoadMore(View loadMoreView) {
            requestUser(nextPage);
        }
    };

    Subscription<SearchEditEvent> searchEditEventSubscription = new Subscription<SearchEditEvent>() {
        @Override
        public void handleMessage(SearchEditEvent event) {
            // Empty text hides both the list and the no-result layout.
            if (StringUtils.isEmpty(event.text)) {
                // searchText is left as it was here; only the views are hidden.
                search_list.setVisibility(View.GONE);
                searchNullLayout.setVisibility(View.GONE);
            } else {
                searchText = event.text;
                dataList.clear();
                nextPage = 1;
                isLoadMore = true;
                // The spinner is shown by hand because this search is not started by a swipe.
                refreshLayout.setRefreshing(true);
                requestUser(nextPage);
            }
        }
    };

    /**
     * Requests 10 users per page; an empty first page shows the no-result layout.
     */
    private void requestUser(final int page) {
        // Before any keyword arrives, a refresh only stops the spinner.
        if (StringUtils.isEmpty(searchText)) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // The keyword is captured so onResponse can compare it with the searchText current when
        // the answer arrives.
        final String text = searchText;
        SearchUserRequest request = new SearchUserRequest();
        request.addParams("value", text);
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        // The task id combines keyword and page; for example, keyword bob, page 2 gives
        // "search_userbob2".
        new RequestLogic.Builder().setTaskId("search_user" + text + page).setRequest(request).setListener(new KoalaTaskListener<SearchUserResponse>() {
            @Override
            protected void onResponse(SearchUserResponse result) {
                // An answer for an older keyword is dropped.
                if (!text.equals(searchText)) return;
                if (result.respCode == 0) {
                    loadMoreListener.removeFooter(dataList);
                    // Only an empty first page switches to the no-result layout. An empty later
                    // page falls through, adds nothing and takes isLoadMore from meta.more.
                    if (page == 1 && result.users.isEmpty()) {
                        search_list.setVisibility(View.GONE);
                        searchNullLayout.setVisibility(View.VISIBLE);
                    } else {
                        search_list.setVisibility(View.VISIBLE);
                        searchNullLayout.setVisibility(View.GONE);
                        isLoadMore = result.meta.more;
                        // For example, page 1 returned gives nextPage 2 for the next scroll to the
                        // end.
                        nextPage = page + 1;
                        dataList.addAll(result.users);
                        // Checks that every item now in dataList has a registered view type.
                        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
                    }
                } else {
                    loadMoreListener.removeFooter(dataList);
                    ErrorInfo.showError(result.respError.code);
                }
                // These run after success and error alike, so the footer flag and spinner never
                // stay set.
                mAdapter.notifyDataSetChanged();
                loadMoreListener.isShowFooter = false;
                refreshLayout.setRefreshing(false);
            }
        }).build().execute();
    }
}

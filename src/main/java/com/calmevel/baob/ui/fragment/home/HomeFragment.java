/*
 * Builds the Home tab's feed from four independent requests: space info for the toolbar title,
 * home banners, special topics and pages of newest topics. Each answer is kept in its own field,
 * then rebuild() clears dataList and lays every part out again, so answers may arrive in any
 * order. refresh() resets the topic cursor and fires all four; the scroll listener fetches later
 * pages with the last topic id as cursor. The banner view is paused and resumed with the
 * fragment's visibility, and the feed reloads on resume when the stored topic ts differs from the
 * one recorded at the last refresh.
 */
package com.calmevel.baob.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.controller.TabBarEvent;
import com.calmevel.baob.moretype.card.BannerViewType;
import com.calmevel.baob.moretype.card.HorizontalScrollViewType;
import com.calmevel.baob.moretype.card.TopicBoardTitleViewType;
import com.calmevel.baob.moretype.card.TopicViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.HubGetBannerRequest;
import com.calmevel.baob.network.request.SpaceInfoRequest;
import com.calmevel.baob.network.request.SpecialTopicsRequest;
import com.calmevel.baob.network.request.TopicsRequest;
import com.calmevel.baob.network.response.BannerResponse;
import com.calmevel.baob.network.response.SpaceResponse;
import com.calmevel.baob.network.response.SpecialTopicsResponse;
import com.calmevel.baob.network.response.TopicsResponse;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.network.response.model.TopicBoardTitle;
import com.calmevel.baob.ui.function.search.SearchFragment;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.MyToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Home tab: the space's banners, the special-topics strip and the newest topics, ten per
 * page, each part under its section title. Pull to refresh reloads all of them.
 */
public class HomeFragment extends BaseFragment {
    private KoalaSwipeRefreshLayout refreshLayout;
    private MoreAdapter mAdapter;
    /**
     * Rows handed to the adapter; rebuild() refills it from the fields below, so those fields, not
     * this list, are the lasting state.
     */
    private List<Object> dataList;
    private BannerViewType bannerViewType;

    /**
     * The parts of the feed as last answered; rebuild() lays them out in this order.
     */
    private BannerResponse bannerResponse;
    private SpecialTopicsResponse specialTopicsResponse;
    /**
     * Every topic loaded since the last refresh, in page order; a successful first-page answer
     * clears it.
     */
    private List<Topic> topics = new ArrayList<>();
    /**
     * Id of the last topic loaded, the cursor of the next page. Null asks for the first page.
     */
    private String afterId;
    /**
     * Set from the last topics answer's meta; isHasMore reports false until the first answer
     * comes.
     */
    private boolean isLoadMore;
    /**
     * PreferencesStore's topic ts when the feed was loaded. Publishing a topic changes it, and the
     * feed is then loaded again on resume.
     */
    private String topicTs;

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(final View view) {
            // isShowFooter stays true until the page answers, so no second page is asked for.
            isShowFooter = true;
            // The footer row is added straight to dataList so it shows at once; rebuild() adds it
            // back while isShowFooter is still true.
            dataList.add(new Footer());
            // The notify is posted to run later because RecyclerView refuses adapter changes made
            // while it is scrolling or computing a layout.
            view.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onLoadMore(View view) {
            // The next page is asked for half a second later, with the cursor as it stands at that
            // moment.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTopics(afterId);
                }
            }, 500);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        refreshLayout = view.findViewById(R.id.home_refresh);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));
        RecyclerView recyclerView = view.findViewById(R.id.home_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(loadMoreListener);

        // A CopyOnWriteArrayList lets the list be cleared and refilled without breaking any
        // iteration already under way over the old contents.
        dataList = new CopyOnWriteArrayList<>();
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        bannerViewType = new BannerViewType();
        mAdapter.register(BannerResponse.class, bannerViewType);
        mAdapter.register(SpecialTopicsResponse.class, new HorizontalScrollViewType());
        mAdapter.register(TopicBoardTitle.class, new TopicBoardTitleViewType());
        mAdapter.register(Topic.class, new TopicViewType(TopicViewType.FEED_TOPIC, null));
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        // 刷新时禁用点击
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so rows get no taps or scrolls while the
                // refresh spinner shows.
                return refreshLayout.isRefreshing();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        // The first rebuild, with every field empty, shows only the latest-topics title until the
        // answers arrive.
        rebuild();
        // The spinner is switched on by hand for the first load; getTopics switches it off when
        // its answer comes, success or error.
        refreshLayout.setRefreshing(true);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab keeps its banners paused; onHiddenChanged resumes them when the tab is
        // shown.
        if (!isHidden()) {
            bannerViewType.resume();
        }
        // topicTs is null until the first refresh, so nothing is compared before a feed was
        // loaded. Example: ts recorded as "A", store now holds "B": the feed is reloaded and "B"
        // recorded.
        if (topicTs != null && !topicTs.equals(PreferencesStore.getInstance().getTopicTs())) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerViewType.pause();
    }

    /**
     * The toolbar is shared by the tabs, so it is set back to the space title on showing again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            bannerViewType.pause();
        } else {
            initToolbar();
            bannerViewType.resume();
        }
    }

    private void initToolbar() {
        // The host must be a HomeActivity.
        MyToolbar myToolbar = ((HomeActivity) getActivity()).getMyToolbar();
        myToolbar.setConfig("title");
        // The current space, which the space's edit screens replace as well.
        Space space = GlobalController.INSTANCE.getCurrentSpace();
        // Without a current space, the app name is used as the title.
        myToolbar.setTitle(space == null ? getString(R.string.app_name) : space.name);
        // The search icon opens the search screen in place of this tab.
        myToolbar.setRightIcon(R.mipmap.icon_search, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new TabBarEvent(SearchFragment.class.getName(), false));
            }
        });
    }

    private void refresh() {
        // The ts is recorded before the requests go out, so a change made while they run still
        // differs on the next resume.
        topicTs = PreferencesStore.getInstance().getTopicTs();
        // Clearing the cursor first makes every topics answer still in flight for an older cursor
        // get dropped in getTopics.
        afterId = null;
        // The four requests run independently; each answer rebuilds or retitles on its own, and
        // only the topics answer stops the spinner.
        getSpaceInfo();
        getBanners();
        getSpecialTopics();
        getTopics(null);
    }

    /**
     * Lays the list out again: banners, the special-topics strip under its title (id "1", not
     * clickable), then the topics under their title (id "0", opens TopicsContentActivity).
     */
    private void rebuild() {
        dataList.clear();
        // The banner row appears only for a non-empty list; a null or empty answer leaves the feed
        // without it.
        if (bannerResponse != null && bannerResponse.banners != null && !bannerResponse.banners.isEmpty()) {
            dataList.add(bannerResponse);
        }
        if (specialTopicsResponse != null && specialTopicsResponse.special_topics != null
                && !specialTopicsResponse.special_topics.isEmpty()) {
            dataList.add(boardTitle("1", getString(R.string.home_special_topics)));
            dataList.add(specialTopicsResponse);
        }
        // The latest-topics title is always present, even with no topics loaded.
        dataList.add(boardTitle("0", getString(R.string.home_latest_topics)));
        dataList.addAll(topics);
        // clear() above removed any footer, so it is put back while a page is still loading.
        if (loadMoreListener.isShowFooter) {
            dataList.add(new Footer());
        }
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
        mAdapter.notifyDataSetChanged();
    }

    private TopicBoardTitle boardTitle(String id, String title) {
        TopicBoardTitle boardTitle = new TopicBoardTitle();
        boardTitle.id = id;
        boardTitle.title = title;
        return boardTitle;
    }

    private void getSpaceInfo() {
        new RequestLogic.Builder()
                .setTaskId("home_space_info")
                .setRequest(new SpaceInfoRequest())
                .setListener(new KoalaTaskListener<SpaceResponse>() {
                    @Override
                    protected void onResponse(SpaceResponse result) {
                        if (result.respCode == 0) {
                            // A clone of the answer becomes the current space, so the toolbar
                            // title follows the server; a hidden tab is retitled by
                            // onHiddenChanged when shown. On error nothing changes.
                            GlobalController.INSTANCE.setCurrentSpace(result.clone());
                            if (!isHidden()) {
                                initToolbar();
                            }
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * The online home banners. On error the banner row is left as it was.
     */
    private void getBanners() {
        HubGetBannerRequest request = new HubGetBannerRequest();
        // Asks for the first page of at most ten online banners of the home type; banners are not
        // paged further.
        request.addParams("page", "1");
        request.addParams("per_page", "10");
        request.addParams("status", "online");
        request.addParams("banner_type", "home");
        new RequestLogic.Builder()
                .setTaskId("home_banners")
                .setRequest(request)
                .setListener(new KoalaTaskListener<BannerResponse>() {
                    @Override
                    protected void onResponse(BannerResponse result) {
                        if (result.respCode == 0) {
                            bannerResponse = result;
                            rebuild();
                        }
                    }
                })
                .build()
                .execute();
    }

    private void getSpecialTopics() {
        new RequestLogic.Builder()
                .setTaskId("home_special_topics")
                .setRequest(new SpecialTopicsRequest())
                .setListener(new KoalaTaskListener<SpecialTopicsResponse>() {
                    @Override
                    protected void onResponse(SpecialTopicsResponse result) {
                        // On error the strip keeps its last answer, or stays absent if there was
                        // none.
                        if (result.respCode == 0) {
                            specialTopicsResponse = result;
                            rebuild();
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * One page of ten topics after the given cursor (null for the first page).
     */
    private void getTopics(final String after) {
        TopicsRequest request = new TopicsRequest();
        request.addParams("after", after);
        request.addParams("size", "10");
        new RequestLogic.Builder()
                .setTaskId("home_topics " + after)
                .setRequest(request)
                .setListener(new KoalaTaskListener<TopicsResponse>() {
                    @Override
                    protected void onResponse(TopicsResponse result) {
                        // A page asked for before a refresh started is dropped.
                        if (!TextUtils.equals(after, afterId)) {
                            return;
                        }
                        if (result.respCode == 0) {
                            // A first-page answer replaces the list rather than appending, which
                            // is how a refresh swaps the old topics out.
                            if (after == null) {
                                topics.clear();
                            }
                            isLoadMore = result.meta.more;
                            // An empty page leaves the cursor unchanged; isLoadMore still follows
                            // the meta.
                            if (result.topics.size() > 0) {
                                topics.addAll(result.topics);
                                afterId = result.topics.get(result.topics.size() - 1).id;
                            }
                        } else {
                            // On error the topics kept so far stay, and the footer and spinner are
                            // still cleared below.
                            ErrorInfo.showError(result.respError.code);
                        }
                        loadMoreListener.isShowFooter = false;
                        rebuild();
                        refreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }
}

/*
 * Lists notifications in a RecyclerView, twenty per request, with pull to refresh, scroll
 * load-more and long-press delete. initState chooses between a login prompt and a first request,
 * and runs again on every SessionEvent, so signing in or out resets the tab. requestNotification
 * is the single path for first and later pages. Its callback removes the footer, replaces or
 * extends dataList with merged groups, moves lastTs and hasMore forward, and updates the empty
 * view. dataList, lastTs and hasMore are shared by the refresh, load-more and delete paths.
 */
package com.calmevel.baob.ui.fragment.message;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.controller.NotifyComeEvent;
import com.calmevel.baob.moretype.card.InformViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.NotificationReadRequest;
import com.calmevel.baob.network.request.NotificationRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.NotificationResponse;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.Notification;
import com.calmevel.baob.ui.function.login.SessionEvent;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.NotificationUtils;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.MyTextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The notifications tab: the user's notifications, newest first, merged into groups
 * (NotificationResponse.merge) and paged by "before". Loading the first page marks all of them
 * read and keeps the newest ts for IMController's new-notification check. A long press deletes a
 * group.
 */
public class InformFragment extends BaseFragment {
    private KoalaSwipeRefreshLayout refreshLayout;
    /**
     * Kept as a field so the long-press handler can map a pressed view back to its row position.
     */
    private RecyclerView recyclerView;
    private RelativeLayout nullLayout;
    private MyTextView nullText;
    private MoreAdapter mAdapter;
    private List<Object> dataList;
    /**
     * ts of the oldest notification listed; the next page asks for those before it.
     */
    private String lastTs;
    /**
     * Copied from meta.more on each successful page and returned by isHasMore; it starts false.
     */
    private boolean hasMore;

    /**
     * Unlike the topic feed, onLoadMore requests at once with no delay, using lastTs as it is at
     * that moment.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return hasMore;
        }

        @Override
        public void showFooter(View view) {
            isShowFooter = true;
            dataList.add(new Footer());
            view.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onLoadMore(View view) {
            requestNotification(lastTs);
        }
    };

    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UnLoginUtils.UserRegisterActivity(null);
        }
    };

    private View.OnLongClickListener deleteClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // getChildAdapterPosition gives -1 (NO_POSITION) for a view not bound to an item, and
            // Footer rows are not groups. Both cases return false, so the press is not consumed.
            int position = recyclerView.getChildAdapterPosition(v);
            if (position < 0 || !(dataList.get(position) instanceof NotificationResponse.MergeNotification)) {
                return false;
            }
            final NotificationResponse.MergeNotification group = (NotificationResponse.MergeNotification) dataList.get(position);
            new AlertDialog.Builder(getContext())
                    .setItems(new String[]{getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each notification merged into the group is deleted by its own id;
                            // the group row is then removed locally without refetching.
                            for (Notification n : group.mergeList) {
                                NotificationUtils.deleteNotification(n.id);
                            }
                            // Removal is by object, not by the earlier position, because the list
                            // may have changed while the dialog was open.
                            dataList.remove(group);
                            mAdapter.notifyDataSetChanged();
                            // Shows the empty view when this was the last group.
                            showNull();
                        }
                    }).show();
            return true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inform, container, false);
        refreshLayout = view.findViewById(R.id.fragment_notification_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
        nullLayout = view.findViewById(R.id.notify_null_layout);
        nullText = view.findViewById(R.id.notify_null_text);
        recyclerView = view.findViewById(R.id.fragment_notification_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Copy-on-write: footer, response and delete code change the list while the adapter reads
        // it, and each iteration sees a snapshot.
        dataList = new CopyOnWriteArrayList<>();
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.register(NotificationResponse.MergeNotification.class, new InformViewType());
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(loadMoreListener);
        // The long-press listener is set whenever a row view attaches, so new and recycled views
        // all carry it. The footer's view gets it too, and deleteClick filters it out.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnLongClickListener(deleteClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for the newest page, whose answer clears the list and marks
                // everything read again.
                requestNotification(null);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed before the first initState, so a later sign-in or sign-out rebuilds the tab.
        EventBus.getDefault().register(sessionEventSubscription);
        initState();
    }

    /**
     * Logged out: the login text, which opens registration. Logged in: the first page.
     */
    private void initState() {
        // Cleared in both branches, so rows from the previous session never remain after a session
        // change.
        dataList.clear();
        mAdapter.notifyDataSetChanged();
        if (PreferencesStore.getInstance().getSession() == null) {
            // Signed out, pull to refresh is disabled and the empty layout acts as the login
            // button.
            refreshLayout.setEnabled(false);
            nullText.setText(R.string.inform_login);
            nullLayout.setVisibility(View.VISIBLE);
            nullLayout.setOnClickListener(loginClick);
        } else {
            refreshLayout.setEnabled(true);
            nullText.setText(R.string.inform_null);
            nullLayout.setVisibility(View.GONE);
            nullLayout.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickable is turned off
            // separately.
            nullLayout.setClickable(false);
            // setRefreshing(true) does not call onRefresh, so the request is made directly.
            refreshLayout.setRefreshing(true);
            requestNotification(null);
        }
    }

    /**
     * A null before asks for the newest page and replaces the list.
     */
    private void requestNotification(final String before) {
        NotificationRequest request = new NotificationRequest();
        request.addParams("before", before);
        // Example: the first request has before null and count 20. If its last notification has ts
        // T, lastTs becomes T and the next load sends before=T.
        request.addParams("count", "20");
        new RequestLogic.Builder()
                .setTaskId("notifications" + before)
                .setRequest(request)
                .setListener(new KoalaTaskListener<NotificationResponse>() {
                    @Override
                    protected void onResponse(NotificationResponse result) {
                        // The footer is removed and isShowFooter reset on every answer, errors
                        // included, so load-more can fire again.
                        loadMoreListener.removeFooter(dataList);
                        loadMoreListener.isShowFooter = false;
                        if (result.respCode == 0) {
                            if (before == null) {
                                // Only the newest-page answer clears the list, stores the first
                                // notification's ts and marks all read; later pages only append.
                                dataList.clear();
                                if (!result.notifications.isEmpty()) {
                                    PreferencesStore.getInstance().saveNotyfyTs(result.notifications.get(0).ts);
                                }
                                markRead();
                            }
                            if (!result.notifications.isEmpty()) {
                                // lastTs comes from the last raw notification, not from the merged
                                // groups, so paging continues right after the oldest one received.
                                lastTs = result.notifications.get(result.notifications.size() - 1).ts;
                            }
                            hasMore = result.meta.more;
                            dataList.addAll(result.merge());
                        } else {
                            // On error the list is left unchanged; the spinner still stops and the
                            // empty view is rechecked.
                            ErrorInfo.showError(result.respError.code);
                        }
                        mAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                        showNull();
                    }
                }).build().execute();
    }

    /**
     * Marks every notification read; the notification dots are then cleared.
     */
    private void markRead() {
        new RequestLogic.Builder()
                .setTaskId("notification_reads")
                .setRequest(new NotificationReadRequest())
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            // NotifyComeEvent(true) is posted only when the server confirms the
                            // read.
                            EventBus.getDefault().post(new NotifyComeEvent(true));
                        }
                    }
                }).build().execute();
    }

    private void showNull() {
        // Called after loading and after deleting; initState has already set which text the layout
        // shows.
        nullLayout.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private Subscription<SessionEvent> sessionEventSubscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent event) {
            // Every SessionEvent rebuilds the tab from the current session state.
            initState();
        }
    };
}

/*
 * Shows the user's conversation list in a pull-to-refresh RecyclerView, or a placeholder when
 * there is nothing to show or no session is stored. The list is read from ConversationDatabase
 * when the view is built. Three event-bus subscriptions, registered in onViewCreated, read it
 * again in full: server IM events, message-read events and session events. Pulling to refresh asks
 * IMController for offline messages, and only the IM server event handler here clears the spinner
 * that the pull starts. The adapter is given one dataList instance, which is later cleared and
 * refilled in place and followed by notifyDataSetChanged.
 */
package com.calmevel.baob.ui.fragment.message;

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
import com.calmevel.baob.controller.MessageComeEvent;
import com.calmevel.baob.moretype.card.ChatViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.network.response.model.Conversation;
import com.calmevel.baob.persistence.ConversationDatabase;
import com.calmevel.baob.ui.function.im.IMController;
import com.calmevel.baob.ui.function.im.IMServerEvent;
import com.calmevel.baob.ui.function.login.SessionEvent;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.MyTextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatFragment extends BaseFragment {

    /**
     * Attached to the placeholder only while no session is stored; it is detached again once the
     * list or a session event brings the conversations back.
     */
    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UnLoginUtils.UserRegisterActivity(null);
        }
    };
    private KoalaSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MoreAdapter mAdapter;
    private List<Object> dataList;
    private RelativeLayout nullLayout;
    private MyTextView nullText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The adapter holds this one list for its whole life. Every handler below clears and
        // refills this same instance instead of assigning a new list, so the adapter keeps seeing
        // current data.
        dataList = new CopyOnWriteArrayList<>();
        dataList.addAll(ConversationDatabase.getAllConversation());

        refreshLayout = view.findViewById(R.id.fragment_notification_refresh);

        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));
        nullLayout = view.findViewById(R.id.notify_null_layout);
        nullText = view.findViewById(R.id.notify_null_text);
        recyclerView = view.findViewById(R.id.fragment_notification_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setVisibility(View.VISIBLE);

        mAdapter = new MoreAdapter();
        mAdapter.register(Conversation.class, new ChatViewType());
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while the refresh spinner is showing, so the
                // list can't be scrolled or tapped while it is being reloaded.
                return refreshLayout.isRefreshing();
            }
        });

        if (dataList.size() == 0) {
            nullLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This only starts the fetch. The spinner stays until imServerEventSubscription
                // runs and calls setRefreshing(false).
                IMController.getInstance().getOfflineMessage();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here, after recyclerView, nullLayout and mAdapter have been set in
        // onCreateView, because every handler touches them.
        EventBus.getDefault().register(imServerEventSubscription);
        EventBus.getDefault().register(messageReadEventSubscription);
        EventBus.getDefault().register(sessionEventSubscription);
        // A missing session takes priority over the list contents. The placeholder shows the login
        // prompt and becomes a button to the register screen, even if the database returned
        // conversations.
        if (PreferencesStore.getInstance().getSession() == null) {
            recyclerView.setVisibility(View.GONE);
            nullText.setText(R.string.login_message);
            nullLayout.setVisibility(View.VISIBLE);
            nullLayout.setOnClickListener(loginClick);
        } else if (dataList.size() == 0) {
            nullLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
            nullLayout.setOnClickListener(null);
        }
    }

    private Subscription<IMServerEvent> imServerEventSubscription = new Subscription<IMServerEvent>() {
        @Override
        public void handleMessage(IMServerEvent event) {
            dataList.clear();
            dataList.addAll(ConversationDatabase.getAllConversation());
            mAdapter.notifyDataSetChanged();
            // Conversations that arrive after an empty start take the placeholder's place.
            if (!dataList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                nullLayout.setVisibility(View.GONE);
            }
            refreshLayout.setRefreshing(false);
        }
    };

    private Subscription<MessageReadEvent> messageReadEventSubscription = new Subscription<MessageReadEvent>() {
        @Override
        public void handleMessage(MessageReadEvent event) {
            dataList.clear();
            dataList.addAll(ConversationDatabase.getAllConversation());
            mAdapter.notifyDataSetChanged();
            // unReadCount is a static counter on ConversationDatabase that is read after the
            // reload. When it is zero, a MessageComeEvent carrying true is posted to other
            // subscribers.
            if (ConversationDatabase.unReadCount == 0) {
                EventBus.getDefault().post(new MessageComeEvent(true));
            }

        }
    };

    //监听登录事件
    private Subscription<SessionEvent> sessionEventSubscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent event) {
            // On a session change the placeholder goes back to the empty-list text and loses its
            // login click. The spinner is then started; this class stops it in the next IM server
            // event.
            recyclerView.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
            nullLayout.setOnClickListener(null);
            nullText.setText(R.string.message_null);
            refreshLayout.setRefreshing(true);
            dataList.clear();
            dataList.addAll(ConversationDatabase.getAllConversation());
            mAdapter.notifyDataSetChanged();
        }
    };
}

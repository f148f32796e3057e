/*
 * Bottom tab bar that inflates its buttons into itself and reports which tab is chosen by posting
 * TabBarEvent objects on the default EventBus. currentId and current track the selected tab; home
 * is selected during construction, and its event is posted then. Clicking another tab switches
 * every icon between its select and default image and updates the tracked tab. It then posts an
 * event naming the matching fragment class and moves the black colour filter onto the selected
 * button. The publish button never becomes the current tab. With a session it posts an event
 * naming the publish activity; without one it shows a login prompt and opens registration.
 */
package com.calmevel.baob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.TabBarEvent;
import com.calmevel.baob.ui.fragment.board.BoardFragment;
import com.calmevel.baob.ui.fragment.home.HomeFragment;
import com.calmevel.baob.ui.fragment.me.MyFragment;
import com.calmevel.baob.ui.fragment.message.MessageFragment;
import com.calmevel.baob.ui.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.utils.eventbus.EventBus;

public class MainTabBar extends LinearLayout {

    public ImageButton home;
    private ImageButton board;
    private ImageButton me;
    public ImageButton notify;

    private ImageView current;
    public ImageView noti_tag;
    public RelativeLayout noti_layout;

    /**
     * Id of the selected tab button; a click on the view with this id is ignored.
     */
    private int currentId;

    private ImageButton publish;

    public MainTabBar(Context context) {
        this(context, null);
    }

    public MainTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.tabbar, this);
        noti_layout = root.findViewById(R.id.noti_layout);
        noti_tag = root.findViewById(R.id.iv_noti_tag);

        home = root.findViewById(R.id.home);
        home.setImageResource(R.mipmap.icon_home_default);
        home.setOnClickListener(onClickListener);
        board = root.findViewById(R.id.boards);
        board.setImageResource(R.mipmap.icon_board_default);
        board.setOnClickListener(onClickListener);

        notify = root.findViewById(R.id.notify);
        notify.setImageResource(R.mipmap.icon_notify_default);
        notify.setOnClickListener(onClickListener);

        publish = root.findViewById(R.id.publish_topic);
        publish.setOnClickListener(onClickListener);

        me = root.findViewById(R.id.my);
        me.setImageResource(R.mipmap.icon_me_default);
        me.setOnClickListener(onClickListener);

        // Sets up home as selected directly, doing what the home click case does, without going
        // through the listener.
        home.setColorFilter(getResources().getColor(R.color.black));
        current = home;
        currentId = R.id.home;
        home.setImageResource(R.mipmap.icon_home_select);
        EventBus.getDefault().post(new TabBarEvent(HomeFragment.class.getName(), false));
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Because currentId starts as home, tapping home first does nothing and posts no
            // second event.
            if (v.getId() != currentId) {
                switch (v.getId()) {
                    case R.id.home:
                        // Each tab case sets its own icon to the select image and the other three
                        // to default, then posts the event naming its fragment.
                        currentId = v.getId();
                        current = home;
                        home.setImageResource(R.mipmap.icon_home_select);
                        board.setImageResource(R.mipmap.icon_board_default);
                        notify.setImageResource(R.mipmap.icon_notify_default);
                        me.setImageResource(R.mipmap.icon_me_default);
                        EventBus.getDefault().post(new TabBarEvent(HomeFragment.class.getName(), false));
                        break;
                    case R.id.boards:
                        currentId = v.getId();
                        current = board;
                        board.setImageResource(R.mipmap.icon_board_select);
                        home.setImageResource(R.mipmap.icon_home_default);
                        notify.setImageResource(R.mipmap.icon_notify_default);
                        me.setImageResource(R.mipmap.icon_me_default);
                        EventBus.getDefault().post(new TabBarEvent(BoardFragment.class.getName(), false));
                        break;
                    case R.id.notify:
                        currentId = v.getId();
                        current = notify;
                        notify.setImageResource(R.mipmap.icon_notify_select);
                        board.setImageResource(R.mipmap.icon_board_default);
                        home.setImageResource(R.mipmap.icon_home_default);
                        me.setImageResource(R.mipmap.icon_me_default);
                        EventBus.getDefault().post(new TabBarEvent(MessageFragment.class.getName(), false));
                        break;
                    case R.id.my:
                        currentId = v.getId();
                        current = me;
                        me.setImageResource(R.mipmap.icon_me_select);
                        notify.setImageResource(R.mipmap.icon_notify_default);
                        board.setImageResource(R.mipmap.icon_board_default);
                        home.setImageResource(R.mipmap.icon_home_default);
                        EventBus.getDefault().post(new TabBarEvent(MyFragment.class.getName(), false));
                        break;
                    // Publish never changes currentId or current, so it can be tapped repeatedly
                    // and the previously selected tab stays highlighted.
                    case R.id.publish_topic:
                        // A null session is treated as not logged in: a toast is shown and
                        // registration is opened.
                        if (PreferencesStore.getInstance().getSession() == null) {
                            ToastUtil.show(R.string.no_login);
                            UnLoginUtils.UserRegisterActivity(null);
                            // Returning here skips the colour-filter reset below.
                            return;
                        } else {
                            EventBus.getDefault().post(new TabBarEvent(PublishBoardContentActivity.class.getName(), false));
                        }
                        break;
                }
                // Clears the filter from all four tabs, then tints only current black; after a
                // publish tap, current is still the previous tab.
                home.clearColorFilter();
                board.clearColorFilter();
                notify.clearColorFilter();
                me.clearColorFilter();
                current.setColorFilter(getResources().getColor(R.color.black));
            }
        }
    };


}

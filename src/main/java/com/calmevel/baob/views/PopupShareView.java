/*
 * Shows a bottom pop-up of share targets for a topic. Every target and the cancel view share one
 * click handler set in the constructor. show() records the topic and opens the pop-up at the
 * bottom of the activity's window, and a null topic leaves it closed. The handler dismisses first,
 * then passes the recorded topic to the listener method that matches the tapped view's id; cancel
 * matches no case and only closes.
 */
package com.calmevel.baob.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calmevel.baob.R;
import com.calmevel.baob.network.response.TopicDetailResponse;

/**
 * Bottom pop-up of the places a topic can be shared to. Each tap closes it and hands the topic
 * to the listener, which does the sharing.
 */
public class PopupShareView extends PopupWindow {

    private Activity activity;
    private OnPopShareClickListener listener;
    /**
     * Stored by show() only when non-null, so taps report the topic from the latest successful
     * show().
     */
    private TopicDetailResponse topic;

    public PopupShareView(Activity activity, OnPopShareClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.widget_view_popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        // A background lets a touch outside the pop-up close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View root = getContentView();
        root.findViewById(R.id.pop_share_wechat_friend).setOnClickListener(click);
        root.findViewById(R.id.pop_share_wechat_moments).setOnClickListener(click);
        root.findViewById(R.id.pop_share_weibo).setOnClickListener(click);
        root.findViewById(R.id.pop_share_more).setOnClickListener(click);
        root.findViewById(R.id.pop_share_copy).setOnClickListener(click);
        root.findViewById(R.id.pop_share_cancel).setOnClickListener(click);
    }

    /**
     * Does nothing until the topic has loaded.
     */
    public void show(TopicDetailResponse topic) {
        if (topic == null) {
            return;
        }
        this.topic = topic;
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Initialised before the constructor body runs, which is why the constructor can already hand
     * it to the views.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissed before the switch, so the pop-up closes whichever view was tapped, cancel
            // included.
            dismiss();
            switch (v.getId()) {
                case R.id.pop_share_wechat_friend:
                    listener.onWechatFriendClick(topic);
                    break;
                case R.id.pop_share_wechat_moments:
                    listener.onWechatMomentsClick(topic);
                    break;
                case R.id.pop_share_weibo:
                    listener.onWeiboClick(topic);
                    break;
                case R.id.pop_share_more:
                    listener.onMoreClick(topic);
                    break;
                case R.id.pop_share_copy:
                    listener.onCopyClick(topic);
                    break;
            }
        }
    };

    public interface OnPopShareClickListener {
        void onWechatFriendClick(TopicDetailResponse topic);

        void onWechatMomentsClick(TopicDetailResponse topic);

        void onWeiboClick(TopicDetailResponse topic);

        void onMoreClick(TopicDetailResponse topic);

        void onCopyClick(TopicDetailResponse topic);
    }
}

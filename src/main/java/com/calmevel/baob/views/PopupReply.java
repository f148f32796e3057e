/*
 * Shows a bottom pop-up of actions for one reply and routes each tap to the listener. The
 * constructor gives every action view, cancel included, one shared click handler. show() stores
 * the reply that taps will refer to and sets whether delete is visible, then anchors the pop-up to
 * the bottom of the window. The handler closes the pop-up first and then switches on the tapped
 * view's id; cancel has no case, so it only closes.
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
import com.calmevel.baob.network.response.model.Replies;

/**
 * Bottom pop-up of the actions on one reply: reply, copy, report and, when allowed, delete.
 * Each tap closes it and hands the reply to the listener.
 */
public class PopupReply extends PopupWindow {

    private Activity activity;
    private OnPopReplyClickListener listener;
    private View delete;
    /**
     * Set by each show() call and read by the click handler, so a tap reports the reply from the
     * latest show(); it is null until show() is first called.
     */
    private Replies replies;

    public PopupReply(Activity activity, OnPopReplyClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.widget_view_popup_reply, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        // A background lets a touch outside the pop-up close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View root = getContentView();
        root.findViewById(R.id.pop_reply_reply).setOnClickListener(click);
        root.findViewById(R.id.pop_reply_copy).setOnClickListener(click);
        root.findViewById(R.id.pop_reply_report).setOnClickListener(click);
        delete = root.findViewById(R.id.pop_reply_delete);
        delete.setOnClickListener(click);
        root.findViewById(R.id.pop_reply_cancel).setOnClickListener(click);
    }

    public void show(Replies replies, boolean showDelete) {
        this.replies = replies;
        // GONE rather than INVISIBLE, so a hidden delete takes no room and the pop-up is shorter.
        delete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * A field initialiser runs before the constructor body, so click is already set when the
     * constructor hands it to the views.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            switch (v.getId()) {
                case R.id.pop_reply_reply:
                    listener.onReplyClick(replies);
                    break;
                case R.id.pop_reply_copy:
                    listener.onCopyClick(replies);
                    break;
                case R.id.pop_reply_report:
                    listener.onReportClick(replies);
                    break;
                case R.id.pop_reply_delete:
                    listener.onDeleteClick(replies);
                    break;
            }
        }
    };

    public interface OnPopReplyClickListener {
        void onReplyClick(Replies replies);

        void onCopyClick(Replies replies);

        void onReportClick(Replies replies);

        void onDeleteClick(Replies replies);
    }
}

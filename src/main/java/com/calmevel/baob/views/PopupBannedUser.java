/*
 * Builds a full-width bottom pop-up of ban durations from two parallel arrays: the view at each
 * index of TIME_IDS is wired to the hours at the same index of TIME_HOURS. Tapping a duration
 * closes the pop-up and calls banTime with those hours, while the cancel view only closes it.
 * show() anchors the pop-up to the bottom of the activity's window, and a touch outside it closes
 * it.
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

/**
 * Bottom pop-up where an admin picks how long to ban a user; the choice goes to the listener as
 * a number of hours.
 */
public class PopupBannedUser extends PopupWindow {

    /**
     * Paired by index with TIME_HOURS, so both arrays must keep the same length and order; e.g.
     * index 2 is pop_ban_one_day with 24 hours.
     */
    private static final int[] TIME_IDS = {R.id.pop_ban_half_hour, R.id.pop_ban_one_hour,
            R.id.pop_ban_one_day, R.id.pop_ban_three_days, R.id.pop_ban_seven_days, R.id.pop_ban_thirty_days};
    /**
     * Floats because the first choice is half an hour (0.5).
     */
    private static final float[] TIME_HOURS = {0.5f, 1f, 24f, 72f, 168f, 720f};

    private Activity activity;
    private OnPopClickListener listener;

    public PopupBannedUser(Activity activity, OnPopClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.widget_view_popup_banned, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        // A background lets a touch outside the pop-up close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View root = getContentView();
        for (int i = 0; i < TIME_IDS.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own index's value,
            // e.g. 720 for the last choice.
            final float hours = TIME_HOURS[i];
            root.findViewById(TIME_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The second argument is true for every duration in this pop-up.
                    PopupBannedUser.this.listener.banTime(hours, true);
                }
            });
        }
        root.findViewById(R.id.pop_ban_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface OnPopClickListener {
        void banTime(float time, boolean banned);
    }
}

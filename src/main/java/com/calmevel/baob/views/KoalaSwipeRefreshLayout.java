package com.calmevel.baob.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the list screens; the screens set its colours, listener and
 * refreshing state.
 */
public class KoalaSwipeRefreshLayout extends SwipeRefreshLayout {

    public KoalaSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

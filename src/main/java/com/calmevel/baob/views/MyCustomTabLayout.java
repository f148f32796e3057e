package com.calmevel.baob.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.utils.DisplayMetricsTools;

/**
 * Tab strip of the toolbar: one tab per page of the bound ViewPager, titled by the adapter's
 * page titles, each with a red dot that marks unread content.
 */
public class MyCustomTabLayout extends LinearLayout {

    private ViewPager viewPager;
    /**
     * Dot state by position; kept apart from the tab views so it survives rebinding.
     */
    private SparseBooleanArray dots = new SparseBooleanArray();

    public MyCustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds the tabs from the pager's adapter; a tap on a tab shows its page, and the page shown
     * is the selected tab.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(createTab(i, adapter.getPageTitle(i)));
        }
        pager.addOnPageChangeListener(pageChangeListener);
        select(pager.getCurrentItem());
    }

    /**
     * Shows or hides the dot of the tab at position; the state is kept for tabs not built yet.
     */
    public void isShowDot(int position, boolean show) {
        dots.put(position, show);
        if (position < getChildCount()) {
            getChildAt(position).findViewWithTag("dot").setVisibility(show ? VISIBLE : GONE);
        }
    }

    private View createTab(final int position, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        int padding = DisplayMetricsTools.dp2px(12);
        tab.setPadding(padding, 0, padding, 0);
        // The dot sits in the right padding.
        tab.setClipToPadding(false);
        tab.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        MyTextView text = new MyTextView(getContext());
        text.setTag("title");
        text.setText(title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tab.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView dot = new ImageView(getContext());
        dot.setTag("dot");
        dot.setImageResource(R.drawable.icon_dot_red);
        dot.setVisibility(dots.get(position) ? VISIBLE : GONE);
        int size = DisplayMetricsTools.dp2px(8);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
        dotParams.topMargin = DisplayMetricsTools.dp2px(10);
        dotParams.rightMargin = -DisplayMetricsTools.dp2px(8);
        tab.addView(dot, dotParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            MyTextView text = (MyTextView) getChildAt(i).findViewWithTag("title");
            text.setTextColor(getResources().getColor(i == position ? R.color.black : R.color.gray));
            text.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };
}

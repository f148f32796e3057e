package com.calmevel.baob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calmevel.baob.R;

/**
 * Floating back and more buttons that the topic screen shows while its toolbar is collapsed;
 * the screen wires both clicks.
 */
public class FloatView extends FrameLayout {

    private View backLayout;
    private View moreLayout;

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.widget_view_float, this);
        backLayout = root.findViewById(R.id.back_layout);
        moreLayout = root.findViewById(R.id.more_layout);
    }

    public View getBackLayout() {
        return backLayout;
    }

    public View getMoreLayout() {
        return moreLayout;
    }
}

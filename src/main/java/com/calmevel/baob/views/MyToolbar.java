package com.calmevel.baob.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmevel.baob.R;

/**
 * The app's own toolbar: a centred title ("title" mode) or tab strip ("tab" mode), with an
 * optional left icon and a right icon or text that the screen sets.
 */
public class MyToolbar extends FrameLayout {

    private ImageView leftIcon;
    private MyTextView title;
    private MyCustomTabLayout tabLayout;
    private ImageView rightIcon;
    private MyTextView rightText;

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.widget_view_my_toolbar, this);
        leftIcon = root.findViewById(R.id.my_toolbar_left_icon);
        title = root.findViewById(R.id.my_toolbar_title);
        tabLayout = root.findViewById(R.id.my_toolbar_tab_layout);
        rightIcon = root.findViewById(R.id.my_toolbar_right_icon);
        rightText = root.findViewById(R.id.my_toolbar_right_text);
    }

    /**
     * "title" shows the title, "tab" the tab strip. The icons and right text of the previous
     * screen are cleared, since HomeActivity's screens share one toolbar.
     */
    public void setConfig(String mode) {
        boolean tab = "tab".equals(mode);
        title.setVisibility(tab ? GONE : VISIBLE);
        tabLayout.setVisibility(tab ? VISIBLE : GONE);
        leftIcon.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
        rightText.setVisibility(GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int textRes) {
        title.setText(textRes);
    }

    public void setLeftIcon(int iconRes, int colorRes, OnClickListener listener) {
        setIcon(leftIcon, iconRes, colorRes, listener);
    }

    public void setRightIcon(int iconRes, int colorRes, OnClickListener listener) {
        rightText.setVisibility(GONE);
        setIcon(rightIcon, iconRes, colorRes, listener);
    }

    public void setRightText(String text, int colorRes, OnClickListener listener) {
        rightIcon.setVisibility(GONE);
        rightText.setText(text);
        rightText.setTextColor(getResources().getColor(colorRes));
        rightText.setOnClickListener(listener);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * The right icon view; it exists (hidden) before setRightIcon, so it can anchor a menu.
     */
    public View getRightIcon() {
        return rightIcon;
    }

    public MyCustomTabLayout getTabLayout() {
        return tabLayout;
    }

    private void setIcon(ImageView icon, int iconRes, int colorRes, OnClickListener listener) {
        icon.setImageResource(iconRes);
        icon.setColorFilter(getResources().getColor(colorRes));
        icon.setOnClickListener(listener);
        icon.setVisibility(VISIBLE);
    }
}

package com.calmevel.baob.utils;

import android.util.DisplayMetrics;
import android.widget.TextView;

import com.calmevel.baob.MainApplication;

/**
 * Screen sizes and unit conversion, from the application's display metrics.
 */
public class DisplayMetricsTools {

    private static DisplayMetrics metrics() {
        return MainApplication.getApp().getResources().getDisplayMetrics();
    }

    public static int getWidthPixels() {
        return metrics().widthPixels;
    }

    public static int getHeightPixels() {
        return metrics().heightPixels;
    }

    public static int dp2px(int dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    /**
     * Pixel size of a dimension resource.
     */
    public static int getDimen(int dimenRes) {
        return MainApplication.getApp().getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * Returns how many leading characters of text fit in widthPx with the paint of textView, or 0
     * when the whole text fits.
     */
    public static int getTextWidth(TextView textView, String text, int widthPx) {
        int count = textView.getPaint().breakText(text, true, widthPx, null);
        return count >= text.length() ? 0 : count;
    }
}

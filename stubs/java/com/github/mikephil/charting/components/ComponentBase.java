// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the shared part of
// the chart's legend, description and axes. It only keeps what it is given.
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be hidden and has a text colour.
 */
public abstract class ComponentBase {

    private boolean enabled = true;
    private int textColor = 0xff000000;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}

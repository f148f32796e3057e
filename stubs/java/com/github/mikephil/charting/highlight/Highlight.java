// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a selected point
// of a chart, passed to OnChartValueSelectedListener.
package com.github.mikephil.charting.highlight;

/**
 * A selected point: its x and y values and the index of its line.
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}

// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): one line of a line
// chart. It keeps its points, label and the colours it is given.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A line: its points, label, and line, value text, circle and highlight colours.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = 0xff8cebff;
    private int valueTextColor = 0xff000000;
    private int circleColor = 0xff8cebff;
    private int circleColorHole = 0xffffffff;
    private int highLightColor = 0xffbb7364;
    private float[] dashedHighlightLine;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public int getCircleColorHole() {
        return circleColorHole;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    /** Dash and gap lengths and phase of the highlight line; null when it is solid. */
    public float[] getDashedHighlightLine() {
        return dashedHighlightLine;
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        this.dashedHighlightLine = new float[]{lineLength, spaceLength, phase};
    }
}

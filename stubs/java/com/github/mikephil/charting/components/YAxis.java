// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): a y axis of the
// chart. It only keeps what it is given.
package com.github.mikephil.charting.components;

/**
 * A y axis of a chart.
 */
public class YAxis extends AxisBase {
}

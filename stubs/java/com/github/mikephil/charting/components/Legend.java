// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the chart's legend.
// It only keeps what it is given.
package com.github.mikephil.charting.components;

/**
 * The legend of a chart.
 */
public class Legend extends ComponentBase {
}

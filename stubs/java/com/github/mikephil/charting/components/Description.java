// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the chart's
// description text. It only keeps what it is given.
package com.github.mikephil.charting.components;

/**
 * The description of a chart.
 */
public class Description extends ComponentBase {
}

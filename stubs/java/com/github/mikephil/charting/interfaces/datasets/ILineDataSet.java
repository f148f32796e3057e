// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): what a line chart
// reads of one line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * One line of a line chart.
 */
public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);
}

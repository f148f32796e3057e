// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): orders points by x.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;

import java.util.Comparator;

/**
 * Orders entries by their x value, smallest first.
 */
public class EntryXComparator implements Comparator<Entry> {

    @Override
    public int compare(Entry a, Entry b) {
        return Float.compare(a.getX(), b.getX());
    }
}

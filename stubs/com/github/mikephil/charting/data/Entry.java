/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which Maven Central does not serve: a plain
 * stand-in written for this project from its caller (ui.trace.activity_detailed_trace). It keeps the settings and
 * data sets the caller sets; tests read back only the chart's data and its data set count. It computes and draws
 * nothing.
 * Entry: one y-value at an index into the chart's x-values.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) { mVal = val; mXIndex = xIndex; }
}

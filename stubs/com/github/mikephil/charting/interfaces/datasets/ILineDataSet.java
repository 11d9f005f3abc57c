/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which Maven Central does not serve: a plain
 * stand-in written for this project from its caller (ui.trace.activity_detailed_trace). It keeps the settings and
 * data sets the caller sets; tests read back only the chart's data and its data set count. It computes and draws
 * nothing.
 * ILineDataSet: the type the caller lists its data sets as; here only the value text settings that LineData
 * passes on to each set (flat, without the library's parent interfaces).
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    void setDrawValues(boolean enabled);
    void setValueTextSize(float size);
}

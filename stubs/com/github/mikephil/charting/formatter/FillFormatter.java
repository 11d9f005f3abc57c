/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which Maven Central does not serve: a plain
 * stand-in written for this project from its caller (ui.trace.activity_detailed_trace). It keeps the settings and
 * data sets the caller sets; tests read back only the chart's data and its data set count. It computes and draws
 * nothing.
 * FillFormatter: where the filled area under a line ends; kept on the data set, never called here.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface FillFormatter {
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}

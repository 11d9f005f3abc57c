/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which Maven Central does not serve: a plain
 * stand-in written for this project from its caller (ui.trace.activity_detailed_trace). It keeps the settings and
 * data sets the caller sets; tests read back only the chart's data and its data set count. It computes and draws
 * nothing.
 * AxisBase: the settings shared by the x- and y-axis.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawGridLines = true;
    protected int mAxisLineColor = 0xFF808080;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public void setAxisLineColor(int color) { mAxisLineColor = color; }
}

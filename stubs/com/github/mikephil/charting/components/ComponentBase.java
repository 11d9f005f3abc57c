/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which Maven Central does not serve: a plain
 * stand-in written for this project from its caller (ui.trace.activity_detailed_trace). It keeps the settings and
 * data sets the caller sets; tests read back only the chart's data and its data set count. It computes and draws
 * nothing.
 * ComponentBase: the settings shared by the axes and the legend.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = 0xFF000000;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public void setTextColor(int color) { mTextColor = color; }
}

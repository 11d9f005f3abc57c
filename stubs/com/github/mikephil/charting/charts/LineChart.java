/*
 * Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting), which Maven Central does not serve: a plain
 * stand-in written for this project from its caller (ui.trace.activity_detailed_trace). It keeps the settings and
 * data sets the caller sets; tests read back only the chart's data and its data set count. It computes and draws
 * nothing.
 * LineChart: a plain View (the library's is a ViewGroup) holding the axes, the legend, the data and the
 * touch settings; it draws only its background and does not animate (animateXY only invalidates).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

public class LineChart extends View implements LineDataProvider {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private LineData mData;
    private String mDescription = "Description";
    private boolean mTouchEnabled = true;
    private boolean mDrawGridBackground = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoomEnabled;

    /** The constructor layout inflation uses; the app only inflates the chart. */
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(LineData data) { mData = data; }
    public LineData getData() { return mData; }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }

    public void setDescription(String desc) { mDescription = desc == null ? "" : desc; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }
}

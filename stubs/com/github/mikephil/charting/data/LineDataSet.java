// Stand-in for the MPAndroidChart library, which no registry serves: one labelled line of a LineChart, with only
// the settings this app uses (values, point circles and highlight lines are never drawn by this stand-in).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private float lineWidth = 1f;
    private int color = Color.CYAN;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setDrawValues(boolean draw) {
    }

    public void setDrawCircles(boolean draw) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean draw) {
    }

    public void setDrawVerticalHighlightIndicator(boolean draw) {
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app calls. Draws the
// LineData's lines over a grid, with axis labels, a legend and a description. It does not zoom (the app turns
// zooming off).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    public static class Description {
        private String text = "";
        private int textColor = Color.BLACK;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text == null ? "" : text;
        }

        public void setTextColor(int color) {
            textColor = color;
        }
    }

    public static class Legend {
        private int textColor = Color.BLACK;

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int color) {
            textColor = color;
        }
    }

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final AxisBase axisLeft = new AxisBase(), axisRight = new AxisBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private float extraRight, extraBottom;
    private LineData data;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    public void setExtraRightOffset(float dp) {
        extraRight = dp * density;
    }

    public void setExtraBottomOffset(float dp) {
        extraBottom = dp * density;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        // Unlike MPAndroidChart, where setData and notifyDataSetChanged only recalculate and a
        // redraw waits for invalidate(), this stub redraws on both.
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() != null) getBackground().draw(canvas);
        draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] x = range(xAxis, true), y = range(axisLeft, false);
        float text = paint.getTextSize();
        float left = 4 * text, top = text, right = getWidth() - text - extraRight;
        float bottom = getHeight() - 4 * text - extraBottom;
        if (right <= left || bottom <= top) return;
        float sx = (right - left) / Math.max(x[1] - x[0], 1e-6f), sy = (bottom - top) / Math.max(y[1] - y[0], 1e-6f);
        paint.setStrokeWidth(1);
        // x grid and labels
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : (x[1] - x[0]) / Math.max(1, xAxis.getLabelCount() - 1);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + 1.5f * text : top - 0.3f * text;
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = x[0]; step > 0 && v <= x[1] + 1e-3f; v += step) {
            float px = left + (v - x[0]) * sx;
            if (xAxis.isDrawGridLinesEnabled()) drawLine(canvas, px, top, px, bottom, 0x33888888);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(xAxis.label(v), px, labelY, paint);
        }
        // y grid and labels
        paint.setTextAlign(Paint.Align.RIGHT);
        // There are always six y labels in five equal steps, whatever the left axis label count
        // is, while MPAndroidChart spaces its y labels by that count.
        for (int i = 0; i <= 5; i++) {
            float v = y[0] + (y[1] - y[0]) * i / 5, py = bottom - (v - y[0]) * sy;
            if (axisLeft.isDrawGridLinesEnabled()) drawLine(canvas, left, py, right, py, 0x33888888);
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(axisLeft.label(v), left - text / 2, py + text / 3, paint);
        }
        // Only the x and left axes are drawn here, even when they are disabled, and the right axis
        // never is. MPAndroidChart hides a disabled axis and draws an enabled right axis too.
        drawLine(canvas, left, bottom, right, bottom, xAxis.getAxisLineColor());
        drawLine(canvas, left, top, left, bottom, axisLeft.getAxisLineColor());
        // lines and legend
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = left, legendY = getHeight() - text - extraBottom / 2;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                path.reset();
                boolean first = true;
                for (Entry e : set.getEntries()) {
                    float px = left + (e.getX() - x[0]) * sx, py = bottom - (e.getY() - y[0]) * sy;
                    if (first) path.moveTo(px, py);
                    else path.lineTo(px, py);
                    first = false;
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * density);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(legendX, legendY - text * 0.8f, legendX + text * 0.8f, legendY, paint);
                paint.setColor(legend.getTextColor());
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, legendX + text * 1.2f, legendY, paint);
                legendX += text * 2.5f + paint.measureText(label);
            }
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(description.textColor);
        canvas.drawText(description.getText(), right, legendY, paint);
    }

    private void drawLine(Canvas canvas, float x0, float y0, float x1, float y1, int color) {
        paint.setColor(color);
        paint.setStrokeWidth(1);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    /** {min, max} of the axis: as set, else from the data (0..1 without data). */
    private float[] range(AxisBase axis, boolean isX) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    float v = isX ? e.getX() : e.getY();
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        // The data's own min and max are used as they are, while MPAndroidChart adds space above
        // and below on a y axis by default, 10 percent of the range each side.
        if (!Float.isNaN(axis.getAxisMinimum())) min = axis.getAxisMinimum();
        if (!Float.isNaN(axis.getAxisMaximum())) max = axis.getAxisMaximum();
        return new float[]{min, max};
    }
}

/*
 * Lays out and draws a normal horizontal seek bar on its side. Measuring and size changes swap
 * width and height before they reach the superclass. Drawing rotates the canvas by -90 degrees and
 * shifts it back into the view. Touch handling is replaced: progress comes from the finger's
 * height.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar standing upright: the bottom is the minimum and the top the maximum.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass sees the turned size: a 40 x 300 view reaches it as 300 wide by 40 tall.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured with swapped specs, so its result is swapped back.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn the drawing lies above the view. Shifting it by the height
		// brings it back, with the bar's start at the bottom.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Runs the current size through the swapping onSizeChanged again after each progress
		// change.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// pressed while the finger is on it, as a seek bar is: listeners tell a user's change by it
				setPressed(true);
				// Progress is the share of the height below the finger: max 100, height 400 and y
				// 100 give 75. A finger outside the view is clamped to 0 to max on the next line.
				int progress = (int) (getMax() * (getHeight() - event.getY()) / getHeight());
				setProgress(Math.max(0, Math.min(getMax(), progress)));
				// Stays pressed through DOWN and MOVE and is released on UP.
				setPressed(event.getAction() != MotionEvent.ACTION_UP);
				break;
			default:
				break;
		}
		return true;
	}
}

/*
 * Draws five circles across its width and lights one at a time. A runnable posted every 300 ms
 * moves the lit index on by one and redraws. Posting starts on attach and is removed on detach.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of lamps lit one after the other, shown while the app waits on a device.
 */
public class RaceLamp extends View {
	private static final int LAMPS = 5;
	private static final long STEP_MS = 300;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lit = 0;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// The index wraps from 4 back to 0.
			lit = (lit + 1) % LAMPS;
			invalidate();
			// The runnable posts itself again, so only removeCallbacks on detach ends the loop.
			postDelayed(this, STEP_MS);
		}
	};

	public RaceLamp(Context context) {
		this(context, null);
	}

	public RaceLamp(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff888888);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 20 dp per lamp by 20 dp, which resolveSize fits to the parent's spec. At
		// density 2 that is 200 x 40 px.
		setMeasuredDimension(resolveSize((int) (LAMPS * 20 * density), widthMeasureSpec),
				resolveSize((int) (20 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getWidth() / LAMPS;
		float radius = Math.min(cell, getHeight()) / 4;
		// Holds the paint's alpha, not its colour. Unlit lamps use a third of it (255 gives 85),
		// and it is restored after the loop so the next draw starts from the same value.
		int color = paint.getAlpha();
		for (int i = 0; i < LAMPS; i++) {
			paint.setAlpha(i == lit ? color : color / 3);
			canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
		}
		paint.setAlpha(color);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(step, STEP_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}
}

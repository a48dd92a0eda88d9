/*
 * Draws a centred, full-height bar in the paint colour, with halves of an edge bitmap drawn 80
 * pixels wide just beyond each end. The bar's width comes either from a volume percentage given to
 * setVolume or from a timer animation started by updateAnim. The timer thread changes the shared
 * animation fields under the view's lock and requests redraws with postInvalidate. onDraw then
 * reads those fields on the UI thread. While an animation runs it takes priority over the volume.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeWaveView extends View {
	Bitmap mBitmap ;
	Paint mPaintV = new Paint();
	Paint mPaintF = new Paint();
	int mPaintColor = 0;
	
	int mVolume = 0;
	boolean bAnim = false;
	
	public VolumeWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	Timer mTimer = null;
	int mRefreshTime = 30;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaintV.setColor(mPaintColor);
		mPaintV.setAlpha(255);
		mPaintV.setTypeface(Typeface.DEFAULT);
		mPaintV.setAntiAlias(true);

		int w = getWidth();
		int h = getHeight();
		if(bAnim)
		{
			// deltWidth is a tenth of the width, so perIndex 10 spans the whole view; e.g. w=400,
			// perIndex 4 gives width 160, leftV 120, rightV 280.
			leftV = (w - deltWidth*perIndex)/2;
			rightV = deltWidth*perIndex + leftV;
		
			canvas.drawRect(leftV, 0, rightV, h, mPaintV);
			drawMohu(canvas, leftV, rightV);
		}
		else
		{
			if(bSendVolume)
			{
				// mVolume is a percentage of the width: w=400, volume 50 gives left 100, right
				// 300.
				int left = (w - w*mVolume/100)/2;
				int right = left + w*mVolume/100;
				canvas.drawRect(left, 0, right, h, mPaintV);
				
				drawMohu(canvas, left, right);
			}
			else
			{
				// An empty rectangle, so nothing shows when neither mode is active.
				canvas.drawRect(0, 0, 0, 0, mPaintV);
			}
		}		
	}

	// Draws the two halves of the edge bitmap just outside the bar's left and right edges.
	private void drawMohu(Canvas canvas, int left, int right)
	{
		int w = getWidth();
		int h = getHeight();
		int wMin = w/2;
		
		// A zero-width bar at the centre, as from volume 0, gets no edge bitmaps.
		if(left==wMin && right==wMin){
			return;
		}
		
		// Loaded once on first use and reused for later draws.
		if (null == mBitmap) {
			mBitmap = ((BitmapDrawable) WAApplication.instance.getResources()
					.getDrawable(R.drawable.jam_i_alexa)).getBitmap();
		}
		// The bitmap's left half is stretched into the strip ending at left, its right half into
		// the strip starting at right.
		Rect srcRect_f = new Rect(0, 0, mBitmap.getWidth()/2, mBitmap.getHeight());
		Rect dstRect_f = new Rect(left-80, 0, left, h);
		
		Rect srcRect_f2 = new Rect(mBitmap.getWidth()/2, 0, mBitmap.getWidth(), mBitmap.getHeight());
		Rect dstRect_f2 = new Rect(right, 0, right+80, h);
		canvas.drawBitmap(mBitmap, srcRect_f, dstRect_f, mPaintV);
		canvas.drawBitmap(mBitmap, srcRect_f2, dstRect_f2, mPaintV);
	}

	public void setPaintColor(int color) {
		this.mPaintColor = color;
		invalidate();
	}

	boolean bSendVolume = false;
	/**
	 * onDraw checks bAnim first, so this volume shows only once no animation is running.
	 */
	public void setVolume(int volume) {
		mVolume = volume;
		bSendVolume = true;
		invalidate();
	}
	
	boolean bStop = false;
	/**
	 * Cancels any running timer first. With stop false, the bar grows from zero to full width and
	 * back three times. With stop true, it shrinks from its current width and ends the first time
	 * it reaches zero.
	 */
	public synchronized void updateAnim(boolean stop)
	{
		bAnim = true;
		bSendVolume = false;
		bStop = stop;
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		deltWidth = getWidth()/10;
		mAnimCount = 0;
		if(bStop){
			TotalAnimCount = 1;
		}
		else{
			TotalAnimCount = 3;
			bBack = false;
			perIndex = 0;
		}
		
		final Timer timer = new Timer();
		mTimer = timer;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (VolumeWaveView.this) {
					// A task of a replaced or cancelled timer may still run; this check keeps it
					// from changing the shared fields.
					if(mTimer != timer){
						return;
					}
					postInvalidate();
					
					if(bStop){
						perIndex --;
					}else{
						if(bBack){
							perIndex --;
						}else{
							perIndex ++;
						}
					}
					
					// perIndex bounces between 0 and PointCount-1, and each return to 0 counts one
					// cycle; from 0 the first tick moves to 1, so the start isn't counted.
					if(perIndex>=PointCount){
						perIndex = PointCount-1;
						bBack = true;
					}else if(perIndex<=0){
						perIndex = 0;
						mAnimCount ++;
						bBack = false;
					}
					
					if(mAnimCount>=TotalAnimCount){
						stopAnim();
					}
				}
			}
		}, 0, mRefreshTime);
	}
	
	boolean bBack = false;
	int mAnimCount = 0;
	static final int PointCount = 11;
	/**
	 * Each instance keeps its own cycle limit.
	 */
	int TotalAnimCount = 3;
	int perIndex;
	int deltWidth = 0;
	int leftV;
	int rightV;
	/**
	 * Clears both modes, so the bar stays hidden until setVolume or updateAnim is called again.
	 */
	private void stopAnim()
	{
		bAnim = false;
		bSendVolume = false;
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		postInvalidate();
	}
	
	public VolumeWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolumeWaveView(Context context) {
		super(context);
	}
}

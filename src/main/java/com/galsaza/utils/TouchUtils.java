/*
 * Attaches touch listeners that enlarge a view's touchable area or give it a pressed-alpha effect.
 * Expansion works through the parent. The parent's listener tests each event against the child's
 * hit rectangle grown by the given margins. When the event falls inside, it forwards a new event
 * to the child with X clamped to the child's width and Y fixed at its vertical center.
 */
package com.galsaza.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;

public abstract class TouchUtils {
	public static void expandSeekBarTouchArea(SeekBar seekBar){
		if (null == seekBar) {
			return;
		}
		//垂直方向上扩展100像素点
		setTouchExpansion(seekBar, 100, 100, 0, 0);
	}
	
	public static void expandTouchArea(View bt){
		if (null == bt){
			return;
		}
		//四个方向上各扩展 width_30 的距离
		int n = (int) WAApplication.instance.getResources().getDimension(R.dimen.width_30);
		setTouchExpansion(bt, n, n, n, n);
	}

	/**
	 * Expand the touch area of a view
	 */
	public static void setTouchExpansion(final View view, final int top,
			final int bottom, final int left, final int right)
	{
		// The listener goes on the parent and replaces any touch listener already there, so each
		// parent can expand only one child this way; the parent must be a View.
		if (null == view)
		{
			return;
		}
		
		((View) view.getParent()).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View parentView, MotionEvent event) {
				return forwardTouchEvent(view, top, bottom, left, right, parentView, event);
			}
		});
	}

	private static boolean forwardTouchEvent(View view, int top, int bottom,
			int left, int right, View parentView, MotionEvent event)
	{
		Rect rect = new Rect();
		view.getHitRect(rect);

		// Outside the grown rectangle the parent returns false, and the event is handled as usual.
		if (event.getY() < (rect.top - top) || event.getY() > (rect.bottom + bottom) ||
				event.getX() < (rect.left - left) || event.getX() > (rect.right + right))
		{
			return false;
		}

		//映射中心点位置
		float centerY = rect.height() / 2;
		
		//修正X坐标，处理边界问题
		float translatedX = event.getX() - rect.left;
		if (translatedX < 0)
		{
			translatedX = 0;
		}
		else if (translatedX > rect.width())
		{
			translatedX = rect.width();
		}
		
		// Coordinates are in the child's own frame. With hit rect left 20 and width 200, a touch
		// at x 250 gives 230, which is clamped to 200. A height of 41 gives centerY 20 through
		// integer division.
		return view.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), translatedX, centerY, event.getMetaState()));
	}

	public interface OnViewClickListener{
		void onClick(View v);
	}

	/**
	 * The view's own click handling never runs, because every event is consumed. The listener
	 * fires on any ACTION_UP with no position check. Nothing is attached if the view is disabled
	 * at setup.
	 */
	public static void setClickEffect(final View targetView, OnViewClickListener listener){
		if (null == targetView)
		{
			return;
		}
		if(!targetView.isEnabled()) return;

		final OnViewClickListener clickListener = listener;
		targetView.setAlpha(1);
		targetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!targetView.isEnabled()) return true;

				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN: {
						targetView.setAlpha(0.5f);
						break;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE: {
						targetView.setAlpha(1f);
						break;
					}
					case MotionEvent.ACTION_UP: {
						if(clickListener != null){
							clickListener.onClick(v);
						}
						targetView.setAlpha(1f);
						break;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Returns false on every event, so the view's normal touch and click handling still runs after
	 * the alpha change.
	 */
	public static void setPressEffect(final View targetView){
		if (null == targetView)
		{
			return;
		}
		if(!targetView.isEnabled()) return;

		targetView.setAlpha(1);
		targetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!targetView.isEnabled())
					return false;
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN: {
						targetView.setAlpha(0.5f);
						break;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_UP: {
						targetView.setAlpha(1f);
						break;
					}
				}
				return false;
			}
		});
	}
}

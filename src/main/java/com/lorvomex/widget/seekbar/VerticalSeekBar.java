package com.lorvomex.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched upright: the top is the maximum. Touches are handled here and
 * reported to the traditional listener only; a listener set with setOnSeekBarChangeListener still
 * sees every progress change but no start or stop of a touch, so one move is reported once.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnTraditionalSeekBarChangeListener {
		void onStartTrackingTouch(SeekBar seekBar);

		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	private OnTraditionalSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTraditionalSeekBarChangeListener(OnTraditionalSeekBarChangeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bar lays its track and thumb out along the height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Moves the thumb along the height rather than the width.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				setPressed(true);
				if (mListener != null) {
					mListener.onStartTrackingTouch(this);
				}
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				trackTouch(event);
				// fall through
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (mListener != null) {
					mListener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int available = getHeight() - getPaddingTop() - getPaddingBottom();
		if (available <= 0) {
			return;
		}
		float y = Math.max(0, Math.min(available, event.getY() - getPaddingTop()));
		int progress = getMax() - Math.round(getMax() * y / available);
		if (progress != getProgress()) {
			setProgress(progress);
			if (mListener != null) {
				mListener.onProgressChanged(this, progress, true);
			}
		}
	}
}

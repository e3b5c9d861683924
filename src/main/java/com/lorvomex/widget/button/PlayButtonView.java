/*
 * Draws a filled circle with a pause or play glyph and flips its state on each click. performClick
 * changes the shown state through setPlaying before calling the listener, so the listener sees the
 * new state. Calls from code go only through setPlaying and never reach the listener.
 */
package com.lorvomex.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round play/pause button. A click toggles the state and reports play() or pause();
 * setPlaying only changes what is shown.
 */
public class PlayButtonView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private boolean playing = false;
	private OnStatusChangeListener mListener;

	public interface OnStatusChangeListener {
		void play();

		void pause();
	}

	public PlayButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setContentDescription("play");
	}

	public void setOnStatusChangeListener(OnStatusChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the state without telling the listener.
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
		setContentDescription(playing ? "pause" : "play");
		invalidate();
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener is chosen: from paused, a click sets playing to true
		// and calls play().
		setPlaying(!playing);
		if (mListener != null) {
			if (playing) {
				mListener.play();
			} else {
				mListener.pause();
			}
		}
		// The base performClick still runs any click listener and sends the accessibility event,
		// after the state has changed.
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the smaller side, so the circle fits a view that is not square.
		float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
		float cx = w / 2f, cy = h / 2f;
		paint.setColor(playing ? 0xFF2E7D32 : 0xFF1565C0);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.WHITE);
		if (playing) {
			// pause: two bars
			canvas.drawRect(cx - r * 0.4f, cy - r * 0.4f, cx - r * 0.1f, cy + r * 0.4f, paint);
			canvas.drawRect(cx + r * 0.1f, cy - r * 0.4f, cx + r * 0.4f, cy + r * 0.4f, paint);
		} else {
			// play: a triangle pointing right
			path.reset();
			// The triangle spans x from -0.3r to +0.5r, so its centroid sits about 0.03r left of
			// the centre and it looks centred in the circle.
			path.moveTo(cx - r * 0.3f, cy - r * 0.45f);
			path.lineTo(cx + r * 0.5f, cy);
			path.lineTo(cx - r * 0.3f, cy + r * 0.45f);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}

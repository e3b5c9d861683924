/*
 * Draws a square colour wheel and maps touches on it to a colour. onSizeChanged builds the hue
 * sweep and the white fade for the current size; onDraw paints them and puts a ring at the point
 * given by hsv. Touches turn the point's angle and distance into hue and saturation, then pass
 * through setColor. setColor stores the colour, redraws and reports it to the listener, so a touch
 * and a call from code take the same path.
 */
package com.lorvomex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle picks the hue, the distance from the centre the saturation (white in
 * the middle, full colour at the rim). Touching or dragging on the wheel picks a colour.
 */
public class ColorPickerView extends View {
	private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Hue 0, saturation 0, value 1 at the start, so the marker first sits at the centre; onDraw
	 * reads only hue and saturation.
	 */
	private final float[] hsv = {0f, 0f, 1f};
	private float cx, cy, radius;
	private OnColorChangedListener mListener;

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markPaint.setStyle(Paint.Style.STROKE);
		// The stroke width, 3 dp, also sets the marker radius (2 strokes) and how far the wheel is
		// inset from the edge (3 strokes).
		markPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		markPaint.setColor(Color.BLACK);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Moves the marker to the colour and reports it to the listener, as a touch does.
	 */
	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
		if (mListener != null) {
			mListener.onColorChanged(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both sides take the smaller measured side, so the wheel is a circle.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		cx = w / 2f;
		cy = h / 2f;
		// Example: a 300 px view at density 1 has a 3 px stroke, so radius = 150 - 9 = 141; a
		// marker on the rim reaches 7.5 px beyond it and still fits in the view.
		radius = Math.min(w, h) / 2f - markPaint.getStrokeWidth() * 3;
		// Too small a view builds no shaders; onDraw and onTouchEvent test the same radius and
		// then do nothing.
		if (radius <= 0) {
			return;
		}
		// Seven stops at 0, 60, ... 300 and 360 % 360 = 0, so the sweep ends on the hue it starts
		// with and shows no seam.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
		}
		huePaint.setShader(new SweepGradient(cx, cy, hues, null));
		// White at the centre fading to transparent white at the rim, laid over the hues, so
		// saturation grows with the distance from the centre.
		satPaint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius <= 0) {
			return;
		}
		canvas.drawCircle(cx, cy, radius, huePaint);
		canvas.drawCircle(cx, cy, radius, satPaint);
		double a = Math.toRadians(hsv[0]);
		// Example: hue 90, saturation 0.5 and radius 100 put the marker 50 px straight below the
		// centre, since screen y grows downwards.
		float r = hsv[1] * radius;
		canvas.drawCircle(cx + (float) (Math.cos(a) * r), cy + (float) (Math.sin(a) * r),
				markPaint.getStrokeWidth() * 2, markPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - cx, dy = event.getY() - cy;
		float dist = (float) Math.hypot(dx, dy);
		int action = event.getActionMasked();
		// A press outside the wheel is not taken; a drag that starts inside may leave it, and then
		// the saturation is clamped to 1.
		if (radius <= 0 || (action == MotionEvent.ACTION_DOWN && dist > radius)) {
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// screen y grows downwards, so the angle runs clockwise like the sweep gradient
			float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
			// atan2 gives -180 to 180 degrees; adding 360 and taking % 360 maps, e.g., -90
			// (straight above the centre) to 270.
			setColor(Color.HSVToColor(new float[]{(hue + 360f) % 360f, Math.min(dist / radius, 1f), 1f}));
		}
		return true;
	}
}

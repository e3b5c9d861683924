/*
 * Stand-in for the LoopView wheel library (com.weigan.loopview), which Maven Central does not
 * serve. Written from its callers in this project; only the members they use. A vertical wheel of
 * text rows that wraps around: dragging or flinging moves the selection, a tap on a row brings it
 * to the middle; the listener hears selections made by touch, not by setCurrentPosition.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private final int touchSlop;
    private List<String> items = new ArrayList<>();
    private int selected;
    private float offset, downY, lastY;
    private boolean dragging;
    private VelocityTracker tracker;
    private OnItemSelectedListener listener;
    private OnItemScrollListener scrollListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = paint.getTextSize() * 2;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        selected = wrap(selected);
        invalidate();
    }

    public void setInitPosition(int position) {
        setCurrentPosition(position);
    }

    public void setCurrentPosition(int position) {
        selected = wrap(position);
        offset = 0;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnItemScrollListener(OnItemScrollListener listener) {
        this.scrollListener = listener;
    }

    private int wrap(int i) {
        int n = items.size();
        return n == 0 ? 0 : ((i % n) + n) % n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    /**
     * Rows are drawn flat and fade with distance from the middle, while the LoopView library draws
     * them on a curved, wheel-like surface.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            float y = centerY + k * itemHeight + offset;
            float dist = Math.min(Math.abs(y - centerY) / (itemHeight * half), 1f);
            paint.setColor(dist < 0.5f / half ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * (1f - dist * 0.7f)));
            canvas.drawText(items.get(wrap(selected + k)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        float y = event.getY();
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += y - lastY;
                lastY = y;
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    if (scrollListener != null) {
                        scrollListener.onItemScrollStateChanged(this, 1, selected, 0, 0);
                    }
                }
                if (dragging && scrollListener != null) {
                    scrollListener.onItemScrolling(this, (int) offset, selected, (int) (getHeight() / 2f - itemHeight / 2 + offset));
                }
                invalidate();
                return true;
            // On release the new row is drawn at rest at once, with no coasting or settling
            // animation, unlike the library, which scrolls the wheel smoothly to its final item
            // after a fling or drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                float vy = tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                int steps;
                if (dragging) {
                    // rows move down with the finger, bringing earlier items to the middle; a
                    // fling coasts on for a tenth of a second
                    steps = -Math.round((offset + vy * 0.1f) / itemHeight);
                } else {
                    steps = event.getActionMasked() == MotionEvent.ACTION_UP ? Math.round((y - getHeight() / 2f) / itemHeight) : 0;
                }
                int from = selected;
                selected = wrap(selected + steps);
                offset = 0;
                invalidate();
                if (dragging && scrollListener != null) {
                    scrollListener.onItemScrollStateChanged(this, 0, from, (int) vy, steps);
                }
                dragging = false;
                if (steps != 0 && listener != null) {
                    listener.onItemSelected(selected);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Slide-to-confirm control: a rounded track with a circular thumb that follows a drag only when
 * the drag starts on the thumb. While dragging, onSlide reports progress as a fraction from 0 to
 * 100 and an alpha from 255 to 0. On release or cancel, the thumb snaps to the end if it reached
 * the end, otherwise back to the start, and onToggle reports side 1 or 0. reset lets other code
 * return the thumb to the start.
 */
package com.ixlarex.xddiandong.utils.slidetogglelib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：按住圆形滑块向右拖到尽头松手触发 side=1，中途松手滑块回到起点并触发 side=0
 */
public class SlideToggleView extends View {
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ranges over 0..maxX. The thumb's diameter equals the view height, so maxX is width minus
     * height.
     */
    private float thumbX;//滑块离起点的距离
    private float downX;
    private boolean dragging;
    private SlideToggleListener listener;

    public SlideToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x66000000);
        thumbPaint.setColor(Color.WHITE);
    }

    public interface SlideToggleListener {
        void onToggle(SlideToggleView view, int side);

        void onSlide(SlideToggleView view, int side, int alpha, int fraction);
    }

    public void setSlideToggleListener(SlideToggleListener listener) {
        this.listener = listener;
    }

    /** 滑块回到起点 */
    public void reset() {
        thumbX = 0;
        dragging = false;
        invalidate();
    }

    private float maxX() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, trackPaint);
        canvas.drawCircle(thumbX + r, r, r * 0.85f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = event.getX() >= thumbX && event.getX() <= thumbX + getHeight();
                // Stores the finger's offset within the thumb so the thumb does not jump to the
                // finger.
                downX = event.getX() - thumbX;
                // A touch that starts off the thumb returns false, so the rest of that gesture is
                // not delivered here.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    thumbX = Math.max(0, Math.min(maxX(), event.getX() - downX));
                    // With width 300 and height 60, maxX is 240, so thumbX 120 gives fraction 50
                    // and alpha 127. A zero-length track counts as fully slid, and onSlide always
                    // passes side 0.
                    int fraction = maxX() == 0 ? 100 : (int) (thumbX * 100 / maxX());
                    if (listener != null) {
                        listener.onSlide(this, 0, 255 * (100 - fraction) / 100, fraction);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                // Only reaching the very end counts: at 239 of 240 the thumb snaps back to 0.
                int side = thumbX >= maxX() ? 1 : 0;
                thumbX = side == 1 ? maxX() : 0;
                invalidate();
                if (listener != null) {
                    listener.onToggle(this, side);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Shows progress as a grey pie: setProgress turns progress/max into whole degrees and posts a
 * redraw, and onDraw strokes an oval filling the view, then fills a wedge starting at the top and
 * running clockwise.
 */
package com.ixlarex.xddiandong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {

    private Paint paint;
    private RectF arcRect;
    private int sweepAngle;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        arcRect = new RectF();
    }

    public void setProgress(int progress, int max) {
        // 25 of 100 gives 0.25 and 90 degrees; the int cast drops any fraction.
        float p = progress * 1.0f / max;
        sweepAngle = (int) (360 * p);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        int height = getHeight();
        int width = getWidth();
        arcRect.set(0, 0, width, height);

        paint.setStyle(Paint.Style.STROKE);// 空心
        c.drawOval(arcRect, paint);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);// 实心
        // -90 degrees is the top; useCenter true closes the arc through the centre into a wedge.
        c.drawArc(arcRect, -90, sweepAngle, true, paint);
    }
}

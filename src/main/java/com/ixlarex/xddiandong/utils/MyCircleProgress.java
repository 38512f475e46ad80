/*
 * Draws a ring progress indicator: a gray full circle with a red arc over it that sweeps clockwise
 * from the bottom. setProgress clamps the target and starts a linear two-second animation from 0
 * to it. Each animation frame stores the value in progress and requests a redraw, and onDraw turns
 * progress into the arc's sweep angle. All sizes come from the measured width alone.
 */
package com.ixlarex.xddiandong.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixlarex.xddiandong.R;

public class MyCircleProgress extends View {
    /**
     * Current animated value, from 0 up to maxProgress; onDraw maps it to degrees of sweep.
     */
    private float progress = 0;
    private int maxProgress = 100;
    private float strokeWidth = 5;
    private Paint paint = new Paint();
    // 画圆弧所在的矩形区域
    private RectF arcBounds;
    private Rect textBounds;
    private ValueAnimator animator;
    private float viewSize;

    public MyCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleProgress(Context context, AttributeSet attrs, int attribute) {
        super(context, attrs, attribute);
        paint.setAntiAlias(true);
        arcBounds = new RectF();
        textBounds = new Rect();
        //允许调用onDraw
        setWillNotDraw(false);
    }

    private void startAnimation(float endValue) {
        // Every run starts from 0, whatever value was shown before.
        animator = ObjectAnimator.ofFloat(0, endValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                progress = (float) animator.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.setStartDelay(100);
        animator.setDuration(2000);  // 设置动画的时长
        animator.setInterpolator(new LinearInterpolator());  // 设置成线性
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.gray));
        // The gray circle's radius is half the width minus the stroke; a width of 100 and a stroke
        // of 5 give center 50 and radius 45.
        float tempSize = viewSize / 2;
        canvas.drawCircle(tempSize,tempSize, tempSize -strokeWidth , paint);

        // Start angle 90 is the bottom because Android angles run clockwise from three o'clock;
        // progress 25 of 100 sweeps 90 degrees, ending at the left side.
        paint.setColor(getResources().getColor(R.color.red));
        // 在弧形所在的区域内画圆弧
        arcBounds.set(strokeWidth, strokeWidth, viewSize - strokeWidth, viewSize - strokeWidth);
        // 直接绘制弧形
        canvas.drawArc(arcBounds, 90, 360 * progress / maxProgress, false, paint);

        // A run that reaches maxProgress is drawn full once, then reset to 0 and redrawn empty.
        if (360 * progress / maxProgress >= 360){
            //满一圈后进度归零并重绘
            progress = 0;
            postInvalidate();
        }

        // 绘制文字
        paint.setStrokeWidth(0);
        paint.setTextSize(1.0f);
        String text = "";
        paint.getTextBounds(text, 0, text.length(), textBounds);
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawText(text, tempSize - textBounds.width() / 2,
                tempSize + textBounds.height() / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewSize = getMeasuredWidth();
    }

    /**
     * Negative values throw, and values above maxProgress are clamped, so 150 becomes 100; each
     * call builds a new animator.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress should not be less than 0");
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        startAnimation(progress);
    }

}

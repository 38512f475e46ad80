/*
 * Fills the view's background with one color and draws a filled circle centered in the view, sized
 * to fit inside the padding. Both colors come from XML attributes, and the circle's geometry is
 * recomputed on every measure pass.
 */
package com.ixlarex.xddiandong.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlarex.xddiandong.R;

import app.res.attrs.ViewAttrs;

public class cicle extends View {
  private int backgroundColor;
  private int circleColor;
  private int centerX;
  private int centerY;
  private int radius;
  private int paddingTop;
  private int paddingLeft;
  private int paddingRight;
  private int paddingBottom;
  private Paint paint = new Paint();

  public cicle(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray array = context.obtainStyledAttributes(attrs, ViewAttrs.circleAttrs);
    // When the attributes are absent, the circle defaults to opaque black and the background to
    // opaque white.
    circleColor = array.getColor(R.styleable.cicle_cicleCircleColor, 0xFF000000);
    backgroundColor = array.getColor(R.styleable.cicle_cicleBackgroundColor, 0xFFFFFFFF);
    array.recycle();//回收内存

    paint.setAntiAlias(true);//抗锯齿/边缘平滑
    paint.setStyle(Paint.Style.FILL);//风格设置为实心
    paint.setColor(circleColor);//设置画笔颜色

    // Padding is read only once, here, so later padding changes do not affect the radius.
    paddingTop = getPaddingTop();
    paddingLeft = getPaddingLeft();
    paddingRight = getPaddingRight();
    paddingBottom = getPaddingBottom();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(backgroundColor);//画布背景颜色
    canvas.drawCircle(centerX, centerY, radius, paint);//绘制圆形
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The center is the middle of the full view, not of the padded area; at 200 by 100 with 10
    // padding on each side, the center is (100, 50) and the radius is min(180, 80) / 2 = 40.
    centerX = getMeasuredWidth() / 2;
    centerY = getMeasuredHeight() / 2;
    // 半径取去掉内边距后的宽高较小值的一半
    radius = Math.min(getMeasuredWidth() - paddingLeft - paddingRight,
        getMeasuredHeight() - paddingTop - paddingBottom) / 2;
  }

  /**
   * Only the paint changes; the new color appears on the next draw, which this method does not
   * request.
   */
  public void setCircleColor(int color) {
    paint.setColor(color);
  }
}

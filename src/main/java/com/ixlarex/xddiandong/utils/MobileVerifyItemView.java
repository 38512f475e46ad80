/*
 * One cell of a code-entry row. It draws a bordered box with the cell's text centred inside, and
 * the border colour shows whether this is the current cell. Callers change state through setText
 * and setFocus, and each of them triggers a redraw.
 */
package com.ixlarex.xddiandong.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 验证码输入框中的一格：方框里画一个数字，当前输入位置的方框高亮
 */
public class MobileVerifyItemView extends View {
    private String text = "";
    private boolean focus;
    private Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MobileVerifyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        // Null is stored as an empty string so onDraw always has a string to draw.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the box by half the stroke width keeps the whole border inside the view
        // bounds.
        float half = boxPaint.getStrokeWidth() / 2;
        boxPaint.setColor(focus ? 0xFF2196F3 : Color.LTGRAY);
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, boxPaint);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // far enough to centre the glyphs vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}

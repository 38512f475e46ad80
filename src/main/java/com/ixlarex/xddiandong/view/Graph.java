/*
 * Draws a chart whose size and position come only from the screen width: two axes with arrowheads,
 * tick marks labelled 30 to 80 on Y and 1 to 14 on X, text labels, and, once setCurve has supplied
 * values, a quadratic curve with two dashed guide lines meeting at its end point. initLayout fixes
 * the origin and the pixels per unit once, setCurve stores the values and requests a redraw, and
 * onDraw maps data to pixels as origin.x + x*xStep across and origin.y - y*yStep up.
 */
package com.ixlarex.xddiandong.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.ixlarex.xddiandong.utils.DensityUtil;

@SuppressLint("DrawAllocation")
public class Graph extends View {
	/**
	 * Pixel position where the axes meet, at (screenWidth/5, screenWidth*3/5).
	 */
	private Point origin;
	private int screenWidth;
	
	/**
	 * Curve values in data units, all zero until setCurve is called.
	 */
	private float endX;
	private float endY;
    private float controlY;
    private float valueY;
    private float xStep;
    private float yStep;
    
	public Graph(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	private void initLayout() {
		//禁用硬件加速
		setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		//计算每单位的长度
		WindowManager manager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		origin = new Point();
		origin.set(screenWidth/5, screenWidth*3/5);
		// Both divisions run in int before the float assignment, so the steps are whole pixels: on
		// a 1080-pixel-wide screen, (648-35)/15 gives 40 and (432-35)/80 gives 4.
		xStep = (screenWidth*3/5-35)/15;
		yStep = (screenWidth*2/5-35)/80;
	}
	/** The curve from (0, valueY) to (endX, endY), pulled towards controlY; the guide lines meet at its end. */
	public void setCurve(float valueY, float controlY, float endX, float endY) {
		this.valueY = valueY;
		this.controlY = controlY;
		this.endX = endX;
		this.endY = endY;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setStrokeWidth(3);
		p.setAntiAlias(true);
		p.setColor(Color.rgb(64, 160, 255));
		//绘制主坐标系
		//绘制Y坐标轴
		canvas.drawLine(screenWidth/5, screenWidth/5, screenWidth/5, screenWidth*3/5, p);
		//绘制X坐标轴
		canvas.drawLine(screenWidth/5, screenWidth*3/5, screenWidth*4/5, screenWidth*3/5, p);
		//绘制Y轴箭头
		canvas.drawLine(screenWidth/5, screenWidth/5, screenWidth/5-15, screenWidth/5+15, p);
		canvas.drawLine(screenWidth/5, screenWidth/5, screenWidth/5+15, screenWidth/5+15, p);
		//绘制X轴箭头
		canvas.drawLine(screenWidth*4/5, screenWidth*3/5, screenWidth*4/5-15, screenWidth*3/5-15, p);
		canvas.drawLine(screenWidth*4/5, screenWidth*3/5, screenWidth*4/5-15, screenWidth*3/5+15, p);
		//绘制Y轴标尺
		for (int i = 3; i < 9; i++) {
			// Ticks at 30, 40 up to 80 units above the origin, each reaching 7 pixels right of the
			// Y axis.
			canvas.drawLine(screenWidth/5, origin.y-i*10*yStep, screenWidth/5+7, origin.y-i*10*yStep, p);
			canvas.drawText(i*10+"", screenWidth/5-25, origin.y-i*10*yStep+5, p);
		}
		//绘制X轴标尺
		for (int i = 1; i < 15; i++) {
			canvas.drawLine(origin.x+i*xStep, screenWidth*3/5, origin.x+i*xStep, screenWidth*3/5-7, p);
			canvas.drawText(i+"", origin.x+i*xStep-5, screenWidth*3/5+30, p);
		}
		
		//绘制标尺内曲线
		if (valueY>=0&&endY>=0&&endX>0) {
			p.setStyle(Paint.Style.STROKE);
			Path path = new Path();
			path.moveTo(origin.x, origin.y-valueY*yStep);
			// The control point is halfway along X at height controlY, so the curve bends towards
			// controlY without, in general, reaching it.
			path.quadTo(origin.x+endX*xStep/2, origin.y-controlY*yStep, origin.x+endX*xStep, origin.y-endY*yStep);
			canvas.drawPath(path, p);
		}
		
		//绘制坐标系外的文字
		p.reset();
		p.setColor(Color.rgb(64, 160, 255));
		p.setAntiAlias(true);
		p.setTextSize(DensityUtil.dpToPx(this.getContext(), 20));
		p.setStrokeWidth(10);
		canvas.drawText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u037c",screenWidth/3,screenWidth/5-40, p);

		p.reset();
		p.setColor(Color.rgb(64, 160, 255));
		p.setAntiAlias(true);
		p.setTextSize(DensityUtil.dpToPx(this.getContext(), 10));
		p.setStrokeWidth(5);
		canvas.drawText("\ufffd\ufffd\u0479/v",screenWidth/5-25,screenWidth/5-10, p);
		canvas.drawText("Y", screenWidth/5-25, screenWidth/5+40, p);
		canvas.drawText("O", screenWidth/5-20, screenWidth*3/5+20, p);
		canvas.drawText("X", screenWidth*4/5-40, screenWidth*3/5+30, p);
		canvas.drawText("\u02b1\ufffd\ufffd/h",screenWidth*4/5+10, screenWidth*3/5+5, p);
		
		//绘制辅助线,类型为虚线
		p.reset();
		p.setColor(Color.rgb(64, 160, 255));
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);
		p.setPathEffect(new DashPathEffect(new float[]{4,4,4,4},0));
		//辅助线1
		canvas.drawLine(origin.x, origin.y-endY*yStep, origin.x+endX*xStep, origin.y-endY*yStep, p);
		//辅助线2
		canvas.drawLine(origin.x+endX*xStep, origin.y- endY*yStep, origin.x+endX*xStep, origin.y, p);
	}
	
	
}

/*
 * Turns the text of each EditText child white as it passes through any of the three addView
 * overloads overridden here, after the normal NumberPicker handling; other child types are left as
 * they are.
 */
package com.ixlarex.xddiandong.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 将picker的显示数字设置为白色
	 * @param view
	 */
	public void makeTextWhite(View view) {
		// Any other view, or null, fails the instanceof test and is skipped.
		if (view instanceof EditText) {
			((EditText)view).setTextColor(Color.WHITE);
		}
	}
	@Override
	public void addView(View child) {
		super.addView(child);
		makeTextWhite(child);
	}
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		makeTextWhite(child);
	}
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		makeTextWhite(child);
	}
}

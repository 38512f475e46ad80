/*
 * Lets a ScrollView's first child follow the finger by half the drag distance while the view sits
 * at its top or bottom, then slide back on release. onFinishInflate takes the first child, and
 * onTouchEvent hands each event to handleTouch before the normal ScrollView handling. originalRect
 * keeps the child's bounds from before the edge drag; while it is non-empty a restore is due, and
 * restoreLayout empties it.
 */
package com.ixlarex.xddiandong.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 自定义可以"弹回"的ScrollView
 *
 */
public class MyScrollView extends ScrollView { 
    // 对需要进行回弹ScrollView封装的View 
    private View contentView; 
    // 在Touch事件中用到的触发点 
    private float lastY = -1; 
    // 第一次触摸的触发点 
    private boolean isFirstMove = true; 
    // 判断是否正在滚动，与Touch操作事件相关 
    private boolean isTouching = false; 
    // 记录原始的位置属性 
    private Rect originalRect = new Rect(); 
    
    public MyScrollView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	isFirstMove= true;
    }

    /** 
     * 恢复View 
     * 用TranslateAnimation将控件移回原位置 
     */ 
    public void restoreLayout() {
    	// Deltas are relative to the restored layout: with originalRect.top 0 and the child
    	// dragged to top 60, the child is drawn moving from 60 pixels down back to 0 over 300 ms.
    	TranslateAnimation anim = new TranslateAnimation(0, 0,  
                contentView.getTop(), originalRect.top); 
	   	anim.setDuration(300);
	    anim.setRepeatMode(Animation.REVERSE); 
	        
	   	contentView.startAnimation(anim); 
	   	  
	   	// The layout snaps back at once; only the animation shows the slide.
	   	contentView.layout(originalRect.left, originalRect.top, originalRect.right, 
	                originalRect.bottom); 
	   	originalRect.setEmpty(); 
    }
    /**
     * 处理触摸事件，实现拖拽回弹效果
     * @param ev
     */
    public void handleTouch(MotionEvent ev) {
    	switch (ev.getAction()) { 
        case MotionEvent.ACTION_DOWN: 
            // 记录下当前的touch事件产生的地方 
            lastY = ev.getY(); 
            isTouching = true; 
            break; 
    	case MotionEvent.ACTION_MOVE: 
            if (!isTouching) { 
                return ; 
            } 
            // 记录第一次触摸的地方 
            if (isFirstMove) { 
                isFirstMove = false; 
                lastY = ev.getY(); 
            } 
            // 当前移动的地方 
            float currentY = ev.getY(); 
            // 计算差值，距离，向上的时候为正 
            int dist = (int) (lastY - currentY); 
            
            lastY = currentY; 
            // 当ScrollView滚动到顶部或底部的时候，拖拽的时候进行整体的移动 
            if (isAtEdge()) { 
                // 记录View的初始Rect位置 
                if (originalRect.isEmpty()) { 
                    // Recorded only while empty, so the restore returns to the position from
                    // before the drag.
                    originalRect.set(contentView.getLeft(), contentView.getTop(), contentView 
                            .getRight(), contentView.getBottom()); 
                } 
                // 控件随拖拽移动一半的距离 
                contentView.layout(contentView.getLeft(), contentView.getTop() - dist / 2,  
                        contentView.getRight(), contentView.getBottom() - dist / 2); 
            } 
            break; 

        case MotionEvent.ACTION_UP: 
            // 效果实现 
            if (needsRestore()) {
            	restoreLayout(); 
            } 
            // 拖拽结束 
            isTouching = false; 
            break; 
        default: 
            break; 
		}
    }
    // 根据控件Rect是否为空判断是否需要回弹 
    public boolean needsRestore() { 
    	return !originalRect.isEmpty(); 
    }
    /**
     * A 2000-pixel child in an 800-pixel view is at an edge at scrollY 0 or 1200; a child shorter
     * than the view only matches at 0.
     */
    public boolean isAtEdge() { 
        int measureHeight = contentView.getMeasuredHeight(); 
        int height = getHeight(); 
        int scrolledy = getScrollY(); 
        // 判断是否滚动到最顶部或最底部 
        return scrolledy == 0 || scrolledy == measureHeight - height; 
    }

	@Override
	protected void onFinishInflate() { 
        if (getChildCount() > 0) { 
            contentView = getChildAt(0); 
        }
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a child there is nothing to move, so only ScrollView handles the event.
        if (contentView != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }
   
}

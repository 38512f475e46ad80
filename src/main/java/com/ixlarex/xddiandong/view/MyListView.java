/*
 * Extends ListView with a pull-to-refresh header. init inflates the header layout, measures it and
 * hides it with a top padding of minus its height before adding it as a list header. onScroll
 * keeps the first visible position so onTouchEvent tracks a drag only while the list is at its
 * top, moving a state among PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING and DONE by comparing
 * the drag distance with 200 pixels; changeHeaderViewByState then sets the header's text, progress
 * bar and padding. Releasing past the threshold starts REFRESHING and calls the listener, and the
 * header stays open until finishRefresh.
 */
package com.ixlarex.xddiandong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlarex.xddiandong.R;

/**
 * 实现ListView下拉刷新
 *
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener
{
	private final String logTag = MyListView.class.getSimpleName();
	//记录状态
	private final static int RELEASE_TO_REFRESH=0;
	private final static int PULL_TO_REFRESH=1;
	private final static int REFRESHING=2;
	private final static int DONE=3;
	private LayoutInflater inflater;
	
	private LinearLayout headView;
	private TextView tipsView;
	private ProgressBar progressBar;
	//箭头向上动画
	private RotateAnimation flipUpAnim;
	//箭头向下动画
	private RotateAnimation flipDownAnim;
	
	private int headWidth;
	private int headHeight;
	//headView当前状态
	private int state=PULL_TO_REFRESH;
	private int downY=0;
	private int startY;
	private boolean isRecorded;
	
	//刷新监听器
	public OnRefreshListener refreshListener;
	
	private boolean isBack;
	/**
	 * Reported by onScroll; 0 means the header row added in init is at the top.
	 */
	private int firstVisibleItem;
	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * 功能：初始化MyListView，加载list_head.xml作为headView
	 * @param context 
	 */
	private void init(Context context)
	{
		this.inflater=LayoutInflater.from(context);
		headView= (LinearLayout) inflater.inflate(R.layout.list_head, null);
		//得到进度条与文字
		progressBar=(ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsView=(TextView) headView.findViewById(R.id.head_tipsTextView);
		
		// The header has not been laid out yet, so it must be measured here for getMeasuredHeight
		// to give its size.
		measureView(headView);
		//得到headView的大小并将其隐藏
		headHeight=headView.getMeasuredHeight();
		headWidth=headView.getMeasuredWidth();
		
		// A top padding of minus the full height pushes the whole header out of view.
		headView.setPadding(0, -1*headHeight, 0, 0);
		headView.invalidate();
		Log.v(logTag, "init() - width:"+headWidth+" height:"+headHeight);
		
		this.addHeaderView(headView);
		this.setOnScrollListener(this);
		
		//instance动画效果
		flipUpAnim=new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF,0.5f, 
				RotateAnimation.RELATIVE_TO_SELF,0.5f);  
		flipUpAnim.setInterpolator(new LinearInterpolator());
        flipUpAnim.setDuration(250);  
        flipUpAnim.setFillAfter(true);  
             
        flipDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnim.setInterpolator(new LinearInterpolator());
        flipDownAnim.setDuration(250);
        flipDownAnim.setFillAfter(true);
	}
	/**
	 * 功能：测量子View的大小
	 * @param child
	 */
	private void measureView(View child)  
    {  
        ViewGroup.LayoutParams params = child.getLayoutParams();  
        if(params == null)  
        {  
            // The header was inflated without a parent, so it may have no layout params; default
            // to full width and content height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
        }  
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0+0, params.width);  
        int lpHeight = params.height;  
        int childHeightSpec;  
        // MATCH_PARENT and WRAP_CONTENT are negative, so both fall to UNSPECIFIED and the header
        // takes its natural height.
        if(lpHeight > 0)  
        {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);  
        }  
        else  
        {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        }  
        child.measure(childWidthSpec, childHeightSpec);  
    }

	/**
	 * 功能：根据当前状态更新headView
	 */
	private void changeHeaderViewByState()
	{
		// The two pull states change only the text, since their padding follows the finger in
		// onTouchEvent; REFRESHING opens the header fully and DONE hides it again.
		switch (state)
		{
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsView.setVisibility(View.VISIBLE);
			tipsView.setText("松开刷新");
			
			Log.v(logTag, "changeHeaderViewByState() - 当前状态，松开刷新");
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsView.setVisibility(View.VISIBLE);
			
			if (isBack)
			{
				isBack=false;
			}
			tipsView.setText("下拉刷新");
			Log.v(logTag, "changeHeaderViewByState() - 当前状态，下拉刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			
			headView.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			tipsView.setText("正在刷新...");
			Log.v(logTag, "changeHeaderViewByState() - 当前状态,正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -1*headHeight, 0, 0);
			headView.invalidate();
			progressBar.setVisibility(View.GONE);
			tipsView.setText(R.string.pull_to_refresh);
			Log.v(logTag, "changeHeaderViewByState() - 当前状态，done");
			break;
		}
	}
	
	
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	//滚动时调用
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		this.firstVisibleItem=firstVisibleItem;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only with the list at its top; otherwise ACTION_MOVE may start it
			// later once the top is reached.
			if (firstVisibleItem==0&&!isRecorded)
			{
				startY=(int) ev.getY();
				downY=(int) ev.getY();
				Log.v(logTag, "onTouchEvent() - downY:"+downY);
				isRecorded=true;
				Log.v(logTag, "在down时候记录当前位置‘");
			}
			break;
		case MotionEvent.ACTION_UP:
			// A short pull just hides the header, a long one refreshes; the second check never
			// sees the DONE just set by the first.
			if (state!=REFRESHING)
			{
				if (state==PULL_TO_REFRESH)
				{
					state=DONE;
					changeHeaderViewByState();
					Log.v(logTag, "onTouchEvent() - 由下拉刷新状态，到done状态");
				}
				if (state==RELEASE_TO_REFRESH)
				{
					state=REFRESHING;
					//更新header状态
					changeHeaderViewByState();
					callRefresh();
					Log.v(logTag, "onTouchEvent() - 由松开刷新状态，到done状态");
				}
			}
			isRecorded=false;
			isBack=false;
			
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY=(int) ev.getY();
			
			if (!isRecorded&&firstVisibleItem==0)
			{
				Log.v(logTag, "onTouchEvent() - 在move时候记录下位置");
				isRecorded=true;
				startY=tempY;
			}
			// With startY 100, moving to 350 gives 250, at least 200, so PULL_TO_REFRESH becomes
			// RELEASE_TO_REFRESH; back at 250 the distance is 150 and the state returns to
			// PULL_TO_REFRESH; at 100 or above it becomes DONE. The checks run in sequence, so
			// DONE can turn into PULL_TO_REFRESH in the same event. Nothing changes while
			// REFRESHING.
			if (state!=REFRESHING&&isRecorded)
			{
				//可以松开刷新状态
				if (state==RELEASE_TO_REFRESH)
				{
					
					
					if (tempY-startY<200&&tempY-startY>0)
					{
						state=PULL_TO_REFRESH;
						changeHeaderViewByState();
						Log.v(logTag, "onTouchEvent() - 由松开刷新状态转变到下拉刷新状态");
						
					}else if (tempY-startY<=0)
					{
						//由松开刷新状态转变到done状态
						state=DONE;
						changeHeaderViewByState();
						Log.v(logTag, "onTouchEvent() - 由松开刷新状态转变到done状态");
					}
				} 
				//未到达刷新状态
				if (state==PULL_TO_REFRESH)
				{
					if (tempY-startY>=200)
					{
						state=RELEASE_TO_REFRESH;
						isBack=true;
						changeHeaderViewByState();
						Log.v(logTag, "由done或者下拉刷新状态转变到松开刷新");
					}else if (tempY-startY<=0)
					{
						state=DONE;
						changeHeaderViewByState();
						Log.v(logTag, "由DOne或者下拉刷新状态转变到done状态");
					}
					
					
				}
				// done状态下继续下拉时转为下拉刷新状态
				if (state==DONE)
				{
					if (tempY-startY>0)
					{
						state=PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}
				// 根据拉动距离更新headView的位置
				if(state== PULL_TO_REFRESH) {  
					headView.setPadding(0, -1*headHeight+(tempY-startY), 0, 0);  
                    headView.invalidate();  
                }  
				if (state==RELEASE_TO_REFRESH)
				{
					headView.setPadding(0, tempY-startY-headHeight, 0, 0);
					headView.invalidate();
				}
			}
			break;
		}
		// Every event also reaches ListView, so the list keeps scrolling normally.
		return super.onTouchEvent(ev);
	}
	
	
	
	//定义监听器接口
	/**
	 * 监听器回调方法接口
	 *
	 */
	public interface OnRefreshListener
	{
		public void onRefresh();
	}
	
	public interface RefreshListener extends OnRefreshListener {}

	/**
	 * Must be called when refresh work ends; until then the state stays REFRESHING, so drags and
	 * releases are ignored and the header stays open.
	 */
	public void finishRefresh()
	{
		state=DONE;
		changeHeaderViewByState();
	}

	public void setonRefreshListener(OnRefreshListener listener)
	{
		// Replaces any earlier listener; null is allowed, as callRefresh checks for it.
		refreshListener=listener;
	}
	private void callRefresh()
	{
		if (refreshListener!=null)
		{
			refreshListener.onRefresh();
		}
	}
}

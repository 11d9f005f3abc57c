/*
 * Turns each list row into a swipeable item that slides left to reveal a right-hand menu of
 * mRightViewWidth pixels. A touch goes down through onInterceptTouchEvent, which records the start
 * point and the row under it, and then through onTouchEvent, which settles the gesture's
 * direction, drags the row with scrollTo and, on release, opens or closes it. Opening and closing
 * are animated by MoveHandler in 10 ms steps. The shared Constant.allowPullToRefresh and
 * Constant.allowViewpager flags are switched off during a drag so that enclosing refresh and pager
 * views stay still. Scroll-state changes are routed to this view itself, and it passes only the
 * idle state on to a ZOnScrollStateChangedListener.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanbetro.tv.Carcam.common.constants.Constant;

public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

	private final String TAG = "SwipeListView";
    /**
     * mCurrentItemView is the row under the latest ACTION_DOWN; mPreItemView is the row under the
     * down before it, so later code can tell whether the same row was touched again.
     */
    private View mCurrentItemView;
    private View mPreItemView;
    /**
     * null means the direction of the current gesture is still undecided; it is reset on every
     * ACTION_DOWN and set once by judgeScrollDirection.
     */
    private Boolean mIsHorizontal; // 是否为水平滑动
    /**
     * Pixels a row scrolls to when it opens; half of it is also the swipe distance needed to open
     * a row on release.
     */
    private int mRightViewWidth = 300; // 右侧菜单宽度
    private float mFirstX; // 首次按下的X坐标
    private float mFirstY; // 首次按下的Y坐标

    /**
     * A single flag for the whole list, so only one row is tracked as open, and that row is
     * reached through mPreItemView or mCurrentItemView.
     */
    private boolean mIsShown; // 右侧菜单是否正在展示

    /**
     * Each animation step moves a row by distance * mDurationStep / mDuration pixels, so an open
     * or close takes about ten steps.
     */
    private final int mDuration = 100; // 动画总时长（毫秒）
    private final int mDurationStep = 10; // 每一步的时间间隔（毫秒）

    private ZOnScrollStateChangedListener zOnScrollStateChangedListener;
    
    /**
     * With both flags false, gestures that start on header or footer rows get plain ListView
     * handling.
     */
    private boolean mIsFooterCanSwipe = false;
    private boolean mIsHeaderCanSwipe = false;

    /**
     * @param context
     *         上下文
     */
    public SwipeListView(Context context) {
        super(context);
    }

    /**
     * @param context
     *         上下文
     * @param attrs
     *         属性
     */
    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     *         上下文
     * @param attrs
     *         属性
     * @param defStyle
     *         类型
     */
    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float tempX = ev.getX();
        float tempY = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.e(TAG,"onInterceptTouchEvent : ACTION_DOWN");
            mIsHorizontal = null;
            mFirstX = tempX;
            mFirstY = tempY;
            // pointToPosition returns an adapter position, but getChildAt takes a child index, so
            // the first visible position is subtracted; a down outside any row (-1) leaves both
            // row fields unchanged.
            int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
            if (motionPosition >= 0) {
                View currentItemView = getChildAt(motionPosition -
                        getFirstVisiblePosition());
                // Shifting the old current row into mPreItemView lets ACTION_UP and ACTION_MOVE
                // close a row that was opened by an earlier gesture.
                mPreItemView = mCurrentItemView;
                mCurrentItemView = currentItemView;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	Log.e(TAG,"onInterceptTouchEvent : ACTION_UP ：ACTION_CANCEL");
            // While a row is open, releasing on a different row closes it, and so does releasing
            // on the same row left of the menu area; a release inside the menu area of the open
            // row leaves it open.
            if(mIsShown) {
                if(mPreItemView==mCurrentItemView) {                  
                    if(isHitCurItemLeft(tempX)) {
                        System.out.println("1---> hiddenRight"); 
                    	Log.e(TAG,"情况一");
                        hiddenRight(mPreItemView);
                    }
                } else {
                    System.out.println("1---> hiddenRight"); 
                	Log.e(TAG,"情况一");
                    hiddenRight(mPreItemView);
                }                
            }
            break;
        case MotionEvent.ACTION_MOVE:
        	Log.e(TAG,"onInterceptTouchEvent : ACTION_MOVE");
            float dx = tempX - mFirstX;
            float dy = tempY - mFirstY;
            // The gesture is taken from children only when both axes have moved at least 5 px; for
            // example dx = 8, dy = 6 intercepts, while dx = 40, dy = 2 is left to the default
            // check.
            if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
                return true;
            }
            break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHitCurItemLeft(float x) {
        // The menu occupies the rightmost mRightViewWidth pixels; with a width of 1080 and a menu
        // of 300, any x below 780 counts as left of it.
        if (x < this.getWidth() - mRightViewWidth){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs more than 30 px on one axis and more than twice the other axis: dx = 40, dy = 10 is
     * horizontal; dx = 20, dy = 50 is vertical; dx = 40, dy = 25 returns false, so the gesture
     * stays undecided.
     */
    private boolean judgeScrollDirection(float dx, float dy){
        boolean canJudge = true;   
        
        // X轴滑动大于30，且大于Y轴滑动距离的2.0倍，则判定为水平滑动
        if (Math.abs(dx) > 30 && Math.abs(dx) > 2*Math.abs(dy)){
            mIsHorizontal = true;
        }else if(Math.abs(dy) > 30 && Math.abs(dy) > 2*Math.abs(dx)){ // Y轴滑动大于30，且大于X轴滑动距离的2.0倍，则判定为垂直滑动
            mIsHorizontal =  false;
        }else {
            canJudge = false;
        }             
        
        return canJudge;
    }
    
    /**
     * Footer rows take the last getFooterViewsCount() positions; with 21 items and 1 footer,
     * position 20 cannot swipe, while -1 (no row) still can.
     */
    private boolean judgeFooterView(float x, float y) {
        boolean canSwipe = true;
        
        if(!mIsFooterCanSwipe) {
            int pos = pointToPosition((int)x, (int)y);        
            
            if(pos >= getCount()-getFooterViewsCount()) 
                canSwipe = false;        
        }
        
        return canSwipe;
    }
    
    /**
     * With 2 headers, positions 0 and 1 cannot swipe; the pos >= 0 check lets a touch outside any
     * row pass.
     */
    private boolean judgeHeaderView(float x, float y) {
        boolean canSwipe = true;
        
        if(!mIsHeaderCanSwipe) {
            int pos = pointToPosition((int)x, (int)y);        
            
            if(pos >= 0 && pos < getHeaderViewsCount()) 
                canSwipe = false;        
        }
        
        return canSwipe;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumeEvent = false;
        float tempX = ev.getX();
        float tempY = ev.getY();
        // Uses the ACTION_DOWN point rather than the current one, so the whole gesture is judged
        // by the row where it began.
        if(judgeFooterView(mFirstX, mFirstY) && judgeHeaderView(mFirstX, mFirstY)) {            
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG,"onTouch : ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	Log.e(TAG,"onTouch : ACTION_UP : ACTION_CANCEL");
                // Gives the enclosing refresh and pager views back the gestures that ACTION_MOVE
                // blocked.
                Constant.allowPullToRefresh = true;
                Constant.allowViewpager = true;
                clearPressedState();
                if (mIsShown) {
                	Log.e(TAG,"情况四");
                    hiddenRight(mPreItemView);
                }    
    
                // Open or close is chosen only for gestures already judged horizontal; with the
                // default width of 300, a release more than 150 px left of the down point opens
                // the row.
                if (mIsHorizontal != null) {
                    if (mIsHorizontal) {
                        if (mFirstX - tempX > mRightViewWidth / 2) {
                            showRight(mCurrentItemView);
                        } else {
                        	Log.e(TAG,"情况五");
                            // A shorter swipe scrolls the row back closed.
                            hiddenRight(mCurrentItemView);
                        }
    
                        // Passing a cancelled copy to ListView makes it drop its press, click and
                        // scroll tracking for this gesture, so a swipe never fires an item click.
                        MotionEvent obtain = MotionEvent.obtain(ev);
                        obtain.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(obtain);
    
                        consumeEvent = true;
                    }
                }            
                break;
            case MotionEvent.ACTION_MOVE:
                // During a drag, pull-to-refresh is blocked unless the finger is more than 30 px
                // below its start, and the pager may move only on a rightward drag while no row is
                // open.
                Constant.allowPullToRefresh = false;
                float dx = tempX - mFirstX;
                float dy = tempY - mFirstY;
                if(dx > 0f && !mIsShown) {  // 设置是否允许ViewPager滑动 当 右滑动 且 不存在看有滑动Item 允许ViewPager滑动
                    Constant.allowViewpager = true;
                }else {
                    Constant.allowViewpager = false;
                }
                
                if(dy > 30) 
                    Constant.allowPullToRefresh = true;
                
                // 判断是否为水平滑动
                if (mIsHorizontal == null) {
                    // Until the thresholds in judgeScrollDirection are met, nothing is dragged and
                    // the event falls through to ListView.
                    if (!judgeScrollDirection(dx, dy))
                        break;
                }
    
                if (mIsHorizontal) {
                    // item展开时点击任意地方可以关闭
                    if (mIsShown && mPreItemView != mCurrentItemView) {
                    	Log.e(TAG,"情况二");
                        hiddenRight(mPreItemView);
                    }
                    // 同一item已展开时，位移需扣除右侧菜单宽度
                    if (mIsShown && mPreItemView == mCurrentItemView) {
                        // For example, with the row open at 300, dragging right by 100 gives dx =
                        // -200, so the row scrolls to 200 and follows the finger toward closing.
                        dx = dx - mRightViewWidth;
                    }
    
                    // Only leftward offsets inside the menu width move the row: dx = -120 scrolls
                    // it to 120, while dx ≤ -300 or dx ≥ 0 leaves it where it was.
                    if (dx < 0){
                        if (dx > -mRightViewWidth && mCurrentItemView != null){                            
                            mCurrentItemView.scrollTo((int) -dx, 0);
                        }
                    }
    
                    consumeEvent = true;
                } else {
                    // A vertical gesture while a row is open closes that row, and the list still
                    // scrolls through the super call.
                    if (mIsShown) {
                    	Log.e(TAG,"情况三");
                        hiddenRight(mPreItemView);
                    }
                }
                break;
            default:
                break;
            }
            // Events this class did not handle go to ListView so normal scrolling and clicks keep
            // working.
            if (!consumeEvent) {
                consumeEvent = super.onTouchEvent(ev);
            }
        }else {   
            consumeEvent = super.onTouchEvent(ev);
        }
    
        return consumeEvent;
    }

    /**
     * 清空ListView的Item点击效果 Clear Effect of ListView
     */
    private void clearPressedState() {
        if (mCurrentItemView != null) {
            mCurrentItemView.setPressed(false);
            this.setPressed(false);
            // 清空ListView的Item点击效果 Clear Effect of ListView
            refreshDrawableState();
        }
    }

    /**
     * 展示右侧item
     * 
     * @param view
     *         需要展示的item
     */
    private void showRight(View view) {
        // Animates from the row's current scroll offset to mRightViewWidth; mIsShown becomes true
        // right away, before the animation ends.
        if (view != null) {
            Message msg = new MoveHandler().obtainMessage();
            msg.obj = view;
            msg.arg1 = view.getScrollX();
            msg.arg2 = mRightViewWidth;
            msg.sendToTarget();
            mIsShown = true;
        }
    }

    public View getmCurrentItemView() {
        return mCurrentItemView;
    }
    
    /**
     * 隐藏右侧item
     * @param view
     */
    public void hiddenRight(View view) {
    	Log.e(TAG, "hiddenRight");
        // Both the target view and mCurrentItemView must be non-null, so nothing closes before any
        // row has been touched; the animation target is 0.
        if (mCurrentItemView != null && view != null) {
            Message msg = new MoveHandler().obtainMessage();
            msg.obj = view;
            msg.arg1 = view.getScrollX();
            msg.arg2 = 0;
            msg.sendToTarget();
            mIsShown = false;
        }
    }

    /**
     * 移动布局
     */
    @SuppressLint("HandlerLeak")
	class MoveHandler extends Handler {
        int stepX = 0;
        View view;
        int fromX;
        int toX;

        private boolean mIsInAnimation = false;

        private void animatioOver() {
            mIsInAnimation = false;
            stepX = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Pull-to-refresh is blocked while a step runs and allowed again once the step has
            // finished.
            Constant.allowPullToRefresh = false;
            if (stepX == 0) {
                if (mIsInAnimation) {
                    return;
                }

                mIsInAnimation = true;
                view = (View) msg.obj;
                fromX = msg.arg1;
                toX = msg.arg2;
                // The step is (toX - fromX) / 10 after truncation: opening from 0 to 300 gives 30
                // px per 10 ms, and closing from 120 gives -12.
                stepX = (int) (mDurationStep * (toX - fromX) * 1.0 / mDuration);
                if (stepX < 0 && stepX > -1) {
                    stepX = -1;
                } else if (stepX > 0 && stepX < 1) {
                    stepX = 1;
                }
                // Distances under 10 px would truncate to a zero step, so such rows jump straight
                // to the target; for example 5 to 0.
                if (Math.abs(toX - fromX) < 10) {
                	Log.e(TAG, "Just Scroll");
                    view.scrollTo(toX, 0);
                    animatioOver();
                    return;
                }
            }

            fromX += stepX;
            // A step that passes the target is clamped to it. From 120 to 0 with -12, the row
            // reaches 0 on the tenth step, which is not yet past the target, so one more step
            // overshoots to -12, is clamped to 0 and ends the animation.
            boolean isLastStep = (stepX > 0 && fromX > toX)
                    || (stepX < 0 && fromX < toX);
            if (isLastStep) {
                fromX = toX;
            }
            view.scrollTo(fromX, 0);
            invalidate();
            if (!isLastStep) {
                this.sendEmptyMessageDelayed(0, mDurationStep);
            } else {
                animatioOver();
            }
            Constant.allowPullToRefresh = true;
        }
    }

    public interface ZOnScrollStateChangedListener {
        public void onScrollStateChanged(AbsListView view, int scrollState);
    }

    /**
     * A listener given to setOnScrollListener is never stored, so this method is the only way to
     * receive scroll states.
     */
    public void setzOnScrollStateChangedListener(ZOnScrollStateChangedListener zOnScrollStateChangedListener) {
        this.zOnScrollStateChangedListener = zOnScrollStateChangedListener;
        // This view listens itself and forwards the idle state to the listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The argument is ignored, and this view stays its own scroll listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // Only the idle state is passed on; fling and touch-scroll states are dropped.
        case OnScrollListener.SCROLL_STATE_IDLE:
            if (zOnScrollStateChangedListener != null) {
                zOnScrollStateChangedListener.onScrollStateChanged(view, scrollState);
            }
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/**
	 * Changes the open distance, the half-width threshold for opening and the tap area that closes
	 * a row, all at once.
	 */
	public void setRightViewWidth(int mRightViewWidth) {
		this.mRightViewWidth = mRightViewWidth;
	}

    public void setFooterViewCanSwipe(boolean footer) {
        mIsFooterCanSwipe = footer;
    }
    
    public void setHeaderViewCanSwipe(boolean header) {
        mIsHeaderCanSwipe = header;
    }
    
    public void setFooterAndHeaderCanSwipe(boolean footer, boolean header) {
        mIsHeaderCanSwipe = header;
        mIsFooterCanSwipe = footer;
    }
}

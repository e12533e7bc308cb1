/*
 * Horizontal pager: each child is one page, sized to the layout and placed left to right. Dragging
 * moves the scroll offset directly; on release a target page at most one away from the current one
 * is chosen and the Scroller animates there, stepped by computeScroll. mCurScreen holds the page
 * shown or being snapped to, and the listener hears each change.
 */
package com.selrarex.gamepie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Lays its pages side by side, each at the layout's full size, and moves one page per horizontal
 * swipe or fling, snapping with a Scroller.
 */
public class ScrollLayout extends ViewGroup {
    /** 速度超过此值时算作翻页的fling, 单位像素/秒 */
    private static final int SNAP_VELOCITY = 600;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen;
    private int mTouchSlop;
    private float mLastMotionX;
    private boolean mIsBeingDragged;
    private PagerChangeListener pagerChangeListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface PagerChangeListener {
        void pageChange(int pageIndex);
    }

    public void setPagerChangeListener(PagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    /**
     * 添加所有页, 然后显示第0页
     */
    public void addChildView(ArrayList<GridView> views) {
        for (GridView view : views) {
            addView(view);
        }
        // Stops a running snap so its next frame does not overwrite the jump back to page 0.
        mScroller.forceFinished(true);
        mCurScreen = 0;
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i spans i*width to (i+1)*width: with a 480 px wide layout, page 2 sits at 960
            // to 1440.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // With no snap running, the scroll is re-aligned to the current page, so after a resize a
        // whole page still shows.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                // A touch that lands while a snap still animates is taken at once, so the finger
                // can stop the moving pages.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop stay with the child, so taps still reach the page;
                // past the slop the layout takes the gesture.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive difference and raises the scroll offset,
                // bringing the next page in.
                scrollBy((int) (mLastMotionX - x), 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // Pixels per second; positive means the finger moved right, towards the previous
                // page.
                int velocityX = (int) mVelocityTracker.getXVelocity();
                int width = getWidth();
                // Page whose left edge is nearest: width 480 and offset 700 give (700 + 240) / 480
                // = 1.
                int nearest = (getScrollX() + width / 2) / width;
                if (velocityX > SNAP_VELOCITY) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    // 拖过半页才翻页, 一次最多一页
                    snapToScreen(Math.max(mCurScreen - 1, Math.min(nearest, mCurScreen + 1)));
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    private void snapToScreen(int whichScreen) {
        // Clamped to real pages; with no children the upper bound is -1 and the target becomes 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration in milliseconds equals the distance in pixels: a 480 px move takes 480 ms,
        // an aligned page 0.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        invalidate();
        // The listener is called only on a change of page, not when a drag springs back to the
        // same one.
        if (whichScreen != mCurScreen) {
            mCurScreen = whichScreen;
            if (pagerChangeListener != null) {
                pagerChangeListener.pageChange(mCurScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}

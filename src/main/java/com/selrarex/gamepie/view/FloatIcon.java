/*
 * A draggable overlay image that adds itself to the WindowManager as soon as it is constructed,
 * then handles its own touches. A press that moves less than 20 pixels counts as a click and calls
 * onIconClick. A longer drag moves the window under the finger and, on release, snaps it to the
 * left or right screen edge with the matching side icon. Subclasses supply the click action and
 * the four drawables. The position math depends on the gravity already set in the supplied layout
 * params, which this class changes in place.
 */
package com.selrarex.gamepie.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public abstract class FloatIcon extends ImageView {
    /**
     * Touch offset inside the view at ACTION_DOWN; it is subtracted from raw coordinates so the
     * grabbed point stays under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Latest raw touch position, with y reduced by the status bar height.
     */
    private float x;
    private float y;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private boolean isMoving;

    /**
     * Screen size in pixels, captured once in the constructor and used for edge snapping and
     * gravity-relative offsets.
     */
    private int width;
    private int height;

    public FloatIcon(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        super(context);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        this.width = outMetrics.widthPixels;
        this.height = outMetrics.heightPixels;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onIconClick();
            }
        });
        // getIcon and addView run inside this constructor, before subclass field initializers, so
        // getIcon must not rely on subclass fields.
        this.setImageDrawable(getIcon());
        windowManager.addView(this, layoutParams);
    }

    /**
     * 悬浮窗口的图标点击方法
     */
    public abstract void onIconClick();

    /**
     * 悬浮窗口的图标默认显示的图标
     */
    public abstract Drawable getIcon();

    /**
     * 悬浮窗口的图标显示在左边的图标
     */
    public abstract Drawable getLeftIcon();

    /**
     * 悬浮窗口的图标显示在右边的图标
     */
    public abstract Drawable getRightIcon();

    /**
     * 悬浮窗口的图标移动的图标
     */
    public abstract Drawable getMovingIcon();

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        View view = getRootView();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height, so y is measured
        // from below it.
        int statusBarHeight = frame.top;
        this.x = event.getRawX();
        this.y = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                isMoving = false;
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a click only if no drag has begun and the finger stayed
                // within 20 pixels of where it went down.
                if (!isMoving && Math.abs(event.getX() - mTouchStartX) < 20 && Math.abs(event.getY() - mTouchStartY) < 20) {
                    this.performClick();
                } else {
                    // Snap: with width 1080, an x of 400 is below 540, so the icon docks at x 0
                    // with the left icon; an x of 700 docks at x 1080 with the right icon.
                    if (getXValue() < width / 2) {
                        layoutParams.x = 0;
                        this.setImageDrawable(getLeftIcon());
                    } else {
                        layoutParams.x = width;
                        this.setImageDrawable(getRightIcon());
                    }
                    layoutParams.y = getYValue();
                    windowManager.updateViewLayout(this, layoutParams);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once isMoving is set, every later move tracks the finger, even if it comes back
                // within 20 pixels.
                if (isMoving || Math.abs(event.getX() - mTouchStartX) > 20 || Math.abs(event.getY() - mTouchStartY) > 20) {
                    // isMoving is still false on the first move that passes the threshold, so the
                    // moving icon appears from the second move on.
                    if (isMoving) {
                        this.setImageDrawable(getMovingIcon());
                    }
                    updateViewPosition();
                    isMoving = true;
                }
                break;
        }
        // Returning true consumes every event, so clicks come only from the explicit performClick
        // in ACTION_UP.
        return true;
    }

    /**
     * 更新图标的位置方法
     */
    private void updateViewPosition() {
        layoutParams.x = getXValue();
        layoutParams.y = getYValue();
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * 图标在x轴上的坐标
     */
    private int getXValue() {
        // Any gravity not listed below keeps this plain left-based offset.
        int xValue = (int) (x - mTouchStartX);
        if (layoutParams.gravity == (Gravity.TOP | Gravity.LEFT)) {
            xValue = (int) (x - mTouchStartX);
        } else if (layoutParams.gravity == (Gravity.TOP | Gravity.RIGHT)) {
            // With right gravity, window x counts from the right edge, so the offset is mirrored
            // and the view width is subtracted.
            xValue = width - (int) (x - mTouchStartX) - this.getWidth();
        } else if (layoutParams.gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            xValue = (int) (x - mTouchStartX);
        } else if (layoutParams.gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
            xValue = width - (int) (x - mTouchStartX) - this.getWidth();
        } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
            xValue = (int) (x - mTouchStartX);
        } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            xValue = width - (int) (x - mTouchStartX) - this.getWidth();
        }
        return xValue;
    }

    /**
     * 图标在y轴上的坐标
     */
    private int getYValue() {
        int yValue = (int) (y - mTouchStartY);
        if (layoutParams.gravity == (Gravity.TOP | Gravity.LEFT)) {
            yValue = (int) (y - mTouchStartY);
        } else if (layoutParams.gravity == (Gravity.TOP | Gravity.RIGHT)) {
            yValue = (int) (y - mTouchStartY);
        } else if (layoutParams.gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
            // With vertical-center gravity, y is an offset from the middle: on a 1920 screen with
            // a 100 view, a finger offset of 600 gives 600 - 960 + 50 = -310.
            yValue = (int) (y - mTouchStartY) - height / 2 + this.getHeight() / 2;
        } else if (layoutParams.gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
            yValue = (int) (y - mTouchStartY) - height / 2 + this.getHeight() / 2;
        } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
            // With bottom gravity, y counts up from the bottom edge.
            yValue = height - (int) (y - mTouchStartY) - this.getHeight();
        } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            yValue = height - (int) (y - mTouchStartY) - this.getHeight();
        }
        return yValue;
    }
}

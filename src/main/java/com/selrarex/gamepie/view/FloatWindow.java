/*
 * A draggable overlay panel that shows battery level, time and a message marker; it adds itself to
 * the WindowManager with FloatViewLayout parameters as soon as it is constructed. Touches work as
 * in FloatIcon: a press that moves less than 20 pixels calls onWindowClick, and a drag moves the
 * panel and, on release, snaps it to the top or bottom edge. Every visibility change goes through
 * the setVisibility override, which hides the message marker and keeps the panel invisible unless
 * the FLOAT_VIEW preference is true. FloatView forwards its refresh calls to the public refresh
 * methods here.
 */
package com.selrarex.gamepie.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrarex.gamepie.R;
import com.selrarex.gamepie.storage.file.SystemConfig;
import com.selrarex.gamepie.utils.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class FloatWindow extends RelativeLayout {
    /**
     * Touch offset inside the view at ACTION_DOWN; it is subtracted from raw coordinates so the
     * grabbed point stays under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;
    private View view;
    private ProgressBar mProgressBar;
    private TextView timeText;
    private Context context;
    private ImageView message;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private boolean isMoving;

    /**
     * Screen size in pixels, refreshed on configuration change so that snapping follows rotation.
     */
    private int width;
    private int height;

    public FloatWindow(Context context, WindowManager windowManager) {
        super(context);
        this.context = context;
        view = inflate(context, R.layout.float_view_layout, null);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        this.height = outMetrics.heightPixels;
        this.width = outMetrics.widthPixels;
        this.windowManager = windowManager;
        // Gravity is TOP|CENTER_HORIZONTAL here, which picks the centered branches in getXValue
        // and getYValue.
        layoutParams = new FloatViewLayout();
        setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                onWindowClick();
            }
        });
        this.addView(view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.float_view_progress);
        timeText = (TextView) view.findViewById(R.id.float_view_time);
        // message must be assigned before any setVisibility call, because the override always
        // touches it.
        message = (ImageView) view.findViewById(R.id.float_view_message);
        // The panel is added to the window last, after its child views are found, so it appears
        // fully built.
        windowManager.addView(this, layoutParams);
    }

    /**
     * 添加点击方法
     */
    public abstract void onWindowClick();

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // 屏幕方向变化后重新获取屏幕尺寸
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            this.height = outMetrics.heightPixels;
            this.width = outMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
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
                if (!isMoving && Math.abs(event.getX() - mTouchStartX) < 20 && Math.abs(event.getY() - mTouchStartY) < 20) {
                    this.performClick();
                } else {
                    // Snap: with height 1920, a y of 800 is below 960, so the panel docks at y 0;
                    // a y of 1200 docks at y 1920. x keeps the dragged value.
                    if (getYValue() < height / 2) {
                        layoutParams.y = 0;
                    } else {
                        layoutParams.y = height;
                    }
                    layoutParams.x = getXValue();
                    windowManager.updateViewLayout(this, layoutParams);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMoving || Math.abs(event.getX() - mTouchStartX) > 20 || Math.abs(event.getY() - mTouchStartY) > 20) {
                    updateViewPosition();
                    isMoving = true;
                }
                break;
        }
        // Consuming every event means clicks come only from the explicit performClick in
        // ACTION_UP.
        return true;
    }

    public void refreshBattery(int batteryLevel) {
        // The bar shows the drained part: level 75 picks the large drawable and sets progress 25.
        // A level of 0 or less, or above 100, changes nothing.
        if (batteryLevel == 100) {
            mProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.float_view_progress_full));
            mProgressBar.setProgress(100 - batteryLevel);
        } else if (100 > batteryLevel && batteryLevel > 20) {
            mProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.float_view_progress_large));
            mProgressBar.setProgress(100 - batteryLevel);
        } else if (20 >= batteryLevel && batteryLevel > 10) {
            mProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.float_view_progress_middle));
            mProgressBar.setProgress(100 - batteryLevel);
        } else if (10 >= batteryLevel && batteryLevel > 0) {
            mProgressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.float_view_progress_little));
            mProgressBar.setProgress(100 - batteryLevel);
        }
    }

    public void refreshTime() {
        // Goes through the overridden setVisibility, so the preference can still keep the panel
        // invisible, and the message marker is hidden.
        if (getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        // Characters 11 to 15 of the yyyy-MM-dd HH:mm:ss pattern are the hour, colon and minute,
        // for example "14:05".
        timeText.setText(date.substring(11, 16));
    }

    public void refreshMessage() {
        // Sets the child directly, so the marker stays shown until the next setVisibility call
        // hides it.
        message.setVisibility(VISIBLE);
    }

    @Override
    public void setVisibility(int visibility) {
        message.setVisibility(GONE);
        int value = visibility;
        // getBooleanParam defaults to false, so the panel stays invisible until the flag has been
        // saved as true.
        if (!SharedPreferenceUtil.getBooleanParam(this.getContext(), SystemConfig.FILE_NAME, SystemConfig.FLOAT_VIEW)) {
            // INVISIBLE rather than GONE, so the panel keeps its layout space in the window.
            value = INVISIBLE;
        }
        super.setVisibility(value);
    }

    /**
     * 更新view的位置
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
            // With right gravity, x counts from the right edge, so the offset is mirrored and the
            // panel width is subtracted.
            xValue = width - (int) (x - mTouchStartX) - this.getWidth();
        } else if (layoutParams.gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
            // With center gravity, x is an offset from the middle: on a 1080 screen with a 200
            // panel, a finger offset of 650 gives 650 - 540 + 100 = 210.
            xValue = (int) (x - mTouchStartX) - width / 2 + this.getWidth() / 2;
        } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
            xValue = (int) (x - mTouchStartX) - width / 2 + this.getWidth() / 2;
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
        } else if (layoutParams.gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
            // With top gravity, y is simply the finger offset from the top.
            yValue = (int) (y - mTouchStartY);
        } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
            // With bottom gravity, y counts up from the bottom edge, so the offset is mirrored and
            // the panel height is subtracted.
            yValue = height - (int) (y - mTouchStartY) - this.getHeight();
        } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            yValue = height - (int) (y - mTouchStartY) - this.getHeight();
        } else if (layoutParams.gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
            yValue = height - (int) (y - mTouchStartY) - this.getHeight();
        }
        return yValue;
    }
}

/*
 * Process-wide holder for one FloatWindow, created on demand and reached through show, hide,
 * remove and refresh calls. Every call except addFloatWindow does nothing while no window exists,
 * so callers may refresh before the window is added or after it is removed.
 */
package com.selrarex.gamepie.view;

import android.content.Context;
import android.view.WindowManager;

public class FloatView {
    private Context context;
    private static FloatView instance;
    private FloatWindow floatWindow;
    private WindowManager windowManager;

    private FloatView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The first call's context is kept; contexts passed in later calls are ignored.
     */
    public static FloatView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatView(context);
        }
        return instance;
    }

    /**
     * Only changes visibility, because a FloatIcon adds itself to the window in its own
     * constructor.
     */
    public void addFloatIcon(FloatIcon floatIcon, int visibility) {
        floatIcon.setVisibility(visibility);
    }

    /**
     * 添加悬浮窗口
     */
    public void addFloatWindow(int visibility, final OnClickListener clickListener) {
        // An existing window is reused, so a listener passed in a later call is ignored.
        if (floatWindow == null) {
            floatWindow = new FloatWindow(context, windowManager) {
                @Override
                public void onWindowClick() {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
            };
        }
        floatWindow.setVisibility(visibility);
    }

    public void removeFloatWindow() {
        if (floatWindow != null) {
            try {
                windowManager.removeView(floatWindow);
                // Cleared only after removeView succeeds; if removeView throws, the reference
                // stays and a later call tries again.
                floatWindow = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setFloatWindowVisibility(int visibility) {
        if (floatWindow != null) {
            floatWindow.setVisibility(visibility);
        }
    }

    public void refreshBattery(int batteryLevel) {
        if (floatWindow != null) {
            floatWindow.refreshBattery(batteryLevel);
        }
    }

    public void refreshTime() {
        if (floatWindow != null) {
            floatWindow.refreshTime();
        }
    }

    public void refreshMessage() {
        if (floatWindow != null) {
            floatWindow.refreshMessage();
        }
    }

    public interface OnClickListener {
        void onClick();
    }

}

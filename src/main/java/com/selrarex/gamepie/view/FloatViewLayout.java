/*
 * Default window parameters for FloatWindow: a wrap-content system alert overlay that takes no
 * focus and passes outside touches through, anchored at top center, which selects the
 * TOP|CENTER_HORIZONTAL branches in FloatWindow's position math.
 */
package com.selrarex.gamepie.view;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class FloatViewLayout extends WindowManager.LayoutParams {

    public FloatViewLayout() {
        //  设置窗口类型
        this.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        //  设置背景是否可以透
        this.format = PixelFormat.RGBA_8888;
        //  设置窗口的宽高
        this.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置窗口不获取焦点，且不拦截窗口外的触摸
        this.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 设置窗口停靠在顶部居中
        this.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

}

/*
 * Draws a loading indicator: a background with an inflated icon_loading layout centred on it,
 * whose four icons are stepped through a five-step cycle by Handler messages every 500 ms. Steps 0
 * to 3 switch icons 1 to 4 to their hover drawable one at a time, and step 4 returns all four to
 * their link drawable and restarts the count, so a full cycle takes 2.5 seconds. The loop starts
 * during construction, stops re-posting once pauseHandler clears isRun, and has its pending
 * message removed when the view is detached.
 */
package com.selrarex.gamepie.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrarex.gamepie.R;

public class IconLoading extends RelativeLayout{

    private LayoutInflater inflater;
    private View view;
    private ImageView icon_loading_1,icon_loading_2,icon_loading_3,icon_loading_4;
    /**
     * Step index in the range 0 to 4; any value of 4 or more takes the reset branch in changeView.
     */
    private int i=0;
    /**
     * Nothing in this class sets isRun back to true, so after pauseHandler the loop cannot resume
     * on this instance.
     */
    private boolean isRun=true;
    private Context context;

    public IconLoading(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public IconLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    private void initView(){
        setBackgroundResource(R.drawable.icon_loading_bg);
        inflater=LayoutInflater.from(context);
        view=inflater.inflate(R.layout.icon_loading, null);
        // WRAP_CONTENT with CENTER_IN_PARENT keeps the inflated icons centred on the background.
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.addView(view,layoutParams);
        icon_loading_1=(ImageView)view.findViewById(R.id.icon_loading_1);
        icon_loading_2=(ImageView)view.findViewById(R.id.icon_loading_2);
        icon_loading_3=(ImageView)view.findViewById(R.id.icon_loading_3);
        icon_loading_4=(ImageView)view.findViewById(R.id.icon_loading_4);
        // start the animation loop
        h.sendEmptyMessage(0);
    }

    /**
     * A message already queued still runs changeView once more; it simply does not schedule
     * another.
     */
    public void pauseHandler(){
        isRun=false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tick; no attach hook re-posts it, so a view attached again stays on
        // its last frame.
        h.removeMessages(0);
    }

    /**
     * Field initializers run before the constructor body, so h already exists when initView posts
     * the first message; the no-argument Handler binds to the constructing thread's Looper.
     */
    Handler h=new Handler(){
        public void handleMessage(android.os.Message msg) {
            changeView();
            if (isRun) {
                h.sendEmptyMessageDelayed(0, 500);
            }
        };
    };

    /**
     * Example: i=2 lights icon 3 and sets i=3; at i=4 all icons reset and i becomes 0, so the next
     * tick lights icon 1 again.
     */
    private void changeView(){
        switch (i) {
            case 0:
                icon_loading_1.setBackgroundResource(R.drawable.icon_loading_1_hover);
                i++;
                break;
            case 1:
                icon_loading_2.setBackgroundResource(R.drawable.icon_loading_2_hover);
                i++;
                break;
            case 2:
                icon_loading_3.setBackgroundResource(R.drawable.icon_loading_3_hover);
                i++;
                break;
            case 3:
                icon_loading_4.setBackgroundResource(R.drawable.icon_loading_4_hover);
                i++;
                break;
            default:
                icon_loading_4.setBackgroundResource(R.drawable.icon_loading_4_link);
                icon_loading_3.setBackgroundResource(R.drawable.icon_loading_3_link);
                icon_loading_2.setBackgroundResource(R.drawable.icon_loading_2_link);
                icon_loading_1.setBackgroundResource(R.drawable.icon_loading_1_link);
                i=0;
                break;
        }
    }

}

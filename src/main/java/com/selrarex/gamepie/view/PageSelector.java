/*
 * Shows a row of page-indicator dots: setSelecterNum rebuilds the row with a given count of
 * unselected dots and selects the first, and setSelect marks exactly one dot as selected.
 */
package com.selrarex.gamepie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrarex.gamepie.R;

import java.util.ArrayList;

public class PageSelector extends LinearLayout {

    private Context context;
    /**
     * Starts at 1 although no dot exists until setSelecterNum is called.
     */
    private int selecterNum = 1;
    private ArrayList<ImageView> imageList = new ArrayList<ImageView>();

    public PageSelector(Context context) {
        super(context);
        this.context = context;
    }

    public PageSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public int getSelecterNum() {
        return selecterNum;
    }

    public void setSelecterNum(int selecterNum) {
        // Negative counts are clamped to 0, e.g. -3 gives an empty row, and the later setSelect
        // does nothing.
        this.selecterNum = selecterNum < 0 ? 0 : selecterNum;
        this.removeAllViews();
        imageList.clear();

        for (int i = 0; i < this.selecterNum; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.main_page_unselect);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margin is 5 raw pixels, not density-independent units.
            layoutParams.leftMargin = 5;
            this.addView(imageView, layoutParams);
            imageList.add(imageView);
        }

        this.setSelect(0);
    }

    /**
     * index must lie in 0 to selecterNum-1 whenever dots exist, or imageList.get throws
     * IndexOutOfBoundsException; with no dots the call is ignored.
     */
    public void setSelect(int index) {
        if (!imageList.isEmpty()) {
            // All dots are reset first so only the new index ends up showing main_page_select.
            for (int i = 0; i < this.selecterNum; i++) {
                imageList.get(i).setBackgroundResource(R.drawable.main_page_unselect);
            }
            imageList.get(index).setBackgroundResource(R.drawable.main_page_select);
        }
    }
}

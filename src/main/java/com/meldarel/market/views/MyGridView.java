/*
 * Grid measured at the full height of all its rows, so it never scrolls itself.
 */
package com.meldarel.market.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在另一个可滚动表格头部里的表格：量出全部行的高度，自己不滚动。
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within the 30 bits a MeasureSpec has for it, the top two bits
        // holding the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

/*
 * RecyclerView that asks for all the height its content needs, so a scrolling parent gets every
 * item laid out.
 */
package com.mimenix.tools.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 里的 RecyclerView：按内容全部展开，所有条目都布局出来
 */
public class MyrecyclerView extends RecyclerView {

    public MyrecyclerView(Context context) {
        super(context);
    }

    public MyrecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyrecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can hold. AT_MOST with that size lets the list measure its full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}

/*
 * ScrollView that forwards each scroll change to an optional listener, after its own handling,
 * with the new and old offsets.
 */
package com.mimenix.tools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能把滚动位置回调给监听者的 ScrollView
 */
public class ScrollListener_ScrollView extends ScrollView {

    /**
     * l and t are the new scroll x and y, and oldl and oldt are the previous ones.
     */
    public interface ScrollListener {
        void scrollOritention(int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    public ScrollListener_ScrollView(Context context) {
        super(context);
    }

    public ScrollListener_ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListener_ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is held, so a new one replaces the old, and null stops the callbacks.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.scrollOritention(l, t, oldl, oldt);
        }
    }
}

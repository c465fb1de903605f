/*
 * Outer scroll container that reports every scroll change to an optional listener. During nested
 * scrolling it keeps upward drags for itself until scrollY reaches tabTop, and hands downward
 * drags, or any drag once tabTop is reached, to the normal NestedScrollView handling. tabTop stays
 * 0 until setScrollListener is called, so no drags are taken before then.
 */
package com.mimenix.tools.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 导游主页的外层 NestedScrollView：把滚动位置回调给监听者；
 * 向上滑时先滚动自己直到标签栏（tabTop）到顶，再把剩下的滑动交给里面的页面
 */
public class Custom_NestedScrollView extends NestedScrollView {

    public interface ScrollListener {
        void scrollOritention(int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;
    private int tabTop;

    public Custom_NestedScrollView(Context context) {
        super(context);
    }

    public Custom_NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom_NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener scrollListener, int tabTop) {
        this.scrollListener = scrollListener;
        this.tabTop = tabTop;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0 && getScrollY() < tabTop) {
            // Only the distance left to tabTop is consumed: with tabTop 400, scrollY 350 and dy
            // 80, it scrolls 50 and reports 50, which leaves 30 for the inner child.
            int scroll = Math.min(dy, tabTop - getScrollY());
            scrollBy(0, scroll);
            consumed[1] = scroll;
            return;
        }
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.scrollOritention(l, t, oldl, oldt);
        }
    }
}

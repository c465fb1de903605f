/*
 * Stand-in for com.chanven.lib.cptr.PtrFrameLayout of the pull-to-refresh library (not served by any
 * registry). A frame around one list: pulling the list down past the header's height, or
 * autoRefresh(), calls the handler's onRefreshBegin until refreshComplete(); while load-more is
 * enabled, scrolling to the end of a RecyclerView inside, or clicking the footer that a
 * RecyclerAdapterWithHF shows, calls the load-more listener until loadMoreComplete().
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

public class PtrFrameLayout extends FrameLayout {

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private PtrDefaultHandler ptrHandler;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView list;
    private boolean refreshing;
    private boolean keepHeader;
    private boolean loadMoreEnable;
    private boolean autoLoadMore;
    private boolean loadingMore;
    private boolean dragging;
    private float downY;

    private final View.OnClickListener footerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xff666666);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        setOffset(0);
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        ptrHandler = handler;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeader = keep;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        findList();
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        autoLoadMore = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        updateFooter();
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        loadMoreEnable = hasMore;
        updateFooter();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh as a full pull would; does nothing while one is running. */
    public void autoRefresh() {
        if (refreshing || ptrHandler == null) {
            return;
        }
        refreshing = true;
        setOffset(keepHeader ? headerHeight : 0);
        ptrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        refreshing = false;
        setOffset(0);
        updateFooter();
    }

    /** The header's text; the classic frame adds the time of the last refresh. */
    protected CharSequence headerText(boolean refreshing, boolean released) {
        return refreshing ? "正在刷新..." : released ? "释放立即刷新" : "下拉刷新";
    }

    /** Shows the load-more state in the footer of the list's RecyclerAdapterWithHF, if it has one. */
    public void updateFooter() {
        RecyclerView rv = findList();
        if (rv != null && rv.getAdapter() instanceof RecyclerAdapterWithHF) {
            CharSequence text = !loadMoreEnable ? null : loadingMore ? "正在加载..." : "点击加载更多";
            ((RecyclerAdapterWithHF) rv.getAdapter()).setFooter(text, footerClick);
        }
    }

    private void loadMore() {
        if (!loadMoreEnable || loadingMore || refreshing || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        updateFooter();
        loadMoreListener.loadMore();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView findList() {
        if (list == null) {
            list = findRecycler(content());
            if (list != null) {
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && autoLoadMore && !recyclerView.canScrollVertically(1)) {
                            // Not inside the scroll pass: the footer's change notifies the adapter.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    loadMore();
                                }
                            });
                        }
                    }
                });
            }
        }
        return list;
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void setOffset(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(child == header ? offset - headerHeight : offset);
        }
        header.setText(headerText(refreshing, offset >= headerHeight));
    }

    private boolean canStartPull() {
        return !refreshing && ptrHandler != null && ptrHandler.checkCanDoRefresh(this, content());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && canStartPull()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && canStartPull()) {
                    dragging = true;
                }
                if (dragging) {
                    // This stub moves the content by half the finger's travel and starts a refresh
                    // once that offset reaches the header's full height. The library's frame
                    // divides the travel by its resistance (1.7 by default) and needs 1.2 times
                    // the header height, and both values can be set.
                    setOffset((int) Math.max(0, (event.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean released = content() != null && content().getTranslationY() >= headerHeight;
                    setOffset(0);
                    if (released && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        autoRefresh();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

/*
 * Stand-in for com.chanven.lib.cptr.loadmore.OnLoadMoreListener of the pull-to-refresh library
 * (not served by any registry): called when the list reaches its end or its footer is clicked.
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}

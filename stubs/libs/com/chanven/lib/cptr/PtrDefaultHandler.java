/*
 * Stand-in for com.chanven.lib.cptr.PtrDefaultHandler of the pull-to-refresh library (not served by
 * any registry): the owner overrides onRefreshBegin; a pull may start only while the content is
 * scrolled to its top.
 */
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler {

    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content) {
        return content != null && !content.canScrollVertically(-1);
    }
}

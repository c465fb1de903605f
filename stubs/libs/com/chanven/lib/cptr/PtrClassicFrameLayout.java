/*
 * Stand-in for com.chanven.lib.cptr.PtrClassicFrameLayout of the pull-to-refresh library (not served
 * by any registry): the frame of PtrFrameLayout whose header also tells when the object set by
 * setLastUpdateTimeRelateObject last finished a refresh (kept in memory).
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private static final Map<String, Long> lastUpdates = new HashMap<>();
    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
    }

    @Override
    public void refreshComplete() {
        if (lastUpdateKey != null) {
            lastUpdates.put(lastUpdateKey, System.currentTimeMillis());
        }
        super.refreshComplete();
    }

    @Override
    protected CharSequence headerText(boolean refreshing, boolean released) {
        CharSequence text = super.headerText(refreshing, released);
        Long last = lastUpdateKey == null ? null : lastUpdates.get(lastUpdateKey);
        return last == null ? text : text + "\n上次更新：" + DateFormat.format("MM-dd HH:mm", last);
    }
}

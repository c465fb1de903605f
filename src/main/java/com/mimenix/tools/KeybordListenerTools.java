/*
 * Detects the soft keyboard by comparing the window's visible frame with the decor view height on
 * every global layout pass, and calls the listener only when the estimated state flips.
 */
package com.mimenix.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起（只在状态改变时回调）
 */
public class KeybordListenerTools {

    /**
     * Last reported state, shared by every listener added through this instance. It starts false,
     * so nothing is reported until the keyboard first appears.
     */
    private boolean isVisible = false;

    public interface IKeyBoardVisibleListener {
        /**
         * @param visible      键盘是否显示
         * @param windowBottom 界面可见区域的底部
         */
        void onSoftKeyBoardVisible(boolean visible, int windowBottom);
    }

    public void addOnSoftKeyBoardVisibleListener(Activity activity, final IKeyBoardVisibleListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getHeight();
                // 可见区域比整个界面矮四分之一以上，认为键盘已弹出
                boolean visible = height > 0 && height - rect.bottom > height / 4;
                // For example, height 1920 with visible bottom 1100 leaves a gap of 820, which
                // exceeds 480, so visible is true. A height of 0 before the first layout never
                // counts as shown.
                if (visible != isVisible) {
                    isVisible = visible;
                    listener.onSoftKeyBoardVisible(visible, rect.bottom);
                }
            }
        });
    }
}

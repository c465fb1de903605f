/*
 * Handles pinch, double-tap and drag on an image by changing the view's own scale and translation,
 * not the image matrix. Both detectors read the shared scale field and change it only through
 * zoom, which clamps it to 1..MAX_SCALE and recentres the view when it returns to 1. While zoomed,
 * or while more than one finger is down, the parent is asked not to intercept touches so that a
 * pager does not swipe away.
 */
package com.mimenix.my_pictools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1~3倍），双击在 1 倍和 2 倍间切换，放大后可拖动；
 * 放大时不让外层 ViewPager 拦截滑动
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    /**
     * Current zoom factor; after any zoom call it lies between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 the drag is left unhandled.
                if (scale <= 1f) {
                    return false;
                }
                // Dragging is limited to half the extra size on each side. For example, width 1000
                // at scale 2 allows translation from -500 to 500.
                float maxX = (scale - 1f) * getWidth() / 2f;
                float maxY = (scale - 1f) * getHeight() / 2f;
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - distanceX)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - distanceY)));
                return true;
            }
        });
    }

    private void zoom(float newScale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(scale);
        setScaleY(scale);
        if (scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Consumes every event so that the detectors keep receiving the rest of the gesture.
        return true;
    }
}

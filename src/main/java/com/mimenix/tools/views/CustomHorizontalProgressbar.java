/*
 * Draws a pill-shaped bar: a grey rounded track across the whole view and a blue rounded fill from
 * the left whose width follows progress. setProgress clamps the value and requests a redraw, and
 * onDraw reads the current size each time.
 */
package com.mimenix.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mimenix.R;

/**
 * 横向进度条（视频下载进度），进度 0-100
 */
public class CustomHorizontalProgressbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public CustomHorizontalProgressbar(Context context) {
        this(context, null);
    }

    public CustomHorizontalProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height gives both ends a full half-circle.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(getResources().getColor(R.color.gray2));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The same rect is reused with only its right edge moved: width 300 and progress 40 give a
        // fill ending at 120.
        rect.right = getWidth() * progress / 100f;
        paint.setColor(getResources().getColor(R.color.blue_main));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}

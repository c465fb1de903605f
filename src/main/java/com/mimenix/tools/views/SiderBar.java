/*
 * Vertical index of the 26 letters A to Z, each given an equal share of the height inside the
 * padding. Touching or dragging maps the finger's y to a letter, highlights it, shades the
 * background and tells the listener once for each new letter. Lifting or cancelling clears the
 * highlight and background and calls onSiderStop. touchedIndex is shared between touch handling
 * and drawing, and -1 means nothing is pressed.
 */
package com.mimenix.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mimenix.R;

/**
 * 右侧 A-Z 字母索引条：画出字母，按下或滑动时回调当前字母，抬起时回调停止
 */
public class SiderBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnSiderTouchedListener {
        void onSiderTouched(String letter);

        void onSiderStop();
    }

    private OnSiderTouchedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchedIndex = -1;

    public SiderBar(Context context) {
        this(context, null);
    }

    public SiderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SiderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSiderTouchedListener(OnSiderTouchedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
        // The text fills 80% of a row or of the width, whichever is smaller, so letters neither
        // overlap nor spill sideways.
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? getResources().getColor(R.color.blue_main)
                    : getResources().getColor(R.color.black_666));
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            // Shifting by half of ascent plus descent centres each glyph vertically on the middle
            // of its row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, centerY - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
                // With height 520 and no padding each row is 20, so y 45 maps to index 2, which is
                // C. The cast truncates toward zero.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                // Clamping keeps a drag above the first row or below the last on A or Z instead of
                // going outside the array.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Moves within the same row are ignored, so the listener hears each letter once
                // per pass.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    setBackgroundColor(Color.parseColor("#22000000"));
                    invalidate();
                    if (listener != null) {
                        listener.onSiderTouched(LETTERS[index]);
                    }
                }
                // Returning true for the down event keeps the following move and up events coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                if (listener != null) {
                    listener.onSiderStop();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Draws a ring gauge: a full grey circle, a blue arc starting at the top whose sweep follows
 * progress, and the percentage centred inside. Every size comes from the smaller side of the view,
 * so the ring stays circular and centred at any aspect ratio. setProgress clamps to 0..100 and
 * triggers onDraw.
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
 * 圆环进度条（回复率），进度 0-100，中间显示百分比
 */
public class CustomRoundProgressbar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CustomRoundProgressbar(Context context) {
        this(context, null);
    }

    public CustomRoundProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke style draws the arcs as rings, and the round cap rounds the ends of the progress
        // arc.
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.blue_main));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke keeps the ring inside the view: for 120x120 the stroke is 10 and
        // the radius 55, so the stroke spans 0..120.
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(getResources().getColor(R.color.gray2));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(getResources().getColor(R.color.blue_main));
        // -90 degrees is twelve o'clock, and the sweep runs clockwise, so progress 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
        textPaint.setTextSize(size / 5f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline until
        // the text's visual middle sits on cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}

/*
 * Circular fill gauge made of a grey disc and a blue body of water with a wavy top, clipped to the
 * disc, whose surface rises with progress. The whole-number percentage is drawn on top. The wave
 * path is rebuilt on every draw from the current size and progress, and setProgress clamps to
 * 0..100 and requests that redraw.
 */
package com.mimenix.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.mimenix.R;

/**
 * 圆形波浪进度（图片上传进度），进度 0-100：水面高度随进度上升，中间显示百分比
 */
public class WaveProgressView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circlePath = new Path();
    private final Path wavePath = new Path();
    private float progress;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setColor(getResources().getColor(R.color.gray2));
        wavePaint.setColor(getResources().getColor(R.color.blue_aff));
        textPaint.setColor(getResources().getColor(R.color.black_title));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);

        // 水面：从圆底部按进度上升，波峰为直径的 1/20
        float level = cy + radius - size * progress / 100f;
        // For size 200 in a view 200 high with progress 30, level is 100 + 100 - 60 = 140 and
        // amplitude is 10.
        float amplitude = size / 20f;
        wavePath.reset();
        wavePath.moveTo(cx - radius, level);
        // One full sine period spans the diameter, sampled every 2 px. The path then drops to the
        // bottom corners and closes, forming the body of water.
        for (float x = 0; x <= size; x += 2) {
            wavePath.lineTo(cx - radius + x, level + amplitude * (float) Math.sin(2 * Math.PI * x / size));
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.lineTo(cx - radius, cy + radius);
        wavePath.close();

        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // Clipping to the circle trims the square bottom corners of the water shape, so only the
        // part inside the disc shows.
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        textPaint.setTextSize(size / 5f);
        // The cast drops the fraction, so 29.9 shows as 29%.
        canvas.drawText((int) progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}

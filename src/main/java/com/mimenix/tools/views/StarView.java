/*
 * Five-star rating that builds all five star outlines into one path. It draws the path in grey,
 * then draws it again in blue with a clip ending at the score, so a fractional score fills part of
 * a star. setStar clamps to 0..5 and redraws.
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
 * 五星评分：灰色五颗星上按分数（0-5，可带小数）从左起涂色
 */
public class StarView extends View {

    private static final int STAR_NUM = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float star;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStar(float star) {
        this.star = Math.max(0f, Math.min(STAR_NUM, star));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each star gets a square cell no wider than a fifth of the width and no taller than the
        // view, and the row is centred. Width 300 and height 40 give cell 40 and a left margin of
        // 50.
        float cell = Math.min((float) getWidth() / STAR_NUM, getHeight());
        float left = (getWidth() - cell * STAR_NUM) / 2f;
        float outer = cell * 0.45f;
        float inner = outer * 0.4f;
        starPath.reset();
        for (int s = 0; s < STAR_NUM; s++) {
            float cx = left + cell * s + cell / 2f;
            float cy = getHeight() / 2f;
            // Ten points alternate between the outer and inner radius, 36 degrees apart, starting
            // straight up at -90 degrees.
            for (int i = 0; i < 10; i++) {
                float r = i % 2 == 0 ? outer : inner;
                double angle = Math.PI * i / 5 - Math.PI / 2;
                float x = cx + r * (float) Math.cos(angle);
                float y = cy + r * (float) Math.sin(angle);
                if (i == 0) {
                    starPath.moveTo(x, y);
                } else {
                    starPath.lineTo(x, y);
                }
            }
            starPath.close();
        }
        paint.setColor(getResources().getColor(R.color.gray_shen3));
        canvas.drawPath(starPath, paint);

        canvas.save();
        // With the numbers above, star 3.5 clips at 50 + 40 * 3.5 = 190, the middle of the fourth
        // star. save and restore keep the clip from affecting later drawing.
        canvas.clipRect(0, 0, left + cell * star, getHeight());
        paint.setColor(getResources().getColor(R.color.blue_main));
        canvas.drawPath(starPath, paint);
        canvas.restore();
    }
}

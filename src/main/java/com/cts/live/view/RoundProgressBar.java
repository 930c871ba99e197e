/*
 * Draws a ring progress indicator. Each setter stores its value and invalidates the view. onDraw
 * recomputes the ring from the current size on every pass, so the view follows resizing with no
 * extra state.
 */
package com.cts.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped progress bar of the volume toast: a dim full ring with a bright arc over it, the arc
 * starting at the top and sweeping clockwise by progress / max of the circle.
 */
public class RoundProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the shorter side with a stroke a tenth of it, inset by half a stroke so
        // the stroke's outer edge touches the square. For a 200x100 view: size 100, stroke 10,
        // oval from (55,5) to (145,95).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(oval, 0, 360, false, paint);

        // A zero max is skipped to avoid dividing by zero, and progress above max draws a full
        // circle. For example, 25 of 100 sweeps 90 degrees, from the top to the right.
        if (max > 0 && progress > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}

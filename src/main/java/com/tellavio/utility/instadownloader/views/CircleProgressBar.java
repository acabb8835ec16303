/*
 * Custom view that draws a blue ring-shaped arc whose length follows a progress value from 0 to
 * 100. setProgress clamps the value and asks for a redraw, and onDraw turns it into a sweep angle.
 */
package com.tellavio.utility.instadownloader.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download's progress (0 to 100) drawn as an arc. */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke converted to pixels. At density 2 it is 6 px wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.BLUE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0. invalidate() then
        // schedules onDraw so the new arc appears.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the oval in by half the stroke width keeps the whole stroke inside the view.
        // Without it, the outer half of the stroke would be clipped at the edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. With progress 25 the sweep
        // is 360 * 25 / 100 = 90 degrees, a quarter ring. Passing false for useCenter draws an
        // arc, not a pie slice.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, paint);
    }
}

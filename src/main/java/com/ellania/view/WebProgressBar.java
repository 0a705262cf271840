/*
 * A thin bar whose filled part grows from the left with the loading progress, which runs from 0 to
 * 100.
 */
package com.ellania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar across the top of a web page that fills with the page's loading progress (0-100).
 */
public class WebProgressBar extends View {

    private final Paint paint = new Paint();
    /**
     * Always between 0 and 100, as setProgress clamps it.
     */
    private float progress;

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFB300);
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0; invalidate makes
        // the bar redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filled width is width × progress / 100, so 360 px at 50 on a view 720 px wide.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}

/*
 * Draws download progress over its own area: a translucent dark mask covers the part not yet done,
 * and a percentage is centred on top. setProgress clamps the value and asks for a redraw, and
 * onDraw reads the stored value.
 */
package com.ellania.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description: 游戏下载进度：未完成部分盖一层半透明遮罩，中间显示百分比
 */
public class GameLoadView extends View
{
    private final Paint maskPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public GameLoadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14sp converted to pixels, so the text follows the user's font scale.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param progress 0 ~ 1
     */
    public void setProgress(float progress)
    {
        // Clamps into 0..1: for example, 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The mask runs from height*progress down to the bottom. At 0.25 on a 200px view it spans
        // y 50..200, so the uncovered part grows from the top.
        canvas.drawRect(0, height * progress, width, height, maskPaint);
        // The cast truncates, so 0.999 shows 99%. Subtracting half of ascent plus descent centres
        // the glyphs vertically on the view's middle.
        canvas.drawText((int) (progress * 100) + "%", width / 2f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}

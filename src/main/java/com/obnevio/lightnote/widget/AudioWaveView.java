/*
 * Waveform view that fills its width with vertical bars of random height each time its size
 * changes, and draws one bar in the highlight colour to mark a position. setPercentage picks that
 * bar from two time values. reset clears the highlight but keeps the bars.
 */
package com.obnevio.lightnote.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AudioWaveView extends View {

    private final int barSpacing = dpToPx(8);
    private final int strokeWidth = dpToPx(4);
    private Paint normalPaint;
    private Paint highlightPaint;
    private List<Path> wavePaths = new ArrayList<>();
    /**
     * -1 means no bar is highlighted.
     */
    private int highlightIndex = -1;
    /**
     * Only used as a running x while bars are generated; drawing does not read it.
     */
    private int xOffset = 0;

    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void initPaints() {
        normalPaint = new Paint();
        normalPaint.setColor(Color.parseColor("#404040"));
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(strokeWidth);
        wavePaths = new ArrayList<>();

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#FFAC26"));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(strokeWidth);
    }
    public AudioWaveView(Context context) {
        super(context);
        initPaints();
    }

    public AudioWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AudioWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void reset() {
        highlightIndex = -1;
        xOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        for (int i = 0; i < wavePaths.size(); i++) {
            if (i == highlightIndex) {
                canvas.drawPath(wavePaths.get(i), highlightPaint);
            } else {
                canvas.drawPath(wavePaths.get(i), normalPaint);
            }
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bars are rebuilt from scratch for the new size, so earlier random heights are lost.
        wavePaths.clear();
        xOffset = 0;
        // Each slot is barSpacing wide with the bar in its middle: 8 dp at density 2 is 16 px,
        // giving bars at x = 8, 24, 40 and so on, while the slot start stays within width minus 8.
        while (xOffset <= getMeasuredWidth() - barSpacing / 2) {
            // vol falls between 0.2 and 1. Each bar reaches height/4 * vol above and below the
            // middle, with height/4 in integer division: height 200 and vol 0.5 give y 75 to 125.
            float vol = (float) Math.random() * 0.8f + 0.2f;
            if (vol > 1.f) {
                vol = 1.f;
            }
            int height = getMeasuredHeight();
            Path tempPath = new Path();
            xOffset += barSpacing / 2;
            tempPath.moveTo(xOffset, height / 2.f - height / 4 * vol);
            tempPath.lineTo(xOffset, height / 2.f + height / 4 * vol);
            // Only the last 100 bars are kept; the bars that remain keep their x positions.
            if (wavePaths.size() >= 100) {
                wavePaths.remove(0);
            }
            wavePaths.add(tempPath);
            xOffset += barSpacing / 2;
            invalidate();
        }
        invalidate();
    }

    /**
     * currentTime is the divisor, so 0 is ignored. A larger duration is reduced modulo
     * currentTime. With 100 bars, 30 and 120 give index 25; 250 and 120 give 10 and then 8. Equal
     * values give an index equal to the bar count, which matches no bar.
     */
    public void setPercentage(int duration, int currentTime) {
        if (currentTime == 0 || wavePaths.isEmpty()) {
            return;
        }
        if (duration > currentTime) {
            duration = duration % currentTime;
        }
        highlightIndex = duration * wavePaths.size() / currentTime;
        invalidate();
    }
}

/*
 * Live meter that adds one vertical bar per volume sample from left to right and scrolls the
 * drawing left once bars pass the right edge. addSample turns a volume into a bar path and
 * advances currentX. onDraw merges the stored bars into one path, shifts the canvas so the newest
 * bar stays visible, then draws a thin line at the right edge. reset starts over at the left.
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

public class RecordVolumeView extends View {

    private final int spacing = dpToPx(8);
    private final int waveStrokeWidth = dpToPx(4);
    private final int lineStrokeWidth = dpToPx(1);
    private Paint wavePaint;
    private Paint linePaint;
    private List<Path> waveSegments = new ArrayList<>();
    /**
     * Vertical line at the right edge; it stays empty until the first sample.
     */
    private final Path lineTrack = new Path();
    /**
     * x of the next bar. It starts at half a stroke so the first bar is not cut off by the left
     * edge.
     */
    private int currentX = 0;

    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void init() {
        wavePaint = new Paint();
        wavePaint.setColor(Color.parseColor("#404040"));
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(waveStrokeWidth);
        waveSegments = new ArrayList<>();

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#404040"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineStrokeWidth);

        waveSegments.clear();
        lineTrack.reset();
        currentX = waveStrokeWidth / 2;
        invalidate();
    }

    public RecordVolumeView(Context context) {
        super(context);
        init();
    }

    public RecordVolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordVolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Volumes above 1 are capped with no lower bound; samples that arrive before measurement, at
     * height 0, are dropped.
     */
    public void addSample(float vol) {
        vol = Math.min(vol, 1.f);
        int height = getMeasuredHeight();

        if (height == 0) {
            return;
        }

        Path tempPath = new Path();

        // With height/4 in integer division, vol 1 spans the middle half: height 200 gives y 50 to
        // 150.
        float partHeight = (float) (height / 4) * vol;

        // Quiet bars are kept at least one stroke tall: an 8 px stroke forces partHeight up to 4.
        if (partHeight * 2 < waveStrokeWidth) {
            partHeight = ((float) waveStrokeWidth) / 2.f;
        }
        tempPath.moveTo(currentX, (float) (height / 2) - partHeight);
        tempPath.lineTo(currentX, (float) (height / 2) + partHeight);
        // Keeps the last 100 bars. Their x positions are absolute, and currentX keeps growing.
        if (waveSegments.size() >= 100) {
            waveSegments.remove(0);
        }
        waveSegments.add(tempPath);
        lineTrack.reset();
        lineTrack.moveTo(getMeasuredWidth(), 0);
        lineTrack.lineTo(getMeasuredWidth(), height);

        currentX += spacing;

        invalidate();
    }

    public void reset() {
        waveSegments.clear();
        lineTrack.reset();
        currentX = waveStrokeWidth / 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        int width = getMeasuredWidth();
        if (currentX > width) {
            canvas.translate(getMeasuredWidth() - currentX - lineStrokeWidth, 0);
        }
        Path mergePath = new Path();
        for (int i = 0; i < waveSegments.size(); i++) {
            mergePath.addPath(waveSegments.get(i));
        }
        canvas.drawPath(mergePath, wavePaint);
        // Restoring before the line is drawn keeps the edge line unshifted at the right edge.
        canvas.restore();
        canvas.drawPath(lineTrack, linePaint);
    }
}

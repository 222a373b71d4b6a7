/*
 * Record button that turns from a pill into a rounded rectangle with a growing progress ring while
 * recording. A single click listener forwards to the start or stop listener according to the
 * recording flag. startAnimation and stopAnimation flip that flag and animate backgroundDrawable
 * through CornerRadiusAnimator. onDraw creates backgroundDrawable and idleRing from the view size
 * on its first pass. startAnimation hands backgroundDrawable over as it stands, so it expects a
 * draw to have happened already.
 */
package com.obnevio.lightnote.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.obnevio.lightnote.R;

public class AudioRecordButton extends AppCompatButton {

    private GradientDrawable backgroundDrawable;
    private ArcProgressDrawable idleRing;
    private ArcProgressDrawable loadingRing;
    private ValueAnimator rotateAnimator;
    /**
     * Changed only by startAnimation and stopAnimation, never by a click; it decides which
     * listener a click reaches.
     */
    private boolean recording = false;
    private View.OnClickListener startClickListener, stopClickListener;
    public static final int INITIAL = 0;

    /**
     * Inset of the filled background from the view edges. dpToPx uses the system density and
     * truncates, so 8 dp at density 2.75 gives 22 px.
     */
    private final int innerPadding = dpToPx(8);
    /**
     * Inset handed to CornerRadiusAnimator: positive when recording starts, negated when it stops.
     */
    private final int animOffset = dpToPx(14);
    private final int fillColor = Color.parseColor("#FFFFAC26");

    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void init() {
        setBackground(null);
        setOnClickListener(v -> {
            if (recording) {
                if (stopClickListener != null) {
                    stopClickListener.onClick(v);
                }
            } else {
                if (startClickListener != null) {
                    startClickListener.onClick(v);
                }
            }
        });
    }

    public AudioRecordButton(Context context) {
        super(context);
        init();
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns early while already recording, so repeated calls do not stack animators.
     */
    public void startAnimation() {
        if (recording) {
            return;
        }
        recording = true;
        // Pins the button at its current pixel width while the background changes shape.
        setWidth(getWidth());

        CornerRadiusAnimator cornerRadiusAnimator = new CornerRadiusAnimator(backgroundDrawable);
        cornerRadiusAnimator.setStartCornerRadius(100.f);
        cornerRadiusAnimator.setEndCornerRadius(20.f);
        cornerRadiusAnimator.setDuration(400);
        cornerRadiusAnimator.setInset(animOffset);
        cornerRadiusAnimator.start();

        if (loadingRing == null) {
            int size = getHeight();
            // The ring is sized from the view height at the first start and reused later; bounds
            // of 0,0,0,0 anchor it at the view origin.
            loadingRing = new ArcProgressDrawable(size, dpToPx(3), 0xFF404040);
            loadingRing.setBounds(0, 0, 0, 0);
        }
        // The sweep runs from 0 to 360 degrees over 60 000 ms, so a full circle marks one minute.
        // Each update sets the sweep and redraws.
        rotateAnimator = ValueAnimator.ofFloat(0.f, 360.f);
        rotateAnimator.addUpdateListener((value) -> {
            loadingRing.setSweepAngle((float) value.getAnimatedValue());
            invalidate();
        });
        rotateAnimator.setDuration(60000);
        rotateAnimator.start();
    }

    /**
     * Mirrors startAnimation: returns early when not recording, then eases the corners from 20
     * back to 100 with the inset negated.
     */
    public void stopAnimation() {
        if (!recording) {
            return;
        }
        recording = false;
        setWidth(getWidth());

        CornerRadiusAnimator cornerRadiusAnimator = new CornerRadiusAnimator(backgroundDrawable);
        cornerRadiusAnimator.setStartCornerRadius(20.f);
        cornerRadiusAnimator.setEndCornerRadius(100.f);
        cornerRadiusAnimator.setDuration(400);
        cornerRadiusAnimator.setInset(-animOffset);
        // The rotate animator, whose updates also redraw, is cancelled below, so this listener
        // keeps frames coming while the corners animate back.
        cornerRadiusAnimator.setUpdateListener(new AudioRecordButtonUpdateListener(this));
        cornerRadiusAnimator.start();

        // recording was true, so startAnimation already set rotateAnimator and loadingRing.
        // Cancelling first stops further updates from overwriting the zero sweep.
        rotateAnimator.cancel();
        loadingRing.setSweepAngle(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A light full circle is drawn on every frame beneath the loading ring.
        if (idleRing == null) {
            int size = getHeight();
            idleRing = new ArcProgressDrawable(size, dpToPx(3), 0xFFF7F7F7);
            idleRing.setBounds(0, 0, 0, 0);
        }
        idleRing.setSweepAngle(360f);
        idleRing.draw(canvas);

        if (loadingRing != null) {
            loadingRing.draw(canvas);
        }

        // Created on the first draw from audio_record_drawable. mutate() keeps the colour and
        // radius changes off other users of that drawable. The bounds come from the size at that
        // moment: a 120×120 view with 22 px padding gets 22,22,98,98.
        if (backgroundDrawable == null) {
            int color = fillColor;
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.audio_record_drawable).mutate();
            drawable.setColor(color);
            drawable.setCornerRadius(100.f);
            backgroundDrawable = drawable;
            Rect rect = new Rect(innerPadding, innerPadding, getWidth() - innerPadding, getHeight() - innerPadding);
            backgroundDrawable.setGradientType(GradientDrawable.RECTANGLE);
            backgroundDrawable.setBounds(rect);
        }
        backgroundDrawable.draw(canvas);
    }

    public void setPlayControlListener(View.OnClickListener start, View.OnClickListener stop) {
        this.startClickListener = start;
        this.stopClickListener = stop;
    }
}

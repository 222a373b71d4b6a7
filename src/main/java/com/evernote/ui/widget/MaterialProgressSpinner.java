package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that turns about its centre while work goes on: one turn a second, once or, with
 * setRepeat(true), until stopSpinning.
 */
public class MaterialProgressSpinner extends AppCompatImageView {
    private boolean repeat;

    public MaterialProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void startSpinning() {
        RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000L);
        turn.setInterpolator(new LinearInterpolator());
        turn.setRepeatCount(repeat ? Animation.INFINITE : 0);
        startAnimation(turn);
    }

    public void stopSpinning() {
        clearAnimation();
    }
}

/*
 * Animates a GradientDrawable shrinking inward from its current bounds while its corner radius
 * moves between two values, over one shared duration. Callers set duration, radii, inset and an
 * optional listener, then call start, which reads the drawable's bounds at that moment.
 */
package com.obnevio.lightnote.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

class CornerRadiusAnimator {
    private final GradientDrawable drawable;
    private int duration;
    private float startCornerRadius;
    private int insetAmount;
    private float endCornerRadius;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    public CornerRadiusAnimator(GradientDrawable drawable) {
        this.drawable = drawable;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartCornerRadius(float startCornerRadius) {
        this.startCornerRadius = startCornerRadius;
    }

    public void setInset(float startInset) {
        // Truncates toward zero, so 3.7 becomes an inset of 3 pixels per edge.
        insetAmount = (int) startInset;
    }

    public void setEndCornerRadius(float endCornerRadius) {
        this.endCornerRadius = endCornerRadius;
    }

    public void setUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        this.updateListener = listener;
    }

    public void start() {
        ValueAnimator insetAnimator = ValueAnimator.ofInt(0, insetAmount);
        Rect originalBounds = drawable.getBounds();

        // Edges are copied first because setBounds changes the Rect that getBounds returned, so
        // each frame offsets from the starting edges instead of compounding: bounds 0,0,100,50
        // with inset 10 become 10,10,90,40.
        final int left = originalBounds.left;
        final int right = originalBounds.right;
        final int top = originalBounds.top;
        final int bottom = originalBounds.bottom;
        insetAnimator.addUpdateListener(animation -> {
            int inset = (Integer) animation.getAnimatedValue();
            drawable.setBounds(left + inset,
                    top + inset,
                    right - inset,
                    bottom - inset);
            // The caller's listener runs after the new bounds are applied, once per inset frame.
            if (updateListener != null) {
                updateListener.onAnimationUpdate(animation);
            }
        });

        ObjectAnimator cornerRadiusAnimator = ObjectAnimator.ofFloat(drawable, "cornerRadius",
                startCornerRadius, endCornerRadius);

        AnimatorSet animatorSet = new AnimatorSet();
        // Applies to both child animators so inset and radius finish together; duration stays 0 if
        // setDuration was never called.
        animatorSet.setDuration(duration);
        animatorSet.playTogether(insetAnimator, cornerRadiusAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();


    }

}

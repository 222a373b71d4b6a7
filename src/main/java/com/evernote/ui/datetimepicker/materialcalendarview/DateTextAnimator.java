/*
 * Switches a header TextView from one CalendarDay's formatted text to another, either at once or
 * with a two-phase animation in which the old text slides and fades out and the new text then
 * slides back in from the opposite side. setDate picks the mode, and updateText does the work.
 * updateText also records currentDate and lastUpdateTime, which steer the next setDate.
 * setFormatter must be called before any setDate that reaches updateText, since the text is always
 * produced through the formatter. setCurrentDate only records a date and leaves the view
 * untouched.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import format.CalendarDayFormatter;

class DateTextAnimator {

    /**
     * Shared by both halves of the animation, so each half starts fast and slows toward its end.
     */
    protected final Interpolator interpolator = new DecelerateInterpolator(2);

    /**
     * The TextView to be animated
     */
    protected final TextView textView;

    /**
     * The duration for one half of the animation
     */
    protected final int animDuration;

    /**
     * The offset for the text views
     */
    private final int offset;

    /**
     * Updates within this delay in milliseconds are not animated
     */
    private final int minDelayMillis;

    /**
     * When the last update occurred
     */
    private long lastUpdateTime = 0;

    /**
     * Current date
     */
    private CalendarDay currentDate = null;

    /**
     * Formatter
     */
    private CalendarDayFormatter formatter;

    public DateTextAnimator(TextView headerTextView) {

        textView = headerTextView;

        Resources resources = textView.getResources();
        minDelayMillis = 400;
        // Halved so that the fade-out and slide-in halves together last one platform short
        // animation time.
        animDuration = resources.getInteger(android.R.integer.config_shortAnimTime) / 2;
        // 20 dp converted to pixels for this display; on a screen with density 2.0 the offset is
        // 40 px.
        offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
    }

    private void updateText(long now, CalendarDay date, boolean animate) {
        // Stops any running animation and puts the view back at rest, so every update starts from
        // full opacity and zero translation.
        this.textView.animate().cancel();
        this.textView.setTranslationY(0);
        this.textView.setAlpha(1);
        lastUpdateTime = now;
        final CharSequence text = formatter.format(date);

        if (!animate) {

            textView.setText(text);
            //日期显示区域

        } else {
            // Moving to an earlier date gives dir 1: the old text rises to -offset, and the new
            // text starts at +offset below and rises to 0. Moving to a later date gives dir -1, so
            // the movement is reversed. With a 40 px offset going back, the text goes 0 to -40,
            // then +40 to 0.
            int dir = currentDate.isAfter(date) ? 1 : -1;

            final int shift = offset * dir;

            //日期显示动画部分
            this.textView.animate().translationY(-dir * offset).alpha(0).setDuration(animDuration)
                        .setInterpolator(interpolator).setListener(new SimpleAnimatorListener() {
                // A cancelled fade-out would otherwise leave the text half transparent or
                // displaced.
                @Override
                public void onAnimationCancel(Animator animation) {
                    DateTextAnimator.this.textView.setTranslationY(0);

                    DateTextAnimator.this.textView.setAlpha(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The new text is set only after the fade-out ends, so it is the old text that
                    // fades away.
                    DateTextAnimator.this.textView.setText(text);
                    DateTextAnimator.this.textView.setTranslationY(shift);

                    // A fresh empty listener replaces the one above, because the view's animator
                    // keeps its listener; without it, the end of this phase would start yet
                    // another phase.
                    DateTextAnimator.this.textView.animate().translationY(0).alpha(1).setDuration(animDuration)
                            .setInterpolator(interpolator).setListener(new SimpleAnimatorListener()).start();
                }
            }).start();

        }
        // Updated at once, even while the animation is still running, so the next setDate compares
        // against the target date.
        currentDate = date;
    }

    /**
     * Switch to this date and animate the change
     *
     * @param date to change to
     */
    public void setDate(CalendarDay date) {
        final long now = System.currentTimeMillis();

        if (date == null) {
            return;
        }

        // When the view has no text yet, or the last update was under 400 ms ago, the text is set
        // without animation. For example, updates at 0 ms and 250 ms make the second one instant.
        // Because updateText then stores the date, the equals check below returns and no animation
        // follows.
        if (TextUtils.isEmpty(textView.getText()) || now - lastUpdateTime < minDelayMillis) {
            updateText(now, date, false);
        }

        if (date.equals(currentDate)) {
            return;
        }

        updateText(now, date, true);
    }

    /**
     * Sets current date without triggering a change
     *
     * @param date current date
     */
    public void setCurrentDate(CalendarDay date) {
        // The next setDate compares against this date, so setting the same date there causes no
        // animation.
        currentDate = date;
    }

    public void setFormatter(CalendarDayFormatter formatter) {
        this.formatter = formatter;
    }
}

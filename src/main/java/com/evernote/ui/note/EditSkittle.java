/*
 * Floating view that switches between an edit control and a lock control and forwards taps on them
 * to optional callbacks. setLocked and hideControls post their work to the main thread, and they
 * only log until onFinishInflate has found the three child views. A tap on either control brings
 * the slid-out layout back into view. A tap on edit also retires the first-use label, and a tap on
 * lock with no callback set shows a throttled read-only toast.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evernote.help.TutorialCards;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.BackgroundRunner;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.concurrent.TimeUnit;

/**
 * A slide-out view with an edit skittle and a lock skittle.
 */
public class EditSkittle extends SlideOutLayout {

    protected View editView;
    protected View editLabel;
    protected View lockView;

    /**
     * String resource shown in the read-only toast; it can be replaced through setReadOnlyMessage.
     */
    protected @StringRes
    int readOnlyMessage = R.string.viewonly_note_msg;

    protected Runnable editClickListener;
    protected Runnable lockClickListener;
    /**
     * Uptime of the last read-only toast; starting at Long.MIN_VALUE makes the first lock tap
     * always pass the throttle check.
     */
    protected long lastToastTime = Long.MIN_VALUE;
    /**
     * Minimum gap between read-only toasts: 10 seconds, expressed in milliseconds.
     */
    protected static final long toastInterval = TimeUnit.SECONDS.toMillis(10);

    public EditSkittle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditSkittle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSkittle(Context context) {
        super(context);
    }

    public void hideControls() {
        BackgroundRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The views are only assigned in onFinishInflate, so a call made before inflation
                // finishes is logged and ignored.
                if (editView != null && lockView != null && editLabel != null) {
                    editView.setVisibility(View.GONE);
                    lockView.setVisibility(View.GONE);
                    editLabel.setVisibility(View.GONE);
                } else {
                    LOGGER.logWarn("hide - some (or all) UI elements are null; aborting", null);
                }
            }
        });
    }

    public void setLocked(final boolean locked) {
        BackgroundRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (editView != null && lockView != null && editLabel != null) {
                    if (locked) {
                        editView.setVisibility(View.GONE);
                        lockView.setVisibility(View.VISIBLE);
                    } else {
                        editView.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                        // The edit label shows only until NOTE_EDIT is recorded as used, which the
                        // edit click listener does on the first tap; when locked, the label's
                        // visibility is left unchanged.
                        final boolean used = TutorialCards.isFeatureUsed(getContext(), TutorialCards.FeatureType.NOTE_EDIT);
                        editLabel.setVisibility(used ? View.GONE : View.VISIBLE);
                    }
                    // Snaps back into view without animation, so the control just switched on can
                    // be seen.
                    refreshSlideOut(false);
                } else {
                    LOGGER.logWarn("hide - some (or all) UI elements are null; aborting", null);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain these three ids; click listeners are attached to the
        // edit and lock views below.
        editView = findViewById(R.id.edit_skittle);
        editLabel = findViewById(R.id.edit_skittle_label);
        lockView = findViewById(R.id.lock_skittle);

        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap hides the label and records the feature as used, so later
                // setLocked(false) calls keep the label hidden.
                if (editLabel != null && editLabel.getVisibility() == View.VISIBLE) {
                    editLabel.setVisibility(View.GONE);
                    TutorialCards.updateFeatureUsed(EditSkittle.this.getContext(), TutorialCards.FeatureType.NOTE_EDIT, true);
                }

                if (editClickListener != null) {
                    editClickListener.run();
                }
            }
        });

        lockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockClickListener == null) {
                    final long uptime = SystemClock.uptimeMillis();
                    // Throttle example with the 10 s interval: after a toast at uptime 45000, a
                    // tap at 50000 fails (45000 < 40000 is false), while a tap at 56000 passes
                    // (45000 < 46000).
                    if (lastToastTime < uptime - toastInterval) {
                        lastToastTime = uptime;
                        ToastUtils.showToastWithGravity(readOnlyMessage, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                    }
                } else {
                    lockClickListener.run();
                }

                // Every lock tap, with or without a callback, slides the layout back in.
                refreshSlideOut(true);
            }
        });
    }

    /** Brings the skittle back into view, sliding or at once. */
    protected void refreshSlideOut(boolean animate) {
        // When animate is false, the running view animation is cancelled and the translation is
        // reset to zero, so the view jumps into place instead of sliding.
        setSlidOut(false);
        if (!animate) {
            animate().cancel();
            setTranslationY(0f);
        }
    }

    public void setEditClickListener(Runnable editClickListener) {
        this.editClickListener = editClickListener;
    }

    public void setLockClickListener(Runnable lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    /**
     * Change the message that displays the toast message when read-only skittle is pushed
     *
     * @param readOnlyMessage {@link StringRes} of resource to display
     */
    public void setReadOnlyMessage(@StringRes int readOnlyMessage) {
        this.readOnlyMessage = readOnlyMessage;
    }

}

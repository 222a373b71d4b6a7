/*
 * Covers the screen with a dimmed overlay that shows "step/steps" and the description along the
 * bottom. It is removed on a tap or after TIMEOUT_MILLIS. show adds it to the activity's content
 * view at once. showDelayed adds it only after the delay and starts the timeout only once it is
 * added. Both return the prompt so the caller can set a listener or call refresh or hide. hide
 * acts once; it cancels every pending callback and tells the listener.
 */
package com.evernote.ui.skittles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.obnevio.lightnote.R;

/**
 * A tutorial prompt over the screen that points at one of the quick-create buttons. A tap hides
 * it; so does the end of forty seconds.
 */
public class SkittleTutorialPrompt extends FrameLayout {
    public static final int DEFAULT_STATE = 0;
    static final long TIMEOUT_MILLIS = 40_000L;

    /** Told once when the prompt goes: tapped (outside) or timed out (fortySeconds), or neither when removed. */
    public interface HidePromptListener {
        void onPromptHidden(boolean outside, boolean fortySeconds);
    }

    /**
     * Main-looper handler that holds the delayed add and the timeout; hide clears both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView textView;
    @Nullable
    private HidePromptListener listener;
    /**
     * Makes hide act once, so the listener is told only once, and stops a delayed add after an
     * early hide.
     */
    private boolean hidden;
    private SkittleType type;

    public SkittleTutorialPrompt(Context context) {
        super(context);
        setId(R.id.skittle_tutorial_prompt);
        // Semi-transparent black dim; showDelayed clears it when dim is false.
        setBackgroundColor(0x99000000);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A tap anywhere on the overlay counts as outside.
        setOnClickListener(v -> hide(true, false));
    }

    public static SkittleTutorialPrompt show(Activity activity, SkittleType type, int step, int steps,
                                             boolean restarted, @StringRes int description) {
        SkittleTutorialPrompt prompt = new SkittleTutorialPrompt(activity);
        prompt.type = type;
        // Example: step 2 of 3 shows "2/3" on the first line and the description below it.
        prompt.textView.setText(step + "/" + steps + "\n" + activity.getString(description));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(prompt, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        prompt.handler.postDelayed(() -> prompt.hide(false, true), TIMEOUT_MILLIS);
        return prompt;
    }

    /** Like show, after the delay, over an undimmed screen unless dim; added when the delay ends. */
    public static SkittleTutorialPrompt showDelayed(Activity activity, SkittleType type, int step, int steps,
                                                    boolean restarted, @StringRes int description, long delay,
                                                    boolean dim) {
        SkittleTutorialPrompt prompt = new SkittleTutorialPrompt(activity);
        prompt.type = type;
        prompt.textView.setText(step + "/" + steps + "\n" + activity.getString(description));
        if (!dim) {
            prompt.setBackgroundColor(Color.TRANSPARENT);
        }
        prompt.handler.postDelayed(() -> {
            // Skips the add if the prompt was hidden in the meantime or the activity is finishing.
            if (!prompt.hidden && !activity.isFinishing()) {
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(prompt, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                prompt.handler.postDelayed(() -> prompt.hide(false, true), TIMEOUT_MILLIS);
            }
        }, delay);
        return prompt;
    }

    public SkittleType getType() {
        return type;
    }

    public void setOnHidePromptListener(@Nullable HidePromptListener listener) {
        this.listener = listener;
    }

    /** Lays the prompt out again over the buttons that moved. */
    public void refresh() {
        requestLayout();
    }

    public void hide(boolean outside, boolean fortySeconds) {
        if (hidden) {
            return;
        }
        hidden = true;
        // Drops the pending timeout and any pending delayed add, so neither runs after the prompt
        // is gone.
        handler.removeCallbacksAndMessages(null);
        // A delayed prompt hidden before it was added has no parent, so nothing is removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onPromptHidden(outside, fortySeconds);
        }
    }
}

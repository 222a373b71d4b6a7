package com.evernote.ui.skittles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.Nullable;

import com.obnevio.common.views.CreateNoteView;

/**
 * Follows one slide of the quick-create buttons: the view shows while it moves, and the expanded
 * menu folds once the buttons have left the screen.
 */
public class SlideListener extends AnimatorListenerAdapter {
    private final SkittlesManager manager;
    private final View view;
    @Nullable
    private final CreateNoteView createNoteView;
    private boolean cancelled;

    public SlideListener(SkittlesManager manager, View view, @Nullable CreateNoteView createNoteView) {
        this.manager = manager;
        this.view = view;
        this.createNoteView = createNoteView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A slide cancelled by the next one leaves the view to that one.
        if (!cancelled && createNoteView != null && view.getTranslationY() > 0) {
            manager.collapse();
        }
    }
}

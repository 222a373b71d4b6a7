/*
 * Moves a view up by as much of a snackbar as shows above the coordinator layout's bottom, and
 * puts it back when the snackbar goes.
 */
package com.evernote.ui.behaviors;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps a floating button above a snackbar that shows at the bottom of the same coordinator layout.
 */
public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // A negative value lifts the view: a 48px snackbar fully in (translationY 0) gives -48,
        // halfway in (24) gives -24; min keeps the view from going down.
        child.setTranslationY(Math.min(0f, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }

    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        child.setTranslationY(0f);
    }
}

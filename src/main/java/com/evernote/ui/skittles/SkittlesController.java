package com.evernote.ui.skittles;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * The quick-create buttons of a screen: where they slide, what a tap on one does, and their saved
 * state.
 */
public interface SkittlesController {

    /** Told when one of the buttons is tapped. */
    interface SkittlesItemListener {
        void onItemClick(@NonNull View view, @NonNull SkittleType skittle);
    }

    /** A listener that hands each tap to {@link #onItemClicked}. */
    abstract class SkittlesItemAdapter implements SkittlesItemListener {
        @Override
        public void onItemClick(@NonNull View view, @NonNull SkittleType skittle) {
            onItemClicked(view, skittle);
        }

        public abstract void onItemClicked(@NonNull View view, @NonNull SkittleType skittle);
    }

    void slideIn();

    void slideDown();

    void slideOut();

    void slideUp();

    void setBusiness(boolean business);

    SkittlesController setItemClickListener(SkittlesItemListener listener);

    void reset();

    void saveState(Bundle outState);

    void restoreState(Bundle savedInstanceState);

    void setTipShown(boolean shown);

    @IdRes
    int getArrowViewId();

    void onDestroy();

    boolean isOpen();

    boolean isExpanded();

    void onExpandedChanged(boolean expanded, boolean dim);

    void onDismiss();

    void onConfigurationChanged(Configuration config);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void setVisibility(int visibility);

    void setEnabled(boolean enabled);

    /** While a tutorial points at a button, the buttons stay in place. */
    default void setTutorialMode(boolean tutorialMode) {
        if (tutorialMode) {
            slideIn();
        }
    }

    /** A snackbar at the bottom pushes the buttons up while it shows. */
    default void onSnackbarShown() {
        slideUp();
    }

    default void onSnackbarDismissed() {
        slideDown();
    }

    /** The soft keyboard covers the bottom of the screen: the buttons leave while it shows. */
    default void keyboardShown() {
        slideOut();
    }

    default void keyboardHidden() {
        slideIn();
    }
}

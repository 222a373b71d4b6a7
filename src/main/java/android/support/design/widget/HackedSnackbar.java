package android.support.design.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * A snackbar of the app's own: a message with one optional action, shown at the bottom of the
 * nearest CoordinatorLayout or of the window's content.
 */
public class HackedSnackbar extends BaseTransientBottomBar<HackedSnackbar> {

    private final SnackbarContentLayout content;

    private HackedSnackbar(ViewGroup parent, SnackbarContentLayout content) {
        super(parent, content, content);
        this.content = content;
    }

    /** A snackbar for the view's screen, showing the text for the duration (a BaseTransientBottomBar LENGTH_ value). */
    @NonNull
    public static HackedSnackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        SnackbarContentLayout content = (SnackbarContentLayout) LayoutInflater.from(parent.getContext())
                .inflate(com.google.android.material.R.layout.design_layout_snackbar_include, parent, false);
        content.getMessageView().setText(text);
        HackedSnackbar snackbar = new HackedSnackbar(parent, content);
        snackbar.setDuration(duration);
        return snackbar;
    }

    /** Shows the action; a click runs the listener and dismisses the snackbar. No text or no listener hides it. */
    @NonNull
    public HackedSnackbar setAction(CharSequence text, View.OnClickListener listener) {
        if (text == null || text.length() == 0 || listener == null) {
            content.getActionView().setVisibility(View.GONE);
            return this;
        }
        content.getActionView().setText(text);
        content.getActionView().setVisibility(View.VISIBLE);
        content.getActionView().setOnClickListener(v -> {
            listener.onClick(v);
            dispatchDismiss(BaseCallback.DISMISS_EVENT_ACTION);
        });
        return this;
    }

    /** The nearest CoordinatorLayout above the view, else the window's content, else the topmost FrameLayout. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof CoordinatorLayout) {
                return (ViewGroup) v;
            }
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    return (ViewGroup) v;
                }
                fallback = (ViewGroup) v;
            }
        }
        return fallback;
    }
}

package views;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Views that act as one control: a tap on any of them is the group's click, and they are enabled
 * and shown together. The feedback view shows the pressed state for the whole group.
 */
public class ClickableGroup {
    private final List<View> views = new ArrayList<>();
    @Nullable
    private View feedbackView;

    public void addView(View view) {
        views.add(view);
    }

    public void addViews(View... more) {
        Collections.addAll(views, more);
    }

    public void setFeedbackView(@Nullable View feedbackView) {
        this.feedbackView = feedbackView;
    }

    public void setOnClickListener(@Nullable final View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener == null ? null : v -> {
                if (feedbackView != null) {
                    feedbackView.setPressed(true);
                    feedbackView.setPressed(false);
                }
                listener.onClick(v);
            });
        }
    }

    public void setEnabled(boolean enabled) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    public void setVisibility(int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}

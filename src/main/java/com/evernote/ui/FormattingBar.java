package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obnevio.lightnote.R;

import app.log.AppLogger;

/**
 * The note editor's formatting bar: a row of style and list buttons that scrolls sideways, with an
 * arrow that scrolls it to its other end.
 */
public class FormattingBar extends LinearLayout {
    static final AppLogger LOG = new AppLogger(FormattingBar.class.getSimpleName(), null);

    final HorizontalScrollView scrollView;
    final View arrowView;
    /** -1 when the row can still scroll left, 1 when right, 0 when it fits. */
    int scrollDirection;
    final Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            arrowView.setEnabled(true);
            updateArrow();
        }
    };
    private final ViewGroup buttons;

    public FormattingBar(Context context, boolean webEditor) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.formatting_bar, this, true);
        scrollView = findViewById(R.id.formatting_bar_scroll);
        buttons = findViewById(R.id.formatting_bar_buttons);
        arrowView = findViewById(R.id.formatting_bar_arrow);
        arrowView.setOnClickListener(new FormattingBarArrowClickListener(this));
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this::updateArrow);
        if (!webEditor) {
            findViewById(R.id.strikethrough).setVisibility(GONE);
            findViewById(R.id.superscript).setVisibility(GONE);
            findViewById(R.id.subscript).setVisibility(GONE);
        }
    }

    void updateArrow() {
        if (!scrollView.canScrollHorizontally(1) && !scrollView.canScrollHorizontally(-1)) {
            scrollDirection = 0;
            arrowView.setVisibility(GONE);
            return;
        }
        scrollDirection = scrollView.canScrollHorizontally(1) ? 1 : -1;
        arrowView.setVisibility(VISIBLE);
        arrowView.setRotation(scrollDirection == 1 ? 0 : 180);
    }

    /** Whether the note's text, not some other field, has the focus. */
    public boolean isEditorFocused() {
        View focused = getRootView().findFocus();
        return focused instanceof EditText || focused instanceof WebView;
    }

    /** Whether a list button is on, so the cursor is in a list or a to-do. */
    public boolean isListContext() {
        return isButtonSelected(findViewById(R.id.bullet)) || isButtonSelected(findViewById(R.id.numbered_bullet))
                || isButtonSelected(findViewById(androidx.appcompat.R.id.checkbox));
    }

    public boolean isButtonSelected(View button) {
        return button != null && button.isActivated();
    }

    public void setActiveButton(View button) {
        if (button != null) {
            button.setActivated(true);
        }
    }

    public void clearSelection() {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setActivated(false);
        }
    }

    /** Scrolls the row so that the button is in view. */
    public void setRestoreScrollToChild(View button) {
        if (button != null) {
            scrollView.smoothScrollTo(Math.max(0, button.getLeft() - scrollView.getWidth() / 2), 0);
        }
    }
}

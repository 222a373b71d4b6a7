package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.Spanned;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

/**
 * The text styles of the composer by id (1 bold, 2 italic, 3 underline, 6 highlight): applies
 * them, and keeps which of them cover the current selection for the formatting bar.
 */
public class SpanFormatter {
    private final SparseArray<SpanFactory> factories = new SparseArray<>();
    private final SparseBooleanArray active = new SparseBooleanArray();

    public void register(SpanFactory factory, int id) {
        factories.put(id, factory);
    }

    /**
     * Sets the style over the range. An empty range at the caret gets an inclusive span, so that
     * the text typed there takes the style.
     */
    public Object applyFormat(int id, Spannable text, int start, int end) {
        SpanFactory factory = factories.get(id);
        if (factory == null || text == null) {
            return null;
        }
        active.put(id, true);
        return factory.applySpan(text, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /** Reads which styles cover the selection. */
    public void updateFormatState(Spannable text, int start, int end) {
        active.clear();
        for (int i = 0; i < factories.size(); i++) {
            active.put(factories.keyAt(i), factories.valueAt(i).findSpan(text, start, end) != null);
        }
    }

    public boolean isActive(int id) {
        return active.get(id);
    }

    public void clear() {
        active.clear();
    }

    /** Shows the styles read last on the bar's style buttons. */
    public void bindFormatBar(ToolbarManager bar) {
        activate(bar.boldButton, 1);
        activate(bar.italicButton, 2);
        activate(bar.underlineButton, 3);
        activate(bar.highlightButton, 6);
    }

    private void activate(View button, int id) {
        if (button != null) {
            button.setActivated(active.get(id));
        }
    }
}

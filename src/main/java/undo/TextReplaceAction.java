/*
 * Records one text replacement inside a view group: the text taken out, the text put in, the
 * offset where both begin, and the cursor end before and after. Undo replaces the inserted length
 * at start with removed, and redo replaces the removed length with inserted. Both go through one
 * replace routine that also moves the cursor. merge folds a following pure insertion into this
 * action, so consecutive typing undoes in one step.
 */
package undo;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import com.evernote.note.composer.richtext.EditAction;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

/**
 * Text of one view group replaced by other text: typing, deleting or restyling a range.
 */
public class TextReplaceAction extends UndoAction {
    private final String rvgType;
    private Spannable removed;
    private Spannable inserted;
    private final int selectionEndBefore;
    private int selectionEndAfter;
    private final int start;
    private final boolean allowSpansToContinue;

    public TextReplaceAction(RichTextViewGroup rvg, int index, Spannable removed, Spannable inserted,
                             int selectionEndBefore, int selectionEndAfter, int start, boolean allowSpansToContinue) {
        super(index);
        this.rvgType = rvg.getViewType();
        // Null becomes empty text, so the lengths that undo, redo and merge read are always
        // defined; a plain insertion has a removed of length zero.
        this.removed = removed == null ? new SpannableString("") : removed;
        this.inserted = inserted == null ? new SpannableString("") : inserted;
        this.selectionEndBefore = selectionEndBefore;
        this.selectionEndAfter = selectionEndAfter;
        this.start = start;
        this.allowSpansToContinue = allowSpansToContinue;
    }

    TextReplaceAction(Bundle bundle) {
        super(bundle.getInt("index"));
        rvgType = bundle.getString("rvgType");
        removed = new SpannableString(bundle.getCharSequence("removed"));
        inserted = new SpannableString(bundle.getCharSequence("inserted"));
        selectionEndBefore = bundle.getInt("selectionEndBefore");
        selectionEndAfter = bundle.getInt("selectionEndAfter");
        start = bundle.getInt("start");
        allowSpansToContinue = bundle.getBoolean("allowSpansToContinue");
    }

    @Override
    public ActionType getType() {
        return ActionType.TextReplace;
    }

    @Override
    public boolean isRvgAction() {
        return true;
    }

    @Override
    public String getRvgType() {
        return rvgType;
    }

    /**
     * Joins a typing action that continues this one (inserted right after it, nothing removed), so
     * that typed words undo as one step.
     */
    public boolean merge(UndoAction next) {
        if (!(next instanceof TextReplaceAction) || next.index != index || !allowSpansToContinue) {
            return false;
        }
        TextReplaceAction other = (TextReplaceAction) next;
        // For example, if this action inserted "ab" at start 10, the next one must start at 12 and
        // remove nothing to be joined; a deletion, or typing elsewhere, is kept as a separate
        // action.
        if (other.removed.length() != 0 || other.start != start + inserted.length()) {
            return false;
        }
        CharSequence joined = android.text.TextUtils.concat(inserted, other.inserted);
        inserted = new SpannableString(joined);
        // The joined action takes the later cursor end but keeps this action's selectionEndBefore,
        // so undo returns the cursor to where it was before both edits.
        selectionEndAfter = other.selectionEndAfter;
        return true;
    }

    public boolean undo(Editable text) {
        return replace(text, inserted.length(), removed, selectionEndBefore);
    }

    public boolean redo(Editable text) {
        return replace(text, removed.length(), inserted, selectionEndAfter);
    }

    private boolean replace(Editable text, int oldLength, Spannable replacement, int selectionEnd) {
        // If the text is now shorter than the range to replace, nothing is changed and false is
        // returned.
        if (start + oldLength > text.length()) {
            return false;
        }
        EditAction marker = new EditAction();
        // Each span of the replacement is listed with its ends shifted by start; for example, a
        // span at 0 to 3 inserted at 10 is listed as 10 to 13. The marker covers the whole text
        // and is set before the replace.
        for (Object span : replacement.getSpans(0, replacement.length(), Object.class)) {
            marker.spans.add(span);
            marker.starts.add(start + replacement.getSpanStart(span));
            marker.ends.add(start + replacement.getSpanEnd(span));
        }
        text.setSpan(marker, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        text.replace(start, start + oldLength, replacement);
        // The stored cursor end is clamped to the new length, so an end past the text lands at its
        // end.
        Selection.setSelection(text, Math.min(selectionEnd, text.length()));
        return true;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("rvgType", rvgType);
        bundle.putCharSequence("removed", removed);
        bundle.putCharSequence("inserted", inserted);
        bundle.putInt("selectionEndBefore", selectionEndBefore);
        bundle.putInt("selectionEndAfter", selectionEndAfter);
        bundle.putInt("start", start);
        bundle.putBoolean("allowSpansToContinue", allowSpansToContinue);
        return bundle;
    }
}

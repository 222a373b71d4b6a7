/*
 * Extends the compat edit text so its owner can hook into back-key, selection, clipboard and
 * autofill events through listeners set by the setters; each listener field may be null, and each
 * hook checks it before calling. The context-menu override orders the selection and offers copy
 * and cut to the clipboard listener first. For paste it reads the first item of the primary clip
 * and lets the listener take it, with the insert point and the end of that paragraph. Otherwise it
 * inserts plain text itself when pasteAsPlainText is set, and in every other case it falls back to
 * the framework's handling.
 */
package com.evernote.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.autofill.AutofillValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's edit text: tells a listener of the back key while the keyboard is up, of selection
 * changes, of cut, copy and paste (pasting as plain text when asked), and of autofill.
 */
public class EvernoteEditText extends AppCompatEditText {

    /** No filters: lets read-only text be cut while set. */
    public static final InputFilter[] OVERRIDE_FILTERS = new InputFilter[0];

    public interface BackPressListener {
        void onBackPressed();
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(View view, int selStart, int selEnd);
    }

    /** Each returns true when it handled the action itself. */
    public interface ClipboardListener {
        boolean onCopy(SpannableStringBuilder text, EvernoteEditText editText);

        boolean onCut(SpannableStringBuilder text, EvernoteEditText editText);

        boolean onPaste(CharSequence clipText, EvernoteEditText editText, int insertPos, int paragraphEndPos);
    }

    private BackPressListener backListener;
    private OnSelectionChangedListener selectionListener;
    private ClipboardListener clipboardListener;
    private AutofillListener autofillListener;
    private boolean pasteAsPlainText;

    public EvernoteEditText(Context context) {
        super(context);
    }

    public EvernoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListeningInterface(BackPressListener listener) {
        backListener = listener;
    }

    public void setOnSelectionChangedListner(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    public void setClipboardListener(ClipboardListener listener) {
        clipboardListener = listener;
    }

    public void setOnAutofillListener(AutofillListener listener) {
        autofillListener = listener;
    }

    public void setPasteAsPlainText(boolean plainText) {
        pasteAsPlainText = plainText;
    }

    /** The text, for debug dumps of the note being edited. */
    public void appendContent(StringBuilder sb) {
        sb.append(getText());
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back is reported, so one press calls the listener once; the event
        // still goes on to super, so the listener does not consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(this, selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        Editable text = getText();
        // The selection ends may come in either order when selected backwards, and are -1 with no
        // selection; min/max orders and clamps them, e.g. start 7, end 3 gives 3 and 7, and -1, -1
        // gives 0 and 0.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        if (text != null && clipboardListener != null) {
            // The listener gets a copy of the selected range with its spans, so changing it leaves
            // the text alone; returning false lets the framework copy as usual.
            if (id == android.R.id.copy && clipboardListener.onCopy(new SpannableStringBuilder(text, start, end), this)) {
                return true;
            }
            if (id == android.R.id.cut && clipboardListener.onCut(new SpannableStringBuilder(text, start, end), this)) {
                return true;
            }
        }
        // Both paste items come here even with no clipboard listener, because plain-text pasting
        // is handled below.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && text != null) {
                CharSequence clipText = clip.getItemAt(0).coerceToText(getContext());
                // The paragraph end is the first newline at or after the insert point, or the text
                // length when there is none; in "ab\ncd", start 1 gives 2 and start 4 gives 5.
                int paragraphEnd = text.toString().indexOf('\n', start);
                if (clipboardListener != null && clipboardListener.onPaste(clipText, this, start,
                        paragraphEnd < 0 ? text.length() : paragraphEnd)) {
                    return true;
                }
                if (pasteAsPlainText) {
                    // Replaces the selection, or inserts at the caret when start equals end, with
                    // the clip's characters only, dropping any styling.
                    text.replace(start, end, clipText.toString());
                    return true;
                }
            }
        }
        // Reached for other menu items, for copy or cut the listener declined, and for a paste
        // with an empty clipboard or one that neither the listener nor plain-text mode took.
        return super.onTextContextMenuItem(id);
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (autofillListener != null) {
            // After super has applied the value, the listener gets a one-entry SparseArray keyed
            // by this view's id.
            SparseArray<AutofillValue> values = new SparseArray<>();
            values.put(getId(), value);
            autofillListener.onAutofill(values);
        }
    }
}

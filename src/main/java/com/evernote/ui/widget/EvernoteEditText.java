package com.evernote.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field: it tells a listener about the back key while the keyboard is up, about
 * selection changes, and about copy, cut and paste, which the listener may take over. Pasting can
 * be limited to plain text.
 */
public class EvernoteEditText extends AppCompatEditText {

    /** Filters that let any text through, for edits that must not be blocked. */
    public static final InputFilter[] OVERRIDE_FILTERS = new InputFilter[0];

    /** Told when the back key is pressed while the field has the keyboard. */
    public interface BackListeningInterface {
        void onBackPressed();
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(View view, int selStart, int selEnd);
    }

    /** May take over a copy, a cut or a paste; true when it handled it. */
    public interface ClipboardListener {
        boolean onCopy(SpannableStringBuilder text, EvernoteEditText editText);

        boolean onCut(SpannableStringBuilder text, EvernoteEditText editText);

        boolean onPaste(CharSequence clipText, EvernoteEditText editText, int insertPos, int paragraphEndPos);
    }

    private BackListeningInterface backListener;
    private OnSelectionChangedListener selectionListener;
    private ClipboardListener clipboardListener;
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

    public void setBackListeningInterface(BackListeningInterface listener) {
        backListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    public void setClipboardListener(ClipboardListener listener) {
        clipboardListener = listener;
    }

    public void setPasteAsPlainText(boolean plainText) {
        pasteAsPlainText = plainText;
    }

    /** Appends the field's text to sb, for debug dumps of the editor. */
    public void appendContent(StringBuilder sb) {
        sb.append(getText());
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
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
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        if (text != null && clipboardListener != null) {
            if (id == android.R.id.copy
                    && clipboardListener.onCopy(new SpannableStringBuilder(text, start, end), this)) {
                return true;
            }
            if (id == android.R.id.cut
                    && clipboardListener.onCut(new SpannableStringBuilder(text, start, end), this)) {
                return true;
            }
        }
        if (id == android.R.id.paste && text != null) {
            CharSequence clip = clipText();
            if (clip != null) {
                int paragraphEnd = text.toString().indexOf('\n', end);
                if (clipboardListener != null && clipboardListener.onPaste(clip, this, start,
                        paragraphEnd < 0 ? text.length() : paragraphEnd)) {
                    return true;
                }
                if (pasteAsPlainText) {
                    text.replace(start, end, clip.toString());
                    Selection.setSelection(text, start + clip.length());
                    return true;
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }

    private CharSequence clipText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        return clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(getContext());
    }
}

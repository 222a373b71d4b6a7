/*
 * A backspace can reach the field in two ways: hardware keys arrive in onKeyDown, while soft
 * keyboards often delete through the input connection's deleteSurroundingText. The wrapped
 * connection turns a one-character delete in an empty field into DEL key events, so both paths end
 * in onKeyDown, which calls the listener.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field that reports a backspace pressed while it is empty, so that a recipient field can
 * remove its last bubble.
 */
public class BackspaceEditText extends AppCompatEditText {

    public interface OnBackspaceListener {
        void onBackspaceWhenEmpty();
    }

    private OnBackspaceListener backspaceListener;

    public BackspaceEditText(Context context) {
        super(context);
    }

    public BackspaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackspaceListener(OnBackspaceListener listener) {
        backspaceListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // When the platform gives no connection, none is returned.
        return connection == null ? null : new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a delete of one character before the cursor, in an empty field, is
                // rerouted; every other delete goes through as usual.
                if (beforeLength == 1 && afterLength == 0 && length() == 0) {
                    // The key-up is sent only if the key-down was accepted, because && stops
                    // early.
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With text present or no listener set, the key is handled as usual.
        if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0 && backspaceListener != null) {
            backspaceListener.onBackspaceWhenEmpty();
            // Returning true consumes the key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

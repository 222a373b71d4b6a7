/*
 * Four listeners tie a NotebookShareActivity's address field to its addEmail method. Enter, a
 * trailing comma or space, a picked suggestion and losing focus each hand the typed or chosen text
 * to addEmail. Each listener keeps the activity it was built with and reads bubbleField from it
 * directly. Only the key listener uses addEmail's result, to decide whether Enter is consumed.
 */
package com.evernote.ui.notebook;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.ui.widget.SimpleTextWatcher;

/** Enter in the address box adds the typed address. */
class BubbleKeyListener implements View.OnKeyListener {
    final NotebookShareActivity activity;

    BubbleKeyListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of Enter acts, so one press adds at most once; every other key event,
        // and the key-down of Enter, goes on to the field.
        if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        String typed = activity.bubbleField.getEditableText().toString();
        // Blank text consumes Enter without adding anything; otherwise Enter counts as handled
        // only when addEmail returns true. The text is passed untrimmed.
        return typed.trim().isEmpty() || activity.addEmail(typed);
    }
}

/** A comma or a space after an address adds it. */
class BubbleChangeListener extends SimpleTextWatcher {
    final NotebookShareActivity activity;

    BubbleChangeListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        int last = s.length() - 1;
        if (last > 0 && (s.charAt(last) == ',' || s.charAt(last) == ' ')) {
            activity.addEmail(s.subSequence(0, last).toString());
        }
    }
}

/** A picked suggestion is added. */
class BubbleItemClickListener implements AdapterView.OnItemClickListener {
    final NotebookShareActivity activity;

    BubbleItemClickListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Whatever the adapter holds at that position is passed in its string form.
        activity.addEmail(String.valueOf(parent.getItemAtPosition(position)));
    }
}

/** Leaving the box adds what is typed in it. */
class BubbleFocusListener implements View.OnFocusChangeListener {
    final NotebookShareActivity activity;

    BubbleFocusListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String typed = activity.bubbleField.getEditableText().toString();
        // Acts only when focus is lost and the field holds more than whitespace; the text is
        // passed as typed, untrimmed.
        if (!hasFocus && !typed.trim().isEmpty()) {
            activity.addEmail(typed);
        }
    }
}

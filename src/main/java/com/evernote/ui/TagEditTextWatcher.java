/*
 * Watches the tag input after each edit and turns the text before the first comma into a new tag
 * view, which it passes to onTagEntered. Text without a comma creates nothing, and the other two
 * TextWatcher callbacks are empty.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class TagEditTextWatcher implements TextWatcher {
    final TagEditDialogFragment fragment;

    TagEditTextWatcher(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    public void afterTextChanged(Editable editable) {
        // A comma ends the tag being typed; find the first one
        int commaIndex = 0;
        while (true) {
            if (commaIndex >= editable.length()) {
                commaIndex = -1;
                break;
            } else if (editable.charAt(commaIndex) == ',') {
                break;
            } else {
                commaIndex++;
            }
        }
        // Example: after typing "work," the comma is found at index 4, so the tag view reads
        // "work"; a leading comma gives index 0 and an empty tag view.
        if (commaIndex >= 0) {
            TextView tagView = this.fragment.tagBubbleField.createTagView();
            tagView.setText(editable.subSequence(0, commaIndex));
            this.fragment.onTagEntered(tagView);
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}

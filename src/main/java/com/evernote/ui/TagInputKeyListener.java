package com.evernote.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class TagInputKeyListener implements View.OnKeyListener {
    final TagEditDialogFragment tagFragment;

    TagInputKeyListener(TagEditDialogFragment tagFragment) {
        this.tagFragment = tagFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextView tagEditText = (TextView) v;
        // Only key-down events are handled; key-up events are passed on.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Enter adds the text as a tag when it is non-empty and valid, then clears the field.
        // The key is consumed even when nothing is added.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String text = tagEditText.getText().toString();
            if (!(TextUtils.isEmpty(text) || !this.tagFragment.validateTag(text))) {
                this.tagFragment.addTag(text);
                tagEditText.setText("");
                this.tagFragment.refreshTagViews();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (!TextUtils.isEmpty(tagEditText.getText()) || this.tagFragment.selectedTags.isEmpty()) {
                return false;
            }
            this.tagFragment.selectedTags.remove(this.tagFragment.selectedTags.size() - 1);
            this.tagFragment.refreshTagViews();
            return true;
        } else {
            return false;
        }
    }
}

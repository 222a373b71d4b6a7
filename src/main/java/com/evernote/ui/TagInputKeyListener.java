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
        // Only key-down events (action 0) are handled; key-up events are passed on.
        if (event.getAction() != 0) {
            return false;
        }
        // Enter (66) adds the text as a tag when it is non-empty and valid, then clears the field.
        // The key is consumed even when nothing is added.
        if (keyCode == 66) {
            String text = tagEditText.getText().toString();
            if (!(TextUtils.isEmpty(text) || !this.tagFragment.validateTag(text))) {
                this.tagFragment.addTag(text);
                tagEditText.setText("");
                this.tagFragment.refreshTagViews();
            }
            return true;
        } else if (keyCode == 67) {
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

/*
 * Adds the tapped list item, taken as its toString, as a tag and refreshes the tag views, or shows
 * a too-many-tags toast when no more tags fit. The input field is cleared whenever an item string
 * was found, even if the tag was refused. A null adapter view or item does nothing.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

class TagEditItemClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagEditItemClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (adapterView != null) {
            Object itemAtPosition = adapterView.getItemAtPosition(i);
            String str = null;
            if (itemAtPosition != null) {
                str = itemAtPosition.toString();
            }
            if (str != null) {
                if (this.fragment.canAddMoreTags()) {
                    this.fragment.addTag(str);
                    this.fragment.refreshTagViews();
                } else {
                    ToastUtils.showToast(R.string.too_many_tags_on_note);
                }
                this.fragment.tagBubbleField.setText("");
            }
        }
    }
}

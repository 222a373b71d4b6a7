/*
 * Toggles a tag when a row in the tag list is tapped, using the row's TagViewHolder label text as
 * the tag name. A selected tag is removed. An unselected one is added only if canAddMoreTags
 * allows it; otherwise a too-many-tags toast appears. The tag views are refreshed in every case,
 * and the fragment's listType has to be a TagSelection or the cast throws.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.Objects;

class TagEditDialogItemClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagEditDialogItemClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        String charSequence = ((TagListAdapter.TagViewHolder) view.getTag()).label.getText().toString();
        TagEditDialogFragment.TagSelection listener = (TagEditDialogFragment.TagSelection) this.fragment.listType;
        Objects.requireNonNull(listener);
        if (listener.outer.containsSelectedTag(charSequence)) {
            this.fragment.removeSelectedTag(charSequence);
        } else if (this.fragment.canAddMoreTags()) {
            this.fragment.addTag(charSequence);
        } else {
            ToastUtils.showToast(R.string.too_many_tags_on_note);
        }
        this.fragment.refreshTagViews();
    }
}

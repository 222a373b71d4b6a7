/*
 * List adapter that shows each tag name with a check image marking whether the tag is selected.
 * Rows reuse convertView, with a TagViewHolder stored in the view's tag. The selected state is
 * read from the outer object of the listener passed in, so a change in selection appears when the
 * list next redraws.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import callback.TagSelectionListener;
import com.obnevio.lightnote.R;

import java.util.List;

public class TagListAdapter extends BaseAdapter {

    /**
     * Caches a row's label and check image, so findViewById runs only when a row is inflated.
     */
    public static class TagViewHolder {
        TextView label;
        ImageView checkBox;
    }

    private final LayoutInflater inflater;
    private final TagSelectionListener<String> selectionListener;
    private final List<String> tags;

    public TagListAdapter(final Context context, final List<String> tags, final TagSelectionListener<String> selectionListener) {
        inflater = LayoutInflater.from(context);
        this.selectionListener = selectionListener;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still index the list directly.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a tag's id is its index in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated with the parent for layout params but not attached, because the
            // adapter view adds it itself.
            convertView = inflater.inflate(R.layout.edit_tag_list_item, parent, false);
            viewHolder = new TagViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.text);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set when it was inflated.
            viewHolder = (TagViewHolder) convertView.getTag();
        }

        String tagName = tags.get(position);
        // The listener must be a TagEditDialogFragment.TagSelection; any other implementation
        // throws ClassCastException here.
        TagEditDialogFragment.TagSelection selection = (TagEditDialogFragment.TagSelection) selectionListener;
        // The check image is set again on every bind, so a recycled row never keeps the previous
        // tag's selection.
        viewHolder.checkBox.setImageResource(selection.outer.containsSelectedTag(tagName)
                                                     ? R.drawable.redesign_vd_shortcut_select
                                                     : R.drawable.redesign_vd_shortcut_unselect);

        viewHolder.label.setText(tagName);
        return convertView;
    }
}

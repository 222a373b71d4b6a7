package com.evernote.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.lightnote.R;

/**
 * A notebook's row in the picker: its name, and its note count on a badge.
 */
public class NotebookViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView noteCount;
    public final View badge;

    public NotebookViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        noteCount = itemView.findViewById(R.id.note_count);
        badge = itemView.findViewById(R.id.badge);
    }
}

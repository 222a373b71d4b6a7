/*
 * Turns the ExpandableNotebooks into one flat row list for a RecyclerView, starting from the
 * notebooks' visible rows. A tap on a stack row splices that stack's notebooks into the list or
 * cuts them out, and tells the RecyclerView which range changed. The tap handler flips the
 * expanded state and changes the rows in the same step, so the two stay in step. Notebook rows
 * show their title, a note-count badge and whether they are selected, and hand their guid to a
 * NotebookPickerOnClickListener.
 */
package com.evernote.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.lightnote.R;

import java.util.List;

import io.reactivex.Single;

/**
 * The picker's rows: stacks, which open and close on a tap, and notebooks, which a tap picks.
 * The notebook picked before is shown selected.
 */
public class NotebookPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stack rows and notebook rows inflate different layouts into different holders, so they need
     * separate view types.
     */
    private static final int TYPE_NOTEBOOK = 0;
    private static final int TYPE_STACK = 1;

    private final NotebookPickerFragment.Picker picker;
    private final ExpandableNotebooks notebooks;
    /**
     * Changed in place when a stack opens or closes, which shifts the position of every row after
     * that stack.
     */
    private final List<ExpandableNotebookItem> rows;
    /**
     * When this is null no row is selected, because equals against null is false.
     */
    @Nullable
    private final String selectedGuid;

    public NotebookPickerAdapter(NotebookPickerFragment.Picker picker, ExpandableNotebooks notebooks, @Nullable String selectedGuid) {
        this.picker = picker;
        this.notebooks = notebooks;
        this.rows = notebooks.visibleRows();
        this.selectedGuid = selectedGuid;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).isStack() ? TYPE_STACK : TYPE_NOTEBOOK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than TYPE_STACK falls through to a notebook row.
        if (viewType == TYPE_STACK) {
            return new NotebookGroupViewHolder(inflater.inflate(R.layout.notebook_picker_stack_row, parent, false));
        }
        return new NotebookPickerFragment.ItemHolder(inflater.inflate(R.layout.notebook_picker_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ExpandableNotebookItem item = rows.get(position);
        if (holder instanceof NotebookGroupViewHolder) {
            final NotebookGroupViewHolder group = (NotebookGroupViewHolder) holder;
            group.getTitle().setText(item.title);
            group.getNoteCount().setText(String.valueOf(item.noteCount));
            // The arrow is turned 180 degrees while the stack is open.
            group.getDownArrow().setRotation(notebooks.isExpanded(item) ? 180F : 0F);
            // Made once per bind; the tap handler below calls it after the rows have changed.
            final View.OnClickListener arrow = new NotebookGroupExpandClickListener(this, notebooks, position, group);
            group.itemView.setOnClickListener(v -> {
                // Reads the position at tap time rather than the bound one, because stacks above
                // may have opened or closed since this holder was bound.
                int at = group.getAdapterPosition();
                // Read before toggle, which flips the state.
                boolean opening = !notebooks.isExpanded(item);
                notebooks.toggle(item);
                if (opening) {
                    // For example, a stack at position 2 with three notebooks inserts them at 3 to
                    // 5, and every later row moves down by three.
                    rows.addAll(at + 1, item.notebooks);
                    notifyItemRangeInserted(at + 1, item.notebooks.size());
                } else {
                    // Removes the same count just after the stack, which relies on the stack's
                    // notebooks still being the rows right after it.
                    rows.subList(at + 1, at + 1 + item.notebooks.size()).clear();
                    notifyItemRangeRemoved(at + 1, item.notebooks.size());
                }
                arrow.onClick(v);
            });
            return;
        }
        NotebookViewHolder row = (NotebookViewHolder) holder;
        row.title.setText(item.title);
        // Single.just emits at once, so the badge consumer gets the count during the bind itself.
        Single.just(item.noteCount).subscribe(new NotebookViewHolderBadgeConsumer<>(row));
        // Called on item.guid, so a notebook row needs a non-null guid.
        row.itemView.setSelected(item.guid.equals(selectedGuid));
        row.itemView.setOnClickListener(new NotebookPickerOnClickListener(picker, item.guid));
    }
}

package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.notebook.NotebookDialogs;
import com.evernote.ui.notebook.NotebookQueries;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists the account's notebooks, personal and linked, under their stacks, and returns the one
 * tapped: EXTRA_NB_GUID, EXTRA_IS_LINKED_NB and EXTRA_NB_TITLE. EXTRA_SELECTED_NB_GUID marks the
 * current one. Its button makes a new notebook and returns it.
 */
public class NotebookPickerFragment extends EvernoteFragment {

    /** Picks for the list's rows. */
    public static class Picker {
        final NotebookPickerFragment fragment;

        Picker(NotebookPickerFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** A notebook's row. */
    public static class ItemHolder extends NotebookViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    RecyclerView list;
    @Nullable
    ExpandableNotebooks notebooks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notebook_picker_fragment, container, false);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.new_notebook).setOnClickListener(new NotebookPickerClickListener(this));
        load(null);
        return view;
    }

    /** Reads the notebooks off the main thread; then picks the one of pickName, if given. */
    void load(@Nullable final String pickName) {
        Single.fromCallable(this::readNotebooks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    notebooks = loaded;
                    if (pickName != null && loaded.findNotebook(null, pickName) != null) {
                        selectNotebook(loaded.findNotebook(null, pickName), null);
                        return;
                    }
                    String selected = mActivity.getIntent().getStringExtra("EXTRA_SELECTED_NB_GUID");
                    list.setAdapter(new NotebookPickerAdapter(new Picker(this), loaded, selected));
                }, error -> LOG.logError("load(): notebooks could not be read", error));
    }

    /** Notebooks outside stacks and stacks, by name; each stack's notebooks under it. */
    ExpandableNotebooks readNotebooks() throws Exception {
        NotebookQueries.NotebookCursorResult result = getAccount().getProviderHelper().queryAllNotebooks(1, false, true, false);
        List<ExpandableNotebookItem> groups = new ArrayList<>();
        Map<String, ExpandableNotebookItem> stacks = new LinkedHashMap<>();
        try (Cursor cursor = result.cursor) {
            // The query hands its cursor on at the first row.
            for (boolean row = cursor != null && cursor.moveToFirst(); row; row = cursor.moveToNext()) {
                ExpandableNotebookItem notebook = new ExpandableNotebookItem(cursor.getString(1), cursor.getString(2),
                        new ArrayList<>(), cursor.getInt(0) == 2);
                notebook.noteCount = cursor.getInt(3);
                String stack = cursor.getString(10);
                if (stack == null) {
                    groups.add(notebook);
                    continue;
                }
                ExpandableNotebookItem group = stacks.get(stack);
                if (group == null) {
                    group = new ExpandableNotebookItem(stack, "", new ArrayList<>(), null);
                    stacks.put(stack, group);
                    groups.add(group);
                }
                group.notebooks.add(notebook);
                group.noteCount += notebook.noteCount;
            }
        }
        return new ExpandableNotebooks(groups);
    }

    /** Returns the notebook to the caller; given only its guid, it is looked up among those loaded. */
    public void selectNotebook(@Nullable ExpandableNotebookItem notebook, @Nullable String guid) {
        if (notebook == null && notebooks != null) {
            notebook = notebooks.findNotebook(guid, null);
        }
        if (notebook == null || !isAttachedToActivity()) {
            return;
        }
        mActivity.setResult(Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_NB_GUID", notebook.guid)
                .putExtra("EXTRA_IS_LINKED_NB", Boolean.TRUE.equals(notebook.linked))
                .putExtra("EXTRA_NB_TITLE", notebook.title));
        mActivity.finish();
    }

    /** The new-notebook button: names a new notebook, then picks it. */
    public void handleButtonClick() {
        new NotebookDialogs(this, getAccount())
                .createStackNameDialog(true, null, (name, isBusiness) -> load(name))
                .show();
    }
}

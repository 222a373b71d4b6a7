/*
 * Click handler for the mind-map action in note multi-select mode. It reads the fragment's
 * selected-note map and stops with a toast if the map is empty. Otherwise it passes the activity,
 * notebook guid and selection to MindmapGenerator.noteBookDir tagged from_multi_select, then hides
 * the selection menu and ends the action mode.
 */
package com.evernote.ui;

import android.view.ActionMode;
import android.view.View;

import com.evernote.util.ToastUtils;
import com.obnevio.home.view.HomeNoteListSelectMenuView;
import com.obnevio.lightnote.R;
import com.obnevio.mindmap.generate.MindmapGenerator;

import java.util.HashMap;

public final class MindMapSelectClickListener implements View.OnClickListener {
    public final NoteListFragment.MultiSelectCallback callback;
    public final HomeNoteListSelectMenuView selectMenuView;
    public final ActionMode actionMode;

    public MindMapSelectClickListener(NoteListFragment.MultiSelectCallback callback, HomeNoteListSelectMenuView selectMenuView, ActionMode actionMode) {
        this.callback = callback;
        this.selectMenuView = selectMenuView;
        this.actionMode = actionMode;
    }

    @Override
    public final void onClick(View view) {
        NoteListFragment noteListFragment2 = this.callback.fragment;
        HomeNoteListSelectMenuView selectMenuView2 = this.selectMenuView;
        ActionMode actionMode2 = this.actionMode;
        HashMap<Integer, String> hashMap = noteListFragment2.selectedNoteGuids;
        // A null map skips the toast and goes straight to the generator.
        if (hashMap != null && hashMap.size() == 0) {
            // Cancelling earlier toasts first keeps repeated taps from stacking messages.
            ToastUtils.cancelAll();
            ToastUtils.showToast(R.string.select_at_least_one_note);
            return;
        }
        MindmapGenerator.noteBookDir(noteListFragment2.requireActivity(), noteListFragment2.getNotebookGuid(), noteListFragment2.selectedNoteGuids, "from_multi_select");
        selectMenuView2.hide();
        actionMode2.finish();
    }
}

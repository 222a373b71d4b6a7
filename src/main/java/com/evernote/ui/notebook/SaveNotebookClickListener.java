/*
 * Handles a pick from a stack list dialog by sending the fragment's selected notebook, with the
 * chosen stack, to EvernoteService as a save-notebook intent.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.EvernoteService;
import com.evernote.util.Global;

class SaveNotebookClickListener implements DialogInterface.OnClickListener {

    final NotebookFragment fragment;
    final String[] stacks;

    SaveNotebookClickListener(NotebookFragment fragment, String[] stacks) {

        this.fragment = fragment;
        this.stacks = stacks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        NotebookFragment f = fragment;
        NotebookQueries.NotebookQueryState state = f.selectedNotebook;
        // which indexes stacks directly and is read before the null check. With no selected
        // notebook, the click does nothing.
        String stack = stacks[which];
        if (state != null) {
            // Move the selected notebook into the chosen stack
            Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
            intent.putExtra("is_business", state.isBusiness);
            intent.putExtra("guid", state.guid);
            intent.putExtra("name", state.name);
            // An empty stack string is sent as a null extra rather than as an empty one.
            intent.putExtra("stack", TextUtils.isEmpty(stack) ? null : stack);
            intent.putExtra("is_linked", state.isLinked);
            intent.putExtra("workspace", state.workspace);
            Global.accountManager().putAccountInfo(intent, f.getAccount());
            EvernoteService.handleIntent(intent);
        }
    }
}

package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.context.EvernoteBroadcasts;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.provider.NotebookProvider;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookNameDialog;
import com.evernote.util.DialogFactory;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

/**
 * The notebook list's dialogs for naming notebooks: the new-notebook and rename dialogs (both a
 * {@link NotebookNameDialog}), the name check messages and the notebook limit.
 */
public class NotebookDialogs {
    /** The most notebooks an account may have. */
    static final int NOTEBOOK_LIMIT = 250;

    /** Hears the name given in the new-notebook dialog, and whether the notebook is a business one. */
    public interface StackNameCallback {
        void onStackNameEntered(String stackName, boolean isBusiness);
    }

    final EvernoteFragment fragment;
    final Account account;

    public NotebookDialogs(EvernoteFragment fragment, Account account) {
        this.fragment = fragment;
        this.account = account;
    }

    /**
     * Kind 1 is a stack name. Code 0: empty, 1: longer than 100 characters, 2: a character that a
     * name may not hold or start or end with.
     */
    public void showValidationError(int kind, int code) {
        int[] messages = {R.string.stack_name_empty, R.string.stack_name_too_long, R.string.stack_name_invalid};
        ToastUtils.showToast(messages[code]);
    }

    /**
     * With isNew the dialog creates a notebook and hands its name to the callback; otherwise it
     * renames the given notebook, keeping its stack.
     */
    public Dialog createStackNameDialog(final boolean isNew, @Nullable NotebookQueries.NotebookQueryState notebook,
            @Nullable final StackNameCallback callback) {
        NotebookNameDialog nameDialog = new NotebookNameDialog(fragment.getActivity(), account, 1)
                .setFragment(fragment).setNewNotebook(isNew).setNotebook(notebook);
        if (!isNew && notebook != null) {
            nameDialog.setBusiness(notebook.isBusiness);
        }
        return nameDialog.createDialog(new NotebookNameDialog.NotebookDialogCallback() {
            @Override
            public void onFinished(boolean wasCreating) {
                fragment.removeDialog(isNew ? 81 : 78);
            }

            @Override
            public void onBusyChanged(boolean isBusy) {
                // OK has taken the name and closed the dialog: it goes, as after cancel, so the next one is built anew.
                fragment.removeDialog(isNew ? 81 : 78);
            }

            @Override
            public void onSubmit(NotebookQueries.NotebookQueryState state, String workspaceGuid, String name, boolean isCreating,
                    boolean nameExists, boolean business, boolean linkedNotebookAllowed, boolean offline) {
                if (nameExists) {
                    ToastUtils.showToast(R.string.notebook_name_exists);
                } else if (isCreating) {
                    ContentValues values = business ? EvernoteService.buildBusinessNotebookValues(name, null, account, offline)
                            : EvernoteService.buildNotebookValues(name, null, offline);
                    account.getTimer().insert(ProviderUris.Notebooks.notebooksUri, values);
                    // Sent as a change: the open list reads its notebooks again and stays, where the new-notebook
                    // flag would have dialog 81's pending request open the notebook and close the shell.
                    EvernoteBroadcasts.sendEvernoteBroadcast(fragment.getActivity(),
                            NotebookProvider.notebookUpdatedIntent(values.getAsString("guid"), name, false));
                    SyncService.startSync(fragment.getActivity().getApplicationContext(), null, "newNotebook," + getClass().getName());
                    if (callback != null) {
                        callback.onStackNameEntered(name, business);
                    }
                } else if (state != null) {
                    Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
                    intent.putExtra("is_business", state.isBusiness);
                    intent.putExtra("guid", state.guid);
                    intent.putExtra("name", name);
                    intent.putExtra("stack", state.stackName);
                    intent.putExtra("is_linked", state.isLinked);
                    intent.putExtra("workspace", state.workspace);
                    Global.accountManager().putAccountInfo(intent, account);
                    EvernoteService.handleIntent(intent);
                }
            }

            @Override
            public boolean onConfirm(boolean personal, boolean business) {
                return false;
            }
        });
    }

    /** True, after showing why when showDialog, when the account has as many notebooks as it may. */
    public boolean showNotebookLimitIfReached(boolean personal, boolean showDialog) {
        if (account.getInfo().getNotebookCount() < NOTEBOOK_LIMIT) {
            return false;
        }
        if (showDialog) {
            DialogFactory.createBuilder(fragment.getActivity()).setMessage(R.string.notebook_limit_reached)
                    .setPositiveButton(R.string.ok, null).show();
        }
        return true;
    }
}

/*
 * Builds the create or rename notebook dialog from builder-style settings that must be made before
 * createDialog, which reads them while building the view. The view shows a workspace name or a
 * business name, and for a new notebook in mode 1 it can also show an offline switch. As the user
 * types, a debounced background check asks whether the name exists, then toggles the error text
 * and the OK button on the UI thread. OK hands the trimmed name to PositiveClickListener for
 * submission through the callback, and cancelling reports onFinished.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.provider.NotebookProvider;
import com.evernote.ui.helper.BackgroundLooperHolder;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.notebook.NotebookQueries;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.util.DialogFactory;
import com.obnevio.lightnote.R;
import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import app.log.AppLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.text.StringUtil2;

/**
 * Multi-purpose dialog for creating/renaming a notebook.
 * 
 * Reports the workflow through {@link NotebookDialogCallback}.
 */
public final class NotebookNameDialog {
    /**
     * Logs under the provider class's simple name, and the submit helpers log through it too.
     */
    static final AppLogger LOG = new AppLogger(NotebookProvider.class.getSimpleName(), null);
    
    /**
     * A single static handler on a shared background looper runs every dialog's name checks, which
     * keeps the existence query off the UI thread.
     */
    protected static Handler handler = new Handler(BackgroundLooperHolder.getLooper());
    
    public static interface NotebookDialogCallback {
        void onFinished(boolean wasCreating);
        void onBusyChanged(boolean isBusy);
        /**
         * Called from the submit worker thread with the trimmed name, whether that name already
         * exists, the business and linked-notebook flags, and the offline switch state.
         */
        void onSubmit(NotebookQueries.NotebookQueryState notebook, String workspaceGuid, 
                final String name, final boolean isCreating, final boolean nameExists,
                final boolean business, final boolean linkedNotebookAllowed, final boolean offline);
        /**
         * Calls for conformation or pauses workflow of the dialogs onSubmit callback
         * is responsible for resuming callback.onSubmit() if onConfirm() returns true.
         * @param personal if the notebook is personal
         * @param business if the notebook is business
         * @return true if the workflow is paused and the dialog does not submit.
         */
        boolean onConfirm(boolean personal, boolean business);
    }
    
    /**
     * When false, createDialog adds no text watcher, so no name check runs and the OK button is
     * never disabled by one.
     */
    private boolean watchText = true;
    NotebookQueries.NotebookQueryState notebook;
    EvernoteFragment fragment;
    String workspaceGuid;
    /**
     * Chooses the layout, the title and whether the offline section appears. The constructor
     * starts it at true.
     */
    boolean newNotebook;
    
    final Activity activity;
    boolean business;
    final Account account;
    private final AppAccountInfo userInfo;
    /**
     * Only mode 1 brings up the offline section, and only for a new notebook.
     */
    protected int dialogMode;
    protected View offlineView;
    protected View upgradeRequiredView;
    protected SwitchCompatFix offlineSwitch;
    /**
     * Set by OfflineNotebookCheckListener and passed on submit as the offline flag.
     */
    protected boolean offlineEnabled = false;
    
    public NotebookNameDialog(@NonNull Activity activity, @NonNull Account account, @NonNull int dialogMode) {
        this.activity = activity;
        this.account = account;
        userInfo = account.getInfo();
        // The business flag starts as the account's restricted state, and setBusiness can override
        // it.
        business = account.isRestricted();
        newNotebook = true;
        this.dialogMode = dialogMode;
    }

    public Dialog createDialog(@NonNull final NotebookDialogCallback callback) {
        ENAlertDialogBuilder builder = DialogFactory.createBuilder(activity);
        LayoutInflater li = activity.getLayoutInflater();
        
        View view;
        // New and rename modes inflate separate layouts, so every id looked up below must exist in
        // whichever layout is chosen.
        if (newNotebook) {
            view = li.inflate(R.layout.notebook_new_dialog, null);
        } else {
            view = li.inflate(R.layout.notebook_edit_dialog, null);
        }
        
        if (workspaceGuid != null) {
            final TextView workspaceNameView = (TextView) view.findViewById(R.id.workspace_name_view);
            workspaceNameView.setVisibility(View.VISIBLE);
            // The workspace name is observed and resolved on the io scheduler and set on the main
            // thread. Errors go to RxJava's missing-error handler.
            account.getWorkspaceDao().observeWorkspaceName(workspaceGuid).subscribeOn(Schedulers.io())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        String workspaceName = (String) o;
                        return account.getProviderHelper().resolveName(workspaceName, true);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String workspaceName = (String) o;
                        workspaceNameView.setText(workspaceName);
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
        } else if (business) {
            TextView businessNameView = (TextView) view.findViewById(R.id.business_name_view);
            businessNameView.setVisibility(View.VISIBLE);
            businessNameView.setText(userInfo.getBusinessName());
        }
        // Both offline views start hidden. The offline view appears only when the offline test
        // says to show it on create, and the upgrade view is left for the switch listener to
        // reveal.
        if (newNotebook && dialogMode == 1) {
            offlineView = view.findViewById(R.id.make_notebook_offline_view);
            upgradeRequiredView = view.findViewById(R.id.upgrade_required_view);
            offlineSwitch = (SwitchCompatFix) view.findViewById(R.id.make_notebook_offline_switch);
            offlineView.setVisibility(View.GONE);
            upgradeRequiredView.setVisibility(View.GONE);
            if (OfflineNotebooksTest.isShowOnCreateDialog()) {
                offlineView.setVisibility(View.VISIBLE);
                offlineSwitch.setOnCheckedChangeListener(new OfflineNotebookCheckListener(this));
                upgradeRequiredView.setOnClickListener(new OfflineNotebookUpsellClickListener(this));
            }
        }
        
        builder.setView(view);
        builder.setTitle(newNotebook ? R.string.new_notebook : R.string.rename_notebook);
        final EditText nameEdit = (EditText) view.findViewById(R.id.name);
        final TextView nameError = (TextView) view.findViewById(R.id.name_error);
        // Caps the typed name at 100 characters.
        nameEdit.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(100)
        });
        // Covers both the back press and the Cancel button, which calls cancel. Each hides the
        // keyboard, ignoring any failure, and reports onFinished with the current mode.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try { 
                    NetworkUtils.hideKeyboard(nameEdit);
                } catch (Exception e) {
                    
                }
                
                callback.onFinished(newNotebook);
            }
        });
        // The positive listener dismisses the dialog itself and starts submission on a worker
        // thread.
        builder.setPositiveButton(R.string.ok, new PositiveClickListener(this, nameEdit, callback));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        
        try {
            // Asks for the keyboard on the name field; any failure is ignored, as on cancel.
            NetworkUtils.showKeyboard(nameEdit, 200);
        } catch (Exception e) {
            
        }
        
        final AlertDialog dialog = builder.create();
        // Latest name, read on the UI thread by the text watcher before each check is posted.
        final String[] pendingName = new String[1];
        // Runs on the background handler. It bails out if a set fragment has detached, queries
        // existence for the latest pending name, and posts the result back to the UI thread.
        final Runnable checkName = new Runnable() {
            @Override
            public void run() {
                if (fragment != null && !fragment.isAttachedToActivity()) {
                    // ignore the final results of this because the activity is gone
                    return;
                }
                
                final String originalName = pendingName[0];
                
                boolean input = false;
                try {
                    // A null pointer here counts as the name not existing, so the error stays
                    // hidden and OK stays enabled.
                    input = account.getProviderHelper().notebookNameExists(originalName, true, business);
                } catch (NullPointerException e) {
                    LOG.logError("null pointer exception in createRenameNotebookDialog ignoring", e);
                }
                final boolean exists = input;
                
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can detach while the query runs.
                        if (fragment != null && !fragment.isAttachedToActivity()) {
                            // ignore the final results of this because the activity is gone
                            return;
                        }
                        
                        // an existing name only clashes when it is not the notebook being renamed
                        if (exists 
                        && originalName.equals(nameEdit.getText().toString().trim()) 
                        && ((notebook == null || notebook.name == null || !notebook.name.equals(originalName)))) {
                            // Reached only when the checked name still equals the field's trimmed
                            // text. A result for an older name takes the else branch instead.
                            nameError.setVisibility(View.VISIBLE);
                            DialogFactory.setButtonEnabled(dialog, Dialog.BUTTON_POSITIVE, false);
                        } else {
                            nameError.setVisibility(View.INVISIBLE);
                            DialogFactory.setButtonEnabled(dialog, Dialog.BUTTON_POSITIVE, true);
                        }
                    }
                });
            }
        };
        
        // Both the after-change and on-change callbacks record the latest trimmed text and restart
        // the countdown.
        if (watchText) {
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    pendingName[0] = nameEdit.getText().toString().trim();
                    // Removing the queued check before posting it again debounces typing. Typing
                    // "abc" quickly queues one check, which runs 600 ms after the last key.
                    handler.removeCallbacks(checkName);
                    handler.postDelayed(checkName, 600);
                }
    
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
    
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    pendingName[0] = nameEdit.getText().toString().trim();
                    handler.removeCallbacks(checkName);
                    handler.postDelayed(checkName, 600);
                }
            });
        }
        
        // Set after the watcher is attached, so prefilling a rename triggers a check of the
        // current name, which the notebook-name clause then accepts.
        if (notebook != null && !newNotebook) {
            nameEdit.setText(notebook.name);
        }
        
        // A check still queued when the dialog goes away is removed so it never runs for a closed
        // dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(checkName);
            }
        });

        // Returned unshown; the caller shows it.
        return dialog;
    }

    /**
     * Setters return this for chaining and only affect a later createDialog call.
     */
    public NotebookNameDialog setWatchText(boolean watchText) {
        this.watchText = watchText;
        return this;
    }

    public NotebookNameDialog setFragment(EvernoteFragment fragment) {
        this.fragment = fragment;
        return this;
    }
    
    public NotebookNameDialog setNewNotebook(boolean isNewNotebook) {
        this.newNotebook = isNewNotebook;
        return this;
    }

    public NotebookNameDialog setNotebook(NotebookQueries.NotebookQueryState notebook) {
        this.notebook = notebook;
        return this;
    }
    
    public NotebookNameDialog setBusiness(boolean business) {
        this.business = business;
        return this;
    }

    public NotebookNameDialog setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
        return this;
    }
}

package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftNoteTask;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.preferences.QuickNotePreferences.QuickNoteKey;
import com.evernote.preferences.QuickNotePreferences.QuickNoteValues;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.Date;

import app.log.AppLogger;
import request.AbstractSaveRequest;

/**
 * A small screen that writes one note (a quick note, a quick reminder). What is typed is kept in
 * the quick note preferences whenever the screen goes away, and comes back when it opens again;
 * saving makes the note in the chosen notebook and forgets the kept values.
 */
public abstract class AutoSavingNoteActivity extends LockableActivity {
    protected static final AppLogger LOG = AppLogger.forClass(AutoSavingNoteActivity.class);
    private static final int PICK_NOTEBOOK = 2;

    public String notebookGuid;
    protected String notebookTitle;
    public boolean notebookLinked;
    public boolean pickInBusiness;
    protected boolean isSpaceNotebook;
    protected String coSpaceGuid;
    protected String coSpaceNotebookGuid;
    protected QuickNotePreferences preferences;
    private volatile boolean saving;

    /** Hands the activity to the autosave task. */
    static class AutoSaveHolder {
        final AutoSavingNoteActivity activity;

        AutoSaveHolder(AutoSavingNoteActivity activity) {
            this.activity = activity;
        }
    }

    /** The fields of the note that this screen edits. */
    protected abstract QuickNoteKey[] getFieldKeys();

    /** The fields as they are on screen now. */
    protected abstract QuickNoteValues buildSaveState();

    protected abstract boolean isContentEmpty();

    /** Puts kept values back on screen. */
    protected abstract void restoreSaveState(QuickNoteValues values);

    protected abstract int getLayoutId();

    /** Shows the chosen notebook. */
    protected void updateNotebookView() {
    }

    protected boolean isDialogStyle() {
        return false;
    }

    /** Called when the screen is left without saving. */
    protected void onNoteSkipped() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Intent intent = getIntent();
        if (intent != null) {
            notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
            notebookLinked = intent.getBooleanExtra("IS_LINKED_NB", false);
            coSpaceGuid = intent.getStringExtra("CO_SPACE_GUID");
        }
        preferences = QuickNotePreferences.create(getClass().getName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null && preferences != null && !preferences.isEmpty()) {
            QuickNoteValues values = preferences.loadValues(getFieldKeys());
            if (values != null) {
                restoreSaveState(values);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.post(new AutoSaveRunnable(new AutoSaveHolder(this)));
    }

    /** Keeps what is on screen, or forgets it once the screen is empty or saved. */
    void autoSave() {
        if (preferences == null || saving) {
            return;
        }
        if (isContentEmpty()) {
            preferences.resetAllData();
        } else {
            preferences.saveValues(buildSaveState());
        }
    }

    /** Saves the note on a thread of its own and closes the screen. */
    public void saveNote() {
        if (isContentEmpty() || saving) {
            return;
        }
        saving = true;
        new Thread(new SaveStateRunnable(this, true)).start();
    }

    /**
     * Makes the note from the screen's values in the chosen notebook, or the account's default one.
     * With finishAfter, the screen closes once the note is handed to the draft.
     */
    void saveState(boolean finishAfter) {
        final QuickNoteValues values = buildSaveState();
        final Account account = getAccount();
        String notebook = notebookGuid != null ? notebookGuid : account.getInfo().getDefaultNotebookGuid();
        try {
            final String title = values.getStringValue(QuickNoteKey.TITLE, "");
            final String content = values.getStringValue(QuickNoteKey.CONTENT, "");
            final long dueDate = values.getLongValue(QuickNoteKey.REMINDER_DUE_DATE, 0L);
            final long taskOrder = values.getLongValue(QuickNoteKey.REMINDER_TASK_ORDER, 0L);
            new DraftNoteTask(getApplicationContext(), title, notebook, notebookLinked, true, new AbstractSaveRequest() {
                @Override
                public String getNoteContent() {
                    StringBuilder body = new StringBuilder();
                    for (String line : content.split("\n", -1)) {
                        body.append("<div>").append(line.isEmpty() ? "<br/>" : TextUtils.htmlEncode(line)).append("</div>");
                    }
                    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>"
                            + body + "</en-note>";
                }

                @Override
                public void getMetaInfo(DraftMeta editor) {
                    editor.setTitle(title);
                    if (taskOrder != 0L || dueDate != 0L) {
                        Reminder reminder = new Reminder();
                        reminder.taskOrder = new Date(taskOrder != 0L ? taskOrder : System.currentTimeMillis());
                        reminder.dueDate = dueDate != 0L ? new Date(dueDate) : null;
                        editor.setReminder(reminder);
                    }
                }

                @Override
                public void onSaveFinish(String error, String noteGuid, boolean newNote) {
                    if (!TextUtils.isEmpty(error)) {
                        LOG.logError("quick note not saved: " + error, null);
                        ToastUtils.showToast(R.string.create_error);
                    }
                }
            }, account).saveNow();
            preferences.resetAllData();
        } catch (Exception e) {
            LOG.logError("saveState", e);
            ToastUtils.showToast(R.string.create_error);
            saving = false;
        } finally {
            if (!finishAfter) {
                saving = false;
            }
        }
        if (finishAfter) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /** Leaves the screen and forgets what was typed. */
    public void cancelAndClose() {
        if (preferences != null) {
            preferences.resetAllData();
        }
        onNoteSkipped();
        finish();
    }

    /** Lets the notebook be chosen; the choice comes back in onActivityResult. */
    protected void selectNotebook() {
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        startActivityForResult(intent, PICK_NOTEBOOK);
    }

    /** Shows the account's default notebook as the one the note goes to. */
    protected void showDefaultNotebook() {
        notebookGuid = getAccount().getInfo().getDefaultNotebookGuid();
        notebookLinked = false;
        notebookTitle = notebookGuid == null ? null : getAccount().getProviderHelper().getNotebookName(notebookGuid, false);
        updateNotebookView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_NOTEBOOK && resultCode == RESULT_OK && data != null) {
            notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
            notebookLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
            notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
            updateNotebookView();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

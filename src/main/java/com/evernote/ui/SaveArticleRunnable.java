/*
 * Imports a web clip as ENEX into a chosen notebook for a WebActivity, then requests a sync. It
 * posts a toast through the activity's handler with either the saved title or an error message.
 * The error flag starts true and is cleared only after every step succeeds, so any exception leads
 * to exactly one error toast.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.obnevio.lightnote.R;

class SaveArticleRunnable implements Runnable {
    final WebActivity activity;
    final boolean linkedNotebook;
    final String notebookId;
    final String title;

    SaveArticleRunnable(WebActivity activity, boolean linkedNotebook, String notebookId, String title) {
        this.activity = activity;
        this.linkedNotebook = linkedNotebook;
        this.notebookId = notebookId;
        this.title = title;
    }

    @Override
    public void run() {
        boolean error = true;
        try {
            Account account = activity.getAccount();
            EvernoteSession mainSession = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo());
            AbstractSyncSession session = mainSession;

            // A local copy is used so the linked case can swap in a notebook GUID while the field
            // keeps the id it was given.
            String notebookId = this.notebookId;
            // For a linked notebook, the id first selects a linked-notebook session and is then
            // mapped to the notebook GUID used for the import.
            if (linkedNotebook) {
                session = mainSession.getLinkedNotebookSession(notebookId);
                notebookId = account.getProviderHelper().getNotebookGuid(notebookId);
            }
            session.importNotesFromEnex(activity.clipUrl, notebookId, true, true, false);
            SyncService.requestSync(Evernote.getAppContext(), null, "After save article to notebook: " + title);
            // The message is built before the flag is cleared, so a failure here also produces the
            // error toast.
            final String message = String.format(activity.getString(R.string.saved_into), title);
            activity.handler.post(new WebToastRunnable(activity, message, Toast.LENGTH_SHORT));
            error = false;
        } catch (errors.ParameterException e) {
            // ParameterException and IdentifierException log their extra fields. All three catches
            // fall through to the same error toast below.
            WebActivity.log.error("saveArticle() error=" + e.toString() + "\nparameter=" + e.getParameter(), e);
        } catch (errors.IdentifierException e) {
            WebActivity.log.error("saveArticle() error=" + e.toString() + "\nidentifier=" + e.getIdentifier() + "\nkey=" + e.getKey(), e);
        } catch (Exception e) {
            WebActivity.log.error("saveArticle() error=" + e, e);
        }

        if (error) {
            final String message = activity.getString(R.string.error_while_saving_the_article);
            activity.handler.post(new WebToastRunnable(activity, message, Toast.LENGTH_SHORT));
        }
    }
}

/*
 * Continues loading a note once its resource count is known. run() first reports a note of more
 * than 500000 characters as over the size limit, then asks the editor to refresh its resources and
 * hands it a ContentLoadCallback. When that callback gets the loaded content, it moves the
 * editor's loading state on. It then either starts an ExtraLoadTask for the intent extra or tells
 * the host listener to clear, and decides whether to reload the content. The progress dialog is
 * dismissed on the normal path and also before any exception is rethrown.
 */
package com.evernote.note.composer.richtext;

import android.os.AsyncTask;

import functional.Callback;
import com.evernote.client.tracker.AnalyticsTracker;
import logging.Logger;

import java.util.Objects;

class ContentLoadRunnable implements Runnable {
    final ResourceLoadCallback composer;

    /**
     * Reaches the editor and the listener through the enclosing runnable's composer field, so it
     * must be created from a ContentLoadRunnable instance.
     */
    class ContentLoadCallback implements Callback<String> {
        final ContentLoadRunnable outer;

        ContentLoadCallback() {
            outer = ContentLoadRunnable.this;
        }

        @Override
        public void accept(String s) {
            RichTextComposerCe editor__;
            try {
                Logger log_ = RichTextComposerCe.LOG;
                log_.logDebug("****** loadContent(): Content loaded! selection:" + composer.editor.selection, null);
                composer.editor.switchContentLoadingState(7);
                String extra = composer.editor.activity.getIntent().getStringExtra("EXTRA_KEY");
                // With EXTRA_KEY present, the listener is cleared only later, by ExtraLoadCallback
                // once ExtraLoadTask finishes on the thread-pool executor; without it, the
                // listener is cleared at once.
                if (extra != null) {
                    RichTextComposerCe editor_ = composer.editor;
                    ExtraLoadCallback extraLoadCallback = new ExtraLoadCallback(this);
                    Objects.requireNonNull(editor_);
                    new RichTextComposerCe.ExtraLoadTask(editor_, extra, extraLoadCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    RichTextComposer.ComposerHost l;
                    if ((l = composer.listener) != null) {
                        l.onCleared();
                    }
                }

                boolean reloadNote;
                boolean forceEdit = composer.editor.activity.getIntent().hasExtra("force_edit");
                boolean editMode = composer.editor.fragment.isInEditMode();
                boolean haveSearch = composer.editor.selection != null;
                log_ = RichTextComposerCe.LOG;
                log_.logDebug("****** loadContent(): " + forceEdit + "/" + editMode + "/" + haveSearch + "/" + composer.editor.showKeyboardOnResume, null);
                // In the isUno case a search selection alone does not force a reload; e.g.
                // forceEdit false, editMode false and a selection set give false here but true in
                // the other branch.
                if (composer.editor.isUno()) {
                    reloadNote = forceEdit || editMode;
                } else {
                    reloadNote = forceEdit || editMode || haveSearch;
                }

                // A reload also needs showKeyboardOnResume, which is reset to false just below
                // whatever was decided.
                if (reloadNote && composer.editor.showKeyboardOnResume) {
                    composer.editor.reloadContent();
                }

                editor__ = composer.editor;
                editor__.showKeyboardOnResume = false;
            } catch (Throwable throwable_) {
                composer.editor.fragment.dismissProgressDialog();
                throw throwable_;
            }

            editor__.fragment.dismissProgressDialog();
        }
    }

    ContentLoadRunnable(ResourceLoadCallback outer) {
        composer = outer;
    }

    @Override
    public void run() {
        // Over the limit, the character count is logged, sent as the tracked event's value and
        // reported to the fragment; loading still goes on below.
        if (composer.editor.charsWithSpaces > 500000) {
            RichTextComposerCe.LOG.logInfo("Locking note, too long for editing: " + composer.editor.charsWithSpaces + " characters", null);
            AnalyticsTracker.trackEvent("internal_android_ce", "note_editor_action", "note_editor_text_size_over_limit", composer.editor.charsWithSpaces);
            composer.editor.fragment.onTextSizeOverLimit();
        }

        RichTextComposerCe.LOG.logDebug("we get resources from the client out of order and without CE references, get them from CE", null);
        composer.editor.refreshResources(true, new ContentLoadCallback());
    }
}

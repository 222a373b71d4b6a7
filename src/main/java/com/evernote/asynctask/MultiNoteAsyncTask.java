/*
 * Runs one action on several notes off the main thread and collects each note's outcome in a
 * MultiNoteResult. Subclasses do the work, and executeMultiNoteTask puts the task on the shared
 * thread pool. Whether the task finishes or is cancelled, deliver hands the result to the fragment
 * if it is a progress listener, else shows a snackbar that counts the successes. Result subclasses
 * can add a snackbar action by overriding the label and listener.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.HackedSnackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.client.Account;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Does one action on several notes in the background. The result goes to the fragment that
 * started the task when it listens for results, else it is shown in a snackbar.
 */
public abstract class MultiNoteAsyncTask extends AsyncTask<Void, Void, MultiNoteAsyncTask.MultiNoteResult> {

    public enum ActionType {
        RESTORE, EXPUNGE, MOVE, REMOVE_SHORTCUTS
    }

    protected final Fragment fragment;
    protected final Account account;

    public MultiNoteAsyncTask(Fragment fragment, @NonNull Account account) {
        this.fragment = fragment;
        this.account = account;
    }

    /**
     * Uses the shared thread pool, so the task can run beside other tasks.
     */
    public void executeMultiNoteTask() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(MultiNoteResult result) {
        deliver(result, false);
    }

    /**
     * A cancelled task still reports, with the cancelled flag set; the result is whatever the
     * background work returned, possibly null.
     */
    @Override
    protected void onCancelled(MultiNoteResult result) {
        deliver(result, true);
    }

    private void deliver(MultiNoteResult result, boolean cancelled) {
        // A listening fragment gets the result even when it is null or the fragment is detached.
        // The snackbar path needs a result, a fragment and an activity, else nothing is shown.
        if (fragment instanceof ProgressAsyncTask.ProgressListener) {
            ((ProgressAsyncTask.ProgressListener) fragment).onTaskResult(result, cancelled);
        } else if (result != null && fragment != null && fragment.getActivity() != null) {
            result.showResultMessage(fragment.getActivity(), fragment.getView());
        }
    }

    /** Which notes the action was done for and which it failed for. */
    public static class MultiNoteResult {
        protected final Account account;
        public final ActionType actionType;
        /**
         * processed counts only markProcessed calls; totalCount is set by the caller and is not
         * compared with it here.
         */
        public int totalCount;
        public int processed;
        private final List<String> successes = new ArrayList<>();
        private final List<String> failures = new ArrayList<>();

        public MultiNoteResult(@NonNull Account account, @NonNull ActionType actionType, int totalCount) {
            this.account = account;
            this.actionType = actionType;
            this.totalCount = totalCount;
        }

        public void addSuccess(String guid) {
            successes.add(guid);
        }

        public void addFailure(String guid) {
            failures.add(guid);
        }

        /**
         * Both counts the note and records a success, whereas addSuccess alone records it without
         * counting, so processed can trail the size of successes.
         */
        public void markProcessed(String guid) {
            processed++;
            addSuccess(guid);
        }

        public void markFailed(String guid) {
            addFailure(guid);
        }

        public List<String> getSuccesses() {
            return successes;
        }

        public List<String> getFailures() {
            return failures;
        }

        @Nullable
        protected String getActionLabel() {
            return null;
        }

        @Nullable
        protected View.OnClickListener getActionListener() {
            return null;
        }

        /** How many of the notes the action was done for, with the result's action when it has one. */
        public HackedSnackbar createSnackbar(Context context, @Nullable View anchorView) {
            // With 3 successes and 1 failure the counts are 3 and 4; totalCount plays no part, so
            // notes that were never reported add nothing.
            String message = context.getString(R.string.multi_note_result, successes.size(), successes.size() + failures.size());
            return buildSnackbar(anchorView, message, getActionLabel(), getActionListener(), 0);
        }

        protected static HackedSnackbar buildSnackbar(View anchorView, String message, @Nullable String actionText,
                                                      @Nullable View.OnClickListener listener, int duration) {
            HackedSnackbar snackbar = HackedSnackbar.make(anchorView, message, duration);
            // An action is set only when both the label and the listener are present, and the base
            // result has neither.
            if (actionText != null && listener != null) {
                snackbar.setAction(actionText, listener);
            }
            return snackbar;
        }

        public void showResultMessage(Activity activity, @Nullable View view) {
            // Without a fragment view, the snackbar anchors to the activity's content view.
            View anchor = view != null ? view : activity.findViewById(android.R.id.content);
            createSnackbar(activity, anchor).show();
        }
    }
}

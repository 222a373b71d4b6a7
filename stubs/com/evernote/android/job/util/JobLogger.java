// Stand-in for android-job (com.evernote.android.job.util): only the members this app calls.
package com.evernote.android.job.util;

/** Receives the job manager's log messages; priority is one of android.util.Log's levels. */
public interface JobLogger {
    void log(int priority, String tag, String message, Throwable t);
}

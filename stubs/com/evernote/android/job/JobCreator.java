// Stand-in for android-job (com.evernote.android.job): only the members this app calls.
package com.evernote.android.job;

/** Makes the job for a tag, or returns null for a tag it does not know. */
public interface JobCreator {
    Job create(String tag);
}

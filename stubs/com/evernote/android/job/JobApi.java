// Stand-in for android-job (com.evernote.android.job): only the members this app calls.
package com.evernote.android.job;

/** A system API that could run jobs; this stand-in runs them itself, whatever is enabled. */
public enum JobApi {
    GCM
}

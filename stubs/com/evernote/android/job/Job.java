// Stand-in for android-job (com.evernote.android.job): only the members this app calls.
package com.evernote.android.job;

import android.content.Context;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/** A unit of background work, made by a JobCreator and run by the JobManager on a worker thread. */
public abstract class Job {

    public enum Result {
        SUCCESS
    }

    /** What a run gets from its request. */
    public static final class Params {
        private final JobRequest request;

        Params(JobRequest request) {
            this.request = request;
        }

        public int getId() {
            return request.getJobId();
        }

        public String getTag() {
            return request.getTag();
        }

        public PersistableBundleCompat getExtras() {
            return request.getExtras();
        }
    }

    private Context context;

    protected abstract Result onRunJob(Params params);

    protected final Context getContext() {
        return context;
    }

    final Result run(Context context, JobRequest request) {
        this.context = context;
        return onRunJob(new Params(request));
    }
}

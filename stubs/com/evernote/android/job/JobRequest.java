// Stand-in for android-job (com.evernote.android.job): only the members this app calls.
package com.evernote.android.job;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/** A request to run the job of a tag once, after a delay, with extras. */
public final class JobRequest {

    /** The network a job may need. */
    public enum NetworkType {
        ANY, CONNECTED, UNMETERED, NOT_ROAMING
    }

    public static final class Builder {
        private final String tag;
        private long exactInMs;
        private PersistableBundleCompat extras = new PersistableBundleCompat();

        public Builder(String tag) {
            this.tag = tag;
        }

        /** Runs the job this many milliseconds from when it is scheduled. */
        public Builder setExact(long exactInMs) {
            this.exactInMs = exactInMs;
            return this;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            this.extras = new PersistableBundleCompat(extras);
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }

    private final String tag;
    private final long exactInMs;
    private final PersistableBundleCompat extras;
    private int jobId;

    private JobRequest(Builder builder) {
        tag = builder.tag;
        exactInMs = builder.exactInMs;
        extras = builder.extras;
    }

    /** Hands the request to the JobManager and returns the id of the job. */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    public String getTag() {
        return tag;
    }

    public long getExactInMs() {
        return exactInMs;
    }

    public PersistableBundleCompat getExtras() {
        return extras;
    }

    public int getJobId() {
        return jobId;
    }

    void setJobId(int jobId) {
        this.jobId = jobId;
    }
}

// Stand-in for android-job (com.evernote.android.job): only the members this app calls. Jobs run
// in this process, on a worker thread, at the time their request asks for.
package com.evernote.android.job;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class JobManager {

    private static final String TAG = "JobManager";

    @SuppressLint("StaticFieldLeak")
    private static volatile JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    /**
     * Here jobs live only in this process's memory and run one at a time on this single thread.
     * The library instead stores requests and hands them to the system's job scheduling APIs.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private static final class Pending {
        final JobRequest request;
        ScheduledFuture<?> future;

        Pending(JobRequest request) {
            this.request = request;
        }
    }

    private JobManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Makes the manager once; later calls return the same one. */
    public static JobManager create(Context context) {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    instance = new JobManager(context);
                }
            }
        }
        return instance;
    }

    public static JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    /** Cancels the jobs of the tag that have not started yet and returns how many there were. */
    public int cancelAllForTag(String tag) {
        int count = 0;
        for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); ) {
            Pending job = it.next();
            // Unlike the library, which also cancels running jobs of the tag, this stub leaves a
            // started job alone. cancel(false) fails once run has begun, and run has already
            // removed the job from pending.
            if (job.request.getTag().equals(tag) && job.future.cancel(false)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    int schedule(JobRequest request) {
        int id = nextId.getAndIncrement();
        request.setJobId(id);
        Pending job = new Pending(request);
        pending.put(id, job);
        job.future = executor.schedule(() -> run(job), request.getExactInMs(), TimeUnit.MILLISECONDS);
        JobConfig.log(Log.DEBUG, TAG, "scheduled job " + id + " " + request.getTag() + " in " + request.getExactInMs() + " ms", null);
        return id;
    }

    private void run(Pending job) {
        JobRequest request = job.request;
        pending.remove(request.getJobId());
        Job created = null;
        for (JobCreator creator : creators) {
            created = creator.create(request.getTag());
            if (created != null) {
                break;
            }
        }
        if (created == null) {
            JobConfig.log(Log.WARN, TAG, "no job creator knows the tag " + request.getTag(), null);
            return;
        }
        try {
            Job.Result result = created.run(context, request);
            JobConfig.log(Log.DEBUG, TAG, "job " + request.getJobId() + " " + request.getTag() + " finished: " + result, null);
        } catch (RuntimeException e) {
            JobConfig.log(Log.ERROR, TAG, "job " + request.getJobId() + " " + request.getTag() + " failed", e);
        }
    }
}

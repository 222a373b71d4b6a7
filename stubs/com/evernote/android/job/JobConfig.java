// Stand-in for android-job (com.evernote.android.job): only the members this app calls.
package com.evernote.android.job;

import android.util.Log;

import com.evernote.android.job.util.JobLogger;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Global settings of the job manager and the loggers it writes to. */
public final class JobConfig {

    private static final Map<JobApi, Boolean> API_ENABLED = new EnumMap<>(JobApi.class);
    private static final List<JobLogger> LOGGERS = new CopyOnWriteArrayList<>();
    private static volatile boolean logcatEnabled = true;

    private JobConfig() {
    }

    public static void setApiEnabled(JobApi api, boolean enabled) {
        API_ENABLED.put(api, enabled);
    }

    public static boolean isApiEnabled(JobApi api) {
        Boolean enabled = API_ENABLED.get(api);
        return enabled == null || enabled;
    }

    /** Whether the job manager's messages also go to logcat; the added loggers get them either way. */
    public static void setLogcatEnabled(boolean enabled) {
        logcatEnabled = enabled;
    }

    public static void addLogger(JobLogger logger) {
        if (!LOGGERS.contains(logger)) {
            LOGGERS.add(logger);
        }
    }

    static void log(int priority, String tag, String message, Throwable t) {
        if (logcatEnabled) {
            Log.println(priority, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
        for (JobLogger logger : LOGGERS) {
            logger.log(priority, tag, message, t);
        }
    }
}

/*
 * Writes log lines to Android logcat and fans each one out to a process-wide array of registered
 * LogSink instances. Each instance carries a tag and an enabled flag; the static log path and the
 * Shared singleton create a fresh enabled instance per message, and only Shared.logIfEnabled drops
 * VERBOSE first. The sink array is filled or replaced under the class lock in addLogger and read
 * without locking in println, relying on the volatile field.
 */
package app.device;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Arrays;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LogcatLogger implements LogSink {

    protected final String tag;
    protected final boolean enabled;
    /**
     * Starts empty and grows by two slots at a time; unused slots hold null and are skipped when
     * printing.
     */
    private static volatile LogSink[] loggers = new LogSink[0];

    public LogcatLogger(String tag) {
        this.tag = tag;
        this.enabled = true;
    }

    public LogcatLogger(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    /**
     * Returns false when an equal sink is already present; otherwise fills the first null slot or
     * appends. Example: from an empty array, adding A gives [A, null], adding B fills it to [A,
     * B], and adding C grows it to [A, B, C, null].
     */
    public static synchronized boolean addLogger(@NonNull LogSink logSink) {
        for (LogSink existingLogger : loggers) {
            if (logSink.equals(existingLogger)) {
                return false;
            }
        }
        for (int i = 0; i < loggers.length; i++) {
            if (loggers[i] == null) {
                loggers[i] = logSink;
                return true;
            }
        }

        int index = loggers.length;
        LogSink[] grown = Arrays.copyOf(loggers, loggers.length + 2);
        grown[index] = logSink;
        // Publishing the grown copy through one volatile write means a concurrent println sees
        // either the old or the new array, never a partly built one.
        loggers = grown;
        return true;
    }

    /** The app's shared logger, for the callers that log through an instance. */
    public static final Shared instance = new Shared();

    /** Logs through the static level check and log of LogcatLogger. */
    public static final class Shared {
        public boolean isLoggable(int priority, @Nullable Throwable throwable) {
            return LogcatLogger.isLoggable(priority, throwable);
        }

        public void log(int priority, @Nullable String tag, @Nullable Throwable throwable, @Nullable String msg) {
            LogcatLogger.log(priority, tag, throwable, msg);
        }

        /** Logs only when the level is logged. */
        public void logIfEnabled(int priority, @Nullable String tag, @Nullable Throwable throwable, @Nullable String msg) {
            if (isLoggable(priority, throwable)) {
                log(priority, tag, throwable, msg);
            }
        }
    }

    /** Messages from DEBUG up are logged; VERBOSE is dropped. */
    public static boolean isLoggable(int priority, @Nullable Throwable throwable) {
        // The throwable is ignored; only the priority decides.
        return priority >= Log.DEBUG;
    }

    /** Logs one message under the tag ("LightNote" when null), to logcat and every sink. */
    public static void log(int priority, @Nullable String tag, @Nullable Throwable throwable, @Nullable String msg) {
        // A null tag falls back to a fixed default tag, and a null message is printed as the text
        // null by String.valueOf.
        String name = tag == null ? "LightNote" : tag;
        new LogcatLogger(name).println(priority, name, String.valueOf(msg), throwable);
    }

    @Override
    public void println(int priority, @NonNull String tag, @NonNull String msg, @Nullable Throwable throwable) {
        // A disabled logger writes nothing, neither to logcat nor to the sinks.
        if (!enabled) {
            return;
        }

        // Only the logcat copy gets the stack trace appended after a newline; sinks receive the
        // bare message and the throwable separately.
        Log.println(priority, tag, msg + (throwable == null ? "" : '\n' + Log.getStackTraceString(throwable)));

        if (loggers.length > 0) {
            for (LogSink logger : loggers) {
                if (logger != null) {
                    logger.println(priority, tag, msg, throwable);
                }
            }
        }
    }

    public void debug(@NonNull String msg) {
        println(Log.DEBUG, tag, msg, null);
    }

    public void debugFormat(@NonNull String msg, Object... params) {
        // The format variants use String.format, so a pattern that does not match its arguments
        // throws before anything is logged.
        println(Log.DEBUG, tag, String.format(msg, params), null);
    }

    public void error(@NonNull String msg) {
        println(Log.ERROR, tag, msg, null);
    }

    public void errorFormat(@NonNull String msg, Object... params) {
        println(Log.ERROR, tag, String.format(msg, params), null);
    }

    public void errorThrowable(@NonNull Throwable throwable) {
        String msg = throwable.getMessage();
        // A throwable without a message is logged with a fixed placeholder text, so the message
        // passed on is never null.
        println(Log.ERROR, tag, msg == null ? "empty message" : msg, throwable);
    }

    public void errorThrowableFormat(@NonNull Throwable throwable, @NonNull String format, Object... args) {
        println(Log.ERROR, tag, String.format(format, args), throwable);
    }

    public void info(@NonNull String msg) {
        println(Log.INFO, tag, msg, null);
    }

    public void infoFormat(@NonNull String msg, Object... params) {
        println(Log.INFO, tag, String.format(msg, params), null);
    }

    public void warn(@NonNull String msg) {
        println(Log.WARN, tag, msg, null);
    }

    public void warnFormat(@NonNull String msg, Object... params) {
        println(Log.WARN, tag, String.format(msg, params), null);
    }

    public void warnThrowableFormat(@NonNull Throwable throwable, @NonNull String msg, Object... params) {
        println(Log.WARN, tag, String.format(msg, params), throwable);
    }

}

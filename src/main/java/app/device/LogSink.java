package app.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives every line logged through an enabled LogcatLogger once it is registered with
 * LogcatLogger.addLogger.
 */
public interface LogSink {

    void println(int priority, @NonNull String tag, @NonNull String msg, @Nullable Throwable t);
}

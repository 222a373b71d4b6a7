package app.text;

import app.log.AppLogger;

/** Log lines that end in a value. */
public final class LogHelper {
    private LogHelper() {
    }

    /** Logs the message with the flag appended, at debug level. */
    public static void logFlag(StringBuilder message, boolean flag, AppLogger logger, Throwable error) {
        logger.logDebug(message.append(flag).toString(), error);
    }
}

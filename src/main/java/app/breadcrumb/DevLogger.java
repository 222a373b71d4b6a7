/*
 * Sends log text either to the debug log or to a "PVT"-labelled info log, depending on a flag
 * fixed at class load from the migration check; when the flag is set, logPrivate writes nothing.
 */
package app.breadcrumb;

import app.log.AppLogger;

import com.evernote.Evernote;

public class DevLogger {
    private static final boolean isDevBuild = !Evernote.needsMigrationCheck();

    public static void logPrivate(final AppLogger log, final String content) {
        if (isDevBuild) {
            return;
        }
        app.text.InfoLogHelper.logInfoWithValue("PVT", content, log, null);
    }

    public static void logDebugOrPrivate(final AppLogger log, final String logTag, final String content) {
        if (isDevBuild) {
            log.logDebug(content, null);
        } else {
            // Adds "PVT" and the tag here, and logPrivate then adds its own "PVT" label as well.
            logPrivate(log,"PVT" + logTag + content);
        }
    }
}

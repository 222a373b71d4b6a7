/*
 * Buffers breadcrumb lines in memory per key and appends them to numbered text files in a "crumbs"
 * folder under the app's files directory. addCrumb timestamps a record and adds it to the pending
 * list for its key. It starts an asynchronous flush when asked to or when the pending count
 * reaches a multiple of 100; a ten-second timer, started by the first addCrumb, also flushes. A
 * flush walks every key with pending lines, picks a file number for it, appends the lines, clears
 * the list and prunes the folder to ten files. init can resolve the folder from a given context;
 * otherwise the global application context is used.
 */
package app.breadcrumb;

import app.log.AppLogger;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.util.BackgroundRunner;
import com.evernote.util.DateFormatUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.ui.helper.NetworkUtils;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BreadcrumbStore {
    protected static final AppLogger log = AppLogger.forClass(BreadcrumbStore.class);
    /**
     * Size threshold in bytes (50 × 1024 = 51,200). A file already larger than this is left as is
     * and the next numbered file is used.
     */
    private static final long MAX_FILE_SIZE = 50 * 1024;
    /**
     * Upper bound on how many files remain in the folder after each prune.
     */
    private static final int MAX_FILES = 10;
    public static final int initialSuffix = 0;
    protected static String directory;
    /**
     * Lines not yet written, grouped by key; recordEvent uses the year-and-day as the key. Lists
     * are emptied after writing, but their keys stay in the map.
     */
    protected static LinkedHashMap<String, LinkedList> breadcrumbsByKey = new LinkedHashMap();
    /**
     * Caches the file number last written for each key, so the folder is scanned only the first
     * time a key is flushed in this process.
     */
    protected static LinkedHashMap<String, Integer> suffixByKey = new LinkedHashMap();
    /**
     * Marks a flush as running, so overlapping flush requests are dropped instead of queued.
     */
    protected static AtomicBoolean flushing = new AtomicBoolean(false);
    /**
     * Handle for the ten-second flush timer; only the first addCrumb creates it.
     */
    private static Disposable flushTask = null;

    /**
     * Builds "filename/mime" from the resource JSON, substituting "FILENAME" or "MIME" for any
     * field that could not be read. A JSON holding only filename "a.png" gives "a.png/MIME". A
     * null argument throws inside the try and gives "FILENAME/MIME".
     */
    private static synchronized String describeResource(@Nullable JSONObject json) {
        String fileName = "FILENAME";
        String mime = "MIME";
        try {
            fileName = json.getString("filename");
            mime = json.getString("mime");
        } catch (Exception e) {
            log.logError("recordResourceDelete - exception thrown: ", e);
        }

        return fileName + "/" + mime;
    }

    public static synchronized void flush() {
        flushInternal(/* sync */false);
    }

    /**
     * With sync true, the calling thread does the write. Otherwise the write is handed to a
     * background thread and this returns at once. In both paths the flag is cleared in finally, so
     * a failed flush does not block later ones.
     */
    private static void flushInternal(final boolean sync) {
        // A request that arrives during another flush is dropped; its lines stay pending and go
        // out with the next flush.
        if (flushing.get()) {
            log.logWarn("prepareFlushToDisk - flush already in progress; aborting", null);
            return;
        }

        flushing.set(true);

        if (sync) {
            try {
                flushAll();
            } catch (Exception e) {
                log.logError("prepareFlushToDisk - exception thrown: ", e);
            } finally {
                flushing.set(false);
            }
        } else {
            BackgroundRunner.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        flushAll();
                    } catch (Exception e) {
                        log.logError("prepareFlushToDisk - exception thrown: ", e);
                    } finally {
                        flushing.set(false);
                    }
                }
            });
        }
    }

    protected static synchronized void flushAll() {
        // The whole walk holds the class lock, so addCrumb calls from other threads wait until
        // every key has been written.
        for (Map.Entry<String, LinkedList> entry : breadcrumbsByKey.entrySet()) {
            int overflowSuffix = initialSuffix;
            String key = entry.getKey();

            LinkedList<String> breadcrumbsForDay = entry.getValue();
            // Keys whose lines were already written have empty lists and are skipped.
            if (breadcrumbsForDay == null || breadcrumbsForDay.isEmpty()) {
                continue;
            }

            synchronized (BreadcrumbStore.class) {
                // A cached number takes precedence over the files on disk, so after a key's first
                // flush the folder is not listed again for that key.
                if (suffixByKey.containsKey(key)) {
                    overflowSuffix = suffixByKey.get(key);
                } else {
                    try {
                        List<File> listOfFiles = FileUtils.listFilesWithPrefix(new File(getDirectory()), key, true);
                        if (listOfFiles.size() > 0) {
                            File mostRecentFile = listOfFiles.get(listOfFiles.size() - 1);
                            log.logDebug("getBestFileSuffix - most recent file = " + mostRecentFile.getName(), null);

                            // strip off the ".txt" part and get overflowSuffix
                            String[] split = mostRecentFile.getName().replace(".txt", "").split("_");
                            // File names follow key_NNN.txt. For example, "K_007.txt" becomes
                            // "K_007", the part after the last underscore is "007", and it parses
                            // to 7. Only the last file in the returned list is used, and if
                            // listing or parsing fails the number stays 0.
                            overflowSuffix = Integer.parseInt(split[split.length - 1]);

                            log.logDebug("getBestFileSuffix - after calculation, best overflowSuffix = " + overflowSuffix, null);
                        }
                    } catch (Exception e) {
                        log.logError("getBestFileSuffix - exception thrown determining filename suffix: ", e);
                    }
                }
            }

            writeFile(key, overflowSuffix, breadcrumbsForDay);
        }
    }

    /**
     * Pads the number to three digits (7 becomes "007", 42 becomes "042", 123 stays "123"). If
     * that file is already over the size limit, it calls itself with the next number, repeating
     * until a file whose reported size is within the limit is found.
     */
    private static void writeFile(final String key, final int overflowSuffix, final LinkedList<String> breadcrumbsForDay) {
        String filePath;
        int newOverflowSuffix = overflowSuffix;
        if (overflowSuffix < 10) {
            filePath = buildFilePath(key, "00" + overflowSuffix);
        } else if (overflowSuffix < 100) {
            filePath = buildFilePath(key, "0" + overflowSuffix);
        } else {
            filePath = buildFilePath(key, "" + overflowSuffix);
        }

        long size = FileUtils.getFileSize(filePath);
        if (size > MAX_FILE_SIZE) {
            log.logDebug("flushBreadcrumbsToDisk - for filePath at " + filePath + " file is too big; bumping overflowSuffix and trying again", null);
            newOverflowSuffix++;
            writeFile(key, newOverflowSuffix, breadcrumbsForDay);
            return;
        }

        // Remembers the chosen number, so the next flush of this key starts from it.
        suffixByKey.put(key, newOverflowSuffix);

        final StringBuilder builder = new StringBuilder();
        for (String breadcrumb : breadcrumbsForDay) {
            builder.append(breadcrumb);
            builder.append("\n");
        }
        log.logDebug("flushBreadcrumbsToDisk - breadcrumbsForDay size = " + breadcrumbsForDay.size(), null);

        try {
            FileUtils.appendToFile(filePath, builder.toString());
        } catch (Exception e1) {
            log.logError("flushBreadcrumbsToDisk - exception thrown: ", e1);
        }

        // The pending list is cleared even when the append threw, so those lines are not written
        // again.
        breadcrumbsForDay.clear();

        size = FileUtils.getFileSize(filePath);
        log.logDebug("flushBreadcrumbsToDisk - file size = " + NetworkUtils.formatSize(size), null);
        // Pruning runs after every file write, so each flush cuts the folder back to ten files.
        pruneStaleFiles();
    }

    /**
     * Returns every file in the crumbs folder; a null listing or a thrown exception gives an empty
     * list instead, so callers never receive null.
     */
    public static synchronized List<File> getCriticalFiles() {
        try {
            final List<File> files =
                    FileUtils.listFiles(getDirectory(),
                            true);

            if (files == null) {
                return new ArrayList<>();
            } else {
                return files;
            }
        } catch (Exception e) {
            log.logError("getCriticalBreadcrumbFiles - exception thrown: ", e);
            return new ArrayList<>();
        }
    }

    private static synchronized String getDirectory() {
        return resolveDirectory(null);
    }

    /**
     * The folder path is computed once and reused; a context passed after that is ignored. The
     * path ends with a separator, which buildFilePath relies on when it appends the file name.
     */
    private static synchronized String resolveDirectory(@Nullable Context passedContext) {
        if (directory == null) {
            Context context = passedContext;
            if (context == null) {
                log.logWarn("getDirectoryPathForBreadcrumbFiles - sDirectoryForBreadcrumbFiles and passed context was null; falling back to getApplicationContext()", null);
                context = Evernote.getAppContext();
            }

            directory = context.getFilesDir() + File.separator + "crumbs" + File.separator;
        }
        return directory;
    }

    private static synchronized String buildFilePath(String key, String suffix) {
        return getDirectory() + key + "_" + suffix + ".txt";
    }

    public static synchronized void init(Context context) {
        resolveDirectory(context);
    }

    /**
     * Deletes files from the start of the listing until only MAX_FILES remain; with 13 files, the
     * first 3 in the listing's order are removed.
     */
    private static synchronized void pruneStaleFiles() {
        try {
            final List<File> filesInDirectory = FileUtils.listFiles(getDirectory(), true);
            if (filesInDirectory == null) {
                log.logWarn("pruneStaleBreadcrumbFiles - filesInDirectory is null; aborting", null);
                return;
            }

            final int filesToRemove = filesInDirectory.size() - MAX_FILES;
            if (filesToRemove <= 0) {
                return;
            }

            // Debug
            if (Global.features().isVerboseLogging()) {
                final StringBuilder builder = new StringBuilder("pruneStaleBreadcrumbFiles - file names in directory = ");
                for (File file : filesInDirectory) {
                    builder.append(file.getName());
                    builder.append(", ");
                }

                // Drops the trailing ", " that the loop leaves.
                log.logDebug(builder.toString().substring(0, builder.length() - 2), null);
            }

            int filesRemoved = 0;
            for (final File file : filesInDirectory) {
                if (filesRemoved >= filesToRemove) {
                    break;
                }

                log.logDebug("pruneStaleBreadcrumbFiles - removing file at path = " + file.getAbsolutePath(), null);
                FileUtils.deleteFile(file.getPath());
                filesRemoved++;
            }

            log.logDebug("pruneStaleBreadcrumbFiles - filesToRemove = " + filesToRemove + "; filesRemoved = " + filesRemoved, null);
        } catch (Exception e) {
            log.logError("pruneStaleBreadcrumbFiles - exception thrown on pruning: ", e);
        }
    }

    private static synchronized void recordDelete(@Nullable String objectType, @Nullable String context, @Nullable String object) {
        recordEvent("DELETE - ", objectType, context, object);
    }

    public static synchronized void recordEmptyTrash() {
        recordDelete("trash", "emptying trash", null);
    }

    /**
     * Records one line under key. Non-critical records are also copied into ActionLog as errors;
     * critical ones are not. A key seen for the first time gets a new list and prunes the folder
     * first. Because lists are cleared after each write, the multiple-of-100 check fires after 100
     * lines since the last flush.
     */
    public static void addCrumb(@NonNull String record, String key, boolean flushNow, boolean critical) {
        synchronized (BreadcrumbStore.class) {
            if (flushTask == null) {
                // Flushes every 10 seconds for the rest of the process; timer errors go to
                // RxJavaPlugins' global error handler.
                flushTask = Observable.interval(10, TimeUnit.SECONDS).subscribe
                        (
                                new Consumer() {
                                    @Override
                                    public void accept(Object v) throws Exception {
                                        flush();
                                    }
                                },
                                Functions.ON_ERROR_MISSING,
                                Functions.EMPTY_ACTION,
                                Functions.emptyConsumer()
                        );
            }

            if (!critical) {
                ActionLog.logError(record);
            }

            final String formattedRecord = record + " @ " + DateFormatUtils.getDayAndTime();
            if (Global.features().isVerboseLogging()) {
                log.logDebug("record -  key = " + key + "; critical breadcrumb = " + formattedRecord + "; sensitiveCrumb = " + critical, null);
            }
            //noinspection ConstantConditions
            LinkedList<String> breadcrumbsForDay = breadcrumbsByKey.get(key);
            if (breadcrumbsForDay == null) {
                breadcrumbsForDay = new LinkedList<String>();
                breadcrumbsByKey.put(key, breadcrumbsForDay);
                pruneStaleFiles();
            }

            //noinspection ConstantConditions
            breadcrumbsForDay.add(formattedRecord);

            if (flushNow || breadcrumbsForDay.size() % 100 == 0) {
                synchronized (BreadcrumbStore.class) {
                    flushInternal(false);
                }
            }
        }
    }

    /**
     * Builds "action + objectType - context", then " - object" if given, using placeholders for an
     * empty type or context. For example, "DELETE - ", "note", "list", "abc" gives "DELETE - note
     * - list - abc". With an object, the line is critical and only the part without the object
     * goes to ActionLog. Without one, addCrumb copies the whole line there. Every event goes under
     * the current year-and-day key and requests a flush.
     */
    private static void recordEvent(@NonNull String action, @Nullable String objectType, @Nullable String context, @Nullable String object) {
        synchronized (BreadcrumbStore.class) {
            if (TextUtils.isEmpty(objectType)) {
                objectType = "EMPTY_OBJECT_TYPE";
            }

            if (TextUtils.isEmpty(context)) {
                context = "EMPTY_CONTEXT";
            }

            boolean critical = false;
            String objectSuffix = "";
            if (!TextUtils.isEmpty(object)) {
                objectSuffix = " - " + object;
                critical = true;
                ActionLog.logError(action + objectType + " - " + context);
            }

            final String record = action + objectType + " - " + context + objectSuffix;
            synchronized (BreadcrumbStore.class) {
                addCrumb(record, DateFormatUtils.getYearAndDay(), true, critical);
            }
        }
    }

    /**
     * Works like the delete path but with a DATA action. The description always contains "/", so
     * it is never empty and the line is always critical.
     */
    public static void recordResourceData(@Nullable JSONObject jsonObject) {
        synchronized (BreadcrumbStore.class) {
            final String description = describeResource(jsonObject);
            recordEvent("DATA - ", "resource", "text composer", description);
        }
    }

    /**
     * Records a DELETE line for a resource described from the JSON; the line is always critical
     * because the description is never empty.
     */
    public static synchronized void recordResourceText(@Nullable JSONObject jsonObject) {
        final String description = describeResource(jsonObject);
        recordDelete("resource", "text composer", description);
    }

    public static synchronized void recordNote(@NonNull String context, @Nullable String object) {
        recordDelete("note", context, object);
    }

    public static synchronized void recordNotebook(@NonNull String context, @Nullable String object) {
        recordDelete("notebook", context, object);
    }

    /**
     * Writes pending lines on the calling thread before returning; if a flush is already running,
     * nothing is written.
     */
    public static synchronized void flushNow() {
        flushInternal(true);
    }

}

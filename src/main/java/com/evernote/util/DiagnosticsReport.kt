/*
 * Builds a plain-text diagnostics report and a zip of log and database files, and turns them into
 * a ReportRequest for a support submission. getReportText writes account sections with
 * appendAccountInfo, a device section with appendDeviceInfo, and a breadcrumb dump. The device
 * section also prints the shared metadata map that putMetadata fills. createErrorReport puts that
 * text into the zip as summary.txt. The zip comes from zipAllFiles (every account plus log files)
 * or buildNoteZip (database files plus one note's ENML); both take database files from
 * collectDbFiles and write the archive with zipFiles. The other static helpers format intents and
 * values, and limit debug output by a feature flag or by needsMigrationCheck().
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.annotation.WorkerThread
import androidx.sqlite.db.SupportSQLiteDatabase
import app.breadcrumb.ActionLog
import app.breadcrumb.BreadcrumbStore
import buildinfo.BuildInfo
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.StorageMigrationJob
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.NetworkUtils
import component.ComponentRegistry
import app.editor.Editor
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.ConcurrentModificationException
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import app.log.AppLogger
import logs.LogsComponent
import requests.ReportRequest
import types.ItemType
import app.provider.uri.SdCardManager
import app.text.DrawingUtils
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

object DiagnosticsReport {
    private val logger: AppLogger = AppLogger.forClass(DiagnosticsReport::class.java)

    /**
     * Read once when the object is first initialised, so later changes to the feature flag do not
     * affect logDebug or printDebugStack during this process.
     */
    @JvmField
    val debugEnabled: Boolean = Global.features().isDebugEnabled()

    /**
     * Platform line separator, appended twice after the report text in createErrorReport to leave
     * a blank line before anything added after the summary.
     */
    @JvmField
    val lineSeparator: String = System.getProperty("line.separator")

    /**
     * Shared, unsynchronised map written by putMetadata and iterated in appendDeviceInfo; a put
     * during that iteration can raise the ConcurrentModificationException caught there. A null
     * value is printed as the text null.
     */
    private val metadata: MutableMap<String, String?> = HashMap()

    /**
     * The order is a contract with appendDbRow, which reads by position: 0 guid, 1 linked notebook
     * guid, 2 type, 3 date, 4 count, 5 error. Reordering or inserting a column shifts every field
     * read there.
     */
    private val columnNames: Array<String> = arrayOf("guid", "linked_notebook_guid", "type", "date", "count", "error")

    /**
     * Writes one account section as "Label: value" lines. Email and username are added only when
     * restrictedContext is true. The local flag opened records whether a writable database handle
     * was obtained, and the search-index and sync-error queries run only when it is set. Every
     * database and provider failure is caught, so one account's problems never stop the rest of
     * the report.
     */
    private fun appendAccountInfo(account: Account, sb: StringBuilder, context: Context, restrictedContext: Boolean) {
        sb.append("Account Info\n")
        sb.append("----------------------------------------\n")
        val userId = account.userId.toString()
        sb.append("UserId")
        sb.append(": ")
        sb.append(userId)
        sb.append("\n")
        if (restrictedContext) {
            val emailAddress = account.info().getEmail()
            sb.append("Email")
            sb.append(": ")
            sb.append(emailAddress)
            sb.append("\n")
            val username = account.info().getUsername()
            sb.append("Username")
            sb.append(": ")
            sb.append(username)
            sb.append("\n")
        }
        val isRestricted = account.isRestricted().toString()
        sb.append("Business Context")
        sb.append(": ")
        sb.append(isRestricted)
        sb.append("\n")
        val isPartnerBusinessUser = account.info().isBusinessUser().toString()
        sb.append("Business Only Account")
        sb.append(": ")
        sb.append(isPartnerBusinessUser)
        sb.append("\n")
        val mBellBusinessUser = account.info().isBusinessMemberOnly().toString()
        sb.append("Legacy Business Account")
        sb.append(": ")
        sb.append(mBellBusinessUser)
        sb.append("\n")
        val service = account.info().getServiceHost()
        sb.append("Service")
        sb.append(": ")
        sb.append(service)
        sb.append("\n")
        var opened = false
        // Without a database instance the database details are skipped entirely
        run dbInfo@{
            var writableDb: SupportSQLiteDatabase? = null
            try {
                // The labelled return leaves only the run block: both database try blocks are
                // skipped, opened stays false, and the section continues with the sync interval.
                val lightNoteDatabase = account.getLightNoteDatabase() ?: return@dbInfo
                writableDb = lightNoteDatabase.getOpenHelper().getWritableDatabase()
                // Any exception from here on is written into the report as text. writableDb may
                // already be set by then, so a failure in getPath or getVersion still leaves
                // opened true.
                val dbPath = writableDb!!.getPath()
                sb.append("Path from DB instance")
                sb.append(": ")
                sb.append(dbPath)
                sb.append("\n")
                val dbVersion = writableDb.getVersion().toString()
                sb.append("Version")
                sb.append(": ")
                sb.append(dbVersion)
                sb.append("\n")
                val readOnly = writableDb.isReadOnly().toString()
                sb.append("Read only")
                sb.append(": ")
                sb.append(readOnly)
                sb.append("\n")
            } catch (t: Exception) {
                val errMsg = t.toString()
                sb.append("Failed to get writable DB")
                sb.append(": ")
                sb.append(errMsg)
                sb.append("\n")
            }
            // Example: if getWritableDatabase throws, writableDb stays null and no provider
            // queries run. If it returns and a later read fails, opened is true and the queries
            // still run.
            opened = writableDb != null
            try {
                // The path stored in account info is checked on disk on its own, apart from the
                // open handle above. An empty or null path skips the file checks, and size and
                // lastModified appear only when the file exists.
                val dbPath2 = account.info().getLastDbFilePath()
                sb.append("DB pref Path")
                sb.append(": ")
                sb.append(dbPath2)
                sb.append("\n")
                if (!TextUtils.isEmpty(dbPath2)) {
                    val dbFile = File(dbPath2)
                    val exists = dbFile.exists().toString()
                    sb.append("DB file on sdcard exists")
                    sb.append(": ")
                    sb.append(exists)
                    sb.append("\n")
                    if (dbFile.exists()) {
                        val dbSize = dbFile.length().toString()
                        sb.append("DB size in bytes")
                        sb.append(": ")
                        sb.append(dbSize)
                        sb.append("\n")
                        val lastModified = java.util.Date(dbFile.lastModified()).toString()
                        sb.append("lastModified")
                        sb.append(": ")
                        sb.append(lastModified)
                        sb.append("\n")
                    }
                }
            } catch (t2: Exception) {
                val errMsg2 = t2.toString()
                sb.append("Error getting db values")
                sb.append(": ")
                sb.append(errMsg2)
                sb.append("\n")
                logger.logError("error while fetching db: $t2", t2)
            }
        }
        // The NOT SET default shows up when the sync_interval preference has never been written.
        val syncInterval = AppPreferences.getPreferences(context).getString("sync_interval", "NOT SET")
        sb.append("Sync Interval")
        sb.append(": ")
        sb.append(syncInterval)
        sb.append("\n")
        val acc = AccessibilityHelper.getEnabledAccessibilityServiceCount(context).toString()
        sb.append("Accessibility")
        sb.append(": ")
        sb.append(acc)
        sb.append("\n")
        if (!SearchIndexState.isEnabled()) {
            sb.append("Offline Search is deactivated \n")
        } else {
            sb.append("Offline Search is activated \n")
            if (account.info().isSearchIndexed()) {
                sb.append("Offline Search Index is ready \n")
            }
            if (opened) {
                var pi: Cursor? = null
                try {
                    // Counts search-index rows whose content_id is enml through the cursor row
                    // count; no rows are read. Query errors are swallowed, so the ENML COUNT line
                    // is simply missing.
                    pi = account.noteProvider.query(
                        ProviderUris.SearchIndex.contentUri,
                        arrayOf("note_guid"),
                        "content_id =? ",
                        arrayOf("enml"),
                        null
                    )
                    if (pi != null) {
                        sb.append("ENML COUNT=")
                        sb.append(pi.getCount())
                        sb.append("\n")
                    }
                } catch (ignored2: Exception) {
                } finally {
                    pi?.close()
                }
                try {
                    // The cursor variable is reused; the finally above has already closed the
                    // first cursor. This query counts every row that is neither enml nor meta.
                    pi = account.noteProvider.query(
                        ProviderUris.SearchIndex.contentUri,
                        arrayOf("note_guid"),
                        "content_id <> 'enml' AND content_id <> 'meta'",
                        null,
                        null
                    )
                    if (pi != null) {
                        sb.append("RES COUNT=")
                        sb.append(pi.getCount())
                        sb.append("\n")
                    }
                } catch (ignored3: Exception) {
                } finally {
                    pi?.close()
                }
            }
        }
        if (opened) {
            var cursor: Cursor? = null
            try {
                // No selection, so every stored sync error is written, one block per row.
                cursor = account.noteProvider.query(
                    ProviderUris.SyncErrors.contentUri,
                    columnNames,
                    null,
                    null,
                    null
                )
                if (cursor != null) {
                    // moveToFirst returns false for an empty cursor, so no sync-error lines are
                    // written when there are no rows.
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            appendDbRow(sb, cursor)
                            cursor.moveToNext()
                        }
                    }
                }
            } catch (t3: Exception) {
            } finally {
                cursor?.close()
            }
        }
        sb.append("-------------------------\n")
    }

    /**
     * Writes the device section as "Label: value" lines. Lookups are grouped into separate try
     * blocks, so a failing lookup drops only its own group and not the whole section. Metadata
     * from putMetadata is appended after the fixed fields.
     */
    @WorkerThread
    private fun appendDeviceInfo(sb: StringBuilder, context: Context) {
        sb.append("Device and Install Info\n")
        sb.append("----------------------------------------\n")
        var networkOperator: String? = null
        try {
            // If the service is missing or the cast fails, the exception is swallowed and
            // networkOperator stays null, which is written as the text null.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Operator code and operator name joined with " / ".
            networkOperator = telephonyManager.getNetworkOperator() + " / " + telephonyManager.getNetworkOperatorName()
        } catch (ignored: Exception) {
        }
        val deviceInfo = BuildInfo.getInstance(context)
        val isPreloaded = ErrorReporter.isPreloaded(context).toString()
        val isTablet = DeviceUtils.isTablet().toString()
        sb.append("Brand").append(": ").append(Build.BRAND).append("\n")
        sb.append("Model").append(": ").append(Build.MODEL).append("\n")
        sb.append("Product").append(": ").append(Build.PRODUCT).append("\n")
        sb.append("Display").append(": ").append(Build.DISPLAY).append("\n")
        sb.append("Display Width").append(": ").append(NetworkUtils.getDisplayWidth().toString()).append("\n")
        sb.append("Display Height").append(": ").append(NetworkUtils.getDisplayHeight().toString()).append("\n")
        sb.append("Display Density").append(": ").append(NetworkUtils.getDisplayDensity().toString()).append("\n")
        sb.append("Android version").append(": ").append(Build.VERSION.RELEASE).append("\n")
        sb.append("Preloaded").append(": ").append(isPreloaded).append("\n")
        sb.append("IsTablet").append(": ").append(isTablet).append("\n")
        sb.append("Acme version").append(": ").append("1.2.6(1656)").append("\n")
        sb.append("Acme revision").append(": ").append(deviceInfo.getValue(BuildInfo.Key.REVISION)).append("\n")
        sb.append("Acme type").append(": ").append(deviceInfo.getValue(BuildInfo.Key.BUILD_TYPE)).append("\n")
        sb.append("WebView version").append(": ").append(ErrorReporter.getWebViewVersion(context)).append("\n")
        val editorUnoVersion = Editor.CE_UNO.version
        sb.append("Editor version Uno").append(": ").append(editorUnoVersion).append("\n")
        val editorClassicVersion = Editor.CE_CLASSIC.version
        sb.append("Editor version Classic").append(": ").append(editorClassicVersion).append("\n")
        sb.append("Network operator").append(": ").append(networkOperator).append("\n")
        try {
            // These lines share one try block: a failure in any of them skips the rest of the
            // group silently, but later groups still run.
            sb.append("Locale").append(": ").append(Locale.getDefault().toString()).append("\n")
            sb.append("isRTL").append(": ").append(ErrorReporter.isRtl().toString()).append("\n")
            sb.append("Package").append(": ").append(context.getPackageName()).append("\n")
            sb.append("Arch").append(": ").append(System.getProperty("os.arch")).append("\n")
            sb.append("Arch supported").append(": ").append(Arrays.toString(Build.SUPPORTED_ABIS)).append("\n")
            // Every orientation but portrait, undefined included, is reported as Landscape.
            val orientation = if (context.getResources().getConfiguration().orientation === Configuration.ORIENTATION_PORTRAIT) "Portrait" else "Landscape"
            sb.append("Orientation").append(": ").append(orientation).append("\n")
            sb.append("Resources-Folder").append(": ").append(context.getResources().getString(com.obnevio.lightnote.R.string.resources_folder)).append("\n")
        } catch (ignored2: Exception) {
        }
        try {
            // On failure the error text takes the place of the path, so the line is always
            // present.
            val dataPath = Global.file().getLogDir()
            sb.append("Data path").append(": ").append(dataPath).append("\n")
        } catch (e: Exception) {
            logger.logError("Couldn't get data path", e)
            sb.append("Data path").append(": ").append("Error: $e").append("\n")
        }
        // Each storage line reads "free / total", with both values formatted by StorageUtil.
        val availInternal = StorageUtil.formatSize(StorageUtil.getInternalFree()) + " / " + StorageUtil.formatSize(StorageUtil.getInternalTotal())
        sb.append("Internal storage").append(": ").append(availInternal).append("\n")
        val availExternal = StorageUtil.formatSize(StorageUtil.getExternalFree()) + " / " + StorageUtil.formatSize(StorageUtil.getExternalTotal())
        sb.append("External storage").append(": ").append(availExternal).append("\n")
        val sdCardStatus = SdCardManager.getStatusText(context)
        sb.append("SDCardStatus").append(": ").append(sdCardStatus).append("\n")
        sb.append("Rooted").append(": ").append(StorageMigrationJob.isRooted().toString()).append("\n")

        // Checks whether the Xposed framework is present
        var isXposed = false
        // First check: load the framework jar from its fixed system path and call its static
        // version method. Any Throwable (missing class, missing method, access or loader failure)
        // leaves isXposed false.
        try {
            val xposedFile = java.io.File("/system/framework/XposedBridge.jar")
            if (xposedFile.exists()) {
                // The optimized dex output stays in app-private storage.
                val optimizedDir = Evernote.getAppContext().getDir("dex", Context.MODE_PRIVATE)
                // The class loader's parent is the system class loader, so the class is resolved
                // from the jar and not from the app's own loader.
                val classLoader = dalvik.system.DexClassLoader(
                    xposedFile.getPath(), optimizedDir.getPath(), null,
                    ClassLoader.getSystemClassLoader()
                )
                val clazz = classLoader.loadClass("de.robv.android.xposed.XposedBridge")
                val declaredMethod = clazz.getDeclaredMethod("getXposedVersion")
                if (!declaredMethod.isAccessible) {
                    declaredMethod.isAccessible = true
                }
                // The method is invoked statically with a null receiver; the result only counts
                // when it is non-null.
                isXposed = declaredMethod.invoke(null) != null
            }
        } catch (ignored5: Throwable) {
        }
        // Fallback check, used only when the jar check did not succeed: it looks for the bridge's
        // main method among the frames of the current thread's stack trace text.
        if (!isXposed) {
            try {
                val stack = Thread.currentThread().stackTrace
                isXposed = stack.contentToString().contains("XposedBridge.main")
            } catch (ignored7: Throwable) {
            }
        }

        sb.append("Xposed").append(": ").append(isXposed.toString()).append("\n")
        try {
            // Iteration order follows HashMap and is unspecified, so metadata lines may appear in
            // any order.
            for ((key, value) in metadata) {
                sb.append(key).append(": ").append(value).append("\n")
            }
        } catch (e: ConcurrentModificationException) {
            logger.logWarn("Additional metadata map modified while writing", e)
        }
        sb.append("-------------------------\n")
    }

    /**
     * Logs the message as an error and appends it on a new line to the given builder. A null
     * message does nothing. buildNoteZip passes its summary builder, so the message lands in
     * summary.txt.
     */
    private fun appendLogMessage(message: String?, sb: StringBuilder?) {
        var sb = sb
        if (message != null) {
            logger.logError(message, null)
            if (sb == null) {
                sb = StringBuilder()
            }
            sb.append("\n").append(message)
        }
    }

    /**
     * Reads one sync-error row by column position (see columnNames). The date column holds epoch
     * milliseconds and becomes a Date string. A type value that ItemType.fromValue does not map
     * prints Unknown. The linked notebook line is written only when that column is non-null.
     */
    private fun appendDbRow(sb: StringBuilder, cursor: Cursor) {
        val error = cursor.getString(5)
        sb.append("Exception").append(": ").append(error).append("\n")
        val date = java.util.Date(cursor.getLong(3)).toString()
        sb.append("Date").append(": ").append(date).append("\n")
        val itemType = ItemType.fromValue(cursor.getInt(2))
        sb.append("Type").append(": ").append(if (itemType == null) "Unknown" else itemType.toString()).append("\n")
        val guid = cursor.getString(0)
        sb.append("Guid").append(": ").append(guid).append("\n")
        val linkedNotebookGuid = cursor.getString(1)
        if (linkedNotebookGuid != null) {
            sb.append("Linked Notebook Guid").append(": ").append(linkedNotebookGuid).append("\n")
        }
        val count = cursor.getInt(4).toString()
        sb.append("Count").append(": ").append(count).append("\n")
    }

    /**
     * Builds a report whose text includes email and username, because getReportText is called with
     * fullAccountInfo true. A zip is attached only when one was produced, and carrier info only
     * when the operator name is non-empty.
     */
    @JvmStatic
    fun createErrorReport(account: Account?, context: Context, guid: String?, isLinkedNotebook: Boolean): ReportRequest {
        var report = ReportRequest()
        val reportText: String = getReportText(context, true) + lineSeparator + lineSeparator

        report.setApplicationVersion("1.2.6(1656)")
        // TextUtils.isEmpty treats null and "" alike, so either one selects the all-files archive;
        // any other guid selects the per-note archive.
        val reportFile: File? = if (TextUtils.isEmpty(guid)) {
            zipAllFiles(context, reportText)
        } else {
            buildNoteZip(account, context, reportText, guid, isLinkedNotebook)
        }
        if (reportFile != null) {
            val reportFileUri = Uri.fromFile(reportFile)
            report.setLogFile(com.evernote.android.edam.FileAttachment(account, null, reportFileUri))
        }
        report.setOsInfo(Build.VERSION.RELEASE)
        report.setDeviceInfo(Build.DEVICE)
        // The nullable cast yields null when the system returns no service, and in that case
        // carrier info is skipped.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (telephonyManager != null) {
            val carrier = telephonyManager.getNetworkOperatorName()
            if (!TextUtils.isEmpty(carrier)) {
                report.setCarrierInfo(carrier)
            }
        }
        return report
    }

    /**
     * Writes logs.zip into the directory given by getTypeDirPath(0, true) and deletes any earlier
     * archive, so each call replaces the previous one. summary.txt goes first when the summary is
     * non-empty. Each file is added under its name with one leading dot removed: ".crumbs" becomes
     * "crumbs" and "..x" becomes ".x". The file is returned once its path is built, even if
     * writing failed part way.
     */
    private fun zipFiles(filesToZip: ArrayList<File>, summary: CharSequence?): File? {
        // A single 1 KiB buffer is reused for every file copied.
        val buffer = ByteArray(1024)
        var zos: ZipOutputStream? = null
        var zippedFile: File? = null
        logger.logDebug("Zipping files: $filesToZip", null)
        try {
            zippedFile = File("${Global.file().getTypeDirPath(0, true)}/logs.zip")
            if (zippedFile.exists()) {
                zippedFile.delete()
            }
            zos = ZipOutputStream(FileOutputStream(zippedFile))
            if (!TextUtils.isEmpty(summary)) {
                try {
                    zos.putNextEntry(ZipEntry("summary.txt"))
                    // Kotlin's toByteArray defaults to UTF-8.
                    zos.write(summary.toString().toByteArray())
                    zos.closeEntry()
                } catch (ioe: IOException) {
                    // ignore
                }
            }

            // Compress files
            var absolutePath: String
            for (file in filesToZip) {
                var input: java.io.FileInputStream? = null
                try {
                    // An unreadable file or a zip error skips only this file. A repeated entry
                    // name makes putNextEntry throw a ZipException, which this IOException catch
                    // also handles.
                    input = java.io.FileInputStream(file)
                    logger.logDebug("Adding file to zip: $file", null)
                    absolutePath = file.getName()
                    if (absolutePath.startsWith(".")) {
                        absolutePath = absolutePath.substring(1)
                    }
                    zos.putNextEntry(ZipEntry(absolutePath))

                    var len: Int
                    // read returns -1 at end of stream, which ends the loop.
                    while (input.read(buffer).also { len = it } > 0) {
                        zos.write(buffer, 0, len)
                    }
                    zos.closeEntry()
                } catch (ioe: IOException) {
                    // ignore
                } finally {
                    try {
                        input?.close()
                    } catch (ignored: Exception) {
                    }
                }
            }
            try {
                zos.flush()
                zos.close()
            } catch (ignored: Exception) {
            }
        } catch (ioe: IOException) {
        } finally {
            // The stream is also closed here, covering an IOException that leaves the loop early;
            // errors from this second flush and close are ignored.
            try {
                zos?.flush()
                zos?.close()
            } catch (ignored: Exception) {
            }
        }
        return zippedFile
    }

    @NonNull
    private fun collectDbFiles(account: Account?): ArrayList<File> {
        val filesToZip: ArrayList<File> = ArrayList(BreadcrumbStore.getCriticalFiles())
        if (!Evernote.needsMigrationCheck()) {
            try {
                account!!.info()
                val db = account.getLightNoteDatabase()
                val dbFile = File(db.getOpenHelper().getReadableDatabase().getPath())
                if (dbFile.exists()) {
                    if (dbFile.length() < 1024L * 1024L * 8L) {
                        filesToZip.add(dbFile)
                        logger.logDebug("db file is added: $dbFile", null)
                    } else {
                        logger.logDebug("db file is too big to be added into zipped list", null)
                    }
                }
            } catch (e: Throwable) {
                logger.logDebug("error while db file add into zipped list", null)
            }
        }
        return filesToZip
    }

    @NonNull
    @JvmStatic
    fun buildNoteZip(account: Account?, context: Context, summary: String, guid: String?, isLinkedNotebook: Boolean): File? {
        val summarySb = StringBuilder(summary)
        val filesToZip = collectDbFiles(account)

        // Add the ENML file, if we can find it
        if (account != null) {
            try {
                val enmlPath = account.fileHelper.getEnmlPath(guid, isLinkedNotebook, false, false)
                if (!TextUtils.isEmpty(enmlPath)) {
                    val enmlFile = File(enmlPath)
                    if (enmlFile.exists()) {
                        filesToZip.add(enmlFile)
                    } else {
                        appendLogMessage("ENML file path does not exist", summarySb)
                    }
                } else {
                    appendLogMessage("ENML file path is empty", summarySb)
                }
            } catch (fnf: FileNotFoundException) {
                appendLogMessage("Error getting ENML file for $guid", summarySb)
            }
        }

        return zipFiles(filesToZip, summarySb.toString())
    }

    /**
     * Zips, for every account, the critical breadcrumb files and the small database file, plus
     * every log file that still exists, with summary as summary.txt. toList().blockingGet() blocks
     * the caller until observeLogFiles completes, so this must not run on a thread that cannot
     * block.
     */
    @JvmStatic
    fun zipAllFiles(context: Context, summary: CharSequence): File? {
        // Build file list
        val filesToZip: ArrayList<File> = ArrayList<File>()
        // Breadcrumb and database files of each account
        val it: Iterator<*> = DrawingUtils.accountIterator()
        while (it.hasNext()) {
            // collectDbFiles returns the critical files on every call, so with two accounts they
            // appear twice in the list; in zipFiles the second copy of a name fails putNextEntry
            // and is skipped.
            filesToZip.addAll(collectDbFiles(it.next() as Account))
        }
        // Log files
        filesToZip.addAll(
            ComponentRegistry.instance.getComponent(context, LogsComponent::class.java)
                .logFileStore()
                .observeLogFiles()
                .flatMapIterable(Function<Map<String, File>, Iterable<File>> { files -> files.values })
                .filter(Predicate<File> { input -> input.exists() })
                .toList().blockingGet()
        )

        // ZIP and return
        return zipFiles(filesToZip, summary)
    }

    @JvmStatic
    fun getReportText(context: Context, fullAccountInfo: Boolean): String {
        val sb = StringBuilder()
        if (fullAccountInfo || ErrorReporter.isInternalBuild()) {
            for (account in DrawingUtils.accountIterator()) {
                appendAccountInfo(account, sb, context, true)
            }
            sb.append("\n")
            appendDeviceInfo(sb, context)
        } else {
            appendDeviceInfo(sb, context)
            sb.append("\n")
            for (account in Global.accountManager().getAccounts()) {
                appendAccountInfo(account, sb, context, false)
            }
        }
        sb.append("\n").append("Breadcrumbs\n").append("----------------------------------------\n")
            .append(ActionLog.dump())
            .append("-------------------------\n")
        return sb.toString()
    }

    /**
     * Forwards to the logger only when debugEnabled was true at initialisation.
     */
    @JvmStatic
    fun logDebug(log: AppLogger, message: String) {
        if (debugEnabled) {
            log.logDebug(message, null)
        }
    }

    @JvmStatic
    fun printDebugStack(t: Exception) {
        if (debugEnabled) {
            t.printStackTrace()
        }
    }

    /**
     * Renders an intent with its extras. For example, extras a=1 and b=[x, y] produce "… - extras:
     * Bundle[a=1, b=[x, y]]". A null intent gives "null", and a missing or empty bundle gives
     * "null" or "Empty bundle".
     */
    @JvmStatic
    fun intentToString(intent: Intent?): String {
        if (intent == null) return "null"
        val sb = StringBuilder().append(intent.toString()).append(" - extras: ")
        val bundle = intent.getExtras()
        return sb.append(
            if (bundle == null) "null" else if (bundle.isEmpty) "Empty bundle" else {
                val bundleSb = StringBuilder("Bundle[")
                for (key in bundle.keySet()) {
                    bundleSb.append(key).append("=").append(valueToString(bundle.get(key))).append(", ")
                }
                // Removes the trailing ", " after the last pair. The empty-bundle branch ensures
                // at least one pair was written, so the length never drops below the "Bundle["
                // prefix.
                bundleSb.setLength(bundleSb.length - 2)
                bundleSb.append("]").toString()
            }
        ).toString()
    }

    @JvmStatic
    fun valueToString(value: Any?): String {
        return if (value == null) {
            "null"
        } else if (value is IntArray) {
            value.contentToString()
        } else if (value is FloatArray) {
            value.contentToString()
        } else if (value is LongArray) {
            value.contentToString()
        } else if (value is DoubleArray) {
            value.contentToString()
        } else if (value is CharArray) {
            value.contentToString()
        } else if (value is BooleanArray) {
            value.contentToString()
        } else if (value is ShortArray) {
            value.contentToString()
        } else if (value is Array<*>) {
            val arr = if (value.isEmpty()) "[]" else {
                // The capacity of seven characters per element is only a starting size; the
                // builder grows as needed.
                val sb = StringBuilder(value.size * 7)
                sb.append('[')
                sb.append(valueToString(value[0]))
                for (i in 1 until value.size) {
                    sb.append(", ")
                    sb.append(valueToString(value[i]))
                }
                sb.append(']').toString()
            }
            arr
        } else {
            value.toString()
        }
    }

    /**
     * Add an entry to the report's metadata map. The entries of this map are written
     * into the device info section of the report. A value already set for the key
     * is overwritten.
     *
     * @param key
     * The key to set
     * @param value
     * The value to set the key to
     */
    @JvmStatic
    fun putMetadata(key: String, value: String?) {
        metadata[key] = value
    }

    /**
     * The following methods hide or skip user-identifying details when
     * needsMigrationCheck() is true.
     */
    @JvmStatic
    fun maskForProduction(data: String): String {
        // Example: "hello" becomes "(strlen:5)" when needsMigrationCheck() is true and stays
        // "hello" otherwise.
        return "" + if (Evernote.needsMigrationCheck()) "(strlen:" + data.length + ")" else data
    }

    @JvmStatic
    fun logIfNotProduction(log: AppLogger, message: String) {
        if (Evernote.needsMigrationCheck()) return
        log.logDebug(message, null)
    }

    @JvmStatic
    fun logWithDetail(log: AppLogger, message: String, detail: String) {
        // Example: message "sync" with detail "abc" logs "sync - abc" when needsMigrationCheck()
        // is false, and just "sync" when it is true.
        log.logDebug(message + if (!Evernote.needsMigrationCheck()) " - $detail" else "", null)
    }
}

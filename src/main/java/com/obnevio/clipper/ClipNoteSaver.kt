/*
 * Saves a web clip's content for one note, checks and repairs it, and then commits it to the note
 * through a draft editor. saveClippedNote writes the clipped ENML and image URL list to files on
 * an IO thread. It records a numeric clip state and the note's latest USN in account prefs under
 * the note guid. finalizeClip later reads those values back, converts and validates the content
 * with sanitizeDraft, and hands it to DraftNoteEditor through ClipDraftSaveListener. When that
 * save finishes, the listener clears the prefs and the image folder. Every file step runs between
 * DraftManager lock and unlock calls on the note guid.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import app.text.ValueTextHelper
import app.note.Note
import com.evernote.Evernote
import com.evernote.android.edam.note.repair.EnmlValidator
import com.evernote.client.Account
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.clipper.ClipAttempt
import com.evernote.clipper.ClipIcons
import com.evernote.clipper.ClipIllustrationUtils
import com.evernote.clipper.ClipNoteHelper
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.note.composer.draft.DraftMeta
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.UrlUtil
import com.evernote.util.FileUtils
import com.evernote.android.edam.HashUtils
import com.obnevio.lightnote.R
import com.obnevio.utils.AccountPrefs
import content.ContentClassUtil
import content.ContentClasses
import request.AbstractSaveRequest
import drafts.DraftManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.security.MessageDigest
import android.util.Log

/**
 * Holds the account, context and clip attempt for one note; every path and pref key below is
 * derived from clipInfo.noteGuid.
 */
class ClipNoteSaver(
    private val mAccount: Account,
    private val mContext: Context,
    val clipInfo: ClipAttempt
) {
    /**
     * Created on first use and reused by every urlToKey call on this instance.
     */
    private val msgDigest by lazy { MessageDigest.getInstance("MD5") }

    /**
     * Each read recomputes the clip image folder under the note's draft directory and creates it
     * if it is missing; it is null when the draft directory lookup throws FileNotFoundException.
     */
    private val draftFolder: String?
        get() {
            var folder: String? = null

            try {
                folder = "${mAccount.fileHelper.getDraftDirectory(clipInfo.noteGuid, false, true)}/$CLIP_DIR_NAME"
                val folderFile = File(folder)

                // mkdirs runs before any image or URL list file is written, so callers of
                // getImageFilePath can write straight into the returned path.
                if (!folderFile.isDirectory) {
                    folderFile.mkdirs()
                }
            } catch (e: FileNotFoundException) {
                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, "Failed to get note draft folder")
                }
            }

            return folder
        }
    /**
     * Path of the clipped ENML file in the note's directory; both saveClippedNote and finalizeClip
     * read and write this one file.
     */
    private val clipContentPath: String?
        get() = StringBuilder().apply {
            var contDir: String? = null

            try {
                contDir = mAccount.fileHelper.getNotePath(clipInfo.noteGuid, false, true)
            } catch (e: FileNotFoundException) {
                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, "Failed to get note draft folder")
                }
            }

            append(contDir).append("/").append(CONTENT_FILE_NAME)
        }.toString()
    /**
     * The URL list file sits in the image folder, keyed through urlToKey like an image, so
     * cleanDraftFolder deletes it together with the images.
     */
    private val imageUrlsPath get() = getImageFilePath(IMG_URLS_FILE_NAME)
    /**
     * Pref key for the USN stored at save time; finalizeClip compares it with the current USN to
     * detect that the note changed in between.
     */
    private val usnKey: String
        get() = clipInfo.noteGuid + "_usn_key"

    /**
     * Parses the state name stored under the note guid back into a number; a missing entry or a
     * parse failure both give 0. saveClippedNote writes 1, 2 or 3, genAbstract checks for 1 and
     * isFailedClip checks for 3.
     */
    val clipState: Int
        get() = AccountPrefs.getString(mContext, clipInfo.noteGuid, null)?.let {
            var state = 0

            try {
                state = ValueTextHelper.clipStateOf(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@let state
        } ?: 0

    private val isArticleClip: Boolean
        get() = clipInfo.initialType == ClipAttempt.ClipType.ARTICLE

    /**
     * True while attemptCount is below maxAttempts; saveFailedClip sets them equal, so a failed
     * clip reports no retries left.
     */
    fun hasRetriesLeft(): Boolean =
        clipInfo.attemptCount < clipInfo.maxAttempts

    /**
     * Replaces the note content with an error illustration and a link to the source URL, saved
     * with the failed flag so the state becomes 3. The callback is only called by the asynchronous
     * save, never by this method directly.
     */
    fun saveFailedClip(callback: ((Boolean) -> Unit)?) {
        try {
            if (Logger.instance.isLoggable(Log.INFO, null)) {
                Logger.instance.log(Log.INFO, null, null, "saveFailedClip")
            }

            val href = UrlUtil.normalizeUrl(clipInfo.sourceUrl) ?: ""
            var linkText = href.indexOf("://")

            if (linkText >= 0) {
                linkText += 3
            } else {
                linkText = 0
            }

            val bitmap = ClipIllustrationUtils.createIllustration(
                mContext,
                R.raw.ic_clip_error
            )
            val content = ClipNoteHelper.buildFailedClipContent(
                bitmap,
                Evernote.getEvernoteApplicationContext().getString(R.string.clip_failed),
                href,
                href.substring(linkText)
            )

            // Only schedules the save on an IO thread; the attempt count update below runs at
            // once, without waiting for the file write.
            saveClippedNote(
                content,
                null,
                null,
                true,
                callback
            )

            // Setting attemptCount to maxAttempts makes hasRetriesLeft false, so no further clip
            // attempt follows.
            clipInfo.apply {
                attemptCount = maxAttempts
                prepare()
            }
        } catch (e: Exception) {
            Logger.instance.log(Log.ERROR, null, e, null)
        }

        // The failure event is tracked even when building or saving the content threw.
        if (isArticleClip) {
            AnalyticsTracker.trackEvent(
                "app_clipper",
                "save_urlclipper_fail",
                "smart",
                null
            )
        } else {
            AnalyticsTracker.trackEvent(
                "app_clipper",
                "save_urlclipper_fail", " ",
                null
            )
        }
    }

    /**
     * Writes the content file, the optional title and the image URL list, then records the clip
     * state, content class and USN. The callback receives true only if every step ran without
     * throwing, and it is delivered on the main thread.
     */
    fun saveClippedNote(
        content: String?,
        title: String?,
        images: List<String>?,
        isFailed: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        Observable.create<Boolean> { emitter ->
                val guid = clipInfo.noteGuid
                val contentFile = clipContentPath

                if (contentFile == null) {
                    emitter.onNext(false)
                    emitter.onComplete()
                    return@create
                }

                try {
                    // The lock stops other draft users from touching this note's files while they
                    // are rewritten; the finally block always releases it.
                    DraftManager.getInstance().lock(clipInfo.noteGuid)

                    val imgUrlsPath = imageUrlsPath
                    // A null content is passed straight through to HashUtils.saveToFile.
                    HashUtils.saveToFile(guid, File(contentFile), content)
                    if (Logger.instance.isLoggable(Log.INFO, null)) {
                        Logger.instance.log(Log.INFO, null, null, "Clipped ENML saved to: $contentFile")
                    }

                    title?.apply {
                        if (isNotEmpty()) {
                            ClipNoteHelper.updateTitle(mAccount, clipInfo, this)
                        }
                    }

                    // Blank URLs are skipped and each kept URL goes on its own line, which is the
                    // format readImageUrls parses; an empty or null list leaves any earlier file
                    // untouched.
                    imgUrlsPath?.also { file ->
                        images?.also { images ->
                            if (images.isNotEmpty()) {
                                val sb = StringBuilder()
                                images.forEach {
                                    if (it.isNotEmpty()) {
                                        sb.apply {
                                            append(it)
                                            appendln()
                                        }
                                    }
                                }
                                HashUtils.saveToFile(guid, File(file), sb.toString())
                            }
                        }
                    }

                    // State 1 is the default and the only one that later requests an abstract. A
                    // stored class of WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED or
                    // WEB_CLIP_CONTENT_CLASS gives state 2, and the failed flag overrides both
                    // with 3.
                    var newState = 1
                    var contentClsForUpdate = ContentClassUtil.POST_WECHAT_WEB_CLIP
                    val storedContentClass = ClipNoteRepository.getInstance()
                        .queryContentClassOfNote(
                            mAccount,
                            clipInfo.noteGuid
                        )

                    if (storedContentClass?.compareTo(ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED) == 0) {
                        newState = 2
                        contentClsForUpdate = ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                    } else if (storedContentClass?.compareTo(ContentClassUtil.WEB_CLIP_CONTENT_CLASS) == 0) {
                        newState = 2
                        contentClsForUpdate = ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                    }

                    if (isFailed) {
                        if (Logger.instance.isLoggable(Log.INFO, null)) {
                            Logger.instance.log(Log.INFO, null, null, "set failed clip flag.")
                        }
                        newState = 3
                    }

                    // Stored as a state name under the note guid; clipState turns it back into a
                    // number.
                    AccountPrefs.putString(
                        mContext,
                        guid,
                        ValueTextHelper.clipStateName(newState)
                    )

                    ClipNoteHelper.updateContentClass(
                        mAccount,
                        clipInfo,
                        contentClsForUpdate
                    )

                    // Saved after the content class update, so finalizeClip can tell whether the
                    // note was changed again before finalizing.
                    val newUsn = mAccount.uiHelper.latestUsn(clipInfo.noteGuid, clipInfo.isLinked)
                    AccountPrefs.putInt(
                        mContext,
                        usnKey,
                        newUsn
                    )
                    emitter.onNext(true)
                } catch (e: Exception) {
                    Logger.instance.log(Log.ERROR, null, e, null)
                    emitter.onNext(false)
                } finally {
                    // Unlocking and completing in finally means the lock is released and the
                    // subscriber finishes even after an error, which has already emitted false.
                    DraftManager.getInstance().unlock(clipInfo.noteGuid)
                    emitter.onComplete()
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultConsumer(callback))
    }

    /**
     * Joins the draft folder with the digest key of the given URL; returns null when the folder
     * cannot be resolved.
     */
    fun getImageFilePath(imageUrl: String): String? {
        val key = urlToKey(imageUrl)
        return draftFolder?.let { "$it/$key" }
    }

    /**
     * Reads the URL list written by saveClippedNote, one URL per line with blank lines dropped.
     * The hash set removes duplicates, so the returned order does not follow the file. A missing
     * file or folder gives an empty list, and a read error returns the lines read so far.
     */
    fun readImageUrls(): List<String> {
        val result = hashSetOf<String>()
        val path = imageUrlsPath
        path ?: return ArrayList(result)

        val file = File(path)
        if (file.exists()) {
            try {
                file.inputStream().use {
                    val reader = BufferedReader(InputStreamReader(it))
                    while (true) {
                        val line = reader.readLine() ?: break
                        if (line.isNotEmpty()) result += line
                    }
                }
            } catch (e: Exception) {
                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, e.toString())
                }
            }
        }
        return ArrayList(result)
    }

    /**
     * Uses the shared MD5 digest, so equal URLs always map to the same file name.
     */
    fun urlToKey(url: String): String =
        DraftEditHelper.urlToKey(url, msgDigest)

    /**
     * Commits the clip to the note. Content that is not marked failed is first converted and
     * validated; if that fails, a failure note is saved instead and this method returns. The
     * method stops early when the note's USN differs from the saved one or a WeChat content class
     * is still stored. Otherwise a DraftNoteEditor saves the draft and the listener reports the
     * result through callback.
     */
    fun finalizeClip(
        draftResources: Map<String, DraftResource>?,
        callback: ClipCallback
    ) {
        if (Logger.instance.isLoggable(Log.INFO, null)) {
            Logger.instance.log(Log.INFO, null, null, "finalizing clip, failed status: ${isFailedClip()}")
        }

        // Content of a failed clip is already valid ENML built by ClipNoteHelper, so only
        // successful clips go through sanitizeDraft.
        if (!isFailedClip()) {
            val resources = draftResources ?: emptyMap()

            if (Logger.instance.isLoggable(Log.INFO, null)) {
                Logger.instance.log(Log.INFO, null, null, "start sanitizerIntermediateArticleContent")
            }

            var valid = false
            val contentFilePath = clipContentPath
            if (contentFilePath != null) {
                try {
                    DraftManager.getInstance().lock(clipInfo.noteGuid)
                    valid = sanitizeDraft(contentFilePath, resources)
                } catch (e: Exception) {
                    Logger.instance.log(Log.ERROR, null, e, null)
                } finally {
                    DraftManager.getInstance().unlock(clipInfo.noteGuid)
                }
            }

            if (!valid) {
                // Here the callback is called with the note guid and no error, after the failure
                // content save completes.
                saveFailedClip { callback.onClipFinished(clipInfo.noteGuid, null) }
                return
            } else if (contentFilePath != null && !File(contentFilePath).exists()) {
                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, "file got deleted after sanitized")
                }
            }
        }

        // For a linked note the linked notebook guid is used, otherwise the note's own notebook
        // guid, or an empty string if none is found.
        val linkedNbGuid =
            if (clipInfo.isLinked) clipInfo.linkedNotebookGuid
            else mAccount.uiHelper.getNotebookGuidForNote(clipInfo.noteGuid).orEmpty()

        val newUsn = mAccount.uiHelper.latestUsn(clipInfo.noteGuid, clipInfo.isLinked)
        // With no saved USN the default is the current USN, so a missing key never counts as a
        // change; for example a saved 42 and a current 43 ends finalization.
        val savedUsn = AccountPrefs.getInt(mContext, usnKey, newUsn)
        if (Logger.instance.isLoggable(Log.INFO, null)) {
            Logger.instance.log(Log.INFO, null, null, "current usn is $newUsn, saved usn is $savedUsn")
        }

        val storedContentClass = ClipNoteRepository.getInstance()
            .queryContentClassOfNote(
                mAccount,
                clipInfo.noteGuid
            )
        // Case-insensitive match on the two WeChat classes; finding one of them also ends
        // finalization.
        val isGeneratedClsStored = storedContentClass != null &&
                (storedContentClass.compareTo(ContentClassUtil.WECHAT_WEB_CLIP, true) == 0
                        || storedContentClass.compareTo(ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED, true) == 0)
        // In this branch the callback receives the notebook guid, not the note guid, as its first
        // argument.
        if (newUsn != savedUsn || isGeneratedClsStored) {
            if (Logger.instance.isLoggable(Log.INFO, null)) {
                Logger.instance.log(Log.INFO, null, null, "the note ${clipInfo.noteGuid} has been refreshed, quit finalization!!!")
            }
            callback.onClipFinished(linkedNbGuid, null)
            return
        }

        val state = clipState
        if (Logger.instance.isLoggable(Log.INFO, null)) {
            Logger.instance.log(Log.INFO, null, null, "current state is ${if (state != 0) ValueTextHelper.clipStateName(state) else null}")
        }
        // An abstract is requested only for state 1, the default set by saveClippedNote.
        val genAbstract = state == 1
        val notebookName = mAccount.providerHelper.getNotebookName(linkedNbGuid, clipInfo.isLinked)
        try {
            if (Logger.instance.isLoggable(Log.INFO, null)) {
                Logger.instance.log(Log.INFO, null, null, "the usn of note ${clipInfo.noteGuid} is $newUsn")
            }
            // The listener supplies the content file, the resources and the meta info to the
            // editor, and newUsn is passed along with the save.
            val draftEditor = DraftNoteEditor(
                mContext,
                clipInfo.noteGuid,
                linkedNbGuid,
                false,
                ClipDraftSaveListener(
                    notebookName,
                    clipContentPath!!,
                    draftResources?.values?.toList(),
                    genAbstract,
                    callback
                ),
                mAccount,
                newUsn
            )

            // Removes both placeholder draft icons unless the clip failed with no resources; in
            // that case getDraftResources supplies the failed icon again.
            if (!isFailedClip() || !draftResources.isNullOrEmpty()) {
                val draftIcon = ClipIcons.getDraftIcon(
                    mContext,
                    0
                )
                val failedClipIcon = ClipIcons.getDraftIcon(
                    mContext,
                    1
                )

                draftIcon?.let { draftEditor.removeResource(it, true, false) }
                failedClipIcon?.let { draftEditor.removeResource(it, true, false) }
            }

            draftEditor.save()

            if (Logger.instance.isLoggable(Log.INFO, null)) {
                Logger.instance.log(Log.INFO, null, null, "draft.saveAndExit is called")
            }
        } catch (e: Exception) {
            // A failure here reports the exception text as the error; the success event below is
            // still tracked for clips not marked failed.
            Logger.instance.log(Log.ERROR, null, e, null)
            callback.onClipFinished(clipInfo.noteGuid, e.toString())
        }

        if (!isFailedClip()) {
            // 把标识uuid传给trace
            val m = HashMap<String, String>()
            m["clipper_note_guid"] = clipInfo.noteGuid
            if (isArticleClip) {
                AnalyticsTracker.trackEventWithExtras(
                    "app_clipper",
                    "save_urlclipper_sucess",
                    "smart",
                    null,
                    m
                )
            } else {
                AnalyticsTracker.trackEventWithExtras(
                    "app_clipper",
                    "save_urlclipper_sucess",
                    " ",
                    null,
                    m
                )
            }
        }
    }

    /**
     * Deletes every file in the draft folder, the image files and the URL list alike, then the
     * folder itself; errors are only logged.
     */
    private fun cleanDraftFolder() {
        val folderPath = draftFolder

        folderPath?.run {
            try {
                val folder = File(this)

                if (folder.isDirectory && folder.exists()) {
                    folder.list().forEach {
                        val file = File(folder, it)
                        if (Logger.instance.isLoggable(Log.INFO, null)) {
                            Logger.instance.log(Log.INFO, null, null, "deleting $file")
                        }
                        file.delete()
                    }

                    folder.delete()
                    if (Logger.instance.isLoggable(Log.INFO, null)) {
                        Logger.instance.log(Log.INFO, null, null, "draft image folder $folder gets cleaned successfully.")
                    }
                }
            } catch (e: Exception) {
                Logger.instance.log(Log.ERROR, null, e, null)
            }
        }
    }

    /**
     * Converts the saved HTML draft to ENML with HtmlToEnmlConverter, wraps it in an en-note
     * document and validates it. Invalid output goes through one repair pass and is validated
     * again. On success the result replaces the draft file; on failure the original draft is kept
     * and false is returned.
     */
    private fun sanitizeDraft(
        draftPath: String,
        resources: Map<String, DraftResource>
    ): Boolean {
        var isValid: Boolean

        val draftFile = File(draftPath)
        // The limit is 10 * 1024 * 1024 = 10485760; here it is checked against the file size in
        // bytes, and below against the converted text length in characters.
        if (draftFile.length() > MAX_CONTENT_LEN) {
            if (Logger.instance.isLoggable(Log.WARN, null)) {
                Logger.instance.log(Log.WARN, null, null, "Clip failed as the draftFile size is bigger than $MAX_CONTENT_LEN")
            }
            return false
        }

        val sanitizedFile: File
        try {
            val tempEnmlPath = "$draftPath.temp"
            sanitizedFile = File(tempEnmlPath)
            val draftContent = FileUtils.readFile(draftFile)
            val sanitizedContent = HtmlToEnmlConverter(resources)
                .convert(
                    draftContent.toString(),
                    isArticleClip
                )

            if (sanitizedContent.length > MAX_CONTENT_LEN) {
                if (Logger.instance.isLoggable(Log.WARN, null)) {
                    Logger.instance.log(Log.WARN, null, null, "Clip failed as the draftFile size is bigger than $MAX_CONTENT_LEN")
                }
                return false
            }

            // Newlines and double spaces are removed from the whole document, so the converted
            // content is flattened to a single line as well.
            FileUtils.writeToFile(
                tempEnmlPath,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">$sanitizedContent</en-note>"
                    .replace("\n", "")
                    .replace("  ", "")
            )
        } catch (e: Exception) {
            Logger.instance.log(Log.ERROR, null, e, null)
            return false
        }

        if (Logger.instance.isLoggable(Log.INFO, null)) {
            Logger.instance.log(Log.INFO, null, null, "validate sanitized enml.")
        }

        // The first validation is run with false as its second argument, the check after repair
        // with true.
        isValid = EnmlValidator.validate(sanitizedFile, false)
        if (Logger.instance.isLoggable(Log.INFO, null)) {
            Logger.instance.log(Log.INFO, null, null, "the sanitized enml validation status is $isValid.")
        }

        if (!isValid) {
            if (Logger.instance.isLoggable(Log.INFO, null)) {
                Logger.instance.log(Log.INFO, null, null, "sanitized html content does not pass enml validation, try repairing it using EnmlValidator...")
            }

            // The repaired copy goes to a second temp file, so the first temp file is kept as the
            // repair input until the result is known.
            val validDestFile = File("$draftPath.temp2")

            sanitizedFile.inputStream().use { inp ->
                validDestFile.outputStream().use { out ->
                    val bos = BufferedOutputStream(out, 8 * 1024)
                    EnmlValidator.repair(
                        inp.buffered(8 * 1024),
                        bos,
                        EnmlValidator.defaultRules()
                    )
                    bos.flush()
                }
            }

            isValid = EnmlValidator.validate(validDestFile, true)
            if (!isValid) {
                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, "enml validation failed after repair..")
                }
            } else {
                if (draftFile.exists()) {
                    draftFile.delete()
                }
                if (sanitizedFile.exists()) {
                    sanitizedFile.delete()
                }
                // Deleting the draft first leaves the target free for renameTo; the temp files are
                // kept only when validation fails.
                validDestFile.renameTo(draftFile)
            }
        } else {
            if (draftFile.exists()) {
                draftFile.delete()
            }

            sanitizedFile.renameTo(draftFile)
        }

        return isValid
    }

    /**
     * State 3 is written only when saveClippedNote runs with isFailed set, as saveFailedClip does.
     */
    fun isFailedClip(): Boolean =
        clipState == 3

    /**
     * True only for an existing regular file at the content path.
     */
    fun hasClipContentFile(): Boolean {
        val file = File(clipContentPath)
        return file.exists() && !file.isDirectory
    }

    companion object {
        /**
         * Name of the folder, under the note's draft folder, that holds the clipped images.
         */
        private const val CLIP_DIR_NAME = "clipDraft"

        /**
         * Name of the file which houses the clipped ENML content
         */
        private const val CONTENT_FILE_NAME = "clip_content.enml"
        /**
         * Lives in the clip image folder, beside the images, under the digest key of this name.
         */
        private const val IMG_URLS_FILE_NAME = "clip_image_urls.data"
        private const val MAX_CONTENT_LEN = 10 * 1024 * 1024L // 10MB
    }

    /**
     * Forwards the save result from the observable to the optional callback; with no callback,
     * results are dropped.
     */
    private class ResultConsumer(
        private val callback: ((Boolean) -> Unit)?
    ) : Consumer<Boolean> {
        override fun accept(success: Boolean) {
            callback?.invoke(success)
        }
    }

    /**
     * Inner class, so its overrides read isFailedClip and clipInfo from the enclosing saver at the
     * time the editor calls them.
     */
    inner class ClipDraftSaveListener(
        private val notebookName: String?,
        private val mEnmlFilePath: String,
        private val resources: List<DraftResource>?,
        private val needGenAbstract: Boolean,
        private val callback: ClipCallback
    ) : AbstractSaveRequest() {
        /**
         * Taken when finalizeClip builds the listener, so onSaveStart logs how long the draft took
         * to get ready.
         */
        private val startTime = System.currentTimeMillis()

        override fun getSaveMode(note: Note?): Int {
            return 1
        }

        /**
         * Removes the clip state and saved USN prefs and deletes the image folder; the finally
         * block reports to callback even if cleanup throws.
         */
        override fun onSaveFinish(error: String?, noteguid: String, saveSucceed: Boolean) {
            try {
                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, "onSaveFinish: error = $error, : GUID: $noteguid, notebook name is $notebookName")
                }

                AccountPrefs.remove(mContext, noteguid)
                AccountPrefs.remove(mContext, usnKey)

                cleanDraftFolder()
            } catch (e: Exception) {
                Logger.instance.log(Log.ERROR, null, e, null)
            } finally {
                callback.onClipFinished(noteguid, error)
            }
        }

        override fun isEnabled(): Boolean {
            return true
        }

        /**
         * A failed clip always gets just the failed icon, or an empty list if no icon is found;
         * otherwise it gets the given resources or an empty list.
         */
        override fun getDraftResources(): List<DraftResource> =
            if (isFailedClip()) listOfNotNull(ClipIcons.getDraftIcon(
                mContext,
                1
            ))
            else resources ?: ArrayList()

        /**
         * Always returns true, so the editor goes ahead with the save.
         */
        override fun onSaveStart(): Boolean {
            try {
                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, "onSaveStart")
                }

                val elapsed = System.currentTimeMillis() - startTime
                if (Logger.instance.isLoggable(Log.INFO, null)) {
                    Logger.instance.log(Log.INFO, null, null, " took $elapsed ms to prep draft for save")
                }
            } catch (e: Exception) {
                Logger.instance.log(Log.ERROR, null, e, null)
            }

            return true
        }

        override fun getMetaInfo(metainfo: DraftMeta) {
            if (Logger.instance.isLoggable(Log.INFO, null)) {
                Logger.instance.log(Log.INFO, null, null, "getMetaInfo: needGenNoteAbstract = $needGenAbstract, isFailedClip = ${isFailedClip()}")
            }

            // An abstract is requested only for state 1 and not for a failed clip; all other cases
            // get the default clip class.
            metainfo.setContentClass(if (needGenAbstract && !isFailedClip()) ContentClasses.ABSTRACT_REQUESTED else ContentClasses.DEFAULT_CLIP)
                .apply {
                    // Drops the attributes used while the clip attempt was running, then records
                    // the source URL and whether the clip succeeded.
                    attributes.remove("ANDROID_CLIP_ATTEMPT")
                    attributes.remove("ANDROID_CLIP_DEVICE_ID")
                    attributes.remove("APP_DATA_ANDROID_CLIP_LOCAL_UUID")

                    putApplicationData(
                        "comObnevioClipboardWebclipUrl",
                        clipInfo.sourceUrl
                    )

                    putApplicationData(
                        "comObnevioClipSuccess",
                        if (isFailedClip()) "false"
                        else "true"
                    )
                }

            val attrs = metainfo.attributes

            // The webclip flag is set to "false" only when other attributes exist and none has
            // that key, so an existing value is kept.
            if (attrs != null && attrs.isNotEmpty()) {
                if (!attrs.keys.contains("comObnevioClipboardWebclip")) {
                    metainfo.putApplicationData(
                        "comObnevioClipboardWebclip",
                        "false"
                    )
                }
            }
        }

        override fun onMetaInfoSaved(metainfo: DraftMeta) {
        }

        /**
         * The editor reads the note body from the ENML file that sanitizeDraft replaced.
         */
        override fun getNoteContentUri(): Uri = Uri.fromFile(File(mEnmlFilePath))
    }

    /**
     * Called once the clip is finished; the first argument is the note guid or, when finalization
     * stops early, the notebook guid, and the second is an error text or null.
     */
    interface ClipCallback {
        fun onClipFinished(noteGuid: String, errol: String?)
    }
}

/*
 * Builds the material list for a set of attachments when subscribed. Each attachment's URI is
 * resolved to a local file path. Only files that resolve, are larger than zero and fit the account
 * limit are filled in, prepared with MaterialManager and added. The whole list is emitted once and
 * then completion follows, so the subscriber gets an empty list when nothing qualifies.
 */
package com.evernote.ui.note

import android.annotation.SuppressLint
import android.text.TextUtils
import com.evernote.android.edam.EDAMUtil
import com.obnevio.library.MaterialManager
import com.evernote.util.FileUtils

/**
 * 附件列表转换为Material列表的数据源
 */
@SuppressLint("CheckResult")
class AttachmentMaterialSource(
    private val attachments: java.util.ArrayList<com.evernote.note.composer.Attachment>,
    private val account: com.evernote.client.Account,
    private val maxFileSize: Long
) : io.reactivex.ObservableOnSubscribe<MutableList<com.obnevio.library.bean.Material>> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<MutableList<com.obnevio.library.bean.Material>>) {
        val materialList: MutableList<com.obnevio.library.bean.Material> = mutableListOf()

        for (index in 0 until attachments.size) {
            val entry = attachments[index]
            if (app.device.LogcatLogger.isLoggable(android.util.Log.INFO, null)) {
                app.device.LogcatLogger.log(
                    android.util.Log.INFO,
                    null,
                    null,
                    StringBuilder("NoteTools_")
                        .append("entry.uri = ").append(entry.uri).append(", entry.mime = ").append(entry.mMime).toString()
                )
            }
            val material = com.obnevio.library.bean.Material()
            var filePath = ""
            var errorMsg: Throwable? = null
            // Resolution failures are caught and only logged, which leaves filePath empty so the
            // attachment falls into the unresolved branch below.
            try {
                val uri = com.evernote.publicinterface.ProviderUris.stripUserId(entry.uri)
                filePath = account.fileHelper.resolveUriPath(uri, "r")
            } catch (e: Throwable) {
                errorMsg = e
            }
            errorMsg?.let {
                if (app.device.LogcatLogger.isLoggable(android.util.Log.ERROR, null)) {
                    app.device.LogcatLogger.log(
                        android.util.Log.ERROR,
                        null,
                        null,
                        StringBuilder("NoteTools_")
                            .append("get file path  error msg:").append(it.message).toString()
                    )
                }
            }
            if (app.device.LogcatLogger.isLoggable(android.util.Log.INFO, null)) {
                app.device.LogcatLogger.log(
                    android.util.Log.INFO,
                    null,
                    null, StringBuilder("NoteTools_")
                        .append("file path:").append("$filePath ").toString()
                )
            }

            // An unresolved attachment gets its URI recorded and hasLocalFile set to false, but
            // the material is never added to materialList, so it is not emitted.
            if (TextUtils.isEmpty(filePath)) {
                material.fileUri = entry.uri
                material.localFilePath = filePath
                material.hasLocalFile = false
            } else {
                val fileSize =  com.evernote.util.FileUtils.getFileSize(filePath)
                // Zero is excluded and the limit itself is included: with a limit of 100, sizes 0
                // and 101 are skipped while 100 is kept.
                if (fileSize > 0 && fileSize <= maxFileSize) {
                    material.fileUri = entry.uri
                    material.mime = entry.mMime

                    // Splits at the last dot, so report.v2.pdf gives name report.v2 and extension
                    // pdf; a name with no dot gives the whole name for both.
                    if (!com.evernote.util.TextHighlightUtil.isEmpty(entry.mFileName)) {
                        material.name = entry.mFileName.substringBeforeLast(".")
                        material.extension = entry.mFileName.substringAfterLast(".")
                    }
                    material.resourceHash = EDAMUtil.bytesToHex(entry.mResourceHash)
                    material.resourceSize = fileSize
                    material.localFilePath = filePath
                    material.hasLocalFile = true
                    // Runs before the material is added, so every emitted material has gone
                    // through MaterialManager.
                    MaterialManager.getInstance().prepareMaterial(material)
                    materialList.add(material)
                } else {
                    if (app.device.LogcatLogger.isLoggable(android.util.Log.INFO, null)) {
                        app.device.LogcatLogger.log(android.util.Log.INFO, null, null, "NoteTools_single file  is over size!")
                    }
                }

            }
        }
        // A throw outside the try above, such as from the size or hash steps, skips this emission
        // and reaches the error consumer instead.
        emitter.onNext(materialList)
        emitter.onComplete()
    }
}

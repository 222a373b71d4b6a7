/*
 * Turns a content, document or file Uri into a filesystem path string. getPathFromUri first asks
 * resolveDocumentPath, which picks a strategy by document authority or scheme: it builds a path
 * from the document id, reads the MediaStore DATA column through queryDataColumn, or copies the
 * bytes. When that yields nothing, copyContentToFile copies the stream into a Material folder
 * under the app's external files directory and returns the copy's path. All lookups use one
 * application context, captured when the object is first initialized.
 */
package com.obnevio.library

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import com.evernote.Evernote
import logging.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import android.util.Log

object UriPathResolver {
    private val appContext = Evernote.getEvernoteApplicationContext()

    /**
     * Returns the path of the copy, or null in three cases: the display name is empty, the name
     * would resolve outside Material/, or the copy hits an IOException.
     */
    private fun copyContentToFile(uri: Uri): String? {
        var fileName = ""
        appContext.contentResolver.query(
            uri,
            null,
            null,
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Only the first row is read. With no row, fileName stays empty and the method
                // returns null below.
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }

        // if this fails, can't get fileName
        if (TextUtils.isEmpty(fileName)) return null

        val sourceFd = appContext.contentResolver.openFileDescriptor(
            uri,
            "r"
        )?.fileDescriptor
        // When getExternalFilesDir gives null, the same conventional location is built by hand
        // from the storage root and the package name.
        val externalFilesDir = File(appContext.getExternalFilesDir(null)?.path ?: "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/${appContext.packageName}/files")
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs()
        }
        // 同时创建空的隐藏 .nomedia文件，避免系统媒体扫描识别文件
        try {
            val noMediaFile = File("${externalFilesDir.path}", ".nomedia")
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        } catch (t: Throwable) {
            // Failing to create the marker is only printed and does not stop the copy.
            t.printStackTrace()
        }

        val targetFolder = File("${externalFilesDir.path}/Material/")
        if (!targetFolder.isDirectory) {
            targetFolder.mkdirs()
        }

        // Taking only the last name component strips directory parts, so a display name "a/b.pdf"
        // becomes "b.pdf".
        val targetFileName = File(fileName).name
        val targetFile = File(targetFolder, targetFileName)
        // Names that resolve outside the folder are refused. For example, ".." canonicalizes to
        // the parent directory, which does not start with the folder path plus a separator.
        if (!targetFile.canonicalPath.startsWith(targetFolder.canonicalPath + File.separator)) {
            return null
        }
        val sourceFileInStream = FileInputStream(sourceFd)

        sourceFileInStream.run {
            var fos: FileOutputStream? = null
            try {
                if (!targetFile.exists()) {
                    targetFile.createNewFile()
                }
                // Opening without append truncates any earlier copy of the same name, so the new
                // bytes replace it.
                fos = FileOutputStream(targetFile, false)

                val buffer = ByteArray(8192)
                var n = 0
                // read returns -1 at end of stream, which ends the loop. Zero-length reads write
                // nothing.
                while (this.read(buffer).also { n = it } >= 0) {
                    if (n > 0) {
                        fos.write(buffer, 0, n)
                    }
                }
                fos.flush()
            } catch (e: IOException) {
                e.printStackTrace()
                // Because run is inline, this return leaves copyContentToFile itself. The finally
                // block still closes both streams first.
                return null
            } finally {
                fos?.let {
                    try {
                        // sync pushes the written bytes to storage before close. Errors here are
                        // swallowed.
                        it.fd.sync()
                        it.close()
                    } catch (ignore: IOException) {
                    }
                }

                try {
                    // Inside run, this close() closes the input stream that run was called on.
                    close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return targetFile.path
    }

    /**
     * Fetches only the DATA column and returns its value from the first row, or null when there is
     * no cursor or no row. The finally block closes the cursor even after the early return.
     */
    private fun queryDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(
                uri,
                projection,
                selection,
                selectionArgs,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                // A provider without this column throws IllegalArgumentException here, which
                // getPathFromUri catches.
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun resolveDocumentPath(uri: Uri): String? {
        val context = appContext
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents" == uri.authority) {
                // ExternalStorageProvider
                val docId = DocumentsContract.getDocumentId(uri)
                // A document id such as "primary:Download/a.pdf" maps to the external storage root
                // plus "Download/a.pdf". Ids for other volumes fall through to the final null.
                val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split.size >= 2) {
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                    }
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // DownloadsProvider
                var realUri = uri
                val id = DocumentsContract.getDocumentId(uri)
                if (id.contains("raw:")) {
                    // Ids carrying "raw:" already hold a path, so only the first "raw:" is
                    // removed. For example, "raw:/sdcard/a.pdf" becomes "/sdcard/a.pdf".
                    return "raw:".toRegex().replaceFirst(id, "")
                }
                if (Build.VERSION.SDK_INT < 26) {
                    // On API levels below 26, the id is parsed as a number and appended to the
                    // public downloads Uri. A non-numeric id throws NumberFormatException, which
                    // reaches getPathFromUri's catch.
                    realUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLong())
                }

                val dataPath = queryDataColumn(context, realUri, null, null)
                if (!TextUtils.isEmpty(dataPath)) {
                    return dataPath
                }
                // When the provider exposes no DATA path, the content is copied instead.
                return copyContentToFile(realUri)
            } else if ("com.android.providers.media.documents" == uri.authority) {
                // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                // A document id such as "image:42" gives the type "image" and the row id "42".
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                val contentUri: Uri = when (type) {
                    "image" -> {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    else -> {
                        // Unknown media types return null, so getPathFromUri then tries copying
                        // the Uri.
                        return null
                    }
                }
                // _ID is the same column name in every media collection, so this selection also
                // works for the video and audio collections.
                val selection = MediaStore.Images.ImageColumns._ID + "=?"
                val selectionArgs = arrayOf(split[1])
                return queryDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            if ("com.google.android.apps.photos.content" == uri.authority) {
                // For this authority, the last path segment is returned as the path.
                return uri.lastPathSegment
            } else if ("com.tencent.mtt.fileprovider" == uri.authority) {
                val path = uri.path
                // The first 10 characters of the Uri path are dropped, and the rest is resolved
                // under the external storage root. The result is returned only if that file
                // exists.
                val file = File(Environment.getExternalStorageDirectory(), path?.substring(10, path.length))
                return if (file.exists()) {
                    file.toString()
                } else {
                    null
                }
            } else if ("com.huawei.hidisk.fileprovider" == uri.authority) {
                // Content from this provider is always copied rather than resolved.
                return copyContentToFile(uri)
            }

            // Every other content Uri falls back to the DATA column lookup.
            return queryDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    /**
     * The copy fallback runs when resolution gives null or a blank string. Any exception is only
     * logged and the value so far is returned. So if resolveDocumentPath throws, no copy is
     * attempted and the result is null.
     */
    fun getPathFromUri(uri: Uri): String? {
        var pathStr: String? = null
        try {
            pathStr = resolveDocumentPath(uri)
            if (pathStr.isNullOrBlank()) {
                pathStr = copyContentToFile(uri)
            }
        } catch (e: Exception) {
            Logger.log(Log.WARN, null, e, null)
        }

        return pathStr
    }
}

/*
 * Handles a row count from a delete: when at least one row went, it removes the material's local
 * file and reports SUCCESS to the owner's listener.
 */
package com.obnevio.library.http

import logging.Logger
import java.io.File
import io.reactivex.functions.Consumer
import android.util.Log

internal class DeleteFileSuccessConsumer(private val owner: DeleteFileOwner) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(obj: Any) {
        val rowsAffected = obj as Int
        // A count of 0 ends here silently, so the listener hears nothing.
        if (rowsAffected > 0) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "delete localFilePath = " + owner.material.localFilePath + ", rowsAffected = " + rowsAffected)
            }
            val localFilePath = owner.material.localFilePath
            if (localFilePath != null) {
                try {
                    // Paths that fail the check against "com.obnevio" are kept on disk.
                    if (localFilePath.contains("com.obnevio", true)) {
                        val file = File(localFilePath)
                        // isFile skips directories; a path such as /x/COM.OBNEVIO/a.png still
                        // matches, because the check above ignores case.
                        if (file.isFile && file.exists()) file.delete()
                    }
                } catch (e1: Exception) {
                    // Failures are only printed, so SUCCESS is still reported even if the file
                    // stays.
                    e1.printStackTrace()
                }

            }
            owner.listener?.onSuccess(constants.HttpResultCode.SUCCESS)
        }
    }
}

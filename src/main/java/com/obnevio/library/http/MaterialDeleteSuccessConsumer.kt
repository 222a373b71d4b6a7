/*
 * Consumes the row count from deleting a material's record; when positive it logs the local path,
 * deletes that file from disk, and reports the responseType fixed at construction to the listener.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteCallback
import com.obnevio.library.bean.Material
import logging.Logger
import java.io.File
import io.reactivex.functions.Consumer
import android.util.Log

class MaterialDeleteSuccessConsumer(
        private val material: Material,
        private val listener: DeleteCallback?,
        private val responseType: constants.HttpResultCode
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(obj: Any) {
        val rowsAffected = obj as Int
        // A zero count skips both the file removal and the callback.
        if (rowsAffected > 0) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "delete localFilePath = " + material.localFilePath + ", rowsAffected = " + rowsAffected)
            }
            val localFilePath = material.localFilePath
            if (localFilePath != null) {
                try {
                    // Only paths that pass the check against "com.obnevio" are deleted.
                    if (localFilePath.contains("com.obnevio", true)) {
                        val file = File(localFilePath)
                        // Directories and missing paths fail isFile and are left in place; the
                        // result of delete is not checked.
                        if (file.isFile && file.exists()) file.delete()
                    }
                } catch (e1: Exception) {
                    // Only printed, so the callback below still runs.
                    e1.printStackTrace()
                }
            }
            listener?.onSuccess(responseType)
        }
    }
}

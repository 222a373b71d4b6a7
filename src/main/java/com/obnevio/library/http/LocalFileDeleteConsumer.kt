/*
 * Runs after a local delete: given a positive row count it removes the material's file from disk
 * and passes the responseType chosen at construction to the listener.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteCallback
import com.obnevio.library.bean.Material
import logging.Logger
import java.io.File
import io.reactivex.functions.Consumer
import android.util.Log

class LocalFileDeleteConsumer(
        private val material: Material,
        private val listener: DeleteCallback?,
        private val responseType: constants.HttpResultCode
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(t: Any) {
        val rowsAffected = t as Int
        // Zero rows means no file removal and no callback at all.
        if (rowsAffected > 0) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "delete rowsAffected = $rowsAffected")
            }
            val localFilePath = material.localFilePath
            if (localFilePath != null) {
                try {
                    // Files whose paths fail the "com.obnevio" check stay on disk.
                    if (localFilePath.contains("com.obnevio", true)) {
                        val file = File(localFilePath)
                        // isFile is false for directories and missing paths, so only a regular
                        // file is deleted; the boolean result of delete is not checked.
                        if (file.isFile && file.exists())
                            file.delete()
                    }
                } catch (e1: Exception) {
                    // Swallowed after printing, so the listener is still told.
                    e1.printStackTrace()
                }
            }
            listener?.onSuccess(responseType)
        }
    }
}

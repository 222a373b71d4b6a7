/*
 * Receives the outcome of deleting one material during a sync and tells LibrarySyncService the
 * step is done by calling onDeleteFinished with the list it was built with. Every result code the
 * when lists, success or not, ends in that call, and the failure codes first add an INFO line
 * naming the material id and reason. onFailure logs the code and error, then finishes the same
 * way.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteCallback
import com.obnevio.library.bean.Material
import logging.Logger
import android.util.Log

internal class MaterialDeleteListener(
        private val service: LibrarySyncService,
        private val list: List<Material>,
        private val material: Material
) : DeleteCallback {

    override fun onSuccess(responseType: constants.HttpResultCode) {
        // SUCCESS, MATERIAL_NOT_EXISTS and NO_CHANGE finish without a log line. Any code not
        // listed reaches the empty else, so onDeleteFinished is not called for it.
        when (responseType) {
            constants.HttpResultCode.SUCCESS, constants.HttpResultCode.MATERIAL_NOT_EXISTS -> service.onDeleteFinished(list)
            constants.HttpResultCode.NO_CHANGE -> service.onDeleteFinished(list)
            constants.HttpResultCode.EXCEED_SINGLE_FILE_LIMIT -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " delete failed, reason EXCEED_SINGLE_FILE_LIMIT.")
                }
                service.onDeleteFinished(list)
            }
            constants.HttpResultCode.MATERIAL_EXISTS -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " delete failed, reason MATERIAL_EXISTS.")
                }
                service.onDeleteFinished(list)
            }
            constants.HttpResultCode.UNKNOWN, constants.HttpResultCode.UNKNOWN_HOST -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " delete failed, reason UNKNOWN, UNKNOWN_HOST.")
                }
                service.onDeleteFinished(list)
            }
            constants.HttpResultCode.EXCEED_UPLOAD_LIMIT -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " delete failed, reason EXCEED_UPLOAD_LIMIT.")
                }
                service.onDeleteFinished(list)
            }
            else -> {
            }
        }
    }

    /**
     * Finishes the list whatever the code; e may be null, which simply logs as null.
     */
    override fun onFailure(responseType: constants.HttpResultCode, e: Throwable?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "deleteMaterialFromList responseType = $responseType, error = $e")
        }
        service.onDeleteFinished(list)
    }
}

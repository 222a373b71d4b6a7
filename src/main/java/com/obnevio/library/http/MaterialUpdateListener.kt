/*
 * Receives the result of updating one material during a sync and, for every code the when lists
 * and for onFailure, ends by calling onUpdateFinished on LibrarySyncService with the list it
 * holds. Codes other than SUCCESS and NO_CHANGE first log the material id and reason at INFO.
 * Unlike MaterialDeleteListener, onFailure may also clear the service's pulling state.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteResultCallback
import com.obnevio.library.bean.Material
import constants.HttpResultCode
import logging.Logger
import android.util.Log

internal class MaterialUpdateListener(private val service: LibrarySyncService,
                                      private val list: List<Material>,
                                      private val material: Material) : DeleteResultCallback {

    override fun onSuccess(responseType: HttpResultCode) {
        // A code outside these cases hits the empty else, and onUpdateFinished is never called for
        // it.
        when (responseType) {
            HttpResultCode.SUCCESS -> service.onUpdateFinished(list)
            HttpResultCode.EXCEED_UPLOAD_LIMIT -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " update failed, reason EXCEED_UPLOAD_LIMIT.")
                }
                service.onUpdateFinished(list)
            }
            HttpResultCode.NO_CHANGE -> service.onUpdateFinished(list)
            HttpResultCode.EXCEED_SINGLE_FILE_LIMIT -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " update failed, reason EXCEED_SINGLE_FILE_LIMIT.")
                }
                service.onUpdateFinished(list)
            }
            HttpResultCode.MATERIAL_EXISTS -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " update failed, reason MATERIAL_EXISTS.")
                }
                service.onUpdateFinished(list)
            }
            HttpResultCode.MATERIAL_NOT_EXISTS -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " update failed, reason MATERIAL_NOT_EXISTS.")
                }
                service.onUpdateFinished(list)
            }
            HttpResultCode.UNKNOWN, HttpResultCode.UNKNOWN_HOST -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " update failed, reason UNKNOWN, UNKNOWN_HOST.")
                }
                service.onUpdateFinished(list)
            }
            else -> {
            }
        }
    }

    override fun onFailure(responseType: HttpResultCode, e: Throwable?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            // e may be null, so the safe call logs null instead of throwing.
            Logger.log(Log.INFO, null, null, "updateMaterialFromList responseType = $responseType, error = " + e?.message)
        }
        // Any code other than UNKNOWN clears pulling first and then the list is finished; for
        // example, UNKNOWN_HOST clears it, while UNKNOWN leaves it set and only finishes.
        if (responseType != HttpResultCode.UNKNOWN)
            service.clearPulling()
        service.onUpdateFinished(list)
    }
}

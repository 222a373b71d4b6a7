/*
 * Handles the server's result for one material upload and keeps the batch going through the sync
 * service. Most outcomes call uploadMaterialFromList with the same list, so one failed material
 * does not stop the rest. The codes differ mainly in whether updateSyncProgress runs first and in
 * what is logged. The material is used only in log messages.
 */
package com.obnevio.library.http

import com.evernote.util.TextHighlightUtil
import com.obnevio.library.DeleteResultCallback
import com.obnevio.library.bean.Material
import constants.HttpResultCode
import logging.Logger
import android.util.Log

class UploadResultCallback internal constructor(
    private val syncService: LibrarySyncService,
    private val materials: List<*>?,
    private val material: Material
) : DeleteResultCallback {

    override fun onSuccess(responseType: HttpResultCode) {
        when (responseType) {
            // Only these success codes advance progress. The failure codes below log and move on
            // without counting the material. Any code not listed reaches the empty else, so this
            // callback starts no further upload.
            HttpResultCode.SUCCESS, HttpResultCode.SUCCESS_DIRTY, HttpResultCode.LOGGED, HttpResultCode.OK -> {
                syncService.updateSyncProgress()
                syncService.uploadMaterialFromList(materials)
            }
            HttpResultCode.EXCEED_UPLOAD_LIMIT -> {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "upload failed, reason EXCEED_UPLOAD_LIMIT reached.")
                }
                syncService.uploadMaterialFromList(materials)
            }
            HttpResultCode.LOCK_ACQUISITION_FAILURE -> {
                // 该材料有其它事务在操作过程中
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " upload failed, reason LOCK_ACQUISITION_FAILURE.")
                }
                syncService.uploadMaterialFromList(materials)
            }
            HttpResultCode.EXCEED_SINGLE_FILE_LIMIT -> {
                // 单个文件大小过大
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " upload failed, reason EXCEED_SINGLE_FILE_LIMIT.")
                }
                syncService.uploadMaterialFromList(materials)
            }
            HttpResultCode.MATERIAL_NOT_EXISTS -> {
                // 请求的材料不存在
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " upload failed, reason MATERIAL_NOT_EXISTS.")
                }
                syncService.uploadMaterialFromList(materials)
            }
            HttpResultCode.UNKNOWN, HttpResultCode.UNKNOWN_HOST -> {
                // 未知错误
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, material.materialId + " upload failed, reason UNKNOWN, UNKNOWN_HOST.")
                }
                syncService.uploadMaterialFromList(materials)
            }
            else -> {
            }
        }
    }

    /**
     * Unlike onSuccess, every code here continues with the list, so a failure never ends the batch
     * from this callback.
     */
    override fun onFailure(responseType: HttpResultCode, e: Throwable?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "uploadMaterialFromList responseType = $responseType, error = ${e?.message}")
        }
        when (responseType) {
            HttpResultCode.LOGGED, HttpResultCode.NO_RESPONSE -> {
                syncService.updateSyncProgress()
                syncService.uploadMaterialFromList(materials)
            }
            HttpResultCode.UNAUTHORIZED -> {
                // When the error message matches "401", the list continues without advancing
                // progress. Any other UNAUTHORIZED failure, including a null error, advances
                // progress first, the same as the else branch.
                if (e != null && TextHighlightUtil.contentEquals(e.message, "401")) {
                    syncService.uploadMaterialFromList(materials)
                } else {
                    syncService.updateSyncProgress()
                    syncService.uploadMaterialFromList(materials)
                }
            }
            else -> {
                syncService.updateSyncProgress()
                syncService.uploadMaterialFromList(materials)
            }
        }
    }
}

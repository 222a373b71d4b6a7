/*
 * Marks a material as successfully synced and bound to the signed-in account, recomputes its MIME
 * type, then returns an Observable from MaterialRepository. Both public methods run the same state
 * update first and differ only in which repository check they return. The update clears dirty at
 * the start and sets it again only when the MIME type changes.
 */
package com.obnevio.library.http

import android.text.TextUtils
import app.util.AppUtils2
import com.evernote.util.Global
import com.obnevio.library.bean.Material
import com.obnevio.library.constants.SyncState
import app.material.MaterialRepository
import logging.Logger
import io.reactivex.Observable
import android.util.Log

class MaterialUploader {

    fun uploadMaterial(material: Material): Observable<Boolean> {
        updateMaterialState(material)
        return MaterialRepository.isMaterialActive(material)
    }

    fun updateMaterial(material: Material): Observable<Boolean> {
        updateMaterialState(material)
        return MaterialRepository.isMaterialDeleted(material)
    }

    private fun updateMaterialState(material: Material) = with(material) {
        dirty = false
        active = true
        syncState = SyncState.SUCCESS.id
        // syncTime must take the old updateTime before the next line overwrites it with
        // clientUpdateTime. Swapping the two lines would store the client time in both fields.
        this.syncTime = updateTime
        updateTime = clientUpdateTime
        val accountManager = Global.accountManager()
        this.accountId = accountManager.account.userId.toString()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "updateMaterialState materialId = ${this.materialId}, extension = ${this.extension}, mime = ${this.mime}")
        }
        val tempMime = this.mime
        this.mime = AppUtils2.getMimeType(this.extension, tempMime)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "updateMaterialState mime = ${this.mime}")
        }
        // MIME 类型变化时需要重新同步
        if (!TextUtils.equals(this.mime, tempMime)) {
            this.dirty = true
        }
    }
}

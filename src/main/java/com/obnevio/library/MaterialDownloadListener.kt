/*
 * Per-material download callback that mirrors download state into the library fragment. Progress
 * values go into the fragment's indexMap, keyed by the material id held in name. Each event posts
 * a message to the fragment's handler so the row at position is redrawn. onStart records the
 * material as fully present locally, onProgress updates the percentage, and onError clears the
 * progress entry. For errors other than socket or interrupted-IO errors, onError also resets the
 * material to a failed state. The shared MaterialSelection map is kept in step with the material's
 * fields.
 */
package com.obnevio.library

import android.util.Log
import com.obnevio.library.bean.Material
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import logging.Logger
import app.material.MaterialRepository
import library.material.MaterialSelection
import app.prefs.getMaterialFilePath
import com.obnevio.library.constants.SyncState
import java.io.InterruptedIOException
import java.net.SocketException

class MaterialDownloadListener(
    private val target: MyLibraryFragment,
    private val material: Material,
    materialId: String
) : TaskCallback(name = materialId) {

    override fun onStart(position: Int) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "download_onCompleted curPosition = " + position)
        }

        // 100 is the completed value, the same one sent as arg2 in the refresh message below.
        target.indexMap.put(name, 100)

        material.materialId = name
        material.localFilePath = getMaterialFilePath(material)
        material.hasLocalFile = true
        material.syncState = SyncState.SUCCESS.id

        // The safe calls skip ids that are absent from the selection map.
        MaterialSelection.selectedMaterials[name]?.localFilePath = material.localFilePath
        MaterialSelection.selectedMaterials[name]?.hasLocalFile = material.hasLocalFile
        MaterialSelection.selectedMaterials[name]?.syncState = SyncState.SUCCESS.id

        // There is no observeOn here, so the consumer runs on the thread where the repository
        // emits. sendMessage still delivers the message on the handler's own thread.
        MaterialRepository.countMaterial(material)
                .subscribe(Consumer { result ->
                    val message = target.handler.obtainMessage(MyLibraryFragment.MSG_REFRESH_VIEW)
                    message.obj = name
                    message.arg1 = position
                    message.arg2 = 100
                    target.handler.sendMessage(message)
                })
    }

    override fun onError(position: Int, error: Throwable) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "download_onError currentThread.name = " + Thread.currentThread().name)
        }

        // Socket and interrupted-IO errors only drop the progress entry and leave the material's
        // file and sync fields unchanged. Any other error clears the local file path and sets
        // FAILED_NET.
        when (error) {
            is SocketException, is InterruptedIOException -> {
                target.indexMap.remove(name)
            }

            else -> {
                // 下载异常
                target.indexMap.remove(name)

                material.materialId = name
                material.localFilePath = null
                material.hasLocalFile = false
                material.syncState = SyncState.FAILED_NET.id

                MaterialSelection.selectedMaterials[name]?.localFilePath = material.localFilePath
                MaterialSelection.selectedMaterials[name]?.hasLocalFile = material.hasLocalFile
                MaterialSelection.selectedMaterials[name]?.syncState = SyncState.FAILED_NET.id

                MaterialRepository.countMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { result ->
                            val message = target.handler.obtainMessage(MyLibraryFragment.MSG_REFRESH_VIEW)
                            message.obj = name
                            message.arg1 = position
                            // arg2 is 100 even on failure, the same value as in the completed
                            // refresh message.
                            message.arg2 = 100
                            target.handler.sendMessage(message)
                        })

            }

        }
    }

    override fun onProgress(position: Int, progress: Int) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "download_onProgress curPosition = " + position + ", progress = " + progress)
        }

        target.indexMap.put(name, progress)

        // Example: progress 42 for the row at position 3 posts MSG_ITEM_CHANGED with obj=name,
        // arg1=3, arg2=42.
        val message = target.handler.obtainMessage(MyLibraryFragment.MSG_ITEM_CHANGED)
        message.obj = name
        message.arg1 = position
        message.arg2 = progress
        target.handler.sendMessage(message)

    }
}

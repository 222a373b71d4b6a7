/*
 * Handles a click on the selected-materials action by starting progress updates for each selected
 * material that has no local file. A material whose syncState is FAILED_NET is first set to
 * SUCCESS and counted through MaterialRepository. Its progress update then runs on the main thread
 * through MaterialPositionConsumer. Other materials are updated at once. Both paths look up the
 * position through the fragment's materialAdapter, which may be null.
 */
package com.obnevio.library

import android.view.View
import io.reactivex.internal.functions.Functions
import library.material.MaterialSelection
import io.reactivex.android.schedulers.AndroidSchedulers
import app.material.MaterialRepository
import com.obnevio.library.constants.SyncState

internal class SelectedMaterialsClickListener
constructor(val fragment: MyLibraryFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        MaterialSelection.selectedMaterials.values
                .filter { material -> !material.hasLocalFile }
                .forEach { material ->
                    if (material.syncState == SyncState.FAILED_NET.id) {
                        //网络同步失败的先重置同步状态
                        material.syncState = SyncState.SUCCESS.id
                        // Errors go to ON_ERROR_MISSING, and the completion and subscription hooks
                        // do nothing.
                        MaterialRepository.countMaterial(material)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        MaterialPositionConsumer(material, this),
                                        Functions.ON_ERROR_MISSING,
                                        Functions.EMPTY_ACTION,
                                        Functions.emptyConsumer())
                    } else {
                        val adapter = fragment.materialAdapter
                        val position = adapter?.findPosition(material.materialId)
                        fragment.updateDownloadProgress(material, position)
                    }
                }
    }
}

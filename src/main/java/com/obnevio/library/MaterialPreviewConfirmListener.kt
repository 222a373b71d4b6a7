/*
 * Confirm handler for deleting the previewed material. It dismisses the dialog, marks the
 * fragment's material inactive and dirty with a new update time, and passes it to
 * MaterialRepository.countMaterial. It then asks MaterialSyncer to delete the material it was
 * given. On success it turns selection mode on and closes the preview activity; on failure the
 * screen stays open.
 */
package com.obnevio.library

import android.content.DialogInterface
import com.obnevio.library.bean.Material
import com.obnevio.library.http.MaterialSyncer
import library.material.MaterialSelection
import constants.HttpResultCode
import app.material.MaterialRepository
import io.reactivex.internal.functions.Functions

internal class MaterialPreviewConfirmListener(
        private val fragment: MaterialPreviewFragment,
        private val material: Material
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        fragment.material?.active = false
        fragment.material?.dirty = true
        fragment.material?.updateTime = System.currentTimeMillis()
        // If the fragment holds no material, the updates above are skipped and this line throws
        // NullPointerException.
        MaterialRepository.countMaterial(
                fragment.material
                        ?: throw NullPointerException()).subscribe(IgnoreResultConsumer, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        MaterialManager.getInstance()
        MaterialSyncer.deleteMaterial(material, object : DeleteCallback {
            override fun onSuccess(responseType: HttpResultCode) {
                MaterialSelection.isSelectionMode = true
                fragment.finishActivity()
            }

            override fun onFailure(responseType: HttpResultCode, error: Throwable?) {
            }

        })
    }

    /**
     * Discards the Int emitted by countMaterial.
     */
    private object IgnoreResultConsumer : io.reactivex.functions.Consumer<Int> {
        override fun accept(ignored: Int) {

        }

    }
}

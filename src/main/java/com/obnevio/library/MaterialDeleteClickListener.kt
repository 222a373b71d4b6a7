/*
 * Positive-button handler for deleting materials. It dismisses the dialog, marks each material
 * inactive and dirty with a fresh update time, passes every material to MaterialRepository in
 * parallel, and then removes them from the fragment.
 */
package com.obnevio.library

import android.content.DialogInterface
import com.obnevio.library.bean.Material
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.material.MaterialRepository

class MaterialDeleteClickListener(private val target: MyLibraryFragment,
                                  private val materials: List<Material>,
                                  private val isEditMode: Boolean) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        // 删除数据库
        val updateCount = ArrayList<Observable<Int>>()
        materials.forEach { material ->
            material.active = false
            material.dirty = true
            material.updateTime = System.currentTimeMillis()
            updateCount.add(MaterialRepository.countMaterial(material))
        }

        // merge subscribes to at most materials.size sources at once, which is all of them. Every
        // emitted Int resets the recording UI, and that call runs on an io thread.
        Observable.merge(updateCount, materials.size)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer { _ ->
                    target.resetRecordingUi()

                })
        // Runs immediately, without waiting for the repository calls above to finish.
        target.deleteMaterials(materials)
        if (isEditMode) {
            target.getHostActivity().dismissActionMode()
        }
    }
}

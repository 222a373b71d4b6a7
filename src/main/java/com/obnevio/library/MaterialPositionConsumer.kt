/*
 * Rx consumer that, on each emission, refreshes the material's download progress at its current
 * adapter position.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer

internal class MaterialPositionConsumer(
        private val material: Material,
        private val listener: SelectedMaterialsClickListener
) : Consumer<Int> {
    /**
     * The emitted Int is unused, and position is null when the fragment has no adapter.
     */
    override fun accept(integer: Int) {
        val adapter = listener.fragment.materialAdapter
        val position = adapter?.findPosition(material.materialId)
        listener.fragment.updateDownloadProgress(material, position)
    }
}

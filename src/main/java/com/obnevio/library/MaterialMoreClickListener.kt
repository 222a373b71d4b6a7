/*
 * Forwards a tap on a material's more button to the fragment's showMoreOptions, passing the tapped
 * view and that material.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.MyLibraryFragment.MaterialListAdapter
import com.obnevio.library.bean.Material

internal class MaterialMoreClickListener(
        private val adapter: MaterialListAdapter,
        private val material: Material
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.fragment.showMoreOptions(v, material)
    }
}

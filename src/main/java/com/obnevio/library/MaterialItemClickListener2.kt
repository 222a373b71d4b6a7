/*
 * Row click handler that asks the adapter's fragment to show the more-options menu for its
 * material, anchored at the clicked view.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

internal class MaterialItemClickListener2(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.run {
            fragment.showMoreOptions(v, material)
        }
    }
}

/*
 * Reports a click on a SKU button to the adapter through notifySkuClick, using the position and
 * SKU captured at construction.
 */
package com.obnevio.lightnote.adapter

import android.view.View
import com.obnevio.lightnote.membership.bean.LightSkuDetail

internal class SkuListButtonClickListener(
    private val adapter: SkuListAdapter,
    private val position: Int,
    private val sku: LightSkuDetail
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.notifySkuClick(position, sku)
    }
}

/*
 * Reports a click on a SKU row to the adapter through notifySkuClick, using the position and SKU
 * captured at construction.
 */
package com.obnevio.lightnote.adapter

import android.view.View
import com.obnevio.lightnote.membership.bean.LightSkuDetail

internal class SkuListItemClickListener(
    private val adapter: SkuListAdapter,
    private val position: Int,
    private val sku: LightSkuDetail
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.notifySkuClick(position, sku)
    }
}

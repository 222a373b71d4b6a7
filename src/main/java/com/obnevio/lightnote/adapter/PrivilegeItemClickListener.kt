/*
 * Passes a click on a privilege row to the adapter's listener as the position given at
 * construction; the clicked view is not passed on.
 */
package com.obnevio.lightnote.adapter

import android.view.View

/** listener 可空，为空时不处理点击。 */
internal class PrivilegeItemClickListener(
    private val adapter: PrivilegeListAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener?.onPrivilegeClick(position)
    }
}

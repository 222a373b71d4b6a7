/*
 * Each click flips the fragment's select-all flag and passes the new value to its adapter.
 */
package com.obnevio.shortcut

import android.view.View

internal class ShortcutToggleListener(
        private val fragment: ShortcutListFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.isSelectAll = !fragment.isSelectAll
        fragment.adapter.updateSelectAll(fragment.isSelectAll)
    }
}

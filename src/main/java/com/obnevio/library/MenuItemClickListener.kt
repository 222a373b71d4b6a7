/*
 * Click listener that runs the menu action for its item's id, with no flags.
 */
package com.obnevio.library

import android.view.Menu
import android.view.MenuItem
import android.view.View

internal class MenuItemClickListener(private val menu: Menu, private val item: MenuItem) : View.OnClickListener {
    override fun onClick(v: View) {
        menu.performIdentifierAction(item.itemId, 0)
    }

}

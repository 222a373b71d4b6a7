/*
 * A click listener that closes the rename screen.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class TagRenameCloseListener(
        private val activity: BelvoRoRenameActivity
) : View.OnClickListener {

    override fun onClick(view: View) = activity.finish()
}

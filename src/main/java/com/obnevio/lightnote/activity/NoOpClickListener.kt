/*
 * A shared click listener that consumes clicks and does nothing.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) = Unit
}

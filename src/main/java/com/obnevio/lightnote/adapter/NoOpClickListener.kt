/*
 * Shared click listener that ignores every click.
 */
package com.obnevio.lightnote.adapter

import android.view.View

internal object NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // no-op
    }
}

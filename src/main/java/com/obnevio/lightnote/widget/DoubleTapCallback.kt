package com.obnevio.lightnote.widget

import android.view.View

/**
 * Called by DoubleTapTouchListener when exactly two taps land within 200 ms.
 */
interface DoubleTapCallback {

    /**
     * Invoked when the user double tapped on the view.
     */
    fun onDoubleTap(view: View)

}

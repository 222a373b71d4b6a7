/*
 * Runnable that resizes the fragment's keyboard placeholder view to a given keyboard height, doing
 * nothing when the view or placeholder is missing or already that tall.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import android.view.ViewGroup
import com.obnevio.lightnote.R

internal class KeyboardHeightUpdater(
    private val fragment: MemoImgTextNoteDetailFragment,
    private val keyboardHeight: Int
) : Runnable {
    override fun run() {
        // Set keyboard height placeholder.
        if (fragment.view?.findViewById<View>(R.id.placeholder_keyboard) != null &&
            keyboardHeight != fragment.requireView().findViewById<View>(R.id.placeholder_keyboard)
                .height
        ) {
            // Apply the keyboard height to the placeholder.
            val layoutParams: ViewGroup.LayoutParams =
                fragment.requireView().findViewById<View>(R.id.placeholder_keyboard).layoutParams
            // Assigning layoutParams back to the view requests a new layout; editing the height
            // field alone would not be applied on screen.
            layoutParams.height = keyboardHeight
            fragment.requireView().findViewById<View>(R.id.placeholder_keyboard)
                .layoutParams = layoutParams
        }
    }
}

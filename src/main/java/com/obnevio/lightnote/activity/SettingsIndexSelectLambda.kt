/*
 * Saves the font size picked by index, then refreshes the activity's size text.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.MemoPrefs

internal class SettingsIndexSelectLambda(private val activity: MemoSettingActivity) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        if (p1 != -1) {
            // Sizes are 1-based: index 0 stores 1 and index 2 stores 3; -1 and an unchanged size
            // do nothing.
            val fontSize = p1 + 1
            if (fontSize != MemoPrefs.getMemoFontSize()) {
                MemoPrefs.setMemoFontSize(fontSize)
                activity.refreshFontSizeText()
            }
        }

    }
}

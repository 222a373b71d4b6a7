package com.evernote.android.ce.input

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import input.CeInputHelper

/**
 * The keyboard's connection to the editor's web view. A backspace with no text before the cursor,
 * as at the start of a paragraph, reaches the page as a key press, so the editor can join blocks.
 */
class CeInputConnection(
    target: InputConnection,
    private val view: View,
    private val helper: CeInputHelper
) : InputConnectionWrapper(target, true) {

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        if (beforeLength == 1 && afterLength == 0 && getTextBeforeCursor(1, 0).isNullOrEmpty()) {
            return sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        }
        return super.deleteSurroundingText(beforeLength, afterLength)
    }
}

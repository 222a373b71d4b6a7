/*
 * Receives load results; onFinish is called on errors and on empty lists.
 */
package com.evernote.ui.note

interface MaterialLoadCallback {
    fun onSuccess()
    fun onFinish()
}

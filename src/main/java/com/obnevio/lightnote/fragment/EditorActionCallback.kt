/*
 * Declares callbacks through which an editor host is told to show, hide, or set the visibility of
 * the editor.
 */
package com.obnevio.lightnote.fragment

interface EditorActionCallback {
    fun setEditorVisible(visible: Boolean)
    fun hideEditor()
    fun showEditor()
}

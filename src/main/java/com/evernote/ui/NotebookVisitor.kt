/*
 * Callback contract for code that acts on a NotebookFragment instance.
 */
package com.evernote.ui

import com.evernote.ui.notebook.NotebookFragment

interface NotebookVisitor {
    fun visit(activity: NotebookFragment)
}

/*
 * Callback contract for code that acts on a SplitTestPreferenceActivity instance.
 */
package com.evernote.ui

interface SplitTestPreferenceVisitor {
    fun visit(activity: SplitTestPreferenceActivity)
}

/*
 * The three states a notebook entry can take for enabling and selection.
 */
package com.evernote.ui

enum class NotebookSelectionState {
    ENABLED,
    DISABLED,
    ENABLED_NOT_SELECTABLE
}

package com.evernote.note.composer.richtext.javascript

import com.evernote.note.composer.richtext.RichTextComposerCe
import content.ContentModel

/**
 * Undo and redo of the editor page: runs them through the composer and keeps what the page last
 * reported about them for the toolbar.
 */
class CeUndoManager(private val composer: RichTextComposerCe) : ContentModel {
    private var undoEnabled = true
    private var redoEnabled = true
    private var canUndo = false
    private var canRedo = false

    override fun undo(): Boolean = composer.undo()

    override fun redo(): Boolean = composer.redo()

    fun canUndo(): Boolean = undoEnabled && canUndo

    fun canRedo(): Boolean = redoEnabled && canRedo

    fun setUndoEnabled(enabled: Boolean) {
        undoEnabled = enabled
    }

    fun setRedoEnabled(enabled: Boolean) {
        redoEnabled = enabled
    }

    /** Returns whether the value changed. */
    fun setCanUndo(value: Boolean): Boolean {
        val changed = canUndo != value
        canUndo = value
        return changed
    }

    /** Returns whether the value changed. */
    fun setCanRedo(value: Boolean): Boolean {
        val changed = canRedo != value
        canRedo = value
        return changed
    }
}

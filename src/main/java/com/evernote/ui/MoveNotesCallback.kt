/*
 * Handles the result of a move-notes pre-check for the note list. Cancellation, a result that is
 * not a PreCheckResult, or a null activity ends multi-select mode. A result that needs a warning
 * shows a confirmation dialog worded for the note count. Any other result moves the notes straight
 * to the chosen notebook.
 */
package com.evernote.ui

import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.MoveNotePreCheckAsyncTask
import com.evernote.client.Account
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.lightnote.R

/**
 * The constructor values are passed unchanged to moveNotesToNotebook, and notes also supplies the
 * count shown in the warning.
 */
internal class MoveNotesCallback(val fragment: NoteListFragment,
								 val notes: HashMap<*, *>?,
								 val sourceAccount: Account?,
								 val targetAccount: Account?,
								 val moveFlag: Boolean,
								 val notebookGuid: String?,
								 val notebookName: String?,
								 val flag2: Boolean,
								 val guid2: String?) : AsyncCallback<Any?> {

	override fun onCancelled() {
		fragment.endMultiSelectNoteActionMode(true)
	}

	override fun onResult(e1: Exception?, data: Any?) {
		if (data == null || data !is MoveNotePreCheckAsyncTask.PreCheckResult) {
			NoteListFragment.LOG.logWarn("moveNotesAfterPickingNotebook - result data is null or not an instance of MultiNoteTaskResult", null)
			fragment.endMultiSelectNoteActionMode(true)
		} else {
			val activity = fragment.mActivity
			if (activity == null) {
				NoteListFragment.LOG.logWarn("moveNotesAfterPickingNotebook - result data is null or not an instance of MultiNoteTaskResult", null)
				fragment.endMultiSelectNoteActionMode(true)
			} else {
				val result = data as MoveNotePreCheckAsyncTask.PreCheckResult?
				if (result!!.needsToWarn) {
					val notesCount = notes!!.size
					// Title, message and positive button are formatted from plural resources with
					// the key "N" and the note count as a string, and both buttons get listeners
					// built with this callback.
					ENAlertDialogBuilder(activity).setTitle(fragment.pluralsFormatter!!.format(R.string.plural_move_notes_warn_title, "N", notesCount.toString())).setMessage(fragment.pluralsFormatter!!.format(R.string.plural_move_notes_warn_message, "N", notesCount.toString())).setPositiveButton(fragment.pluralsFormatter!!.format(R.string.plural_move_notes_warn_btn_ok, "N", notesCount.toString()), ActionClickListener(this)).setNegativeButton(activity.getString(R.string.cancel), ConfirmClickListener(this)).create().show()
				} else {
					fragment.moveNotesToNotebook(sourceAccount, targetAccount, notes, moveFlag, notebookGuid, notebookName, flag2, guid2)
				}
			}
		}
	}
}

package com.evernote.note.composer.richtext.ce

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.note.composer.richtext.javascript.CeCommand.Request

/**
 * Lists the editor page's commands; the one picked is sent to the page by the listener.
 */
class CeCommandDialog : DialogFragment() {

    /** Sends a command to the editor page. */
    interface Listener {
        fun sendCommand(request: Request)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?): CeCommandDialog {
        this.listener = listener
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val commands = Command.values()
        return AlertDialog.Builder(requireContext())
            .setItems(commands.map { it.value }.toTypedArray()) { _, which ->
                listener?.sendCommand(Request(commands[which]))
            }
            .create()
    }
}

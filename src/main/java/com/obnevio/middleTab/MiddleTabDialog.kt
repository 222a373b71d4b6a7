/*
 * Shows a centred dialog listing every SkittleType in a menu. A tap either opens the multishot OCR
 * camera or starts the note intent that SkittlesManager builds for that type, and then closes the
 * dialog. The window and the menu are both sized from the screen's shorter side: onStart sets the
 * window width, and onViewCreated passes that width minus 20dp to the menu.
 */
package com.obnevio.middleTab

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obnevio.lightnote.R
import android.content.Intent
import app.tasks.OcrManager
import app.util.AppUtils2
import com.evernote.ui.skittles.SkittleType
import com.evernote.ui.skittles.SkittlesManager
import com.obnevio.main.view.MainMenu
import java.util.HashMap
import kotlin.math.min

@SuppressLint("ValidFragment")
class MiddleTabDialog : DialogFragment() {
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because DialogFragment applies it when it builds the
        // dialog, which happens later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareNoteDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.redesign_middle_tab_dialog_layout, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            val attributes = this.attributes
            val metrics = resources.displayMetrics
            // Using the shorter side keeps the dialog the same width in either orientation. For
            // example, 1080x2340 in portrait and 2340x1080 in landscape both give 1080.
            attributes.width = min(metrics.widthPixels, metrics.heightPixels)
            attributes.gravity = Gravity.CENTER
            attributes.y = 0
            this.attributes = attributes
        } ?: throw NullPointerException()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val metrics = resources.displayMetrics
        // This matches the width onStart gives the window, so the menu fits inside it.
        val widthPixels = min(metrics.widthPixels, metrics.heightPixels)
        // The menu's adapter gives each of its four columns a quarter of this width.
        val width = widthPixels - AppUtils2.dpToPx(requireActivity(), 20)
        val menu = view.findViewById<MainMenu>(R.id.middle_tab_menu)
        // The menu gets every SkittleType, in declaration order.
        menu.setData(SkittleType.values().toList(), width)
        // A tap starts a note of the tapped kind, as the quick-create buttons do, and closes the dialog.
        menu.getItemClicks().subscribe { (_, type) ->
            if (type == SkittleType.OCR) {
                OcrManager.getInstance().launchMultishotCamera(requireActivity(), null, false)
            } else {
                // createNoteIntent can return null; then no activity starts, but the dialog is
                // still dismissed.
                SkittlesManager.createNoteIntent(requireActivity(), Intent(), type, true, false)?.let { startActivity(it) }
            }
            // The dialog is dismissed after either branch.
            dismiss()
        }
    }

}

/*
 * Handles the script's report of a mode change on the main thread, in the fragment's lifecycle
 * scope. It updates the view model, saves the matching view type for the note, tracks a "show"
 * analytics event and re-syncs the theme.
 */
package com.obnevio.mindmap

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.analytics.MindMapAnalytics
import app.mindmap.MindMapHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModeChangedHandler(private val fragment: MindMapFragment) : (MindMapModeChangedEvent) -> Unit {
    override fun invoke(event: MindMapModeChangedEvent) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.viewModel.setMode(event.mode)
            // This test ignores case, so "MindMap" gives MIND and any other string gives OUTLINE.
            // setMode above needs the exact value, though, and throws first on anything else.
            val viewType = if (event.mode.equals("mindmap", true)) MindMapViewType.MIND else MindMapViewType.OUTLINE
            MindMapHelper.saveViewType(fragment.requireContext(), fragment.account, fragment.getNoteGuid(), viewType)
            MindMapAnalytics.track(fragment, "show") {
                putPrimaryData("mindmap")
            }
            fragment.syncThemeWithSettings()
        }
    }

}

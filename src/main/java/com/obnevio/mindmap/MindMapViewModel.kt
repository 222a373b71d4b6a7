/*
 * Holds the displayed mind map mode, which starts as MINDMAP, and a LiveData for node link events.
 * toggleModel does not change the mode itself. It asks the script to switch to the other mode, and
 * mode changes only when setMode is later called with the script's report.
 */
package com.obnevio.mindmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge
import com.evernote.note.composer.richtext.javascript.exec
import kotlinx.coroutines.launch

class MindMapViewModel : ViewModel() {

    val modes = arrayOf(MindMapMode.OUTLINE,MindMapMode.MINDMAP)

    val mode by lazy { MutableLiveData(MindMapMode.MINDMAP) }
    val openLinkLiveData: MutableLiveData<Pair<OpenNodeLinkEvent, Map<String, Boolean>>> by lazy { MutableLiveData() }


    fun toggleModel(jsBridge: CeJavascriptBridge?) {
        val value = mode.value
        // With two modes, this picks the one that is not current. For example, MINDMAP gives
        // OUTLINE.
        val next = modes.filter { it != value }.first()
        jsBridge?.let { viewModelScope.launch { exec(it, Command.MIND_MAP_SWITCH_MODE, {}, "'${next.value}'") } }
    }

    fun setMode(mode: String) {
        // The match is exact and case-sensitive. An unknown string makes first throw
        // NoSuchElementException, and the mode is left unchanged.
        modes.first { it.value == mode }.let {
            this.mode.value = it
        }
    }
}

/*
 * Maps five node-graph action classes to the event-name strings they are known by. getEventNames
 * hands out this one read-only map, so every caller sees the same entries.
 */
package app.nodegraph

import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.android.ce.nodegraph.ShowLinkInfo

object NodeActionRegistry {

    /**
     * Keys are exact Class objects, so a lookup with a subclass's class does not match its
     * parent's entry.
     */
    private val eventNames: Map<Class<out NodeGraphAction>, String> = mapOf(
            NodeGraphReady::class.java to "ready",
            ShowAddBiDiLink::class.java to "showAddBiDiLink",
            ShowLinkInfo::class.java to "showLinkInfo",
            GAtrackAnalytics::class.java to "analytics",
            OpenLink::class.java to "openLink"
    )

    fun getEventNames(): Map<Class<out NodeGraphAction>, String> {
        return eventNames
    }
}

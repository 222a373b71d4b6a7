/*
 * Pairs each mind map display mode with the string the editor script uses for it and a toolbar
 * icon.
 */
package com.obnevio.mindmap

import com.obnevio.lightnote.R

enum class MindMapMode(val value: String, val icon: Int) {
    OUTLINE("outline", icon = R.drawable.ic_mindmap_tool_bar_outline),
    MINDMAP("mindmap", icon = R.drawable.ic_mindmap_tool_bar_tree)
}

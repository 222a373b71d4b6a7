/*
 * Integer codes for the two mind map views: MIND is 0 and OUTLINE is 1.
 */
package com.obnevio.mindmap

enum class MindMapViewType(val value: Int) {
    MIND(0),
    OUTLINE(1)
}

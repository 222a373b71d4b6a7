/*
 * Layout modes, each with an Int code: 0 grid, 1 list.
 */
package com.obnevio.lightnote.bean

enum class LayoutMode(val type: Int) {
    /**
     * 流式布局
     */
    STAGGERED_GRID(0),

    /**
     * 列表布局
     */
    LIST(1);

    companion object {

    }
}

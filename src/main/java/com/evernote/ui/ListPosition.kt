/*
 * Immutable group, child and flattened position within an expandable list.
 */
package com.evernote.ui

data class ListPosition(val group: Int, val child: Int, val flatPos: Int) {
    override fun toString(): String = "Position(group=$group, child=$child, flatPos=$flatPos)"

    companion object {
        /**
         * Sentinel meaning no position; it uses values no real row has.
         */
        val NONE = ListPosition(Integer.MIN_VALUE, Integer.MIN_VALUE, -1)
    }
}

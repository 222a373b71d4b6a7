/*
 * Receives a row's taps and long presses, with the row's view and its position.
 */
package com.obnevio.lightnote.adapter

import android.view.View

interface ItemClickListener {
    fun onItemClick(itemView: View, position: Int)
    fun onItemLongClick(itemView: View, position: Int): Boolean
}

/*
 * Shows a notebook row's note count and badge when a received number is positive, and hides both
 * otherwise.
 */
package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

internal class NotebookViewHolderBadgeConsumer<T>(private val holder: NotebookViewHolder) :
    Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        // Non-numeric input throws ClassCastException, and a value such as 0.5 truncates to 0,
        // which hides both views.
        val count = (t as Number).toInt()
        if (count > 0) {
            holder.noteCount!!.text = count.toString()
            holder.badge!!.visibility = View.VISIBLE
            holder.noteCount!!.visibility = View.VISIBLE
        } else {
            holder.badge!!.visibility = View.GONE
            holder.noteCount!!.visibility = View.GONE
        }
    }
}

/*
 * Shows a notebook group's count label and share icon when a received number is positive, and
 * hides both otherwise.
 */
package com.evernote.ui

import android.view.View
import io.reactivex.functions.Consumer

internal class NotebookGroupBadgeConsumer<T>(private val holder: NotebookGroupViewHolder) :
    Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        // Non-numeric input throws ClassCastException, and fractions truncate, so 0.9 becomes 0
        // and hides both views.
        val count = (t as Number).toInt()
        if (count > 0) {
            holder.description.text = count.toString()
            holder.shareIcon!!.visibility = View.VISIBLE
            holder.description.visibility = View.VISIBLE
        } else {
            holder.shareIcon!!.visibility = View.GONE
            holder.description.visibility = View.GONE
        }
    }
}

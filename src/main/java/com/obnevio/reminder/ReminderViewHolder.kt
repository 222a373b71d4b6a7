/*
 * Holds the checkbox image, title and date views of one reminder row, each looked up once by id
 * when the holder is constructed.
 */
package com.obnevio.reminder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R

class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkbox: ImageView = itemView.findViewById(R.id.reminder_checkbox)
    val title: TextView = itemView.findViewById(R.id.reminder_title)
    val date: TextView = itemView.findViewById(R.id.reminder_date)
}

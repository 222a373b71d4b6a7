package com.obnevio.reminder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.notelist.NoteItemListener
import com.evernote.ui.helper.NoteListCache
import com.evernote.util.ReminderUtil
import com.obnevio.lightnote.R
import java.util.Date

/**
 * Rows of the reminder list: each note's title, its reminder date and whether it is done (column
 * 21 holds the done time, 0 when not done). A tap on the box reports the new state, a tap on the
 * row asks for the date, and a long press opens the note.
 */
class ReminderListAdapter(private val context: Context, private val listener: NoteItemListener) :
        RecyclerView.Adapter<ReminderViewHolder>() {

    private var data: NoteListCache? = null

    fun swapData(cursor: NoteListCache) {
        data = cursor
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data?.count ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder =
            ReminderViewHolder(LayoutInflater.from(context).inflate(R.layout.redesign_item_reminder, parent, false))

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        val cursor = data ?: return
        val done = cursor.getLong(position, 21) != 0L
        val time = cursor.getLong(position, 20)
        holder.title.text = cursor.getStringColumn(position, 1)
        holder.date.text = if (time == 0L) "" else ReminderUtil.formatDate(context, Date(time))
        holder.checkbox.isSelected = done
        holder.checkbox.setOnClickListener {
            holder.checkbox.isSelected = !holder.checkbox.isSelected
            listener.onItemCheckChanged(it, holder.adapterPosition, holder.checkbox.isSelected)
        }
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            listener.onItemLongClick(holder.adapterPosition, it)
            true
        }
    }
}

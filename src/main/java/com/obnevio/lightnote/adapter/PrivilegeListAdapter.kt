/*
 * Lists privileges in a RecyclerView from a list that the caller replaces as a whole. Each row
 * shows its entry's icon, title and description resources, plus a badge only for entries marked
 * freeForNow. A tap on a row reports that row's position to the listener set through setListener.
 */
package com.obnevio.lightnote.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.PrivilegeType

class PrivilegeListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled by setPrivileges, which copies the caller's elements in, so later changes to the
     * caller's list are not seen here.
     */
    private val privileges = mutableListOf<PrivilegeType>()

    internal var listener: OnPrivilegeClickListener? = null

    override fun getItemCount(): Int {
        return privileges.size
    }

    fun setPrivileges(privileges: List<PrivilegeType>) {
        this.privileges.clear()
        this.privileges.addAll(privileges)
        // Redraws every row, since any part of the list may have changed.
        notifyDataSetChanged()
    }

    fun setListener(listener: OnPrivilegeClickListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as PrivilegesViewHolder
        val privilege = privileges[position]
        holder.icon.setImageResource(privilege.iconId)
        holder.title.text = context.getString(privilege.titleId)
        holder.desc.text = context.getString(privilege.desId)
        // GONE rather than INVISIBLE, so an absent badge takes no space; it is set on every bind
        // because holders are reused.
        holder.badge.visibility = if (privilege.freeForNow) View.VISIBLE else View.GONE
        // listener is read at click time, so a listener set after binding still receives the
        // click.
        holder.itemView.setOnClickListener { listener?.onPrivilegeClick(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.light_payment_item_privilege, parent, false)
        return PrivilegesViewHolder(view)
    }

    class PrivilegesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.privilege_item_icon)
        val title: TextView = view.findViewById(R.id.privilege_item_title)
        val badge: TextView = view.findViewById(R.id.privilege_item_badge)
        val desc: TextView = view.findViewById(R.id.privilege_item_desc)
    }

    interface OnPrivilegeClickListener {
        fun onPrivilegeClick(position: Int)
    }
}

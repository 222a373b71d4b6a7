/*
 * Binds one round avatar for each user in userInfos. Users with no user ID are drawn as visitors:
 * the avatar is tinted with their color and a visitor badge is shown. Other users get their avatar
 * URL loaded through Glide at 24 dp, with a placeholder. Every item gets a border in the user's
 * color and is faded to 0.2 alpha unless online highlighting is on and the user is online. A click
 * reports the holder's current adapter position to itemClickListener.
 */
package com.evernote.ui.note

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessStatus
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.widget.CircleImageView
import com.obnevio.lightnote.R
import app.device.LogcatLogger
import android.util.Log

class RtePortraitAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This list is public and mutable; changes to it are not shown until a notify method is called
     * on the adapter.
     */
    val userInfos: MutableList<UserInfo> = mutableListOf()
    /**
     * When false, every avatar is drawn at 0.2 alpha, whatever its status.
     */
    var onlineHighlight = true
    var itemClickListener: ItemClickListener? = null

    class ViewNormalHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: CircleImageView = itemView.findViewById(R.id.portrait)
        val visitorView: ImageView = itemView.findViewById(R.id.portraitVisitor)
    }

    override fun getItemCount(): Int {
        return userInfos.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewNormalHolder
        // Skips a position outside the list, for example when the list shrank without a matching
        // notify, so the holder keeps its old content.
        if (position < 0 || position >= userInfos.size) {
            return
        }
        val userInfo = userInfos[position]
        if (userInfo.userID == null) {
            if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                LogcatLogger.log(Log.DEBUG, null, null, "###### bindNormalHolder userID = NUll")
            }
            // userInfo.color must be a string that Color.parseColor accepts, such as #RRGGBB.
            holder.avatarView.setColorFilter(Color.parseColor(userInfo.color))
            holder.visitorView.visibility = View.VISIBLE
        } else {
            if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                LogcatLogger.log(Log.DEBUG, null, null, "###### bindNormalHolder userID = ${userInfo.avatarUrl}")
            }
            // Clears any tint a recycled visitor holder may carry; without this the loaded photo
            // would stay colored.
            holder.avatarView.clearColorFilter()
            holder.visitorView.visibility = View.GONE
            Glide.with(context)
                    .load(userInfo.avatarUrl)
                    .override(ViewUtil.dpToPixels(context, 24f), ViewUtil.dpToPixels(context, 24f))
                    .placeholder(R.drawable.ic_visit_avator)
                    .into(holder.avatarView)
        }
        holder.avatarView.setBorderColor(Color.parseColor(userInfo.color))
        if (onlineHighlight && userInfo.status == AwarenessStatus.ON_LINE.ordinal) {
            holder.avatarView.alpha = 1.0f
        } else {
            holder.avatarView.alpha = 0.2f
        }
        holder.itemView.setOnClickListener {
            // The position is read at click time, so it stays correct after moves; it can be
            // NO_POSITION (-1) while the item is being removed.
            itemClickListener?.onItemClick(holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.item_rte_portrait, parent, false)
        return ViewNormalHolder(layoutView)
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }
}

/*
 * Shows one round portrait per entry of userInfos, in list order, with a separate profile request
 * for each user. Each avatar is loaded with Glide from the entry's avatarUrl over a placeholder
 * and ringed in the entry's colour. loadProfiles sends one request per distinct user id to the
 * account's service and hands each answer to a PortraitProfileCallback holding this adapter.
 * getUserInfos returns the same list the adapter binds.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.network.timeout.ErrorLogger
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.RtePortraitAdapter
import com.evernote.util.Global
import com.evernote.widget.CircleImageView
import com.obnevio.lightnote.R

/** The portraits of the users who edited one version; their profiles are asked for once shown. */
class ItemHistoryPortraitAdapter(private val context: Context, private val userInfos: List<UserInfo>) :
    RecyclerView.Adapter<RtePortraitAdapter.ViewNormalHolder>() {

    fun getUserInfos(): List<UserInfo> = userInfos

    /** Asks the service for the profile of each user; PortraitProfileCallback fills them in. */
    fun loadProfiles() {
        val info = Global.accountManager().account.info()
        // Entries without an id are dropped and repeats are removed, so ids 7, 7 and 9 give two
        // requests, not three.
        for (userId in userInfos.mapNotNull { it.userID }.distinct()) {
            val request = ErrorLogger.getInstance().get()
            // A missing auth token is sent as an empty header value.
            request.addHeader("auth", info.authToken ?: "")
            request.addQueryParam("userId", userId)
            request.setUrl(info.serviceUrl.toString() + "/third/user/profile")
            request.enqueue(PortraitProfileCallback(this))
        }
    }

    override fun getItemCount(): Int = userInfos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RtePortraitAdapter.ViewNormalHolder(LayoutInflater.from(context).inflate(R.layout.item_rte_portrait, parent, false))

    override fun onBindViewHolder(holder: RtePortraitAdapter.ViewNormalHolder, position: Int) {
        val userInfo = userInfos[position]
        val avatar: CircleImageView = holder.avatarView
        Glide.with(context).load(userInfo.avatarUrl).placeholder(R.drawable.ic_visit_avator).into(avatar)
        // The entry's color must be a string Color.parseColor accepts, such as "#2DBE60"; anything
        // else throws while binding.
        avatar.setBorderColor(Color.parseColor(userInfo.color))
        holder.visitorView.visibility = View.GONE
        // The avatar and the rest of the row get separate listeners, and both carry the position
        // bound here.
        avatar.setOnClickListener(HistoryPortraitClickListener(this, position))
        holder.itemView.setOnClickListener(HistoryPortraitTapListener(this, position))
    }
}

/*
 * Parses a JSON profile response and copies the profile's avatar URL and nickname onto the
 * matching user entries in the adapter. A response without a user profile changes nothing, and
 * failures are ignored.
 */
package com.evernote.ui.note.noteversion

import com.evernote.ui.note.bean.PortraitDataBean
import com.google.gson.Gson
import com.google.gson.internal.Primitives
import app.http.callback.ResponseCallback
import java.lang.reflect.Type

class PortraitProfileCallback internal constructor(private val adapter: ItemHistoryPortraitAdapter) : ResponseCallback() {

    override fun onSuccess(code: Int, response: String) {
        val profile = Primitives.wrap(PortraitDataBean::class.java).cast(Gson().fromJson<Any>(response, PortraitDataBean::class.java as Type))
        profile.userProfile?.let {
            // Matching is by text, so userId 42 matches an entry whose userID is "42".
            val matchedItems = adapter.getUserInfos().filter { item ->
                it.userId.toString() == item.userID
            }
            matchedItems.forEach { item ->
                item.avatarUrl = it.avatarUrl
                item.name = it.nickname
                // Called once per matched entry, so an empty match never refreshes.
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onFailure(code: Int, error: String) {
    }
}

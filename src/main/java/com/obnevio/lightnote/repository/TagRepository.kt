/*
 * Sends edits to individual tags of the memo business type to the server through TagApi. updateTag
 * also copies a successful rename into the local tag database, while saveStickTag only returns the
 * server's response.
 */
package com.obnevio.lightnote.repository

import app.api2.TagApi
import base.BaseRepository
import com.evernote.android.room.entity.BelvoRo
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.TopTagResponse
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.http.safeCallApi
import com.obnevio.lightnote.repository.db.LightNoteTagDbRepository

class TagRepository : BaseRepository() {
    /**
     * Created on the first request and reused by both methods after that.
     */
    private val service by lazy { ServiceFactory.getService(TagApi::class.java) }

    suspend fun saveStickTag(tag: BelvoRo, isStick: Boolean): ResponseJson<TopTagResponse> {
        return safeCallApi {
            service.saveStickTags(hashMapOf<String, Any>().apply {
                // Only this one tag's id is sent, wrapped in an array, and every request carries a
                // limit of 10 pinned tags.
                this["tagIds"] = arrayOf(tag.tagId)
                this["isStick"] = isStick
                this["stickMaxNum"] = 10
                this["businessType"] = "MEMO"
            })
        }
    }

    suspend fun updateTag(tag: BelvoRo, newTagEmoji: String, newTagName: String): ResponseJson<BelvoRo> {
        val response = safeCallApi {
            service.updateTag(hashMapOf<String, Any>().apply {
                this["tagEmoji"] = newTagEmoji
                this["tagName"] = newTagName
                this["tagId"] = tag.tagId
                this["businessType"] = "MEMO"
            })
        }
        // The tag object and the database change only after the server accepts the edit, so a
        // failed call leaves the old emoji and name in place. The response is returned either way.
        if (response.isSuccess()) {
            tag.tagEmoji = newTagEmoji
            tag.tagName = newTagName
            LightNoteTagDbRepository.getInstance()!!.saveTag(tag)
        }
        return response
    }

}

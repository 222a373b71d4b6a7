/*
 * Turns an editor message name and JSON payload into a MemoEvent; image clicks are parsed by hand,
 * other known names go through Moshi or a no-arg constructor, and unknown names give null.
 */
package app.memo.events

import android.text.TextUtils
import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.MemoEvent
import com.squareup.moshi.Moshi
import org.json.JSONObject

private val moshi = Moshi.Builder().build()
/**
 * Keyed by messageId(), so a subclass missing from the name table throws when this file
 * initialises.
 */
private val eventClassByName =
    MemoEvent.subClasses.associateBy { it.messageId() }

fun createEvent(name: String?, data: String?): MemoEvent? {
    // 这个是页面点击图片的时候所得到的图片的 url 和 id
    return if (name == "onImageClick") {
        if (!data.isNullOrEmpty() && data != "{}") {
            // A missing id or url key, or malformed JSON, yields null instead of throwing.
            runCatching {
                val json = JSONObject(data)
                EditorImageData(
                    id = json.getString("id"),
                    url = json.getString("url")
                )
            }.getOrNull()
        } else {
            null
        }
    } else {
        eventClassByName[name]?.let { eventClazz ->
            if (TextUtils.isEmpty(data) || data!!.equals("{}")) {
                eventClazz.newInstance()
            } else {
                moshi.adapter(eventClazz).fromJson(data!!)
            }
        }
    }
}

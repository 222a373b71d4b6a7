/*
 * Reads clip-pending notes from an account's local note database and turns them into ClipAttempt
 * queues for the clipper. The three public queries differ only in the content classes they match
 * and in whether they filter on the dirty flag. All of them go through one private query that
 * selects matching notes, looks up each note's attributes to pick a clip type, and drops notes
 * without a source URL. A separate lookup returns one note's content class, and the repository is
 * reached through a single shared instance.
 */
package com.obnevio.clipper

import com.evernote.client.Account
import com.evernote.clipper.ClipAttempt
import com.evernote.publicinterface.ProviderUris
import content.ContentClassUtil
import logging.logError
import org.jetbrains.anko.AnkoLogger
import java.util.LinkedList
import java.util.Queue

/**
 * 剪藏note的仓库
 *
 */
class ClipNoteRepository private constructor() : AnkoLogger {

    /**
     * 查找自动生成摘要的剪藏的所有笔记
     * query all auto abstract clips.
     *
     */
    fun queryAutoAbstractClips(account: Account): Queue<ClipAttempt> =
            queryClipNeededNotes(account, arrayOf(ContentClassUtil.AUTO_GENERATE_ABSTRACT), false)

    /**
     * Matches both WeChat web clip content classes and passes null for the dirty flag, so dirty
     * and clean notes are both returned.
     */
    fun queryWechatWebClips(account: Account): Queue<ClipAttempt> =
            queryClipNeededNotes(account, arrayOf(ContentClassUtil.WECHAT_WEB_CLIP, ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED), null)

    /**
     * Same as the WeChat query but for the post-clip content classes, again with no dirty filter.
     */
    fun queryPostWechatWebClips(account: Account): Queue<ClipAttempt> =
            queryClipNeededNotes(account, arrayOf(ContentClassUtil.POST_WECHAT_WEB_CLIP, ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED), null)

    /**
     * Errors never propagate: any exception is logged and whatever notes were collected so far are
     * returned, so callers may get a partial or empty queue.
     */
    private fun queryClipNeededNotes(account: Account, contentClasses: Array<String>, isDirty: Boolean?): Queue<ClipAttempt> {
        val clipNotes = LinkedList<ClipAttempt>()
        val contentUri = ProviderUris.NoteAttrData.contentUri
        try {
            //sql是通过本地SQLite数据库查询满足笔记内容类型的笔记的guid、title、sourceURL
            val readableDatabase = account.databaseHelper.readableDatabase
            // Builds one placeholder per content class joined by OR, e.g. two classes give
            // (notes.content_class = ? OR notes.content_class = ?); an empty array yields () and
            // the query fails into the catch.
            val sql = StringBuilder().run {
                append("SELECT notes.guid,notes.title,notes.source_url from notes WHERE notes.note_restrictions = 0 AND (")
                for (i in contentClasses.indices) {
                    if (i != 0)
                        append(" OR ")
                    append("notes.content_class = ?")
                }
                append(")")
                // null leaves the dirty column unfiltered; true or false is written into the SQL
                // as the literal 1 or 0.
                if (isDirty != null) {
                    append(" AND notes.dirty = ${if (isDirty) 1 else 0}")
                }
                toString()
            }
            // The content classes double as the bind arguments, one for each placeholder in order.
            readableDatabase.rawQuery(sql, contentClasses)?.use {
                if (it.moveToFirst()) {
                    do {
                        // FULL_PAGE stays unless a note attribute overrides it; if several
                        // ANDROID_CLIP_TYPE rows exist, the last one read wins.
                        var clipType = ClipAttempt.ClipType.FULL_PAGE.dbValue
                        val guid = it.getString(it.getColumnIndex("guid"))

                        // One extra provider query per matched note, keyed by its guid.
                        val attachCursor = account.noteProvider.query(contentUri, arrayOf("key", "value"),
                            "guid=?", arrayOf(guid), null)
                        //笔记属性中的ANDROID_CLIP_TYPE覆盖默认的剪藏类型
                        attachCursor?.use { kv ->
                            if (kv.moveToFirst()) {
                                do {
                                    val itemKey: String = kv.getString(kv.getColumnIndex("key"))
                                    val itemValue: String = kv.getString(kv.getColumnIndex("value"))
                                    when (itemKey) {
                                        "ANDROID_CLIP_TYPE" -> clipType = itemValue
                                    }
                                } while (kv.moveToNext())
                            }
                        }
                        val title = it.getString(it.getColumnIndex("title"))
                        val sourceURL = it.getString(it.getColumnIndex("source_url"))
                        // Notes with a null or empty source URL never become ClipAttempts.
                        if (!sourceURL.isNullOrEmpty()) {
                            val clipAttempt = ClipAttempt.createFromDb(account, title, guid, null, clipType, sourceURL, null)
                            clipNotes.add(clipAttempt)
                        }
                    } while (it.moveToNext())
                }
            }

        } catch (e: Exception) {
            logError("queryClipNeededNotes failed", e)
        }
        return clipNotes
    }

    /**
     * 查询笔记的content_class
     */
    fun queryContentClassOfNote(account: Account, noteGuid: String?, linkedNote: Boolean = false): String? {
        // Stays null when the guid matches no row or the query throws.
        var contentClass: String? = null
        try {
            // linkedNote selects the linked-notes table; otherwise the account's own notes table
            // is queried.
            val cursor = if (linkedNote) {
                account.noteProvider.query(ProviderUris.LinkedNotes.linkedNotesUri,
                    arrayOf("content_class"), "guid=?", arrayOf(noteGuid), null)
            } else {
                //查找本地笔记的信息
                //通过笔记guid在笔记表查询content_class字段
                account.noteProvider.query(ProviderUris.Notes.notesUri,
                    arrayOf("content_class"), "guid=?", arrayOf(noteGuid), null)
            }
            cursor?.use {
                if (it.moveToFirst()) {
                    contentClass = it.getString(it.getColumnIndex("content_class"))
                }
            }
        } catch (e: Exception) {
            logError("queryContentClassOfNote failed", e)
        }
        return contentClass
    }

    companion object {

        /**
         * Created together with the companion, so getInstance returns this same instance on every
         * call.
         */
        private val instance = ClipNoteRepository()

        fun getInstance(): ClipNoteRepository {
            return instance
        }

    }
}

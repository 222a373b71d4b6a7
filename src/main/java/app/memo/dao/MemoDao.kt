/*
 * Room queries over Memo and its joins to memo_res and memo_tag_association. deleted is an int
 * state: list queries treat 0 as live, findDeletedMemos reads 2, and updateDeleted writes any
 * state together with update_time. is_dirty flags the rows that getDirtyGuids returns and that
 * updateDirty sets or clears.
 */
package app.memo.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation

@Dao
interface MemoDao : BaseDao<Memo> {

    @Query("SELECT * FROM Memo where guid = :guid")
    fun findByGuid(guid: String): MemoRelation?

    @Transaction
    @Query("SELECT * FROM Memo where reference like :reference and deleted = 0 order by create_time desc")
    fun findByReference(reference: String): List<MemoRelation>

    @Transaction
    @Query("SELECT * FROM Memo where guid = :reference order by create_time desc")
    fun findMemoRelations(reference: String): List<MemoRelation>

    @Transaction
    @Query("SELECT * FROM Memo where deleted = 0 order by create_time desc")
    fun findAllActive(): List<MemoRelation>

    /**
     * The in-subquery keeps memos with any audio resource, so a memo with several audio files
     * still appears only once.
     */
    @Transaction
    @Query("SELECT * FROM memo where guid in (select t1.guid from memo as t1 join memo_res as t2 on  t1.guid == t2.memo_guid where mime like 'audio%' ) and deleted = 0 order by create_time desc")
    fun findAudioMemos(): List<MemoRelation>

    @Transaction
    @Query("SELECT * FROM Memo where deleted = 2 order by update_time desc")
    fun findDeletedMemos(): List<MemoRelation>

    /**
     * tagName goes through like, so a % in it acts as a wildcard; distinct drops repeats when
     * several association rows match one memo.
     */
    @Query("select distinct m.* from memo_tag_association as a  join  memo as m on a.memo_guid = m.guid where tag_name like :tagName and deleted = 0 order by create_time")
    fun findByTagName(tagName: String): List<MemoRelation>

    /**
     * 获取指定标签的便签，分页
     */
    @Query("select distinct m.* from memo_tag_association as a  join  memo as m on a.memo_guid = m.guid where tag_name like :tagName and deleted = 0 order by create_time limit :startIndex,:endIndex")
    fun findTagMemosPaged(tagName: String, startIndex: Int, endIndex: Int): List<MemoRelation>

    @Query("SELECT guid FROM Memo where is_dirty = 1")
    fun getDirtyGuids(): List<String>

    @Query("SELECT count(*) FROM Memo where deleted = :deleted")
    fun countByDeleted(deleted: Int): Int

    @Query("update memo set is_dirty=:dirty where guid = :guid")
    fun updateDirty(guid: String, dirty: Boolean)

    @Query("delete FROM Memo where guid =  :guid")
    fun deleteByGuid(guid: String)

    /**
     * mimeType is a LIKE pattern such as 'image/%'; resources of memos whose deleted value is
     * nonzero are not counted.
     */
    @Query("SELECT count(*) FROM memo_res as t1 join memo  as t2 on t1.memo_guid == t2.guid where deleted = 0 and mime like :mimeType")
    fun countResourcesByMime(mimeType: String): Int

    /**
     * updateTime defaults to the call time in milliseconds, so a state change also moves
     * update_time, which findDeletedMemos sorts by.
     */
    @Query("update memo set deleted=:state, update_time =:updateTime where guid = :guid")
    fun updateDeleted(guid: String, state: Int, updateTime: Long = System.currentTimeMillis())

    @Query("SELECT deleted FROM memo where guid =:guid")
    fun getDeleted(guid: String): Int

    @Query("update memo set content_hash = :hash , content_size = :contentSize , content_dirty = :contentDirty where guid = :guid")
    fun updateContent(guid: String, hash: String, contentSize: Long, contentDirty: Int)

    
    /**
     * Newest last_sync_time over all memos; null when the table has no rows.
     */
    @Query("select last_sync_time from memo order by last_sync_time desc limit 1")
    fun getLastSyncTime(): Long?
}

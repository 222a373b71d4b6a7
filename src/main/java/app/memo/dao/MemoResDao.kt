/*
 * Room queries over memo_res, the resources attached to memos through memo_guid. markDeleted only
 * sets is_deleted, which findByMemoGuid and findImageResources filter out, while findByGuid still
 * returns the row.
 */
package app.memo.dao

import androidx.room.Dao
import androidx.room.Query
import com.evernote.android.room.entity.MemoRes

@Dao
interface MemoResDao : BaseDao<MemoRes> {

    @Query("select * from memo_res where memo_guid = :memoGuid and is_deleted=0")
    fun findByMemoGuid(memoGuid: String): List<MemoRes>

    @Query("select * from memo_res where guid = :guid")
    fun findByGuid(guid: String): MemoRes?

    @Query("update memo_res set voice_trans_status = 1 where guid = :guid")
    fun updateVoiceTransStatus(guid: String)

    @Query("update memo_res set is_deleted = 1 where guid = :guid")
    fun markDeleted(guid: String)

    @Query("update memo_res set hash = :hash , size = :size , is_dirty = :isDirty where guid = :guid")
    fun updateContent(guid: String, hash: String, size: Long, isDirty: Boolean)

    /**
     * In SQLite an integer create_time divided by 1000 stays an integer, so values 5999 and 5001
     * both give order_time 5 and tie. The order column, ascending, then decides between them.
     */
    @Query(
        "select t2.create_time/1000 as order_time ," +
                "t2.guid,t2.memo_guid,t2.create_time,t2.hash,t2.thumbnail_hash,t2.'order'," +
                "t2.extension,t2.size,t2.thumbnail_size,t2.width,t2.hash,t2.is_deleted,t2.mime,t2.height," +
                "t2.duration,t2.voice_trans_status,t2.is_dirty" +
                " from memo as t1 join memo_res as t2 on  t1.guid == t2.memo_guid where t2.is_deleted = 0 " +
                "and t2.mime like 'image/%' and t1.deleted == 0 order by order_time desc , t2.`order` asc"
    )
    fun findImageResources(): List<MemoRes>
}

/*
 * Room queries over memo_tag, a tree of tags linked by parent_id, with is_deleted and is_stick
 * flags. Most lookups skip deleted rows, while countChildren and findTagNamePath read the parent
 * links.
 */
package app.memo.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evernote.android.room.entity.BelvoRo
import com.evernote.android.room.entity.BelvoRoRelations

@Dao
interface BelvoRoDao : BaseDao<BelvoRo> {

    /**
     * Pinned tags with the given deleted flag, with the latest stick_date first.
     */
    @Query("select * from memo_tag where is_deleted =:isDelete and is_stick = 1 order by stick_date desc")
    fun findStickyTags(isDelete: Int): List<BelvoRo>?

    @Query("select * from memo_tag where tag_id = :id and is_deleted = 0 limit 1")
    fun findById(id: Long): BelvoRo?

    @Query("SELECT update_time FROM memo_tag order by update_time desc limit 1")
    fun getLatestUpdateTime(): Long

    @Query("select tag_id from memo_tag where is_deleted=0 order by create_time desc  limit :limit ")
    fun findRecentIds(limit: Int): List<Long>

    /**
     * 查找平级的标签
     */
    @Query("select * from memo_tag where parent_id = :parentId and is_deleted =:isDelete and is_stick = 0 order by create_time desc")
    fun findUnpinnedChildren(parentId: Long, isDelete: Int): List<BelvoRo>

    /**
     * 查找平级的标签
     */
    @Query("select * from memo_tag where parent_id = :parentId and is_deleted =:isDelete order by create_time asc")
    fun findChildrenAll(parentId: Long, isDelete: Int): List<BelvoRo>

    /**
     * A key of "wor" becomes like '%wor%' and matches "network"; a % or _ inside key also acts as
     * a wildcard.
     */
    @Query("select * from memo_tag where tag_name like '%' || :key || '%' and is_deleted=0 and level= :level  order by create_time desc ")
    fun searchTagsByName(key: String, level: Int): List<BelvoRoRelations>

    /**
     * 批量查找子标签数量
     */
    @Query("select parent_id as parentId,count(tag_id) as childCount from memo_tag where parent_id in(:ids) and is_deleted = 0 group by parent_id")
    fun countChildren(ids: List<Long>): List<CountResult>?

    //用递归的sql查找路径，最大深度200
    @Query(
        "WITH cte(tag_id,parent_id,tag_name,level) as ( " +
                "select t.tag_id,t.parent_id,t.tag_name,1 " +
                "from memo_tag as t where t.tag_id =:tagId " +
                "union all " +
                "select t.tag_id,t.parent_id,t.tag_name,cte.level+1 " +
                "from memo_tag as t inner join cte on t.tag_id = cte.parent_id and cte.level < 200) " +
                "select tag_name " +
                "from cte limit 2000"
    )
    /**
     * The recursive CTE starts at tagId with level 1 and follows parent_id upward, giving the
     * names of the tag and its ancestors; the level < 200 check stops a cycle from recursing
     * forever.
     */
    fun findTagNamePath(tagId: Long): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTags(tags: List<BelvoRo>)

    /**
     * Row shape for countChildren; a parent with no non-deleted children gets no row at all rather
     * than a zero count.
     */
    data class CountResult(
        val childCount: Int,
        val parentId: Long
    )
}

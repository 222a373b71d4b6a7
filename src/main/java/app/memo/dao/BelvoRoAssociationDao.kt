/*
 * Room DAO for memo_tag_association rows; it can also drop every row linked to one memo guid.
 */
package app.memo.dao

import androidx.room.Dao
import androidx.room.Query
import com.evernote.android.room.entity.BelvoRoAssociation

@Dao
interface BelvoRoAssociationDao : BaseDao<BelvoRoAssociation> {

    @Query("delete FROM memo_tag_association where memo_guid =:guid")
    fun deleteByMemoGuid(guid: String)
}

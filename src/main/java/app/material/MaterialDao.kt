/*
 * Maps Material objects to and from rows of library_data. Writes compile a statement, fill
 * parameters 1 to 22 through the shared bindMaterial helper, run it and close it; the update also
 * binds parameter 23 for its WHERE clause. Reads walk a cursor and build one Material per row. The
 * column lists in the INSERT and UPDATE must stay in step with the bind indices. queryMaterials
 * needs every column added by LibrarySchema's upgrades, or getColumnIndexOrThrow fails.
 */
package app.material

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils
import app.util.AppUtils2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.library.bean.Material
import java.util.ArrayList

object MaterialDao {
    // Binds columns 1..22 in the order used by the INSERT and UPDATE statements.
    private fun bindMaterial(sqLiteStatement: SQLiteStatement, material: Material) {
        // With a null or empty materialId the method returns before binding anything.
        if (TextUtils.isEmpty(material.materialId)) {
            return
        }
        sqLiteStatement.bindString(1, material.materialId)
        // Nullable strings go through bindNull because bindString rejects null; the same pattern
        // repeats for every nullable column below.
        if (material.name == null) {
            sqLiteStatement.bindNull(2)
        } else {
            sqLiteStatement.bindString(2, material.name)
        }
        if (material.resourceHash == null) {
            sqLiteStatement.bindNull(3)
        } else {
            sqLiteStatement.bindString(3, material.resourceHash)
        }
        sqLiteStatement.bindLong(4, material.resourceSize)
        if(material.localFilePath == null){
            sqLiteStatement.bindNull(5)
        } else {
            sqLiteStatement.bindString(5, material.localFilePath)
        }
        // Booleans are stored as 1 or 0, and queryMaterials reads them back by comparing with 1,
        // so any other stored value reads as false.
        sqLiteStatement.bindLong(6, if (material.hasLocalFile) 1 else 0L)
        sqLiteStatement.bindLong(7, material.audioLength)
        if (material.mime == null) {
            sqLiteStatement.bindNull(8)
        } else {
            sqLiteStatement.bindString(8, material.mime)
        }
        if (material.extension == null) {
            sqLiteStatement.bindNull(9)
        } else {
            sqLiteStatement.bindString(9, material.extension)
        }
        sqLiteStatement.bindLong(10, material.createTime)
        sqLiteStatement.bindLong(11, material.updateTime)
        sqLiteStatement.bindLong(12, if (material.dirty) 1 else 0L)
        sqLiteStatement.bindLong(13, if (material.hasDirtyFile) 1 else 0L)
        sqLiteStatement.bindLong(14, material.syncTime)
        // Int fields are widened with toLong because SQLiteStatement binds integers only as long.
        sqLiteStatement.bindLong(15, material.syncState.toLong())
        sqLiteStatement.bindLong(16, if (material.active) 1 else 0L)
        if (material.accountId == null) {
            sqLiteStatement.bindNull(17)
        } else {
            sqLiteStatement.bindString(17, material.accountId)
        }
        sqLiteStatement.bindLong(18, material.translateState.toLong())
        sqLiteStatement.bindLong(19, material.source.toLong())
        sqLiteStatement.bindLong(20, material.transferType.toLong())
        if (material.mark == null) {
            sqLiteStatement.bindNull(21)
        } else {
            val marks = material.mark
            // marks is stored as a JSON array, for example a list of 3 and 7 becomes "[3,7]",
            // which queryMaterials parses back into an ArrayList<Long>.
            sqLiteStatement.bindString(21, Gson().toJson(marks))
        }
        if(material.localCoverImagePath == null){
            sqLiteStatement.bindNull(22)
        } else {
            sqLiteStatement.bindString(22, material.localCoverImagePath)
        }
    }

    fun queryMaterials(cursor: Cursor?): ArrayList<Material> {
        // The cursor must be non-null, since !! throws otherwise; the list is presized to the
        // cursor's row count.
        val materials: ArrayList<Material> = ArrayList<Material>(cursor!!.count)
        // use closes the cursor when reading ends, even on an exception, so the caller cannot read
        // from it afterwards.
        cursor!!.use { cursor ->
            val guidIndex: Int = cursor.getColumnIndexOrThrow("guid")
            val nameIndex: Int = cursor.getColumnIndexOrThrow("name")
            val resourceHashIndex: Int = cursor.getColumnIndexOrThrow("resource_hash")
            val resourceSizeIndex: Int = cursor.getColumnIndexOrThrow("resource_size")
            val localFilePathIndex: Int = cursor.getColumnIndexOrThrow("local_file_path")
            val hasLocalFileIndex: Int = cursor.getColumnIndexOrThrow("has_local_file")
            val audioLengthIndex: Int = cursor.getColumnIndexOrThrow("audio_length")
            val mimeIndex: Int = cursor.getColumnIndexOrThrow("mime")
            val extensionIndex: Int = cursor.getColumnIndexOrThrow("extension")
            val createTimeIndex: Int = cursor.getColumnIndexOrThrow("create_time")
            val updateTimeIndex: Int = cursor.getColumnIndexOrThrow("update_time")
            val dirtyIndex: Int = cursor.getColumnIndexOrThrow("dirty")
            val hasDirtyFileIndex: Int = cursor.getColumnIndexOrThrow("has_dirty_file")
            val syncTimeIndex: Int = cursor.getColumnIndexOrThrow("sync_time")
            val syncStateIndex: Int = cursor.getColumnIndexOrThrow("sync_state")
            val activeIndex: Int = cursor.getColumnIndexOrThrow("active")
            val accountIdIndex: Int = cursor.getColumnIndexOrThrow("account_id")
            val textIndex: Int = cursor.getColumnIndexOrThrow("text")
            val markIndex: Int = cursor.getColumnIndexOrThrow("marks")
            val sourceIndex: Int = cursor.getColumnIndexOrThrow("from_")
            val transferTypeIndex: Int = cursor.getColumnIndexOrThrow("TRANSFER_TYPE")
            val translateStateIndex: Int = cursor.getColumnIndexOrThrow("translate_state")
            val localTypeIndex: Int = cursor.getColumnIndexOrThrow("LOCAL_TYPE")
            val localCoverImageIndex: Int = cursor.getColumnIndexOrThrow("local_cover_image")
            while (cursor.moveToNext()) {
                val material = Material()
                material.materialId = cursor.getString(guidIndex)
                material.name = cursor.getString(nameIndex)
                material.resourceHash = cursor.getString(resourceHashIndex)
                material.resourceSize = cursor.getLong(resourceSizeIndex)
                material.localFilePath = cursor.getString(localFilePathIndex)
                material.hasLocalFile = cursor.getInt(hasLocalFileIndex) == 1
                material.audioLength = cursor.getLong(audioLengthIndex)
                material.mime = cursor.getString(mimeIndex)
                material.extension = cursor.getString(extensionIndex)
                material.createTime = cursor.getLong(createTimeIndex)
                material.updateTime = cursor.getLong(updateTimeIndex)
                material.dirty = cursor.getInt(dirtyIndex) == 1
                material.hasDirtyFile = cursor.getInt(hasDirtyFileIndex) == 1
                // clientUpdateTime has no column of its own and always starts equal to the stored
                // update_time.
                material.clientUpdateTime = material.updateTime
                material.syncTime = cursor.getLong(syncTimeIndex)
                material.syncState = cursor.getInt(syncStateIndex)
                material.active = cursor.getInt(activeIndex) == 1
                material.accountId = cursor.getString(accountIdIndex)
                // Any exception while reading text is swallowed, leaving content as the new
                // Material has it.
                try {
                    material.content = cursor.getString(textIndex)
                } catch (unused: Exception) {
                }

                material.source = cursor.getInt(sourceIndex)
                // Falls back to an empty list when the marks column is missing, null or not valid JSON.
                var marksRead = false
                try {
                    val markJson: String? = cursor.getString(markIndex)
                    if (markJson != null) {
                        try {
                            val gson = Gson()
                            // The TypeToken carries the generic element type so that Gson yields
                            // Long elements rather than Double.
                            var type = object : TypeToken<ArrayList<Long?>?>() {

                            }.type
                            material.mark = gson.fromJson<Any>(markJson, type) as ArrayList<Long>?
                            marksRead = true
                        } catch (unused: Exception) {
                        }
                    }
                } catch (unused: Exception) {
                }

                if (!marksRead) {
                    material.mark = ArrayList()
                }
                material.translateState = cursor.getInt(translateStateIndex)
                material.transferType = cursor.getInt(transferTypeIndex)
                material.localType = cursor.getInt(localTypeIndex)
                // mime is overwritten with what AppUtils2.getMimeType returns for the extension
                // and the stored mime, so the object's value can differ from the row's.
                material.mime =
                    AppUtils2.getMimeType(material.extension, material.mime)

                material.localCoverImagePath = cursor.getString(localCoverImageIndex)

                // Rows with a null or empty guid are read but dropped, so the result can be
                // shorter than the cursor's count.
                if (!TextUtils.isEmpty(material.materialId)) {
                    materials.add(material)
                }
            }
        }
        return materials
    }

    fun insertMaterial(sqLiteDatabase: SQLiteDatabase, material: Material): Long {
        // INSERT OR REPLACE deletes any row with the same guid before inserting. Columns not
        // listed here, text and LOCAL_TYPE, therefore fall back to their defaults on that row.
        val sqLiteStatement: SQLiteStatement = sqLiteDatabase.compileStatement("INSERT OR REPLACE INTO library_data (guid, name, resource_hash, resource_size, local_file_path, has_local_file, audio_length, mime, extension, create_time, update_time, dirty, has_dirty_file, sync_time, sync_state, active, account_id, translate_state, from_, TRANSFER_TYPE, marks, local_cover_image)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
        bindMaterial(sqLiteStatement, material)
        // Returns the new row id, or -1 when the insert fails; use closes the statement either
        // way.
        return sqLiteStatement.use { it.executeInsert() }
    }

    fun updateMaterial(sqLiteDatabase: SQLiteDatabase, material: Material): Int {
        // Parameter 23 is the WHERE key. SET also assigns guid from parameter 1, the same
        // materialId, so the key stays the same. OR ABORT undoes only this statement on a
        // constraint conflict.
        val sqLiteStatement: SQLiteStatement = sqLiteDatabase.compileStatement("UPDATE OR ABORT library_data SET `guid` = ?,`name` = ?,`resource_hash` = ?,`resource_size` = ?,`local_file_path` = ?,`has_local_file` = ?,`audio_length` = ?,`mime` = ?,`extension` = ?,`create_time` = ?,`update_time` = ?,`dirty` = ?,`has_dirty_file` = ?,`sync_time` = ?,`sync_state` = ?,`active` = ?,`account_id` = ? , `translate_state` =?, `from_` =?,`TRANSFER_TYPE` = ?, `marks` = ? ,`local_cover_image` = ? WHERE `guid` = ?")
        bindMaterial(sqLiteStatement, material)
        if (material.materialId == null) {
            sqLiteStatement.bindNull(23)
        } else {
            sqLiteStatement.bindString(23, material.materialId)
        }
        // Returns the number of rows changed, which is 0 when no row has that guid.
        return sqLiteStatement.use { it.executeUpdateDelete() }
    }

    fun normalizeMime(sqLiteDatabase: SQLiteDatabase, mime: String): Int {
        // Every row whose mime equals the given one is marked dirty. For example, "mp3" turns each row
        // with mime "mp3" into "audio/mpeg" with dirty = 1.
        val sqLiteStatement: SQLiteStatement = sqLiteDatabase.compileStatement("UPDATE OR ABORT library_data SET `mime` = ?, `dirty` = ? WHERE `mime` = ?")
        if (mime == "mp3") {
            sqLiteStatement.bindString(1, "audio/mpeg")
            sqLiteStatement.bindLong(2, 1)
            sqLiteStatement.bindString(3, "mp3")
        } else if (mime == "wav") {
            sqLiteStatement.bindString(1, "audio/wav")
            sqLiteStatement.bindLong(2, 1)
            sqLiteStatement.bindString(3, "wav")
        } else {
            // For any other value the new mime equals the old one, so the only change is dirty = 1
            // on the matching rows.
            sqLiteStatement.bindString(1, mime)
            sqLiteStatement.bindLong(2, 1)
            sqLiteStatement.bindString(3, mime)
        }
        // Returns how many rows matched and were rewritten; use closes the statement afterwards.
        return sqLiteStatement.use { it.executeUpdateDelete() }
    }
}

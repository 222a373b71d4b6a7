/*
 * Generic Room write operations shared by the DAO interfaces. Inserts and updates replace a
 * conflicting row rather than failing, and delete matches rows by primary key.
 */
package app.memo.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<in T> {


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entities: T)

    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<T>)

    
    @Delete
    fun delete(vararg entities: T)

    
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: T)

}

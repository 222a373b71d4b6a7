package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase

/**
 * The business sync state that an account keeps in its usn_state table.
 */
interface UsnStateDao {
    fun setBackfillingBusiness(backFilling: Boolean)

    fun getInitialUpdateCount(): Int

    fun isBackfillingBusiness(): Boolean

    fun isBusinessSynced(): Boolean

    fun setInitialUpdateCount(updateCount: Int)

    fun createDefaults(database: SQLiteDatabase)
}

package material.cache

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * One open helper per database file of the material cache, with the tables MaterialManager writes
 * and reads: the materials of each type and the list version last synced per type.
 */
object DatabaseHelperProvider {

    private val helpers = HashMap<String, SQLiteOpenHelper>()

    @Synchronized
    fun get(context: Context, name: String): SQLiteOpenHelper =
            helpers.getOrPut(name) { MaterialDatabaseHelper(context.applicationContext, name) }

    private class MaterialDatabaseHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE material_table (_id INTEGER PRIMARY KEY, title TEXT, type INTEGER, price INTEGER, " +
                    "description TEXT, thumbnailUrl TEXT, usingLimit INTEGER, content TEXT, materialSource INTEGER, " +
                    "version TEXT, productCode TEXT, status INTEGER, purchaseType INTEGER, serviceLevel INTEGER, " +
                    "assetFormat TEXT, publishId INTEGER, materialCode TEXT, userLimitMap TEXT, extra TEXT, " +
                    "hasPurchase INTEGER DEFAULT 0)")
            db.execSQL("CREATE TABLE material_list_version_table (material_type INTEGER PRIMARY KEY, material_list_version TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}

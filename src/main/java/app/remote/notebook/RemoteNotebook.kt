/*
 * Holds one remote notebook record and builds it from a database cursor row. The secondary
 * constructor reads every column by name from the cursor's current row and passes the values by
 * position to the primary constructor. The companion's converter wraps that constructor so callers
 * can turn rows into notebooks. The cursor must already sit on a row, because nothing here moves
 * it.
 */
package app.remote.notebook

import android.database.Cursor
import converter.CursorConverter
import types.NotificationLevel

/**
 * Every parameter defaults to null, or to NONE for subscriptionSettings, so code can build partial
 * notebooks. The cursor constructor, however, fills all of them by position, so reordering or
 * inserting parameters here silently shifts which column fills which field; for example, the
 * share_key column lands in sharedNotebookGlobalId only because it is the sixth argument. Flags
 * read from the cursor become true only when the stored integer is exactly 1, so 0, 2 or any other
 * value gives false, and these flags are never null on cursor-built instances.
 * subscriptionSettings falls back to NONE when NotificationLevel.fromValue returns null for the
 * stored integer. As a data class, its equality, hashCode and copy cover all these parameters,
 * including the var ones callers may change later, so changing a notebook held in a hash set
 * changes its hash.
 */
data class RemoteNotebook(var guid : String? = null, val usn : Int? = null, var shareName : String? = null,
                          val userName : String? = null, val shardId : String? = null,
                          val sharedNotebookGlobalId : String? = null, val uri : String? = null,
                          val uploaded : Long? = null, val syncMode : Int? = null,
                          var notebookGuid : String? = null, val noteStoreUrl : String? = null,
                          val webPrefixUrl : String? = null, var stack : String? = null,
                          val dirty : Boolean? = null, var permissions : Int? = null,
                          val businessId : Int? = null,
                          var subscriptionSettings : NotificationLevel = NotificationLevel.NONE,
                          val areSubscriptionSettingsDirty : Boolean? = null,
                          val shareId : Int? = null, val userId : Int? = null,
                          var needsCatchUp : Boolean? = null, val noteCount : Int? = null,
                          val nbOrder : Long? = null, var linkedUpdateCount : Int? = null,
                          var contact : String? = null, val userLastUpdated : Int? = null,
                          var publishedToBusiness : Boolean? = null, val shareNameDirty : Boolean? = null,
                          val stackDirty : Boolean? = null, val downloaded : Boolean? = null,
                          val nameStringGroup : String? = null, val nameNumVal : Int? = null,
                          val stackStringGroup : String? = null, val stackNumVal : Int? = null,
                          val remoteSource : Int? = null, var notebookUsn : Int? = null,
                          var serviceUpdated : Long? = null, var serviceCreated : Long? = null) {
    // CURSOR_CONVERTER passes each cursor it receives to the cursor constructor, producing one
    // RemoteNotebook for the current row. @JvmField exposes it to Java as a plain static field
    // rather than through a companion getter.
    companion object {
        /**
         * Converts a cursor row into a RemoteNotebook
         */
        @JvmField
        val CURSOR_CONVERTER = CursorConverter { RemoteNotebook(it) }
    }

    /**
     * Reads a notebook from the current row of the cursor, looking up each column by name
     * @param cursor cursor to read notebook from
     */
    constructor(cursor : Cursor) : this(
            cursor.getString(cursor.getColumnIndex("guid")),
            cursor.getNullableInt("usn"),
            cursor.getString(cursor.getColumnIndex("share_name")),
            cursor.getString(cursor.getColumnIndex("user_name")),
            cursor.getString(cursor.getColumnIndex("shard_id")),
            cursor.getString(cursor.getColumnIndex("share_key")),
            cursor.getString(cursor.getColumnIndex("uri")),
            cursor.getLong(cursor.getColumnIndex("uploaded")),
            cursor.getNullableInt("sync_mode"),
            cursor.getString(cursor.getColumnIndex("notebook_guid")),
            cursor.getString(cursor.getColumnIndex("notestore_url")),
            cursor.getString(cursor.getColumnIndex("web_prefix_url")),
            cursor.getString(cursor.getColumnIndex("stack")),
            cursor.getInt(cursor.getColumnIndex("dirty")) == 1,
            cursor.getNullableInt("permissions"),
            cursor.getNullableInt("business_id"),
            NotificationLevel.fromValue(cursor.getInt(cursor.getColumnIndex("subscription_settings"))) ?:
                    NotificationLevel.NONE,
            cursor.getInt(cursor.getColumnIndex(
                    "are_subscription_settings_dirty")) == 1,
            cursor.getNullableInt("share_id"),
            cursor.getNullableInt("user_id"),
            cursor.getInt(cursor.getColumnIndex("needs_catch_up")) == 1,
            cursor.getNullableInt("note_count"),
            cursor.getLong(cursor.getColumnIndex("nb_order")),
            cursor.getNullableInt("linked_update_count"),
            cursor.getString(cursor.getColumnIndex("contact")),
            cursor.getNullableInt("user_last_updated"),
            cursor.getInt(cursor.getColumnIndex("published_to_business")) == 1,
            cursor.getInt(cursor.getColumnIndex("share_name_dirty")) == 1,
            cursor.getInt(cursor.getColumnIndex("stack_dirty")) == 1,
            cursor.getInt(cursor.getColumnIndex("downloaded")) == 1,
            cursor.getString(cursor.getColumnIndex("name_string_group")),
            cursor.getNullableInt("name_num_val"),
            cursor.getString(cursor.getColumnIndex("stack_string_group")),
            cursor.getNullableInt("stack_num_val"),
            cursor.getNullableInt("remote_source"),
            cursor.getNullableInt("notebook_usn"),
            cursor.getLong(cursor.getColumnIndex("service_updated")),
            cursor.getLong(cursor.getColumnIndex("service_created")))
}

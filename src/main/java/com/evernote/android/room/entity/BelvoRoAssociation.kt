/*
 * Links a memo guid to a tag by id and name, one row per link in memo_tag_association, and parcels
 * those three fields in a fixed order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The three-column primary key allows one row per guid/id/name combination. The tag_name index
 * covers lookups by name alone.
 */
@Entity(tableName = "memo_tag_association", primaryKeys = ["memo_guid", "tag_id", "tag_name"],
        indices = [Index(name = "tag_name_index", value = ["tag_name"])])
data class BelvoRoAssociation(@ColumnInfo(name = "memo_guid") val memoGuid: String,
                              @ColumnInfo(name = "tag_id") val tagId: Long,
                              @ColumnInfo(name = "tag_name") val tagName: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = BelvoRoAssociationCreator()
    }

    class BelvoRoAssociationCreator : Parcelable.Creator<BelvoRoAssociation> {
        /**
         * Reads the fields in the same order writeToParcel writes them: string, long, string.
         */
        override fun createFromParcel(source: Parcel): BelvoRoAssociation =
                BelvoRoAssociation(source.readString()!!, source.readLong(), source.readString()!!)
        /**
         * Because this is a data class, equals and hashCode cover all three constructor fields.
         */
        override fun newArray(size: Int): Array<BelvoRoAssociation?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(memoGuid)
        dest.writeLong(tagId)
        dest.writeString(tagName)
    }
}

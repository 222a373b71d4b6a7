/*
 * Room entity for a snippets_table row keyed by note guid, which can also travel through a Parcel.
 * writeToParcel and SnippetCreator must keep the same field order. The boolean is sent as 1 or 0,
 * and the nullable bitmask as a presence flag followed by its value only when it is present.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "snippets_table")
data class Snippet(

    @PrimaryKey
    @ColumnInfo(name = "note_guid")
    val noteGuid: String,

    val usn: Int,

    @ColumnInfo(name = "mime_type")
    val mimeType: String?,

    @ColumnInfo(name = "res_count")
    val resourceCount: Int,

    @ColumnInfo(name = "has_multiple_mime_types")
    val hasMultipleMimeTypes: Boolean,

    @ColumnInfo(name = "snippet")
    val content: String?,

    @ColumnInfo(name = "res_guid")
    val resourceGuid: String?,

    @ColumnInfo(name = "bit_mask")
    val bitmask: Int?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(noteGuid)
        dest.writeInt(usn)
        dest.writeString(mimeType)
        dest.writeInt(resourceCount)
        dest.writeInt(if (hasMultipleMimeTypes) {
            1
        } else {
            0
        })
        dest.writeString(content)
        dest.writeString(resourceGuid)
        // The inner writeInt(1) runs while the argument is being evaluated, so a non-null bitmask
        // of 0 writes 1 then 0. A null bitmask writes a single 0.
        dest.writeInt(if (bitmask != null) {
            dest.writeInt(1)
            bitmask
        } else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Snippet> = SnippetCreator()
    }

    class SnippetCreator : Parcelable.Creator<Snippet> {
        /**
         * Reads the fields in write order; a null note guid in the parcel throws here.
         */
        override fun createFromParcel(source: Parcel): Snippet =
            Snippet(
                source.readString()!!,
                source.readInt(),
                source.readString(),
                source.readInt(),
                source.readInt() != 0,
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null
            )

        override fun newArray(size: Int): Array<Snippet?> = arrayOfNulls(size)
    }
}

/*
 * Pairs one memo with the resource rows that point at it, as filled by Room queries; its parcel
 * form carries only a presence marker.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation

@Keep
class MemoRelation() : Parcelable {
    /**
     * Room fills this with every MemoRes row whose memo_guid equals the embedded memo's guid.
     */
    @Relation(
            entity = MemoRes::class,
            entityColumn = "memo_guid",
            parentColumn = "guid"
    )
    var resources: List<MemoRes>? = null

    @Embedded
    lateinit var memo: Memo


        @Ignore
        var referenceMemoRelation: MemoRelation? = null

        @Ignore
        var entity: EntityData? = null


    override fun describeContents(): Int = 0
    /**
     * Only the marker 1 is written, so createFromParcel returns a fresh MemoRelation with
     * resources null and memo not initialized.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

       companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemoRelation> = MemoRelationCreator()
    }

    class MemoRelationCreator : Parcelable.Creator<MemoRelation> {
        override fun createFromParcel(source: Parcel): MemoRelation? = if (source.readInt() == 0) null else MemoRelation()


        override fun newArray(size: Int): Array<MemoRelation?> {
            return arrayOfNulls<MemoRelation>(size)
        }

    }


}

/*
 * Tag with an id, a stick flag and a name that can be passed through a Parcel.
 */
package com.obnevio.lightnote.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class JourneyTag(
    var tagId: Long = 0,
    var isStick: Int = 0,
    var tagName: String = ""

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the read order in createFromParcel: long, int, then string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(tagId)
        parcel.writeInt(isStick)
        parcel.writeString(tagName)
    }

    class JourneyTagCreator : Parcelable.Creator<JourneyTag> {
        override fun createFromParcel(source: Parcel): JourneyTag {
            // The non-null assertion throws if the parcel holds a null name.
            return JourneyTag(source.readLong(),source.readInt(), source.readString()!!)
        }

        override fun newArray(size: Int): Array<JourneyTag?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JourneyTag> = JourneyTagCreator()
    }


}

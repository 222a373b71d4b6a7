/*
 * Parcelable holder for an optional tag name used as a filter condition, written and read as one
 * nullable string.
 */
package com.obnevio.lightnote.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 过滤条件的操作对象
 */
data class FilterParam(val tagName: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tagName)
    }

    override fun describeContents(): Int {
        return 0
    }

    class FilterParamCreator : Parcelable.Creator<FilterParam> {
        /**
         * readString gives back null when null was written, so an absent tagName survives the
         * round trip.
         */
        override fun createFromParcel(source: Parcel) = FilterParam(source.readString())

        override fun newArray(size: Int): Array<FilterParam?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterParam> = FilterParamCreator()
    }

}

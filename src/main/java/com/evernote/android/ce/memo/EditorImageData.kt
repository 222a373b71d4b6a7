/*
 * Pairs an image id with its URL so the value can travel both as JSON through a generated Moshi
 * adapter and through an Android Parcel. writeToParcel and EditorImageCreator must agree on field
 * order, because the Parcel stores no names.
 */
package com.evernote.android.ce.memo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class EditorImageData(
    val id: String,
    val url: String
) : MemoEvent(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditorImageData> = EditorImageCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(url)
        }
    }

    class EditorImageCreator : Parcelable.Creator<EditorImageData> {

        /**
         * Reads id and then url, the order writeToParcel wrote them; a null string in either slot
         * throws a NullPointerException.
         */
        override fun createFromParcel(source: Parcel): EditorImageData {
            return EditorImageData(
                source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EditorImageData?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Carries one editor tag as an id and its text, with the same Parcel handling as EditorImageData.
 * It is a plain class rather than a data class, so it has no value-based equality, and it is not a
 * MemoEvent.
 */
package com.evernote.android.ce.memo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class EditorTagData(
    val id: String,
    val content: String,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditorTagData> = EditorTagCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(content)
        }
    }

    class EditorTagCreator : Parcelable.Creator<EditorTagData> {
        /**
         * Reads id and then content, the order writeToParcel wrote them, and throws a
         * NullPointerException if either slot holds null.
         */
        override fun createFromParcel(source: Parcel): EditorTagData {
            return EditorTagData(
                source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EditorTagData?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds a category's name, remote icon URL and local icon string. It is read from JSON, where the
 * name may arrive under "name" or "label", and passed between components as a Parcelable.
 * writeToParcel and EntityCategoryCreator must keep the same field order.
 */
package com.obnevio.lightnote.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class EntityCategoryBean(
    /**
     * 名称
     */
    @field:SerializedName(value = "name", alternate = ["label"])
    var name: String = "",

    /**
     * url字段
     */
    var iconUrl: String = "",

    /**
     * 本地 icon
     */
    var icon: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    class EntityCategoryCreator : Parcelable.Creator<EntityCategoryBean> {
        override fun createFromParcel(parcel: Parcel): EntityCategoryBean {
            // Reads the three strings back in the same order writeToParcel wrote them: name,
            // iconUrl, icon.
            return EntityCategoryBean(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<EntityCategoryBean?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EntityCategoryBean> = EntityCategoryCreator()
    }

}

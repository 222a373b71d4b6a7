/*
 * Holds the texts, drawable resource ids and colours for one paywall screen and carries them
 * between components inside a Bundle as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order. Nullable Ints use writeValue and readValue so that
 * null survives the round trip. CREATOR, exposed as a static field, rebuilds instances through
 * ParcelCreator. otherWaySpannableString is not written, so a rebuilt copy always has it null.
 */
package com.obnevio.ai.paywall.model

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming the class, so the CREATOR lookup still finds
 * it.
 */
@Keep
open class CommonPayWall private constructor(
    var offerCode: String? = null,
    var logoResId: Int? = null,
    var btnLogoResId: Int? = null,
    var title: String? = null,
    var btnTitle: String? = null,
    var btnDesc: String? = null,
    var desc: String? = null,
    var byOtherWay: String? = null,
    var byOtherWayColor: Int? = null,
    var detail: String? = null,
    var btnBgColor: Int? = null,
    var btnTitleColor: Int? = null,
    var btnDescColor: Int? = null,
    var otherWaySpannableString: SpannableString? = null,
    var extra: String? = null
) :
    Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes; changing the order on one side only would,
     * for example, put the button title into title.
     */
    constructor(parcel: Parcel) : this() {
        offerCode = parcel.readString()
        // readValue yields a boxed Integer or null; the safe cast turns any other type into null
        // instead of throwing.
        logoResId = parcel.readValue(Int::class.java.classLoader) as? Int
        btnLogoResId = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        btnTitle = parcel.readString()
        btnDesc = parcel.readString()
        desc = parcel.readString()
        byOtherWay = parcel.readString()
        byOtherWayColor = parcel.readValue(Int::class.java.classLoader) as? Int
        detail = parcel.readString()
        btnBgColor = parcel.readValue(Int::class.java.classLoader) as? Int
        btnTitleColor = parcel.readValue(Int::class.java.classLoader) as? Int
        btnDescColor = parcel.readValue(Int::class.java.classLoader) as? Int
        extra = parcel.readString()
    }

    constructor(builder: Builder) : this() {
        throw NullPointerException()
    }

    /**
     * [CommonPayWall]构建类
     */
    class Builder {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(offerCode)
        // writeValue records a type tag, so a null Int comes back as null rather than 0.
        parcel.writeValue(logoResId)
        parcel.writeValue(btnLogoResId)
        parcel.writeString(title)
        parcel.writeString(btnTitle)
        parcel.writeString(btnDesc)
        parcel.writeString(desc)
        parcel.writeString(byOtherWay)
        parcel.writeValue(byOtherWayColor)
        parcel.writeString(detail)
        parcel.writeValue(btnBgColor)
        parcel.writeValue(btnTitleColor)
        parcel.writeValue(btnDescColor)
        parcel.writeString(extra)
    }

    /**
     * Returns 0 because no file descriptors are among the written fields.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * offerCode and otherWaySpannableString are not included in this text.
     */
    override fun toString(): String {
        return "CommonPayWall(logoResId=$logoResId, btnLogResId=$btnLogoResId, " +
                "title=$title, btnTitle=$btnTitle, btnDesc=$btnDesc, " +
                "desc=$desc, byOtherWay=$byOtherWay, byOtherWayColor=$byOtherWayColor, detail=$detail, " +
                "btnBgColor=$btnBgColor, " +
                "btnTitleColor=${btnTitleColor}, " +
                "btnDescColor=${btnDescColor}, " +
                "extra=${extra})"
    }

    companion object {
        /**
         * JvmField turns CREATOR into a public static field on CommonPayWall, which is where
         * Parcelable unmarshalling looks for it.
         */
        @JvmField
        val CREATOR: ParcelCreator = ParcelCreator()

    }

    class ParcelCreator : Parcelable.Creator<CommonPayWall> {
        override fun createFromParcel(parcel: Parcel): CommonPayWall {
            return CommonPayWall(parcel)
        }

        /**
         * Every slot starts as null and is filled by the caller.
         */
        override fun newArray(size: Int): Array<CommonPayWall?> {
            return arrayOfNulls(size)
        }
    }
}

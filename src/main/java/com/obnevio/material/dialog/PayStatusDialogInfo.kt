/*
 * Carries the optional text, colour and resource values that CommonPayResultDialog copies into its
 * views, with null meaning "leave the layout's default". The nested Builder collects values
 * through chained setters and build() passes them to the constructor. The object is written to and
 * read from a Parcel field by field in a fixed order, so it can travel in fragment arguments.
 */
package com.obnevio.material.dialog

import android.os.Parcel
import android.os.Parcelable

/**
 * The parameter order here, in writeToParcel and in createFromParcel must stay the same. Adding,
 * removing or reordering a field means changing all three places together.
 */
data class PayStatusDialogInfo(
        private val title: String?,
        private val desc: String?,
        private val notice: String?,
        private val closeBtnResId: Int?,
        private val logoResID: Int?,
        private val titleColor: Int?,
        private val descColor: Int?,
        private val noticeColor: Int?,
        private val bottomBtnColor: Int?,
        private val bottomBtnText: String?,
        private val bottomBtnTextColor: Int?,
        private val background: Int?,
        private val pageTitle: String?,
        private val backgroundColor: Int?

) : Parcelable {

    /**
     * The getters return the private constructor values unchanged, and each may be null.
     */
    fun getBackground(): Int? {
        return background
    }

    fun getBackgroundColor(): Int? {
        return backgroundColor
    }

    fun getBottomBtnColor(): Int? {
        return bottomBtnColor
    }

    fun getBottomBtnText(): String? {
        return bottomBtnText
    }

    fun getBottomBtnTextColor(): Int? {
        return bottomBtnTextColor
    }

    fun getCloseBtnResId(): Int? {
        return closeBtnResId
    }

    fun getDesc(): String? {
        return desc
    }

    fun getDescColor(): Int? {
        return descColor
    }

    fun getLogoResID(): Int? {
        return logoResID
    }

    fun getNotice(): String? {
        return notice
    }

    fun getPageTitle(): String? {
        return pageTitle
    }

    fun getTitle(): String? {
        return title
    }

    fun getTitleColor(): Int? {
        return titleColor
    }

    /**
     * Every property has a private setter, so values enter only through the chained setters below.
     * A property that is never set stays null.
     */
    class Builder {
        var title: String? = null
            private set
        var desc: String? = null
            private set
        var notice: String? = null
            private set
        var closeBtnResId: Int? = null
            private set
        var logoResID: Int? = null
            private set
        var titleColor: Int? = null
            private set
        var descColor: Int? = null
            private set
        var bottomBtnColor: Int? = null
            private set
        var bottomBtnText: String? = null
            private set
        var bottomBtnTextColor: Int? = null
            private set
        var background: Int? = null
            private set
        var pageTitle: String? = null
            private set
        var backgroundColor: Int? = null
            private set

        // The builder offers no notice color, so it is always passed as null
        fun build(): PayStatusDialogInfo {
            return PayStatusDialogInfo(title, desc, notice, closeBtnResId,
                logoResID, titleColor, descColor, null, bottomBtnColor,
                bottomBtnText, bottomBtnTextColor, background, pageTitle, backgroundColor)
        }
        /**
         * Each setter takes a non-null value, stores it and returns this same Builder, so calls
         * can be chained, as in Builder().setTitle(t).setDesc(d).build().
         */
        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }
        fun setDesc(desc: String): Builder {
            this.desc = desc
            return this
        }
        fun setNotice(notice: String): Builder {
            this.notice = notice
            return this
        }
        fun setCloseBtnResId(closeBtnResId: Int): Builder {
            this.closeBtnResId = closeBtnResId
            return this
        }
        fun setLogoResID(logoResID: Int): Builder {
            this.logoResID = logoResID
            return this
        }
        fun setTitleColor(titleColor: Int): Builder {
            this.titleColor = titleColor
            return this
        }
        fun setDescColor(descColor: Int): Builder {
            this.descColor = descColor
            return this
        }
        fun setBottomBtnColor(bottomBtnColor: Int): Builder {
            this.bottomBtnColor = bottomBtnColor
            return this
        }
        fun setBottomBtnText(bottomBtnText: String): Builder {
            this.bottomBtnText = bottomBtnText
            return this
        }
        fun setBottomBtnTextColor(bottomBtnTextColor: Int): Builder {
            this.bottomBtnTextColor = bottomBtnTextColor
            return this
        }
        fun setBackground(background: Int): Builder {
            this.background = background
            return this
        }
        fun setPageTitle(pageTitle: String): Builder {
            this.pageTitle = pageTitle
            return this
        }
        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }
    }

    /**
     * writeString is used for String? and writeValue for Int?. writeValue records a type tag, so a
     * null field survives the trip. For example, a null logoResID is read back as null rather than
     * 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(notice)
        parcel.writeValue(closeBtnResId)
        parcel.writeValue(logoResID)
        parcel.writeValue(titleColor)
        parcel.writeValue(descColor)
        parcel.writeValue(noticeColor)
        parcel.writeValue(bottomBtnColor)
        parcel.writeString(bottomBtnText)
        parcel.writeValue(bottomBtnTextColor)
        parcel.writeValue(background)
        parcel.writeString(pageTitle)
        parcel.writeValue(backgroundColor)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayStatusDialogInfo> {
        /**
         * Reads the fields in the same order as writeToParcel. The "as? Int" cast turns a stored
         * null, or any non-Int value, into null.
         */
        override fun createFromParcel(parcel: Parcel): PayStatusDialogInfo {
            return PayStatusDialogInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            )
        }

        /**
         * Required by Parcelable.Creator. Returns an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<PayStatusDialogInfo?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Maps one row of memo_res, which belongs to a Memo row through memo_guid, and moves it across
 * processes as a Parcelable. A cascading foreign key deletes the rows when their Memo row is
 * deleted. voiceTransStatus holds one of four status codes defined as constants, and two getters
 * test it. MemoResBuilder fills the usual fields and fixes the rest to defaults before calling the
 * constructor. equals, hashCode and toString each cover all seventeen constructor fields.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The CASCADE rule removes these rows when the Memo row whose guid matches memo_guid is deleted.
 * guid is the primary key and also has its own index.
 */
@Entity(tableName = "memo_res", foreignKeys = [ForeignKey(entity = Memo::class, parentColumns = ["guid"], childColumns = ["memo_guid"], onDelete = ForeignKey.CASCADE)], indices = [Index("guid"), Index("memo_guid")])
class MemoRes(@PrimaryKey var guid: String,
              @ColumnInfo(name = "memo_guid") var memoGuid: String,
              @SerializedName("created") @ColumnInfo(name = "create_time") var createTime: Long,
              @ColumnInfo(name = "hash") var hash: String?,
              @ColumnInfo(name = "thumbnail_hash") var thumbnailHash: String?,
              @ColumnInfo(name = "order") var order: Int,
              @ColumnInfo(name = "mime") var mime: String,
              @ColumnInfo(name = "extension") var extension: String,
              @ColumnInfo(name = "size") var size: Long,
              @ColumnInfo(name = "thumbnail_size") var thumbnailSize: Long,
              @ColumnInfo(name = "width") var width: Int,
              @ColumnInfo(name = "height") var height: Int,
              @ColumnInfo(name = "duration") var duration: Long,
              @ColumnInfo(name = "voice_text") var voiceText: String?,
              // 0 未开始，1 执行中，2 已完成，3 失败
              @ColumnInfo(name = "voice_trans_status") var voiceTransStatus: Int,
              @ColumnInfo(name = "is_deleted") var isDeleted: Boolean,
              @Transient @ColumnInfo(name = "is_dirty") var isDirty: Boolean) : Parcelable {

    /**
     * These getters have no backing field, so Room does not map them to columns. Each read checks
     * the current voiceTransStatus.
     */
    val isTransFailed get() = voiceTransStatus == TransStatus_TransFail
    val isTranslating get() = voiceTransStatus == TransStatus_Translating

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = MemoResCreator()

        /**
         * These are the four codes stored in voice_trans_status. The builder always starts at
         * TransStatus_NotStart.
         */
        const val TransStatus_NotStart = 0
        const val TransStatus_Translating = 1
        const val TransStatus_Translated = 2
        const val TransStatus_TransFail = 3
    }

    class MemoResCreator : Parcelable.Creator<MemoRes> {
        /**
         * hash, thumbnailHash and voiceText may be null and are read without !!. The two booleans
         * come back from ints, where any non-zero value means true.
         */
        override fun createFromParcel(source: Parcel): MemoRes =
                MemoRes(source.readString()!!, source.readString()!!, source.readLong(),
                        source.readString(), source.readString(), source.readInt(), source.readString()!!, source.readString()!!,
                        source.readLong(), source.readLong(), source.readInt(), source.readInt(), source.readLong(), source.readString(),
                        source.readInt(), source.readInt() != 0, source.readInt() != 0)

        override fun newArray(size: Int): Array<MemoRes?> = arrayOfNulls(size)
    }

    /**
     * The field order here must match MemoResCreator's reads. A change on one side alone shifts
     * every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(memoGuid)
        dest.writeLong(createTime)
        dest.writeString(hash)
        dest.writeString(thumbnailHash)
        dest.writeInt(order)
        dest.writeString(mime)
        dest.writeString(extension)
        dest.writeLong(size)
        dest.writeLong(thumbnailSize)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(duration)
        dest.writeString(voiceText)
        dest.writeInt(voiceTransStatus)
        // A Boolean is written as 1 or 0, and the creator turns it back with "!= 0".
        dest.writeInt(if (isDeleted) 1 else 0)
        // @Transient marks the field so that Java serialization and Gson's default settings skip
        // it. The parcel still carries isDirty.
        dest.writeInt(if (isDirty) 1 else 0)
    }

    /**
     * Both checks must pass. Objects made by MemoResBuilder have a null thumbnailHash and a
     * thumbnailSize of 0, so they return false.
     */
    fun hasThumbnail(): Boolean {
        return !thumbnailHash.isNullOrEmpty() && thumbnailSize > 0
    }

    /**
     * Every constructor field is compared, including isDirty. A copy that differs only in its
     * dirty flag is therefore not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MemoRes) return false

        if (guid != other.guid) return false
        if (memoGuid != other.memoGuid) return false
        if (createTime != other.createTime) return false
        if (hash != other.hash) return false
        if (thumbnailHash != other.thumbnailHash) return false
        if (order != other.order) return false
        if (mime != other.mime) return false
        if (extension != other.extension) return false
        if (size != other.size) return false
        if (thumbnailSize != other.thumbnailSize) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (duration != other.duration) return false
        if (voiceText != other.voiceText) return false
        if (voiceTransStatus != other.voiceTransStatus) return false
        if (isDeleted != other.isDeleted) return false
        if (isDirty != other.isDirty) return false
        return true
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier. Int fields are added
     * directly, nulls count as 0, and Booleans as 1 or 0.
     */
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + memoGuid.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + (hash?.hashCode() ?: 0)
        result = 31 * result + (thumbnailHash?.hashCode() ?: 0)
        result = 31 * result + order
        result = 31 * result + mime.hashCode()
        result = 31 * result + extension.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + thumbnailSize.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + duration.hashCode()
        result = 31 * result + (voiceText?.hashCode() ?: 0)
        result = 31 * result + voiceTransStatus
        result = 31 * result + (if (isDeleted) 1 else 0)
        result = 31 * result + (if (isDirty) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MemoRes(guid=$guid, memoGuid=$memoGuid, createTime=$createTime, hash=$hash, thumbnailHash=$thumbnailHash, " +
                "order=$order, mime=$mime, extension=$extension, size=$size, thumbnailSize=$thumbnailSize, width=$width, " +
                "height=$height, duration=$duration, voiceText=$voiceText, voiceTransStatus=$voiceTransStatus, " +
                "isDeleted=$isDeleted, isDirty=$isDirty)"
    }

    /**
     * Collects a few values and calls the full constructor. Any string that was never set stays
     * "", and numbers default to 0.
     */
    class MemoResBuilder {
        private var guid = ""
        private var memoGuid = ""
        private var hash = ""
        private var size: Long = 0
        private var mime = ""
        private var extension = ""
        private var duration: Long = 0
        private var order = 0
        /**
         * The default is taken when the builder is created, not when build() runs. A builder kept
         * for a while gives that earlier time unless setCreateTime is called.
         */
        private var createTime: Long = System.currentTimeMillis()

        fun setGuid(guid: String) {
            this.guid = guid
        }

        fun setMemoGuid(guid: String) {
            this.memoGuid = guid
        }

        fun setHash(hash: String) {
            this.hash = hash
        }

        /**
         * Returns "" until setHash has been called.
         */
        fun getHash(): String {
            return hash
        }

        fun setSize(size: Long) {
            this.size = size
        }

        fun setMime(mime: String) {
            this.mime = mime
        }

        fun setExtension(extension: String) {
            this.extension = extension
        }

        fun setDuration(duration: Long) {
            this.duration = duration
        }

        fun setOrder(order: Int) {
            this.order = order
        }

        fun setCreateTime(createTime: Long) {
            this.createTime = createTime
        }

        /**
         * Fixed values are thumbnailHash and voiceText null, thumbnailSize, width and height 0,
         * status 0 (not started), and isDeleted and isDirty false.
         */
        fun build(): MemoRes {
            return MemoRes(guid, memoGuid, createTime, hash, null,
                    order, mime, extension, size, 0, 0, 0, duration, null, 0, false, false)
        }
    }
}

/*
 * Defines the memo row that Room stores in the memo table, which also passes between Android
 * components as a Parcelable and maps to JSON names through Gson. The fourteen constructor
 * properties are the persisted and compared state: equals, hashCode, toString and the parcel all
 * cover exactly these. The @Ignore properties are never stored, compared or parcelled.
 * writeToParcel and MemoCreator.createFromParcel must keep the same field order, since a parcel
 * holds no names, and MemoBuilder creates new memos with fixed values for the fields it does not
 * expose.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.room.converter.BelvoRoListConverter
import app.room.converter.StringListConverter
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

/**
 * tags and reference are lists, which Room can store only through the converters named here.
 */
@Entity(tableName = "memo")
@TypeConverters(BelvoRoListConverter::class, StringListConverter::class)
class Memo(@NonNull
           @PrimaryKey
           var guid: String,

           @ColumnInfo(name = "create_time")
           var createTime: Long,

           @ColumnInfo(name = "update_time")
           var updateTime: Long,

           @SerializedName("itemTags")
           var tags: ArrayList<BelvoRoRecord>?,

           var source: String?,

           var deleted: Int,

           @ColumnInfo(name = "summary")
           var summary: String?,

           @ColumnInfo(name = "content_size")
           var contentSize: Long,

           @ColumnInfo(name = "content_hash")
           var contentHash: String?,

           @ColumnInfo(name = "content_path")
           var contentPath: String?,

           @ColumnInfo(name = "content_dirty")
           var contentDirty: Boolean,

           @Transient
           @ColumnInfo(name = "last_sync_time")
           var lastSyncTime: Long,

           @Transient
           @ColumnInfo(name = "is_dirty")
           var isDirty: Boolean,

           @SerializedName("reference")
           var reference: ArrayList<String>?

) : Parcelable {
    @Ignore
    var version: Long = 0
    @Ignore
    var memoGuid:String?=null
    @Ignore
    var updated:String?=null
    @Ignore
    var content: String? = null
    @Ignore
    var images: List<Image>? = null
    @Ignore
    var indexes: List<Index>? = null
    @Ignore
    var memoPureText:String?=null
    @Ignore
    var contentFile: MemoRes? = null
    @Ignore
    var image: List<MemoRes>? = null
    @Ignore
    var voice: List<MemoRes>? = null

    /**
     * This is separate from the constructor property reference; only reference is stored, compared
     * and parcelled.
     */
    @Ignore
    var references: ArrayList<String>? = null

    /**
     * This is a stored column but not a constructor parameter. It is excluded from equals,
     * hashCode and the parcel, so two memos differing only here are equal, and a parcelled copy
     * gets false. MemoBuilder.build copies its dirty flag here.
     */
    @ColumnInfo(name = "replenish")
    var replenish: Boolean = false

    /**
     * Only a lastSyncTime of exactly 0 counts as never synced; MemoBuilder leaves it 0 unless
     * setLastSyncTime is called.
     */
    val isNeverSynced: Boolean
        get() = lastSyncTime == 0L

        override fun describeContents(): Int = 0

    /**
     * Compares the fourteen constructor properties and nothing else; tags and reference use list
     * equality, element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Memo) return false

        if (guid != other.guid) return false
        if (createTime != other.createTime) return false
        if (updateTime != other.updateTime) return false
        if (tags != other.tags) return false
        if (source != other.source) return false
        if (deleted != other.deleted) return false
        if (summary != other.summary) return false
        if (contentSize != other.contentSize) return false
        if (contentHash != other.contentHash) return false
        if (contentPath != other.contentPath) return false
        if (contentDirty != other.contentDirty) return false
        if (lastSyncTime != other.lastSyncTime) return false
        if (isDirty != other.isDirty) return false
        if (reference != other.reference) return false

        return true
    }

    /**
     * Hashes the same fourteen properties as equals, so equal memos always hash alike. Each step
     * multiplies by 31 and adds the next hash, counting nulls as 0 and booleans as 1 or 0. For
     * example, guid hash g and createTime hash c give 31 * g + c after two steps; Int overflow
     * wraps.
     */
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + updateTime.hashCode()
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + deleted.hashCode()
        result = 31 * result + (summary?.hashCode() ?: 0)
        result = 31 * result + contentSize.hashCode()
        result = 31 * result + (contentHash?.hashCode() ?: 0)
        result = 31 * result + (contentPath?.hashCode() ?: 0)
        result = 31 * result + (if (contentDirty) 1 else 0)
        result = 31 * result + lastSyncTime.hashCode()
        result = 31 * result + (if (isDirty) 1 else 0)
        result = 31 * result + (reference?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return StringBuilder("Memo(")
            .append("guid=").append(guid)
            .append(", createTime=").append(createTime)
            .append(", updateTime=").append(updateTime)
            .append(", tags=").append(tags)
            .append(", source=").append(source)
            .append(", deleted=").append(deleted)
            .append(", summary=").append(summary)
            .append(", contentSize=").append(contentSize)
            .append(", contentHash=").append(contentHash)
            .append(", contentPath=").append(contentPath)
            .append(", contentDirty=").append(contentDirty)
            .append(", lastSyncTime=").append(lastSyncTime)
            .append(", isDirty=").append(isDirty)
            .append(", reference=").append(reference)
            .append(")").toString()
    }

    /**
     * Each write must match a read in createFromParcel, in the same order, or every later read
     * shifts. A nullable list is written as a flag: 0 for null, or 1 followed by the size and the
     * items. For example, two tags write 1, 2 and then both records, while a null reference writes
     * a single 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeString(guid)
        dest.writeLong(createTime)
        dest.writeLong(updateTime)
        if (tags != null) {
            dest.writeInt(1)
            // tags is a mutable var, so Kotlin cannot smart-cast it after the null check and !! is
            // needed.
            val size = tags!!.size
            dest.writeInt(size)
            for (i in 0 until size) {
                // Records are written without a class name, so the reader must rebuild them
                // through BelvoRoRecord.CREATOR directly.
                tags!![i].writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
        dest.writeString(source)
        dest.writeInt(deleted)
        dest.writeString(summary)
        dest.writeLong(contentSize)
        dest.writeString(contentHash)
        dest.writeString(contentPath)
        dest.writeInt(if (contentDirty) 1 else 0)
        dest.writeLong(lastSyncTime)
        dest.writeInt(if (isDirty) 1 else 0)
        if (reference != null) {
            dest.writeInt(1)
            dest.writeInt(reference!!.size)
            for (str: String in reference!!) {
                dest.writeString(str)
            }

        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Memo> = MemoCreator()
    }

    /**
     * Defaults are an empty guid, updateTime 0, source ANDROID, deleted taken from
     * TagStatus.ORDINARY.value, and never synced. source and kind have no setters, and the setters
     * return Unit, so calls cannot be chained.
     */
    class MemoBuilder {
        private var guid: String = ""
        private var summary: String? = null
        /**
         * This is taken when the builder is created, not when build runs.
         */
        private var createTime: Long = System.currentTimeMillis()
        private var updateTime: Long = 0
        private var tags: ArrayList<BelvoRoRecord>? = null
        private var source: String = "ANDROID"
        private var kind: TagStatus = TagStatus.ORDINARY
        private var lastSyncTime: Long = 0
        private var dirty: Boolean = false

        private var reference: ArrayList<String>? = null

        fun setGuid(guid: String) {
            this.guid = guid
        }

        fun setSummary(summary: String?) {
            this.summary = summary
        }

        fun setCreateTime(createTime: Long) {
            this.createTime = createTime
        }

        fun setUpdateTime(updateTime: Long) {
            this.updateTime = updateTime
        }

        fun setTags(tags: ArrayList<BelvoRoRecord>?) {

            this.tags = tags
        }

        fun setLastSyncTime(lastSyncTime: Long) {
            this.lastSyncTime = lastSyncTime
        }

        fun setDirty(dirty: Boolean) {
            this.dirty = dirty
        }

        fun setReference(reference: ArrayList<String>?) {
            this.reference = reference
        }

        /**
         * Content fields are fixed: size 0, no hash or path, and contentDirty true. The dirty flag
         * goes to replenish, so isDirty is always false on a built memo.
         */
        fun build(): Memo = Memo(guid,
                createTime, updateTime, tags, source, kind.value,
                summary, 0, null, null, true, lastSyncTime, false, reference)
            .also {
                it.replenish = this.dirty
            }
    }

    class MemoCreator : Parcelable.Creator<Memo> {
        override fun createFromParcel(source: Parcel): Memo {

            // guid and every reference string are asserted non-null, so a null in those places
            // throws NullPointerException.
            val guid: String = source.readString()!!
            val createTime: Long = source.readLong()
            val updateTime: Long = source.readLong()
            // A flag of 0 leaves tags null; otherwise a size and that many records follow.
            var tags: ArrayList<BelvoRoRecord>? = null
            if (source.readInt() != 0) {
                val size = source.readInt()
                tags = ArrayList<BelvoRoRecord>(size)
                for (i in 0 until size) {
                    tags.add(BelvoRoRecord.CREATOR.createFromParcel(source))
                }
            }
            // This is named source_ because the Parcel parameter already uses the name source.
            val source_: String? = source.readString()
            val deleted = source.readInt()
            val summary = source.readString()
            val contentSize = source.readLong()
            val contentHash = source.readString()
            val contentPath = source.readString()
            val contentDirty = source.readInt() != 0
            val lastSyncTime = source.readLong()
            val isDirty = source.readInt() != 0
            var reference: ArrayList<String>? = null
            if (source.readInt() != 0) {
                val size = source.readInt()
                reference = ArrayList<String>(size)
                for (i in 0 until size) {
                    reference.add(source.readString()!!)
                }
            }
            // Only constructor properties are restored; @Ignore properties keep their defaults and
            // replenish is false.
            return Memo(guid, createTime, updateTime,
                tags, source_, deleted, summary, contentSize,
                contentHash, contentPath, contentDirty, lastSyncTime, isDirty, reference)
        }

        override fun newArray(size: Int): Array<Memo?> {
            return arrayOfNulls(size)
        }

    }

}

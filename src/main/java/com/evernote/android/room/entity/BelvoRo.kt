/*
 * Maps one row of the memo_tag table and carries it across Android processes as a Parcelable. The
 * row has its own tag_id and links to other rows through parent_id and root_id. The writer and
 * BelvoRoCreator handle the same twelve constructor fields in the same order. childCount and
 * fullName are extra values held only in memory. The companion's buildPath joins the names of up
 * to three rows into one slash-separated path and drops any repeated ids. equals and hashCode look
 * at only a few of the fields.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index

@Entity(tableName = "memo_tag", primaryKeys = ["tag_id"], indices = [Index("parent_id"), Index("root_id"), Index("tag_name")])
class BelvoRo(@ColumnInfo(name = "tag_id") val tagId: Long,
              @ColumnInfo(name = "parent_id") var parentId: Long,
              @ColumnInfo(name = "root_id") var rootId: Long,
              @ColumnInfo(name = "tag_emoji") var tagEmoji: String,
              @ColumnInfo(name = "tag_name") var tagName: String,
              var level: Int,
              @ColumnInfo(name = "is_stick") var isStick: Int,
              @ColumnInfo(name = "item_total") var itemTotal: Int,
              @ColumnInfo(name = "create_time") var created: Long,
              @ColumnInfo(name = "stick_date") var stickDate: Long,
              @ColumnInfo(name = "update_time") var updated: Long,
              @ColumnInfo(name = "is_deleted") var isDeleted: Int) : Parcelable {

    @Transient
    @Ignore
    var childCount = 0

    /**
     * Not stored and not parcelled like childCount, so it comes back null after a parcel round
     * trip.
     */
    @Transient
    @Ignore
    var fullName: String? = null

    companion object {
        @JvmField
        val CREATOR = BelvoRoCreator()

        // 拼音分割符
        const val PINYIN_SPE: String = ";"

        /**
         * Appends one path segment followed by "/". When fullPath is false, only the text after
         * the last "/" in tagName is kept: "a/b" gives "b/". A name with no slash, or with a slash
         * as its last character, is appended whole, so "a/" gives "a//".
         */
        private class TagPathAppender(private val fullPath: Boolean) {
            fun invoke(builder: StringBuilder, tag: BelvoRo) {
                if (!fullPath) {
                    val index = tag.tagName.lastIndexOf("/")
                    if (index >= 0 && index < tag.tagName.length - 1) {
                        builder.append(tag.tagName.substring(index + 1))
                        builder.append("/")
                        return
                    }
                }
                builder.append(tag.tagName)
                builder.append("/")
            }
        }

        /**
         * Builds grandPa/parent/current from the given rows, for example "A/B/C" for names A, B
         * and C. A "..." segment replaces the gap when grandPa is not the parent's direct parent,
         * giving "A/.../B/C". With full=false, each segment uses only the last part of its name.
         */
        fun buildPath(current: BelvoRo, parent: BelvoRo? = null, grandPa: BelvoRo? = null, full: Boolean = true): String {
            val appender = TagPathAppender(full)
            // A parent with the same id as current is dropped, so "C" alone results. When
            // current's id is 0 this check is skipped.
            val mParent = if (parent != null && current.tagId != 0L && parent.tagId == current.tagId) null else parent
            // grandPa is also dropped if it repeats current or the parent that was kept, which
            // stops a name from showing twice.
            val mGrandPa = if (grandPa != null && current.tagId != 0L && (grandPa.tagId == current.tagId || grandPa.tagId == mParent?.tagId))
                null else grandPa
            val path = StringBuilder()
            mGrandPa?.run {
                appender.invoke(path, this)
            }
            mParent?.run {
                mGrandPa?.run {
                    // Only runs when both rows survived the checks. It compares the grandparent's
                    // id with the parent's parent_id link.
                    if (mGrandPa.tagId != mParent.parentId) {
                        path.append("...")
                        path.append("/")
                    }
                }
                appender.invoke(path, this)
            }
            appender.invoke(path, current)
            val s = path.toString()
            // current always appends at least "/", so the path is never empty here. The substring
            // therefore always runs and strips the final slash.
            return if (path.isEmpty()) s else s.substring(0, s.length - 1)
        }

        const val FIELD_LEVEL = "level"

        const val FIELD_TAG_ID = "tagId"

        const val FIELD_TAG_NAME = "tagName"
    }

    class BelvoRoCreator : Parcelable.Creator<BelvoRo> {
        /**
         * Reads must follow the write order exactly. The !! throws if a null string is read, but
         * the non-null tagEmoji and tagName that writeToParcel writes keep that from happening.
         */
        override fun createFromParcel(source: Parcel): BelvoRo =
                BelvoRo(source.readLong(), source.readLong(), source.readLong(), source.readString()!!,
                        source.readString()!!, source.readInt(), source.readInt(), source.readInt(), source.readLong(),
                        source.readLong(), source.readLong(), source.readInt())

        override fun newArray(size: Int): Array<BelvoRo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match BelvoRoCreator's reads. childCount and fullName are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(tagId)
        dest.writeLong(parentId)
        dest.writeLong(rootId)
        dest.writeString(tagEmoji)
        dest.writeString(tagName)
        dest.writeInt(level)
        dest.writeInt(isStick)
        dest.writeInt(itemTotal)
        dest.writeLong(created)
        dest.writeLong(stickDate)
        dest.writeLong(updated)
        dest.writeInt(isDeleted)
    }

    /**
     * Only tagId, parentId, rootId, tagName and itemTotal are compared. Two rows that differ only
     * in emoji, level, stick state, times or isDeleted count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BelvoRo) {
            return false
        }
        val obj = other
        if (tagId != obj.tagId ||
                parentId != obj.parentId ||
                rootId != obj.rootId ||
                tagName != obj.tagName ||
                itemTotal != obj.itemTotal) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Uses tagId and tagName, which are both part of equals, so equal objects always get the
        // same hash.
        return tagId.hashCode() * 31 + tagName.hashCode()
    }
}

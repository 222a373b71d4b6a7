/*
 * Holds a snapshot of editor content: the text, a snippet, two update flags, images, tags, a size
 * count and a reference flag. The snapshot can be checked for emptiness, compared with an
 * OnContentStatusChangeEvent, and carried through JSON or a Parcel. writeToParcel and
 * MemoEditorContentCreator must keep the same field order, because the Parcel holds no names.
 * content is the only mutable property.
 */
package com.evernote.android.ce.memo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class MemoEditorContentData(
    var content: String? = "",
    val snippetContent: String? = "",
    val isContentUpdated: Boolean = true,
    val isImagesUpdated: Boolean = true,
    val images: List<EditorImageData>? = null,
    val tag: List<EditorTagData>? = null,
    val size: Int = 0,
    val hasReference: Boolean = false,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemoEditorContentData> = MemoEditorContentCreator()
    }

    /**
     * Empty means a size of zero or less and no images. For example, size 0 with one image is not
     * empty, while size 0 with a null or empty image list is empty.
     */
    fun isEmpty(): Boolean {
        return (size <= 0) && (images.isNullOrEmpty())
    }

    /**
     * Treats a null content as an empty string, then requires both image lists to have the same
     * count. Each incoming image must then have an id and url match somewhere in this list, so
     * image order does not matter.
     */
    fun sameContent(editorChangeContent: OnContentStatusChangeEvent): Boolean {
        val sameContent: Boolean = (this.content ?: "") == editorChangeContent.content
        if (!sameContent) return false

        val list1: List<EditorImageData> = this.images ?: listOf()
        val list2: List<EditorImageData> = (editorChangeContent.images ?: listOf())

        if (list1.size != list2.size) return false

        return list2.all { image ->
            list1.any {
                (image.id == it.id) && (image.url == it.url)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(content)
            writeString(snippetContent)
            writeInt(if (isContentUpdated) 1 else 0)
            writeInt(if (isImagesUpdated) 1 else 0)
            // Each list is written as a presence flag, 1 or 0, followed when present by a count
            // and each element. This lets the reader tell a null list apart from an empty one.
            images?.let { images ->
                writeInt(1)
                writeInt(images.size)
                for (image in images) {
                    image.writeToParcel(dest, 0)
                }
            } ?: writeInt(0)
            tag?.let { tags ->
                writeInt(1)
                writeInt(tags.size)
                for (t in tags) {
                    t.writeToParcel(dest, 0)
                }
            } ?: writeInt(0)
            writeInt(size)
            writeInt(if (hasReference) 1 else 0)
        }
    }

    class MemoEditorContentCreator : Parcelable.Creator<MemoEditorContentData> {
        override fun createFromParcel(source: Parcel): MemoEditorContentData {
            return MemoEditorContentData(
                content = source.readString(),
                snippetContent = source.readString(),
                isContentUpdated = source.readInt() != 0,
                isImagesUpdated = source.readInt() != 0,
                images = source.let {
                    if (it.readInt() != 0) {
                        // Reads exactly count elements from the Parcel, which keeps the stream
                        // aligned for the tag list and the two ints that follow it.
                        var size = it.readInt()
                        return@let ArrayList<EditorImageData>(size).apply {
                            while (size != 0) {
                                add(EditorImageData.CREATOR.createFromParcel(it))
                                size--
                            }
                        }
                    }
                    return@let null
                },
                tag = source.let {
                    if (it.readInt() != 0) {
                        var size = it.readInt()
                        return@let ArrayList<EditorTagData>(size).apply {
                            while (size != 0) {
                                add(EditorTagData.CREATOR.createFromParcel(it))
                                size--
                            }
                        }
                    }
                    return@let null
                },
                size = source.readInt(),
                hasReference = source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<MemoEditorContentData?> {
            return arrayOfNulls(size)
        }

    }
}

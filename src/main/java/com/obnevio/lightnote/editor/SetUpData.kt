/*
 * Carries what the editor page receives at setup: theme, language, font size, content, date,
 * editability, images, tags and an optional referenced memo.
 */
package com.obnevio.lightnote.editor

import androidx.annotation.Keep
import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.EditorTagData

/**
 * Stops shrinking tools from removing or renaming the class and its fields.
 */
@Keep
data class SetUpData(
        val init: Boolean,
        val theme: String,
        val editable: Boolean = true,
        val lang: String,
        val content: String,
        val date: Long?,
        val fontSize: String,
        val isFromDetail: Boolean,
        val images: List<EditorImageData>?,
        val tags: List<EditorTagData>?,
        val reference: ReferenceMemoData? = null
) {
    /**
     * Prints only init, editable, images and tags; content and the other fields are left out.
     */
    override fun toString(): String {
        return "SetUpData(init=$init, editable=$editable, images=$images, tags=$tags)"
    }
}

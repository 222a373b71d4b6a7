/*
 * Holds the fixed table that pairs each MemoEvent class with the name the editor uses for it.
 * MessageIds exposes the whole map, and messageId() gives one class's name. The event factory
 * inverts this table to turn incoming names back into classes, so each name must stay unique.
 */
package app.memo.events

import com.evernote.android.ce.memo.EditorImageData
import com.evernote.android.ce.memo.MemoEvent
import com.evernote.android.ce.memo.OnBlurEvent
import com.evernote.android.ce.memo.OnContentStatusChangeEvent
import com.evernote.android.ce.memo.OnEditorClickEvent
import com.evernote.android.ce.memo.OnFocusEvent
import com.evernote.android.ce.memo.OnHeightChangeEvent
import com.evernote.android.ce.memo.OnImageDeletedEvent
import com.evernote.android.ce.memo.OnBelvoRoClickData
import com.evernote.android.ce.memo.OnReadyEvent
import com.evernote.android.ce.memo.OnReferenceClickEvent
import com.evernote.android.ce.memo.OnTagsUpdateEvent
import com.evernote.android.ce.memo.SearchSimilarTagsEvent
import com.evernote.android.ce.memo.SetToolbarStatusData

/**
 * EditorImageData's "onImageClick" is also matched by the factory before this table is consulted,
 * so that class is built by hand rather than through Moshi.
 */
private val messageIds: Map<Class<out MemoEvent>, String> = mapOf(
            OnReadyEvent::class.java to "ready",
            SearchSimilarTagsEvent::class.java to "searchSimilarTags",
            OnHeightChangeEvent::class.java to "onHeightChange",
            OnFocusEvent::class.java to "onFocus",
            OnEditorClickEvent::class.java to "onEditorClick",
            OnImageDeletedEvent::class.java to "onImageDelete",
            EditorImageData::class.java to "onImageClick",
            OnBlurEvent::class.java to "onBlur",
            OnTagsUpdateEvent::class.java to "tagsUpdated",
            OnContentStatusChangeEvent::class.java to "onContentStatusChange",
            OnBelvoRoClickData::class.java to "onTagClick",
            SetToolbarStatusData::class.java to "setToolbarStatus",
            OnReferenceClickEvent::class.java to "onReferenceClick"
)

internal val MessageIds: Map<Class<out MemoEvent>, String>
    get() {
        return messageIds
    }

/**
 * Throws NotImplementedError instead of returning null for any class not listed in the table.
 */
internal fun <T: MemoEvent> Class<T>.messageId(): String {
    return messageIds[this] ?: throw NotImplementedError()
}

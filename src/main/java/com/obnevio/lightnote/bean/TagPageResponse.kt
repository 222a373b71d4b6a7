/*
 * Page of tags from the server together with its paging info.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.BelvoRo

@Keep
data class TagPageResponse(var tags: List<BelvoRo>? = null, var paging: Paging)

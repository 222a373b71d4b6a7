/*
 * Single-tag reply; tag is null when the payload lacks it.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.BelvoRo

@Keep
class TagResponse {
    var tag: BelvoRo? = null
}

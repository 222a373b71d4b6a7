/*
 * Bundles a memo's guid, update string, plain text, resources and index entries.
 */
package com.evernote.android.room.entity

import androidx.annotation.Keep

@Keep
data class EntityData(
    val memoGuid: String,
    val updated: String,
    val memoPureText: String,
    val images: ArrayList<MemoRes>,
    val indexes: ArrayList<Indexes>
)

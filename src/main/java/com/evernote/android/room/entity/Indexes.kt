/*
 * Has the same fields as Index, but as a plain class, so equality is by identity.
 */
package com.evernote.android.room.entity

import androidx.annotation.Keep

@Keep
class Indexes (
    val text:String,
    val start:Int,
    val end:Int
)

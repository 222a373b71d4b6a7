/*
 * Exposes the database's Gson instance as a top-level value, read once when first used.
 */
package com.obnevio.lightnote.util

import com.evernote.android.room.LightNoteDatabase
import com.google.gson.Gson

val gson: Gson = LightNoteDatabase.gson

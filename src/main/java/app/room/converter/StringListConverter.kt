/*
 * Room converters that store a string list as a JSON array through the shared gson. A null or
 * empty list is stored as null, and a null or empty column reads back as null.
 */
package app.room.converter

import androidx.room.TypeConverter

import com.evernote.android.room.LightNoteDatabase
import com.google.gson.reflect.TypeToken

object StringListConverter {

    @JvmStatic
    @TypeConverter
    fun fromStringList(value: ArrayList<String>?): String? {
        if (value == null || value.isEmpty()) return null
        return LightNoteDatabase.gson.toJson(value)
    }

    @JvmStatic
    @TypeConverter
    fun toStringList(value: String?): ArrayList<String>? {
        if (value == null || value.isEmpty()) return null
        // The TypeToken tells gson the element type, so it returns an ArrayList of String.
        return LightNoteDatabase.gson.fromJson(value, object : TypeToken<ArrayList<String>>() {}.type)
    }
}

/*
 * Room converters between a list of BelvoRoRecord and JSON text. Writing builds a JsonArray from
 * each record's own toJson, while reading lets the shared gson map fields back by reflection, so
 * the two shapes must agree. Null and empty both become null in each direction, so a stored empty
 * list reads back as null.
 */
package app.room.converter

import androidx.room.TypeConverter

import com.evernote.android.room.LightNoteDatabase
import com.evernote.android.room.entity.BelvoRoRecord
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken

object BelvoRoListConverter {

    @JvmStatic
    @TypeConverter
    fun toBelvoRoList(value: String?): ArrayList<BelvoRoRecord>? {
        if (value == null || value.isEmpty()) return null

        // The anonymous TypeToken keeps the element type, so gson builds BelvoRoRecord objects
        // rather than generic maps.
        return LightNoteDatabase.gson.fromJson(value, object : TypeToken<java.util.ArrayList<BelvoRoRecord>>() {}.type)
    }

    @JvmStatic
    @TypeConverter
    fun fromBelvoRoList(value: ArrayList<BelvoRoRecord>?): String? {
        if (value == null || value.isEmpty())
            return null

        val belvoRoJsonArray = JsonArray()
        value.forEach { belvoRoRecord ->
            belvoRoJsonArray.add(belvoRoRecord.toJson())
        }

        return belvoRoJsonArray.toString()
    }
}

/*
 * Puts each entry of values as a string into the named private preferences table, then commits all
 * of them with one asynchronous apply.
 */
package app.prefs

import android.content.Context

/** Writes values into a named preferences table. */
object SharedPrefsWriter {
    @JvmStatic
    fun saveAll(context: Context, tableName: String, values: Map<String, String>) {
        val editor = context.getSharedPreferences(tableName, Context.MODE_PRIVATE).edit()
        values.forEach { (key, value) -> editor.putString(key, value) }
        editor.apply()
    }
}

package app.remote.notebook

import android.database.Cursor

/** The column's value, or null when the column is missing or holds NULL. */
fun Cursor.getNullableInt(column: String): Int? {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) null else getInt(index)
}

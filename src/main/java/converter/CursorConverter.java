package converter;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * Turns the current row of a cursor into a value. The constants read the row's first column.
 */
public interface CursorConverter<T> {

    CursorConverter<String> STRING = cursor -> cursor.getString(0);
    CursorConverter<String> STRING_CONVERTER = STRING;
    CursorConverter<String> DEFAULT = STRING;
    CursorConverter<String> VALUE = STRING;

    CursorConverter<Integer> INTEGER = cursor -> cursor.getInt(0);
    CursorConverter<Integer> INT = INTEGER;

    CursorConverter<Long> LONG = cursor -> cursor.getLong(0);

    /** A non-zero first column is true. */
    CursorConverter<Boolean> BOOLEAN = cursor -> cursor.getInt(0) != 0;

    T convert(@NonNull Cursor cursor);
}

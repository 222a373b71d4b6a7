package com.evernote.ui.helper;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import converter.CursorConverter;

/**
 * POJO that represents a row in a Cursor.
 */
public class CursorRow {

    /**
     * A converter to create CursorRow rows
     */
    public static final CursorConverter<CursorRow> CONVERTER = new CursorConverter() {
        @Nullable
        @Override
        public Object convert(@NonNull Cursor cursor) {
            return CursorRow.fromCursor(cursor);
        }
    };


    private Object[] values;
    private byte[][] blobs;

    private CursorRow() {
        // Empty constructor
    }

    /**
     * Copies every column of the current row: integers become Long, floats Double, and strings and
     * other types String. Blobs go to a separate array, created on the first blob column and sized
     * to the column count so indexes line up. For those columns the values slot stays null.
     */
    protected static CursorRow fromCursor(Cursor cursor) {
        int count = cursor.getColumnCount();
        CursorRow row = new CursorRow();
        row.values = new Object[count];
        for(int i = 0; i < count; i++) {
            // Convert to three well-known java classes.
            switch(cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row.values[i] = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.values[i] = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    if(row.blobs == null) {
                        row.blobs = new byte[count][];
                    }
                    row.blobs[i] = cursor.getBlob(i);
                    break;
                default:
                case Cursor.FIELD_TYPE_STRING:
                    row.values[i] = cursor.getString(i);
                    break;

            }
        }
        return row;
    }

    /**
     * Returns the integer from the specified index.
     *
     * @param index to retrieve.
     * @return the value.
     * @throws java.lang.ClassCastException if the objects cannot be cast.
     */
    public int getInt(int index) {
        // Only valid for integer columns. Values outside int range are truncated by intValue, and
        // a null column throws NullPointerException.
        return ((Long) values[index]).intValue();
    }

    /**
     * Returns the string from the specified index.
     * @param index to retrieve.
     * @return the value.
     * @throws java.lang.ClassCastException if the objects cannot be cast.
     */
    public String getString(int index) {
        // Returns null for null and blob columns.
        return (String) values[index];
    }




}

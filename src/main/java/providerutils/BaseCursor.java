package providerutils;

import android.database.AbstractCursor;

/**
 * A cursor computed in memory: a subclass gives its columns, row count and the getters its
 * columns need; the others read as empty.
 */
public abstract class BaseCursor extends AbstractCursor {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public String[] getColumnNames() {
        return new String[0];
    }

    @Override
    public String getString(int column) {
        return null;
    }

    @Override
    public short getShort(int column) {
        return (short) getInt(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        String value = getString(column);
        return value == null ? 0 : Long.parseLong(value);
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        String value = getString(column);
        return value == null ? 0 : Double.parseDouble(value);
    }

    @Override
    public boolean isNull(int column) {
        return getString(column) == null;
    }
}

/*
 * Wraps a cursor that may be null. Every conversion method goes through convert and then
 * collectInto, which walks the wrapped cursor once, adds each converted row and closes it, so a
 * result can be read only once. Rows adds accessors that take the first row as a query's single
 * value.
 */
package query;

import android.database.Cursor;
import android.database.CursorWrapper;

import androidx.annotation.Nullable;

import converter.CursorConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Single;

/**
 * The cursor of a query, read with a converter. Reading every row closes it; a query that gave no
 * cursor reads as no rows.
 */
public class QueryResult extends CursorWrapper {

    public QueryResult(@Nullable Cursor cursor) {
        super(cursor);
    }

    /**
     * A QueryResult passes through unchanged; anything else, null included, is wrapped, so
     * wrappers are not stacked.
     */
    public static QueryResult of(@Nullable Cursor cursor) {
        return cursor instanceof QueryResult ? (QueryResult) cursor : new QueryResult(cursor);
    }

    public <T> void collectInto(CursorConverter<T> converter, Collection<T> into) {
        Cursor cursor = getWrappedCursor();
        // With no cursor, nothing is added and into is left as it was.
        if (cursor == null) {
            return;
        }
        try {
            // Reading starts after the cursor's current position; a fresh cursor sits before its
            // first row, so every row is read. If the converter throws, the finally still closes
            // the cursor, and rows already added stay in into.
            while (cursor.moveToNext()) {
                into.add(converter.convert(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    public <T> Rows<T> convert(CursorConverter<T> converter) {
        Rows<T> rows = new Rows<>();
        collectInto(converter, rows);
        return rows;
    }

    /**
     * This method and the ones below all return the same Rows that convert builds.
     */
    public <T> List<T> toList(CursorConverter<T> converter) {
        return convert(converter);
    }

    public <T> List<T> fetchAll(CursorConverter<T> converter) {
        return convert(converter);
    }

    public <T> List<T> asList(CursorConverter<T> converter) {
        return convert(converter);
    }

    public <T> Rows<T> map(CursorConverter<T> converter) {
        return convert(converter);
    }

    public <T> Rows<T> mapWith(CursorConverter<T> converter) {
        return convert(converter);
    }

    public <T> Rows<T> asValue(CursorConverter<T> converter) {
        return convert(converter);
    }

    @Override
    public void close() {
        // CursorWrapper.close closes the wrapped cursor, so when there is none this skips the
        // call.
        if (getWrappedCursor() != null) {
            super.close();
        }
    }

    /**
     * The converted rows of a query; the value of a single-value query is its first row.
     */
    public static class Rows<T> extends ArrayList<T> {

        @Nullable
        public T first() {
            return isEmpty() ? null : get(0);
        }

        /**
         * Unlike first, which gives null, this throws on an empty result.
         */
        public T get() {
            if (isEmpty()) {
                throw new NoSuchElementException("The query gave no rows");
            }
            return get(0);
        }

        /**
         * For example, empty rows with orElse(5) give 5, and rows [7, 8] give 7.
         */
        public T orElse(T other) {
            return isEmpty() ? other : get(0);
        }

        public T getOrDefault(T other) {
            return orElse(other);
        }

        public Single<T> singleOrDefault(T other) {
            // The value is taken now from the rows already read. Single.just rejects null, so a
            // null default on empty rows, or a null first row, throws here.
            return Single.just(orElse(other));
        }

        public Single<T> firstOrDefault(T other) {
            return singleOrDefault(other);
        }

        /**
         * Returns this object, not a copy, so changes to the list change the rows.
         */
        public Rows<T> toResults() {
            return this;
        }

        public List<T> getList() {
            return this;
        }
    }
}

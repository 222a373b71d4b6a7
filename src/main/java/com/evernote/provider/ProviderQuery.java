/*
 * Collects a query's parts in a Builder and runs them either on a SQLiteDatabase or through an
 * Account. Most static entry points and many builder methods are aliases that forward to from,
 * select, withArgs, execute or convert. Conditions and their bound values build up in two separate
 * lists, so a "?" written with where(String) needs its value passed to withArgs in the same order.
 * A URI target goes to account.getNoteProvider(), while a table target runs on the account's
 * readable database. Results come back as a QueryResult, as converted rows, or as Rx sources that
 * run the query when subscribed.
 */
package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.client.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import converter.CursorConverter;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import query.QueryResult;

/**
 * Builds a query on a table of an account's database, or on a provider URI, which is answered by
 * the account's QueryHelper as EvernoteProvider would. Selections take their values as arguments.
 */
public final class ProviderQuery {

    private ProviderQuery() {
    }

    public static Builder from(String table) {
        return new Builder().from(table);
    }

    public static Builder from(Uri uri) {
        return new Builder().from(uri);
    }

    public static Builder select(String table) {
        return from(table);
    }

    public static Builder table(String table) {
        return from(table);
    }

    public static Builder db(String table) {
        return from(table);
    }

    public static Builder select(Uri uri) {
        return from(uri);
    }

    public static Builder fromUri(Uri uri) {
        return from(uri);
    }

    public static Builder forUri(Uri uri) {
        return from(uri);
    }

    public static Builder query(Uri uri) {
        return from(uri);
    }

    /**
     * Every setter returns this so calls chain; execute reads the parts without clearing them, so
     * one builder can be run more than once.
     */
    public static class Builder {
        private String table;
        private Uri uri;
        private String[] columns;
        private final List<String> where = new ArrayList<>();
        private final List<String> args = new ArrayList<>();
        private String orderBy;
        private String groupBy;
        private String limit;
        private Account account;

        /**
         * Setting a table clears any URI, so the last from call decides which path
         * execute(Account) takes.
         */
        public Builder from(String table) {
            this.table = table;
            this.uri = null;
            return this;
        }

        public Builder from(Uri uri) {
            this.uri = uri;
            this.table = null;
            return this;
        }

        public Builder uri(Uri uri) {
            return from(uri);
        }

        /**
         * Each call replaces the previous projection rather than adding to it.
         */
        public Builder select(String... columns) {
            this.columns = columns;
            return this;
        }

        public Builder columns(String... columns) {
            return select(columns);
        }

        public Builder projection(String... columns) {
            return select(columns);
        }

        public Builder project(String... columns) {
            return select(columns);
        }

        /**
         * Goes through select, so it too replaces any columns set before rather than appending
         * one.
         */
        public Builder column(String column) {
            return select(column);
        }

        /** Adds a condition; several are joined with AND. */
        public Builder where(String condition) {
            where.add(condition);
            return this;
        }

        /**
         * The value is bound as an argument, not spliced into the SQL text.
         */
        public Builder where(String column, String value) {
            return whereEquals(column, value);
        }

        /**
         * Adds the "column=?" condition and its value together, keeping args in step with the
         * placeholders; the value goes through String.valueOf, so 5 binds as "5".
         */
        public Builder whereEquals(String column, Object value) {
            where.add(column + "=?");
            args.add(String.valueOf(value));
            return this;
        }

        /**
         * Values are appended after any already bound by whereEquals, so they must follow the
         * order in which their placeholders appear in the joined selection.
         */
        public Builder withArgs(String... values) {
            Collections.addAll(args, values);
            return this;
        }

        public Builder args(String... values) {
            return withArgs(values);
        }

        public Builder bind(String... values) {
            return withArgs(values);
        }

        /**
         * Unlike withArgs, a null array is ignored here.
         */
        public Builder whereArgs(String... values) {
            return values == null ? this : withArgs(values);
        }

        public Builder orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public Builder order(String orderBy) {
            return orderBy(orderBy);
        }

        public Builder groupBy(String groupBy) {
            this.groupBy = groupBy;
            return this;
        }

        /**
         * Kept as text because both SQLiteDatabase.query and the URI query parameter take the
         * limit as a string.
         */
        public Builder limit(int limit) {
            return limit(String.valueOf(limit));
        }

        public Builder limit(String limit) {
            this.limit = limit;
            return this;
        }

        public Builder forAccount(Account account) {
            this.account = account;
            return this;
        }

        public Builder account(Account account) {
            return forAccount(account);
        }

        @Nullable
        private String selection() {
            // With conditions "a=?" and "b>1" this gives "(a=?) AND (b>1)"; the parentheses keep
            // an OR inside one condition from spreading across the AND. With no conditions it is
            // null, which applies no filter.
            return where.isEmpty() ? null : "(" + String.join(") AND (", where) + ")";
        }

        @Nullable
        private String[] selectionArgs() {
            // Null rather than an empty array when nothing was bound.
            return args.isEmpty() ? null : args.toArray(new String[0]);
        }

        /** Runs the query on the database given. */
        public QueryResult execute(SQLiteDatabase db) {
            // groupBy is passed on, but the having clause is always null.
            return QueryResult.of(db.query(table, columns, selection(), selectionArgs(), groupBy, null, orderBy, limit));
        }

        public QueryResult on(SQLiteDatabase db) {
            return execute(db);
        }

        /** Runs the query for the account: a URI through its QueryHelper, a table on its database. */
        public QueryResult execute(Account account) {
            if (uri != null) {
                // The provider call takes no limit argument, so the limit travels as a "limit"
                // query parameter; limit(10) appends limit=10 to the URI.
                Uri target = limit == null ? uri : uri.buildUpon().appendQueryParameter("limit", limit).build();
                return QueryResult.of(account.getNoteProvider().query(target, columns, selection(), selectionArgs(), orderBy));
            }
            try {
                // A table query needs the account's database; the IOException its helper may throw
                // is rethrown unchecked so callers need not catch it.
                return execute(account.getDatabaseHelper().getReadableDatabase());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        public QueryResult query(Account account) {
            return execute(account);
        }

        public <T> QueryResult.Rows<T> execute(Account account, CursorConverter<T> converter) {
            return execute(account).convert(converter);
        }

        public <T> QueryResult.Rows<T> query(Account account, CursorConverter<T> converter) {
            return execute(account, converter);
        }

        public <T> QueryResult.Rows<T> mapWith(Account account, CursorConverter<T> converter) {
            return execute(account, converter);
        }

        /** The rows for the account given to forAccount. */
        public <T> QueryResult.Rows<T> convert(CursorConverter<T> converter) {
            // Uses the account stored by forAccount, so forAccount or account must be called
            // before this.
            return execute(account, converter);
        }

        public <T> QueryResult.Rows<T> query(CursorConverter<T> converter) {
            return convert(converter);
        }

        public <T> QueryResult.Rows<T> map(CursorConverter<T> converter) {
            return convert(converter);
        }

        public <T> QueryResult.Rows<T> mapWith(CursorConverter<T> converter) {
            return convert(converter);
        }

        public <T> QueryResult.Rows<T> asValue(CursorConverter<T> converter) {
            return convert(converter);
        }

        /** Emits the converted rows when subscribed to. */
        public <T> Observable<T> query(SQLiteDatabase db, CursorConverter<T> converter) {
            // defer postpones the query until subscription, so each subscriber runs it again; the
            // converted rows are then emitted one by one.
            return Observable.defer(() -> Observable.fromIterable(execute(db).convert(converter)));
        }

        /** Emits the cursor of the query when subscribed to. */
        public Maybe<Cursor> queryCursor(SQLiteDatabase db) {
            // fromCallable also runs the query on each subscription, and an exception from execute
            // reaches the subscriber as an error instead of being thrown at this call.
            return Maybe.fromCallable(() -> (Cursor) execute(db));
        }
    }
}

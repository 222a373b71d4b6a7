/*
 * Supplies an Account's info, SQLite helper, light-note Room database and shared preferences from
 * one stored AppAccountInfo. The light-note database name and the preferences file are both keyed
 * by getUserId(), so each user gets separate storage.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.room.LightNoteDatabase;
import com.evernote.provider.DatabaseHelper;

import java.io.IOException;

class AccountBase extends Account {

    @NonNull
    private final AppAccountInfo userInfo;

    /* package */ AccountBase(@NonNull AppAccountInfo info, boolean warnIfNull) {
        // Only the account type from info reaches the superclass, and the third argument is always
        // true here.
        super(info.accountType, warnIfNull, true);
        this.userInfo = info;
    }

    /**
     * Same as the constructor above, with warnIfNull fixed to true.
     */
    AccountBase(@NonNull AppAccountInfo info) {
        super(info.accountType, true, true);
        this.userInfo = info;
    }

    @NonNull
    @Override
    protected AppAccountInfo createInfo() {
        return userInfo;
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createDatabaseHelper() throws IOException {
        return DatabaseHelper.getInstance(Evernote.getAppContext(), this);
    }

    @NonNull
    @Override
    protected LightNoteDatabase createLightNoteDatabase() throws IOException {
        Context context = Evernote.getAppContext();
        // For a user id of 42 this builds the name lightnote_42.
        String dbName = new StringBuilder()
                .append("lightnote_")
                .append(getUserId())
                .toString();
        LightNoteDatabase database;
        // Locking on the class makes concurrent callers reach getInstance one at a time.
        synchronized (LightNoteDatabase.class) {
            database = LightNoteDatabase.Companion.getInstance(context, dbName);
        }
        return database;

    }

    @NonNull
    @Override
    protected SharedPreferences createPreferences() {
        Context appContext = Evernote.getAppContext();
        // The file name is the user id in decimal, and MODE_PRIVATE keeps the file to this app.
        return appContext.getSharedPreferences(String.valueOf(getUserId()), Context.MODE_PRIVATE);
    }

}

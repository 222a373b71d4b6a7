/*
 * A single shared account with no storage: its info and preferences come from shared no-op
 * objects. Requesting either of its databases throws IOException, so code that may receive it must
 * handle that failure. invalidate does nothing.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.android.room.LightNoteDatabase;
import com.evernote.util.PreferenceUtils;

import java.io.IOException;

final class NoOpAccount extends Account {

    /**
     * The one instance; the constructor is private, so no other instance can be created.
     */
    public static final NoOpAccount INSTANCE = new NoOpAccount();

    private NoOpAccount() {
        super(0, false, false);
    }

    @NonNull
    @Override
    protected AppAccountInfo createInfo() {
        return NoOpAccountInfo.INSTANCE;
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createDatabaseHelper() throws IOException {
        throw new IOException("AccountNoOp doesn't provide a database");
    }

    @NonNull
    @Override
    protected LightNoteDatabase createLightNoteDatabase() throws IOException {
        throw new IOException("AccountNoOp doesn't provide a KollectorDatabase");
    }

    @Override
    public void invalidate() {
    }

    @NonNull
    @Override
    protected SharedPreferences createPreferences() {
        return PreferenceUtils.NO_OP_PREFERENCES;
    }
}

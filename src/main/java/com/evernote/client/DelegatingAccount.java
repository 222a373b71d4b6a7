/*
 * Wraps another Account so that each component it would build is fetched from that account's
 * getters instead, which lets the wrapper and the wrapped account share the same helpers, DAOs,
 * timer and sync objects. Construction copies the wrapped account's current info into AccountBase,
 * but createInfo reads it again on every call. The light-note database is not forwarded; the
 * inherited AccountBase version builds it from getUserId().
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.evernote.billing.BillingUtil;
import com.evernote.messaging.MessagingHelper;
import com.evernote.provider.NoteFileHelper;
import com.evernote.provider.QueryHelper;
import com.evernote.provider.SearchHelper;
import com.evernote.database.dao.UsnStateDao;
import com.evernote.database.dao.WorkspaceDao;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.UiHelper;
import com.evernote.util.RemoteHelper;
import com.evernote.util.ShortcutHost;

import java.io.IOException;

import cookie.CookieHelper;
import helpers.NoteSync;
import notelock.NoteLockStore;
import settings.Settings;
import uri.Timer;

/** An {@link Account} that takes its info and all of its components from the given {@link Account} instance.
 * The data returned by this instance will vary as the given account changes.
 * Calls to {@link #invalidate()} are passed on to the underlying {@link Account} instance.
 */
final class DelegatingAccount extends AccountBase {

    /**
     * Every override below reads from this account at call time, so the results follow its current
     * state.
     */
    private final Account account;

    /**
     * @param account    The {@link Account} instance to delegate methods to.
     * @param warnIfNull Passed on to {@link AccountBase}
     */
    DelegatingAccount(@NonNull Account account, boolean warnIfNull) {
        // getInfo is read here to satisfy AccountBase's constructor. warnIfNull passes straight
        // through, while AccountBase's remaining flag stays true.
        super(account.getInfo(), warnIfNull);
        this.account = account;
    }

    @NonNull
    @Override
    protected AppAccountInfo createInfo() {
        // Reads the info again on each call instead of using the copy stored at construction, so a
        // change in the wrapped account shows up here.
        return account.getInfo();
    }

    @Override
    protected AccountPreferences createPreferenceHelper() {
        return account.getPreferenceHelper();
    }

    @Override
    protected AvatarImageFetcher createAvatarFetcher() {
        return account.getAvatarFetcher();
    }

    @Override
    protected BillingUtil createBillingUtil() {
        return account.getBillingUtil();
    }

    @NonNull
    @Override
    protected SQLiteOpenHelper createDatabaseHelper() throws IOException {
        // Returning the wrapped account's helper means both accounts use the same object. The
        // inherited AccountBase version would instead pass this wrapper to
        // DatabaseHelper.getInstance.
        return account.getDatabaseHelper();
    }

    @NonNull
    @Override
    protected Timer createSyncHelper() {
        return account.getSyncHelper();
    }

    @Override
    protected CookieHelper createCookieHelper() {
        return account.getCookieHelper();
    }

    @NonNull
    @Override
    protected NoteFileHelper createFileHelper() {
        return account.getFileHelper();
    }

    @Override
    protected MessagingHelper createMessagingHelper() {
        return account.getMessaging();
    }

    @NonNull
    @Override
    protected NoteLockStore createCacheHelper() {
        return account.getCacheHelper();
    }

    @NonNull
    @Override
    protected UiHelper createUiHelper() {
        return account.getUiHelper();
    }

    @NonNull
    @Override
    protected QueryHelper createNoteProvider() {
        return account.getNoteProvider();
    }

    @NonNull
    @Override
    protected Settings createSettings() {
        return account.getSettings();
    }

    @NonNull
    @Override
    protected SearchHelper createNotebookProvider() {
        return account.getNotebookProvider();
    }

    @Override
    protected RemoteHelper createRemoteHelper() {
        return account.getRemoteHelper();
    }

    @NonNull
    @Override
    protected NoteSync createNoteSync() {
        return account.getNoteSync();
    }

    @Override
    protected ShortcutHost createStorage() {
        return account.getStorage();
    }

    @Override
    protected NoteShareClient createSession() {
        return account.getSession();
    }

    @Override
    protected UsnStateDao createNoteDao() {
        return account.getNoteDao();
    }

    @Override
    protected WorkspaceDao createWorkspaceDao() {
        return account.getWorkspaceDao();
    }

    @NonNull
    @Override
    protected Timer createTimer() {
        return account.getTimer();
    }

    @NonNull
    @Override
    protected SharedPreferences createPreferences() {
        // Unlike the other overrides, this calls the wrapped account's create method rather than a
        // getter, so each call runs that account's createPreferences. Same-package access is what
        // allows calling the protected method.
        return account.createPreferences();
    }

    @Override
    public void invalidate() {
        // Any calls to invalidate the wrapping account should invalidate the underlying account instead.
        account.invalidate();
    }

}

/*
 * Suggests and looks up recipients from the account's stored user profiles. fetchSuggestions
 * queries profiles other than the current user's, optionally filtered by name or email, and
 * delivers them through the callback. findProfile reads one profile by id on the calling thread,
 * and fetchProfile runs it in a background task. Every row passes through buildRecipient, which
 * reads columns by position, so the order of PROJECTION is what those reads rely on.
 */
package app.recipients;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.callback.ProfileCallback;
import app.callback.SuggestionCallback;
import app.log.AppLogger;
import app.note.ContactType;
import app.suggestion.SuggestionListener;

import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.publicinterface.ProviderUris;

import java.util.ArrayList;
import java.util.List;

public class UserProfileSuggester implements RecipientSuggestionSource {
    protected static final AppLogger LOG = new AppLogger(UserProfileSuggester.class.getSimpleName(), null);
    /**
     * Column order is fixed: 0 user_id, 1 name, 2 email, 3 photo_url, 4 same_business;
     * buildRecipient and findProfile read by these indices.
     */
    protected static final String[] PROJECTION = new String[]{"user_id", "name", "email", "photo_url", "same_business"};

    @Override
    public void fetchSuggestions(Context context, final Account account, final String query, final SuggestionCallback callback) {
        new GenericAsyncTask<>(new BackgroundTaskCallback() {
            @Override
            public Object doInBackground() throws Exception {
                Cursor c = null;
                long start = System.currentTimeMillis();
                List<RecipientItem> results = new ArrayList();
                // The current user's own id, passed into both queries below so they never suggest
                // the user to themselves.
                String userId = String.valueOf(account.getUserId());
                try {
                    if (TextUtils.isEmpty(query)) {
                        // An empty or null query lists every other profile, sorted by name.
                        c = account.getNoteProvider().query(ProviderUris.UserProfiles.contentUri, UserProfileSuggester.PROJECTION, "user_id!= ?", new String[]{userId}, "name");
                    } else {
                        // Substring match on name or email: query ann becomes %ann% and matches a
                        // name such as Joanna.
                        String queryStr = "%" + query + "%";
                        c = account.getNoteProvider().query(ProviderUris.UserProfiles.contentUri, UserProfileSuggester.PROJECTION, "(name LIKE ? OR email LIKE ?) AND user_id!= ?", new String[]{queryStr, queryStr, userId}, "name");
                    }
                    // moveToFirst fails on an empty cursor, so no matching rows gives an empty
                    // list rather than null.
                    if (c != null && c.moveToFirst()) {
                        do {
                            // Rows with neither a name nor an email come back null from
                            // buildRecipient and are left out.
                            RecipientItem li = UserProfileSuggester.this.buildRecipient(c, account.getInfo());
                            if (li != null) {
                                results.add(li);
                            }
                        } while (c.moveToNext());
                    }
                } finally {
                    // No exception is caught here; it is only passed on after the cursor is
                    // closed.
                    if (c != null) {
                        c.close();
                    }
                }
                UserProfileSuggester.LOG.logDebug("Time to query UserProfileProvider=" + (System.currentTimeMillis() - start), null);
                return results;
            }

            @Override
            public void onResult(Exception exception, Object result) {
                List<RecipientItem> recipients = (List) result;
                // On error nothing reaches the callback. Otherwise the callback, which must also
                // be a SuggestionListener for the cast, receives the list together with the
                // original query.
                if (exception != null) {
                    UserProfileSuggester.LOG.logError("error retrieving UserProfile contacts", exception);
                } else if (recipients != null) {
                    ((SuggestionListener) callback).onSuggestions(UserProfileSuggester.this, query, recipients);
                }
            }

            @Override
            public void onCancelled() {
            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null when no profile has that id. The result's recipient is null when the row has
     * neither a name nor an email.
     */
    public ProfileResult findProfile(Account account, String profileId) {
        ProfileResult profileResult = null;
        Cursor c = null;
        try {
            // Only the first matching row is read.
            c = account.getNoteProvider().query(ProviderUris.UserProfiles.contentUri, PROJECTION, "user_id== ?", new String[]{profileId}, "name");
            if (c != null && c.moveToFirst()) {
                RecipientItem li = buildRecipient(c, account.getInfo());
                profileResult = new ProfileResult();
                profileResult.recipient = li;
                // Read separately because buildRecipient keeps the flag only indirectly, as the
                // business name it may put in mExtra.
                profileResult.sameBusiness = c.getInt(4) == 1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return profileResult;
    }

    /**
     * Asynchronous form of findProfile; a missing profile or an error produces no callback at all.
     */
    public void fetchProfile(final Account account, final String profileId, final ProfileCallback callback) {
        new GenericAsyncTask<>(new BackgroundTaskCallback() {
            @Override
            public Object doInBackground() throws Exception {
                return UserProfileSuggester.this.findProfile(account, profileId);
            }

            @Override
            public void onResult(Exception exception, Object result) {
                ProfileResult pResult = (ProfileResult) result;
                if (exception != null) {
                    UserProfileSuggester.LOG.logError("error retrieving UserProfile", exception);
                } else if (pResult != null) {
                    callback.onProfileLoaded(pResult.recipient, pResult.sameBusiness);
                }
            }

            @Override
            public void onCancelled() {
            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Expects the cursor on a row laid out as PROJECTION. Returns null when both the name and the
     * email are empty.
     */
    protected RecipientItem buildRecipient(Cursor c, AppAccountInfo user) {
        String name = c.getString(1);
        if (TextUtils.isEmpty(name)) {
            // Falls back to the email as the display name.
            name = c.getString(2);
            if (TextUtils.isEmpty(name)) {
                return null;
            }
        }
        String info = null;
        // A same-business profile shows the viewing user's business name as extra text when
        // account info exists; any other profile shows its email instead.
        boolean sameBusiness = c.getInt(4) == 1;
        if (sameBusiness && user != null) {
            info = user.getBusinessName();
        } else if (!TextUtils.isEmpty(name)) {
            info = c.getString(2);
        }
        String userId = c.getString(0);
        // The raw user_id string becomes the contact id, whether or not it parses as a number
        // below.
        RecipientItem recipient = new RecipientItem(this, name, userId, ContactType.EVERNOTE);
        recipient.mExtra = info;
        try {
            recipient.mUserId = Integer.parseInt(userId);
        } catch (Exception e) {
            // a non-numeric id leaves mUserId unset
        }
        // Photo URL is copied as stored, which may be null.
        recipient.mPhotoUrl = c.getString(3);
        return recipient;
    }

    @Override
    public boolean accepts(RecipientItem item, RecipientField.Mode mode) {
        // Returns false for every item and mode, so this source never claims an item.
        return false;
    }

    @Override
    public boolean isExcluded(RecipientItem item) {
        // No item is ever excluded by this source.
        return false;
    }

    @Override
    public String getName() {
        return SuggestionSourceType.UserProfiles.name();
    }

    /**
     * Carries one looked-up profile: recipient may be null, and sameBusiness is true only when the
     * same_business column equals 1.
     */
    public static class ProfileResult {
        public RecipientItem recipient;
        public boolean sameBusiness;
    }
}

/*
 * Serves user profiles by numeric user id. getProfile checks an in-memory LRU cache of up to 300
 * entries, then falls back to the account's user_profile table and caches what it finds there.
 * syncUserProfiles refreshes the table from the business user list. While doing so it clears the
 * same_business flag of users no longer listed and evicts avatars whose photo changed. It also
 * evicts each memory entry it touches, so the next getProfile reloads from the table.
 */
package com.evernote.client;

import app.note.NoteRef;
import app.log.AppLogger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.util.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single global cache of user profiles of the same business.
 * <p/>
 * Profiles are stored in the user_profile table and kept in an in-memory
 * LRU cache; they are synchronized from the business user store.
 */
public enum UserProfileCache {
  INSTANCE;

  public static UserProfileCache getInstance() {
    return INSTANCE;
  }

  protected final static AppLogger LOGGER = AppLogger.forClass(UserProfileCache.class);

  /**
   * getProfileInDB reads these columns by position: 1 name through 6 photo_url, and 7
   * same_business.
   */
  private static final String[] PROFILE_COLUMNS = new String[]{
    "user_id",
    "name",
    "email",
    "username",
    "time_joined",
    "photo_last_updated",
    "photo_url",
    "same_business"
  };

  /**
   * Profiles are synchronized no more than once within this duration, in
   * milliseconds.
   */
  private static final long SYNC_INTERVAL_MS = TimeUtils.toMillis(1);

  /**
   * Sentinel value that is treated as a missing profile
   */
  private static final NoteRef NULL_PROFILE = new NoteRef();

  /**
   * In-memory cache of profiles by user id
   */
  private LruCache<Integer, NoteRef> userProfileCache = new LruCache<>(300);

  /**
   * Returns null when no row matches uid. Throws NotSameBusinessException when the row's
   * same_business is anything but 1. Otherwise it builds a profile from columns 1 to 6 without
   * setting its id. Query errors propagate, and the cursor is closed in every case.
   */
  public static NoteRef getProfileInDB(@NonNull final Account account, final int uid) throws Exception {
    final SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("user_profile",
          PROFILE_COLUMNS,
          "user_id=?",
          new String[]{
              String.valueOf(uid)
          }, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        boolean businessUser = cursor.getInt(7) == 1;
        if (businessUser) {
          final NoteRef tmp = new NoteRef();
          tmp.setName(cursor.getString(1));
          tmp.setEmail(cursor.getString(2));
          tmp.setUsername(cursor.getString(3));
          tmp.setJoined(cursor.getLong(4));
          tmp.setPhotoLastUpdated(cursor.getLong(5));
          tmp.setPhotoUrl(cursor.getString(6));
          return tmp;
        } else {
          throw new NotSameBusinessException();
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  public String getPhotoUrl(@NonNull final Account account, final int uid) {
    final NoteRef profile = getProfile(account, uid);
    if (profile != null) {
      return profile.getPhotoUrl();
    }
    return null;
  }

  /**
   * A cache entry identical to NULL_PROFILE is answered as null. Only non-null profiles are
   * cached, so users with no row, or not in the same business, hit the table on every call. Other
   * read errors are logged and yield null.
   */
  public NoteRef getProfile(@NonNull final Account account, final int uid) {
    NoteRef profile = userProfileCache.get(uid);

    if (profile != null) {
      if (NULL_PROFILE == profile) {
        return null;
      }

      return profile;
    }

    try {
      profile = getProfileInDB(account, uid);
      if (profile != null) {
        userProfileCache.put(uid, profile);
      }
    } catch (NotSameBusinessException e) {
      return null;
    } catch (Exception e1) {
      LOGGER.logError("Failed to fetch URL in DB", e1);
    }

    return profile;
  }

  /**
   * Drops only the memory entry; the table row stays, so the next getProfile reloads it.
   */
  public void invalidateEntry(final int uid) {
    userProfileCache.remove(uid);
  }


  public void syncUserProfiles(@NonNull final Account account) throws Exception {
    // The interval check is outside the lock, so two callers can both pass it and sync one after
    // the other. The timestamp is set only after a sync ends without exception, so a failed sync
    // is retried on the next call; non-business accounts still get it set.
    if (System.currentTimeMillis() > (account.getPreferenceHelper().lastUserProfileSyncMs.value() + SYNC_INTERVAL_MS)) {
      synchronized (this) {
        if (account.getInfo().isBusinessUser()) {
          final SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
          final AbstractSyncSession businessSession = EvernoteService.getSession(Evernote.getAppContext(), account.getInfo()).getBusinessSession(Evernote.getAppContext());
          final List<NoteRef> syncedProfiles =
                  businessSession.getUserStoreClient().listBusinessUsers(businessSession.getAuthenticationToken(), null);

          final Map<Integer, NoteRef> profileMap = new HashMap<>(syncedProfiles.size());

          for (final NoteRef syncedProfile : syncedProfiles) {
            syncedProfile.getId();
            profileMap.put(syncedProfile.getId(), syncedProfile);
          }

          Cursor cursor = null;
          try {
            db.beginTransaction();
            final ContentValues values = new ContentValues();

            try {
              // Get all profile ids, and their current valid state
              cursor = db.query("user_profile",
                  new String[]{
                      "user_id",
                      "same_business",
                      "photo_last_updated",
                      "photo_url"
                  }, null, null, null, null, null);

              if (cursor != null && cursor.moveToFirst()) {
                do {
                  int userId = cursor.getInt(0);
                  // Despite its name, invalid is true when the stored same_business flag is 1.
                  boolean invalid = cursor.getInt(1) == 1;
                  long photoTimestamp = cursor.getLong(2);
                  String photoUrl = cursor.getString(3);

                  final NoteRef syncedProfile = profileMap.get(userId);

                  // If profile is cached as being currently valid, and there is no new profile for this ID, it has been invalidated as a business user
                  if (invalid && syncedProfile == null) {
                    values.clear();
                    values.put("same_business", 0);
                    db.update("user_profile", values, "user_id=?", new String[]{String.valueOf(userId)});

                    UserProfileCache.getInstance().invalidateEntry(userId);
                    // If the synced profile exists...
                  } else if (syncedProfile != null) {
                    // If its photo timestamp is later than cached, updated it
                    long updateTime = syncedProfile.getPhotoLastUpdated();
                    // Evicts the old avatar when the synced photo time is newer than the stored
                    // one or is 0, and only if a URL is stored. For example, stored 100 with
                    // synced 200 evicts, while synced 50 does not.
                    if ((updateTime > photoTimestamp || updateTime == 0) && !TextUtils.isEmpty(photoUrl)) {
                      account.getAvatarFetcher().removeFromCache(photoUrl);
                    }
                  }
                } while (cursor.moveToNext());
              }
            } finally {
              if (cursor != null) {
                cursor.close();
              }
            }

            // List of updated users is fetched, replace existing profiles
            for (final NoteRef profile : syncedProfiles) {
              values.clear();
              values.put("user_id", profile.getId());
              values.put("name", profile.getName());
              values.put("email", profile.getEmail());
              values.put("username", profile.getUsername());
              values.put("time_joined", profile.getJoined());
              values.put("photo_last_updated", profile.getPhotoLastUpdated());
              values.put("same_business", 1);
              values.put("photo_url", profile.getPhotoUrl());

              db.replace("user_profile", null, values);

              UserProfileCache.getInstance().invalidateEntry(profile.getId());
            }


            // Success is marked only after every update and replace. Otherwise endTransaction
            // rolls all of them back, and the memory evictions already made just cause table
            // reads.
            db.setTransactionSuccessful();
          } finally {
            db.endTransaction();
          }
        }
      }

      account.getPreferenceHelper().lastUserProfileSyncMs.setValue(System.currentTimeMillis());
    }
  }

  /**
   * Thrown by getProfileInDB and caught in getProfile, which answers null without logging.
   */
  private static class NotSameBusinessException extends Exception {

  }
}

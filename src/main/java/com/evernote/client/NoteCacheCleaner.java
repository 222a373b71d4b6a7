/*
 * Frees note cache storage for an account when free storage is low, no sooner than a day after the
 * last pass. It deletes cached notes older than 60, then 30, then 15 days, and stops once free
 * storage passes a threshold. Three static fields hold the last cleanup time, the storage figure
 * and the day offset used; they are shared by every account passed in, loaded lazily from app
 * preferences and saved after a pass. All access runs under one static lock; Java monitors are
 * reentrant, so the nested locking in the helpers does not block.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.util.StorageUtils;
import app.log.AppLogger;

@SuppressLint("CommitPrefEdits")
public class NoteCacheCleaner {
  static protected final AppLogger log = new AppLogger(NoteCacheCleaner.class.getSimpleName(), null);
  private static final int[] cleanupDayOffsets = {60, 30, 15};
  protected static final Object lock = new Object();

  private static long lastCleanupTime = 0;
  private static long lastStorageOccupied = 0;
  private static int lastDayOffset = 0;

  /**
   * Reads only when forced or when lastCleanupTime is still 0, its never-loaded value. The stored
   * time defaults to 1, and a failed read also sets 1, so after one attempt the state counts as
   * loaded with no pass recorded.
   */
  private static void loadPersistence(boolean force) {
    synchronized (lock) {
      if (force || NoteCacheCleaner.lastCleanupTime == 0) {
        try {
          SharedPreferences p = AppPreferences.getPreferences(Evernote.getAppContext());
          NoteCacheCleaner.lastCleanupTime = p.getLong("CLEANUP_LAST_TIME_PREFKEY", 1);
          NoteCacheCleaner.lastStorageOccupied = p.getLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", 0);
          NoteCacheCleaner.lastDayOffset = p.getInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", 0);
        } catch (Throwable e) {
          log.logError("loadCleanupPersistencesIfNeeded(): error: ", e);
          NoteCacheCleaner.lastCleanupTime = 1;
        }
      }
    }
  }

  public static void checkAndCleanupCache(Account account) {
    synchronized (lock) {
      loadPersistence(false);

      // Do checks
      try {
        long availableMem = StorageUtils.getAvailableStorage(false);
        if (availableMem > 512000000L) {
          // not worth it; we have enough free space
          log.logDebug("doCheckAndCleanupCacheForOlderNotes(): available>COMFORT_FREE_STORAGE   available=" + availableMem, null);
          return;
        }

        // Whole days since the last pass, by integer division, so 36 hours gives 1. With
        // lastCleanupTime at 1 the difference spans almost all of epoch time, so a first check
        // clears the one-day test.
        long daysToLastCleanup = (System.currentTimeMillis() - NoteCacheCleaner.lastCleanupTime)
            / (1000 * 3600 * 24);
        log.logDebug("doCheckAndCleanupCacheForOlderNotes(): daysToLastCleanup=" + daysToLastCleanup
            + " availableMem=" + StorageUtils.getAvailableStorage(true), null);

        if (daysToLastCleanup < 1) {
          // Too early to do cleanup
          return;
        }

        long daysToAlreadyCleanedNotes;
        long occupiedMem = StorageUtils.getOccupiedStorage();
        // When occupied storage is unknown, or the total is at least 204,800,000, the days since
        // the last pass are added to the last offset: offset 15 plus 20 days gives 35, so the 30-
        // and 15-day passes run. Otherwise the value is 15 + 1 = 16, which exceeds only the 15-day
        // offset, so only that pass runs.
        if (occupiedMem <= 0 || (availableMem + occupiedMem >= 204800000L)) {
          // Compute the days based on last time clean up was ran (and thus many days have passed from the last remaining cache)
          daysToAlreadyCleanedNotes = lastDayOffset + daysToLastCleanup;
        } else {
          // Run every cleanup pass
          daysToAlreadyCleanedNotes = cleanupDayOffsets[cleanupDayOffsets.length - 1] + 1;
        }
        log.logDebug("doCheckAndCleanupCacheForOlderNotes(): daysToAlreadyCleanedNotes="
            + daysToAlreadyCleanedNotes, null);

        boolean cleanupNeeded = false;
        // Start cleanup loop: note that we start cleaning up older
        for (int dayOffset : cleanupDayOffsets) {
          if (daysToAlreadyCleanedNotes > dayOffset) {
            cleanupNeeded = true;

            long tic = System.currentTimeMillis();
            final long beforeAvailableMem = StorageUtils.getAvailableStorage(true);

            int status = ProviderCacheUtils.FILTER_NONE;
            if (dayOffset > 0) {
              // Multiplying by 24L keeps this in long arithmetic; 60 days is 5,184,000,000 ms,
              // which would overflow an int.
              long oldertThanTimestamp = System.currentTimeMillis() - dayOffset * 24L * 3600L * 1000L;
              try {
                ProviderCacheUtils.clearCacheOlderThan(oldertThanTimestamp, account, new ContentValues(), null);
              } catch (Exception e) {
              }
            }

            // Despite the name, this holds getAvailableStorage(false); that value is saved as
            // lastStorageOccupied and compared with 204,800,000 to stop early.
            long occupiedAfter = StorageUtils.getAvailableStorage(false);
            NoteCacheCleaner.lastCleanupTime = System.currentTimeMillis();
            NoteCacheCleaner.lastStorageOccupied = occupiedAfter;
            NoteCacheCleaner.lastDayOffset = dayOffset;

            log.logDebug("doCheckAndCleanupCacheForOlderNotes(): sLastCleanupDayOffsetUsed="
                + NoteCacheCleaner.lastDayOffset + " cleared="
                + (StorageUtils.getAvailableStorage(true) - beforeAvailableMem)
                + " for: " + (NoteCacheCleaner.lastCleanupTime - tic) + "ms", null);

            if (occupiedAfter > 204800000L) {
              savePersistence(); // Save it here - we won't be cleaning anymore
              // Good enough
              return;
            }
          }
        }

        // Saves only if some pass ran; the early return above has already saved.
        if (cleanupNeeded) {
          savePersistence();
        }
      } catch (Exception e) {
        log.logError("doCheckAndCleanupCacheForOlderNotes(): error", e);
      }
    }
  }

  public static void reloadCleanupState() {
    loadPersistence(true);
  }

  private static void savePersistence() {
    synchronized (lock) {
      // Skips writing while lastCleanupTime is 0 or 1, that is, before any pass has run after a
      // load that found no stored time or failed.
      if (lastCleanupTime == 0 || lastCleanupTime == 1) {
        return;
      }
      // Save settings/prefs
      try {
        SharedPreferences p = AppPreferences.getPreferences(Evernote.getAppContext());
        p.edit().putLong("CLEANUP_LAST_TIME_PREFKEY", NoteCacheCleaner.lastCleanupTime)
          .putLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", NoteCacheCleaner.lastStorageOccupied)
          .putInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", NoteCacheCleaner.lastDayOffset)
          .commit();
      } catch (Throwable e) {
        log.logError("saveCleanupPersistences(): error: ", e);
      }
    }
  }
}

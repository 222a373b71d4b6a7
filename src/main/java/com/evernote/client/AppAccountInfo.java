package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import app.note.AccountSetting;
import app.note.AccountStatus;
import app.note.BusinessInfo;
import app.note.ProfileInfo;
import app.note.ServiceLevel;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.ui.helper.SyncStatus;
import prefs.UserPrefs;
import pay.PayType;

import java.util.List;

/**
 * [AppAccountInfo]
 * <p></p>
 * integrate account info.
 *
 */
public abstract class AppAccountInfo {

    /**
     * The account this info belongs to. It stays null until setAccount runs, even though
     * getAccount is declared non-null, so setAccount must run before any getAccount call.
     */
    private Account account;

    // basic info
    public static final int DEFAULT_TYPE = 0;
    /**
     * Set once in the constructor. It is the only state equals and hashCode look at.
     */
    protected final int accountType;

    /**
     * Starts null and nothing in this class assigns it, so readers must handle null.
     */
    protected UserPrefs businessInfo = null;

    // preference keys, each with the type code of its value
    protected static final AppPreferences.PrefKey[] desktopUpsellKeys = {
            new AppPreferences.PrefKey(1, "DESKTOP_UPSELL_CHECK_DONE"),
            new AppPreferences.PrefKey(1, "DESKTOP_UPSELL_CHECK_ACTIVE"),
            new AppPreferences.PrefKey(1, "DID_DISMISS_NB_SUBSCRIPTION_BANNER"),
            new AppPreferences.PrefKey(5, "DISMISSED_NB_REMINDER_DIALOGS_LIST"),
            new AppPreferences.PrefKey(1, "SAW_BUSINESS_EMAIL_TOAST"),
            new AppPreferences.PrefKey(2, "REFER_A_FRIEND_UPSELL_TIMES"),
            new AppPreferences.PrefKey(1, "REFER_A_FRIEND_PREMIUM_LAUNCHED")
    };

    /**
     * For most constants the stored string is lower case and differs from name(). Code that
     * matches stored values must use getPrefString, not name() or toString().
     */
    public enum BackgroundTask {
        EMPTY_TRASH("EMPTY_TRASH"),
        SYNC_LINKED_NOTEBOOKS("sync_linked_notebooks"),
        SYNC_BUSINESS_NOTEBOOKS("sync_business_notebooks"),
        MOVE_SNIPPET_TO_DB("move_snippet_to_db"),
        RUN_HOTFIX_FOR_MISSING_SHAREKEY("run_hotfix_for_missing_sharekey"),
        SYNC_SAVED_SEARCHES("sync_saved_searches"),
        BIZ_SYNC_UPGRADE_V_583("BIZ_SYNC_UPGRADE_V_583");

        /**
         * Fixed per constant at construction and exposed only through getPrefString.
         */
        final String prefString;

        BackgroundTask(String str) {
            prefString = str;
        }

        public String getPrefString() {
            return prefString;
        }
    }

    /**
     * One group can mix type codes, so its keys cannot all be read as one type.
     */
    protected static final AppPreferences.PrefKey[] searchKeys = {
            new AppPreferences.PrefKey(1, "SEARCH_INDEXED"),
            new AppPreferences.PrefKey(1, "SEARCH_INDEXING_IN_PROGRESS"),
            new AppPreferences.PrefKey(3, "uploaded")
    };

    protected static final AppPreferences.PrefKey[] homeKeys = {
            new AppPreferences.PrefKey(5, "collapsed_stacks"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_PLACES_ITEM"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_SKITCH_ITEM"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_SNOTE_ITEM"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_MARKET_ITEM"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_EXPLORE_ITEM")
    };

    protected static final AppPreferences.PrefKey[] syncStatusKeys = {
            new AppPreferences.PrefKey(5, "SYNC_STATUS_MSG"),
            new AppPreferences.PrefKey(2, "SYNC_STATUS_PROGRESS"),
            new AppPreferences.PrefKey(2, "SYNC_STATUSE"),
            new AppPreferences.PrefKey(2, "SYNC_STATUS_FLAGS"),
            new AppPreferences.PrefKey(5, "SYNC_STATUS_NOTEBOOK")
    };

    /**
     * Every count here uses type code 2. The last key is a time and uses code 3, the same code as
     * "uploaded" in searchKeys.
     */
    protected static final AppPreferences.PrefKey[] noteCountKeys = {
            new AppPreferences.PrefKey(2, "NUMBER_OF_NOTES"),
            new AppPreferences.PrefKey(2, "NUMBER_OF_TAGS"),
            new AppPreferences.PrefKey(2, "NUMBER_OF_LINKED_TAGS"),
            new AppPreferences.PrefKey(2, "NUMBER_OF_NOTEBOOKS"),
            new AppPreferences.PrefKey(2, "NUMBER_OF_LINKED_NOTEBOOKS"),
            new AppPreferences.PrefKey(2, "NUMBER_OF_PLACES"),
            new AppPreferences.PrefKey(2, "NUMBER_OF_SKITCHES"),
            new AppPreferences.PrefKey(2, "NUMBER_OF_BUSINESS_NOTES"),
            new AppPreferences.PrefKey(2, "UPDATED_BUSINESS_NOTES"),
            new AppPreferences.PrefKey(2, "NUMBER_OF_SHORTCUTS"),
            new AppPreferences.PrefKey(3, "LAST_UPDATED_BUSINESS_NOTES_TIME")
    };

    /**
     * A package-private constructor means subclasses must live in com.evernote.client.
     */
    AppAccountInfo(int type) {
        accountType = type;
    }

    /**
     * Static and written to the app-wide default preferences, not to any account's own
     * preferences. apply() updates memory at once but writes to disk asynchronously, so a later
     * read in this process sees the new value.
     */
    public static void setProQuotaReachedDialogShown(boolean b2) {
        PreferenceManager
                .getDefaultSharedPreferences(Evernote.getAppContext())
                .edit()
                .putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", b2)
                .apply();
    }

    /**
     * Final and package-private, so subclasses cannot intercept the binding and outside code
     * cannot rebind the account.
     */
    final void setAccount(@NonNull Account account) {
        this.account = account;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AppAccountInfo that = (AppAccountInfo) o;
        return accountType == that.accountType;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal objects share accountType and so share this hash.
        return accountType;
    }

    // util methods
    @NonNull
    public final Account getAccount() {
        return account;
    }

    @Override
    public String toString() {
        // Uses the platform line separator, which is "\n" on Android.
        final String NL = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append("AppAccountInfo {").append(NL);
        // Writes one indented key=value line per pair, in getInfoPairs order. A null key or value
        // prints as "null". For example, a single pair ("email", "a@b") yields "AppAccountInfo {",
        // then "  email=a@b", then "}".
        for (Pair<String, String> kv : getInfoPairs()) {
            sb.append("  ").append(kv.first).append("=").append(kv.second).append(NL);
        }
        sb.append("}");
        return sb.toString();
    }

    public final int getAccountType() {
        return accountType;
    }

    public abstract String getBusinessUserName();

    public abstract ServiceLevel getPreviousServiceLevel();

    public abstract String getUtilityUrl();

    public abstract boolean isFeatureEnabled(int feature);

    public abstract void setReferralCode(String value, boolean commit);

    public abstract void setRecurringPaymentTime(long value);

    public abstract void setShareNotesAllowed(boolean enabled, boolean commit);

    public abstract long getBusinessSyncTime();

    public abstract long getLastUpgradeTime();

    public abstract int getUploadCount();

    public abstract boolean isBob();

    public abstract void setReferralUrl(String value);

    public abstract void setUploadCount(int value, boolean commit);

    public abstract void setLinkedNotebookCount(int value);

    public abstract int getBusinessUpdateCount();

    public abstract String getLastUsedVersion();

    public abstract long getUploadResetTime();

    public abstract boolean isReferAFriendLaunched();

    public abstract void setQuotaResetTime(long value);

    public abstract void setOnboardingDone(boolean enabled, boolean commit);

    public abstract void setFirstSyncTime(long value, boolean commit);

    public abstract String getEmail();

    public abstract int getNotebookNoteCount(String guid);

    public abstract String getVersionName();

    public abstract boolean isSearchIndexed();

    public abstract void setQuotaUsed(long value);

    public abstract void setReminderTime(long value, boolean commit);

    public abstract void setLastLoginTime(long value, boolean commit);

    public abstract long getEmailVerifiedTime();

    public abstract int getNotebookCount();

    public abstract String getWebsiteUrl();

    public abstract boolean isSearchIndexingInProgress();

    public abstract void setFirstSync(boolean value);

    public abstract void setPlusUser(boolean enabled, boolean commit);

    public abstract void setLinkedTagCount(int value);

    public abstract String getFirstName();

    public abstract int getLinkedNotebookCount();

    public abstract String getServiceHost();

    public abstract boolean isSsoUser();

    public abstract void setFreeUser(boolean enabled, boolean commit);

    public abstract void setUserCountry(String value);

    public abstract void setNotebookCount(int value, boolean commit);

    public abstract int getFreeTrialDays();

    public abstract int getTagCount();

    /**
     * Implementations must return a non-null string, even before any key has been stored.
     */
    @NonNull
    public abstract String getUserKey();

    public abstract boolean isSyncing();

    /**
     * Unlike the other setters, this one returns a boolean, so callers can see the result of the
     * status change.
     */
    public abstract boolean setAccountStatus(AccountStatus status, boolean commit);

    public abstract void setUtilityUrl(String value, boolean commit);

    public abstract void setLastUpgradeTime(long value);

    public abstract String getFullName();

    public abstract int getLinkedTagCount();

    public abstract String getUserShardId();

    public abstract boolean isTrialActive();

    public abstract void setMarketItemEnabled(boolean enabled, boolean commit);

    public abstract void setWidgetCount(int value);

    public abstract void setUpgraded();

    /**
     * Must never return null. Callers may use it without checks.
     */
    @NonNull
    public abstract String getUserGuid();

    public abstract int getPlaceCount();

    public abstract String getUserStoreUrl();

    public abstract boolean isTwoFactorEnabled();

    public abstract void setAvatarUrl(String value, boolean commit);

    public abstract void setResourceSizeLimit(long value);

    public abstract void setNoteCount(int value, boolean commit);

    public abstract String getHomeNotebookGuid();

    public abstract int getSkitchCount();

    public abstract String getUserTimezone();

    public abstract boolean isVerified();

    @Deprecated
    public abstract void setLegacyToken(String value);

    public abstract void setVersionName(String value);

    public abstract void setLastUsedVersion(String value, boolean commit);

    public abstract String getIncomingEmailAddress();

    public abstract String getMessageStoreUrl();

    public abstract String getUserUrl();

    public abstract boolean isNotebookOffline(String guid);

    /**
     * Eleven int parameters of the same type in a fixed order. Swapping two of them still
     * compiles, so every call site must follow this exact order.
     */
    public abstract void setNoteCounts(int noteCount, int tagCount, int linkedTagCount, int notebookCount,
            int linkedNotebookCount, int placeCount, int skitchCount, int businessNoteCount,
            int updatedBusinessNoteCount, int shortcutCount, int reminderCount);

    public abstract void setLastViewedTime(String guid, long time);

    public abstract void setWelcomeShown(boolean value);

    public abstract int getLastSyncError();

    public abstract long getMonthlyUploadLimit();

    public abstract boolean hasBusiness();

    public abstract void migrateSettings();

    public abstract void setPlacesItemEnabled(boolean enabled, boolean commit);

    public abstract void setShortcutCount(int value);

    public abstract void setDefaultNotebookGuid(String value, boolean commit);

    public abstract String getLastName();

    public abstract long getLastViewedTime(String guid);

    public abstract boolean hasCompletedSetup();

    /**
     * Pairs with unregisterOnSharedPreferenceChangeListener. Pass the same listener instance to
     * both, or the removal has nothing to match.
     */
    public abstract void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener prefsListener);

    /**
     * Together with isBackgroundTaskDone and clearBackgroundTask, this tracks one-off task state
     * per BackgroundTask constant. The task argument must not be null.
     */
    public abstract void setBackgroundTaskDone(@NonNull BackgroundTask task);

    public abstract void setNoteSizeLimit(long value);

    public abstract void setPlaceCount(int value, boolean commit);

    public abstract String getLastNotebookGuid();

    public abstract String getNoteStoreShard();

    public abstract boolean hasEmail();

    public abstract void setNotebookSortOrder(String guid, int order);

    public abstract void setMonthlyUploadLimit(long value, boolean commit);

    public abstract void setSkitchCount(int value, boolean commit);

    public abstract String getLastTagGuid();

    public abstract int getNoteCount();

    public abstract boolean hasLinkedNotebooks();

    public abstract void setAccountCreationTime(long value, boolean commit);

    public abstract void setMessageStoreUrl(String value);

    public abstract void setWebsiteUrl(String value);

    public abstract void setBusinessRole(int value, boolean commit);

    public abstract String getLocale();

    public abstract long getNoteSizeLimit();

    public abstract boolean hasNotes();

    public abstract void setAuthToken(String value);

    public abstract void setAvatarData(byte[] data);

    public abstract void setServiceHost(String value, boolean commit);

    public abstract void setProfileInfo(ProfileInfo info);

    public abstract String getNoteStoreUrl();

    public abstract ServiceLevel getOriginalServiceLevel();

    public abstract boolean hasPassword();

    public abstract void setBusinessAuthToken(String value);

    public abstract void setSkitchItemEnabled(boolean enabled, boolean commit);

    public abstract void setBusinessNoteCount(int value);

    public abstract void setEmailDomain(String value);

    public abstract long getLastSyncTime();

    public abstract long getPremiumExpirationTime();

    public abstract boolean hasPendingUpload();

    public abstract void setBusinessName(String value, boolean commit);

    public abstract void setNoteStoreShard(String value);

    public abstract void setUpdatedBusinessNoteCount(int value, boolean commit);

    public abstract void setLinkedBusinessNotebookCount(int value, boolean commit);

    public abstract long getLastFullSyncTime();

    public abstract String getPreferredLanguage();

    public abstract boolean hasPremium();

    public abstract void setBusinessId(int value, boolean commit);

    public abstract void setSearchIndexed(boolean value);

    public abstract void setUserKey(String value, boolean commit);

    public abstract void setTermsAccepted(boolean value);

    public abstract String getPhotoUrl();

    public abstract int getShortcutCount();

    public abstract boolean hasPromotion();

    public abstract void setBusinessUserId(int value, boolean commit);

    public abstract void setSnoteItemEnabled(boolean enabled, boolean commit);

    public abstract void setLastBusinessNotesUpdateTime(long value);

    public abstract void setUpdatesChecked(boolean enabled, boolean commit);

    public abstract String getPromotionCode();

    /**
     * May return null. Callers must check before reading or editing preferences through it.
     */
    @Nullable
    public abstract SharedPreferences getPreferences();

    public abstract boolean hasReminders();

    protected abstract void setBusinessNotestoreUrl(String value, boolean commit);

    public abstract void setPreferredLanguage(String value);

    public abstract void setSyncStatusCode(int value, boolean commit);

    public abstract void setLastReminderSyncTime(long value);

    public abstract long getQuotaResetTime();

    public abstract String getProfileName();

    public abstract boolean isBackgroundTaskDone(@NonNull BackgroundTask task);

    public abstract void setNotebookNoteCount(String guid, int count, boolean commit);

    public abstract void setSearchIndexingInProgress(boolean value);

    public abstract void setUserShardId(String value);

    public abstract void setLastSessionTime(long value, boolean commit);

    public abstract long getQuotaUsed();

    public abstract long getRecurringPaymentTime();

    public abstract boolean hasSavedSearches();

    public abstract void setBusinessAdmin(boolean value);

    public abstract void setSsoUser(boolean value);

    /**
     * Takes used first and limit second, both as longs. Swapping them compiles silently.
     */
    public abstract void setQuota(long used, long limit);

    public abstract void setFailedLoginCount(int value, boolean commit);

    public abstract String getReferralCode();

    public abstract long getReminderTime();

    public abstract boolean hasShortcuts();

    public abstract void setBusinessNotebookCount(int value);

    public abstract void setSyncing(boolean value);

    /**
     * Same used-then-limit order as setQuota, followed by the commit flag.
     */
    public abstract void setUploadUsage(long used, long limit, boolean commit);

    public abstract void setDefaultNotebookName(String value);

    public abstract String getRecentSearch(int index);

    public abstract long getResourceSizeLimit();

    public abstract boolean hasSyncedOnce();

    public abstract void setBusinessUpdateCount(int value, boolean commit);

    public abstract void setTrialActive(boolean enabled, boolean commit);

    public abstract void setDeviceRegistrationTime(long value, boolean commit);

    public abstract void setBillingProvider(String value, boolean commit);

    public abstract String getReferralUrl();

    public abstract int getBusinessNoteCount();

    public abstract boolean hasTags();

    public abstract void setBusinessShardId(String value, boolean commit);

    public abstract void setTwoFactorEnabled(boolean enabled, boolean commit);

    public abstract void setCardScanCount(int value);

    public abstract void setUserUrl(String value);

    public abstract boolean areNotificationsEnabled();

    public abstract byte[] getAvatarData();

    public abstract ServiceLevel getBusinessServiceLevel();

    public abstract boolean hasTrial();

    public abstract void setBusinessUserName(String value);

    public abstract void setVerified(boolean enabled, boolean commit);

    public abstract void setPreviousServiceLevel(ServiceLevel level, boolean commit);

    public abstract void setWebPrefixUrl(String value, boolean commit);

    public abstract boolean canCreateNotebooks();

    public abstract String getAvatarUrl();

    /**
     * toString builds its output from this list, so implementations must not call toString here or
     * the two calls recurse.
     */
    public abstract List<Pair<String, String>> getInfoPairs();

    public abstract boolean hasUnsyncedChanges();

    public abstract void setBusinessSyncTime(long value);

    public abstract void setAutoSyncEnabled(boolean enabled, boolean commit);

    public abstract void setBusinessEmail(String value, boolean commit);

    public abstract boolean canEmailNotes();

    public abstract boolean isAutoSyncEnabled();

    public abstract int getUpdatedBusinessNoteCount();

    public abstract boolean isAccountActive();

    public abstract void setAccountSetting(AccountSetting setting);

    public abstract void setBillingInProgress(boolean enabled, boolean commit);

    public abstract void setBillingStatus(int value);

    public abstract void setLastSearchQuery(String value, boolean commit);

    public abstract boolean canShareNotes();

    public abstract String getBillingProvider();

    public abstract long getLastBusinessNotesUpdateTime();

    public abstract boolean isBasic();

    public abstract void setEmail(String value);

    public abstract void setCameraUploadEnabled(boolean value);

    public abstract void setTagCount(int value);

    public abstract void setLastPromotionTime(long value);

    public abstract boolean canSyncOverCellular();

    public abstract boolean isBillingInProgress();

    public abstract String getSearchIndexVersion();

    public abstract boolean isBusinessAdmin();

    public abstract void setEmailVerifiedTime(long value);

    public abstract void setHasPassword(boolean value);

    /**
     * Varargs, so it accepts zero names. In that case it receives an empty array, not null.
     */
    public abstract void setCollapsedStacks(String... names);

    public abstract void setPromotionId(String value);

    public abstract boolean didAcceptTerms();

    public abstract int getBillingStatus();

    /**
     * Must never return null, even before any service level has been stored.
     */
    @NonNull
    public abstract ServiceLevel getServiceLevel();

    public abstract boolean isBusinessUser();

    public abstract void setFirstName(String value, boolean commit);

    public abstract void setHasPremium(boolean value);

    public abstract void setBusinessCreatedTime(long value, boolean commit);

    public abstract void setReferralSource(String value, boolean commit);

    public abstract boolean didCompleteOnboarding();

    public abstract String getBusinessLogoUrl();

    public abstract int getSyncProgress();

    public abstract boolean isCameraEnabled();

    public abstract void setFreeTrialDays(int value);

    public abstract void setReferAFriendLaunched(boolean enabled, boolean commit);

    public abstract void setBusinessLogoUrl(String value, boolean commit);

    public abstract void setRegistrationVersion(String value, boolean commit);

    public abstract boolean didShowWelcome();

    public abstract long getBusinessCreatedTime();

    public abstract String getSyncStatusMessage();

    public abstract boolean isCardScanEnabled();

    public abstract void setFullName(String value);

    public abstract void setReferAFriendUpsellTimes(int value, boolean commit);

    public abstract void setServiceLevel(ServiceLevel level, boolean commit);

    public abstract void setSignupSource(String value, boolean commit);

    /**
     * The protected overload takes a Context. The public no-argument logOut below is the one
     * outside code can call.
     */
    protected abstract void logOut(Context activity);

    public abstract long getBusinessExpirationTime();

    public abstract String getSyncStatusNotebook();

    public abstract boolean isDesktopUpsellActive();

    public abstract void setCameraEnabled(boolean value);

    public abstract void setProfileName(String value);

    public abstract void setUserStoreUrl(String value, boolean commit);

    public abstract void setSsoProvider(String value, boolean commit);

    public abstract void logOut();

    public abstract long getBusinessSizeLimit();

    public abstract long getSyncStartTime();

    public abstract boolean isDesktopUpsellDone();

    public abstract void setCardScanEnabled(boolean enabled, boolean commit);

    public abstract void setSearchIndexVersion(String value, boolean commit);

    public abstract void setPremiumUser(boolean value);

    public abstract void setSyncOnWifiOnly(boolean enabled, boolean commit);

    public abstract void clearBackgroundTask(@NonNull BackgroundTask task);

    public abstract PayType getPayType();

    public abstract String getShardId();

    public abstract boolean isStackCollapsed(String name);

    public abstract void setDesktopUpsellActive(boolean enabled, boolean commit);

    public abstract void setShardId(String value);

    public abstract void setProUser(boolean value);

    public abstract void setTagsExpanded(boolean enabled, boolean commit);

    public abstract void clearSyncStatus();

    public abstract boolean isCameraUploadEnabled();

    public abstract long getStorageLimit();

    public abstract boolean isEmailVerified();

    public abstract void setDesktopUpsellDone(boolean enabled, boolean commit);

    public abstract void setStorageLimit(long value);

    public abstract void setUserTimezone(String value, boolean commit);

    /**
     * Removes a listener added through registerOnSharedPreferenceChangeListener. Pass the same
     * instance that was registered.
     */
    public abstract void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener prefsListener);

    public abstract void clearNoteCounts();

    public abstract int getCardScanCount();

    public abstract long getStorageUsed();

    public abstract boolean isExploreItemEnabled();

    public abstract void setEmailVerified(boolean value);

    public abstract void setStorageUsed(long value, boolean commit);

    public abstract void setDefaults();

    public abstract boolean exists();

    /**
     * Returns LiveData, so observers receive count updates on the main thread through the usual
     * LiveData dispatch.
     */
    public abstract LiveData<Integer> getNoteCountLiveData();

    public abstract BusinessInfo getBusinessInfo();

    public abstract boolean isFirstSync();

    public abstract void setHomeNotebookGuid(String value, boolean commit);

    public abstract void setSyncProgress(int value, boolean commit);

    public abstract void setBusinessUser(boolean value);

    public abstract ServiceLevel getTrialServiceLevel();

    /**
     * Marked for a worker thread and declared to throw Exception. Call it off the main thread and
     * catch broadly.
     */
    @WorkerThread
    public abstract long fetchUploadLimit() throws Exception;

    public abstract String getTimeZone();

    public abstract boolean isFreeUser();

    public abstract void setIncomingEmailAddress(String value);

    public abstract void setSyncStartTime(long value, boolean commit);

    public abstract void setBusinessExpirationTime(long value);

    public abstract String getDefaultNotebookGuid();

    /**
     * Never null. Callers may read the status without checks.
     */
    @NonNull
    public abstract SyncStatus getSyncStatus();

    public abstract boolean isHomeMarketItemEnabled();

    public abstract void setLastName(String value, boolean commit);

    public abstract void setTrialEndTime(long value);

    public abstract void setBusinessSizeLimit(long value);

    public abstract long getAccountCreationTime();

    public abstract String getDefaultNotebookName();

    public abstract long getTrialEndTime();

    public abstract boolean isHomePlacesItemEnabled();

    public abstract void setLastSyncError(int value, boolean commit);

    public abstract void setUploadLimit(long value, boolean commit);

    public abstract void setNotificationsEnabled(boolean enabled, boolean commit);

    public abstract String getAuthToken();

    public abstract long getDeviceRegistrationTime();

    public abstract long getUploadLimit();

    public abstract boolean isHomeSkitchItemEnabled();

    public abstract void setLastNotebookGuid(String value, boolean commit);

    public abstract void setNewUser(boolean value);

    public abstract void setCellularSyncEnabled(boolean enabled, boolean commit);

    /**
     * May return null. Callers must handle the null case before using a business token.
     */
    @Nullable
    public abstract String getBusinessAuthToken();

    public abstract UserPrefs getUserPrefs();

    public abstract long getUploadLimitEnd();

    public abstract void invalidate(boolean value, boolean commit);

    public abstract void setLastTagGuid(String value);

    public abstract void setSyncStatusFlags(int value);

    public abstract void setDownloadedBytes(long value, boolean commit);

    public abstract int getBusinessId();

    /**
     * Must never return null, so UI code can display it directly.
     */
    @NonNull
    public abstract String getDisplayName();

    public abstract int getSyncStatusFlags();

    public abstract boolean isHomeSnoteItemEnabled();

    public abstract void setLocale(String value);

    public abstract void setSyncStatusMessage(String value);

    public abstract void setExpirationTime(long value, boolean commit);

    public abstract int getBusinessUserId();

    public abstract long getDownloadedBytes();

    public abstract String getUsername();

    public abstract boolean isLoggedIn();

    public abstract void setNoteStoreUrl(String value);

    public abstract void setSyncStatusNotebook(String value);

    public abstract void setEmailNotesAllowed(boolean value);

    public abstract String getBusinessName();

    public abstract String getEmailDomain();

    public abstract String getUserCountry();

    public abstract boolean isNewUser();

    public abstract void setPhotoUrl(String value, boolean commit);

    public abstract void setTimeZone(String value, boolean commit);

    public abstract void setBusinessInfo(BusinessInfo info);

    public abstract int getBusinessRole();

    public abstract long getExpirationTime();

    public abstract boolean isOnboardingDone();

    public abstract void setLastSyncTime(long value);

    public abstract void setUploadLimitEnd(long value, boolean commit);

    public abstract void setExternalId(String value, boolean commit);

    public abstract String getBusinessNotestoreUrl();

    public abstract String getExternalId();

    public abstract int getSyncStatusCode();

    public abstract boolean isPlusUser();

    public abstract void setLastFullSyncTime(long value);

    public abstract void setUsername(String value, boolean commit);

    /**
     * The status argument must not be null.
     */
    public abstract void setSyncStatus(@NonNull SyncStatus status);

    public abstract int getBusinessNotebookCount();

    public abstract long getFirstSyncTime();

    public abstract String getWebPrefixUrl();

    public abstract boolean isPremiumUser();

    public abstract void setExploreItemEnabled(boolean value);

    public abstract void setUploadResetTime(long value);

    public abstract void setSyncCompleted();

    /**
     * May return null, like getBusinessAuthToken. Callers must check it.
     */
    @Nullable
    public abstract String getBusinessShardId();

    public abstract long getLastLoginTime();

    public abstract int getWidgetCount();

    public abstract boolean isProUser();

    public abstract void setPromotionCode(String value);

    public abstract void setPremiumExpirationTime(long value, boolean commit);

    public abstract void setSyncStarted();

}

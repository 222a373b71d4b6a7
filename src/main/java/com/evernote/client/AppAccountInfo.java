/*
 * Holds the per-account settings and state as an abstract contract that subclasses fill in, plus a
 * few concrete pieces every subclass shares. The only constructor is package-private and fixes an
 * account type. That type is the sole input to equality and hashing. The owning Account is
 * attached afterwards through setAccount, so a subclass must be built first and given its account
 * before anything calls getAccount. toString is built entirely from the subclass's getInfoPairs.
 * Static arrays pair preference names with a type code, grouped by feature, for use inside the
 * package and by subclasses. One static helper writes straight to the app-wide default preferences
 * rather than any account store.
 */
package com.evernote.client;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import app.note.BusinessInfo;
import app.note.ServiceLevel;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.ui.helper.SyncStatus;
import pay.PayType;

import java.util.List;

/**
 * [AppAccountInfo]
 * <p></p>
 * integrate account info.
 *
 */
public abstract class AppAccountInfo { /** * The account this info belongs to. It stays null until setAccount runs, even though * getAccount is declared non-null, so setAccount must run before any getAccount call. */ private Account account;

    // basic info
    public static final int DEFAULT_TYPE = 0;
    /**
     * Set once in the constructor and never changed, so equals and hashCode stay stable for the
     * object's life. No range check is made against DEFAULT_TYPE, so any int is accepted.
     */
    protected final int accountType;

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
     * Each constant carries its own string, and getPrefString returns that string, not name().
     * Renaming a constant leaves its string unchanged, but editing a string changes what callers
     * see. The casing is not uniform: EMPTY_TRASH and BIZ_SYNC_UPGRADE_V_583 are upper case while
     * the rest are lower case, so never derive the string from the constant name. setFlag takes
     * these constants.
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
         * Package-private and final, so classes in com.evernote.client can read it directly as
         * well as through getPrefString.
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
     * Search-indexing keys: two entries with code 1 and one with code 3, following the same
     * name-plus-code layout as the other arrays.
     */
    protected static final AppPreferences.PrefKey[] searchKeys = {
            new AppPreferences.PrefKey(1, "SEARCH_INDEXED"),
            new AppPreferences.PrefKey(1, "SEARCH_INDEXING_IN_PROGRESS"),
            new AppPreferences.PrefKey(3, "uploaded")
    };

    /**
     * Home-screen keys: one entry with code 5 followed by five entries with code 1.
     */
    protected static final AppPreferences.PrefKey[] homeKeys = {
            new AppPreferences.PrefKey(5, "collapsed_stacks"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_PLACES_ITEM"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_SKITCH_ITEM"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_SNOTE_ITEM"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_MARKET_ITEM"),
            new AppPreferences.PrefKey(1, "HOME_ENABLE_EXPLORE_ITEM")
    };

    /**
     * Sync-status keys mix codes 5 and 2. The name strings are kept exactly as written, since a
     * stored entry is found only by its exact name.
     */
    protected static final AppPreferences.PrefKey[] syncStatusKeys = {
            new AppPreferences.PrefKey(5, "SYNC_STATUS_MSG"),
            new AppPreferences.PrefKey(2, "SYNC_STATUS_PROGRESS"),
            new AppPreferences.PrefKey(2, "SYNC_STATUSE"),
            new AppPreferences.PrefKey(2, "SYNC_STATUS_FLAGS"),
            new AppPreferences.PrefKey(5, "SYNC_STATUS_NOTEBOOK")
    };

    /**
     * Count keys: ten entries with code 2 and a final timestamp-named entry with code 3.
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
     * Because this is the only constructor and it is package-private, every subclass must live in
     * this package. A new instance has accountType set and account still null.
     */
    AppAccountInfo(int type) {
        accountType = type;
    }

    /**
     * Static and not tied to any account: it writes to the app context's default
     * SharedPreferences, not to getPreferences. apply() updates memory at once and writes to disk
     * in the background, so a read straight afterwards sees the new value. Any reader must use
     * this exact key string.
     */
    public static void setProQuotaReachedDialogShown(boolean b2) {
        PreferenceManager
                .getDefaultSharedPreferences(Evernote.getAppContext())
                .edit()
                .putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", b2)
                .apply();
    }

    /**
     * Final and package-private, so only this package can attach the account. A second call simply
     * replaces the earlier account. Nothing here checks for null beyond the annotation.
     */
    final void setAccount(@NonNull Account account) {
        this.account = account;
    }

    /**
     * Two infos are equal only when they have the same runtime class and the same accountType. The
     * attached account and all preference data are ignored. For example, two instances of one
     * subclass, both built with type 0 but holding different accounts, compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AppAccountInfo that = (AppAccountInfo) o;
        return accountType == that.accountType;
    }

    /**
     * Returns the type itself, which matches equals because it uses only that field. Type 0 hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        return accountType;
    }

    // util methods
    @NonNull
    public final Account getAccount() {
        return account;
    }

    /**
     * Writes one line per pair from getInfoPairs, indented two spaces as key=value and ended with
     * the platform line separator. For example, a single pair ("id","7") yields "AppAccountInfo
     * {", then "  id=7", then "}". A null key or value prints as "null". getInfoPairs must return
     * a non-null list, or the loop throws.
     */
    @Override
    public String toString() {
        final String NL = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append("AppAccountInfo {").append(NL);
        for (Pair<String, String> kv : getInfoPairs()) {
            sb.append("  ").append(kv.first).append("=").append(kv.second).append(NL);
        }
        sb.append("}");
        return sb.toString();
    }

    public final int getAccountType() {
        return accountType;
    }

    public abstract ServiceLevel getPreviousServiceLevel();

    public abstract String getUtilityUrl();

    public abstract String getEmail();

    public abstract boolean isSearchIndexed();

    public abstract int getNotebookCount();

    public abstract int getLinkedNotebookCount();

    public abstract String getServiceHost();

    /**
     * Has a one-argument overload further down. The difference between the two forms is decided by
     * each subclass.
     */
    public abstract void setUtilityUrl(String value, boolean commit);

    public abstract String getUserStoreUrl();

    /**
     * Overloaded by a one-argument setAvatarUrl further down, which has no trailing boolean.
     */
    public abstract void setAvatarUrl(String value, boolean commit);

    public abstract String getMessageStoreUrl();

    public abstract boolean hasEmail();

    public abstract int getNoteCount();

    public abstract String getLocale();

    public abstract void setServiceHost(String value, boolean commit);

    public abstract String getNoteStoreUrl();

    public abstract boolean hasPassword();

    public abstract long getLastSyncTime();

    public abstract void setSearchIndexed(boolean value);

    /**
     * May return null, so callers must check the result before reading or editing preferences
     * through it.
     */
    @Nullable
    public abstract SharedPreferences getPreferences();

    public abstract void setSearchIndexingInProgress(boolean value);

    public abstract void setWebPrefixUrl(String value, boolean commit);

    public abstract String getAvatarUrl();

    /**
     * The only source of toString's content, so what a subclass puts here is what logs and
     * debuggers show.
     */
    public abstract List<Pair<String, String>> getInfoPairs();

    /**
     * Declared non-null, unlike getPreviousServiceLevel, getAiLevel and getPeanutsLevel, which
     * carry no annotation.
     */
    @NonNull
    public abstract ServiceLevel getServiceLevel();

    public abstract boolean isBusinessUser();

    public abstract void setServiceLevel(ServiceLevel level, boolean commit);

    /**
     * Overloaded by a one-argument setUserStoreUrl further down. This two-argument form names its
     * flag commit, while most later setters name theirs apply.
     */
    public abstract void setUserStoreUrl(String value, boolean commit);

    public abstract PayType getPayType();

    public abstract String getShardId();

    public abstract long getStorageUsed();

    public abstract BusinessInfo getBusinessInfo();

    public abstract String getDefaultNotebookGuid();

    @NonNull
    public abstract SyncStatus getSyncStatus();

    public abstract String getAuthToken();

    public abstract long getUploadLimit();

    /**
     * Nullable, unlike getAuthToken, so callers must handle a missing business token.
     */
    @Nullable
    public abstract String getBusinessAuthToken();

    public abstract long getUploadLimitEnd();

    public abstract int getBusinessId();

    /**
     * Declared non-null even though hasDisplayName exists, so subclasses must return some string
     * when no display name is set.
     */
    @NonNull
    public abstract String getDisplayName();

    public abstract String getUsername();

    public abstract boolean isLoggedIn();

    public abstract String getBusinessName();

    public abstract void setBusinessInfo(BusinessInfo info);

    public abstract int getBusinessRole();

    public abstract void setLastSyncTime(long value);

    public abstract void setUsername(String value, boolean commit);

    /**
     * Takes a non-null status, matching the non-null getSyncStatus above.
     */
    public abstract void setSyncStatus(@NonNull SyncStatus status);

    public abstract String getWebPrefixUrl();

    public abstract String getServiceUrl();

    /**
     * The url is passed together with a trailing flag, as most setters here do. Any flag's effect,
     * and any link to applyEdits, lies in the subclass.
     */
    public abstract void setServiceUrl(String url, boolean apply);

    public abstract String getSyncKey();

    public abstract String getRestrictedSyncKey();

    public abstract boolean isPremium();

    public abstract boolean isPlus();

    public abstract boolean isPro();

    public abstract boolean isPlusOrHigher();

    public abstract boolean isPremiumOrHigher();

    public abstract boolean isPayingUser();

    public abstract boolean isSuperVip();

    public abstract boolean isPrivileged();

    public abstract void setDefaultNotebookGuid(String nb);

    public abstract String getLocalDefaultNotebook();

    public abstract String getDefaultBusinessNb();

    public abstract boolean isDefaultBusiness();

    public abstract boolean isBusinessUserOrMember();

    public abstract boolean isUserBusinessId(int businessId);

    public abstract boolean canAccessBusiness();

    public abstract boolean isBusinessMemberOnly();

    public abstract boolean isBusinessSsoNeeded();

    public abstract boolean isChinaAccount();

    public abstract boolean isEvernoteAccount();

    public abstract void setEmail(String email, boolean apply);

    public abstract String getBusinessUserEmail();

    public abstract int getBizVaultUserId();

    public abstract boolean hasDisplayName();

    public abstract void setDisplayName(String name);

    public abstract void setAvatarUrl(String photoUrl);

    public abstract long getPhotoLastUpdated();

    public abstract void setPhotoLastUpdated(long photoLastUpdated, boolean apply);

    public abstract long getAccountCreatedDate();

    public abstract long getUploaded();

    public abstract long getBizUploadedSize();

    public abstract long getResourceSizeMax();

    public abstract long getNoteSizeMax();

    /** The most bytes a note of this account may hold. */
    public long getNoteLimit() {
        // The only non-abstract account query: it delegates to getNoteSizeMax, so both return the
        // same value unless a subclass overrides one of them.
        return getNoteSizeMax();
    }

    public abstract boolean isQuotaReached();

    public abstract long getLoginDate();

    public abstract boolean canPurchasePremium();

    public abstract boolean canPurchaseAny();

    public abstract void setBusinessId(int value, boolean commit);

    public abstract void setBusinessName(String value, boolean commit);

    public abstract void setCanPurchasePlus(boolean canPurchase, boolean apply);

    public abstract void setCanPurchasePremium(boolean canPurchase, boolean apply);

    public abstract void setCanPurchasePro(boolean canPurchase, boolean apply);

    public abstract void setUploadLimit(long uploadLimit, boolean apply);

    public abstract void setUploadLimitEnd(long uploadLimitEnd, boolean apply);

    public abstract void setUploaded(long uploaded);

    public abstract boolean isPaymentRestricted();

    public abstract boolean isUpsellEligible();

    public abstract boolean isEligibleForNewTiers();

    public abstract boolean usesNewTierCarousel();

    public abstract boolean usesPaywallDialog();

    public abstract String getWorkspaceDashboardUrl();

    public abstract void setWorkspaceDashboardUrl(String url, boolean apply);

    public abstract void setShardId(String shardId, boolean apply);

    public abstract int getPaymentMode();

    public abstract void setPaymentMode(int mode);

    public abstract int getMemoLevel();

    public abstract void setMemoLevel(int level);

    /**
     * Unlike the plain getters, this exposes the membership level as LiveData, so observers can
     * follow changes over time.
     */
    public abstract LiveData<Integer> getMembershipLevelLiveData();

    public abstract boolean isLightMember();

    public abstract int getPurchaseType();

    public abstract void setPurchaseType(int type);

    public abstract int getPresentSource();

    public abstract void setPresentSource(int presentSource);

    public abstract boolean isAutoRenew();

    public abstract void setAutoRenew(boolean recurring);

    public abstract void setSpaceTotal(long spaceTotal);

    public abstract void setSpaceUsed(long spaceUsed);

    public abstract void setNpd(long npd);

    public abstract long getPremiumExpiration();

    public abstract void setPremiumExpiration(long value, boolean apply);

    public abstract long getSubscriptionExpirationDate();

    public abstract long getAccountExpiredTime();

    public abstract boolean isPremiumRecurring();

    public abstract boolean isPremiumActive();

    public abstract boolean isSubscriptionCancellationPending();

    public abstract boolean isPremiumPaypalRecurring();

    public abstract boolean isPremiumAmazonRecurring();

    public abstract boolean isPremiumPending();

    public abstract boolean isPremiumGroupMember();

    public abstract boolean isPremiumGroupOwner();

    public abstract boolean isPromoAccount();

    public abstract long getNextPaymentDueOfSuperVip();

    public abstract String getIncentiveName();

    public abstract String getCommerceService();

    public abstract boolean matchesUserServiceLevel(String sku);

    public abstract String getCurrentSku();

    public abstract long getLastPurchaseCompleted();

    public abstract void setLastPurchaseCompleted(long timestamp);

    public abstract String getUserBoundMobile();

    public abstract String getMobileBindUrl();

    public abstract boolean isWechatBound();

    public abstract int getAvailablePoints();

    public abstract String getUpgradeKey();

    public abstract int getServiceLevelColor();

    public abstract ServiceLevel getAiLevel();

    public abstract ServiceLevel getPeanutsLevel();

    public abstract boolean hasAiPack();

    public abstract boolean isAiEnabled();

    public abstract boolean isDeepSearchLimited();

    public abstract boolean isFeatureRestricted();

    public abstract boolean hasPdfAnnotation();

    public abstract boolean isOcrSupported();

    public abstract boolean hasOfflineNotebooks();

    public abstract boolean isShareLongImageClicked();

    public abstract void setShareLongImageClicked();

    public abstract String getLastDbFilePath();

    public abstract void setLastDbFilePath(String path);

    public abstract boolean isDbCreated();

    public abstract void setDbCreated(boolean hasDb);

    /**
     * Takes a BackgroundTask constant. The string each constant carries comes from getPrefString.
     */
    public abstract void setFlag(BackgroundTask flag);

    /**
     * Takes a SharedPreferences change listener. It is meant to pair with unregisterListener
     * below, and a registered listener stays until that call removes it.
     */
    public abstract void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract void setShortcutsLastLocalUpdatedTime(long time);

    public abstract void setAddedShortcut();

    public abstract int getNumberOfShortcuts();

    public abstract void setNumberOfShortcuts(int numberOfShortcuts);

    public abstract String getExpandedStacks();

    public abstract void setExpandedStacks(String stacks);

    public abstract boolean isReminderEmailDigestsEnabled();

    public abstract boolean isBootstrapNotebookSharingEnabled();

    public abstract String getBootstrapSupportUrl();

    public abstract boolean isHelpEnabled();

    public abstract String getBootstrapMarketingUrl();

    public abstract boolean isMarketingEnabled();

    public abstract String getBootstrapWebUiUrl();

    public abstract String getBootstrapProfileName();

    public abstract void setBootstrapProfileName(String name, boolean apply);

    public abstract String getBootstrapServerUrl();

    /**
     * Takes the url and port separately while getBootstrapServerUrl returns one string. How the
     * two are combined is up to the subclass.
     */
    public abstract void setBootstrapServerUrl(String url, int port, boolean apply);

    public abstract int getBootstrapProfileUpdateVersion();

    public abstract void setBootstrapProfileUpdateVersion(int version, boolean apply);

    public abstract void setWebUiUrl(String url, boolean apply);

    public abstract void setMarketingUrl(String url, boolean apply);

    public abstract void setSupportUrl(String url, boolean apply);

    public abstract void setCardscanUrl(String url, boolean apply);

    public abstract void setAccountEmailDomain(String gateway, boolean apply);

    public abstract void setEnableFacebookSharing(boolean enabled, boolean apply);

    public abstract void setEnableTwitterSharing(boolean enabled, boolean apply);

    public abstract void setEnableSingleNoteSharing(boolean enabled, boolean apply);

    public abstract void setEnableSharedNotebooks(boolean enabled, boolean apply);

    public abstract void setEnableGiftSubscriptions(boolean enabled, boolean apply);

    public abstract void setEnableSponsoredAccounts(boolean enabled, boolean apply);

    /**
     * Takes no arguments. Its relation to the trailing apply and commit flags on the setters is
     * defined by the subclass.
     */
    public abstract void applyEdits();

    public abstract void setNoteStoreUrl(String url, boolean apply);

    /**
     * One-argument overload of the two-argument setUserStoreUrl above.
     */
    public abstract void setUserStoreUrl(String url);

    /**
     * One-argument overload of the two-argument setUtilityUrl above.
     */
    public abstract void setUtilityUrl(String url);

    public abstract void setMessageStoreUrl(String url, boolean apply);

    public abstract String getCommunicationEngineUrl();

    public abstract void setCommunicationEngineUrl(String url, boolean apply);

    public abstract String getUserWebSocketUrl();

    public abstract void setUserWebSocketUrl(String url, boolean apply);

    public abstract byte[] getGcmSharedSecret();

    public abstract void setPreferencesUsn(int usn);

    public abstract void setBusinessPreferences(String preferences);

    public abstract void clearSyncMarkers();

    public abstract void setLastUsnChange(long timestamp);

    public abstract boolean isUpgradeTaskDone();

    public abstract void setUpgradeTaskDone(boolean done);

    public abstract boolean isLegacyFlagSet();

    public abstract void setLegacyFlag(boolean set);

    public abstract void setSnippetsMigrated(boolean migrated);

    public abstract void markMinimalSetupComplete();

    public abstract void markSetupComplete();

    /**
     * Varargs, so it may be called with no notebook guids at all, and implementations should
     * accept an empty array.
     */
    public abstract void addDismissedNbReminderDialogs(String... notebookGuids);

    /**
     * Also varargs, so a call with no keys passes an empty array.
     */
    public abstract void removeReminderSubscriptions(String... keys);

    public abstract boolean isFullAccount();

    public abstract boolean isDataAgreed();

    public abstract boolean isUpsellHidden();

    public abstract boolean isUsageHidden();

    public abstract boolean isPromoCheckDisabled();

    public abstract boolean isPromoBlocked();

    public abstract boolean isPointsOnly();

    public abstract boolean shouldUseExternalPayment();

    public abstract boolean isCustomService();

    public abstract boolean showsAlternateLogo();

    public abstract boolean isCoSpaceEnabled();

    public abstract boolean isBobEnabled();

    public abstract boolean isPinLockEnabled();

    public abstract boolean isUnavailable();

    public abstract boolean isBusinessDomainSet();

    public abstract boolean hasFeature();

    public abstract boolean isUploadPaused();

    public abstract void setLastSeenUpdateCount(int updateCount, boolean apply);

    public abstract String getDownloadSig();

    public abstract long getDownloadSigSaveTime();

    public abstract String getNoteUrl(String guid);

    public abstract String getLightUserInfo();

    public abstract long getLightUserInfoSyncTime();

    public abstract void setLightUserInfo(String json);

    public abstract void setLightUserInfoSyncTime(long time);

    public abstract int getSyncMode();

    public abstract void setLoginChannels(List<String> channels);

    public abstract void setDownloadSig(String sig);

    public abstract void setDownloadSigSaveTime(long timestamp);

    public abstract boolean isPersonalDefault();

    /**
     * The final abstract member. Like the other url and token setters it takes a trailing apply
     * flag.
     */
    public abstract void setAuthToken(String authToken, boolean apply);
}

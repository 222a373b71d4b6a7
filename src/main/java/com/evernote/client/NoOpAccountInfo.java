package com.evernote.client;

import pay.PayType;
import app.log.AppLogger;
import app.note.AccountSetting;
import app.note.AccountStatus;
import app.note.BusinessInfo;
import app.note.ProfileInfo;
import app.note.ServiceLevel;
import prefs.UserPrefs;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.SyncStatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.util.Collections;
import java.util.List;

/**
 * Account info that does nothing; most calls log a warning and return a default value.
 */
final class NoOpAccountInfo extends AppAccountInfo {

    /**
     * The only instance, since the constructor is private, so callers can test for the no-op
     * account info by identity against INSTANCE. It is declared before the static block, so it is
     * built while LOG is still null.
     */
    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    /**
     * LOG is assigned in the static block, which runs after INSTANCE has already been constructed.
     * Any use of LOG from the constructor, or from anything the constructor calls, would throw
     * NullPointerException.
     */
    private static final AppLogger LOG;

    /**
     * This is created once in the constructor and never reassigned. setListOptions ignores its
     * argument, so this field is the only value getListOptions can return.
     */
    private final SyncStatus syncStatus;

    static {
        String simpleName = NoOpAccountInfo.class.getSimpleName();
        // This is the first point at which LOG is non-null. Moving INSTANCE below this block would
        // change that order. Leaving INSTANCE above it keeps the constructor running without a
        // logger.
        LOG = new AppLogger(simpleName, null);
    }

    /**
     * Private so INSTANCE stays the sole instance. It must not log, because LOG is still null
     * until after this constructor returns.
     */
    private NoOpAccountInfo() {
        super(0);
        // This must come before the next line, which reads getAccount() to build the sync status.
        // Swapping the two lines would build the status from whatever account the superclass
        // constructor left in place.
        setAccount(NoOpAccount.INSTANCE);
        // The arguments are fixed constants. The object built here is final and is the one
        // getListOptions hands back for as long as the class is loaded.
        syncStatus = new SyncStatus(getAccount(), -1, 2, false, null, null, 56);
    }

    @Override
    public String getDisplayName() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns an empty string, not null, so callers can display or concatenate it
        // directly. Most other String getters here return null.
        return "";
    }

    @Override
    public ServiceLevel getPremiumLevel() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns null, unlike the BASIC from getSubscriptionLevel, getPeanutsLevel and
        // getAiLevel. Callers must check before calling anything on the result.
        return null;
    }

    @Override
    public String getEmail() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasFeature(int level) {
        LOG.logWarn("Called on no-op account info", null);
        // No feature level is ever reported as available on this account info, for any argument.
        return false;
    }

    /**
     * Like every setter in this class, the value is discarded after the warning. No getter here
     * ever reflects anything passed to a setter.
     */
    @Override
    public void setConfig(String key, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void updateFlags(boolean retry, boolean flush) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getPendingBytes() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getBytesUploaded() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getSyncBatchSize() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns 0. A caller that divides by this value or uses it as a batch step must
        // guard against it.
        return 0;
    }

    @Override
    public boolean isPending() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDownloadSig(String sig) {
        // This message names downloadSig instead of the generic text, so these calls can be picked
        // out in the log.
        LOG.logWarn("Called on no-op downloadSig", null);
    }

    @Override
    public void setRetryFlags(int retry, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setFlagMask(int mask) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getPriority() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getSharingKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLocalQuota() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isUploadPaused() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDownloadSigExpire(long date) {
        // This also logs its own message, naming the method, instead of the generic text.
        LOG.logWarn("Called on no-op setDownloadSigExpire", null);
    }

    @Override
    public void setVerifiedPair(boolean fl, boolean v) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setWatchFlag(long value, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getShardId() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns an empty string rather than null, like getDisplayName and getUsername.
        return "";
    }

    @Override
    public int getIndexFor(String service) {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getPartnerName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setSyncTimeFlag(long fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setPendingBytes(long bytes, boolean pending) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setTimeFlag(long fl, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getRetryDelay() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getWaitCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isExpired() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSyncPaused(boolean paused) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSyncFlagPair(boolean fl, boolean v) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setStatus(int status) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getServerUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getRetryCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getWebUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isWatched() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUiFlags(boolean fl, boolean label) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setTokenValue(String tk) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCompression(int level, boolean reset) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getLinkedCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getBlockSize() {
        LOG.logWarn("Called on no-op account info", null);
        // This is 0 as well, with the same caution against using it as a divisor or step size.
        return 0;
    }

    @Override
    @NonNull
    public String getAvatarUrl() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns an empty string rather than null to keep the @NonNull contract. Callers may
        // use it without a null check, but should not treat it as a usable address.
        return "";
    }

    @Override
    public boolean isInitialized() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean grantAccess(AccountSetting setting, boolean enable) {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOwnerFlag(String flag, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setRefreshFlag(long fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getUsername() {
        LOG.logWarn("Called on no-op account info", null);
        // This is empty rather than null, matching getDisplayName.
        return "";
    }

    @Override
    public int getIconSize() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getAlternateUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isLinked() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setTrustFlags(boolean fl, boolean v) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSessionCount(int count) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void refresh() {
        // Only the warning is logged. No server or cache is contacted, and the values returned
        // afterward are the same defaults.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    @NonNull
    public String getCardAgainUrl() {
        LOG.logWarn("Called on no-op account info", null);
        // A fixed non-empty value is returned to honour @NonNull. It does not depend on any
        // account state and never changes.
        return "https://cscan.notes.example/cardagain";
    }

    @Override
    public int getSessionCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getNotebookName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isMigrated() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOwnerLock(String ts, boolean lock) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setDeadline(long deadline) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setIntFlag(int id, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getFullName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getMaxFileSize() {
        LOG.logWarn("Called on no-op account info", null);
        // A maximum of 0 means any size check against this value rejects every non-empty file.
        return 0;
    }

    @Override
    public String getSessionKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isVerified() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOwner(String owner) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSyncGroup(String group) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setAuthFlagValue(String fl, boolean v) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getAccessToken() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns null rather than an empty string. A caller building a request from it must
        // check first.
        return null;
    }

    @Override
    public String getCookie() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getRegion() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasPermission(String permission) {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setQuotaLimits(int upload, int monthly, int limit, int remaining, int tags, int thumbnail, int preview, int resource, int size, int gauge, int duration) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setUpdatedAt(String ts, long updated) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setRetain(boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getPendingCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getSyncDuration() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isShared() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void flush() {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setActiveFlags(boolean pending, boolean active) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setTokenFlag(String flag, boolean token) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getCountryCode() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLongPreference(String key) {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isRegisteredUser() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void addPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Preference listeners are not kept either, so none is ever notified of a change.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void addListener(@NonNull AppAccountInfo.BackgroundTask listener) {
        // The listener is not stored. It is never called back, hasListener reports false for it,
        // and unregisterListener has nothing to remove.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLastLogin(long last) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLimitFlag(int size, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getRegistrationId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getAppVersion() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isOpen() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCounter(String key, int value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setQuotaUsed(long quota, boolean remaining) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setRateLimit(int limit, boolean success) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getServiceKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isBootstrapActive() {
        LOG.logWarn("Called on no-op account info", null);
        // Unlike every other getter here, the result is not a constant. It is read from the global
        // BootstrapManager and can differ between calls. The warning is still logged first.
        return BootstrapManager.getInstance().isEnabled();
    }

    @Override
    public void setQuotaFlags(long quota, boolean remaining) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setWebUrl(String url) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setServiceName(String service) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setBatchSize(int size, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getServiceToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getBytesDownloaded() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isActive() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setServerRegion(String region) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setKeyBytes(byte[] key) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setHostFlag(String flag, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getTokenValue() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public ServiceLevel getPeanutsLevel() {
        LOG.logWarn("Called on no-op PeanutsLevel account info", null);
        // This returns BASIC, not null. Its warning names the level, so these calls can be told
        // apart from the generic message in the log.
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isDirty() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setNickname(String nickname) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSuspendFlags(boolean fl, boolean suspended) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setPinnedCount(int count) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSponsorName(String sponsor) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getFileSize() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getUserId() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isAuthorized() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSyncOption(String flag, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setServiceKey(String key) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setPageSize(int size, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setTimeoutCount(int timeout, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getMaxUpload() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getAuthToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isTrial() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBackupFlag(int backup, boolean active) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCompressed(boolean compressed) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSuspendFlag(String status, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEnabled(boolean enable) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getCurrency() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getCacheLimit() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean hasPendingUpload() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setThreadCount(int count, boolean threads) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setNetworkFlags(boolean wifi, boolean mobile) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSuspendUntil(long until) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLockFlags(boolean fl, boolean lock) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public SharedPreferences getPreferences() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns null, not an empty SharedPreferences. Reading preferences through this
        // account info needs a null check.
        return null;
    }

    @Override
    public boolean isSyncRequired() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    protected void storeCredential(String key, boolean encrypt) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.logWarn("Called on np-op account info", null);
    }

    @Override
    public void setSyncMode(int mode, boolean offline) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setPollInterval(long poll) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getHomeUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasListener(@NonNull AppAccountInfo.BackgroundTask listener) {
        LOG.logWarn("Called on no-op account info", null);
        // This is always false, because addListener keeps nothing.
        return false;
    }

    @Override
    public void setSlot(String label, int slot, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSharedFlag(boolean shared) {
        LOG.logWarn("Called on np-op account info", null);
    }

    @Override
    public void setCountry(String country) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setRangeFlag(long seconds, boolean max) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getNextSync() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getSyncInterval() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isMobileAllowed() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAutoSync(boolean sync) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setDebug(boolean compatible) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setRange(long start, long end) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setThumbnailFlag(int size, boolean thumbnail) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getBillingId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getQuotaRemaining() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBlocked() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setImageSize(int size) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setNotifications(boolean enabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setTimeWindow(long start, long end, boolean enabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setProfileImage(String url) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getStringAt(int index) {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLastUpdate() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isReady() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setExtraFlag(int count, boolean extra) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setPermissionFlags(boolean paying, boolean upgradable) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setBaseSize(long size, boolean synced) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setBaseFlag(String label, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getUserAgent() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setEnterpriseFlag(String path, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setAccountFlags(boolean quota, boolean receiving) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setServiceToken(String token) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isEnterprise() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public ServiceLevel getAccountLevel() {
        LOG.logWarn("Called on no-op account info", null);
        // This is null as well, so it needs the same check as getPremiumLevel.
        return null;
    }

    @Override
    public boolean isBackupEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUserSecret(String secret) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setFlags(boolean paying, boolean resource) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLevel(ServiceLevel level, boolean verify) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSyncKey(String key, boolean mobile) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isNotified() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getServerName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public List<Pair<String, String>> getInfoPairs() {
        LOG.logWarn("Called on no-op account info", null);
        // Collections.emptyList() is immutable. Iterating it is fine, but add or remove on the
        // result throws UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public boolean isBackupRunning() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setRefreshTime(long time) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEncryptionFlags(boolean pem, boolean secure) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLabel(String label, boolean verify) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isLocalOnly() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isSessionValid() {
        LOG.logWarn("Called on no-op account info", null);
        // This is false even though isTokenValid reports true. Callers that check both will see
        // them disagree.
        return false;
    }

    @Override
    public boolean isCreditAvailable() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setInfo(ProfileInfo info) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSyncFlags(boolean syncing, boolean waiting) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setAlias(String alias, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isHelperEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getLanguage() {
        LOG.logWarn("Called on np-op account info", null);
        return null;
    }

    /**
     * A token expiry of 0 can never be later than any real current time.
     */
    @Override
    public long getTokenExpire() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBackupPending() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSessionKey(String key) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setDirty(boolean dirty) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setIconSize(int size) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCacheSize(long size) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean hasNetwork() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isSyncing() {
        LOG.logWarn("Called on np-op account info", null);
        return false;
    }

    @Override
    public String getOptionalTag() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isPrivateBusiness() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setQuota(long quota) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setRefreshing(boolean refresh) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * No tag is retained, so hasTags keeps reporting false after any call.
     */
    @Override
    public void setTags(String... tags) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCallbackUrl(String url) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isCancelled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getMaxDevices() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public ServiceLevel getSubscriptionLevel() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns BASIC rather than null to satisfy @NonNull. getPremiumLevel and
        // getAccountLevel return null instead, so the level getters cannot be treated alike.
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isVisible() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void storeString(String key, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSyncFlag(boolean disabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLongFlag(long fl, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setPreference(String property, boolean area) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean shouldRetain() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getWorkspace() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getRetryLimit() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isUpgradable() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setVersion(int version) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setDirtyFlags(boolean dirty, boolean reg) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setChangeKey(String key, boolean mobile) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSiteFlag(String flag, boolean site) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isWebOnly() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getCacheAge() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getSecret() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isCompressed() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setNotebookName(String notebook) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCreditFlag(int count, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessLevel(ServiceLevel level, boolean max) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setPreferenceFlag(String flag, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    protected void initialize(Context context) {
        // The context is not used, so no state is set up. Every getter keeps returning its fixed
        // default after this call.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getBlockOffset() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getSecureToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isSyncEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSyncEnabledFlag(boolean drm) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setDeviceName(String device) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setUrlFlag(String url, boolean server) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setServiceFlag(String flag, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void reset() {
        // There is no state to reset, because every getter already returns a constant.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getExpiry() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getLastActive() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setCacheFlags(boolean quota, boolean exp) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setAuthTokenFlag(String token, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setVisible(boolean visible) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSharingFlags(boolean reset, boolean skip) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void unregisterListener(@NonNull AppAccountInfo.BackgroundTask task) {
        // Nothing was ever registered, so there is nothing to remove. Calling this with an unknown
        // task behaves the same as with a known one.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getTokenSecret() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean containsKey(String key) {
        LOG.logWarn("Called on no-op account info", null);
        // This is false for every key, including ones passed to setters such as setCounter or
        // storeString.
        return false;
    }

    @Override
    public void setAccessFlags(boolean writable, boolean editable) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCurrencyCode(String code) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCancelled(boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSecureFlags(boolean webview, boolean timestamp) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void clearSession() {
        // There is no session to clear. hasSession and isSessionValid report false before and
        // after this call.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getLastModified() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isConnected() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setImageFlags(boolean compress, boolean thumbnail) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setMaxAge(long age) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setRemoteFlag(String flag, boolean remote) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void removePreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // This matches addPreferenceListener, which stores nothing, so nothing is removed.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void endSession() {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * This is 0, matching getQuotaRemaining, so used and remaining quota sum to 0.
     */
    @Override
    public long getQuotaUsed() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isSuspended() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setMigrating(boolean migrating) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSessionTime(long key, boolean mobile) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isLocked() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isOffline() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAuthFlag(String label, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setRetryLimit(int limit, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setUpdateReminder(boolean enable) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public ServiceLevel getAiLevel() {
        LOG.logWarn("Called on no-op AILevel account info", null);
        // This also returns BASIC with its own message naming the level, matching getPeanutsLevel
        // rather than getPremiumLevel.
        return ServiceLevel.BASIC;
    }

    @Override
    public long getPrimaryQuota() throws Exception {
        LOG.logWarn("Called on no-op account info", null);
        // The throws clause makes callers handle Exception, although this body never throws and
        // always returns 0.
        return 0;
    }

    @Override
    public String getTokenKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isPremium() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSubscriptionId(String subscriptionId) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setTimestampFlag(long stamp, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getTokenSignature() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    @NonNull
    public SyncStatus getListOptions() {
        LOG.logWarn("Called on no-op account info", null);
        // This always returns the same object built in the constructor, never null, which keeps
        // the @NonNull contract. It is the one getter in the logging section that returns a field
        // rather than a literal.
        return syncStatus;
    }

    @Override
    public void setBusinessFlag(String flag, boolean enabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setExpiry(long expiry) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getCreditBalance() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getTokenId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * This returns 0 whatever was passed to setSyncTokenExpire, since that setter keeps nothing.
     */
    @Override
    public long getSyncTokenExpire() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isArchived() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBlockSize(int size, boolean bytes) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSizeFlag(long size, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSyncEnabled(boolean expired, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getMigrationId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPackageKey() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    /**
     * This returns 0 as a time value. Callers comparing it with the current time will see the
     * largest possible age.
     */
    @Override
    public long getLastPing() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPaused() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setPlanFlag(String flag, boolean name) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setOfflineFlags(boolean cached, boolean key) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getDeviceName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public UserPrefs getUserPrefs() {
        LOG.logWarn("Called on no-op account info", null);
        // This is null as well, like getPreferences.
        return null;
    }

    @Override
    public long getPausePeriod() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setCreditPair(boolean available, boolean changed) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setBillingId(String token) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setServiceExpire(long expire, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getTaskHandle() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public String getServiceUrl() {
        LOG.logWarn("Called on no-op account info", null);
        // This is also fixed and non-null for the @NonNull contract. No account or server setting
        // is consulted.
        return "https://notes.example";
    }

    @Override
    public int getImageSize() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessUser() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLocale(String language) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setPlanName(String name) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCreditLimit(long limit, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getSyncMode() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getExpiresIn() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getTokenName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * This is false, consistent with isSessionValid, although isTokenValid reports true.
     */
    @Override
    public boolean hasSession() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLocalName(String nameLocal) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setOrganization(String businessName) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getDownloadSig() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getPartnerId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getTimestamp() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setIdentity(String identity, boolean verified) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setBooleanFlag(String key, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getPendingUploads() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isReadOnly() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastActive(long last) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setExpiryFlag(long expiry, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setHostname(String hostname, boolean startTag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getReceiveKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBusinessName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getNoteCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean hasBusiness() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setServerExpire(long expire) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEnabledFlag(String id, boolean enabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setListOptions(@NonNull SyncStatus options) {
        // The argument is dropped, so getListOptions keeps returning the instance created in the
        // constructor.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getTier() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getCreatedTime() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isRestricted() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCompressAttachments(boolean compress) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void refreshAccount() {
        // Like refresh, this leaves every getter at its fixed default.
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    @Nullable
    public String getTimeZone() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getAccessMode() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isLoggedOut() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmailAddress(String address) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLocalFlag(long size, boolean local) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void clearCache() {
        // There is no cache behind this account info, so this call changes nothing.
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * From here to the end of the class, overrides return their defaults silently, without the
     * warning. Calls to them leave no trace in the log, unlike every method above.
     */
    @Override
    public void setSyncTokenExpire(long expire) {
    }

    @Override
    public boolean isTokenValid() {
        // This is the only boolean in the class that reports true. A caller gating work on a valid
        // token will go ahead with this account info, even though isSessionValid, isAuthorized and
        // hasSession all report false.
        return true;
    }

    @Override
    public void setCacheLimit(int cacheLimit) {
    }

    @Override
    public int getUploadLimit() {
        return 0;
    }

    @Override
    public void setAccountStatus(AccountStatus status) {
    }

    @Override
    public String getDownloadUrl() {
        // This is null silently, with no warning. getDownloadExpire below returns 0 in the same
        // way.
        return null;
    }

    @Override
    public long getDownloadExpire() {
        return 0;
    }

    @Override
    public int getPinnedCount() {
        return 0;
    }

    @Override
    public boolean isSyncPending() {
        // This is always false, regardless of setSyncPending.
        return false;
    }

    @Override
    public void setMaxConcurrency(int concurrency) {
    }

    @Override
    public byte[] getSecretBytes() {
        // This returns a new zero-length array on each call rather than null, so callers can read
        // its length without a null check. Writing into it affects nothing else.
        return new byte[0];
    }

    @Override
    public int getMaxUploads() {
        return 0;
    }

    @Override
    public void setRefreshInterval(int interval) {
    }

    /**
     * This is always false, since setTags keeps nothing.
     */
    @Override
    public boolean hasTags() {
        return false;
    }

    @Override
    public PayType getPayType() {
        // This returns null without logging, like the rest of this section. Callers must check it
        // before reading the pay type.
        return null;
    }

    @Override
    public boolean isBackupAllowed() {
        return false;
    }

    @Override
    public int getTimeoutSeconds() {
        return 0;
    }

    @Override
    public void resetSession() {
    }

    @Override
    public LiveData<Integer> getUnreadCountLive() {
        // This returns null rather than a LiveData, so observe cannot be called on the result
        // without a check.
        return null;
    }

    @Override
    public BusinessInfo getBusinessInfo() {
        // This is null, and setBusinessInfo below ignores its argument, so it never changes.
        return null;
    }

    @Override
    public void setPausePeriod(long period) {
    }

    @Override
    public boolean isNotificationEnabled() {
        return false;
    }

    @Override
    public void setExpiresIn(long expire) {
    }

    @Override
    public void setSyncPending(boolean pending) {
    }

    @Override
    public void setTimeoutSeconds(int timeout) {
    }

    @Override
    public void setEnableNotification(boolean notificationsEnabled) {
    }

    @Override
    public boolean isPublic() {
        return false;
    }

    /**
     * The argument is dropped, so getBusinessInfo keeps returning null.
     */
    @Override
    public void setBusinessInfo(BusinessInfo businessInfo) {
    }

    @Override
    public long getDownloadTime() {
        return 0;
    }

    @Override
    public String getDefaultNotebook() {
        // This returns null without logging. Callers resolving a default notebook must handle the
        // missing value.
        return null;
    }

    /**
     * The value is discarded, so getPackageKey keeps returning 0.
     */
    @Override
    public void setPackageKey(long key) {
    }

    @Override
    public long getSettingsTime() {
        return 0;
    }
}

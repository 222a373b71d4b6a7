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

    public boolean hasFeature(int level) {
        LOG.logWarn("Called on no-op account info", null);
        // No feature level is ever reported as available on this account info, for any argument.
        return false;
    }

    /**
     * Like every setter in this class, the value is discarded after the warning. No getter here
     * ever reflects anything passed to a setter.
     */
    public void setConfig(String key, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void updateFlags(boolean retry, boolean flush) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getPendingBytes() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public long getBytesUploaded() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public int getSyncBatchSize() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns 0. A caller that divides by this value or uses it as a batch step must
        // guard against it.
        return 0;
    }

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

    public void setRetryFlags(int retry, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setFlagMask(int mask) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public int getPriority() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getSharingKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public long getLocalQuota() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isUploadPaused() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setDownloadSigExpire(long date) {
        // This also logs its own message, naming the method, instead of the generic text.
        LOG.logWarn("Called on no-op setDownloadSigExpire", null);
    }

    public void setVerifiedPair(boolean fl, boolean v) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setWatchFlag(long value, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getShardId() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns an empty string rather than null, like getDisplayName and getUsername.
        return "";
    }

    public int getIndexFor(String service) {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getPartnerName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public void setSyncTimeFlag(long fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setPendingBytes(long bytes, boolean pending) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setTimeFlag(long fl, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getRetryDelay() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public int getWaitCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isExpired() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setSyncPaused(boolean paused) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSyncFlagPair(boolean fl, boolean v) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setStatus(int status) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getServerUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public int getRetryCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getWebUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isWatched() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setUiFlags(boolean fl, boolean label) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setTokenValue(String tk) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setCompression(int level, boolean reset) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public int getLinkedCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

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

    public boolean isInitialized() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public boolean grantAccess(AccountSetting setting, boolean enable) {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setOwnerFlag(String flag, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setRefreshFlag(long fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getUsername() {
        LOG.logWarn("Called on no-op account info", null);
        // This is empty rather than null, matching getDisplayName.
        return "";
    }

    public int getIconSize() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getAlternateUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isLinked() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setTrustFlags(boolean fl, boolean v) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSessionCount(int count) {
        LOG.logWarn("Called on no-op account info", null);
    }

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

    public int getSessionCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getNotebookName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isMigrated() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setOwnerLock(String ts, boolean lock) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setDeadline(long deadline) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setIntFlag(int id, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getFullName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public int getMaxFileSize() {
        LOG.logWarn("Called on no-op account info", null);
        // A maximum of 0 means any size check against this value rejects every non-empty file.
        return 0;
    }

    public String getSessionKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isVerified() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setOwner(String owner) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSyncGroup(String group) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setAuthFlagValue(String fl, boolean v) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getAccessToken() {
        LOG.logWarn("Called on no-op account info", null);
        // This returns null rather than an empty string. A caller building a request from it must
        // check first.
        return null;
    }

    public String getCookie() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public String getRegion() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean hasPermission(String permission) {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setQuotaLimits(int upload, int monthly, int limit, int remaining, int tags, int thumbnail, int preview, int resource, int size, int gauge, int duration) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setUpdatedAt(String ts, long updated) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setRetain(boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public int getPendingCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public long getSyncDuration() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isShared() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void flush() {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setActiveFlags(boolean pending, boolean active) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setTokenFlag(String flag, boolean token) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getCountryCode() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public long getLongPreference(String key) {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isRegisteredUser() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void addPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Preference listeners are not kept either, so none is ever notified of a change.
        LOG.logWarn("Called on no-op account info", null);
    }

    public void addListener(@NonNull AppAccountInfo.BackgroundTask listener) {
        // The listener is not stored. It is never called back, hasListener reports false for it,
        // and unregisterListener has nothing to remove.
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setLastLogin(long last) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setLimitFlag(int size, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getRegistrationId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public String getAppVersion() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isOpen() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setCounter(String key, int value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setQuotaUsed(long quota, boolean remaining) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setRateLimit(int limit, boolean success) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getServiceKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isBootstrapActive() {
        LOG.logWarn("Called on no-op account info", null);
        // Unlike every other getter here, the result is not a constant. It is read from the global
        // BootstrapManager and can differ between calls. The warning is still logged first.
        return BootstrapManager.getInstance().isEnabled();
    }

    public void setQuotaFlags(long quota, boolean remaining) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setWebUrl(String url) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setServiceName(String service) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setBatchSize(int size, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getServiceToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public long getBytesDownloaded() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isActive() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setServerRegion(String region) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setKeyBytes(byte[] key) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setHostFlag(String flag, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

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

    public boolean isDirty() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setNickname(String nickname) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSuspendFlags(boolean fl, boolean suspended) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setPinnedCount(int count) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSponsorName(String sponsor) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getFileSize() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public long getUserId() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isAuthorized() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setSyncOption(String flag, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setServiceKey(String key) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setPageSize(int size, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setTimeoutCount(int timeout, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getMaxUpload() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getAuthToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isTrial() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setBackupFlag(int backup, boolean active) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setCompressed(boolean compressed) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSuspendFlag(String status, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setEnabled(boolean enable) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getCurrency() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public int getCacheLimit() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean hasPendingUpload() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setThreadCount(int count, boolean threads) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setNetworkFlags(boolean wifi, boolean mobile) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSuspendUntil(long until) {
        LOG.logWarn("Called on no-op account info", null);
    }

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

    public boolean isSyncRequired() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    protected void storeCredential(String key, boolean encrypt) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setEndpoint(String endpoint) {
        LOG.logWarn("Called on np-op account info", null);
    }

    public void setSyncMode(int mode, boolean offline) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setPollInterval(long poll) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getHomeUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean hasListener(@NonNull AppAccountInfo.BackgroundTask listener) {
        LOG.logWarn("Called on no-op account info", null);
        // This is always false, because addListener keeps nothing.
        return false;
    }

    public void setSlot(String label, int slot, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSharedFlag(boolean shared) {
        LOG.logWarn("Called on np-op account info", null);
    }

    public void setCountry(String country) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setRangeFlag(long seconds, boolean max) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getNextSync() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public long getSyncInterval() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isMobileAllowed() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setAutoSync(boolean sync) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setDebug(boolean compatible) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setRange(long start, long end) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setThumbnailFlag(int size, boolean thumbnail) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getBillingId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public long getQuotaRemaining() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isBlocked() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setImageSize(int size) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setNotifications(boolean enabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setTimeWindow(long start, long end, boolean enabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setProfileImage(String url) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getStringAt(int index) {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public long getLastUpdate() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isReady() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setExtraFlag(int count, boolean extra) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setPermissionFlags(boolean paying, boolean upgradable) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setBaseSize(long size, boolean synced) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setBaseFlag(String label, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getUserAgent() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public void setEnterpriseFlag(String path, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setAccountFlags(boolean quota, boolean receiving) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setServiceToken(String token) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean isEnterprise() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public ServiceLevel getAccountLevel() {
        LOG.logWarn("Called on no-op account info", null);
        // This is null as well, so it needs the same check as getPremiumLevel.
        return null;
    }

    public boolean isBackupEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setUserSecret(String secret) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setFlags(boolean paying, boolean resource) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setLevel(ServiceLevel level, boolean verify) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSyncKey(String key, boolean mobile) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean isNotified() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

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

    public boolean isBackupRunning() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setRefreshTime(long time) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setEncryptionFlags(boolean pem, boolean secure) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setLabel(String label, boolean verify) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean isLocalOnly() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public boolean isSessionValid() {
        LOG.logWarn("Called on no-op account info", null);
        // This is false even though isTokenValid reports true. Callers that check both will see
        // them disagree.
        return false;
    }

    public boolean isCreditAvailable() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setInfo(ProfileInfo info) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSyncFlags(boolean syncing, boolean waiting) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setAlias(String alias, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean isHelperEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public String getLanguage() {
        LOG.logWarn("Called on np-op account info", null);
        return null;
    }

    /**
     * A token expiry of 0 can never be later than any real current time.
     */
    public long getTokenExpire() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isBackupPending() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setSessionKey(String key) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setDirty(boolean dirty) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setIconSize(int size) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setCacheSize(long size) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean hasNetwork() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public boolean isSyncing() {
        LOG.logWarn("Called on np-op account info", null);
        return false;
    }

    public String getOptionalTag() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isPrivateBusiness() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setQuota(long quota) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setRefreshing(boolean refresh) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * No tag is retained, so hasTags keeps reporting false after any call.
     */
    public void setTags(String... tags) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setCallbackUrl(String url) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean isCancelled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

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

    public boolean isVisible() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void storeString(String key, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSyncFlag(boolean disabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setLongFlag(long fl, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setPreference(String property, boolean area) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean shouldRetain() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public String getWorkspace() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public int getRetryLimit() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isUpgradable() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setVersion(int version) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setDirtyFlags(boolean dirty, boolean reg) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setChangeKey(String key, boolean mobile) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSiteFlag(String flag, boolean site) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean isWebOnly() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public long getCacheAge() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getSecret() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isCompressed() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setNotebookName(String notebook) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setCreditFlag(int count, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setBusinessLevel(ServiceLevel level, boolean max) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setPreferenceFlag(String flag, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    protected void initialize(Context context) {
        // The context is not used, so no state is set up. Every getter keeps returning its fixed
        // default after this call.
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getBlockOffset() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getSecureToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean isSyncEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setSyncEnabledFlag(boolean drm) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setDeviceName(String device) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setUrlFlag(String url, boolean server) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setServiceFlag(String flag, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void reset() {
        // There is no state to reset, because every getter already returns a constant.
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getExpiry() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public long getLastActive() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public void setCacheFlags(boolean quota, boolean exp) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setAuthTokenFlag(String token, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setVisible(boolean visible) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSharingFlags(boolean reset, boolean skip) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void unregisterListener(@NonNull AppAccountInfo.BackgroundTask task) {
        // Nothing was ever registered, so there is nothing to remove. Calling this with an unknown
        // task behaves the same as with a known one.
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getTokenSecret() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public boolean containsKey(String key) {
        LOG.logWarn("Called on no-op account info", null);
        // This is false for every key, including ones passed to setters such as setCounter or
        // storeString.
        return false;
    }

    public void setAccessFlags(boolean writable, boolean editable) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setCurrencyCode(String code) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setCancelled(boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSecureFlags(boolean webview, boolean timestamp) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void clearSession() {
        // There is no session to clear. hasSession and isSessionValid report false before and
        // after this call.
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getLastModified() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isConnected() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setImageFlags(boolean compress, boolean thumbnail) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setMaxAge(long age) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setRemoteFlag(String flag, boolean remote) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void removePreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // This matches addPreferenceListener, which stores nothing, so nothing is removed.
        LOG.logWarn("Called on no-op account info", null);
    }

    public void endSession() {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * This is 0, matching getQuotaRemaining, so used and remaining quota sum to 0.
     */
    public long getQuotaUsed() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isSuspended() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setMigrating(boolean migrating) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSessionTime(long key, boolean mobile) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public boolean isLocked() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public boolean isOffline() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setAuthFlag(String label, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setRetryLimit(int limit, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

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

    public String getTokenKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isPremium() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setSubscriptionId(String subscriptionId) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setTimestampFlag(long stamp, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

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

    public void setBusinessFlag(String flag, boolean enabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setExpiry(long expiry) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public long getCreditBalance() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getTokenId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * This returns 0 whatever was passed to setSyncTokenExpire, since that setter keeps nothing.
     */
    public long getSyncTokenExpire() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isArchived() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setBlockSize(int size, boolean bytes) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSizeFlag(long size, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setSyncEnabled(boolean expired, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getMigrationId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public long getPackageKey() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    /**
     * This returns 0 as a time value. Callers comparing it with the current time will see the
     * largest possible age.
     */
    public long getLastPing() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isPaused() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setPlanFlag(String flag, boolean name) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setOfflineFlags(boolean cached, boolean key) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public String getDeviceName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public UserPrefs getUserPrefs() {
        LOG.logWarn("Called on no-op account info", null);
        // This is null as well, like getPreferences.
        return null;
    }

    public long getPausePeriod() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public void setCreditPair(boolean available, boolean changed) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setBillingId(String token) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setServiceExpire(long expire, boolean fl) {
        LOG.logWarn("Called on no-op account info", null);
    }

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

    public int getImageSize() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessUser() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setLocale(String language) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setPlanName(String name) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setCreditLimit(long limit, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getSyncMode() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public long getExpiresIn() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public String getTokenName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * This is false, consistent with isSessionValid, although isTokenValid reports true.
     */
    public boolean hasSession() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setLocalName(String nameLocal) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setOrganization(String businessName) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getDownloadSig() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public String getPartnerId() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public String getTimestamp() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    public void setIdentity(String identity, boolean verified) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setBooleanFlag(String key, boolean value) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public int getPendingUploads() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isReadOnly() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setLastActive(long last) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setExpiryFlag(long expiry, boolean flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setHostname(String hostname, boolean startTag) {
        LOG.logWarn("Called on no-op account info", null);
    }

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

    public boolean hasBusiness() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setServerExpire(long expire) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setEnabledFlag(String id, boolean enabled) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setListOptions(@NonNull SyncStatus options) {
        // The argument is dropped, so getListOptions keeps returning the instance created in the
        // constructor.
        LOG.logWarn("Called on no-op account info", null);
    }

    public int getTier() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public long getCreatedTime() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isRestricted() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setCompressAttachments(boolean compress) {
        LOG.logWarn("Called on no-op account info", null);
    }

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

    public int getAccessMode() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    public boolean isLoggedOut() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    public void setEmailAddress(String address) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void setLocalFlag(long size, boolean local) {
        LOG.logWarn("Called on no-op account info", null);
    }

    public void clearCache() {
        // There is no cache behind this account info, so this call changes nothing.
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * From here to the end of the class, overrides return their defaults silently, without the
     * warning. Calls to them leave no trace in the log, unlike every method above.
     */
    public void setSyncTokenExpire(long expire) {
    }

    public boolean isTokenValid() {
        // This is the only boolean in the class that reports true. A caller gating work on a valid
        // token will go ahead with this account info, even though isSessionValid, isAuthorized and
        // hasSession all report false.
        return true;
    }

    public void setCacheLimit(int cacheLimit) {
    }

    public void setAccountStatus(AccountStatus status) {
    }

    public String getDownloadUrl() {
        // This is null silently, with no warning. getDownloadExpire below returns 0 in the same
        // way.
        return null;
    }

    public long getDownloadExpire() {
        return 0;
    }

    public int getPinnedCount() {
        return 0;
    }

    public boolean isSyncPending() {
        // This is always false, regardless of setSyncPending.
        return false;
    }

    public void setMaxConcurrency(int concurrency) {
    }

    public byte[] getSecretBytes() {
        // This returns a new zero-length array on each call rather than null, so callers can read
        // its length without a null check. Writing into it affects nothing else.
        return new byte[0];
    }

    public int getMaxUploads() {
        return 0;
    }

    public void setRefreshInterval(int interval) {
    }

    /**
     * This is always false, since setTags keeps nothing.
     */
    public boolean hasTags() {
        return false;
    }

    @Override
    public PayType getPayType() {
        // This returns null without logging, like the rest of this section. Callers must check it
        // before reading the pay type.
        return null;
    }

    public boolean isBackupAllowed() {
        return false;
    }

    public int getTimeoutSeconds() {
        return 0;
    }

    public void resetSession() {
    }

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

    public void setPausePeriod(long period) {
    }

    public boolean isNotificationEnabled() {
        return false;
    }

    public void setExpiresIn(long expire) {
    }

    public void setSyncPending(boolean pending) {
    }

    public void setTimeoutSeconds(int timeout) {
    }

    public void setEnableNotification(boolean notificationsEnabled) {
    }

    public boolean isPublic() {
        return false;
    }

    /**
     * The argument is dropped, so getBusinessInfo keeps returning null.
     */
    @Override
    public void setBusinessInfo(BusinessInfo businessInfo) {
    }

    public long getDownloadTime() {
        return 0;
    }

    public String getDefaultNotebook() {
        // This returns null without logging. Callers resolving a default notebook must handle the
        // missing value.
        return null;
    }

    /**
     * The value is discarded, so getPackageKey keeps returning 0.
     */
    public void setPackageKey(long key) {
    }

    public long getSettingsTime() {
        return 0;
    }

    @Override
    public String getBusinessAuthToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getServiceUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setServiceUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getSyncKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getRestrictedSyncKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public ServiceLevel getServiceLevel() {
        LOG.logWarn("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public void setServiceLevel(ServiceLevel serviceLevel, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public ServiceLevel getPreviousServiceLevel() {
        LOG.logWarn("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public int getBusinessId() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPlus() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPro() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPlusOrHigher() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPremiumOrHigher() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPayingUser() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isSuperVip() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPrivileged() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getDefaultNotebookGuid() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setDefaultNotebookGuid(String nb) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getLocalDefaultNotebook() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getDefaultBusinessNb() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isDefaultBusiness() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUsername(String username, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isBusinessUserOrMember() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isUserBusinessId(int businessId) {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean canAccessBusiness() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBusinessMemberOnly() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBusinessSsoNeeded() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isChinaAccount() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isEvernoteAccount() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmail(String email, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean hasEmail() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean hasPassword() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getBusinessUserEmail() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getBusinessRole() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getBizVaultUserId() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean hasDisplayName() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDisplayName(String name) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getAvatarUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setAvatarUrl(String photoUrl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setAvatarUrl(String photoUrl, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getPhotoLastUpdated() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setPhotoLastUpdated(long photoLastUpdated, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getAccountCreatedDate() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getUploadLimit() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getUploaded() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getStorageUsed() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getUploadLimitEnd() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getBizUploadedSize() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getResourceSizeMax() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getNoteSizeMax() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isQuotaReached() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public SyncStatus getSyncStatus() {
        LOG.logWarn("Called on no-op account info", null);
        return syncStatus;
    }

    @Override
    public void setSyncStatus(SyncStatus status) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getLastSyncTime() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setLastSyncTime(long time) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getLoginDate() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean canPurchasePremium() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean canPurchaseAny() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPaymentRestricted() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isUpsellEligible() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isEligibleForNewTiers() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean usesNewTierCarousel() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean usesPaywallDialog() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getWorkspaceDashboardUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setWorkspaceDashboardUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setShardId(String shardId, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getNotebookCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getLinkedNotebookCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getPaymentMode() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setPaymentMode(int mode) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getMemoLevel() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setMemoLevel(int level) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public LiveData<Integer> getMembershipLevelLiveData() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isLightMember() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getPurchaseType() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setPurchaseType(int type) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getPresentSource() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setPresentSource(int presentSource) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isAutoRenew() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAutoRenew(boolean recurring) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSpaceTotal(long spaceTotal) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSpaceUsed(long spaceUsed) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setNpd(long npd) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getPremiumExpiration() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setPremiumExpiration(long value, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getSubscriptionExpirationDate() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getAccountExpiredTime() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumRecurring() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPremiumActive() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isSubscriptionCancellationPending() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPremiumPaypalRecurring() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPremiumAmazonRecurring() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPremiumPending() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPremiumGroupMember() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPremiumGroupOwner() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPromoAccount() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getNextPaymentDueOfSuperVip() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getIncentiveName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getCommerceService() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean matchesUserServiceLevel(String sku) {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getCurrentSku() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLastPurchaseCompleted() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setLastPurchaseCompleted(long timestamp) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getUserBoundMobile() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getMobileBindUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isWechatBound() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getAvailablePoints() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUpgradeKey() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getServiceLevelColor() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean hasAiPack() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isAiEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isDeepSearchLimited() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFeatureRestricted() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean hasPdfAnnotation() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isOcrSupported() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean hasOfflineNotebooks() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isShareLongImageClicked() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setShareLongImageClicked() {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getLastDbFilePath() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setLastDbFilePath(String path) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isDbCreated() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDbCreated(boolean hasDb) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isSearchIndexed() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSearchIndexed(boolean indexed) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexingInProgress(boolean inProgress) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setFlag(BackgroundTask flag) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLastLocalUpdatedTime(long time) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setAddedShortcut() {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getNumberOfShortcuts() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setNumberOfShortcuts(int numberOfShortcuts) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getExpandedStacks() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setExpandedStacks(String stacks) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isReminderEmailDigestsEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBootstrapNotebookSharingEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getBootstrapSupportUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isHelpEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getBootstrapMarketingUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isMarketingEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getBootstrapWebUiUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBootstrapProfileName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setBootstrapProfileName(String name, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getBootstrapServerUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setBootstrapServerUrl(String url, int port, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getBootstrapProfileUpdateVersion() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setBootstrapProfileUpdateVersion(int version, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getServiceHost() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setServiceHost(String host, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setWebUiUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setMarketingUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSupportUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCardscanUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setAccountEmailDomain(String gateway, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEnableFacebookSharing(boolean enabled, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEnableTwitterSharing(boolean enabled, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEnableSingleNoteSharing(boolean enabled, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEnableSharedNotebooks(boolean enabled, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEnableGiftSubscriptions(boolean enabled, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setEnableSponsoredAccounts(boolean enabled, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void applyEdits() {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getNoteStoreUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setNoteStoreUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getUserStoreUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setUserStoreUrl(String url) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getUtilityUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setUtilityUrl(String url) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setUtilityUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getWebPrefixUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setWebPrefixUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getMessageStoreUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setMessageStoreUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getCommunicationEngineUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setCommunicationEngineUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public String getUserWebSocketUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setUserWebSocketUrl(String url, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public byte[] getGcmSharedSecret() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getLocale() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setPreferencesUsn(int usn) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessPreferences(String preferences) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void clearSyncMarkers() {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLastUsnChange(long timestamp) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isUpgradeTaskDone() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUpgradeTaskDone(boolean done) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isLegacyFlagSet() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLegacyFlag(boolean set) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setSnippetsMigrated(boolean migrated) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void markMinimalSetupComplete() {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void markSetupComplete() {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void addDismissedNbReminderDialogs(String... notebookGuids) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void removeReminderSubscriptions(String... keys) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isLoggedIn() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFullAccount() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isDataAgreed() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isUpsellHidden() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isUsageHidden() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPromoCheckDisabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPromoBlocked() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPointsOnly() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean shouldUseExternalPayment() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isCustomService() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean showsAlternateLogo() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isCoSpaceEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBobEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isPinLockEnabled() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isUnavailable() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isBusinessDomainSet() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean hasFeature() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastSeenUpdateCount(int updateCount, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getDownloadSigSaveTime() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getNoteUrl(String guid) {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getLightUserInfo() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLightUserInfoSyncTime() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setLoginChannels(List<String> channels) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setDownloadSigSaveTime(long timestamp) {
        LOG.logWarn("Called on no-op account info", null);
    }
}

/*
 * Stands in for account information when no real account is set, as one shared instance bound to
 * NoOpAccount.INSTANCE. Each query answers with a fixed value, and each mutator throws its
 * arguments away. Apart from getPayType, getBusinessInfo and setBusinessInfo, every override first
 * writes a warning through the shared logger, so each use of this object appears in the log.
 * Nothing passed in is stored, and the only instance state is a SyncStatus built once in the
 * constructor, so a setter followed by its matching getter still yields the default. Defaults are
 * false, 0, ServiceLevel.BASIC, an immutable empty list, an empty string for four identity fields,
 * and null for most other references.
 */
package com.evernote.client;

import pay.PayType;
import app.log.AppLogger;
import app.note.BusinessInfo;
import app.note.ServiceLevel;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.SyncStatus;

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
     * The only instance, because the constructor is private and the class is final. Static fields
     * initialize in declaration order, so this object is built before LOG is assigned in the
     * static block. The constructor body must therefore not reach any override here that logs, or
     * it would dereference a null LOG. The body calls only setAccount and getAccount, and this
     * class overrides neither.
     */
    public static final NoOpAccountInfo INSTANCE = new NoOpAccountInfo();

    /**
     * Created with the class's simple name in the static block, which runs after INSTANCE has been
     * constructed, so it is null during that construction.
     */
    private static final AppLogger LOG;

    /**
     * The only instance state, fixed at construction. getSyncStatus hands back this same object on
     * every call, and setSyncStatus never replaces it.
     */
    private final SyncStatus syncStatus;

    static {
        String simpleName = NoOpAccountInfo.class.getSimpleName();
        LOG = new AppLogger(simpleName, null);
    }

    private NoOpAccountInfo() {
        super(0);
        // Binds this info to the placeholder account before getAccount is read on the next line.
        setAccount(NoOpAccount.INSTANCE);
        // Must come after setAccount, because getAccount is read here to build the status.
        // Swapping the two lines would build the SyncStatus around whatever account the base class
        // held before.
        syncStatus = new SyncStatus(getAccount(), -1, 2, false, null, null);
    }

    /**
     * Returns an empty string rather than null, as getUsername, getShardId and getAvatarUrl also
     * do, so callers can concatenate or measure it without a null check. hasDisplayName still
     * reports false.
     */
    @Override
    public String getDisplayName() {
        LOG.logWarn("Called on no-op account info", null);
        return "";
    }

    /**
     * Unlike getDisplayName, this yields null, so callers that treat the two fields alike must
     * check for null here. hasEmail agrees by returning false, and setEmail does not change this
     * result.
     */
    @Override
    public String getEmail() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * Logs its own text instead of the common message, so log output can tell this call apart. The
     * signature is dropped, and getDownloadSig keeps returning null.
     */
    @Override
    public void setDownloadSig(String sig) {
        LOG.logWarn("Called on no-op downloadSig", null);
    }

    @Override
    public boolean isUploadPaused() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getShardId() {
        LOG.logWarn("Called on no-op account info", null);
        return "";
    }

    /**
     * Meets the NonNull contract with an empty string. Neither overload of setAvatarUrl changes
     * this result.
     */
    @Override
    @NonNull
    public String getAvatarUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return "";
    }

    @Override
    public String getUsername() {
        LOG.logWarn("Called on no-op account info", null);
        return "";
    }

    /**
     * Uses its own warning text so this call can be told apart in the log. It returns BASIC, the
     * same as getServiceLevel and getAiLevel.
     */
    @Override
    public ServiceLevel getPeanutsLevel() {
        LOG.logWarn("Called on no-op PeanutsLevel account info", null);
        return ServiceLevel.BASIC;
    }

    /**
     * Null, not empty, so code that builds a request from this token must handle null.
     * setAuthToken and getBusinessAuthToken give it no fallback.
     */
    @Override
    public String getAuthToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * No SharedPreferences sit behind this object, so null comes back. registerListener and
     * unregisterListener only log, so a listener passed to them is never invoked.
     */
    @Override
    public SharedPreferences getPreferences() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * Collections.emptyList is immutable, so a caller that tries to add to the result gets
     * UnsupportedOperationException. Iterating over it runs zero times.
     */
    @Override
    public List<Pair<String, String>> getInfoPairs() {
        LOG.logWarn("Called on no-op account info", null);
        return Collections.emptyList();
    }

    /**
     * Separate warning text, as in getPeanutsLevel, so AI-level lookups are visible on their own
     * in the log.
     */
    @Override
    public ServiceLevel getAiLevel() {
        LOG.logWarn("Called on no-op AILevel account info", null);
        return ServiceLevel.BASIC;
    }

    /**
     * False, like isPlus, isPro and every other tier predicate in this class, which matches the
     * BASIC level that getServiceLevel reports.
     */
    @Override
    public boolean isPremium() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    /**
     * The only String getter here that returns a fixed non-empty constant, which satisfies its
     * NonNull contract. setServiceUrl does not alter it, so the same constant comes back every
     * time.
     */
    @Override
    @NonNull
    public String getServiceUrl() {
        LOG.logWarn("Called on no-op account info", null);
        return "https://notes.example";
    }

    @Override
    public boolean isBusinessUser() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getSyncMode() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getDownloadSig() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBusinessName() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * Zero, like getNotebookCount and getLinkedNotebookCount. A ratio such as notes per notebook
     * taken in int arithmetic would compute 0 / 0 and throw ArithmeticException.
     */
    @Override
    public int getNoteCount() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null without the warning that almost every other method logs, so calls here leave no
     * trace in the log.
     */
    @Override
    public PayType getPayType() {
        return null;
    }

    /**
     * Also silent. Null comes back even right after setBusinessInfo is called.
     */
    @Override
    public BusinessInfo getBusinessInfo() {
        return null;
    }

    /**
     * Discards its argument silently, unlike every other setter in this class, which at least logs
     * a warning.
     */
    @Override
    public void setBusinessInfo(BusinessInfo businessInfo) {
    }

    @Override
    public String getBusinessAuthToken() {
        LOG.logWarn("Called on no-op account info", null);
        return null;
    }

    /**
     * Both the url and the apply flag are ignored, so getServiceUrl stays at its constant.
     */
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

    /**
     * BASIC every time. setServiceLevel stores nothing, and getPreviousServiceLevel is BASIC too,
     * so comparing the previous level with the current one never shows a change.
     */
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

    /**
     * Returns 0. isUserBusinessId answers false for any id, 0 included, so
     * isUserBusinessId(getBusinessId()) is false here.
     */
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

    /**
     * False even though it reads as a range check, because each tier predicate in this class is
     * false. isPremiumOrHigher behaves the same.
     */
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

    /**
     * Null. setDefaultNotebookGuid drops its argument, so a set-then-get round trip still yields
     * null and logs two warnings.
     */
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

    /**
     * Null, and isDefaultBusiness and isPersonalDefault are both false, so neither business nor
     * personal is reported as the default.
     */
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

    /**
     * Example: setUsername with any value and apply true, followed by getUsername, gives an empty
     * string and logs two warnings. The apply flag has no effect.
     */
    @Override
    public void setUsername(String username, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isBusinessUserOrMember() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    /**
     * The argument is never read, so every id, including the 0 from getBusinessId, gives false.
     */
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

    /**
     * Consistent with getEmail returning null. setEmail leaves this false.
     */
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

    /**
     * This overload and the one taking an apply flag both drop the url.
     */
    @Override
    public void setAvatarUrl(String photoUrl) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setAvatarUrl(String photoUrl, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * 0, and setPhotoLastUpdated stores nothing, so this stays 0.
     */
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

    /**
     * This and getUploaded both return 0. Dividing uploaded by limit as longs would throw
     * ArithmeticException, and the test uploaded >= limit would be 0 >= 0, which is true and
     * disagrees with isQuotaReached.
     */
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

    /**
     * A fixed false, not derived from getUploaded and getUploadLimit.
     */
    @Override
    public boolean isQuotaReached() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    /**
     * Returns the instance created in the constructor, so repeated calls yield the identical
     * object. Each call still logs, so polling this method adds one warning per call.
     */
    @Override
    public SyncStatus getSyncStatus() {
        LOG.logWarn("Called on no-op account info", null);
        return syncStatus;
    }

    /**
     * The passed status is not kept, and getSyncStatus keeps returning the constructor's instance.
     */
    @Override
    public void setSyncStatus(SyncStatus status) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getLastSyncTime() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    /**
     * The time is dropped, so getLastSyncTime remains 0.
     */
    @Override
    public void setLastSyncTime(long time) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public long getLoginDate() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    /**
     * A fixed false. setCanPurchasePlus, setCanPurchasePremium and setCanPurchasePro change
     * neither this nor canPurchaseAny.
     */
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
    public void setBusinessId(int value, boolean commit) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessName(String value, boolean commit) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCanPurchasePlus(boolean canPurchase, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCanPurchasePremium(boolean canPurchase, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setCanPurchasePro(boolean canPurchase, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * Ignored along with the apply flag, so getUploadLimit stays 0.
     */
    @Override
    public void setUploadLimit(long uploadLimit, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setUploadLimitEnd(long uploadLimitEnd, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setUploaded(long uploaded) {
        LOG.logWarn("Called on no-op account info", null);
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

    /**
     * The mode is dropped, so getPaymentMode keeps returning 0.
     */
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

    /**
     * Returns null rather than a LiveData, so a caller must check before observing. No membership
     * level is ever published for this account.
     */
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

    /**
     * Discarded, and getPurchaseType keeps returning 0.
     */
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

    /**
     * The recurring flag is dropped, so isAutoRenew stays false.
     */
    @Override
    public void setAutoRenew(boolean recurring) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * The value is discarded, as in setSpaceUsed and setNpd.
     */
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

    /**
     * Neither the value nor the apply flag has an effect, so getPremiumExpiration stays 0.
     */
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

    /**
     * 0, consistent with isSuperVip returning false.
     */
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

    /**
     * False for every sku, null included, even though getServiceLevel reports BASIC, because the
     * argument is never read.
     */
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

    /**
     * 0 points, while isPointsOnly is also false.
     */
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

    /**
     * 0, which as an Android ARGB color int is fully transparent, so anything drawn with it would
     * not show.
     */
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

    /**
     * Records nothing, so isShareLongImageClicked stays false however often this is called.
     */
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

    /**
     * False, and setDbCreated does not change it, while getLastDbFilePath stays null.
     */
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

    /**
     * Ignored, as is setSearchIndexingInProgress, so isSearchIndexed stays false.
     */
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

    /**
     * The listener is not held, so it is never called.
     */
    @Override
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLastLocalUpdatedTime(long time) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * Counts nothing, so getNumberOfShortcuts stays 0 after any number of calls, and
     * setNumberOfShortcuts is dropped as well.
     */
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

    /**
     * The string is dropped, so getExpandedStacks keeps returning null.
     */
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

    /**
     * The url, port and apply flag are all ignored, and getBootstrapServerUrl stays null.
     */
    @Override
    public void setBootstrapServerUrl(String url, int port, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public int getBootstrapProfileUpdateVersion() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Dropped, so getBootstrapProfileUpdateVersion stays 0.
     */
    @Override
    public void setBootstrapProfileUpdateVersion(int version, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * Null, although getServiceUrl returns a non-null constant, so code that uses the host in one
     * place and the URL in another sees values that disagree.
     */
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

    /**
     * No setter here stages anything, so there is nothing to commit. The apply and commit flags
     * passed to setters are ignored for the same reason.
     */
    @Override
    public void applyEdits() {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * Null, like every other endpoint getter in this class, and the matching setter does not fill
     * it in.
     */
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

    /**
     * Both overloads of setUserStoreUrl drop the url, so getUserStoreUrl stays null.
     */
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

    /**
     * Both overloads ignore the url, so getUtilityUrl stays null.
     */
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

    /**
     * Null rather than an empty array, so a caller must check before reading its length.
     */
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

    /**
     * No sync markers are held, so there is nothing to clear.
     */
    @Override
    public void clearSyncMarkers() {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLastUsnChange(long timestamp) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * False, and setUpgradeTaskDone does not record completion. A caller that runs a task when
     * this is false and then marks it done will find it false again on the next check.
     */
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

    /**
     * Dropped, so isLegacyFlagSet stays false.
     */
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

    /**
     * Completion is not recorded, just as markMinimalSetupComplete records nothing.
     */
    @Override
    public void markSetupComplete() {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * The varargs array may arrive empty or null, and neither case matters because it is never
     * read.
     */
    @Override
    public void addDismissedNbReminderDialogs(String... notebookGuids) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void removeReminderSubscriptions(String... keys) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * False, and the class has no way to become logged in.
     */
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

    /**
     * False even though isLoggedIn is false, so this flag alone cannot identify the placeholder.
     * Comparing a reference with INSTANCE can, since it is the only instance.
     */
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

    /**
     * 0, and setDownloadSigSaveTime stores nothing.
     */
    @Override
    public long getDownloadSigSaveTime() {
        LOG.logWarn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Null for any guid, null included, because the argument is never read.
     */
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

    /**
     * The json is dropped, so getLightUserInfo stays null and getLightUserInfoSyncTime stays 0.
     */
    @Override
    public void setLightUserInfo(String json) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setLightUserInfoSyncTime(long time) {
        LOG.logWarn("Called on no-op account info", null);
    }

    /**
     * The list is neither read nor kept, so later changes the caller makes to it have no effect
     * here.
     */
    @Override
    public void setLoginChannels(List<String> channels) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public void setDownloadSigSaveTime(long timestamp) {
        LOG.logWarn("Called on no-op account info", null);
    }

    @Override
    public boolean isPersonalDefault() {
        LOG.logWarn("Called on no-op account info", null);
        return false;
    }

    /**
     * Ignored along with the apply flag, so getAuthToken keeps returning null.
     */
    @Override
    public void setAuthToken(String authToken, boolean apply) {
        LOG.logWarn("Called on no-op account info", null);
    }
}

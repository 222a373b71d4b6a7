/*
 * Declares a contract for querying feature availability. An enum names the features, and the
 * methods answer yes-or-no questions, some about a given Feature, an Account or a Context. It also
 * offers a nullable configuration getter and two setters that take long values.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import collect.FeatureConfig;

public interface FeatureFlags {

    /**
     * Identifiers passed to isFeatureEnabledFor, canUseFeature and isOverridden to pick which
     * feature a query is about.
     */
    public enum Feature {
        VIDEO_CAPTURE,
        CAMERA,
        SKITCH,
        MULTISHOT_CAMERA,
        PAGE_CAMERA,
        TYPE_AHEAD_SEARCH,
        POST_IT,
        WEB_CLIPPER,
        NEW_DRAWER,
        BUSINESS_CARD_CAMERA,
        OFFLINE_NOTEBOOK,
        CONTEXT,
        DOCUMENT_PDF_SEARCH,
        PDF_ANNOTATION,
        PRICING_DEBUG_LOGGING,
        RENAME_THREADS,
        AUTO_CAPTURE,
        LOCATION,
        RICH_LINKS,
        COLLECT,
        IN_NOTE_SEARCH,
        SMART_LOCK_SAVE,
        APP_INDEXING,
        OPENID_GOOGLE,
        CAMERA_PDF_CREATION,
        PUBLIC_LINKS,
        FINGERPRINT,
        WORKSPACES,
        RTE_SYNC_V2,
        PLUS_TIER,
    }

    /**
     * May return null, so callers must check before reading the configuration.
     */
    @Nullable
    FeatureConfig getConfig();

    /**
     * The account may be null, while the Feature argument selects one enum constant.
     */
    boolean isFeatureEnabledFor(Feature feature, @Nullable Account account);

    boolean isFeatureActive(Account account);

    boolean canUseFeature(Context context, Feature feature, @Nullable Account account);

    boolean isAvailable();

    boolean isAvailableOn(Context context);

    boolean isLocked();

    boolean isSupported(Context context);

    boolean canShowPrompt(Context context);

    boolean isLaunchable(Context context);

    boolean isRolledOut();

    boolean isExperimental();

    boolean isOverridden(Feature feature);

    boolean isDisabled();

    boolean isDismissed();

    boolean isBetaEnabled();

    boolean isPremiumRequired();

    boolean isInternal();

    boolean isTrialActive();

    void setTimestamp(long timestamp);

    void setLastUpdated(boolean enabled, long lastupdated);

    boolean hasCameraAccess(Context context);

    boolean hasPermission(Context context, String permission);

    boolean isEnabledForAccount(Account account);

    boolean isEligible();
}

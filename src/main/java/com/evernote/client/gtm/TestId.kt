/*
 * Lists the app's experiments, each with a factory that builds its ExperimentTest or returns null.
 * baseTest runs that factory on first read and keeps the result, so each test object is built at
 * most once per process and only when asked for. TestGroups and GtmManager reach an experiment's
 * groups through baseTest. For a constant whose factory gives null, GtmManager.isEnabled returns
 * false and TestGroups.getEnabledTestGroupNonNull throws from its checkNotNull.
 */
package com.evernote.client.gtm

import com.evernote.client.gtm.tests.AutofillTest
import com.evernote.client.gtm.tests.BillingPresentationExperiment
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment
import com.evernote.client.gtm.tests.ExperimentTest
import com.evernote.client.gtm.tests.FirstNoteReminderTest
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest
import com.evernote.client.gtm.tests.FormattingBarExperiment
import com.evernote.client.gtm.tests.FreeTrialGlobalExperiment
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.client.gtm.tests.HvaCarouselExperiment
import com.evernote.client.gtm.tests.NoMaybeLaterExperiment
import com.evernote.client.gtm.tests.OfflineNotebooksTest
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment
import com.evernote.client.gtm.tests.RegImagesTest
import com.evernote.client.gtm.tests.RegReassureCopyTest
import com.evernote.client.gtm.tests.RegVisualCleanupTest
import com.evernote.client.gtm.tests.RteSyncTest
import com.evernote.client.gtm.tests.SkittleExperimentGroups
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest
import com.evernote.client.gtm.tests.TiersNoPlusTest
import com.evernote.client.gtm.tests.TiersPriceCtaTest
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest
import com.evernote.client.gtm.tests.TiersVisualChangesTest

/** The app's experiments; baseTest is null for an experiment the app only names. */
enum class TestId(private val create: () -> ExperimentTest<*>?) {
    AUTOFILL_EXPERIMENT({ AutofillTest() }),
    BILLING_PRESENTATION({ BillingPresentationExperiment() }),
    COLLECT_BACKWARDS_SCANNING_EXPERIMENT({ CollectBackwardsScanningExperiment() }),
    /**
     * Returns null; PURCHASE_ELIGIBILITY does the same. Such constants have no groups, and
     * isV2Test is false for them.
     */
    COLLECT_TEST({ null }),
    FORMATTING_BAR_EXPERIMENT({ FormattingBarExperiment() }),
    FREE_TRIALS_GLOBAL({ FreeTrialGlobalExperiment() }),
    FREE_TRIALS_WITH_BASIC({ FreeTrialPlacementWithBasicExperiment() }),
    HVA_CAROUSEL({ HvaCarouselExperiment() }),
    NO_MAYBE_LATER_EXPERIMENT({ NoMaybeLaterExperiment() }),
    OFFLINE_NOTEBOOKS({ OfflineNotebooksTest() }),
    PURCHASE_ELIGIBILITY({ null }),
    REGISTRATION_ALLOCATION_TIMEOUT({ RegAllocationTimeoutExperiment() }),
    REG_IMAGES({ RegImagesTest() }),
    REG_REASSURE_COPY({ RegReassureCopyTest() }),
    REG_VISUAL_CLEANUP({ RegVisualCleanupTest() }),
    RTE_SYNC_V2({ RteSyncTest() }),
    SKITTLE_EXPERIMENT_GROUPS({ SkittleExperimentGroups() }),
    TIERS_NO_PLUS({ TiersNoPlusTest() }),
    TIERS_VISUAL_CHANGES({ TiersVisualChangesTest() }),
    TIERS_SINGLE_VIEW_TRANSITION({ TiersSingleViewTransitionTest() }),
    TIERS_PRICE_CTA({ TiersPriceCtaTest() }),
    TIERS_DEVICE_FEATURE_HIGHLIGHT({ TiersDeviceFeatureHighlightTest() }),
    FIRST_NOTE_REMINDER({ FirstNoteReminderTest() }),
    PREMIUM_EDUCATION_POST_CONVERSION({ PremiumEducationPostConversionTest() }),
    QUOTA_CHOICE_SCREEN({ QuotaChoiceScreenTest() });

    /**
     * The factory runs only once the enum constants exist. For that reason a test whose
     * constructor passes its own constant, as FirstNoteReminderTest does with FIRST_NOTE_REMINDER,
     * gets a real value. Kotlin's default lazy is synchronized, so concurrent first reads build
     * one instance.
     */
    val baseTest: ExperimentTest<*>? by lazy { create() }

    /** Whether the experiment puts devices in buckets by their hash; every experiment with a test does. */
    val isV2Test: Boolean
        get() = baseTest != null
}

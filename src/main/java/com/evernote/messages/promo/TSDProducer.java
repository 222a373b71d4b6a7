/*
 * Decides whether to open a tier-selection screen for basic-tier accounts, and caches the server's
 * eligibility answer for that decision. A background update in updateStatus checks sign-in,
 * service level and connectivity, fetches a TsdEligibility, and passes it to
 * writeTierSelectionDisplayEligibilityResult, which persists it through TsdPreferences with the
 * session number at which it last changed. wantToShowInternal loads that cached result lazily
 * through refreshFields, runs a chain of gates, and resolves the stored timings against the
 * trigger origin and FLE progress; on success it sets mIntent and mCallback. mResult and
 * mResultObtainedAtSessionNum are instance state shared by these paths, while the shown flag lives
 * in preferences and is cleared on every new write. Analytics events record why a blocked show was
 * skipped.
 */
package com.evernote.messages.promo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.commengine.MessageManager;
import app.log.AppLogger;
import app.note.ServiceLevel;
import app.placement.EmbeddedViewType;
import app.promotion.PromotionManager;
import app.requests.CommerceTargeting;
import app.requests.CommerceTiming;
import app.requests.Promotion;
import app.requests.TsdEligibility;
import app.requests.TsdVariation;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialHelper;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.PopupProducer;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.PCodeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TSDProducer extends PromotionsProducer {

    protected static final AppLogger LOGGER = AppLogger.forClass(TSDProducer.class);

    /**
     * Listener for promotion list calls: onComplete logs and reports an exception built from a
     * fixed message, while onResult only writes a debug line and ignores the list it receives.
     */
    protected PromotionManager.ListCallback mPromotionsShownInterface = new PromotionManager.ListCallback() {
        @Override
        public void onComplete() {
            final String text = "mPromotionsShownInterface/errorReportingPromotionsShown - called";
            LOGGER.logError(text, null);
            ErrorReporter.report(new Exception(text));
        }

        @Override
        public void onResult(List<Promotion> promotions) {
            LOGGER.logDebug("mPromotionsShownInterface/promotionShownSucceeded - called", null);
        }
    };

    public TSDProducer() {
        super("TSDProducer");
    }

    /**
     * Not final and set to true, so every log line guarded by this flag runs.
     */
    private static boolean DEBUG = true;
    private static final String TSD_OVERRIDE_UNSET = "0";
    /**
     * In-memory copy of the last eligibility result. It is null until refreshFields loads it from
     * preferences or a write replaces it; once non-null, refreshFields never reloads it.
     */
    private TsdEligibility mResult = null;
    /**
     * Session number at which the result last changed. wantToShowInternal treats the FLE as run
     * once the current session count reaches this plus one; for example, a stored 5 and a current
     * count of 6 gives true.
     */
    private long mResultObtainedAtSessionNum = 0L;

    /**
     * Reads a fresh copy from preferences on each call rather than returning mResult, so it
     * reflects the last saved state, including defaults filled in by saveEligibility.
     */
    public static TsdEligibility getTSDEligibilityResult() {
        return TsdPreferences.loadEligibility();
    }

    /**
     * Maps service level to an analytics category. Anything other than BASIC or PLUS falls to
     * upgrade_premium; because wantToShowInternal only gets here for BASIC users, it yields
     * upgrade_basic there.
     */
    private static String getCategory(final AppAccountInfo info) {
        final ServiceLevel level = info.getServiceLevel();
        if (level == ServiceLevel.BASIC) {
            return "upgrade_basic";
        } else if (level == ServiceLevel.PLUS) {
            return "upgrade_plus";
        } else {
            return "upgrade_premium";
        }
    }

    /**
     * A separate preferences file that is handed to AnalyticsTracker.trackEvent for every event
     * sent from this class.
     */
    private SharedPreferences getGATrackerSharedPreferences() {
        return AppPreferences.getPreferences(Evernote.getAppContext(), "GATrackerTSDSharedPreferences");
    }

    /**
     * Prefix comes from targeting, then the origin's string form and the variation name. For
     * example, TARGETED_UPSELL with FULLSCREEN1BUTTON_DISMISS gives
     * "tgtd_<origin>_FULLSCREEN1BUTTON_DISMISS". A null type takes the tier_ branch because equals
     * is called on the constant, but variation must be non-null for name().
     */
    private String getOfferCode(final PopupProducer.Trigger origin, final CommerceTargeting type, final TsdVariation variation) {
        if (CommerceTargeting.TARGETED_UPSELL.equals(type)) {
            return "tgtd_" + origin + "_" + variation.name();
        } else {
            return "tier_" + origin + "_" + variation.name();
        }
    }

    /**
     * Eligible only when account info exists and its service level is exactly BASIC; verbose
     * logging records why a refusal happened.
     */
    public static boolean isUserEligibleForPromotion(@Nullable final AppAccountInfo accountInfo) {
        if (accountInfo == null) {
            if (Global.features().isVerboseLogging()) {
                LOGGER.logDebug("isUserEligibleForPromotion(): account info is null, not eligible", null);
            }
            return false;
        }

        if (!(accountInfo.getServiceLevel() == ServiceLevel.BASIC)) {
            if (Global.features().isVerboseLogging()) {
                LOGGER.logDebug("isUserEligibleForPromotion(): user is not basic, not eligible", null);
            }
            return false;
        }

        return true;
    }

    private synchronized void writeTierSelectionDisplayEligibilityResult(final Account account, final TsdEligibility result) {
        // Loads mResult first so the field comparisons below have an old value to compare with.
        refreshFields();
        long launchCountAtUpdate = account.getRemoteHelper().getSessionCount();
        // A count of 0 is raised to 1. Without an active analytics session, one more is added, so
        // the result counts toward the next session. For example, count 0 with no session gives 2,
        // and count 4 with an active session stays 4.
        if (launchCountAtUpdate == 0L) {
            launchCountAtUpdate = 1L;
        }
        if (!AnalyticsTracker.isSessionActive()) {
            launchCountAtUpdate++;
        }
        boolean valueSame = result.isShouldShowTsd() == mResult.isShouldShowTsd();
        // If the screen was already shown, the result is treated as changed so the session number
        // moves forward. This must be read before the next line clears the flag.
        if (TsdPreferences.isTsdShown()) {
            valueSame = false;
        }
        // Clears the shown flag on every write with a synchronous commit, so a fresh result can be
        // shown again.
        TsdPreferences.setTsdShown(false, true);
        // Each field matches only when both sides agree on whether it is set and, if set, hold
        // equal values. For example, old timings {SUITABLE} against new {IMMEDIATELY} makes
        // valueSame false.
        valueSame = valueSame && (result.isSetTsdTiming() == mResult.isSetTsdTiming()
                && !(result.isSetTsdTiming() && !result.getTsdTiming().equals(mResult.getTsdTiming())));
        valueSame = valueSame && (result.isSetTsdVariation() == mResult.isSetTsdVariation()
                && !(result.isSetTsdVariation() && !result.getTsdVariation().equals(mResult.getTsdVariation())));
        valueSame = valueSame && (result.isSetTsdType() == mResult.isSetTsdType()
                && !(result.isSetTsdType() && !result.getTsdType().equals(mResult.getTsdType())));
        // Only a changed result moves the session number; an unchanged result keeps the older one,
        // so the ranFLE test stays anchored to when the result first arrived.
        if (!valueSame) {
            mResultObtainedAtSessionNum = launchCountAtUpdate;
            LOGGER.logDebug("writeTierSelectionDisplayEligibilityResult(): new session count " + launchCountAtUpdate, null);
        } else {
            LOGGER.logDebug("writeTierSelectionDisplayEligibilityResult(): retaining old session count:" + mResultObtainedAtSessionNum + " but current session is:" + launchCountAtUpdate, null);
        }
        if (DEBUG) {
            LOGGER.logDebug("writeTierSelectionDisplayEligibilityResult(): " + getTierEligibilityResultAsString(result), null);
        }
        // saveEligibility fills unset type, timings and variation into this same object before it
        // becomes mResult, so mResult carries those defaults as well.
        TsdPreferences.saveEligibility(result, mResultObtainedAtSessionNum);
        mResult = result;
    }

    /**
     * Static accessors over a single preferences file. All methods lock the TsdPreferences class,
     * so they serialize with each other but not with the outer instance's synchronized methods.
     */
    public static class TsdPreferences {

        static {
            new AppLogger(TsdPreferences.class.getSimpleName(), null);
        }

        /**
         * Ignores which Context subclass is passed beyond using it to open the file; mode 0 is
         * Context.MODE_PRIVATE.
         */
        public static SharedPreferences getPrefs(final Context context) {
            String defaultPrefsName = AppPreferences.DEFAULT_PREFS_NAME;
            return context.getSharedPreferences("PREF_TSD_PRODUCER", 0);
        }

        /**
         * Returns 0 when no result has ever been saved.
         */
        public synchronized static long loadLaunchCountAtUpdate() {
            return getPrefs(Evernote.getAppContext()).getLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", 0L);
        }

        /**
         * Rebuilds a result from stored keys. A missing type or variation (sentinel -1) or an
         * empty timing set leaves that field unset, shouldShow defaults to false, and the
         * time-to-live is always set, to 0 when the key is absent.
         */
        public synchronized static TsdEligibility loadEligibility() {
            final SharedPreferences preferences = getPrefs(Evernote.getAppContext());
            final TsdEligibility result = new TsdEligibility();
            result.setShouldShowTsd(preferences.getBoolean("TSD_SHOULD_SHOW", false));
            final int type = preferences.getInt("TSD_TYPE", -1);
            if (type != -1) {
                result.setTsdType(CommerceTargeting.findByValue(((int) type)));
            }
            final Set<String> dataSet = preferences.getStringSet("TSD_TIMING", new HashSet<String>());
            // Timings stay unset when nothing was stored
            if (dataSet != null && !dataSet.isEmpty()) {
                final Set<CommerceTiming> set = new HashSet<CommerceTiming>();
                for (String datum : dataSet) {
                    // Stored strings are parsed back with Integer.valueOf, so a non-numeric entry
                    // throws NumberFormatException.
                    set.add(CommerceTiming.findByValue(Integer.valueOf(datum)));
                }
                result.setTsdTiming(set);
            }
            final int variation = preferences.getInt("TSD_VARIATION", -1);
            if (variation != -1) {
                result.setTsdVariation(TsdVariation.findByValue(variation));
            }
            result.setTimeToLive(preferences.getLong("TSD_TTL", 0L));
            return result;
        }

        public synchronized static boolean isTsdShown() {
            return getPrefs(Evernote.getAppContext()).getBoolean("TSD_IS_SHOWN", false);
        }

        /**
         * shouldWait chooses a synchronous commit with failure handling over apply, which writes
         * asynchronously and reports no result.
         */
        public synchronized static void setTsdShown(final boolean isShown, final boolean shouldWait) {
            final SharedPreferences.Editor editor = getPrefs(Evernote.getAppContext()).edit();
            editor.putBoolean("TSD_IS_SHOWN", isShown);
            if (shouldWait) {
                // A failed commit throws in debug builds and is only reported otherwise, so
                // release callers continue as if it succeeded.
                if (!editor.commit()) {
                    final RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                    if (Global.features().isDebugBuild()) {
                        throw e;
                    } else {
                        ErrorReporter.report(e);
                    }
                }
            } else {
                editor.apply();
            }
        }

        /**
         * Stores the eligibility result, filling in defaults for unset type, timings and variation.
         */
        public synchronized static void saveEligibility(final TsdEligibility result, final long sessionNumWhenUpdateOccured) {
            final SharedPreferences.Editor editor = getPrefs(Evernote.getAppContext()).edit();
            // Stored beside the result so refreshFields can restore both together.
            editor.putLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", sessionNumWhenUpdateOccured);
            editor.putBoolean("TSD_SHOULD_SHOW", result.isShouldShowTsd());
            // Defaults are written into the caller's object as well as into preferences:
            // REGULAR_TSD for type, {SUITABLE} for timings, and FULLSCREEN1BUTTON_DISMISS for
            // variation.
            if (!result.isSetTsdType()) {
                result.setTsdType(CommerceTargeting.REGULAR_TSD);
            }
            editor.putInt("TSD_TYPE", result.getTsdType().getValue());
            if (!result.isSetTsdTiming()) {
                final Set<CommerceTiming> timings = new HashSet<>();
                timings.add(CommerceTiming.SUITABLE);
                result.setTsdTiming(timings);
            }

            // string sets cannot contain enums, so store their values
            final Set<CommerceTiming> values = result.getTsdTiming();
            // Each timing is saved as the decimal string of its value, which loadEligibility
            // parses back.
            final Set<String> dataSet = new HashSet<String>();
            for (CommerceTiming value : values) {
                dataSet.add(Integer.toString(value.getValue()));
            }
            editor.putStringSet("TSD_TIMING", dataSet);

            if (!result.isSetTsdVariation()) {
                result.setTsdVariation(TsdVariation.FULLSCREEN1BUTTON_DISMISS);
            }
            editor.putInt("TSD_VARIATION", result.getTsdVariation().getValue());
            // An unset time-to-live removes the key, so a later load reads it as 0.
            if (result.isSetTimeToLive()) {
                editor.putLong("TSD_TTL", result.getTimeToLive());
            } else {
                editor.remove("TSD_TTL");
            }
            // Commits synchronously; the failure handling matches setTsdShown with shouldWait
            // true.
            if (!editor.commit()) {
                final RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                if (Global.features().isDebugBuild()) {
                    throw e;
                } else {
                    ErrorReporter.report(e);
                }
            }
        }
    }

    /**
     * Builds a debug summary in which only set fields appear. For example: "shouldShow:true
     * tsdType:<n> tsdTimings:{ SUITABLE, } ttl:<n>".
     */
    private static String getTierEligibilityResultAsString(final TsdEligibility result) {
        String displayString = "shouldShow:" + result.isShouldShowTsd();
        if (result.isSetTsdType()) {
            displayString += " tsdType:" + result.getTsdType().getValue();
        }
        if (result.isSetTsdTiming()) {
            final Set<CommerceTiming> timing = result.getTsdTiming();
            displayString += " tsdTimings:" + getTsdTimingString(timing);
        }
        if (result.isSetTsdVariation()) {
            displayString += " tsdVariation:" + result.getTsdVariation().getValue();
        }
        if (result.isSetTimeToLive()) {
            displayString += " ttl:" + result.getTimeToLive();
        }
        return displayString;
    }

    /**
     * Every entry gets a trailing comma, and entries that match none of the five known timings
     * print as "null". For a HashSet, the order follows the set's iteration order.
     */
    private static String getTsdTimingString(final Set<CommerceTiming> timing) {
        String timingString = "{ ";
        for (final CommerceTiming t : timing) {
            if (t.equals(CommerceTiming.BEFORE_FLE)) {
                timingString += "BEFORE_FLE, ";
            } else if (t.equals(CommerceTiming.AFTER_FLE)) {
                timingString += "AFTER_FLE, ";
            } else if (t.equals(CommerceTiming.IMMEDIATELY)) {
                timingString += "IMMEDIATELY, ";
            } else if (t.equals(CommerceTiming.NOTE_CLOSE)) {
                timingString += "NOTE_CLOSE, ";
            } else if (t.equals(CommerceTiming.SUITABLE)) {
                timingString += "SUITABLE, ";
            } else {
                timingString += "null, ";
            }
        }
        timingString += "}";
        return timingString;
    }

    /**
     * Loads only once. It locks the instance, the same lock as the write method, but
     * wantToShowInternal is not synchronized and reads mResult after this returns.
     */
    public synchronized void refreshFields() {
        if (mResult != null) {
            return;
        }
        final TsdEligibility result = TsdPreferences.loadEligibility();
        mResultObtainedAtSessionNum = TsdPreferences.loadLaunchCountAtUpdate();
        mResult = result;
    }

    public boolean shouldTrack(@Nullable final String timingConditionStatus, final boolean forced) {
        // A non-forced call tracks only a status ending in "immediate". Every call in this class
        // passes false, so only blocked_immediate events are sent and blocked_suitable ones never
        // are.
        return forced || (timingConditionStatus != null && timingConditionStatus.endsWith("immediate"));
    }

    @Override
    public boolean shouldUpdateFromBackgroundTask() {
        return true;
    }

    @Override
    protected long updateStatus(Context context, Account account) {
        if (!account.isSignedIn()) {
            return -2L;
        }
        if (!isUserEligibleForPromotion(account.getInfo())) {
            return -2L;
        }
        if (NetworkUtils.isOffline(context)) {
            LOGGER.logDebug("updateStatus(): no connectivity, returning false", null);
            return -2L;
        }
        try {
            final TsdEligibility result = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo()).getTsdEligibility();
            if (result != null) {
                writeTierSelectionDisplayEligibilityResult(account, result);
                // Since the server has said we should show TSD, let's mark this as not shown.
                if (result.isShouldShowTsd()) {
                    // Resets the card to NOT_SHOWN so the COMPLETE check in wantToShowInternal
                    // stops blocking once the server asks to show again.
                    CardManager.getInstance().setState(Cards.CardType.TIER_SELECTION_DIALOG, Cards.State.NOT_SHOWN, false);
                }
                // Because saveEligibility has already filled unset timings with SUITABLE on this
                // same object, an unset timing list arrives here as {SUITABLE}. IMMEDIATELY takes
                // precedence, and a set containing neither timing sends no event.
                if (result.isSetTimeToLive()) {
                    final Set<CommerceTiming> timings = result.getTsdTiming();
                    if (timings != null) {
                        if (timings.contains(CommerceTiming.IMMEDIATELY)) {
                            AnalyticsTracker.trackEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "immediate");
                        } else if (timings.contains(CommerceTiming.SUITABLE)) {
                            AnalyticsTracker.trackEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "suitable");
                        }
                    } else {
                        AnalyticsTracker.trackEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "empty_timings");
                    }
                    return result.getTimeToLive();
                }
            }
            return -2;
        } catch (Exception e) {
            LOGGER.logError("updateStatus(): Error occurred.", e);
        }
        return -2L;
    }

    /**
     * Runs gates in a fixed order, each able to return false, then prunes a private copy of the
     * timings and picks a launch timing from the origin. Only a true return sets mIntent and
     * mCallback for the caller to act on.
     */
    @Override
    public boolean wantToShowInternal(final Context app, final Account account, final PopupProducer.Trigger origin, final boolean forceOverride) {
        if (!isUserEligibleForPromotion(account.getInfo())) {
            LOGGER.logDebug("wantToShowInternal(): null account info or not a basic user, returning false", null);
            return false;
        }

        final String category = getCategory(account.getInfo());

        // If pricing events are disabled by the pricing event setting,
        // there's no point in showing the TSD.
        if ((!Global.features().isInternalBuild() && !Global.features().isDebugBuild()) || AppPreferences.getBoolean("pricing_event_enabled", true)) {
            if (MessageManager.getInstance().isShowingPlacement(EmbeddedViewType.FULLSCREEN)) {
                LOGGER.logDebug("wantToShowInternal - CommEngine is showing FULLSCREEN placement; not showing TSD", null);
                return false;
            }

            // mResult is loaded before use, and its timings are copied so the removals below never
            // alter the cached result.
            refreshFields();
            final Set<CommerceTiming> timings = mResult.getTsdTiming() == null ? null : new HashSet<>(mResult.getTsdTiming());
            if (timings == null || timings.isEmpty()) {
                if (DEBUG) LOGGER.logDebug("wantToShowInternal(): No timings available.", null);
                return false;
            }
            final long currentLaunchCount = account.getRemoteHelper().getSessionCount();
            if (DEBUG) {
                LOGGER.logDebug("wantToShowInternal(): ***** ORIGIN:" + origin.name() + " with " + getTierEligibilityResultAsString(mResult) + " on session #" + currentLaunchCount, null);
            }
            // The FLE counts as run when the use-case card stacks are done or the session is later
            // than the one in which the result changed. For example, stored 3 with current 3 gives
            // false unless the cards are done, while current 4 gives true.
            final boolean ranFLE = InspirationalCards.areUseCaseCardStacksDone() || mResultObtainedAtSessionNum + 1 <= currentLaunchCount;
            final Tutorial flc = TutorialHelper.INSTANCE.getTutorial(TutorialHelper.TutorialId.FIRST_LAUNCH_SKITTLE);
            // True only when the FLE has not run, the first-launch tutorial exists and is
            // incomplete, and the app is paused. It is read only in the BEFORE_FLE plus SUITABLE
            // pruning step.
            boolean shouldShowTsdOnHomeScreen = ((!ranFLE) && flc != null && !flc.isCompleted() && Evernote.isPaused());

            // If it's not the first launch, and the timings for TSD contains AFTER_FLE, then the suitable TSD is equivalent to AFTER_FLE TSD.
            if (!Evernote.isPaused() && timings.contains(CommerceTiming.AFTER_FLE) && mResultObtainedAtSessionNum + 1 <= currentLaunchCount) {
                if (DEBUG)
                    LOGGER.logDebug("wantToShowInternal(): 2nd or greater launch for AFTER_FLE control users or existing users, will launch TSD at suitable time.", null);
                if (!timings.contains(CommerceTiming.SUITABLE)) {
                    timings.add(CommerceTiming.SUITABLE);
                }
            }
            // The label is used only for analytics. IMMEDIATELY wins over SUITABLE, and when
            // neither is present the label stays null, which shouldTrack rejects.
            String timingConditionStatus = null;
            if (timings.contains(CommerceTiming.IMMEDIATELY)) {
                timingConditionStatus = "blocked_immediate";
            } else if (timings.contains(CommerceTiming.SUITABLE)) {
                timingConditionStatus = "blocked_suitable";
            }
            // A crash within the 600000 window or an offline device blocks the show; each records
            // a reason only when tracking applies.
            if (Evernote.wasRecentCrash(600000L)) {
                if (DEBUG)
                    LOGGER.logDebug("wantToShowInternal(): App has crashed recently, not a good time to show the TSD.", null);
                if (shouldTrack(timingConditionStatus, false)) {
                    AnalyticsTracker.trackEvent(getGATrackerSharedPreferences(), category, timingConditionStatus, "crash");
                }
                return false;
            } else if (NetworkUtils.isOffline(app)) {
                LOGGER.logDebug("wantToShowInternal(): no connectivity, returning false", null);
                if (shouldTrack(timingConditionStatus, false)) {
                    AnalyticsTracker.trackEvent(getGATrackerSharedPreferences(), category, timingConditionStatus, "offline");
                }
                return false;
            }
            // If the server has told us we shouldn't show the TSD,
            // only the next call to updateStatus will lift the restriction.
            if (!mResult.isShouldShowTsd()) {
                if (DEBUG)
                    LOGGER.logDebug("wantToShowInternal(): Not showing the TSD as instructed by the API.", null);
                return false;
            }

            // Do not show TSD if it has already been shown and force is not set to true.
            if (!forceOverride && TsdPreferences.isTsdShown()) {
                if (DEBUG)
                    LOGGER.logDebug("wantToShowInternal(): Not showing the TSD as it has already been shown.", null);
                if (shouldTrack(timingConditionStatus, false)) {
                    AnalyticsTracker.trackEvent(getGATrackerSharedPreferences(), category, timingConditionStatus, "already_shown");
                }
                return false;
            }

            // COMPLETE blocks until updateStatus resets the card to NOT_SHOWN for a result that
            // says to show.
            if (CardManager.getInstance().getState(Cards.CardType.TIER_SELECTION_DIALOG).equals(Cards.State.COMPLETE)) {
                if (DEBUG)
                    LOGGER.logDebug("wantToShowInternal(): Not showing the TSD as TSD has already been shown for the current Eligibility Result.", null);
                if (shouldTrack(timingConditionStatus, false)) {
                    AnalyticsTracker.trackEvent(getGATrackerSharedPreferences(), category, timingConditionStatus, "tsd_marked_complete");
                }
                return false;
            }

            // If its not an IMMEDIATELY timing condition,
            // if some notification was tapped recently, or some deep link just brought the user in,
            // don't show TSD because we don't want to interrupt the user's flow.
            if (!timings.contains(CommerceTiming.IMMEDIATELY)) {
                if (Evernote.wasRecentlyNotified()) {
                    if (DEBUG)
                        LOGGER.logDebug("wantToShowInternal(): A notification was tapped recently, let's not interrupt the user's flow.", null);
                    return false;
                } else if (Evernote.wasRecentlyDeepLinked()) {
                    if (DEBUG)
                        LOGGER.logDebug("wantToShowInternal(): App was deep linked recently, let's not interrupt the user's flow.", null);
                    return false;
                }
            }
            // Captured before pruning, so the launch choice below still sees BEFORE_FLE after it
            // is removed from the set.
            final boolean containsBefore = timings.contains(CommerceTiming.BEFORE_FLE);

            // Immediate timing trumps suitable as both of these can apply to the condition
            if (timings.contains(CommerceTiming.SUITABLE) && timings.contains(CommerceTiming.IMMEDIATELY)) {
                timings.remove(CommerceTiming.SUITABLE);
                if (DEBUG)
                    LOGGER.logDebug("Timings contain SUITABLE & IMMEDIATELY, remove SUITABLE as IMMEDIATELY is a stronger condition.", null);
            }
            // Immediate timing trumps BEFORE_FLE; with SUITABLE the FLE state decides.
            if (containsBefore) {
                // With BEFORE_FLE and SUITABLE, when neither shouldShowTsdOnHomeScreen nor ranFLE
                // holds, both timings stay in the set.
                if (timings.contains(CommerceTiming.SUITABLE)) {
                    if (shouldShowTsdOnHomeScreen) {
                        timings.remove(CommerceTiming.SUITABLE);
                        if (DEBUG)
                            LOGGER.logDebug("Timings contain BEFORE_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.", null);

                    } else if (ranFLE) {
                        timings.remove(CommerceTiming.BEFORE_FLE);
                        if (DEBUG)
                            LOGGER.logDebug("Timings contain BEFORE_FLE & SUITABLE, client is done for FLE, remove BEFORE_FLE, however, BEFORE_FLE may still activate a stronger condition.", null);
                    }
                } else if (timings.contains(CommerceTiming.IMMEDIATELY)) {
                    timings.remove(CommerceTiming.BEFORE_FLE);
                    if (DEBUG)
                        LOGGER.logDebug("Timings contain BEFORE_FLE & IMMEDIATELY, remove BEFORE_FLE as IMMEDIATELY is a stronger condition.", null);
                }
            }
            // AFTER_FLE paired with SUITABLE or IMMEDIATELY keeps whichever side matches ranFLE.
            // For example, {AFTER_FLE, IMMEDIATELY} with ranFLE false becomes {AFTER_FLE}, which
            // removes the session-based launch below.
            if (timings.contains(CommerceTiming.AFTER_FLE)) {
                if (timings.contains(CommerceTiming.SUITABLE)) {
                    if (ranFLE) {
                        timings.remove(CommerceTiming.AFTER_FLE);
                        if (DEBUG)
                            LOGGER.logDebug("Timings contain AFTER_FLE & SUITABLE, client is done for FLE, remove AFTER_FLE.", null);

                    } else {
                        timings.remove(CommerceTiming.SUITABLE);
                        if (DEBUG)
                            LOGGER.logDebug("Timings contain AFTER_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.", null);
                    }
                } else if (timings.contains(CommerceTiming.IMMEDIATELY)) {
                    if (ranFLE) {
                        timings.remove(CommerceTiming.AFTER_FLE);
                        if (DEBUG)
                            LOGGER.logDebug("Timings contain AFTER_FLE & IMMEDIATELY, client is done with FLE, remove AFTER_FLE.", null);

                    } else {
                        timings.remove(CommerceTiming.IMMEDIATELY);
                        if (DEBUG)
                            LOGGER.logDebug("Timings contain AFTER_FLE & IMMEDIATELY, client isn't done with FLE, remove IMMEDIATELY.", null);
                    }
                }
            }

            boolean shouldShow;
            CommerceTiming launchTiming;

            // IMMEDIATELY and the original BEFORE_FLE both launch only inside an active analytics
            // session. For example, {BEFORE_FLE, SUITABLE} with ranFLE true loses BEFORE_FLE in
            // pruning but still launches here with BEFORE_FLE timing.
            if (timings.contains(CommerceTiming.IMMEDIATELY)) {
                shouldShow = AnalyticsTracker.isSessionActive();
                if (!shouldShow) {
                    launchTiming = null;
                } else {
                    if (DEBUG)
                        LOGGER.logDebug("Timings contains IMMEDIATELY, and client is in a session, launching.", null);
                    launchTiming = CommerceTiming.IMMEDIATELY;
                }
            } else if (containsBefore) {
                shouldShow = AnalyticsTracker.isSessionActive();
                if (!shouldShow) {
                    launchTiming = null;
                } else {
                    if (DEBUG)
                        LOGGER.logDebug("Timings contained BEFORE_FLE, and this condition is now treated similar to IMMEDIATELY, launching.", null);
                    launchTiming = CommerceTiming.BEFORE_FLE;
                }
            } else {
                shouldShow = false;
                launchTiming = null;
                // Origins that may still launch at a suitable time once the FLE is done
                boolean checkSuitable = false;
                switch (origin) {
                    case BEFORE_FLE:
                        if (containsBefore) {
                            shouldShow = true;
                            launchTiming = CommerceTiming.BEFORE_FLE;
                        }
                        break;

                    case AFTER_FLE:
                        // Launches when the FLE has run and either AFTER_FLE or SUITABLE remains
                        // after pruning.
                        if ((timings.contains(CommerceTiming.AFTER_FLE) || timings.contains(CommerceTiming.SUITABLE)) && ranFLE) {
                            shouldShow = true;
                            launchTiming = CommerceTiming.AFTER_FLE;
                        }
                        break;

                    case NOTE_DONE:
                        // NOTE_CLOSE launches on note completion with no ranFLE check; without it,
                        // this origin falls through to the suitable check.
                        if (timings.contains(CommerceTiming.NOTE_CLOSE)) {
                            shouldShow = true;
                            launchTiming = CommerceTiming.NOTE_CLOSE;
                        } else {
                            checkSuitable = true;
                        }
                        break;

                    // These origins can only launch through the suitable check.
                    case MAIN_ACTIVITY:
                    case OTHER:
                    case ACTIVITY_RESULT:
                        checkSuitable = true;
                        break;

                    // Any other origin leaves shouldShow false.
                    default:
                        break;
                }
                // Needs ranFLE and either SUITABLE or AFTER_FLE; the launch timing passed on is
                // SUITABLE even when only AFTER_FLE matched.
                if (checkSuitable) {
                    if (!ranFLE) {
                        LOGGER.logDebug("wantToShowInternal(): Inspirational cards not done or first launch flow not done, not a suitable time to show TSD.", null);
                    } else {
                        LOGGER.logDebug("wantToShowInternal(): Inspirational cards done. So we wanna show after FLE or on suitable", null);
                        if (timings.contains(CommerceTiming.SUITABLE) || timings.contains(CommerceTiming.AFTER_FLE)) {
                            shouldShow = true;
                            launchTiming = CommerceTiming.SUITABLE;
                        }
                    }
                }
            }

            // Any unused applicable promo code overrides every earlier decision and blocks the
            // show.
            final List<PCodeManager.Promo> promosForUser =
                PCodeManager.getInstance(app).getUnusedApplicablePromos(account);
            if (promosForUser.size() > 0) {
                if (DEBUG) LOGGER.logDebug("wantToShowInternal - has unused promos; setting shouldShow to false", null);
                shouldShow = false;
            }

            if (!shouldShow) {
                if (DEBUG) {
                    LOGGER.logDebug("wantToShowInternal(): Inappropriate timing to show TSD. Current: " + origin.name() +
                            " Timings: " + getTsdTimingString(timings), null);
                }
                return false;
            }
            // Type and variation come from the cached result, which carries saveEligibility's
            // defaults when it was written through this producer.
            final TsdVariation variation = mResult.getTsdVariation();
            final CommerceTargeting targeting = mResult.getTsdType();
            // The offer code is built twice: first with the server's variation as input to
            // resolveTsdVariation, then with the resolved variation. The two codes differ only
            // when the resolver changes the variation.
            final String _offerCode = getOfferCode(origin, targeting, variation);
            final TsdVariation resolvedVariation = TierCarouselActivity.resolveTsdVariation(account.getInfo(), variation, _offerCode);
            final String offerCode = getOfferCode(origin, targeting, resolvedVariation);

            if (DEBUG) {
                if (_offerCode.equals(offerCode)) {
                    LOGGER.logDebug("wantToShowInternal(): Offer code:" + offerCode + " category:" + category, null);
                } else {
                    LOGGER.logDebug("wantToShowInternal(): Original offer code:" + _offerCode + " Offer code:" + offerCode + " category:" + category, null);
                }
            }
            // A callback with no overrides, stored with the intent for the caller.
            final Callback callback = new Callback() {};

            // The edition check only chooses which activity class builds the intent; both receive
            // the same timing, variation, targeting and offer code.
            mIntent = com.evernote.util.EditionHelper.isChinaEdition() ?
                NewTierCarouselActivity.createTsdIntent(app, launchTiming, resolvedVariation, targeting, offerCode) :
                TierCarouselActivity.createTsdIntent(app, launchTiming, resolvedVariation, targeting, offerCode);
            mCallback = callback;
            LOGGER.logDebug("wantToShowInternal(): attempting to launch TierCarouselActivity", null);
            return true;
        } else {
            if (DEBUG)
                LOGGER.logDebug("wantToShowInternal(): Pricing Event disabled as per pricing event setting. Not showing TSD.", null);
        }
        return false;
    }
}

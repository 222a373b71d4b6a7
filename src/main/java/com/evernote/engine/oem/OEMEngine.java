/*
 * Fetches OEM messages from a server, keeps the latest parsed response in memory, and either
 * offers it to registered interfaces or opens a message activity for it. refresh builds a request
 * with constructRefreshRequest and runs it on an io thread. It hands a successful reply to
 * handleOEMResponse, which stores the server's flags and then keeps, shows or drops the response.
 * One lazily created instance holds the cached response, the message-showing flag and the
 * in-flight refresh, and most methods that read or write these synchronize on that instance.
 * checkPreconditions gates both refresh and shouldExtendLoadingForLanding, and checkForMessages
 * sends a separate lighter request that only reports whether the server answered successfully.
 */
package com.evernote.engine.oem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.breadcrumb.ActionLog;
import app.log.AppLogger;
import app.text.CommonUtils;
import app.text.DrawingUtils;
import app.text.StringUtil2;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.PreferenceFiles;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.PCodeManager;
import com.obnevio.privacy.PrivacyManager;

import deeplink.BaseCache;

import io.reactivex.internal.operators.single.SingleFromCallable;

import app.gate.OkHttpClients;
import app.gate.UserAgentInterceptor;

import oemstate.OEMEngineClock;
import oemstate.OEMEngineFlags;

import requests.RequestFactory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Singleton engine that keeps its registered OEMEngineInterface entries in the keyed BaseCache it
 * extends; getInstance is the only place an instance is created.
 */
public class OEMEngine extends BaseCache<OEMEngine.OEMEngineInterface>
{
    /**
     * Shared logger, also returned by getLogger for the base class.
     */
    protected static final AppLogger log = AppLogger.forClass(OEMEngine.class);

    /**
     * Created on first call to getInstance and guarded by that method's class-level lock.
     */
    private static OEMEngine instance = null;


    /**
     * Computed once at class load; when true, setMessageShowing logs every call.
     */
    private static final boolean isNotProduction = !Evernote.needsMigrationCheck();

    /**
     * when true, a message is currently being shown to the user
     */
    private boolean messageShowing;

    /**
     * when this value is non-null, the engine has a valid message stored and ready to show
     */
    private OEMResponse oemResponse;

    /**
     * The in-flight refresh Single, or null when none is running; refresh returns it to repeated
     * callers and the doOnEvent callback resets it to null once the request ends.
     */
    private Single<Boolean> refreshing = null;


    //////////////////////////////////////////////////////////////////////////////////////
    //  STATIC
    //////////////////////////////////////////////////////////////////////////////////////


    static void handleOEMResponse(OEMEngine oemEngine, OEMResponse oemResponse) {

        // A response that failed to parse or build leaves all flags and the cached response
        // untouched.
        if (!oemResponse.isConstructedWithoutError()) {
            log.logWarn("handleOEMResponse - oemResponse.responseOk() returned false; aborting", null);
            return;
        }

        // these are stored before any other check, even if the message can't be shown right now
        OEMEngineClock.getInstance().setRefreshRateMinutes(oemResponse.getNewRefreshRateMinutes());
        // The clock rate and these three flags are written before the allowedToRun check and
        // before deciding whether the message can be shown, so they are kept even when the
        // response itself is dropped.
        OEMEngineFlags.setSkipNativeActivation(oemResponse.isSkipShowingNativeOEMActivation());
        OEMEngineFlags.setSkipOnboardFlow(oemResponse.isSkipOnboardFlow());
        OEMEngineFlags.setAllowedToRun(oemResponse.isAllowedToRun());

        // After this check nothing is cached or shown when running is not allowed, though the
        // flags above stay stored.
        if (!oemEngine.allowedToRun()) {
            log.logError("handleOEMResponse - allowedToRun() returned false; aborting", null);
            return;
        }

        // When the test-HTML preference is on, the server's HTML is replaced by a bundled test
        // page chosen by sign-in state, and the response gets a fresh random message id.
        if (AppPrefs.OEM_USE_TEST_HTML.isEnabled()) {
            if (Global.accountManager().getAccount().isSignedIn()) {
                oemResponse.overrideHtml(BaseCache.loadTestHtml("test_oem_engine_logged_in.html"));
            } else {
                oemResponse.overrideHtml(BaseCache.loadTestHtml("test_oem_engine_logged_out.html"));
            }

            oemResponse.setRandomMessageId();
        }

        // Takes the engine lock because this runs on the io thread from refresh, while
        // showMostRecentOEMResponse and cleanUpCachedResponses read and clear oemResponse under
        // the same lock.
        synchronized (oemEngine) {
        if (oemEngine.oemResponse != null) {
            log.logWarn("handleOEMResponse - we already had a valid OEM message that we did not show;" +
                    " overwriting it", null);
        }

        // Example: a response whose shouldShowHtml is true is cached and offered to the interfaces
        // at once, one with non-empty HTML that can't be shown yet is only cached, and one with
        // empty HTML clears any earlier cached response.
        if (oemResponse.shouldShowHtml()) {
            log.logDebug("handleOEMResponse - okToShowHTML returned true", null);

            oemEngine.oemResponse = oemResponse;
            // Runs while the lock is held, so each interface's refreshDone is called on the
            // refresh's io thread with the engine locked.
            oemEngine.attemptToShowOEMResponse();

        } else if (!TextUtils.isEmpty(oemResponse.getHtml())) {
            log.logDebug("handleOEMResponse - okToShowHTML returned false and HTML is not empty so not attempting to show message right now", null);

            // keep the response so its HTML can be shown later
            oemEngine.oemResponse = oemResponse;

        } else {
            // Clearing here also discards an earlier unshown response, because the newest server
            // answer replaces it.
            log.logDebug("handleOEMResponse - okToShowHTML returned false and HTML is empty so not keeping the response in memory", null);
            oemEngine.oemResponse = null;
        }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // INTERNAL HELPERS
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @NonNull
    static Request.Builder constructRefreshRequest(OEMEngine engine, Context context, String message, boolean checkHasMessages) {

        // The base URL comes from getBaseUrl and gets the optional query parameters appended in a
        // fixed order.
        final Uri.Builder builder = Uri.parse(engine.getBaseUrl()).buildUpon();
        if (!TextUtils.isEmpty(message)) {
            builder.appendQueryParameter("message", message);
        }
        if (checkHasMessages) {
            builder.appendQueryParameter("check_has_messages", "true");
        }


        // Example: a signed-out call with message "abc" and checkHasMessages true yields
        // base?message=abc&check_has_messages=true&logged_in=false&user_agent=…&oem_user_agent=…;
        // a null or empty message adds no message parameter.
        final Account account = Global.accountManager().getAccount();
        builder.appendQueryParameter("logged_in", CommonUtils.newStringBuilder("").append(account.isSignedIn()).toString());
        builder.appendQueryParameter("user_agent", UserAgentInterceptor.buildUserAgent());
        builder.appendQueryParameter("oem_user_agent", PCodeManager.getInstance(context).getOemUserAgent());

        final String url = builder.toString();
        log.logDebug("constructRefreshRequest - target url = " + url, null);

        // no auth token is passed when not signed in
        final Request.Builder requestBuilder = RequestFactory.createRequest(url, account.isSignedIn() ? account.getInfo().getAuthToken() : null);
        // The header value is Locale.toString, so it has the underscore form such as "en_US".
        requestBuilder.addHeader("Accept-Language", LocaleUtil.getCurrentLocale().toString());
        return requestBuilder;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  PRECONDITION CHECKER
    ///////////////////////////////////////////////////////////////////////////////////////////////


    private boolean checkPreconditions(@NonNull final String caller, @Nullable final Context context) {


        // Checks run in this order and the first failure returns false; caller only prefixes the
        // log messages.
        if (!allowedToRun()) {
            app.text.InfoLogHelper.logWarnWithValue(caller, " - allowedToRun() returned false; returning false", log, null);
            return false;
        }

        if (ErrorReporter.isDataUsageConsentPending()) {
            log.logWarn(caller + " - user hasn't agreed to data usage yet; returning false", null);
            return false;
        }

        if (context == null) {
            app.text.InfoLogHelper.logWarnWithValue(caller, " - activity is null; returning false", log, null);
            return false;
        }

        // Runs after the null-context check, so the network check below always gets a non-null
        // context.
        if(!PrivacyManager.isPrivacyAgreed()){
            androidx.appcompat.view.a_2.logDebugWithValue(caller, " - PrivacyUtil isPrivacyDialogHide false", log, null);
            return false;
        }

        if (NetworkUtils.isNetworkUnreachable(context)) {
            androidx.appcompat.view.a_2.logDebugWithValue(caller, " - network is unreachable; returning false", log, null);
            return false;
        }

        // Passes with zero or one account on the device; two or more accounts stop the engine.
        final boolean userIsRegistered = Global.accountManager().getAccountCount() < 2;
        if (!userIsRegistered) {
            androidx.appcompat.view.a_2.logDebugWithValue(caller, " - not more than one account allowed; returning false", log, null);
            return false;
        }

        return true;
    }

    private boolean allowedToRun() {

        final int flagsVersion = OEMEngineFlags.flagsVersion;

        // Reads the stored run flag, which defaults to true when it has never been written, so a
        // fresh install is allowed to run.
        final boolean allowedByFlag = PreferenceFiles.getBoolean("OEMEngineStateFile", "AllowToRun_1656", true);
        if (allowedByFlag) {
            return true;
        } else {
            log.logDebug("allowedToRun - allowOEMEngineToRun() returned false; returning false", null);
            return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // DISPLAY MSGS TO USER
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Offers the cached oemResponse to the registered interfaces until one of them handles it.
     */
    private void attemptToShowOEMResponse() {
        // Nothing to offer, so refreshDone is never called and no event is reported.
        if (oemResponse == null) {
            log.logError("attemptToShowOEMResponse - mOEMResponse is null; aborting", null);
            return;
        }

        boolean handled = false;
        DrawingUtils.appendAndLog(CommonUtils.newStringBuilder("attemptToShowOEMResponse - interface list is empty = "), isEmpty(), log, null);

        // the most recently registered interfaces get the first chance to handle the response
        final List<OEMEngineInterface> list = getItems();
        // The list from getItems is reversed before the loop, so interfaces are offered the
        // response starting from the end of the cache's order.
        Collections.reverse(list);
        for (final OEMEngineInterface e : list) {
            try {
                // The first interface whose refreshDone returns true claims the response and the
                // remaining ones are skipped.
                if (e.refreshDone()) {
                    handled = true;
                    break;
                }
            } catch (Exception ex) {
                log.logError("attemptToShowOEMResponse - exception thrown calling refreshDone on OEMEngineInterface: ", ex);
                // A throwing interface counts as not handling the response: the error is reported
                // with the "_error" suffix on the message id and the loop moves on to the next
                // interface.
                reportEvent(oemResponse.getMessageId(), "_error");
            }
        }

        if (handled) {
            log.logDebug("attemptToShowOEMResponse - OEM response was handled", null);
        } else {
            log.logError("attemptToShowOEMResponse - OEM response was NOT handled!", null);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // GETTER/SETTERS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * get instance method lazily creates the singleton instance of the engine
     */
    public synchronized static OEMEngine getInstance() {
        // Synchronized on the class, so concurrent first calls still create just one engine and
        // log "constructor" once.
        if (instance == null) {
            instance = new OEMEngine();
            ActionLog.logOemEngine("constructor");
        }
        return instance;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC APIS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Records whether a message is currently showing; a shown message id is marked in the flags.
     */
    synchronized void setMessageShowing(String messageId, boolean b) {
        // Logging depends on the static isNotProduction flag computed at class load.
        if (isNotProduction) {
            log.logDebug("setMessageShowing - messageId = " + messageId + "; showingMessage = " + b, null);
        }
        // This flag blocks showMostRecentOEMResponse from opening another message while it is
        // true; only a true value marks the id as shown.
        messageShowing = b;
        if (b) {
            OEMEngineFlags.markMessageShown(messageId);
        }
    }

    /**
     * Returns true when the landing screen should wait for an OEM refresh.
     */
    public boolean shouldExtendLoadingForLanding(Context context) {

        // When caller tracing is on, the log names the caller three stack frames up.
        if (Global.features().isCallerTracingEnabled()) {
            StringUtil2.appendCallerAndLog(3, CommonUtils.newStringBuilder("shouldExtendLoadingForLanding - called from: "), log, null);
        }

        // some preconditions must be true before we even consider calling any other tests
        if (!checkPreconditions("shouldExtendLoadingForLanding", context)) {
            log.logDebug("shouldExtendLoadingForLanding - all refresh preconditions did not pass; returning false", null);
            return false;
        }

        // Loading is extended only for signed-out users whose refresh preconditions pass and whose
        // clock allows a refresh.
        if (Global.accountManager().hasLoggedInAccount()) {
            log.logDebug("shouldExtendLoadingForLanding - someone is logged in; returning false", null);
            return false;
        }

        // Only reads the clock here; unlike refresh, this never starts a request.
        if (!OEMEngineClock.getInstance().canRefresh()) {
            log.logDebug("shouldExtendLoadingForLanding - OEMEngineClock says we cannot refresh; aborting", null);
            return false;
        } else // it's time to check for messages again
        {
            return true;
        }
    }


    /**
     * Sends the user to an OEMEngineMessageActivity that displays the HTML message obtained from the server.
     *
     * @return true if the activity was started
     */
    public synchronized boolean showMostRecentOEMResponse(@NonNull final Context context, @NonNull final String caller) {

        log.logDebug("showMostRecentOEMResponse - called from caller = " + caller, null);

        try {
            // A cached response whose shouldShowHtml now returns false is kept but not shown.
            final boolean responseOk = oemResponse != null
                    && oemResponse.shouldShowHtml();

            log.logDebug("showMostRecentOEMResponse - responseOk = " + responseOk + "; mIsShowingMessage = " + messageShowing, null);
            // Requires a showable response, no message already showing, and at most one account,
            // the same limit checkPreconditions uses.
            if (responseOk && !messageShowing && (Global.accountManager().getAccountCount() < 2)) {
                log.logDebug("showMostRecentOEMResponse - going to show OEMREsponse in a OEMEngineMessageActivity", null);

                final OEMResponse pending = oemResponse;

                final AppLogger activityLog = OEMEngineMessageActivity.log;
                final Intent intent = new Intent(context, OEMEngineMessageActivity.class);
                intent.putExtra("EXTRA_OEM_RESPONSE", pending);
                // The response travels to the activity as an intent extra under
                // "EXTRA_OEM_RESPONSE".
                context.startActivity(intent);

                // clear oemResponse so that the same message isn't shown again
                oemResponse = null;
                // The cached response is cleared only after startActivity returns; if it throws,
                // the catch below returns false and the response stays cached for a later try.
                return true;
            } else {
                log.logDebug("showMostRecentOEMResponse - skipping showing a message this time", null);
                return false;
            }
        } catch (Exception e) {
            log.logError("showMostRecentOEMResponse - exception thrown: ", e);
            return false;
        }
    }

    /**
     * Resets the clock, drops the in-memory oemResponse that wasn't shown yet and clears the state files.
     */
    public void wipeOEMEngineState() {
        log.logDebug("wipeOEMEngineState - called", null);
        // Resets the clock first, then drops the in-memory response, then clears both preference
        // files that hold clock and engine state.
        OEMEngineClock.getInstance().reset("wipeOEMEngineState");
        oemResponse = null;

        // wipe out all state from the clock and state files
        PreferenceFiles.clear(Evernote.getAppContext(), "OEMEngineClock");
        // Clearing this file also removes the stored run flag, so allowedToRun falls back to its
        // default of true.
        PreferenceFiles.clear(Evernote.getAppContext(), "OEMEngineStateFile");
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // BASE CLASS METHOD OVERRIDES
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected AppLogger getLogger() {
        return log;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // FLAGS
    //////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isNativePromoBlocked() {
        // The flag is read the same way on every build; only internal builds log the value.
        final boolean blockPromo = OEMEngineFlags.shouldBlockNativePromo();
        if (Global.features().isInternalBuild()) {
            StringUtil2.concatAndLog("blockNativePromoActivation - returning ", blockPromo, log, null);
        }
        return blockPromo;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // SERVER CALLS
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Asks the server on an io thread whether there are messages; errors resolve to false.
     */
    public Single<Boolean> checkForMessages(final Context context) {

        // Each subscription sends its own request; unlike refresh, nothing is shared or cached
        // between callers.
        final SingleOnSubscribe<Boolean> source = new SingleOnSubscribe<Boolean>() {

            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {

                    // Start time is taken outside the try so the finally block can log the total
                    // duration, including any debug sleep.
                    final long startTime = System.currentTimeMillis();
                try {
                    // internal builds may wait before the request
                    if (Global.features().isInternalBuild()) {
                        if (!Global.accountManager().hasLoggedInAccount()) {
                            final AppPrefs.IntPref sleep = AppPrefs.OEM_CHECK_MESSAGES_DELAY;
                            // On internal builds with no one signed in, a positive preference
                            // value delays the request by that many milliseconds; zero or less
                            // skips the delay.
                            if (sleep.get(0) > 0) {
                                log.logWarn("checkForMessages - sleeping = " + sleep.get(0), null);
                                Thread.sleep(sleep.get(0));
                            }
                        }
                    }



                    // No message is sent, and check_has_messages=true is added to the query.
                    final Request.Builder builder = constructRefreshRequest(OEMEngine.this, context, null, true);
                    if (Global.features().isInternalBuild()) {
                        log.logDebug("checkForMessages - url = " + builder.build().toString(), null);
                    }

                    boolean hasMessages = false;

                    Response response = null;
                    try {
                        // The call runs synchronously on the io thread; any successful HTTP status
                        // (200–299) counts as having messages, and the body is not read.
                        response = Global.httpClient().newCall(builder.build()).execute();
                        if (response != null) {
                            if (response.isSuccessful()) {
                                hasMessages = true;
                            }
                        }

                    } finally {
                        // The response is closed on every path, including when execute throws.
                        OkHttpClients.closeResponse(response);
                    }

                    log.logDebug("checkForMessages - hasMessages = " + hasMessages, null);

                    emitter.onSuccess(hasMessages);

                } catch (Throwable e) {
                    // tryOnError passes the failure on without throwing even if the Single was
                    // already disposed, and onErrorReturn below maps it to false.
                    emitter.tryOnError(e);
                } finally {
                    log.logDebug("checkForMessages - entire call took = " + (System.currentTimeMillis() - startTime), null);
                }
            }
        };

        // Wrapping with onAssembly matches what Single.create does; subscribeOn moves the sleep
        // and the network call off the caller's thread.
        return RxJavaPlugins.onAssembly(new SingleCreate<>(source)).subscribeOn(Schedulers.io()).onErrorReturn(new Function<Throwable, Boolean>() {
            @Override
            public Boolean apply(Throwable ex) throws Exception {
                log.logError("checkForMessages - exception thrown: ", ex);
                return false;
            }
        });
    }


    /**
     * Fetches a new OEM message on an io thread and hands it to handleOEMResponse.
     * While a refresh is running, the running one is returned.
     */
    public synchronized Single<Boolean> refresh(final Context context, final String message, boolean ignorePreconditions) {


        // When tracing is enabled, the log records the caller three frames up.
        if (Global.features().isCallerTracingEnabled()) {
            log.logDebug("refresh - called with message = " + message + "; from: " + ErrorReporter.getCallerInfo(3), null);
        }

        // some preconditions must be true before we even consider calling any other tests
        if (!checkPreconditions("shouldExtendLoadingForLanding", context)) {
            log.logDebug("shouldExtendLoadingForLanding - all refresh preconditions did not pass; aborting", null);
            return Single.just(false);
        }

        // a cached response that may be shown is shown right away instead of refreshing
        if (oemResponse != null && oemResponse.shouldShowHtml()) {
            log.logDebug("refresh - the cached mOEMResponse is okay to show so shortcutting to showing that now", null);
            // A cached showable response is offered to the interfaces on the caller's thread and
            // no request is made; the Single emits false because nothing was fetched.
            attemptToShowOEMResponse();
            return Single.just(false);
        }

        // ignorePreconditions only skips this clock check; checkPreconditions above has already
        // run either way.
        if (!OEMEngineClock.getInstance().canRefresh()) {
            if (!ignorePreconditions) {
                log.logDebug("refresh - OEMEngineClock says we cannot refresh; aborting", null);
                return Single.just(false);
            } else {
                log.logWarn("refresh - OEMEngineClock says we cannot refresh but ignoreOEMChecks param is true; continuing", null);
            }
        }

        // While a refresh is in flight, callers get the same Single, so they share one request and
        // its result.
        if (refreshing != null) {
            log.logDebug("refresh - already refreshing; aborting", null);
            return refreshing;
        }

        log.logDebug("refresh - called", null);
        ActionLog.logOemEngine("startRefresh");
        // The callable runs only when something subscribes to the returned Single, since refresh
        // itself does not subscribe.
        final Callable<Boolean> callable = new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                final long startTime = System.currentTimeMillis();
                try {
                    // internal builds may wait before the request
                    if (Global.features().isInternalBuild()) {
                        if (!Global.accountManager().hasLoggedInAccount()) {
                            final AppPrefs.IntPref sleep = AppPrefs.OEM_REFRESH_DELAY;
                            if (sleep.get(0) > 0) {
                                log.logWarn("refresh - sleeping = " + sleep.get(0), null);
                                Thread.sleep(sleep.get(0));
                            }
                        }
                    }

                   // Sends the caller's message and no check_has_messages parameter.
                   final Request.Builder builder = constructRefreshRequest(OEMEngine.this, context, message, false);
                    if (Global.features().isInternalBuild()) {
                        log.logDebug("refresh - url = " + builder.build().toString(), null);
                    }
                    Response response = null;
                    try {
                        response = Global.httpClient().newCall(builder.build()).execute();
                        if (response != null && response.isSuccessful()) {
                            OEMResponse oemResponse = new OEMResponse(response);
                            // Parsing and handling happen while the response is still open; the
                            // finally below closes it afterwards.
                            handleOEMResponse(OEMEngine.this, oemResponse);

                            // Emits true for any successful HTTP reply, even when
                            // handleOEMResponse then drops it as malformed or not allowed to run.
                            return true;

                        } else {
                            log.logWarn("refresh - response is null or not successful; aborting", null);
                            return false;
                        }
                    } finally {
                        OkHttpClients.closeResponse(response);
                    }
                } catch (Exception ex) {
                    // Failures are logged and turned into false here, so the Single normally
                    // succeeds rather than erroring.
                    log.logError("refresh - exception thrown: ", ex);
                    return false;

                } finally {
                    log.logDebug("refresh - entire call took = " + (System.currentTimeMillis() - startTime), null);
                    ActionLog.logOemEngine("finallyRefresh");
                    // The clock is told the refresh finished on every outcome: success, a failed
                    // status or an exception.
                    OEMEngineClock.getInstance().onRefreshFinished();
                }
            }
        };

        // onErrorReturnItem(false) turns any remaining error into false, and cache() lets several
        // subscribers share one run and its replayed result.
        refreshing = RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable))
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(false)
                .doOnEvent(new BiConsumer<Boolean, Throwable>() {
                    @Override
                    public void accept(Boolean aBoolean, Throwable castException) throws Exception {
                        // Runs on the subscriber's thread when the result or error arrives, and
                        // takes the engine lock to clear refreshing, so the next refresh call
                        // builds a fresh Single.
                        synchronized (OEMEngine.this) {
                            refreshing = null;
                        }
                    }
                })
                .cache();

        return refreshing;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // OTHER PUBLIC METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////


    public synchronized void cleanUpCachedResponses(boolean loggedIn) {
        if (oemResponse == null) {
            log.logDebug("cleanUpCachedResponses - no cached OEMResponse; aborting", null);
        } else if (!oemResponse.isMessageApplicable(loggedIn)) {
            log.logDebug("cleanUpCachedResponses - message no longer valid for auth state; clearning mOEMResponse", null);
            // Example: a message meant only for signed-out users is dropped once loggedIn is true,
            // so it can't be shown after sign-in.
            oemResponse = null;
        } else {
            log.logDebug("cleanUpCachedResponses - no cleaning needed", null);
        }
    }


    /**
     * Entries are stored in the base cache under the given key, and that key is what
     * deregisterInterfacer takes to remove them.
     */
    public void registerInterfacer(String entry, OEMEngineInterface i) {
        androidx.appcompat.view.a_2.logDebugWithValue("registerInterfacer - called with key = ", entry, log, null);
        putItem(entry, i);

    }

    public void deregisterInterfacer(String entry) {
        androidx.appcompat.view.a_2.logDebugWithValue("deregisterInterfacer - called with key = ", entry, log, null);
        removeItem(entry);
    }

    String getBaseUrl() {

        String baseServiceUrl;

        // The stage server is used only on internal builds where needsMigrationCheck is false and
        // the stage preference is on; every other case gets the production URL.
        if (Evernote.needsMigrationCheck() || !Global.features().isInternalBuild()) {
            baseServiceUrl = "https://service.example/android/oem/";
        } else {
            if (AppPrefs.OEM_USE_STAGE_SERVER.isEnabled()) {
                baseServiceUrl = "https://stage.service.example/android/oem/";
            } else {
                baseServiceUrl = "https://service.example/android/oem/";
            }
        }
        return baseServiceUrl;
    }

    /**
     * True also for a cached response that can't be shown yet because shouldShowHtml returns
     * false.
     */
    public boolean hasCachedResponse() {
        return oemResponse != null;
    }

    /**
     * Implemented by screens that want to show a fresh response; returning true from refreshDone
     * stops attemptToShowOEMResponse from offering it further.
     */
    public interface OEMEngineInterface extends BaseCache.Entry {
        /**
         * @return true if the OEM response was handled.
         */
        boolean refreshDone();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // TRACKING
    /////////////////////////////////////////////////////////////////////////////////////////////

    void reportEvent(@NonNull final String msgId, @NonNull final String suffix) {
        // The second argument depends on sign-in state, "and_oem_fle" when an account is logged in
        // and "and_oem_reg" otherwise, and the label is the message id followed by the suffix, for
        // example "42_error".
        AnalyticsTracker.trackEvent("app_communication", Global.accountManager().hasLoggedInAccount() ? "and_oem_fle" : "and_oem_reg", msgId + suffix);
    }

}

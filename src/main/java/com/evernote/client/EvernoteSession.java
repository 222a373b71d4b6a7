/*
 * Keeps one user's authenticated session with the service and hands out the sessions derived from
 * it. A session starts either from LoginParams, which picks one of several login paths and may
 * stop halfway while a second factor is pending until completeTwoFactor finishes it, or from a
 * stored Account whose token and urls are reused. Once the user is known, the session's urls and
 * the user's details are copied into the account info, and the user object is serialized to a
 * per-user cache file that the stored-account path reads back first. Business, linked notebook,
 * single note and public note sessions are built lazily and cached in maps, each map guarded by
 * its own lock; business and linked notebook sessions are refreshed when they report needing
 * reauthentication.
 */
package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.context.EvernoteBroadcasts;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamClientFactory;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.LoginLock;
import com.evernote.util.OpenIdHelper;
import com.evernote.util.PromoUtil;
import com.evernote.util.RemoteHelper;
import com.obnevio.cmicsso.CmicSsoLogin;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import space.link.LinkUtils;
import app.log.AppLogger;
import messagestore.MessageStoreClient;
import app.notestore.client.NoteStoreClient;
import types.ShareLevel;
import app.note.AccountSetting;
import types.Accounting;
import types.BusinessUserInfo;
import app.note.NoteList;
import app.note.OpenIdCredential;
import types.SharedNotebook;
import app.note.UserResult;
import app.api.AuthParams;
import app.api.AuthenticationResult;
import app.api.PublicUserInfo;
import app.api.UserUrls;
import app.requests.TsdEligibility;
import app.requests.TsdEligibilityInput;
import app.requests.UserStoreClient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Manages a user session to the Evernote service, including user
 * authentication and the linked notebook, business and single note sessions
 * derived from it.
 */
public class EvernoteSession extends AbstractSyncSession {
    /**
     * Name of the subdirectory, under the user's media path, that holds the serialized user
     * object.
     */
    public static final String CACHE_DIRECTORY = ".usercache";
    /**
     * File name of the serialized user object inside CACHE_DIRECTORY; getCachedUser, cacheUser and
     * getUserObjectFile all build the same path from it.
     */
    public static final String CACHE_FILE = "user.dat";

    protected static final AppLogger LOGGER = new AppLogger(EvernoteSession.class.getSimpleName(), null);

    /**
     * Besides the guid, getLinkedNotebookSession(String) also looks entries up by its shareKey
     * argument, which it matches against the guid column, so both overloads use the same keys.
     */
    private Hashtable<String, LinkedNotebookClient> mLinkedNbSessions = new Hashtable<>();  //linked notebook guid -> linked notebook session
    /**
     * One map holds both kinds of key, so a note store url and a public note uri each map to a
     * separate session; reads and writes happen under mLinkedSingleSessionLock.
     */
    private Hashtable<String, AbstractSyncSession> mLinkedSingleSessions = new Hashtable<>(); //note store url or public note uri -> session

    /**
     * Guards mLinkedNbSessions and the business-id check that runs before each lookup in it.
     */
    private final Object mLinkedNBSessionLock = new Object();
    /**
     * Guards mLinkedSingleSessions, including the network calls made while a single session is
     * verified or authenticated.
     */
    private final Object mLinkedSingleSessionLock = new Object();

    /**
     * Recreated by getBusinessSession whenever the user's business id changes, and cleared when
     * the user has no business.
     */
    private BusinessSession mBusinessSession = null;
    private final Object mBusinessSessionLock = new Object();

    /**
     * Set by the first constructor when the service requires a second factor, and cleared by
     * completeTwoFactor.
     */
    private boolean mIsTwoFactorInProgress = false;
    /**
     * Set only when getBusinessSession fails with a ParameterException that
     * SyncService.isSsoRequired accepts; any successful lookup, or a user without a business,
     * resets it.
     */
    private boolean mbNeedsBusinessSSO = false;
    private String mTwoFactorHint = null;

    /**
     * Stays 0 until a login completes; the stored-account constructor takes it from the Account.
     */
    protected int mUserId = 0;
    protected String mUserWebSocketUrl;
    protected String mMessageStoreUrl = null;

    protected String mCommunicationEngineUrl;

    /**
     * Stays null when the account manager has no account for the user id; refreshAccount looks it
     * up again.
     */
    private Account mAccount;

    /**
     * Chooses the key pair by edition, so the OpenID login path and other callers send credentials
     * that match the installed edition.
     */
    public static String getConsumerKey() {
        return com.evernote.util.EditionHelper.isChinaEdition() ? SESSION_CONFIG.OBNEVIO.consumerKey : SESSION_CONFIG.EVERNOTE.consumerKey;
    }

    public static String getConsumerSecret() {
        return com.evernote.util.EditionHelper.isChinaEdition() ? SESSION_CONFIG.OBNEVIO.consumerSecret : SESSION_CONFIG.EVERNOTE.consumerSecret;
    }

    /**
     * Logs in with the given login parameters.
     */
    public EvernoteSession(LoginParams params, String evernoteHost, String consumerKey, String consumerSecret) throws ParameterException, NoteSpec, com.evernote.thrift.TException, IdentifierException, VersionChecker.UnsupportedClientVersionException {
        // Delegates with loginAsDefault set to false, so the session keeps the user, token and
        // urls it gets.
        this(params, evernoteHost, consumerKey, consumerSecret, false);
    }

    /**
     * @param params         the login credentials
     * @param evernoteHost   the host of the evernote cloud service
     * @param consumerKey    the consumer key used for a username login
     * @param consumerSecret the consumer secret used for a username login
     * @param loginAsDefault when true, only broadcasts an expunge request for the authenticated user
     */
    public EvernoteSession(LoginParams params, String evernoteHost, String consumerKey, String consumerSecret, boolean loginAsDefault) throws ParameterException, NoteSpec, com.evernote.thrift.TException, IdentifierException, VersionChecker.UnsupportedClientVersionException {
        // The parent constructor prepares mUserStoreClient, which every branch below uses except
        // the OpenID one.
        super(evernoteHost);

        String deviceId = NetworkUtils.getDeviceId();
        AuthenticationResult authenticationResult;

        LOGGER.logDebug("EvernoteSession::creation with userid and password", null);
        // Username with password, or a bobAuthToken, takes priority over every other token; when
        // bobAuthToken is set without a username, neither credential pair is set and only the
        // consumer and device fields are sent.
        if (params.username != null && params.password != null || params.bobAuthToken != null) {
            AuthParams authParams = new AuthParams();

            String username = params.username;
            if (username != null && params.bobAuthToken != null) {
                authParams.setUsernameOrEmail(username);
                authParams.setSsoLoginToken(params.bobAuthToken);
            } else if (username != null && params.password != null) {
                authParams.setUsernameOrEmail(username);
                authParams.setPassword(params.password);
            }

            authParams.setConsumerKey(consumerKey);
            authParams.setConsumerSecret(consumerSecret);
            authParams.setDeviceIdentifier(deviceId);
            authParams.setDeviceDescription(NetworkUtils.getDeviceDescription());
            authParams.setSupportsTwoFactor(true);
            authParams.setSupportsBusinessOnlyAccounts(true);
            // The long session call may return a result that still requires a second factor; that
            // case is handled after the branches.
            authenticationResult = mUserStoreClient.authenticateLongSessionV2(authParams);
        } else if (params.wechatAuthToken != null) {
            authenticationResult = mUserStoreClient.authenticateWithToken(params.wechatAuthToken);
        } else if (params.yxAuthToken != null) {
            authenticationResult = mUserStoreClient.authenticateWithToken(params.yxAuthToken);
        } else if (params.cmicAuthToken != null) {
            // The cmic token is first exchanged through CmicSsoLogin, and its own two-factor state
            // then overrides what the service result carries.
            CmicSsoLogin sso = new CmicSsoLogin();
            sso.loginWithToken(params.cmicAuthToken);
            authenticationResult = mUserStoreClient.authenticateWithToken(sso.getAuthToken());
            authenticationResult.setSecondFactorRequired(sso.isTwoFactorEnabled());
            authenticationResult.setSecondFactorDeliveryHint(sso.getTwoFactorHint());
        } else {
            // Log in with the OpenID credential carried by the token payload
            OpenIdCredential openIdCredential = OpenIdHelper.getInstance().parseCredential(params.tokenPayload);
            // This branch builds its own user store client from the bootstrap url instead of using
            // mUserStoreClient, and uses getConsumerKey() rather than the constructor's
            // consumerKey; holding the LoginLock class monitor keeps concurrent logins on this
            // path from overlapping.
            synchronized (LoginLock.class) {
                AuthParams authParams = new AuthParams();
                authParams.setOpenIdCredential(openIdCredential);
                authParams.setConsumerKey(getConsumerKey());
                authParams.setConsumerSecret(getConsumerSecret());
                authParams.setDeviceIdentifier(NetworkUtils.getDeviceId());
                authParams.setDeviceDescription(NetworkUtils.getDeviceDescription());
                authParams.setSupportsTwoFactor(true);
                authParams.setSupportsBusinessOnlyAccounts(true);
                String userStoreUrl = BootstrapManager.getInstance().getUserStoreUrl();
                app.api.UserStoreClient userStore;
                try {
                    userStore = EdamClientFactory.userStoreClient(userStoreUrl, new File(Global.file().getTypeFile(0)));
                } catch (FileNotFoundException e) {
                    // A missing type file makes the login fail with an unchecked exception instead
                    // of one of the declared ones.
                    throw new RuntimeException(e);
                }
                authenticationResult = userStore.authenticateLongSessionV2(authParams);
            }
        }

        if (loginAsDefault) {
            // A missing result or user is reported as user id -1 in the broadcast.
            int loginUserId = (authenticationResult == null || authenticationResult.getUser() == null) ? -1 : authenticationResult.getUser().getId();
            Intent intent = new Intent("com.obnevio.action.EXPUNGE_USER_AUTH");
            intent.putExtra("expunge_user_auth_user_id_extra", loginUserId);
            EvernoteBroadcasts.sendEvernoteBroadcast(Evernote.getAppContext(), intent);
            // Returning here leaves the user, token, urls and account unset, so this object is not
            // usable as a logged-in session.
            return;
        }

        if (authenticationResult.isSecondFactorRequired()) {
            // The lifetime is taken as the server's expiration minus the server's current time and
            // added to the device clock, which keeps device clock skew out of the expiry; e.g.
            // expiration 1,000,600,000 and current time 1,000,000,000 give a token valid 600,000
            // ms from now.
            long expiryDuration = authenticationResult.getExpiration() - authenticationResult.getCurrentTime();
            mAuthExpiry = System.currentTimeMillis() + expiryDuration;
            mIsTwoFactorInProgress = true;
            mTwoFactorHint = authenticationResult.getSecondFactorDeliveryHint();
            // The partial token is kept because completeTwoFactor sends it with the one-time code;
            // nothing else about the user is set yet.
            mAuthToken = authenticationResult.getAuthenticationToken();
            return;
        }

        setAuthExpired(authenticationResult.getExpiration() - authenticationResult.getCurrentTime());

        mUser = authenticationResult.getUser();
        // Urls are stored before userInfoUpdated runs so that the account info receives the new
        // note store, web and other urls.
        storeUrls(authenticationResult.getUrls());

        mAuthToken = authenticationResult.getAuthenticationToken();
        mUserId = mUser.getId();
        // May be null for an account the manager doesn't know yet, which makes the later
        // getLoggedInAccount checks fail over to the url refresh below.
        mAccount = Global.accountManager().getAccount(mUserId);

        if (authenticationResult.getUrls() != null && authenticationResult.getUrls().getUserStoreUrl() != null) {

            String newUserStoreUrl = authenticationResult.getUrls().getUserStoreUrl();
            Account account = getLoggedInAccount();
            // The client is replaced only when no account exists or its stored user store url is
            // empty, so an account that already has a url keeps its existing client.
            if (account == null || TextUtils.isEmpty(account.info().getUserStoreUrl())) {
                //  force update user store client as existing one uses wrong user store url
                setUserStoreClient(newUserStoreUrl);
            }
        }

        userInfoUpdated();

        if (mUser != null) {
            LOGGER.logDebug("first login storing object in cache", null);
            // Caching here lets the stored-account constructor skip fetching the user on the next
            // start.
            cacheUser();
        }

        // Any business session failure is ignored so the login itself still succeeds;
        // getBusinessSession records in mbNeedsBusinessSSO whether an SSO step is needed.
        try {
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a session for an already logged in account.
     *
     * @param evernoteHost the host of the evernote cloud service
     * @param account      the logged in account, which supplies the authentication token
     */
    public EvernoteSession(String evernoteHost, Account account, String noteStoreUrl, String webPrefixUrl, String getUserWebSocketUrl, String messageStoreUrl) throws com.evernote.thrift.TException, VersionChecker.UnsupportedClientVersionException, ParameterException, NoteSpec, IdentifierException {
        // The account's stored user store url is passed to the parent, so no new login is made
        // here.
        super(evernoteHost, account.info().getUserStoreUrl());

        LOGGER.logDebug("EvernoteSession::accInfo::from authToken", null);
        mAccount = account;
        mAuthToken = account.info().getAuthToken();
        mNoteStoreUrl = noteStoreUrl;
        mUserStoreUrl = account.info().getUserStoreUrl();
        mUtilityUrl = account.info().getUtilityUrl();
        mWebPrefixUrl = webPrefixUrl;
        mUserWebSocketUrl = getUserWebSocketUrl;
        mMessageStoreUrl = messageStoreUrl;
        mCommunicationEngineUrl = account.info().getCommunicationEngineUrl();

        mUserId = account.getUserId();

        mWorkspaceDashboardUrl = account.info().getWorkspaceDashboardUrl();
        // A refresh is needed if any stored url the session depends on is missing; the workspace
        // dashboard url only counts when the WORKSPACES feature is enabled for this account.
        if (mUserStoreUrl == null || mUtilityUrl == null
                || mCommunicationEngineUrl == null
                || (mWorkspaceDashboardUrl == null && Global.features().isEnabled(FeatureFlags.Feature.WORKSPACES, account))) {
            refreshUrls();
        }

        // The disk cache is tried first; getUser() is the fallback when no cache file exists or it
        // fails to read.
        mUser = getCachedUser(mUserId);
        if (mUser == null) {
            mUser = getUser();
        }
    }

    /**
     * Needs mAccount to be set, since the activity counts come from its RemoteHelper: sessions and
     * active days over the last 7 and 30 days.
     */
    public synchronized TsdEligibility getTsdEligibility() throws com.evernote.thrift.TException, NoteSpec, IdentifierException, ParameterException {
        UserStoreClient client = EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent());
        TsdEligibilityInput input = new TsdEligibilityInput();
        RemoteHelper statsUtil = mAccount.getRemoteHelper();
        input.setNumSessionsLast7Days(statsUtil.getSessionCount(7));
        input.setNumSessionsLast30Days(statsUtil.getSessionCount(30));
        input.setNumDaysActiveLast7Days(statsUtil.getActiveDayCount(7));
        input.setNumDaysActiveLast30Days(statsUtil.getActiveDayCount(30));
        String authToken = getAuthenticationToken();
        return client.getTsdEligibility(authToken, input);
    }

    @Override
    public String getAuthenticationToken() throws ParameterException, NoteSpec, com.evernote.thrift.TException, IdentifierException {
        // Reading under mUserStoreLock pairs with refreshAuthentication, which replaces mAuthToken
        // while holding the same lock.
        synchronized (mUserStoreLock) {
            return mAuthToken;
        }
    }

    /**
     * Never reports this session as needing reauthentication; the expiry of
     * the token is available from isTwoFactorAuthTokenExpired().
     */
    @Override
    protected boolean needReauthentication() {
        // Returning false means callers never trigger an automatic refresh of this session; the
        // expiry set by setAuthExpired is still tracked by the parent.
        return false;
    }

    /**
     * Refreshes the authentication token with the user store and then
     * refreshes the user.
     */
    @Override
    public void refreshAuthentication() throws ParameterException, NoteSpec, com.evernote.thrift.TException, IdentifierException {
        synchronized (mUserStoreLock) {
            // getAuthenticationToken takes mUserStoreLock again, which works because Java monitors
            // are reentrant; the old token is exchanged for a new one and the expiry is recomputed
            // from the server's times.
            AuthenticationResult authenticationResult = mUserStoreClient.refreshAuthentication(getAuthenticationToken());
            mAuthToken = authenticationResult.getAuthenticationToken();
            setAuthExpired(authenticationResult.getExpiration() - authenticationResult.getCurrentTime());
            refreshUser();
        }
    }

    /**
     * Updates the user object and then stores it in the cache.
     */
    @Override
    public AccountSetting refreshUser() throws ParameterException, NoteSpec, com.evernote.thrift.TException, IdentifierException {
        // The parent fetches a fresh user into mUser; a null result skips caching and saving.
        super.refreshUser();

        if (mUser != null) {
            LOGGER.logDebug("storing object in cache", null);
            cacheUser();

            LOGGER.logDebug("saving user and premium info", null);
            // Persists the user and premium info through SyncService with this session, after the
            // disk cache has been written.
            SyncService.saveUserInfo(this, Evernote.getAppContext(), mUser, null);
        }
        return mUser;
    }

    /**
     * Only valid after the first constructor stopped for a second factor, because it sends the
     * partial mAuthToken from that step along with the one-time code.
     */
    public void completeTwoFactor(String totp) throws com.evernote.thrift.TException, ParameterException, NoteSpec, IdentifierException {
        LOGGER.logDebug("EvernoteSession::completingTwoFactorAuth", null);

        String deviceId = NetworkUtils.getDeviceId();
        AuthenticationResult authenticationResult = mUserStoreClient.completeTwoFactorAuthentication(mAuthToken, totp, deviceId, NetworkUtils.getDeviceDescription());

        mIsTwoFactorInProgress = false;

        setAuthExpired(authenticationResult.getExpiration() - authenticationResult.getCurrentTime());

        mUser = authenticationResult.getUser();
        // Unlike the first constructor, the urls come straight from the result fields rather than
        // through storeUrls, so the message store, web socket and communication engine urls are
        // not updated here.
        mNoteStoreUrl = authenticationResult.getNoteStoreUrl();
        mWebPrefixUrl = authenticationResult.getWebApiUrlPrefix();

        mAuthToken = authenticationResult.getAuthenticationToken();
        mUserId = mUser.getId();

        // Copies the now-known user and urls into the account info; this path does not write the
        // user cache file.
        userInfoUpdated();

        // A failed business session lookup is ignored so the two-factor login still completes.
        try {
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception e) {
        }
    }

    public String readPurchaseCodeAction(String code, String eventKey, String model, boolean preInstall, boolean test) throws IOException, ParameterException, NoteSpec, com.evernote.thrift.TException, IdentifierException {
        // Construct the request.
        if (code == null) {
            throw new IllegalArgumentException("null purchase code");
        }

        // Purchase codes are cut to 32 characters
        if (code.length() > 32) {
            // For example a 40-character code is sent as its first 32 characters, both in the
            // signature and in the i parameter.
            code = code.substring(0, 32);
        }

        final ByteArrayOutputStream stream = new ByteArrayOutputStream();

        String model_suffix = "";
        if (!TextUtils.isEmpty(model)) {
            model_suffix = model;
        }

        String preload_suffix = "";
        if (preInstall) {
            preload_suffix = "preinstall";
        }

        // The signature input is the lowercased code plus username, then a fixed salt literal, one
        // character of a fixed string picked by user id modulo 10 (id 27 picks index 7), then the
        // model and "preinstall" when those apply; it is hashed and hex encoded before it is URL
        // encoded.
        String sig = (code + getUser().getUsername()).toLowerCase() + "PURCHASE_CODE_SALT"
                + "qwertyuiopa".charAt(getUser().getId() % 10) + model_suffix + preload_suffix;
        sig = EdamClientFactory.toHexString(EdamClientFactory.hash(sig.getBytes()));

        if (PromoUtil.debugMode) {
            LOGGER.logDebug("readPurchaseCodeAction - sig = " + sig, null);
        }

        // The code itself goes into the query unencoded, while the signature, event key and model
        // are URL encoded as UTF-8.
        String action = mWebPrefixUrl + "MActivation.action?v=5&i=" + code + "&s=" + URLEncoder.encode(sig, "UTF-8");
        if (!TextUtils.isEmpty(eventKey)) {
            action += "&key=";
            action += URLEncoder.encode(eventKey, "UTF-8");

        }
        if (!TextUtils.isEmpty(model)) {
            if (PromoUtil.debugMode) {
                LOGGER.logDebug("readPurchaseCodeAction - model = " + model + "; model encoded = " + URLEncoder.encode(model, "UTF-8"), null);
            }
            action += "&m=";
            action += URLEncoder.encode(model, "UTF-8");
        }

        // Test requests pass &t=1
        if (test) {
            if (PromoUtil.debugMode) {
                LOGGER.logDebug("readPurchaseCodeAction - added test (&t) query param set to 1", null);
            }
            action += "&t=1";
        }

        // Preinstalled requests pass &pi=true
        if (preInstall) {
            if (PromoUtil.debugMode) {
                LOGGER.logDebug("readPurchaseCodeAction - added preload flag set (&pi) query param set to true", null);
            }
            action += "&pi=true";
        } else if (PromoUtil.debugMode) {
            LOGGER.logDebug("readPurchaseCodeAction - NOT adding preload flag set (&pi) query param", null);
        }

        if (PromoUtil.debugMode) {
            LOGGER.logDebug("readPurchaseCodeAction - final URL to call = " + action, null);
        }

        // The whole response is read into memory and decoded with the platform's default charset.
        readResource(action, stream);
        return new String(stream.toByteArray());
    }

    /**
     * Attempts to retrieve the user object from the disk cache; the cache file
     * is deleted if it can't be read.
     *
     * @return the cached user, or null
     */
    @Nullable
    public static AccountSetting getCachedUser(int evernoteUserId) {
        AccountSetting user_result = null;
        File user_object_file = null;
        FileInputStream object_stream = null;

        try {
            // Returns null rather than throwing when the cache directory can't be resolved.
            user_object_file = getUserObjectFile(evernoteUserId);
            if (user_object_file != null && user_object_file.exists()) {
                LOGGER.logDebug("getCachedUser:loading from cached file...", null);
                long rtime = System.nanoTime();
                object_stream = new FileInputStream(user_object_file);
                ObjectInputStream input = new ObjectInputStream(object_stream);
                // Any failure here, including a class mismatch in the stored object, falls to the
                // catch below.
                user_result = (AccountSetting) input.readObject();
                LOGGER.logDebug("getCachedUser:time to de-serialize user obj  = " + ((System.nanoTime() - rtime) / 1000000), null);
            } else {
                LOGGER.logDebug("getCachedUser:user obj file does not exist", null);
            }

        } catch (Throwable e) {
            // The stream is closed and the unreadable file deleted, so a broken cache is not read
            // again; the next cacheUser call rewrites it.
            LOGGER.logError("getCachedUser:could not read user object from cache", e);
            try {
                if (object_stream != null) {
                    object_stream.close();
                    // Setting the reference to null stops the finally block from closing the
                    // stream a second time.
                    object_stream = null;
                }
                if (user_object_file != null && user_object_file.exists()) {
                    user_object_file.delete();
                }
            } catch (Throwable e2) {
            }
            user_result = null;
        } finally {
            if (object_stream != null) {
                try {
                    object_stream.close();
                    object_stream = null;
                } catch (Throwable e3) {
                }
            }
        }

        return user_result;
    }


    /**
     * Serializes the current user object to the disk cache.
     */
    private void cacheUser() {

        FileOutputStream file_stream = null;
        ObjectOutputStream object_stream = null;
        String cache_path = null;
        LOGGER.logDebug("storeUserObjectInCache:caching user object to disk", null);

        try {
            // Throws when the media path is unavailable, which lands in the catch with cache_path
            // still null, so nothing is deleted.
            cache_path = getUserCacheDirectory(mUserId);

            //create cache dir if necessary
            File cache_dir = new File(cache_path);
            if (!cache_dir.exists()) {
                cache_dir.mkdirs();
            }

            //write to Cache
            cache_path = cache_path + File.separator + CACHE_FILE;
            // From here on cache_path names the file itself, which is what the catch block deletes
            // on failure.
            LOGGER.logDebug("storeUserObjectInCache:user cache file path = " + cache_path, null);

            long wtime = System.nanoTime();
            file_stream = new FileOutputStream(cache_path);
            BufferedOutputStream buffer_ostream = new BufferedOutputStream(file_stream, 16 * 1024);

            object_stream = new ObjectOutputStream(buffer_ostream);
            object_stream.writeObject(mUser);
            // Object, buffer and file streams are flushed in that order, and sync forces the bytes
            // to the device before close, so a completed write is on disk.
            object_stream.flush();

            buffer_ostream.flush();
            file_stream.getFD().sync();

            file_stream.close();
            LOGGER.logDebug("storeUserObjectInCache:time to serialize user obj = " + (System.nanoTime() - wtime) / 1000000, null);
        } catch (Throwable e) {
            // A partly written file is deleted so that getCachedUser never reads a truncated
            // object.
            LOGGER.logError("storeUserObjectInCache:", e);
            try {
                if (file_stream != null) {
                    file_stream.close();
                }
                if (cache_path != null) {
                    File cache_object = new File(cache_path);
                    if (cache_object.exists()) {
                        cache_object.delete();
                    }
                }
            } catch (Throwable e2) {
                LOGGER.logError("writeToCache", e2);
            }
        }
    }

    /**
     * Only builds the path; the file may not exist, and null is returned when the cache directory
     * can't be resolved.
     */
    public static File getUserObjectFile(int evernoteUserId) {
        File user_object_file = null;
        try {

            String user_cache_dir = getUserCacheDirectory(evernoteUserId);
            String cache_file_path = user_cache_dir + File.separator + CACHE_FILE;
            user_object_file = new File(cache_file_path);
        } catch (Throwable e) {
            LOGGER.logError("getUserObjectFile", e);
        }

        return user_object_file;
    }

    private static String getUserCacheDirectory(int evernoteUserId) throws FileNotFoundException {
        // For example, user 42 with media path M gives M/.usercache, and the cache file is then
        // M/.usercache/user.dat.
        return Global.file().getMediaPath(evernoteUserId, true) + File.separator + CACHE_DIRECTORY;
    }

    /**
     * Authenticates to the shared notebook with the share key and the user's token, then uses the
     * returned shared token to fetch the shared notebook and its notebook; the connection is
     * released whether or not a call fails.
     */
    public NotebookRecord getLinkedNotebookInfo(String shardId, String shareKey) throws ParameterException, NoteSpec, IdentifierException, com.evernote.thrift.TException {

        NotebookRecord nb_result;
        File tempDir = null;
        try {
            // When the type file can't be resolved tempDir stays null and that null is passed to
            // the client factory.
            tempDir = new File(Global.file().getTypeFile(mUserId));
        } catch (Exception e) {
            LOGGER.logError("getLinkedNotebookInfo", null);
        }

        ConnectionHandle<NoteStoreClient> client_connection = null;
        try {
            // The note store client is built for the given shard, not the user's own shard,
            // because the notebook lives with its owner.
            UserStoreConnection conn = new UserStoreConnection(EdamClientFactory.noteStoreClient(mServiceUrl, shardId, tempDir));
            client_connection = conn;
            NoteStoreClient client = conn.getClient();
            //get authToken
            AuthenticationResult authResult = client.authenticateToSharedNotebook(shareKey, getAuthenticationToken());
            String shared_nb_auth = authResult.getAuthenticationToken();

            PublicUserInfo userInfo = authResult.getPublicUserInfo();

            //get share info

            UserResult shr_result = new UserResult();
            shr_result.setShardId(shardId);
            shr_result.setUsername(userInfo.getUsername());
            nb_result = new NotebookRecord(shr_result);

            SharedNotebook nb = client.getSharedNotebookByAuth(shared_nb_auth);

            nb_result.sharedNotebook = nb;
            nb_result.ownerUserId = userInfo.getUserId();
            nb_result.userName = userInfo.getUsername();
            LOGGER.logDebug("getLinkedNotebookInfo()::sharedNotebook: " + nb, null);

            shr_result.setGuid(nb.getNotebookGuid());
            shr_result.setSharedNotebookGlobalId(nb.getGlobalId());

            // Stores the fetched notebook on the result and names the share after it in one step.
            shr_result.setShareName((nb_result.notebook = client.getNotebook(authResult.getAuthenticationToken(), nb.getNotebookGuid())).getName());

            LOGGER.logDebug("getLinkedNotebookInfo(): " + shr_result, null);

        } finally {
            if (client_connection != null) {
                client_connection.release();
            }
        }

        return nb_result;
    }

    /**
     * Returns the business session if the linked notebook belongs to the
     * user's business, otherwise the cached or a new linked notebook session.
     */
    public LinkedNotebookClient getLinkedNotebookSession(Context context, UserResult shareResult) throws ParameterException, com.evernote.thrift.TException, NoteSpec, IdentifierException, VersionChecker.UnsupportedClientVersionException {

        LinkedNotebookClient shared_nb_session;

        synchronized (mLinkedNBSessionLock) {
            Accounting accounting = getUser().getAccounting();
            // A share from the user's own business is served by the business session instead of a
            // separate linked notebook session.
            if (accounting.isSetBusinessId() && accounting.getBusinessId() == shareResult.getBusinessId()) {
                return getBusinessSession(context);
            }

            shared_nb_session = mLinkedNbSessions.get(shareResult.getGuid());

            if (shared_nb_session == null) {
                // A newly created session is returned at once, without the reauthentication check
                // below.
                shared_nb_session = new LinkedNotebookClient(context, shareResult, this);
                mLinkedNbSessions.put(shareResult.getGuid(), shared_nb_session);
                return shared_nb_session;
            }
        }

        //check linked notebook session expiry
        synchronized (shared_nb_session) {
            if (shared_nb_session.needReauthentication()) {
                LOGGER.logInfo("EvernoteSession()::linkedSession Needs Reauthentication" + shareResult.getShareName(), null);
                shared_nb_session.refreshAuthentication();
            }
        }

        return shared_nb_session;
    }

    /**
     * Also stores the message store, user web socket and communication engine urls.
     *
     * @param urls the urls returned by the service
     */
    @Override
    protected void storeUrls(UserUrls urls) {
        // The parent stores its urls first, including when urls is null.
        super.storeUrls(urls);

        if (urls == null) {
            LOGGER.logWarn("storeUrls - urls is null; returning now", null);
            return;
        }

        // Only urls the service actually set replace stored values; unset ones keep what the
        // session already had.
        if (urls.isSetMessageStoreUrl()) {
            mMessageStoreUrl = urls.getMessageStoreUrl();
        }

        if (urls.isSetUserWebSocketUrl()) {
            mUserWebSocketUrl = urls.getUserWebSocketUrl();
        }
        if (urls.isSetCommunicationEngineUrl()) {
            mCommunicationEngineUrl = urls.getCommunicationEngineUrl();
        }
    }

    /**
     * Unlinks a linked notebook.
     *
     * @param notebookGuid
     * @return the result of the service call, or -1 if there is no client
     */
    public int unlinkLinkedNotebook(String notebookGuid) throws IdentifierException, ParameterException, NoteSpec, com.evernote.thrift.TException {
        LOGGER.logDebug("unlinkLinkedNotebook()::" + notebookGuid, null);
        // Stays -1 when the sync connection has no client.
        int result = -1;
        ConnectionHandle<NoteStoreClient> client_connection = null;
        try {

            client_connection = getSyncConnection();
            NoteStoreClient client = client_connection.getClient();

            if (client != null) {
                LOGGER.logDebug("Unlinking shared notebook: " + notebookGuid, null);
                result = client.expungeLinkedNotebook(getAuthenticationToken(), notebookGuid);
            }

        } finally {
            if (client_connection != null) {
                client_connection.release();
            }
        }
        return result;
    }

    /**
     * Goes straight through the user store client without using a note store connection.
     */
    public PublicUserInfo getPublicUserInfo(String username) throws ParameterException, com.evernote.thrift.TException, NoteSpec, IdentifierException {
        return mUserStoreClient.getPublicUserInfo(username);
    }

    /**
     * @param username the owner of the public notebook
     * @param uri      the public uri of the notebook
     */
    public NoteList getPublicNotebook(String username, String uri) throws ParameterException, com.evernote.thrift.TException, NoteSpec, IdentifierException {
        LOGGER.logDebug("getPublicNotebook()::publicNBUserName=" + username + "::publicNBUri=" + uri, null);

        File tempDir = null;
        try {
            tempDir = new File(Global.file().getTypeFile(mUserId));
        } catch (Exception e) {
            LOGGER.logError("getLinkedNotebookInfo", null);
        }

        ConnectionHandle<NoteStoreClient> client_connection = null;
        NoteList result;
        try {
            // The owner's public info supplies both the shard to connect to and the user id that
            // identifies the notebook there.
            PublicUserInfo userInfo = mUserStoreClient.getPublicUserInfo(username);
            String shardId = userInfo.getShardId();
            client_connection = new UserStoreConnection(EdamClientFactory.noteStoreClient(mServiceUrl, shardId, tempDir));
            NoteStoreClient client = client_connection.getClient();
            result = client.getPublicNotebook(userInfo.getUserId(), uri);
        } finally {
            if (client_connection != null) {
                client_connection.release();
            }
        }
        return result;
    }

    /**
     * Always runs the access check when a note guid is given and the account is a business user.
     */
    public AbstractSyncSession getSingleSession(String urlString, String noteGuid) throws Exception {
        return getOrCreateSingleSession(urlString, noteGuid, false);
    }

    /**
     * Returns null for an empty url or when no account is logged in; otherwise the cached or new
     * SessionNoteStore for that url, or the business session when the check below finds the note
     * only there.
     */
    private AbstractSyncSession getOrCreateSingleSession(final String noteStoreUrl, String noteGuid, boolean bSkipCheck) throws Exception {
        if (TextUtils.isEmpty(noteStoreUrl)) {
            return null;
        }
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        AbstractSyncSession session;

        // The map lock is held across the note fetches below, so other single-session lookups wait
        // until verification ends.
        synchronized (mLinkedSingleSessionLock) {
            session = mLinkedSingleSessions.get(noteStoreUrl);
            if (session == null) {
                session = new SessionNoteStore(Evernote.getAppContext(), noteStoreUrl, this);
                mLinkedSingleSessions.put(noteStoreUrl, session);
            }
            //  Verify access to the note through this note store; if that fails, the business session is used instead.
            if (!bSkipCheck && noteGuid != null && account.info().isBusinessUser()) {

                UserStoreConnection client_connection = null;
                try {
                    client_connection = session.getSyncConnection();
                    // Fetches only the note itself, without content or resources, just to prove
                    // access.
                    session.getNote(client_connection, noteGuid, false, false, false, false);
                } catch (ParameterException e) {
                    // A ParameterException from the per-url session means the note is tried
                    // through the business session; if that fetch fails too, its exception
                    // propagates. The map still keeps the per-url session.
                    session = getBusinessSession(Evernote.getAppContext());
                    UserStoreConnection businessClientConnection = null;
                    try {
                        businessClientConnection = session.getSyncConnection();
                        session.getNote(businessClientConnection, noteGuid, false, false, false, false);
                    } finally {
                        if (businessClientConnection != null) {
                            businessClientConnection.release();
                        }
                    }
                } finally {
                    if (client_connection != null) {
                        client_connection.release();
                    }
                }
            }
        }
        return session;
    }

    /**
     * Returns the session for the note store that holds the given note,
     * besides the user's default note store.
     *
     * @return the session for the note store containing the note, or null
     * if no note store url is known for the note.
     */
    public AbstractSyncSession getSingleSessionWithNote(final String noteGuid) throws Exception {
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        // Asks the logged-in account's session which note store holds the note; an empty answer
        // gives null.
        String noteStoreUrl = account.getSession().getNoteStoreUrl(noteGuid);
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return getOrCreateSingleSession(noteStoreUrl, noteGuid, false);
        }
        return null;
    }

    public AbstractSyncSession getSingleSessionWithNoteIfSingleNoteShare(final String noteGuid) throws Exception {
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        LinkUtils.SingleNoteShare singleNoteShare = account.getSession().getSingleNoteShare(noteGuid);
        if (singleNoteShare != null) {
            // Uses the note store url and note guid recorded for the single-note share, with the
            // access check enabled.
            return getOrCreateSingleSession(singleNoteShare.noteStoreUrl, singleNoteShare.noteGuid, false);
        }
        return null;
    }

    public AbstractSyncSession getCoSpaceShareNoteSession(final String spaceId) throws Exception {
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        final String coSpaceNoteStoreUrl = account.getSession().getCoSpaceNoteStoreUrl(spaceId);
        if (!TextUtils.isEmpty(coSpaceNoteStoreUrl)) {
            // The space id is passed in the note guid position, but the access check is skipped,
            // so it is never fetched as a note.
            return getOrCreateSingleSession(coSpaceNoteStoreUrl, spaceId, true);
        }
        return null;
    }

    public AbstractSyncSession getCoSpaceShareNoteSessionBySpaceId(final String sharedWorkspaceId) throws Exception {
        Account account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        final String coSpaceNoteStoreUrl = account.getSession().getCoSpaceNoteStoreUrlBySpaceId(sharedWorkspaceId);
        if (!TextUtils.isEmpty(coSpaceNoteStoreUrl)) {
            // No guid is passed and the check is skipped, so this only finds or creates the
            // session for the url.
            return getOrCreateSingleSession(coSpaceNoteStoreUrl, null, true);
        }
        return null;
    }

    public AbstractSyncSession getSingleSessionForPublicNote(@Nullable PublicNoteUrl publicNoteUrl) throws Exception {
        if (publicNoteUrl == null) {
            return null;
        }
        // The public note uri is the cache key, so each shared note gets its own session even when
        // several share one note store.
        String cacheKey = publicNoteUrl.getUri().toString();

        synchronized (mLinkedSingleSessionLock) {
            if (mLinkedSingleSessions.containsKey(cacheKey)) {
                return mLinkedSingleSessions.get(cacheKey);
            }
        }

        String noteStoreUrl = publicNoteUrl.getNoteStoreUrl().toString();

        // The plain note store session, without an access check, supplies the connection used to
        // authenticate to the shared note.
        AbstractSyncSession nstoreSession = getOrCreateSingleSession(noteStoreUrl, publicNoteUrl.getNoteGuid(), true);
        if (nstoreSession == null) {
            return null;
        }

        Context context = Evernote.getAppContext();

        synchronized (mLinkedSingleSessionLock) {
            // Checked again under the lock because another thread may have created the session
            // since the first check.
            AbstractSyncSession publicNoteSession = mLinkedSingleSessions.get(cacheKey);
            if (publicNoteSession == null) {
                ConnectionHandle<NoteStoreClient> connection = null;
                try {
                    connection = nstoreSession.getSyncConnection();
                    NoteStoreClient client = connection.getClient();
                    // The note guid and note key, together with the user's token, are exchanged
                    // for a token limited to that note, and the new session is built with it.
                    AuthenticationResult authResult = client.authenticateToSharedNote(publicNoteUrl.getNoteGuid(), publicNoteUrl.getNoteKey(), getAuthenticationToken());
                    publicNoteSession = new SessionNoteStore(context, noteStoreUrl, this, authResult.getAuthenticationToken());
                    mLinkedSingleSessions.put(cacheKey, publicNoteSession);
                } finally {
                    if (connection != null) {
                        connection.release();
                    }
                }
            }
            return publicNoteSession;
        }
    }

    /**
     * Returns false when the client or share is null; otherwise true only if some linked notebook
     * in the user's list has a non-null global id equal to the share's.
     */
    public boolean isNotebookLinked(UserResult share) throws ParameterException, NoteSpec, IdentifierException, com.evernote.thrift.TException {
        ConnectionHandle<NoteStoreClient> client_connection = null;
        try {
            client_connection = getSyncConnection();
            NoteStoreClient client = client_connection.getClient();

            LOGGER.logDebug("isNotebookLinked: " + share, null);

            String globalId;
            if (client != null && share != null) {
                globalId = share.getSharedNotebookGlobalId();
                for (UserResult sharedNotebook : client.listLinkedNotebooks(getAuthenticationToken())) {
                    if (sharedNotebook != null) {
                        //compare the global ID of the notebook being linked with the global ID of
                        //the notebook in the user's list of linked notebooks.  A match means the
                        //notebook is already in their linked notebooks list.
                        String id = sharedNotebook.getSharedNotebookGlobalId();
                        if (id != null && id.equals(globalId)) {
                            //the notebook is already linked!
                            return true;
                        }
                    }
                }
            }
        } finally {
            if (client_connection != null) {
                client_connection.release();
            }
        }
        return false;
    }

    public UserResult linkSharedNotebook(UserResult share) throws ParameterException, NoteSpec, IdentifierException, com.evernote.thrift.TException {
        LOGGER.logDebug("linkSharedNotebook()::" + share.getShareName(), null);
        UserResult result = null;
        UserStoreConnection client_connection = null;

        // Only a share whose update sequence number is 0 or less is sent to createLinkedNotebook;
        // any higher value fails with ParameterException before a connection is opened.
        if (share.getUpdateSequenceNum() > 0) {
            LOGGER.logWarn("linkSharedNotebook():: USN is higher than 0, can't create linked notebook", null);
            throw new ParameterException();
        }

        try {
            client_connection = getSyncConnection();
            NoteStoreClient client = client_connection.getClient();

            LOGGER.logDebug("Linking shared notebook: " + share, null);

            if (client != null) {
                result = client.createLinkedNotebook(getAuthenticationToken(), share);

            }

        } finally {
            if (client_connection != null) {
                client_connection.release();
            }
        }
        // Stays null when the sync connection has no client.
        return result;
    }

    @Override
    protected void userInfoUpdated() throws ParameterException, NoteSpec, com.evernote.thrift.TException, IdentifierException {

        final AccountSetting user = getUser();

        // The shard id is refreshed from the user before it is copied into the account info.
        mShardId = user.getShardId();

        LOGGER.logDebug("userInfoUpdated() noteStoreUrl=" + mNoteStoreUrl + " webPrefixUrl=" + mWebPrefixUrl, null);

        final Account account = Global.accountManager().getAccount(mUserId);
        // A missing account yields a null info, which the overload below treats as a reason to
        // stop.
        final AppAccountInfo info = account != null ? account.info() : null;

        userInfoUpdated(user, info);
    }

    /**
     * Updates the passed account info with the session's urls and the user's details.
     */
    public void userInfoUpdated(@Nullable AccountSetting user, @Nullable AppAccountInfo info) {
        if (user == null || info == null) {
            LOGGER.logWarn("userInfoUpdated - either/both User or AccountInfo are null; aborting", null);
            return;
        }

        // The user's id must equal the info's accountType field, otherwise nothing is written.
        if (user.getId() != info.accountType) {
            LOGGER.logWarn("userInfoUpdated - user id on User and AccountInfo object do not match; aborting", null);
            return;
        }

        // Compared before setPhotoLastUpdated overwrites the stored value; moving it after that
        // setter would always give false.
        final boolean updateUser = info.getPhotoLastUpdated() != user.getPhotoLastUpdated();

        // Each setter here is given false, and applyEdits is called once after all of them.
        info.setNoteStoreUrl(mNoteStoreUrl, false);
        info.setWebPrefixUrl(mWebPrefixUrl, false);
        info.setUserStoreUrl(mUserStoreUrl, false);
        info.setUtilityUrl(mUtilityUrl, false);

        info.setUserWebSocketUrl(mUserWebSocketUrl, false);
        info.setMessageStoreUrl(mMessageStoreUrl, false);
        info.setCommunicationEngineUrl(mCommunicationEngineUrl, false);
        info.setShardId(mShardId, false);
        info.setUsername(user.getUsername(), false);
        info.setPhotoLastUpdated(user.getPhotoLastUpdated(), false);
        info.setEmail(user.getEmail(), false);

        info.setWorkspaceDashboardUrl(mWorkspaceDashboardUrl, false);

        info.setLoginChannels(user.getLoginChannels());

        // The business the user belongs to (0 for none) and its name, the tiers the service lets the user buy,
        // and the upload limit of the billing cycle with the time that cycle ends.
        Accounting accounting = user.getAccounting();
        // Accounting fields are copied only when the user carries accounting data, so otherwise
        // the stored values stay as they were.
        if (accounting != null) {
            info.setBusinessId(accounting.getBusinessId(), false);
            info.setCanPurchasePlus(accounting.canPurchasePlus(), false);
            info.setCanPurchasePremium(accounting.canPurchasePremium(), false);
            info.setCanPurchasePro(accounting.canPurchasePro(), false);
            info.setUploadLimit(accounting.getUploadLimit(), false);
            info.setUploadLimitEnd(accounting.getUploadLimitEnd(), false);
        }
        if (user.getBusinessUserInfo() != null) {
            info.setBusinessName(user.getBusinessUserInfo().getBusinessName(), false);
        }

        info.applyEdits();

        if (updateUser) {
            // The user sync broadcast goes out only when the photo timestamp changed.
            EvernoteBroadcasts.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.USER_SYNC"));
        }
    }

    public void refreshAccount() {
        // Picks up an account the manager created after this session, which the first constructor
        // may have found null.
        mAccount = Global.accountManager().getAccount(mUserId);
    }

    public String getTwoFactorHint() {
        return mTwoFactorHint;
    }

    public boolean isTwoFactorInProgress() {
        return mIsTwoFactorInProgress;
    }

    public boolean isTwoFactorAuthTokenExpired() {
        // Uses the parent's expiry check, which the override above hides from normal callers.
        return super.needReauthentication();
    }

    @Override
    @Nullable
    protected Account getLoggedInAccount() {
        return mAccount;
    }

    @Nullable
    public BusinessSession getBusinessSession() throws com.evernote.thrift.TException, ParameterException, NoteSpec, IdentifierException, VersionChecker.UnsupportedClientVersionException {
        return getBusinessSession(Evernote.getAppContext());
    }

    @Nullable
    public BusinessSession getBusinessSession(Context context) throws com.evernote.thrift.TException, ParameterException, NoteSpec, IdentifierException, VersionChecker.UnsupportedClientVersionException {

        // The user is read outside the lock; the business id is decided from this snapshot.
        final BusinessUserInfo businessUserInfo = getUser().getBusinessUserInfo();

        synchronized (mBusinessSessionLock) {
            if (businessUserInfo == null || !businessUserInfo.isSetBusinessId()) {
                // A user without a business drops any cached business session and clears the SSO
                // flag, so callers get null.
                mBusinessSession = null;
                mbNeedsBusinessSSO = false;
                return null;
            }

            final int businessId = businessUserInfo.getBusinessId();

            // A cached session for a different business id is discarded and rebuilt below.
            if (mBusinessSession != null && mBusinessSession.getBusinessId() != businessId) {
                mBusinessSession = null;
            }

            try {
                if (mBusinessSession == null) {
                    mBusinessSession = new BusinessSession(context, businessId, this);
                } else if (mBusinessSession.needReauthentication()) {
                    mBusinessSession.refreshAuthentication();
                }
                mbNeedsBusinessSSO = false;
            } catch (ParameterException e) {
                // The SSO flag is set only for the failures SyncService.isSsoRequired accepts; in
                // both cases the exception is rethrown to the caller.
                if (SyncService.isSsoRequired(getLoggedInAccount(), e)) {
                    mbNeedsBusinessSSO = true;
                    LOGGER.logError("EvernoteSession::getBusinessSession() failed, no SSO", null);
                } else {
                    LOGGER.logError("getBusinessSession", e);
                }
                throw e;
            }
        }
        return mBusinessSession;
    }

    public boolean needsBusinessSSO() {
        return mbNeedsBusinessSSO;
    }

    public ConnectionHandle<MessageStoreClient> getMessageStoreSyncConnection() throws ParameterException, NoteSpec, com.evernote.thrift.TException, IdentifierException {
        File tempDir = null;
        try {
            tempDir = new File(Global.file().getTypeFile(mUserId));
        } catch (Exception e) {
            LOGGER.logError("getSyncConnection", e);
        }

        // One url refresh is tried; if the message store url is still unknown, null is returned
        // instead of a connection.
        if (mMessageStoreUrl == null) {
            refreshUrls();
            if (mMessageStoreUrl == null) {
                return null;
            }

        }
        MessageStoreClient messageStoreClient = EdamClientFactory.messageStoreClient(mMessageStoreUrl, tempDir);
        return new ConnectionHandle<>(messageStoreClient);
    }

    /**
     * Gets a business library URL, which includes authtoken and redirect.
     *
     * @param relativeUri
     * @return
     */
    public String getBusinessLibraryUrl(String relativeUri) throws ParameterException, com.evernote.thrift.TException, NoteSpec, IdentifierException {

        String serviceUrl = getServiceUrl();

        // Uri.encode also escapes the slashes, question mark, equals sign and ampersand, so the
        // whole redirect path stays one query value; e.g. relativeUri "home" redirects to
        // /business/BusinessHome.action?embed=true&layout=android_home.
        return serviceUrl
                + "/setAuthToken?auth=" + Uri.encode(getAuthenticationToken())
                + "&redirect=" + Uri.encode("/business/BusinessHome.action?embed=true&layout=android_" + relativeUri);
    }

    public LinkedNotebookClient getLinkedNotebookSession(String shareKey) throws Exception {
        // In debug builds an empty key throws to point callers at the single-note-share method;
        // other builds return null.
        if (TextUtils.isEmpty(shareKey)) {
            if (Global.features().isDebugBuild()) {
                throw new IllegalArgumentException("Cannot use null to create LinkedNotebookSession. Did you intend to " +
                        "call getSingleSessionWithNoteIfSingleNoteShare() instead? ");
            }
            return null;
        }

        LinkedNotebookClient result;

        synchronized (mLinkedNBSessionLock) {
            // Only the cache read is locked; when the entry is missing the provider query and
            // session creation run outside this lock.
            result = mLinkedNbSessions.get(shareKey);
        }

        if (result != null) {
            return result;
        }

        Cursor finder = null;
        final Context context = Evernote.getAppContext();
        try {
            Account account = getLoggedInAccount();
            if (account == null) {
                LOGGER.logWarn("getLinkedNotebookSession - mAccount is null", null);
                return null;
            }
            // Matches the key against the guid column and skips rows whose sync_mode equals the
            // REVOKED share level.
            finder = account.getNoteProvider().query(
                    ProviderUris.LinkedNotebooks.linkedNotebooksUri,
                    SyncService.LINKED_NOTEBOOK_PROJECTION,
                    "sync_mode!=? AND guid =?",
                    new String[]{String.valueOf(ShareLevel.REVOKED.getValue()), shareKey},
                    null);
            if (finder != null && finder.moveToFirst()) {
                // Only the first matching row is used; the Context overload may return the
                // business session and caches new ones under the row's guid.
                return getLinkedNotebookSession(context, SyncService.toLinkedNotebook(finder));
            }
        } finally {
            if (finder != null) {
                try {
                    finder.close();
                    finder = null;
                } catch (Throwable e2) {
                    LOGGER.logError(e2, null);
                }
            }
        }
        return null;
    }

    public LinkedNotebookClient getLinkedNotebookSessionWithNote(Context context, final String noteGuid)
            throws VersionChecker.UnsupportedClientVersionException, ParameterException, com.evernote.thrift.TException, NoteSpec, IdentifierException {

        final Account account = getLoggedInAccount();
        if (account == null) {
            LOGGER.logWarn("getLinkedNotebookSessionWithNote - mAccount is null", null);
            return null;
        }
        // Maps the note to its notebook guid, then to the notebook record's linked notebook, which
        // picks the session.
        String guid = account.getUiHelper().getNotebookGuidForNote(noteGuid);
        return getLinkedNotebookSession(context, account.getProviderHelper().getNotebookRecord(guid).linkedNotebook);
    }

    /**
     * Consumer keys and secrets of the clients.
     */
    private enum SESSION_CONFIG {

        /**
         * The evernote consumer key and secret
         */
        EVERNOTE("EVERNOTE_CONSUMER_KEY", "EVERNOTE_CONSUMER_SECRET"),

        /**
         * The obnevio consumer key and secret
         */
        OBNEVIO("OBNEVIO_CONSUMER_KEY", "OBNEVIO_CONSUMER_SECRET"),

        /**
         * The skitch consumer key and secret
         */
        SKITCH("SKITCH_CONSUMER_KEY", "SKITCH_CONSUMER_SECRET");

        /**
         * Read through getConsumerKey() and getConsumerSecret(), which choose between two of the
         * three entries by edition.
         */
        private final String consumerKey;
        private final String consumerSecret;

        SESSION_CONFIG(String key, String secret) {
            consumerKey = key;
            consumerSecret = secret;
        }
    }

    /**
     * Holds one login request; the first constructor reads these fields in a fixed order of
     * priority to choose how to authenticate.
     */
    public static class LoginParams {
        @Nullable
        public String username;
        @Nullable
        public String password;
        @Nullable
        public String tokenPayload;
        @Nullable
        public String bobAuthToken;
        @Nullable
        public String wechatAuthToken;
        @Nullable
        public String cmicAuthToken;
        @Nullable
        public String yxAuthToken;

        public LoginParams() {
        }

        /**
         * Uses the same extra keys that the Bundle constructor reads, so writeTo followed by
         * LoginParams(Intent) gives back every field.
         */
        public void writeTo(Intent intent) {
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("token_payload", tokenPayload);
            intent.putExtra("bob_auth_token", bobAuthToken);
            intent.putExtra("wechat_auth_token", wechatAuthToken);
            intent.putExtra("cmic_auth_token", cmicAuthToken);
            intent.putExtra("yx_auth_token", yxAuthToken);
        }

        public LoginParams(Intent intent) {
            // Reads the intent's extras through the Bundle constructor below.
            this(intent.getExtras());
        }

        public LoginParams(Bundle bundle) {
            username = bundle.getString("username");
            password = bundle.getString("password");
            tokenPayload = bundle.getString("token_payload");
            bobAuthToken = bundle.getString("bob_auth_token");
            wechatAuthToken = bundle.getString("wechat_auth_token");
            cmicAuthToken = bundle.getString("cmic_auth_token");
            yxAuthToken = bundle.getString("yx_auth_token");
        }

        /**
         * Returns this so that calls can be chained.
         */
        public LoginParams setTokenPayload(@Nullable String tokenPayload) {
            this.tokenPayload = tokenPayload;
            return this;
        }
    }
}

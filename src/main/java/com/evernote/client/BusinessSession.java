/*
 * Runs notebook, email and authentication calls against a business account on top of the
 * linked-notebook client. Each remote method takes a connection from getSyncConnection, calls the
 * note store with the business token from getAuthenticationToken, and releases the connection in a
 * finally block so it goes back even when the call throws. refreshAuthentication exchanges the
 * mEvernoteSession token for a business token and rewrites the inherited token, user and URL
 * fields under mUserStoreLock. createNotebookInBusiness and unlinkLinkedNotebook also update
 * mEvernoteSession: the first links the new notebook into it, the second removes the link from it.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.thrift.TException;
import errors.ErrorCode;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import app.log.AppLogger;
import app.notestore.client.NoteEmailParameters;
import app.notestore.client.NoteStoreClient;
import app.note.AccountSetting;
import app.note.NoteList;
import types.RecipientSettings;
import types.SharedNotebook;
import app.note.UserResult;
import app.api.AuthenticationResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Business client that identifies the business by the number given at construction.
 */
public class BusinessSession extends LinkedNotebookClient {

    protected static final AppLogger LOGGER = new AppLogger(BusinessSession.class.getSimpleName(), null);
    /**
     * Set once in the constructor and only read for logging and by getBusinessId.
     */
    private int mBusinessId;

    /**
     * Logs the business number after the parent constructor has finished.
     */
    public BusinessSession(Context context, int num, EvernoteSession session) throws ParameterException, TException, NoteSpec, IdentifierException, VersionChecker.UnsupportedClientVersionException {
        super(context, null, session);
        mBusinessId = num;
        app.text.IntTextHelper.appendIntAndLogDebug(new StringBuilder("new BusinessSession::mBusinessId="), mBusinessId, LOGGER, null);
    }

    /**
     * Returns the created notebook even when no link is made; linking only happens when the server
     * returns at least one shared notebook.
     */
    public NoteList createNotebookInBusiness(NoteList noteList) throws TException, IdentifierException, ParameterException, NoteSpec {
        NoteList newNotebook = null;
        LOGGER.logDebug(new StringBuilder("createNotebook()").append(noteList.getName()).toString(), null);
        UserStoreConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();
            // A notebook created in the business is never requested as the default notebook.
            noteList.setDefaultNotebook(false);
            // The stack is read first and then cleared on the request, so the notebook is created
            // without a stack and the saved stack goes onto the link record instead.
            String stack = noteList.getStack();
            noteList.setStackIsSet(false);
            newNotebook = createNotebook(syncConnection, noteList);
            LOGGER.logDebug("createNotebook()::created BS NB", null);
            List<SharedNotebook> sharedNotebooks = newNotebook.getSharedNotebooks();
            // Only the first shared notebook is linked; an empty or null list skips linking
            // entirely.
            if (sharedNotebooks != null && !sharedNotebooks.isEmpty()) {
                SharedNotebook sharedNotebook = sharedNotebooks.get(0);
                UserResult userResult = new UserResult();
                userResult.setSharedNotebookGlobalId(sharedNotebook.getGlobalId());
                userResult.setShareName(newNotebook.getName());
                userResult.setStack(stack);
                // The link record gets the username and shard id of the business user, which tell
                // the session whose notebook it points to.
                AccountSetting user = getUser();
                LOGGER.logDebug("createNotebook()::" + user.getUsername() + "::shardId =" + user.getShardId(), null);
                userResult.setUsername(user.getUsername());
                userResult.setShardId(user.getShardId());
                this.mEvernoteSession.linkSharedNotebook(userResult);
            }
            return newNotebook;
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    @Override
    public void emailNote(String str, List<String> list, List<String> list2, String str2, String str3) throws ParameterException, NoteSpec, IdentifierException, TException {
        // Uses the business token, not the mEvernoteSession token, to send the email.
        NoteEmailParameters emailNoteRequest = new NoteEmailParameters();
        emailNoteRequest.setGuid(str);
        emailNoteRequest.setToAddresses(list);
        emailNoteRequest.setCcAddresses(list2);
        emailNoteRequest.setSubject(str2);
        emailNoteRequest.setMessage(str3);
        UserStoreConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();
            syncConnection.getClient().emailNote(getAuthenticationToken(), emailNoteRequest);
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    public int getBusinessId() {
        return this.mBusinessId;
    }

    /**
     * Returns whatever the note store returns for the business token, with no local fallback.
     */
    @Nullable
    public NoteList getDefaultNotebook() throws TException, ParameterException, NoteSpec, IdentifierException {
        NoteList defaultNotebook = null;
        UserStoreConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();
            defaultNotebook = syncConnection.getClient().getDefaultNotebook(getAuthenticationToken());
            return defaultNotebook;
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    /**
     * Returns null instead of throwing for two cases: a SHARD_UNAVAILABLE error while the shard
     * still answers, and a missing shared notebook.
     */
    @Override
    public NotebookRecord getLinkInfo(UserResult userResult) throws ParameterException, TException, NoteSpec, IdentifierException {
        UserStoreConnection syncConnection = null;
        try {
            String guid;
            AuthenticationResult authResult;
            SharedNotebook sharedNotebookByAuth;
            AppLogger appLogger;

            // Test switch: until 12 seconds after ssoCacheDelayStart every call fails as a
            // business login error. With a start time T, a call at T+5s throws and a call at T+12s
            // goes on.
            if (AppPrefs.Test.testSsoCacheDelay.isEnabled()) {
                appLogger = LOGGER;
                appLogger.logDebug("TEST - simulating SSO cache delay. Checking if an SSO failure should be thrown.. (DRDNOTE-24376)", null);
                if (System.currentTimeMillis() < AppPrefs.Test.ssoCacheDelayStart + TimeUnit.SECONDS.toMillis(12)) {
                    appLogger.logDebug("TEST - Not yet passed the simulated cache delay. Throwing SSO failure exception.", null);
                    throw new ParameterException(ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED);
                }
                appLogger.logDebug("TEST - SSO cache delay is past. Proceeding.", null);
            }
            syncConnection = getSyncConnection();
            NoteStoreClient client = syncConnection.getClient();
            // With no logged-in account the guid stays null, which forces authentication to the
            // shared notebook below.
            if (getLoggedInAccount() != null) {
                guid = getLoggedInAccount().getProviderHelper().getNotebookGuid(userResult.getGuid());
            } else {
                guid = null;
            }
            NotebookRecord nb = new NotebookRecord(userResult);
            if (guid == null) {
                try {
                    // Authenticates with the mEvernoteSession token and the shared notebook's
                    // global id.
                    authResult = client.authenticateToSharedNotebook(userResult.getSharedNotebookGlobalId(), this.mEvernoteSession.getAuthenticationToken());
                } catch (NoteSpec e) {
                    // Any other error, or a shard id that does not appear in the note store URL,
                    // is rethrown unchanged.
                    if (e.getErrorCode() != ErrorCode.SHARD_UNAVAILABLE || this.mNoteStoreUrl == null || !this.mNoteStoreUrl.contains(userResult.getShardId())) {
                        throw e;
                    }
                    // Probe the shard to tell a real outage from a corrupted linked notebook
                    boolean shardDown = false;
                    try {
                        // Any failure other than SHARD_UNAVAILABLE is ignored here, so the shard
                        // counts as up.
                        client.getSyncState(getAuthenticationToken());
                    } catch (Throwable th) {
                        if ((th instanceof NoteSpec) && ((NoteSpec) th).getErrorCode() == ErrorCode.SHARD_UNAVAILABLE) {
                            shardDown = true;
                        }
                    }
                    if (shardDown) {
                        LOGGER.logError("Shard is actually down, throwing exception", null);
                        throw e;
                    }
                    LOGGER.logError("Shard is not actually down, but got SHARD_UNAVAILABLE. This is a LinkedNotebook corruption issue (DRDNOTE-25831). Consuming exception. LinkedNotebook will stay in REVOKED state.", e);
                    return null;
                }
                sharedNotebookByAuth = client.getSharedNotebookByAuth(authResult.getAuthenticationToken());
                if (sharedNotebookByAuth == null) {
                    LOGGER.logDebug("getLinkInfo()::shareNB == null", null);
                    return null;
                }
                nb.sharedNotebook = sharedNotebookByAuth;
                guid = sharedNotebookByAuth.getNotebookGuid();
            }
            // Both paths fetch the notebook itself with the business token, using the local guid
            // or the one from the shared notebook.
            nb.notebook = client.getNotebook(getAuthenticationToken(), guid);
            return nb;
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    public NoteList getUserNotebook() throws TException, ParameterException, NoteSpec, IdentifierException {
        NoteList userNotebook = null;
        UserStoreConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();
            userNotebook = syncConnection.getClient().getUserNotebook(getAuthenticationToken());
            return userNotebook;
        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    /**
     * The debug flag forces reauthentication once: it is cleared before returning true, so the
     * next call uses the parent's check.
     */
    @Override
    public boolean needReauthentication() {
        if (AppPrefs.Test.DEBUG_BUILD.isEnabled()) {
            AppPrefs.Test.DEBUG_BUILD.set(false);
            return true;
        }
        return super.needReauthentication();
    }

    @Override
    public void refreshAuthentication() throws ParameterException, NoteSpec, TException, IdentifierException {
        app.text.IntTextHelper.appendIntAndLogDebug(new StringBuilder("refreshAuthentication()::mBusinessId="), this.mBusinessId, LOGGER, null);
        try {
            synchronized (this.mUserStoreLock) {
                AuthenticationResult refreshAuth = this.mUserStoreClient.authenticateToBusiness(this.mEvernoteSession.getAuthenticationToken());
                // The lifetime comes from two server values, so the device clock plays no part.
                // For example, an expiration of 1000 and a current time of 400 give 600.
                setAuthExpired(refreshAuth.getExpiration() - refreshAuth.getCurrentTime());
                this.mAuthToken = refreshAuth.getAuthenticationToken();
                this.mUser = refreshAuth.getUser();
                this.mNoteStoreUrl = refreshAuth.getNoteStoreUrl();
                this.mWebPrefixUrl = refreshAuth.getWebApiUrlPrefix();
                this.mAuthToken = refreshAuth.getAuthenticationToken();
                String str = refreshAuth.getUrls().getUtilityUrl();
                // Without a utility URL the web prefix gets "utility" appended with no separator,
                // so a prefix ending in "/" gives ".../utility".
                if (TextUtils.isEmpty(str)) {
                    str = this.mWebPrefixUrl + "utility";
                }
                this.mUtilityUrl = str;
            }
        } catch (ParameterException e) {
            // Both branches rethrow; they only log differently for SSO errors and other errors.
            // Exceptions of other types pass through without logging.
            if (!SyncService.isBusinessSsoError(getLoggedInAccount(), e)) {
                LOGGER.logError("getBusinessSession", e);
            } else {
                LOGGER.logError("BusinessSession::refreshAuthentication() failed, no SSO", null);
            }
            throw e;
        }
    }

    /**
     * Returns 0 when there is no logged-in account or the remote step fails unexpectedly.
     * Otherwise it returns the result of the session's local unlink.
     */
    public int unlinkLinkedNotebook(UserResult userResult) throws ParameterException, NoteSpec, IdentifierException, TException {
        boolean unlinkLocally = true;
        LOGGER.logDebug(new StringBuilder("Business: unlinkLinkedNotebook()::").append(userResult.getShareName()).toString(), null);
        Account loggedInAccount = getLoggedInAccount();
        if (loggedInAccount == null) {
            LOGGER.logWarn("null account info", null);
            return 0;
        }
        try {
            String findNotebookGuid = loggedInAccount.getProviderHelper().getNotebookGuid(userResult.getGuid());
            // With no local notebook guid nothing is sent to the server, and only the local unlink
            // runs.
            if (!TextUtils.isEmpty(findNotebookGuid)) {
                UserStoreConnection syncConnection = null;
                try {
                    syncConnection = getSyncConnection();
                    RecipientSettings recipientSettings = new RecipientSettings();
                    // Removes the notebook from the recipient's list on the server, using the
                    // mEvernoteSession token.
                    recipientSettings.setInMyList(false);
                    syncConnection.getClient().setNotebookRecipientSettings(this.mEvernoteSession.getAuthenticationToken(), findNotebookGuid, recipientSettings);
                } finally {
                    if (syncConnection != null) {
                        syncConnection.release();
                    }
                }
            }
        } catch (NoteSpec | ParameterException | IdentifierException e) {
            LOGGER.logError("unlinkLinkedNotebook()error", e);
        } catch (Exception e2) {
            LOGGER.logError("unlinkLinkedNotebook()error", e2);
            unlinkLocally = false;
        }
        return unlinkLocally ? this.mEvernoteSession.unlinkLinkedNotebook(userResult.getGuid()) : 0;
    }
}

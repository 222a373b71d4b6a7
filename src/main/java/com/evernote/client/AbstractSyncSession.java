/*
 * Gives one signed-in account access to the note service: the note-store, user-store and utility
 * endpoints, plus plain HTTP downloads of note content, resources and thumbnails. The constructor
 * builds the user-store client and checks that this client version is supported. storeUrls then
 * fills in the per-user endpoint URLs that the other methods build on. Every service call gets its
 * token from getAuthenticationToken, which runs the subclass's refreshAuthentication under
 * mUserStoreLock once the stored expiry has passed. Methods that take a UserStoreConnection use
 * the caller's connection and leave releasing it to the caller; the rest open and release their
 * own connection or build a fresh utility client for each call.
 */
package com.evernote.client;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.Global;

import app.api.UserStoreClient;
import app.api.UserUrls;
import app.call.ApiCall;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import app.gate.OkHttpClients;
import app.gate.UserAgentInterceptor;
import app.http.HttpRequests;
import okio.BufferedSink;
import okio.Okio;
import okio.Sink;
import app.log.AppLogger;
import app.note.AccountSetting;
import app.note.Contact;
import app.note.NoteList;
import app.note.OpenIdCredential;
import app.note.Note;
import app.note.Resource;
import app.note.SubscriptionInfo;
import app.note.TagRef;
import app.note.UserResult;
import app.notestore.client.ContactQuery;
import app.notestore.client.NoteCounts;
import app.notestore.client.NoteEmailParameters;
import app.notestore.client.NoteFilter;
import app.notestore.client.NoteStoreClient;
import app.notestore.client.NotesMetadataResult;
import app.notestore.client.NotesMetadataResultSpec;
import app.notestore.client.NotesResult;
import app.notestore.client.RelatedQuery;
import app.notestore.client.RelatedResult;
import app.notestore.client.RelatedResultSpec;
import app.notestore.client.ResultPayload;
import app.notestore.client.SuggestionQuery;
import app.notestore.client.SuggestionResult;
import app.notestore.client.SuggestionResultSpec;
import app.notestore.client.SyncStateOptions;
import app.notestore.client.UsnMatchResult;
import app.requests.AppFeedback;
import app.requests.ConfigValuesRequest;
import app.requests.FeatureFlag;
import app.requests.FeatureStatus;
import app.requests.MarketingEmailPreference;
import app.requests.MarketingEmailType;
import app.requests.NoteCreateOptions;
import app.requests.OAuthCredential;
import app.requests.Promotion;
import app.requests.RelatedContentSourcePreference;
import app.requests.RteContent;
import app.requests.SupportTicket;
import okhttp3.internal.Util;
import app.workspace.Workspace;
import com.evernote.android.edam.EdamClientFactory;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractSyncSession implements Serializable
{
    protected static final AppLogger LOGGER = new AppLogger(AbstractSyncSession.class.getSimpleName(), null);

    public static final String KOCHAVA_ENABLED = "en.integration.kochava.enabled";
    public static final String WRITE_GA_EVENTS = "en.clients.writeEventsToGoogleAnalytics";
    // five minutes
    protected static final long REFRESH_AUTH_GRACE_PERIOD = 300000;
    /**
     * Monitor for mAuthToken, mAuthExpiry, mUser and the URL refresh. It is a different monitor
     * from the one used by the synchronized methods, which lock on the session instance itself, so
     * holding one of them does not exclude callers of the other.
     */
    protected final Object mUserStoreLock = new Object();
    /**
     * Fixed at construction. It is also the user-store URL when no override is passed.
     */
    protected final String mServiceUrl;
    /**
     * Written only by subclasses, through refreshAuthentication. Read it through
     * getAuthenticationToken so that an expired token is refreshed first.
     */
    protected String mAuthToken;
    /**
     * Null until storeUrls receives a response with this value set. getSyncConnection builds its
     * note-store client from this value.
     */
    protected String mNoteStoreUrl = null;
    protected String mUserStoreUrl = null;
    /**
     * Endpoint for every utility client created in this class. It is set by storeUrls, or derived
     * from mWebPrefixUrl by updateUtilityUrl.
     */
    protected String mUtilityUrl = null;
    /**
     * Base for every note, resource and thumbnail URL built below. The StringBuilder writes the
     * text "null" if it is still unset.
     */
    protected String mWebPrefixUrl = null;
    protected String mWorkspaceDashboardUrl;
    protected String mShardId = null;
    protected UserStoreClient mUserStoreClient;
    /**
     * Loaded lazily by getUser and replaced by refreshUser. It can be left null when the service
     * returns no user.
     */
    protected AccountSetting mUser;
    protected String mUserAgent;
    /**
     * Wall-clock milliseconds after which the token counts as stale. The starting value 0 is
     * always in the past, so the first token request on a new session authenticates.
     */
    protected long mAuthExpiry;
    /**
     * Running total of milliseconds spent in readResourceData for this session.
     */
    protected long mTotalResTime = 0;
    /**
     * Running total of milliseconds added by getResourceByHash, getResourceRecognition and
     * getResourceSearchText.
     */
    protected long mTotalRecoTime = 0;

    protected static long mNextCheckVersionTime = 0;

    /**
     * Uses the service URL for the user store as well, by passing no override.
     */
    public AbstractSyncSession(@NonNull final String serviceUrl) throws TException, VersionChecker.UnsupportedClientVersionException
    {
        this(serviceUrl, null);
    }

    /**
     * @param serviceUrl   The URL of a service.
     * @param userStoreUrl Optional parameter to set a custom user store URL for URL redirect purposes.
     * @throws VersionChecker.UnsupportedClientVersionException if this client is not supported by the service
     */
    public AbstractSyncSession(@NonNull final String serviceUrl, @Nullable final String userStoreUrl)
            throws TException, VersionChecker.UnsupportedClientVersionException
    {
        mServiceUrl = serviceUrl;
        // The user agent has to exist before the version check below, because that check sends it.
        mUserAgent = UserAgentInterceptor.buildUserAgent();

        // An override URL replaces serviceUrl only for the user-store client. mServiceUrl keeps
        // the original value. mUserStoreClient has to be assigned before checkSupported, which
        // reads it.
        setUserStoreClient(userStoreUrl != null ? userStoreUrl : serviceUrl);

        // validate that this client is supported by the backend service
        VersionChecker.checkSupported(mUserStoreClient, mUserAgent);
    }

    /**
     * Synchronized on the session instance. Like the other utility calls here, it builds a new
     * utility client from mUtilityUrl for each call.
     */
    public synchronized Note addResourceToNote(Resource resource2) throws Exception
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).addResourceToNote(getAuthenticationToken(), resource2);
    }

    /**
     * Sends the whole list in one utility request. The token is fetched first, so a refresh
     * happens before the client is built.
     */
    public List<FeatureStatus> areFeaturesEnabled(@NonNull List<FeatureFlag> features) throws TException, ParameterException, IdentifierException, NoteSpec
    {
        String authToken = getAuthenticationToken();
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).checkEnabledFeatures(authToken, features);
    }

    /**
     * Associates an OpenID identifier with the account of this session.
     */
    public synchronized void associateOpenIdWithUser(OpenIdCredential openId)
            throws TException, NoteSpec, IdentifierException, ParameterException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).associateOpenIDWithUser(getAuthenticationToken(), openId);
    }

    /**
     * The token is resolved, and refreshed if needed, before the two-argument overload opens and
     * releases its own note-store connection.
     */
    public <T> T callNoteStore(ApiCall<NoteStoreClient, String, T> apiCall) throws Exception
    {
        return callNoteStore(apiCall, getAuthenticationToken());
    }

    /**
     * Resolves a current token and then hands it to the overload, which passes a new utility
     * client to the call.
     */
    public <T> T callUtility(ApiCall<Object, String, T> apiCall) throws Exception
    {
        return callUtility(apiCall, getAuthenticationToken());
    }

    public void confirmEmail() throws TException, ParameterException, NoteSpec, IdentifierException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).confirmEmailAddress(getAuthenticationToken());
    }

    /**
     * The caller supplies and releases the connection. The copy is made on the service side.
     */
    public Note copyNote(UserStoreConnection conn, String noteGuid, String toNotebookGuid) throws
            ParameterException, NoteSpec, IdentifierException, TException
    {
        return conn.getClient().copyNote(getAuthenticationToken(), noteGuid, toNotebookGuid);
    }

    /**
     * Create a new note. The upload can be delayed through the test options.
     *
     * @param conn a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     * @param note the note to be saved
     * @return the saved note as returned by the service.
     */
    public Note createNote(UserStoreConnection conn, Note note) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        final NoteStoreClient client = conn.getClient();
        // A positive test-option delay blocks the calling thread before the upload. The token is
        // read only after the sleep, so it is checked for expiry at that later moment.
        final long uploadDelay = AppPrefs.TestOptions.UPLOAD_DELAY.getValue();
        if (uploadDelay > 0)
        {
            LOGGER.logWarn("Upload delayed through test options by " + uploadDelay, null);
            SystemClock.sleep(uploadDelay);
            LOGGER.logWarn("... delay finished. ", null);
        }
        return client.createNote(getAuthenticationToken(), note);
    }

    /**
     * Opens its own connection and always releases it in the finally block, whether the call
     * returns or throws. Synchronized on the session instance.
     */
    public synchronized Note createNoteForCOS(Note note) throws TException, NoteSpec, IdentifierException, ParameterException
    {
        UserStoreConnection conn = getSyncConnection();
        try
        {
            return conn.getClient().createNoteForCOS(getAuthenticationToken(), note);
        }
        finally
        {
            conn.release();
        }
    }

    /**
     * This function is used to create a new notebook in the account associated with this session.
     *
     * @param conn   a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     * @param notebook A notebook with the attributes that the new notebook should have.
     * @return The new notebook as returned by the service.
     */
    public NoteList createNotebook(UserStoreConnection conn, NoteList notebook)
            throws TException, IdentifierException, ParameterException, NoteSpec
    {
        return conn.getClient().createNotebook(getAuthenticationToken(), notebook);
    }

    public TagRef createTag(UserStoreConnection conn, TagRef tag) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        return conn.getClient().createTag(getAuthenticationToken(), tag);
    }

    public Workspace createWorkspace(Workspace workspace) throws TException, ParameterException, NoteSpec, IdentifierException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).createWorkspace(getAuthenticationToken(), workspace);
    }

    /**
     * move note to trash
     *
     * @deprecated consider using updateNote be setting active to false
     */
    @Deprecated
    public int deleteNote(UserStoreConnection conn, String noteGuid) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        NoteStoreClient client = conn.getClient();
        // Fetches the note with all four content flags false, which is enough to flip its state
        // and send it back.
        Note note = client.getNote(getAuthenticationToken(), noteGuid, false, false, false, false);
        note.setActive(false);
        // The deletion time is the local clock in epoch milliseconds.
        note.setDeleted(new Date().getTime());

        // Goes through updateNote, so the test-option upload delay applies here too. The result is
        // the update sequence number the service assigns to the changed note.
        return updateNote(conn, note).getUpdateSequenceNum();
    }

    /**
     * Deletes the stored OAuth credential with the given id.
     */
    public void deleteOAuthCredential(short credentialId) throws NoteSpec, IdentifierException, ParameterException, TException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).deleteOAuthCredential(getAuthenticationToken(), credentialId);
    }

    public synchronized void dissociateOpenIdFromUser(OpenIdCredential openId)
            throws TException, NoteSpec, IdentifierException, ParameterException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).dissociateOpenIDFromUser(getAuthenticationToken(), openId);
    }

    public void emailNote(String noteGuid, List<String> toAddresses, List<String> ccAddresses, String subject,
            String message) throws ParameterException, NoteSpec, IdentifierException, TException
    {
        // Only the fields set here are filled in. The address lists are passed through as given.
        NoteEmailParameters parameters = new NoteEmailParameters();
        parameters.setGuid(noteGuid);
        parameters.setToAddresses(toAddresses);
        parameters.setCcAddresses(ccAddresses);
        parameters.setSubject(subject);
        parameters.setMessage(message);

        // Kept as null until the connection opens, so the finally block releases only a connection
        // that actually exists.
        ConnectionHandle conn = null;
        try
        {
            conn = getSyncConnection();
            NoteStoreClient client = (NoteStoreClient) conn.getClient();
            client.emailNote(getAuthenticationToken(), parameters);
        }
        finally
        {
            if (conn != null)
            {
                conn.release();
            }
        }
    }

    /**
     * If this method is called, the synchronizer will be forced to revalidate the
     * authentication token on the next call.
     */
    public void expireAuthToken()
    {
        // Zero is below any current time, so the next getAuthenticationToken or getUser call runs
        // refreshAuthentication.
        mAuthExpiry = 0;
    }

    /**
     * Permanently deletes all the notes in the trash of the current account.
     *
     * @param conn a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     */
    public int expungeInactiveNotes(UserStoreConnection conn) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        return conn.getClient().expungeInactiveNotes(getAuthenticationToken());
    }

    /**
     * Permanently removes the note from the service.
     *
     * @param conn a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     */
    public int expungeNote(UserStoreConnection conn, String noteGuid) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        return conn.getClient().expungeNote(getAuthenticationToken(), noteGuid);
    }

    /**
     * Permanently removes the given notes from the service.
     *
     * @param conn          a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     * @param noteGuidArray the guids of the notes to be expunged.
     */
    public int expungeNotes(UserStoreConnection conn, List<String> noteGuidArray) throws ParameterException, NoteSpec, IdentifierException, TException
    {
        return conn.getClient().expungeNotes(getAuthenticationToken(), noteGuidArray);
    }

    /**
     * Permanently removes the tag from the service.
     *
     * @param conn a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     */
    public int expungeTag(UserStoreConnection conn, String tagGuid) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        return conn.getClient().expungeTag(getAuthenticationToken(), tagGuid);
    }

    /**
     * can be used to send a ticket to the support team.
     *
     * @param ticket the support ticket
     */
    public void fileSupportTicket(SupportTicket ticket) throws TException, ParameterException, NoteSpec, IdentifierException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).fileSupportTicket(getAuthenticationToken(), ticket);
    }

    /**
     * Finds the contacts that match the given prefix.
     *
     * @param conn   a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     * @param prefix a query string
     */
    public List<Contact> findContacts(UserStoreConnection conn, String prefix) throws ParameterException,
            NoteSpec, IdentifierException, TException
    {
        NoteStoreClient client = conn.getClient();
        // The query carries only the prefix. The service does the matching.
        ContactQuery query = new ContactQuery();
        query.setPrefix(prefix);
        return client.findContacts(getAuthenticationToken(), query);
    }

    /**
     * show the notes counts for a certain NoteFilter
     *
     * @param conn  a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     */
    public NoteCounts findNoteCounts(UserStoreConnection conn, NoteFilter noteFilter, boolean trash) throws ParameterException, NoteSpec, TException, IdentifierException
    {
        // The trash flag is passed straight through to the service along with the filter.
        return conn.getClient().findNoteCounts(getAuthenticationToken(), noteFilter, trash);
    }

    /**
     * @param conn a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     */
    public NotesResult findNotes(UserStoreConnection conn, NoteFilter filter, int offset, int maxNotes) throws ParameterException, NoteSpec, TException, IdentifierException
    {
        // offset and maxNotes page through the results the filter matches, and the service applies
        // them.
        return conn.getClient().findNotes(getAuthenticationToken(), filter, offset, maxNotes);
    }

    /**
     * @param conn a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     */
    public NotesMetadataResult findNotesMetaData(UserStoreConnection conn, NoteFilter filter, int offset, int maxNotes) throws ParameterException, NoteSpec, TException, IdentifierException
    {
        NoteStoreClient client = conn.getClient();
        // A newly constructed spec with no fields set, which defines what metadata each result
        // carries.
        NotesMetadataResultSpec spec = new NotesMetadataResultSpec();
        return client.findNotesMetadata(getAuthenticationToken(), filter, offset, maxNotes, spec);
    }

    public RelatedResult findRelated(UserStoreConnection conn, String guid, RelatedQuery query, RelatedResultSpec spec) throws ParameterException, NoteSpec, IdentifierException, TException
    {
        return conn.getClient().findRelated(getAuthenticationToken(), query, spec);
    }

    public SuggestionResult findSearchSuggestions(UserStoreConnection conn, SuggestionQuery query, SuggestionResultSpec spec) throws ParameterException, NoteSpec, TException, IdentifierException
    {
        return conn.getClient().findSearchSuggestions(getAuthenticationToken(), query, spec);
    }

    /**
     * @return the auth token, refreshing the authentication first if it has expired.
     */
    public String getAuthenticationToken() throws ParameterException, NoteSpec, TException, IdentifierException
    {
        // Checking and refreshing happen under one lock, so concurrent callers wait while a single
        // refresh runs and then all read the new token. Java monitors are reentrant, so callers
        // already holding mUserStoreLock can call this without deadlock.
        synchronized (mUserStoreLock)
        {
            if (needReauthentication())
            {
                refreshAuthentication();
            }
            return mAuthToken;
        }
    }

    public NoteList getDefaultNotebook(UserStoreConnection conn) throws ParameterException, NoteSpec, TException,
            IdentifierException
    {
        return conn.getClient().getDefaultNotebook(getAuthenticationToken());
    }

    /**
     * Will return the guid of the default notebook, or "" if there is none
     */
    public String getDefaultNotebookGuid(UserStoreConnection conn) throws ParameterException, NoteSpec,
            TException, IdentifierException
    {
        NoteList nb = getDefaultNotebook(conn);
        // A missing default notebook becomes an empty string, so callers never get null from this
        // method.
        return nb != null ? nb.getGuid() : "";
    }

    public Note getNote(UserStoreConnection conn, String noteGuid, boolean withContent, boolean withResourcesData,
            boolean withResourcesRecognition, boolean withResourcesAlternateData) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        return conn.getClient().getNote(getAuthenticationToken(), noteGuid, withContent, withResourcesData,
                withResourcesRecognition, withResourcesAlternateData);
    }

    /**
     * Joins the web prefix, "note/", the guid and "?render=enml". The result is fetched by
     * readNoteContent.
     */
    public String getNoteContentUrl(String noteGuid)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl);
        sb.append("note/");
        sb.append(noteGuid);
        sb.append("?render=enml");
        return sb.toString();
    }

    /**
     * Same as getNoteResourceURL with "?alt=1" appended. It is used by readResourceAltData.
     */
    public String getNoteResourceAltURL(String resGuid)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl);
        sb.append("res/");
        sb.append(resGuid);
        sb.append("?alt=1");
        return sb.toString();
    }

    /**
     * Web prefix, then "res/", then the resource guid, with no query string. It is used by
     * readResourceData.
     */
    public String getNoteResourceURL(String resGuid)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl);
        sb.append("res/");
        sb.append(resGuid);
        return sb.toString();
    }

    public String getNoteStoreUrl()
    {
        return mNoteStoreUrl;
    }

    public NoteList getNotebook(UserStoreConnection conn, String notebookGuid) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        return conn.getClient().getNotebook(getAuthenticationToken(), notebookGuid);
    }

    /**
     * Returns the OAuth credential stored under the provided credentialId.
     */
    public OAuthCredential getOAuthCredential(short credentialId) throws NoteSpec, IdentifierException, ParameterException, TException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).getOAuthCredential(getAuthenticationToken(), credentialId);
    }

    /**
     * Returns the same field as getShardBase.
     */
    public String getPrefixUrl()
    {
        return mWebPrefixUrl;
    }

    public List<Promotion> getPromotionStatus(List<String> promoName) throws TException,
            NoteSpec, IdentifierException, ParameterException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).getPromotionStatus(getAuthenticationToken(), promoName);
    }

    public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences() throws NoteSpec,
            IdentifierException, ParameterException, TException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).getRelatedContentSourcePreferences(getAuthenticationToken());
    }

    public byte[] getResourceByHash(UserStoreConnection conn, String noteGuid, String contentHash) throws
            ParameterException, NoteSpec, IdentifierException, TException
    {
        NoteStoreClient client = conn.getClient();
        long startTime = System.currentTimeMillis();
        // The caller's content-hash string is converted by EdamClientFactory.toContentHash before
        // the request. The response must carry resource data, because the body is read from
        // getData() below.
        Resource res = client.getResource(getAuthenticationToken(), noteGuid, EdamClientFactory.toContentHash(contentHash), true, false, false);
        long duration = System.currentTimeMillis() - startTime;
        // The elapsed time is added to the recognition total, not to mTotalResTime.
        mTotalRecoTime += duration;
        LOGGER.logDebug("#### getResourceByHash guid : " + res.getGuid() + ",,,,,mime = " + res.getMime() + ",,,, noteGuid = "
                + res.getNoteGuid(), null);
        return res.getData().getBody();
    }

    public byte[] getResourceRecognition(UserStoreConnection conn, String resGuid) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        NoteStoreClient client = conn.getClient();
        long startTime = System.currentTimeMillis();
        // The elapsed time is added to mTotalRecoTime, although the log line below prints
        // mTotalResTime.
        byte[] data = client.getResourceRecognition(getAuthenticationToken(), resGuid);
        long duration = System.currentTimeMillis() - startTime;
        mTotalRecoTime += duration;
        LOGGER.logDebug("getResourceRecognition(): " + duration + "ms length=" + data.length + " cumulativeTotal="
                + mTotalResTime + "ms", null);
        return data;
    }

    public byte[] getResourceSearchText(UserStoreConnection conn, String resGuid) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        byte[] data = null;
        // Starts as empty, so the empty string is encoded whenever the fetch throws a
        // ParameterException or runs out of memory.
        String str = "";
        long startTime = System.currentTimeMillis();
        NoteStoreClient client = conn.getClient();
        String authToken = getAuthenticationToken();
        try
        {
            String text = client.getResourceSearchText(authToken, resGuid);

            // keep at most 10 MB of search text
            int length = text.length();
            // The limit counts characters, not encoded bytes. For example, 12,000,000 characters
            // are cut to 10,485,760, and the log reports 12000000 / 1024 / 1024 = 11 MB using
            // integer division.
            if (length > 10485760)
            {
                text = text.substring(0, 10485760);
                LOGGER.logWarn("Search text is too big, reducing from " + (length / 1024) / 1024 + " MB to about 10 MB", null);
            }
            str = text;
        }
        catch (ParameterException e)
        {
            // A ParameterException from the service is treated as no text, so the method returns a
            // zero-length array instead of throwing.
            LOGGER.logDebug("got EDAMUserException, assuming empty string.", null);
        }
        catch (OutOfMemoryError oom)
        {
            LOGGER.logError("Couldn't read search text", oom);
        }
        try
        {
            // Null is returned only if this encoding step throws. A failed fetch still yields an
            // array.
            data = str.getBytes("UTF8");
        }
        catch (Exception e)
        {
            LOGGER.logError("getResourceSearchText()::error=", e);
            return null;
        }
        long duration = System.currentTimeMillis() - startTime;
        mTotalRecoTime += duration;
        LOGGER.logDebug("getResourceSearchText(): " + duration + "ms length=" + data.length + " cumulativeTotal="
                + mTotalResTime + "ms", null);
        return data;
    }

    public OAuthCredential getScopedGoogleOAuthCredential(String googleEmail) throws NoteSpec, IdentifierException, ParameterException, TException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).getScopedGoogleOAuthCredential(getAuthenticationToken(), googleEmail);
    }

    public String getServiceUrl()
    {
        return mServiceUrl;
    }

    public String getShardBase()
    {
        return mWebPrefixUrl;
    }

    public UserStoreConnection getSingleNoteSyncConnection(String noteStoreUrl) throws ParameterException, NoteSpec, TException
    {
        // Same as getSyncConnection but aimed at the given note-store URL, for example one for
        // another account's notes. If the log directory can't be resolved, the client is built
        // with a null directory.
        File resCacheDir = null;
        try
        {
            resCacheDir = new File(Global.file().getLogDir());
        }
        catch (Exception e)
        {
            LOGGER.logError("getSyncConnection", e);
        }
        return new UserStoreConnection(EdamClientFactory.noteStoreClient(noteStoreUrl, resCacheDir));
    }

    /**
     * Download thumbnail data for the attached resource.
     */
    public byte[] getSnippetResourceThumbnail(String noteGuid, int size, boolean filterBlankPngs) throws IOException, ParameterException, NoteSpec, TException, IdentifierException
    {
        // Buffers the whole download in memory. readResource writes into the stream and leaves
        // closing it to the caller.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        readResource(getSnippetResourceThumbnailURL(noteGuid, size, filterBlankPngs), baos);
        return baos.toByteArray();
    }

    public String getSnippetResourceThumbnailURL(String noteGuid, int size, boolean filterBlankPngs)
    {
        StringBuilder sb = new StringBuilder();
        // The two branches differ only in the trailing "&alpha=true". For example, size 150 with
        // filtering gives prefix + "thm/res/" + guid + "?size=150&alpha=true".
        if (filterBlankPngs)
        {
            sb.append(mWebPrefixUrl);
            sb.append("thm/res/");
            sb.append(noteGuid);
            sb.append("?size=");
            sb.append(size);
            sb.append("&alpha=true");
            return sb.toString();
        }
        else
        {
            sb.append(mWebPrefixUrl);
            sb.append("thm/res/");
            sb.append(noteGuid);
            sb.append("?size=");
            sb.append(size);
            return sb.toString();
        }
    }

    /**
     * Download the jpeg thumbnail data for the note.
     */
    public byte[] getSnippetThumbnail(String noteGuid, int size) throws IOException, ParameterException, NoteSpec, TException, IdentifierException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        readResource(getSnippetThumbnailJpgURL(noteGuid, size), baos);
        return baos.toByteArray();
    }

    /**
     * Produces prefix + "thm/note/" + guid + ".jpg?size=" + size. For example, size 300 ends in
     * ".jpg?size=300".
     */
    public String getSnippetThumbnailJpgURL(String noteGuid, int size)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(mWebPrefixUrl);
        sb.append("thm/note/");
        sb.append(noteGuid);
        sb.append(".jpg?size=");
        sb.append(size);
        return sb.toString();
    }

    public UserStoreConnection getSyncConnection() throws ParameterException, NoteSpec, TException
    {
        File resCacheDir = null;
        try
        {
            // A failure here is logged and the client gets a null directory, so opening a
            // connection does not fail just because the log directory is unavailable.
            resCacheDir = new File(Global.file().getLogDir());
        }
        catch (Exception e)
        {
            LOGGER.logError("getSyncConnection", e);
        }

        // Each call creates a new client. Whoever calls this owns the returned connection and must
        // release it.
        return new UserStoreConnection(EdamClientFactory.noteStoreClient(mNoteStoreUrl, resCacheDir));
    }

    /**
     * get a ResultPayload with the sync state associated with this sync context.
     */
    public ResultPayload getSyncState(UserStoreConnection conn) throws ParameterException, NoteSpec, TException,
            IdentifierException
    {
        return conn.getClient().getSyncState(getAuthenticationToken());
    }

    /**
     * The client metrics object is sent unchanged with the sync-state request.
     */
    public ResultPayload getSyncStateWithMetrics(UserStoreConnection conn, SyncStateOptions clientMetrics)
            throws ParameterException, NoteSpec, TException, IdentifierException
    {
        return conn.getClient().getSyncStateWithMetrics(getAuthenticationToken(), clientMetrics);
    }

    public TagRef getTag(UserStoreConnection conn, String tagGuid) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        return conn.getClient().getTag(getAuthenticationToken(), tagGuid);
    }

    /**
     * @return user data. Refreshes the authentication if it has expired and loads the user if not loaded yet.
     */
    public AccountSetting getUser() throws ParameterException, TException, NoteSpec, IdentifierException
    {
        // Both the token refresh and the lazy user load happen under the lock, so two threads
        // can't both fetch the user.
        synchronized (mUserStoreLock)
        {
            if (needReauthentication())
            {
                refreshAuthentication();
            }
            // The user is fetched once and then served from memory. refreshUser is the way to
            // force a new fetch.
            if (mUser == null)
            {
                refreshUser();
            }
            return mUser;
        }
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    public long getUserCardScanningEndDate() throws NoteSpec, IdentifierException, ParameterException, TException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).getUserCardScanningEndDate(getAuthenticationToken());
    }

    /**
     * @return the user store client
     */
    public UserStoreClient getUserStoreClient()
    {
        return mUserStoreClient;
    }

    public String getUserStoreUrl()
    {
        return mUserStoreUrl;
    }

    public void importNotesFromEnex(String fileName, String notebookName, boolean createTags, boolean addAttributes, boolean useInnerTags) throws TException, ParameterException, NoteSpec, IdentifierException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).importNotesFromEnex(getAuthenticationToken(), fileName, notebookName, createTags, addAttributes, useInnerTags);
    }

    public boolean isFeatureEnabled(@NonNull final FeatureFlag feature) throws TException, ParameterException, IdentifierException, NoteSpec
    {
        // Wraps the single flag in a one-element list and reads the first status. This assumes the
        // service returns at least one entry.
        return areFeaturesEnabled(Collections.singletonList(feature)).get(0).isIsAvailable();
    }

    public boolean isWriteEventsToGoogleAnalyticsEnabled() throws TException, ParameterException, NoteSpec, IdentifierException, JSONException
    {
        // Defaults to true when the config response lacks a usable value for the key.
        return isWriteEventsToGoogleAnalyticsEnabled(true);
    }

    public void leaveWorkspace(String workspaceGuid) throws TException, ParameterException, NoteSpec, IdentifierException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).leaveWorkspace(getAuthenticationToken(), workspaceGuid);
    }

    public List<NoteList> listNotebooks(UserStoreConnection conn) throws ParameterException, NoteSpec,
            TException, IdentifierException
    {
        return conn.getClient().listNotebooks(getAuthenticationToken());
    }

    public void moveNotebookToAccount(String notebookGuid) throws TException, ParameterException, NoteSpec, IdentifierException
    {
        // The token is resolved before the utility client is created, as in areFeaturesEnabled.
        String authToken = getAuthenticationToken();
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).moveNotebookToAccount(authToken, notebookGuid);
    }

    /**
     * @return true if auth token is expired
     */
    protected boolean needReauthentication()
    {
        synchronized (mUserStoreLock)
        {
            // A strict less-than, so a token whose expiry equals the current millisecond still
            // counts as valid.
            return mAuthExpiry < System.currentTimeMillis();
        }
    }

    /**
     * Synchronized on the session instance. The promotion names are sent in one utility request.
     */
    public synchronized List<Promotion> promotionsShown(List<String> promoName) throws TException,
            NoteSpec, IdentifierException, ParameterException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).promotionsShown(getAuthenticationToken(), promoName);
    }

    /**
     * Write note content data to a stream. It is the responsibility of the
     * caller to close the stream.
     */
    public void readNoteContent(String noteGuid, OutputStream out) throws IOException, ParameterException, NoteSpec, TException, IdentifierException
    {
        // Goes through readResource, so the caller's stream receives the body and the caller must
        // close it.
        readResource(getNoteContentUrl(noteGuid), out);
    }

    /**
     * Write resource data to a stream. It is the responsibility of the
     * caller to close the stream.
     */
    public long readResource(String resourceUrl, OutputStream out) throws IOException, ParameterException, NoteSpec, TException, IdentifierException
    {
        // Counts only failures where the connection was closed. Three such failures in a row
        // (nRetry reaching 3) end the loop with an exception, so there are at most three attempts.
        int nRetry = 0;
        long result = 0;
        ResponseBody entity = null;

        while (true)
        {
            long openTime = System.nanoTime();
            // Built again on every attempt, so each retry gets a token that has been re-checked
            // and refreshed if it expired meanwhile.
            Request.Builder httpRequest = HttpRequests.newRequestBuilder(resourceUrl, getAuthenticationToken());
            // This header, together with the two conditional headers below, keeps any HTTP cache
            // from answering instead of the server.
            httpRequest.addHeader("Cache-Control", "no-cache, no-store, max-age=0");

            // make sure the cache is bypassed
            httpRequest.addHeader("If-None-Match", "x");
            httpRequest.addHeader("If-Modified-Since", "x");
            // Reset before each attempt, so the failure log reports bytes read by the current
            // attempt only.
            result = 0;
            entity = null;

            try
            {
                Response response = Global.httpClient().newCall(httpRequest.build()).execute();
                entity = response.body();

                if (response.isSuccessful())
                {
                    if (entity != null)
                    {
                        final Sink os = Okio.sink(out);
                        final BufferedSink sink = Okio.buffer(os);
                        // Copies the whole body into the caller's stream. Only the wrapping sink
                        // is flushed; the underlying stream stays open for the caller.
                        result = sink.writeAll(entity.source());
                        sink.flush();
                        long time = (System.nanoTime() - openTime) / 1000000L;

                        LOGGER.logInfo("HTTP Response in " + time + "ms, totallen=" + result, null);
                        // Leaving the loop still runs the finally block, which closes the response
                        // body.
                        break;
                    }
                    else
                    {
                        // A successful status with no body counts as a failure and is handled by
                        // the catch block below, like any other exception.
                        throw new TTransportException("Empty response body responseCode=" + response.code());
                    }
                }
                else
                {
                    // A non-success status goes through the same catch block. Unless it is classed
                    // as a closed connection, it is rethrown wrapped instead of retried.
                    throw new TTransportException("HTTP Response code: " + response.code());
                }
            }
            catch (Exception e)
            {
                long time = (System.nanoTime() - openTime) / 1000000L;
                LOGGER.logError("Exception getting entity for " + resourceUrl + "::" + time + "ms, total Read: "
                        + result + "::error=", e);

                // Only a closed connection leads to a retry. Any other IOException is rethrown as
                // a TTransportException built from a number alone, without the cause attached.
                // Other exceptions are wrapped with their cause.
                if (OkHttpClients.isConnectionClosed(e))
                {
                    nRetry++;

                    if (nRetry > 2)
                    {
                        LOGGER.logError("connection ended abruptly, but max retries", null);
                        throw new TTransportException(e);
                    }
                    LOGGER.logError("connection ended abruptly, retry", null);
                }
                else if (e instanceof IOException)
                {
                    throw new TTransportException(3);
                }
                else
                {
                    throw new TTransportException(e);
                }
            }
            finally
            {
                // Runs after success, retry and failure alike, so each attempt's body is closed
                // before the next request is sent.
                Util.closeQuietly(entity);
            }
        }
        return result;
    }

    /**
     * Write alternate data for the resource to a stream. It is the responsibility of the
     * caller to close the stream.
     */
    public void readResourceAltData(String resGuid, OutputStream out) throws IOException, ParameterException, NoteSpec, TException, IdentifierException
    {
        readResource(getNoteResourceAltURL(resGuid), out);
    }

    /**
     * Write resource data to a stream. It is the responsibility of the
     * caller to close the stream.
     */
    public void readResourceData(String resGuid, OutputStream out) throws IOException, ParameterException, NoteSpec, TException, IdentifierException
    {
        // The elapsed time includes any retries and token refresh inside readResource, and it is
        // added to mTotalResTime.
        long startTime = System.currentTimeMillis();
        readResource(getNoteResourceURL(resGuid), out);
        long duration = System.currentTimeMillis() - startTime;
        mTotalResTime += duration;
        LOGGER.logDebug("getResourceData(): " + duration + "ms total=" + mTotalResTime + "ms", null);
    }

    /**
     * refresh the URLs for this user.
     */
    public void refreshUrls() throws ParameterException, NoteSpec, TException, IdentifierException
    {
        // Held across the fetch and the hook so that the URL fields are not replaced while another
        // token refresh or user refresh is running.
        synchronized (mUserStoreLock)
        {
            UserUrls userUrls = mUserStoreClient.getUserUrls(getAuthenticationToken());
            // Only URLs present in the response are replaced. A new user-store URL is stored but
            // does not rebuild mUserStoreClient; setUserStoreClient does that.
            storeUrls(userUrls);
            userInfoUpdated();
        }
    }

    /**
     * Refresh user information. This performs a network call.
     */
    public AccountSetting refreshUser() throws ParameterException, NoteSpec, TException, IdentifierException
    {
        synchronized (mUserStoreLock)
        {
            // The field is overwritten even if the result is null, so a later getUser call tries
            // the fetch again.
            mUser = mUserStoreClient.getUser(getAuthenticationToken());
            // With no user, or no local account registered for this user's id, the method returns
            // early. It then skips the subscription lookup and the userInfoUpdated hook.
            if (mUser == null || Global.accountManager().getAccount(mUser.getId()) == null)
            {
                return mUser;
            }

            SubscriptionInfo subscriptionInfo = mUserStoreClient.getSubscriptionInfo(getAuthenticationToken());
            // A null subscription result leaves the user's existing subscription info in place.
            if (subscriptionInfo != null)
            {
                mUser.setSubscriptionInfo(subscriptionInfo);
            }

            // Called while the lock is still held, so an override must not wait for another thread
            // that needs mUserStoreLock.
            userInfoUpdated();
            return mUser;
        }
    }

    public void sendAppFeedback(AppFeedback feedback) throws NoteSpec, IdentifierException, ParameterException, TException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).sendAppFeedback(getAuthenticationToken(), feedback);
    }

    public void sendUpsellEmail() throws TException, ParameterException, NoteSpec, IdentifierException
    {
        MarketingEmailPreference marketingEmailPreference = new MarketingEmailPreference();
        // Sends the request with only the marketing email type set.
        marketingEmailPreference.setMarketingEmailType(MarketingEmailType.DESKTOP_UPSELL);
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).sendMarketingEmail(getAuthenticationToken(), marketingEmailPreference);
    }

    /**
     * Sends a verification email.
     */
    public void sendVerificationEmail() throws TException, ParameterException, NoteSpec, IdentifierException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).sendVerificationEmail(getAuthenticationToken());
    }

    /**
     * Sets the time at which the current auth token is considered expired.
     *
     * @param duration time from now until the token expires
     */
    protected void setAuthExpired(long duration)
    {
        // The requested duration is logged before the lock is taken.
        LOGGER.logDebug("setAuthExpired()::duration=" + duration, null);
        synchronized (mUserStoreLock)
        {
            // refresh a grace period before the token actually expires
            mAuthExpiry = System.currentTimeMillis() + duration - REFRESH_AUTH_GRACE_PERIOD;
        }
    }

    public OAuthCredential setOAuthCredential(OAuthCredential credential) throws NoteSpec, IdentifierException, ParameterException, TException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).setOAuthCredential(getAuthenticationToken(), credential);
    }

    public void setRelatedContentSourceActivated(String searchDomain, boolean enabled) throws NoteSpec, IdentifierException,
            ParameterException, TException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).setRelatedContentSourceActivated(getAuthenticationToken(), searchDomain, enabled);
    }

    public void setUserFullName(String fullName) throws NoteSpec, IdentifierException, ParameterException, TException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).setUserFullName(getAuthenticationToken(), fullName);
    }

    public void setUserProfilePhoto(byte[] photo) throws NoteSpec, IdentifierException, ParameterException, TException
    {
        EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).setUserProfilePhoto(getAuthenticationToken(), photo);
    }

    protected void setUserStoreClient(String userStoreUrl) throws TTransportException
    {
        File cacheDir = null;
        try
        {
            // As in getSyncConnection, a failure is logged and the client gets a null cache
            // directory instead of aborting construction.
            cacheDir = new File(Global.file().getLogDir());
        }
        catch (Exception e)
        {
            LOGGER.logError("BaseSession::error" + e.toString(), null);
        }
        // Replaces any previous user-store client. Code that holds the old client keeps using it.
        mUserStoreClient = EdamClientFactory.userStoreClient(userStoreUrl, cacheDir);
    }

    /**
     * Shares the note and returns its URL.
     *
     * @param conn an open connection, or null to have a connection opened and closed by this method
     * @return note URL
     */
    public String shareNote(UserStoreConnection conn, String noteGuid) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        // Set only when this method opened the connection, so a connection passed in by the caller
        // is never released here.
        boolean needClose = false;
        try
        {
            if (conn == null)
            {
                conn = getSyncConnection();
                needClose = true;
            }
            return conn.getClient().shareNote(getAuthenticationToken(), noteGuid);
        }
        finally
        {
            if (needClose && conn != null)
            {
                conn.release();
            }
        }
    }

    /**
     * Stops sharing the note.
     *
     * @param conn a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     */
    public void stopSharingNote(UserStoreConnection conn, String noteGuid)
            throws ParameterException, NoteSpec, IdentifierException, TException
    {
        conn.getClient().stopSharingNote(getAuthenticationToken(), noteGuid);
    }

    protected void storeUrls(UserUrls urls)
    {
        // A null response leaves all URL fields unchanged.
        if (urls == null)
        {
            return;
        }

        // Each field is replaced only when the response marks it as set, so a partial response
        // keeps the earlier values for the rest.
        if (urls.isSetNoteStoreUrl())
        {
            mNoteStoreUrl = urls.getNoteStoreUrl();
        }
        if (urls.isSetUserStoreUrl())
        {
            mUserStoreUrl = urls.getUserStoreUrl();
        }
        if (urls.isSetUtilityUrl())
        {
            mUtilityUrl = urls.getUtilityUrl();
        }
        if (urls.isSetWebApiUrlPrefix())
        {
            mWebPrefixUrl = urls.getWebApiUrlPrefix();
        }
        if (urls.isSetWorkspaceDashboardUrl())
        {
            mWorkspaceDashboardUrl = urls.getWorkspaceDashboardUrl();
        }
    }

    /**
     * Submit changes to a {@link Note} to the service.
     *
     * @param conn a connection created via {@link #getSyncConnection()}. The caller is responsible for closing.
     */
    public Note updateNote(UserStoreConnection conn, Note note) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        // The same test-option delay as in createNote, applied before the token is read.
        final long uploadDelay = AppPrefs.TestOptions.UPLOAD_DELAY.getValue();
        if (uploadDelay > 0)
        {
            LOGGER.logWarn("Upload delayed through test options by " + uploadDelay, null);
            SystemClock.sleep(uploadDelay);
            LOGGER.logWarn("... delay finished. ", null);
        }
        return conn.getClient().updateNote(getAuthenticationToken(), note);
    }

    public UsnMatchResult updateNoteIfUsnMatches(UserStoreConnection conn, Note note) throws ParameterException, NoteSpec, IdentifierException, TException
    {
        // Same delay handling as updateNote. The note is written only if its sequence number still
        // matches the service's, and the result reports the outcome.
        final long uploadDelay = AppPrefs.TestOptions.UPLOAD_DELAY.getValue();
        if (uploadDelay > 0)
        {
            LOGGER.logWarn("Upload delayed through test options by " + uploadDelay, null);
            SystemClock.sleep(uploadDelay);
            LOGGER.logWarn("... delay finished. ", null);
        }
        return conn.getClient().updateNoteIfUsnMatches(getAuthenticationToken(), note);
    }

    /**
     * Goes through the utility endpoint instead of a note-store connection, sending the rich-text
     * content with the note. Synchronized on the session instance.
     */
    public synchronized UsnMatchResult updateRteNoteIfUsnMatches(Note note, RteContent rte) throws Exception
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).updateNoteIfUsnMatches(getAuthenticationToken(), note, rte);
    }

    public int updateTag(UserStoreConnection conn, TagRef tag) throws ParameterException, NoteSpec,
            IdentifierException, TException
    {
        return conn.getClient().updateTag(getAuthenticationToken(), tag);
    }

    protected void updateUtilityUrl()
    {
        // A utility URL that is null or not under the web prefix is rebuilt from the prefix.
        // mWebPrefixUrl must already be set. Example: a prefix without a trailing slash gains "/"
        // and then "utility".
        if (mUtilityUrl == null || !mUtilityUrl.startsWith(mWebPrefixUrl))
        {
            mUtilityUrl = mWebPrefixUrl;
            if (!mUtilityUrl.endsWith("/"))
            {
                mUtilityUrl += '/';
            }
            mUtilityUrl += "utility";
        }
    }

    public Workspace updateWorkspace(Workspace workspace) throws TException, ParameterException, NoteSpec, IdentifierException
    {
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).updateWorkspace(getAuthenticationToken(), workspace);
    }

    /**
     * Called under mUserStoreLock at the end of refreshUrls and of a successful refreshUser. It
     * does nothing here.
     */
    protected void userInfoUpdated() throws ParameterException, NoteSpec, TException, IdentifierException
    {
        // override this if needed
    }

    /**
     * Refreshes the authentication of this session.
     */
    public abstract void refreshAuthentication() throws ParameterException, NoteSpec, TException,
            IdentifierException;

    /**
     * Left to subclasses. The shown code does not call it.
     */
    protected abstract Account getLoggedInAccount();

    /**
     * Uses the given token as is, without checking expiry. The connection is released even when
     * the call throws.
     */
    public <T> T callNoteStore(ApiCall<NoteStoreClient, String, T> apiCall, String authToken) throws Exception
    {
        ConnectionHandle connectionHandle = null;
        try
        {
            connectionHandle = getSyncConnection();
            // The connection comes from getSyncConnection, so its client is the note-store client
            // built there.
            NoteStoreClient client = (NoteStoreClient) connectionHandle.getClient();
            return apiCall.invoke(client, authToken);
        }
        finally
        {
            if (connectionHandle != null)
            {
                connectionHandle.release();
            }
        }
    }

    public <T> T callUtility(ApiCall<Object, String, T> apiCall, String authToken) throws Exception
    {
        // The utility client is built again on each call from mUtilityUrl and the session's user
        // agent.
        return apiCall.invoke(EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()), authToken);
    }

    public boolean isWriteEventsToGoogleAnalyticsEnabled(final boolean fallbackValue)
            throws TException, ParameterException, NoteSpec, IdentifierException, JSONException
    {
        app.requests.UserStoreClient utilityClient = EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent());
        ConfigValuesRequest request = new ConfigValuesRequest();
        // Asks for this single key. The reply is a JSON object keyed by config name.
        request.addToKeys(WRITE_GA_EVENTS);
        String result = utilityClient.getConfigValuesAsJSON(getAuthenticationToken(), request);
        // optBoolean gives fallbackValue when the key is missing or its value can't be read as a
        // boolean. Malformed JSON throws JSONException.
        return new JSONObject(result).optBoolean(WRITE_GA_EVENTS, fallbackValue);
    }

    /**
     * Version of {@link #createNote(UserStoreConnection, Note)} that doesn't require an open connection.
     */
    public synchronized Note createNote(Note note, NoteCreateOptions options) throws TException, NoteSpec, IdentifierException, ParameterException
    {
        // Needs no UserStoreConnection, since it goes through a new utility client. Synchronized
        // on the session instance.
        return EdamClientFactory.utilityClient(mUtilityUrl, getUserAgent()).createNote(getAuthenticationToken(), note, options);
    }

    /**
     * Returns null by default.
     *
     * @param linkedNbLeadStatus user result as created by a UserStore call
     */
    public NotebookRecord getLinkInfo(UserResult linkedNbLeadStatus)
            throws ParameterException, TException, NoteSpec, IdentifierException
    {
        // Always null in this class. The method is not final, so a subclass can return real link
        // data.
        return null;
    }

}

/*
 * Renames a message thread on the service from a background thread, then hands a
 * RenameThreadResult and any caught exception to an optional callback. doInBackground checks
 * sign-in, network, thread id and name in that order. It trims and validates the name, replaces a
 * few disallowed characters with '_', and calls renameThread over a message store connection that
 * is released in a finally block. Server exceptions are mapped back onto the same result codes the
 * local checks use.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.ConnectionHandle;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import errors.ErrorCode;
import errors.ParameterException;

import messagestore.MessageStoreClient;

public class RenameThreadAsyncTask extends AsyncTask<Void, Void, RenameThreadAsyncTask.RenameThreadResult> {
    protected static final AppLogger LOG = AppLogger.forClass(RenameThreadAsyncTask.class);
    /**
     * The first and last code points may not be control or space-separator characters. Up to 62
     * code points between them may be anything except control, line or paragraph separators, so 1
     * to 64 code points are allowed in total.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,62}[^\\p{Cc}\\p{Z}])?$");
    // Characters that are replaced with '_' in thread names
    private static final Pattern INVALID_CHARS_PATTERN = Pattern.compile("[\\['\"\\\\\\<\\>\\]]");
    Account session;
    private Context context;
    private long threadId;
    private String newName;
    private AsyncCallback callback;
    /**
     * This is set only when the server call throws, and stays null for early returns and for
     * success.
     */
    private Exception failure;

    public RenameThreadAsyncTask(Account session, long threadId, String newName, AsyncCallback<RenameThreadAsyncTask.RenameThreadResult> callback) {
        this.threadId = threadId;
        this.newName = newName;
        this.context = Evernote.getAppContext();
        this.callback = callback;
        this.session = session;
    }

    /**
     * Code points are counted rather than chars, so a name of 64 emoji, which is 128 chars, still
     * passes the length check.
     */
    private boolean isValid(String name) {
        if (name == null) {
            return false;
        }
        int codeLength = name.codePointCount(0, name.length());
        return (codeLength >= 1 && codeLength <= 64) && NAME_PATTERN.matcher(name).matches();
    }

    @Override
    protected RenameThreadAsyncTask.RenameThreadResult doInBackground(Void[] p1) {

        RenameThreadResult result = RenameThreadResult.SUCCESS;

        if (!session.isSignedIn()) {
            return RenameThreadResult.ERROR_NOT_LOGGED_IN;
        }

        if (NetworkUtils.isNetworkUnavailable(this.context)) {
            return RenameThreadResult.ERROR_NO_NETWORK;
        }

        if (this.threadId < 0) {
            return RenameThreadResult.ERROR_INVALID_THREAD;
        }

        if (this.newName == null) {
            return RenameThreadResult.ERROR_NO_NAME;
        }

        // trim() strips only characters up to U+0020, so a leading no-break space survives here
        // and is then rejected by NAME_PATTERN.
        this.newName = newName.trim();

        if (this.newName.isEmpty()) {
            return RenameThreadResult.ERROR_NO_NAME;
        }

        if (!isValid(this.newName)) {
            return RenameThreadResult.ERROR_INVALID_NAME;
        }

        Matcher invalidCharsMatcher = INVALID_CHARS_PATTERN.matcher(this.newName);
        if (invalidCharsMatcher.find()) {
            // The replacement runs after validation and keeps the length unchanged. For example,
            // "a<b>" becomes "a_b_", and the result becomes REPLACED_INVALID_CHARS unless the
            // server call below fails.
            this.newName = invalidCharsMatcher.replaceAll("_");
            result = RenameThreadResult.REPLACED_INVALID_CHARS;
        }

        ConnectionHandle<MessageStoreClient> connection = null;

        try {
            connection = EvernoteService.getSessionForAccount(session).getMessageStoreSyncConnection();
            connection.getClient().renameThread(session.getAccountInfo().getAuthToken(), this.threadId, this.newName);
        } catch (Exception e) {
            LOG.error("Failed to rename thread", e);
            this.failure = e;
            // Only a bad-format error on the threadName parameter counts as an invalid name. A
            // transport error is reported as no network only if the network is found down when
            // checked again here.
            if (e instanceof ParameterException && ((ParameterException) e).getErrorCode() == ErrorCode.BAD_DATA_FORMAT
                    && "threadName".equals(((ParameterException) e).getParameter())) {
                result = RenameThreadResult.ERROR_INVALID_NAME;
            } else if (e instanceof TException && NetworkUtils.isNetworkUnavailable(Evernote.getAppContext())) {
                result = RenameThreadResult.ERROR_NO_NETWORK;
            } else {
                result = RenameThreadResult.ERROR_UNKNOWN;
            }
        } finally {
            if (connection != null) {
                connection.release();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(RenameThreadAsyncTask.RenameThreadResult result) {
        if (this.callback == null) {
            return;
        }
        this.callback.onResult(this.failure, result);
    }

    public enum RenameThreadResult {
        SUCCESS, REPLACED_INVALID_CHARS, ERROR_NOT_LOGGED_IN, ERROR_INVALID_NAME, ERROR_NO_NETWORK, ERROR_INVALID_THREAD, ERROR_UNKNOWN, ERROR_NO_NAME
    }
}

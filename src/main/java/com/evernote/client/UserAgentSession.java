/*
 * Session identical to its parent except that it replaces the user agent after construction.
 */
package com.evernote.client;

import com.evernote.thrift.TException;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import app.gate.UserAgentInterceptor;

public class UserAgentSession extends EvernoteSession {

    /**
     * All arguments go to the parent constructor unchanged.
     */
    public UserAgentSession(String authToken, Account info, String noteStoreUrl, String webPrefixUrl, String utilityUrl, String userStoreUrl) throws TException, VersionChecker.UnsupportedClientVersionException, ParameterException, NoteSpec, IdentifierException {
        super(authToken, info, noteStoreUrl, webPrefixUrl, utilityUrl, userStoreUrl);

        // Use the user agent of the Skitch app
        mUserAgent = UserAgentInterceptor.getUserAgent("Skitch");
    }

}

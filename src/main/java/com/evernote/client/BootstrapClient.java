package com.evernote.client;

import app.api.BootstrapInfo;
import app.api.IdentityResponse;
import app.api.UserStoreClient;
import app.api.UsernameOpenIdLogin;

import com.evernote.android.edam.EdamClientFactory;
import com.evernote.util.Global;

import io.reactivex.Single;

import java.io.File;

/**
 * Asks a bootstrap server (the user store of a service) which service profiles it offers, in the
 * language given.
 */
public class BootstrapClient {

    private final String serverUrl;
    private final String locale;

    public BootstrapClient(String serverUrl, String locale) {
        this.serverUrl = serverUrl;
        this.locale = locale;
    }

    public BootstrapResponse getBootstrapResponse() throws Exception {
        UserStoreClient userStore = EdamClientFactory.userStoreClient(serverUrl, new File(Global.file().getTypeFile(0)));
        return new BootstrapResponse(serverUrl, userStore.getBootstrapInfo(locale));
    }

    /** A bootstrap server's answer: the profiles it offers, and where it is. */
    public static class BootstrapResponse {
        private final String serverUrl;
        private final BootstrapInfo bootstrapInfo;

        public BootstrapResponse(String serverUrl, BootstrapInfo bootstrapInfo) {
            this.serverUrl = serverUrl;
            this.bootstrapInfo = bootstrapInfo;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public BootstrapInfo getBootstrapInfo() {
            return bootstrapInfo;
        }

        /** How the server knows a sign-in name: whether it exists, and how it signs in. */
        public Single<IdentityResponse> lookupIdentity(String username) {
            return Single.fromCallable(() -> {
                UsernameOpenIdLogin identity = new UsernameOpenIdLogin();
                identity.setUsernameOrEmail(username);
                return EdamClientFactory.userStoreClient(serverUrl, new File(Global.file().getTypeFile(0)))
                        .getLoginInfo(identity);
            });
        }
    }
}

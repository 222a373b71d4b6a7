/*
 * Drives the connected-accounts settings page in a WebView and swaps the web OAuth pages for
 * native Google sign-in. Each navigation passes through shouldOverrideUrlLoading. While the
 * fragment's oauthInProgress flag is set, every page loads normally. Otherwise the OAuth v2
 * endpoint opens a sign-in activity, other OAuth pages fetch an auth response and then reload the
 * fragment's OpenID page, and a return to the connected services action is only tracked. The
 * fragment owns all shared state: its progress view, API client, handler and WebView.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.view.a_2;
import com.google.android.gms.auth.api.Auth;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.note.composer.NoteComposerUtils;
import signin.SignInService;
import signinimpl.SignInServiceImpl;
import signinimpl.SignOutHelper;

import java.util.Objects;
import com.google.android.gms.common.api.GoogleApiClient;

class ConnectedAccountsWebViewClient extends WebViewRenderClient {

    final ConnectedAccountsPreferenceFragment accountsFragment;

    ConnectedAccountsWebViewClient(ConnectedAccountsPreferenceFragment connectedAccountsPreferenceFragment) {
        this.accountsFragment = connectedAccountsPreferenceFragment;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        // The progress view stays visible while OAuth is in progress. It is set to GONE only
        // when a page finishes with no OAuth pending.
        if (!this.accountsFragment.oauthInProgress) {
            this.accountsFragment.progressView.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are only logged; nothing is retried or shown to the user from here.
        WebViewRenderClient.log.logError("onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl, null);
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        a_2.logDebugWithValue("shouldOverrideUrlLoading: ", url, WebViewRenderClient.log, null);
        // Returning false lets the WebView load the URL itself, so while OAuth is pending none of
        // the branches below run.
        if (this.accountsFragment.oauthInProgress) {
            return false;
        }
        if (url != null) {
            // The v2 check must stay ahead of the shorter OAuth prefix test. A v2 address also
            // starts with that prefix, so it would otherwise take the auth-response branch.
            if (url.startsWith("https://accounts.google.com/o/oauth2/v2")) {
                AnalyticsTracker.trackEventWithExtra("settings", "openid", "google_openid_on", null);
                // Without an API client there is nothing to sign in with, so the WebView is left
                // to load the web page.
                if (this.accountsFragment.getApiClient() == null) {
                    return false;
                }
                // Any earlier Google session is signed out first. A failure is logged and the
                // sign-in intent is still launched.
                try {
                    SignInService signInService = Auth.GoogleSignInApi;
                    GoogleApiClient apiClient = this.accountsFragment.apiClient;
                    Objects.requireNonNull((SignInServiceImpl) signInService);
                    SignOutHelper.signOut(apiClient, apiClient.getContext(), false);
                } catch (Exception e) {
                    WebViewRenderClient.log.logError("Unable to sign out of Google API Client but its not mission-critical.", e);
                }
                Intent intent = ((SignInServiceImpl) Auth.GoogleSignInApi).getSignInIntent(this.accountsFragment.getApiClient());
                // The result returns to the fragment's onActivityResult under request code 500.
                // Returning true stops the WebView from loading the OAuth page.
                this.accountsFragment.startActivityForResult(intent, 500);
                return true;
            } else if (url.startsWith("https://accounts.google.com/o/oauth2")) {
                ConnectedAccountsPreferenceFragment connectedAccountsPreferenceFragment = this.accountsFragment;
                // The response is handled by posting to the fragment's handler, so the WebView is
                // touched on that handler's thread. With a token the OpenID page is reloaded;
                // without one the failure goes to handleFailedResponse.
                NoteComposerUtils.fetchAuthResponse(connectedAccountsPreferenceFragment.context, connectedAccountsPreferenceFragment.account, true, true, new NoteComposerUtils.AuthCallback() {

                    @Override // com.evernote.note.composer.NoteComposerUtils.AuthCallback
                    public void onResult(final NoteComposerUtils.AuthResponse response) {
                        try {
                            ConnectedAccountsWebViewClient.this.accountsFragment.handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (response.token != null) {
                                        ConnectedAccountsWebViewClient.this.accountsFragment.webView.loadUrl(ConnectedAccountsWebViewClient.this.accountsFragment.getOpenIdUrl());
                                    } else {
                                        NoteComposerUtils.handleFailedResponse(response);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            WebViewRenderClient.log.logError("Error handling response", null);
                        }
                    }

                    @Override // com.evernote.note.composer.NoteComposerUtils.AuthCallback
                    public String getSource() {
                        return "settings";
                    }
                });
                return true;
            } else if (url.endsWith("ConnectedServices.action")) {
                AnalyticsTracker.trackEventWithExtra("settings", "openid", "google_openid_off", null);
            }
        }
        return false;
    }
}

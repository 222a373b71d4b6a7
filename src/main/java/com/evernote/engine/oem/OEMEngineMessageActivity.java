/*
 * Shows a server-supplied HTML message in a WebView and reports what the user does with it.
 * onCreate reads the parcelled OEMResponse from the launching intent and finishes at once if it is
 * missing or its JSON failed to parse. Otherwise it routes every link the page follows to
 * handleUrlLoading and loads the HTML only after the auth cookie for the account is set. Events
 * "_shown", "_clicked" and "_dismissed" go to OEMEngine keyed by the message id, while onStart and
 * onStop toggle the engine's showing flag for that id.
 */
package com.evernote.engine.oem;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.ui.BaseWebViewClient;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.UrlUtil;
import com.evernote.util.WebViewHelper;
import com.obnevio.lightnote.R;

import app.log.AppLogger;
import deeplink.DeepLinkHelper;
import deeplink.UrlHandler;
import io.reactivex.functions.Action;

public class OEMEngineMessageActivity extends BetterFragmentActivity
{

    protected static final AppLogger log = AppLogger.forClass(OEMEngineMessageActivity.class);

    /**
     * Read once at class load and used only to gate debug logging inside the cookie callback.
     */
    protected static final boolean internalBuild = AppComponents.features().isInternalBuild();

    /**
     * Stays null when onCreate finishes early, which is why onStart and onStop check it before
     * use.
     */
    protected OEMResponse oemResponse;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.oem_engine_message_activity);

        oemResponse = getIntent().getParcelableExtra("EXTRA_OEM_RESPONSE");
        // A failed parse leaves the html and message id unset, so there is nothing worth
        // displaying or reporting.
        if(oemResponse == null || !oemResponse.isConstructedWithoutError()){
            log.logError("onCreate - oemResponse is null or not okay; finishing activity now", null);
            finish();
            return;
        }

        webView = findViewById(R.id.oem_engine_message_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Both branches end in handleUrlLoading; internal builds only add the helper's debug
        // logging around it.
        if(AppComponents.features().isInternalBuild()){
            WebViewHelper.enableDebugLogging(webView, "OEMEngineMessageActivity", new WebViewHelper.UrlOverrideCallback() {
                @Override
                public boolean overrideUrl(WebView view, String url) {
                    return handleUrlLoading(url);
                }
            });
        } else {
            webView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleUrlLoading(url);
                }
            });
        }

        // The HTML is loaded inside the completion action, so the page's first requests already
        // carry the account's auth cookie.
        AppComponents.cookieUtil().setAuthCookie("OEMEngineMessageActivity", null, getAccount()).subscribe(new Action() {
            @Override
            public void run() throws Exception {

                if(internalBuild){
                    log.logDebug("onCreate - isAuthCookieSet = " + AppComponents.cookieUtil().isAuthCookieSet(getAccount()), null);
                }
                // Loading against the engine's base URL lets relative links and cookies in the
                // HTML resolve against that origin.
                webView.loadDataWithBaseURL(OEMEngine.getInstance().getBaseUrl(), oemResponse.getHtml(), "text/html", "UTF-8", null);
            }
        });

        // Only send the "_shown" event if it's the first creation time to prevent duplications for re-created activities
        if(savedInstanceState == null) {
            OEMEngine.getInstance().reportEvent(oemResponse.getMessageId(), "_shown");
        }

    }

    /**
     * Given a URL, handle appropriately via the URL handler. If the URL was not handled or carries the
     * "close" query param, the activity is finished.
     * @param url URL to handle
     * @return Always true
     */
    protected boolean handleUrlLoading(@NonNull final String url){

        log.logDebug("overrideUrlLoading - url  = " + url, null);

        // Every intercepted navigation counts as a click, including one that only closes the
        // message.
        OEMEngine.getInstance().reportEvent(oemResponse.getMessageId(), "_clicked");

        int defaultFlags = DeepLinkHelper.NONE;

        // Strip out "close" query param if present
        String modifiedUrl = url;
        // The close flag is remembered before removal, so the handler never sees it but it still
        // decides below whether to finish.
        boolean urlContainsQueryParamClose = UrlUtil.urlContainsQueryParam(url, "close");
        if(urlContainsQueryParamClose){
            modifiedUrl = UrlUtil.removeQueryParamsFromUrl(url, "close");
        }

        boolean handled = UrlHandler.handleUrl(this, modifiedUrl, getAccount(), 3, log);
        log.logDebug("overrideUrlLoading - handled = " + handled + "; urlContainsCloseCommand = " + urlContainsQueryParamClose, null);

        // If the url was handled and no close was requested, keep the activity open
        if(handled && !urlContainsQueryParamClose){
            return true;
        }

        // Reached when the handler rejected the URL or close was present, for example handled with
        // close or unhandled without it. Returning true either way stops the WebView from
        // navigating itself.
        finish();
        return true;

    }

    @Override
    public String getGAName() {
        return "OEMEngineMessageActivity";
    }

    @Override
    public boolean isPinLockable(){
        // This message screen is exempt from the pin lock.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(oemResponse != null) {
            // The message counts as showing only between onStart and onStop, so the flag clears
            // whenever the screen is hidden.
            OEMEngine.getInstance().setMessageShowing(oemResponse.getMessageId(), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(oemResponse != null) {
            OEMEngine.getInstance().setMessageShowing(oemResponse.getMessageId(), false);
        }
    }

    @Override
    public void onBackPressed() {
        // Reported before super, whose default handling finishes the activity.
        OEMEngine.getInstance().reportEvent(oemResponse.getMessageId(), "_dismissed");
        super.onBackPressed();
    }

}

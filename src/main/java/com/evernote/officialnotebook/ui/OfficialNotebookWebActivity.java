/*
 * Hosts a service web page in a WebView for the signed-in account and links it to native code.
 * onCreate checks that the intent URL is valid and on the account's service host, sets an auth
 * cookie and a JavaScript bridge named officialNotebook, and then loads the page. The helper
 * listener and client classes call back into the package-private fields and methods. Native code
 * talks to the page by posting javascript: URLs. A save runs through the PublicNoteComposer held
 * in saveTask: saveNote creates it, sendResources and addResource feed it, and notifySaveResult
 * reports the outcome to the page.
 */
package com.evernote.officialnotebook.ui;

import app.gate.UserAgentInterceptor;
import app.publish.PublicNoteComposer;
import app.share.ShareManager;
import bridge.JsBridge;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

/**
 * 官方笔记本页
 */
public class OfficialNotebookWebActivity extends LockableActivity implements PublicNoteComposer.DraftListener {

    /**
     * Intent data string, loaded only after it passes the URL and host checks in onCreate.
     */
    String url;

    WebView webView;
    ImageView closeButton;
    private ImageView shareButton;
    private TextView titleView;
    private RelativeLayout errorContainer;
    private TextView refreshView;

    /**
     * Static, so it spans instances: finish() sets it and onDestroy clears it, and while it is set
     * any newly created instance finishes at once in onCreate.
     */
    private static boolean finishing = false;

    /**
     * Set by OfficialWebViewClient when the main frame fails to load; while it is true, a finished
     * page does not swap the error container back for the WebView.
     */
    boolean loadError;

    private JsBridge jsBridge = new JsBridge(this);

    /**
     * Created by saveNote; until then sendResources, addResource and cancelSave leave it alone.
     */
    private PublicNoteComposer saveTask;

    public static final int defaultValue = 0;

    @Override
    public void finish() {
        finishing = true;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Another instance has called finish() and is not yet destroyed, so this one closes
        // without building its UI and webView stays null.
        if (finishing) {
            finish();
            return;
        }
        setContentView(R.layout.official_notebook_web_activity);
        closeButton = findViewById(R.id.iv_close);
        shareButton = findViewById(R.id.iv_share);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.web_view);
        errorContainer = findViewById(R.id.rl_error_container);
        refreshView = findViewById(R.id.tv_refresh);
        closeButton.setOnClickListener(new CloseClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        url = getIntent().getDataString();
        // Rejects malformed URLs and any host other than the account's service host before the
        // cookie is set or the bridge is added; the activity only logs the URL and closes.
        if (!URLUtil.isValidUrl(url) || !isServiceHost(url)) {
            LOGGER.error("OfficialNotebookWebActivity::invalid url: " + url, null);
            finish();
            return;
        }

        updateTitle();

        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // Sends the account's auth token as a cookie on the service URL, so page requests carry
        // the signed-in session.
        mCookieManager.setCookie(getAccount().info().getServiceUrl(), "auth=" + getAccount().info().getAuthToken());

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setTextZoom(100);

        webSettings.setJavaScriptEnabled(true);//必须允许JS执行才能用App与H5的交互

        // Always fetches from the network and skips the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setUserAgentString(UserAgentInterceptor.buildUserAgent());

        // The page reaches jsBridge as window.officialNotebook; the javascript: URLs posted in
        // this class pass page data back through that same name.
        webView.addJavascriptInterface(jsBridge, "officialNotebook");

        // WebView remote debugging is turned on only when Evernote.needsMigrationCheck() returns
        // false.
        if (!Evernote.needsMigrationCheck()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new OfficialWebViewClient(this));
        webView.setWebChromeClient(new TitleChromeClient(this));

        // Starts with the WebView shown and the error container hidden; OfficialWebViewClient
        // reverses this on a main-frame error.
        showWebView(true);
        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        finishing = false;
        // webView is null here when onCreate returned at the finishing check.
        if (webView != null) {
            webView.stopLoading();
            webView.clearView();
            webView.destroy();
        }
        // Detach the decor view's children before the activity is destroyed
        try {
            ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        } catch (Exception e) {
            // A failure here is only logged, so super.onDestroy() still runs.
            LOGGER.warn("onDestroy - exception thrown trying to remove all views on decor view: ", e);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the activity only when no history is left;
        // goBackOrFinish applies the same rule to the close icon.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private boolean isServiceHost(String target) {
        String targetHost = Uri.parse(target).getHost();
        String serviceHost = Uri.parse(getAccount().info().getServiceUrl()).getHost();
        return targetHost != null && targetHost.equalsIgnoreCase(serviceHost);
    }

    void showWebView(boolean show) {
        // The error container and the WebView are always set to opposite states.
        errorContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        webView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void updateTitle() {
        if (webView != null && titleView != null) {
            if (TextHighlightUtil.isEmpty("")) {
                String title = webView.getTitle();
                // A missing title, or one beginning with http such as a raw URL, shows as blank.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    titleView.setText(webView.getTitle());
                } else {
                    titleView.setText("");
                }
            } else {
                titleView.setText("");
            }
        }
    }

    public void setCloseIcon() {
        if (closeButton == null) {
            return;
        }
        // Posting to the button's queue runs the change on the UI thread, whichever thread calls
        // this method.
        closeButton.post(new CloseIconRunnable(this));

    }

    public void setShareVisible(boolean isVisible) {
        if (shareButton == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the button's space in the title bar, so the layout does
        // not shift.
        final int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        shareButton.post(new Runnable() {
            @Override
            public void run() {
                shareButton.setVisibility(visibility);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result's data intent, which may be null, goes on to ShareManager.
        ShareManager.getInstance().onNewIntent(data);
    }

    public void showShareDialog(ShareInfo shareInfo) {
        // A share without a target URL is refused: the user sees a processing toast and no dialog
        // opens.
        if (TextHighlightUtil.isEmpty(shareInfo.targetUrl)) {
            ToastUtils.showToast(R.string.processing_share);
            LOGGER.error("OfficialNotebookWebActivity, showShareDialog()::shareInfo is null.", null);
            return;
        }
        if (!TextHighlightUtil.isEmpty(shareInfo.summary) && shareInfo.summary.length() > 200) {
            // Summaries over 200 characters are cut to their first 200, so a 250-character summary
            // keeps 200; an empty or null summary then gets a fixed placeholder text.
            shareInfo.summary = shareInfo.summary.substring(0, 200);
        }
        if (TextHighlightUtil.isEmpty(shareInfo.summary)) {
            shareInfo.summary = "点击查看更多";
        }

        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        // 隐藏分享到主页、分享到图片、停止分享、举报
        int[] hideIds = new int[]{
                R.id.share_to_homepage_layout,
                R.id.dialog_share_image,
                R.id.dialog_share_stop,
                R.id.dialog_share_report
        };
        // Four share options are hidden through the dialog's arguments: homepage, image, stop and
        // report.
        args.putIntArray("extra_hide_view_ids", hideIds);
        args.putBoolean("EXRTA_SHARE_WEIBO_INVOKE", false);
        if (!TextUtils.isEmpty("")) {
            args.putString("EXRTA_NOTE_GUID", "");
        }
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "ShareDialogFragment");
    }

    public void notifySaveResult(final int saveResult) {
        // Removes dialog 830, the same id the saving dialog's cancel listener removes, before
        // reporting to the page.
        betterRemoveDialog(830);
        if (webView == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                // %d inserts the integer, so a result of 1 runs javascript:setSaveNoteResult(1) in
                // the page.
                webView.loadUrl(String.format("javascript:setSaveNoteResult(%d)", saveResult));
            }
        });
    }

    public void sendResources(int resourceNum) {
        // With no save started the count is dropped, but the page is still asked for each
        // resource.
        if (saveTask != null) {

            saveTask.setResourceCount(resourceNum);
        }
        if (webView != null) {
            // Posts one request per index from 0 to resourceNum - 1: a count of 3 asks the page
            // for resources 0, 1 and 2, and a count of zero or less asks for none. Each request
            // hands the result of getNoteResource to the officialNotebook bridge.
            for (int i = 0; i < resourceNum; i++) {
                final int finalI = i;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(String.format("javascript:officialNotebook.setNoteResource(getNoteResource(%d))", finalI));
                    }
                });
            }
        }
    }

    public void saveNote(NoteInfo noteInfo) {
        // Each call replaces saveTask with a new composer, so later counts, resources and cancels
        // go to the newest save; this activity is its draft listener.
        saveTask = new PublicNoteComposer();
        saveTask.startCreate(noteInfo.title, noteInfo.notebookGuid, noteInfo.enml, this);
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Asks the page for its resource count, which comes back through the
                    // officialNotebook bridge.
                    webView.loadUrl("javascript:officialNotebook.setNoteResourceAmount(getNoteResourceAmount())");
                }
            });
        }
    }

    static void goBackOrFinish(OfficialNotebookWebActivity activity) {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }

    /**
     * Static helper for the saving dialog's cancel listener; it does nothing before any save has
     * started.
     */
    static void cancelSave(OfficialNotebookWebActivity activity) {
        if (activity.saveTask != null) {
            activity.saveTask.cancelCreateNote();
        }
    }

    public void addResource(Resource resource) {
        if (saveTask != null) {
            saveTask.onResourceDownloaded(resource);
        }
    }

    @Override
    protected Dialog buildDialog(int id) {
        // Every dialog id yields a SavingDialog; its cancel button cancels the current save and
        // removes dialog 830.
        final SavingDialog savingDialog = new SavingDialog(this);
        savingDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSave(OfficialNotebookWebActivity.this);
                betterRemoveDialog(830);
            }
        });
        return savingDialog;
    }
}

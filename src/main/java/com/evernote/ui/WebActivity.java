/*
 * Hosts an in-app web page in a WebView and connects it to the signed-in account, billing, sync,
 * sharing and account-authenticator flows. Static factory methods add the target URI to a shared
 * whitelist and build the launch intent. onCreate rejects any URI that is neither whitelisted nor
 * on a trusted host, clears cookies, and loads through the first branch whose URL test matches,
 * sometimes after attaching an auth token by cookie or a setAuthToken redirect. While the page
 * runs, the WebViewClient intercepts special URLs to finish, sync or start other activities, and
 * the JavaScript bridges let the page read account data, save images, share and change the title
 * bar. Results return through onActivityResult by request code, and finish() answers any pending
 * authenticator request.
 */
package com.evernote.ui;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.analytics.AnalyticsField;
import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;
import com.evernote.util.AccountHelper;
import auth.AuthenticatorHelper;
import buildinfo.BuildInfo;
import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.InternalSKUs;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MissingAccountInfoException;
import com.evernote.client.SyncService;
import com.evernote.client.VersionChecker;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.constants.AppConstants;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.share.ActivityShareDialog;
import com.evernote.share.PromotionShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.thrift.TException;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.BundleUtils;
import com.evernote.util.DiagnosticsReport;
import com.obnevio.lightnote.util.DisplayUtil;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.UrlUtil;
import com.evernote.util.ViewUtil;
import com.google.gson.Gson;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.membership.LightUserInfoManager;
import com.obnevio.lightnote.ui.MemoMainActivity;
import deeplink.DeepLinkHelper;
import app.log.AppLogger;
import app.note.ContactType;
import model.ContextAccessType;
import model.ContextContentType;
import app.note.ServiceLevel;
import app.gate.UserAgentInterceptor;
import io.reactivex.functions.Action;
import app.recipients.SuggestionSourceType;
import share.ShareTarget;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pin-lockable activity that also handles clicks on the share panel's buttons; isPinLockable turns
 * the lock off for pages that set pinLockSuppressed.
 */
public class WebActivity extends LockableActivity implements View.OnClickListener {

    protected static final AppLogger log = AppLogger.forClass(WebActivity.class);

    /**
     * Set by the support-page and two-factor branches of onCreate; isPinLockable returns its
     * inverse, so once this is true the activity is not pin locked.
     */
    private boolean pinLockSuppressed = false;

    /**
     * Set when an upgrade URL is opened; onStop consumes it once to add a pin-lock grace period,
     * then clears it.
     */
    private boolean purchaseMade = false;

    /**
     * Pending answer for the page's file input; the WebView waits for each chooser request to be
     * answered with URIs or with null, and the field is cleared after answering so a used callback
     * is not called again.
     */
    private ValueCallback<Uri[]> filePathCallback;

    //-------用于webview和native右上角按钮相关
    private EvernoteTextView titleView;

    /**
     * Header action view: it shows the save-or-share label when sharing is enabled, otherwise its
     * click syncs and finishes. Null when no header is shown.
     */
    private EvernoteTextView rightView;

    private RelativeLayout errorContainer;
    private ImageView errorImage;
    /**
     * URL of the clipped page from the launch intent; a notebook-picker result (request 1) is only
     * acted on when this is set.
     */
    protected String clipUrl;

    /**
     * Null after onDestroy; asynchronous callbacks check it before loading.
     */
    protected WebView webView;
    protected ProgressBar progressBar;
    /**
     * Process-wide set of URIs approved by the factory methods; onCreate accepts a URI only on
     * exact equality with an entry, so a URI that differs in any query parameter does not match.
     * Saved and restored with instance state.
     */
    private static Set<Uri> whitelistUris = new HashSet<Uri>();

    /**
     * Web billing item codes, index for index with InternalSKUs.PLUS_SKUS, and premiumItemCodes
     * likewise for PREMIUM_SKUS; both are filled once by the static initializer below.
     */
    public static final String[] plusItemCodes = new String[InternalSKUs.PLUS_SKUS.length];
    public static final String[] premiumItemCodes = new String[InternalSKUs.PREMIUM_SKUS.length];

    /**
     * Prefixes that shouldOverrideUrlLoading treats as upgrade success; they are tested before the
     * generic native-scheme branch, which would otherwise also catch them.
     */
    private static final String[] nativeUrlPrefixes = new String[] { "native://backgroundSync", "native://sync/checkout" };

    /**
     * Path fragments matched with contains, so they match anywhere in a URL, including its query.
     */
    private static final String[] activationPaths = new String[] { "/Activate.action", "/MultitierActivate.action" };

    static {
        for(int i = 0; i < InternalSKUs.PLUS_SKUS.length; i++) {
            plusItemCodes[i] = BillingUtil.getWebBillingItemCode(InternalSKUs.PLUS_SKUS[i]);
        }

        for(int i = 0; i < InternalSKUs.PREMIUM_SKUS.length; i++) {
            premiumItemCodes[i] = BillingUtil.getWebBillingItemCode(InternalSKUs.PREMIUM_SKUS[i]);
        }
    }

    /**
     * Label from EXTRA_PROMO_LABEL, reported together with the close status when the header is
     * shown.
     */
    protected String promoLabel;

    /**
     * Set from the launch context extras: isProfile marks a person profile page,
     * directLinkEmbeddedView an embedded direct-link view; both change URL routing, menus and link
     * handling.
     */
    protected boolean isProfile;
    protected boolean directLinkEmbeddedView;

    /**
     * Guards destroyed against the WebView callbacks: onDestroy sets the flag inside this lock,
     * and the page-finished and error callbacks check it inside the same lock before touching
     * views.
     */
    protected final Object pageLock = new Object();
    protected boolean destroyed = false;
    protected boolean showHeader = false;

    /**
     * Main-thread handler created with the activity; background threads post here so WebView loads
     * and dialogs run on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Shown by showUpgradeProgress and dismissed by postWebPurchaseCallback.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public int getOptionMenuResId() {
        return 0;
    }

    /**
     * Shows a cancelable indeterminate dialog, then runs UpgradeSuccessRunnable on a new thread
     * rather than the UI thread; the dialog stays up until postWebPurchaseCallback dismisses it or
     * the user cancels it.
     */
    protected void showUpgradeProgress() {
        log.logInfo("upgradeSuccessCallback - called", null);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();

        new Thread(new UpgradeSuccessRunnable(this)).start();
    }

    @Override
    protected Dialog buildDialog(int id) {
        return onCreateDialog(id);
    }

    /**
     * Fraction of the bar already filled when a load starts; onCreate sets 0.1, onProgressChanged
     * rescales page progress into the remaining part and resets this to 0 when progress reaches
     * 100.
     */
    protected float progressFraction = 0;

    /**
     * Assigned in onCreate; finish() reads it.
     */
    private AuthenticatorHelper authenticatorHelper = null;

    /**
     * Result for the account-authenticator request, set only by the OAuth success branch through
     * setAccountAuthenticatorResult; if it is still null at finish, the request is answered as
     * canceled.
     */
    private Bundle authResult = null;

    /**
     * Scheme that marks the OAuth callback; read from the launch intent only in the oauth branch
     * of onCreate, otherwise null, so the callback test never matches.
     */
    protected String authCallbackScheme = null;

    /**
     * Read from EXTRA_WORK_ORDER; it only chooses between the two customer-support branches.
     */
    private boolean workOrder = false;

    protected void leaveAndFinish() {
        if(pendingAction != 0) {
            if(getAccount().getInfo() != null){
                if(pendingAction == 2) {
                    SyncService.startSyncService(
                            WebActivity.this,
                            new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP),
                            "EmailVerify");
                } else if(pendingAction == 1) {
                    finish();
                    return;
                }

                startActivity(new Intent(this, HomeActivity.class));
            }
        }

        // Reports closeStatus, which the page sets through PromotionBridge.putActivityStatus,
        // together with the promo label; closeStatus is null if the page never set it.
        if(showHeader){
            AnalyticsTracker.trackEventWithParams("perk_detail",
                    closeStatus, this.promoLabel, null);
        }

        finish();
    }

    /**
     * Exits that call finish pass through here: a pending authenticator request is answered with
     * authResult or, when that is null, as canceled, and the shared helper is reset so the same
     * request is not answered twice.
     */
    @Override
    public void finish() {
        if ( authenticatorHelper.isRequested() ) {
            if ( authResult != null ) {
                authenticatorHelper.finishWithResult(authResult);
            } else {
                authenticatorHelper.finishWithError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            authenticatorHelper.reset();
        }
        super.finish();
    }

    /**
     * Only its class name is used, as part of the sync reason after a web activation.
     */
    private class ActivationUpgradeSync {
    }

    /**
     * Loads an upgrade url once the cookies are synced.
     */
    private class UpgradeUrlLoader implements Runnable {

        private final String url;

        UpgradeUrlLoader(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // run() executes on a background thread, so the load is posted to the main-thread
            // handler and skipped if the activity is finishing by then.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    loadUrlAfterCookieSync(url);
                }
            });
        }
    }

    /**
     * Loads url only after the account cookies have been synced, so the request carries them; the
     * completion can arrive after onDestroy, hence the destroyed and null checks.
     */
    private void loadUrlAfterCookieSync(final String url) {
        Global.cookieUtil().syncCookies("connected accounts pref", null, getAccount())
            .subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    if (!destroyed && webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });
    }

    /**
     * Starts an immediate sync for the activity's account and then finishes; each checked failure
     * from getting the session is only printed, so the activity finishes either way.
     */
    static void syncAndFinish(WebActivity webActivity) {
        try {
            SyncService.startSyncNow(EvernoteService.getSessionForAccount(webActivity.getAccount()));
        } catch (ParameterException e) {
            e.printStackTrace();
        } catch (NoteSpec e) {
            e.printStackTrace();
        } catch (TException e) {
            e.printStackTrace();
        } catch (IdentifierException e) {
            e.printStackTrace();
        } catch (VersionChecker.UnsupportedClientVersionException e) {
            e.printStackTrace();
        }
        webActivity.finish();
    }

    /**
     * Built once, for direct-link embedded views only; other launches get null. The chat icon
     * opens a message composer and the save view opens the notebook picker, except on profiles,
     * where save is hidden.
     */
    @Override
    @Deprecated
    public View getTitleCustomView() {
        if (directLinkEmbeddedView && customActionBarView == null) {
            customActionBarView = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.web_ab_custom_view, null);
            customActionBarView.findViewById(R.id.chat_icon)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWorkChat();
                        }
                    });
            View saveView = customActionBarView
                    .findViewById(R.id.save_view);
            if (isProfile) {
                customActionBarView.findViewById(R.id.save_view)
                        .setVisibility(View.GONE);
            } else {
                saveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNotebookPicker();
                    }
                });
            }
        }

        return customActionBarView;
    }

    @Override
    public String getTitleText() {
        return getTitle().toString();
    }

    /**
     * True when any activation fragment appears anywhere in path; for example
     * '/x/Activate.action?y=1' contains '/Activate.action'. Empty or null gives false.
     */
    protected static boolean matchesActivationPath(final String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        }

        for(String activationPath : activationPaths) {
            if(path.contains(activationPath)) {
                return true;
            }
        }

        return false;
    }

    protected static boolean startsWithNativePrefix(final String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }

        for(String nativeUrlPrefix : nativeUrlPrefixes) {
            if(url.startsWith(nativeUrlPrefix)) {
                return true;
            }
        }

        return false;
    }

    //支持html上传图片 回调
    private WebChromeClient chromeClient = new WebChromeClient() {
        // Maps page progress onto the part of the bar after progressFraction: with 0.1, p is 10
        // and a progress of 50 becomes 10 + 90 * 50 / 100 = 55, so the bar never drops below its
        // starting 10. Reaching 100 hides the bar and resets the fraction, so later loads show raw
        // progress.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                log.logDebug("onProgressChanged()"+newProgress, null);
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    progressFraction = 0;
                } else {
                    int p;
                    int progress = newProgress;
                    if (progressFraction > 0) {
                        p = (int) (progressFraction * 100);
                        progress = p + (100 - p) * progress / 100;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            } catch (Exception e) {
                log.logError("onProgressChanged", e);
            }
        }

        // Answers a page file input. A still-pending callback is cancelled first. When every
        // accept type contains 'image', which includes the case of no accept types, the in-app
        // album opens for one image (request 3); otherwise the system content picker opens
        // (request 2) if storage permission is held. Returning true tells the WebView the callback
        // will be answered later.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (WebActivity.this.filePathCallback != null) {
                clearFilePathCallback();
            }
            WebActivity.this.filePathCallback = filePathCallback;

            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            boolean allImage = true;
            for (String acceptType : acceptTypes) {
                if (!acceptType.contains("image")) {
                    allImage = false;
                    break;
                }
            }

            if (allImage) {
                Intent intent = new Intent(WebActivity.this, AlbumActivity.class);
                intent.putExtra("EXTRA_MAX_COUNT", 1);
                intent.putExtra("EXTRA_CHOOSE_IMG_ONLY", true);
                startActivityForResult(intent, 3);
            } else {
                // Without storage permission the permission is requested and the callback
                // cancelled at once, so the page gets no file and must ask again after permission
                // is granted.
                if (PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    // An empty accept list leaves the picker open to every type, as set by setType
                    // above.
                    if (acceptTypes.length != 0) {
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes);
                    }
                    Intent chooserIntent = Intent.createChooser(intent, activity.getResources().getString(R.string.select_a_file_from));
                    // If no activity can show the chooser, the callback is cancelled so the page
                    // is not left waiting.
                    try {
                        startActivityForResult(chooserIntent, 2);
                    } catch (Exception e) {
                        clearFilePathCallback();
                    }
                } else {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE);
                    clearFilePathCallback();
                }
            }
            return true;
        }
    };

    /**
     * Tells the page that no file was chosen and drops the callback; callers check that a callback
     * is pending first, since it is dereferenced without a null check.
     */
    private void clearFilePathCallback() {
        filePathCallback.onReceiveValue(null);
        filePathCallback = null;
    }

    /**
     * Only changes a header title that is currently visible, so after TitleBarBridge.hideTitle
     * later updates do nothing until showTitle runs.
     */
    public void updateTitle(String title) {
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            titleView.setText(title);
        }
    }

    private LinearLayout customActionBarView;

    /**
     * Set by onCreate to 1 for the change-email page and 2 for email verification, 0 otherwise;
     * leaveAndFinish acts on it.
     */
    private int pendingAction;

    /**
     * Request codes: 1 notebook picker, 2 system file picker, 3 album picker, 34215 upgrade
     * confirmation. Cases 2 and 3 hand the first chosen URI to the page's pending callback, or
     * null when the picker was cancelled or returned nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Saving runs on a new thread and needs a clip URL, an OK result and the picked
                // notebook extras.
                if (clipUrl != null && resultCode == RESULT_OK && data != null) {
                    String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
                    String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    boolean isLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);

                    new Thread(new SaveArticleRunnable(this, isLinkedNb,
                            nbGuid, notebookTitle)).start();
                }
                break;

            // The upgrade confirmation started by postWebPurchaseCallback: its result becomes this
            // activity's result and the activity closes.
            case 34215:
                setResult(resultCode, data);
                finish();
                break;
            case 3:
                // With no pending callback the result is dropped; this early return, like the
                // others in cases 2 and 3, also skips super.onActivityResult.
                if (filePathCallback == null) {
                    return;
                }
                if (data == null) {
                    clearFilePathCallback();
                    return;
                }
                //多选时返回多个
                ArrayList<AlbumFile> selectedImages = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                if (selectedImages == null || selectedImages.size() == 0 || filePathCallback == null) {
                    clearFilePathCallback();
                    return;
                }
                // Only the first selection is used, since the album was opened with a limit of
                // one; its path string is parsed as the URI.
                String path = selectedImages.get(0).getPath();
                filePathCallback.onReceiveValue(new Uri[]{Uri.parse(path)});
                filePathCallback = null;

                break;
            case 2:
                if (filePathCallback == null) {
                    return;
                }
                if (data == null) {
                    clearFilePathCallback();
                    return;
                }
                List<BundleUtils.SelectedFile> files = BundleUtils.getSelectedFiles(data);
                if (files.size() == 0) {
                    clearFilePathCallback();
                    return;
                }
                // Only the first file is passed on, although the picker allowed multiple
                // selection.
                filePathCallback.onReceiveValue(new Uri[]{files.get(0).uri});
                filePathCallback = null;

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The toolbar home icon steps back through web history first; at the first page it leaves
     * through leaveAndFinish, while the system back key in onBackPressed falls back to the default
     * back handling.
     */
    @Override
    public void onActionBarHomeIconClicked() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            leaveAndFinish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The save and work-chat items run the same actions as the custom title view's buttons.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.save:
            openNotebookPicker();
            return true;

        case R.id.work_chat:
            openWorkChat();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }


    private ImageView closeIcon, backIcon;

    private View shareLayout;
    /**
     * Latest capture of the WebView taken for saving or sharing; each capture overwrites it.
     */
    private Bitmap pendingBitmap;

    /**
     * Builds the screen in stages: restores the whitelist, reads launch extras, sets up the
     * optional header, resolves and checks the URI, resets cookies, configures the WebView and its
     * clients, then loads through the first matching branch of a long URL chain; a title_extra is
     * applied last so it wins over branch titles.
     */
    @Override
    @TargetApi(19)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarUtils.setSystemBarColors(this, getResources().getColor(R.color.kollector_base_bg_color));

        // whitelistUris is static and empty in a new process, so entries saved by
        // onSaveInstanceState are added back before the URI check below.
        if (savedInstanceState != null) {
            ArrayList<Uri> uriList = savedInstanceState.getParcelableArrayList("SI_WHITELIST_URIS");
            if (uriList != null) {
                whitelistUris.addAll(uriList);
            }
        }

        activity = this;

        LayoutInflater layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.web_activity, null, false);

        final Intent intent = getIntent();
        // Zero means the extra is absent; only non-zero values are looked up, so isProfile and
        // directLinkEmbeddedView otherwise stay false.
        int temp = intent.getIntExtra("EXTRA_CONTEXT_CONTENT_TYPE", 0);
        workOrder = intent.getBooleanExtra("EXTRA_WORK_ORDER", false);
        if(temp != 0) {
            isProfile = ContextContentType.findByValue(temp) == ContextContentType.PROFILE_PERSON;
        }
        temp = intent.getIntExtra("EXTRA_CONTEXT_ACCESS_TYPE", 0);

        if(temp != 0) {
            directLinkEmbeddedView = ContextAccessType.findByValue(temp) == ContextAccessType.DIRECT_LINK_EMBEDDED_VIEW;
        }
        clipUrl = intent.getStringExtra("EXTRA_CONTEXT_CLIP_URL");

        setContentView(view);

        showHeader = intent.getBooleanExtra("EXTRA_SHOW_HEADER", false);
        promoLabel = intent.getStringExtra("EXTRA_PROMO_LABEL");
        errorContainer = (RelativeLayout) findViewById(R.id.web_view_error_container);
        errorImage = (ImageView) findViewById(R.id.web_view_error);

        // With sharing enabled the screen is locked to portrait and the save-or-share panel is
        // inflated but hidden; the action view shows it, and a tap on the panel itself hides it
        // again.
        boolean canShare = intent.getBooleanExtra("can_share_extra", false);
        if (showHeader) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.web_activity_header);
            relativeLayout.setVisibility(View.VISIBLE);
            titleView = (EvernoteTextView) findViewById(R.id.web_activity_title);
            rightView = (EvernoteTextView) findViewById(R.id.completed);
            if (canShare) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                rightView.setVisibility(View.VISIBLE);
                rightView.setText(R.string.save_or_share);
                ViewStub viewStub = (ViewStub) findViewById(R.id.share_layout_view_stub);
                shareLayout = viewStub.inflate();
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareLayout.setVisibility(View.GONE);
                    }
                });
                shareLayout.setVisibility(View.GONE);
                // Each of these buttons is handled by this activity's onClick(View).
                int[] ids = new int[]{
                        R.id.dialog_save_image,
                        R.id.dialog_share_wechat,
                        R.id.dialog_share_moment,
                        R.id.dialog_share_weibo,
                        R.id.dialog_share_qzone,
                        R.id.dialog_share_qq
                };
                for (int id : ids) {
                    findViewById(id).setOnClickListener(this);
                }
            }
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canShare) {
                        shareLayout.setVisibility(View.VISIBLE);
                        //分享的埋点
                        AnalyticsTracker.trackEventWithParams("YearEndSummary", "page_share", "", null);

                    } else {
                        syncAndFinish(WebActivity.this);
                    }
                }
            });

            closeIcon = (ImageView) findViewById(R.id.web_activity_close);
            backIcon = (ImageView) findViewById(R.id.web_activity_back);
            // Style 0, the default, shows a close icon that leaves through leaveAndFinish; any
            // other value shows a back icon that goes back in web history first.
            int leftStyle = intent.getIntExtra("EXTRA_LEFT_ICON_STYLE", 0);
            if (leftStyle == 0) {
                closeIcon.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.GONE);
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leaveAndFinish();
                    }
                });
            } else {
                closeIcon.setVisibility(View.GONE);
                backIcon.setVisibility(View.VISIBLE);
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }


        // The helper is shared; the response from the intent is stored before any finish() below,
        // because finish() reads the helper's state.
        authenticatorHelper = AuthenticatorHelper.getInstance();
        authenticatorHelper.setResponse(
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        if ( authenticatorHelper.isRequested() ) {
            authenticatorHelper.start();
        }

        // Without intent data, two launch actions build their URL from the account's service URL,
        // and with help disabled the first uses a fixed help article instead. With no data and no
        // matching action, uriString stays null and the activity finishes.
        String uriString = getIntent().getDataString();
        if (TextUtils.isEmpty(uriString)) {
            String action = getIntent().getAction();
            final AppAccountInfo info = getAccount().getInfo();
            if (action != null && info != null) {
                if (action.equals("com.obnevio.action.MOLESKINE_GETTING_STARTED")) {
                    if (info.isHelpEnabled()) {
                        uriString = info.getServiceUrl() + "/getting_started/moleskine/";
                    } else {
                        // We fall back to this url.
                        uriString = "https://help.acme.example/hc/articles/209126867?layout=tight";
                    }
                } else if (action.equals("com.obnevio.action.MOLESKINE_ORDER_NOW")) {
                    uriString = info.getServiceUrl() + "/moleskine/";
                }
            }
        }

        if (uriString == null) {
            finish();
            return;
        }

        // could be a URL, allow it to be http by default.
        try {
            if (!uriString.contains("http")) {
                uriString = "http://" + uriString;
            }
            final Uri uri = Uri.parse(uriString);
            boolean hostIsTrusted = whitelistUris.contains(uri) || AppConstants.isTrustedHost(uri.getHost());
            if (!hostIsTrusted) {
                log.logError("Untrusted Host: " + uri.getHost(), null);
                finish();
                return;
            }
        } catch (Exception e) {
            log.logError("Couldn't parse uri: " + uriString, e);
            finish();
            return;
        }

        //Cookie functions
        CookieSyncManager.createInstance(WebActivity.this);
        // All cookies are cleared on every launch, so pages start without earlier sessions and
        // each branch below must set any auth cookie it needs.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie(); // discard any old session data
        cookieManager.removeAllCookie();
        // For the two-factor help page the cookie value comes from the URL's own 'auth' query
        // parameter and is set for its scheme and host; other matching pages, or launches with
        // EXTRA_SET_COOKIE, get the account's auth token for the service URL when signed in.
        if (AppConstants.isTwoFactorHelpUrl(uriString)) {
            // pass the auth from the query string on as a cookie
            final Uri twoFactorUri = Uri.parse(uriString);
            cookieManager.setCookie(twoFactorUri.getScheme() + "://" + twoFactorUri.getHost(), "auth=" + twoFactorUri.getQueryParameter("auth"));
            CookieSyncManager.getInstance().sync();
        } else if (uriString != null && uriString.contains("app.acme.example/fx")
                || getIntent().getBooleanExtra("EXTRA_SET_COOKIE", false)) {
            cookieManager.setAcceptCookie(true);
            if (getAccount().isSignedIn()) {
                cookieManager.setCookie(getAccount().getInfo().getServiceUrl(), "auth=" + getAccount().getInfo().getAuthToken());
            }
        }

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar)findViewById(R.id.load_progress);
        // JavaScript and DOM storage are turned on so page scripts can run and reach the bridges
        // below, each exposed under the given name.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //端外接口
        webView.addJavascriptInterface(promotionBridge, "PromotionBridge");
        webView.addJavascriptInterface(new BindPhoneNumberBridge(), "BindPhoneNumberBridge");
        webView.addJavascriptInterface(new PersonalInfoBridge(), "PersonalInfoBridge");
        webView.addJavascriptInterface(new TitleBarBridge(), "OperateTitleBarBridge");
        webView.addJavascriptInterface(new CommonNativeActionBridge(), "commonNativeActionHandler");
        webView.addJavascriptInterface(new ImageSaveBridge(), "ETInviteOperation");
        webView.addJavascriptInterface(new GuideDownloadBridge(), "ETOpenGuideDownloadPage");

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.evaluateJavascript("enable();", null);

        // Normal launches use the shared app user agent; launches marked as ad or push, as
        // createAdIntent, createPushIntent and createUpgradeIntentWithOffer do, append an app,
        // locale and OS version suffix to the WebView default instead.
        if (!intent.getBooleanExtra("EXTRA_FROM_AD", false)
                && !intent.getBooleanExtra("EXTRA_FROM_XG_PUSH", false)) {
            webView.getSettings().setUserAgentString(UserAgentInterceptor.buildUserAgent());
        } else {
            WebSettings settings = webView.getSettings();
            String defaultUserAgent = WebSettings.getDefaultUserAgent(this);
            Context context = Evernote.getAppContext();
            String appAgent = "ACME Lightnote " + "Android" + " " + "New" + "/"
                    + BuildInfo.getInstance(context).getValue(BuildInfo.BuildField.REVISION);
            try {
                appAgent = appAgent + ".1656";
            } catch (Exception e) {
            }
            // With no default locale, en_US is written in its place.
            Locale locale = Locale.getDefault();
            String localeAgent = locale == null
                    ? appAgent + " (" + Locale.US + ");"
                    : appAgent + " (" + locale.toString() + "); ";
            settings.setUserAgentString(defaultUserAgent.concat(
                    localeAgent + "Android" + "/" + Build.VERSION.RELEASE + "; "));
        }

        // Opt-in fit to width: the page is laid out at its own viewport width, shown zoomed out to
        // the view, and zoom controls are enabled.
        if (intent.getBooleanExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", false)) {
            WebSettings settings = webView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
        }

        // Remote inspection of page contents is enabled only on builds that are not public.
        if (!Global.features().isPublicBuild()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // the query may carry an auth token, so it is left out of the log
        log.logInfo("uriString=" + Uri.parse(uriString).buildUpon().clearQuery().build(), null);
        webView.setWebViewClient(new WebViewRenderClient() {

            // The destroyed check runs under pageLock so the bar is not touched after onDestroy.
            // The header title follows the page title unless the intent asked to keep the caller's
            // title.
            @Override
            public void onPageFinished(WebView view, String url) {
                synchronized (pageLock) {
                    if (!destroyed) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                if (showHeader) {
                    boolean showUserTitle = intent.getBooleanExtra("show_user_title_extra", false);
                    if (webView != null && !showUserTitle) {
                        WebActivity.this.updateTitle(webView.getTitle());
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                WebViewRenderClient.log.logError("WebActivity:onReceivedError " +
                        "errorCode = " + errorCode +
                        " description = " + description +
                        " failingUrl = " +failingUrl, null);
                synchronized (pageLock) {
                    if(!destroyed) {
                        if(AppConstants.isTwoFactorHelpUrl(failingUrl)) {
                            AnalyticsTracker.trackInternalEvent("internal_android_show", "TwoFactorHelpSuccess", "", 0L);
                            Intent responseIntent = new Intent();
                            responseIntent.putExtra("AUTH_EXPIRED", true);
                            setResult(RESULT_OK, responseIntent);
                            finish();
                            return;
                        }
                        errorContainer.setVisibility(View.VISIBLE);
                        errorImage.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        betterShowDialog(2);
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final AppLogger logger = WebViewRenderClient.log;
                logger.logInfo("shouldOverrideUrlLoading()::url="+url, null);

                Uri uri = Uri.parse(url);

                // A contains test, so the close marker anywhere in the URL closes the page.
                if (url.contains("native://close")) {
                    logger.logInfo("shouldOverrideUrlLoading()::native close", null);
                    leaveAndFinish();
                    return true;
                }

                // Known deep links never load in the WebView, even when no intent could be built
                // for them.
                if(DeepLinkHelper.isKnownDeepLink(url)) {
                    Intent intent = DeepLinkHelper.getIntentForDeepLink(getAccount(), activity, url);
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        logger.logError("shouldOverrideUrlLoading - deep link branch returned a null intent", null);
                    }
                    return true;
                }

                // Payment-app schemes are handed to the system; when no app can handle them a
                // toast is shown and false lets the WebView try the URL itself.
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin:")) {
                    logger.logInfo("shouldOverrideUrlLoading()::alipay and wxpay native prior", null);

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri1 = Uri.parse(url); // url为你要连接的网址
                        intent.setData(uri1);
                        intent.setFlags(0);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        ToastUtils.makeToast(R.string.alipay_not_installed, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                if (url.contains("MobileBrowserSupportAlert.action")) {
                    postWebPurchaseCallback();
                    return true;
                }

                // OAuth callback: the full callback URL is stored as the authenticator result,
                // which finish() then delivers.
                if (uri != null && authCallbackScheme != null && uri.getScheme().equals(authCallbackScheme)) {
                    logger.logInfo("shouldOverrideUrlLoading()::oauth success", null);

                    AnalyticsTracker.trackInternalEvent("internal_android_show", "OAuthSuccess", "", 0L);
                    WebActivity.this.setResult(RESULT_OK);
                    final Bundle result = new Bundle();
                    result.putString("auth_result_url", uri.toString());
                    WebActivity.this.setAccountAuthenticatorResult(result);
                    WebActivity.this.finish();
                } else if (url.contains("/ChangePassword.action?passwordReset")) {
                    logger.logInfo("shouldOverrideUrlLoading()::web password reset success", null);

                    AnalyticsTracker.trackInternalEvent("internal_android_show", "WebPasswordResetSuccess", "", 0L);
                    // Cancels notification id 14 once the password has been reset.
                    DisplayUtil.getNotificationManager(getApplicationContext()).cancel(14);
                    WebActivity.this.setResult(RESULT_OK);
                    WebActivity.this.finish();

                } else if (AppConstants.isTwoFactorHelpUrl(url)) {
                    logger.logInfo("shouldOverrideUrlLoading()::2 factor help", null);

                    // Only URLs containing 'complete' end the flow; the optional hint is shown in
                    // a toast after finishing.
                    if (url.contains("complete")) {
                        AnalyticsTracker.trackInternalEvent("internal_android_show", "TwoFactorHelpSuccess", "", 0L);
                        final String hint = uri.getQueryParameter("hint");
                        WebActivity.this.setResult(RESULT_OK);
                        WebActivity.this.finish();
                        if (!TextUtils.isEmpty(hint)) {
                            ToastUtils.showToastText(getString(R.string.new_code_sent, hint), Toast.LENGTH_LONG);
                        }
                    }

                } else if (startsWithNativePrefix(url)) {
                    logger.logInfo("shouldOverrideUrlLoading()::upgrade success", null);
                    showUpgradeProgress();
                    return true;

                } else if ("native".equals(uri.getScheme())) {
                    logger.logInfo("shouldOverrideUrlLoading()::is native", null);
                    if (uri.getPathSegments().size() >= 1) {
                        AppPrefs.lastName.set(uri.getPathSegments().get(0));
                        logger.logInfo("Name=" + uri.getPathSegments().get(0), null);
                        WebActivity.this.setResult(RESULT_OK);
                        WebActivity.this.finish();
                        return true;
                    }
                } else if (url.contains("phonenumberhelp")) {
                    startActivity(createUrlIntent(WebActivity.this, Uri.parse("https://help.acme.example/hc/articles/71794")));

                } else if (matchesActivationPath(url)) {
                    // Activation pages start a sync, and the page still loads because this branch
                    // does not return.
                    logger.logInfo("shouldOverrideUrlLoading()::Upgrade to premium successful via web", null);
                    SyncService.startSyncService(Evernote.getAppContext(),
                            new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                            "Upgrade to premium(2)," + ActivationUpgradeSync.class.getName());
                } else if (!TextUtils.isEmpty(url) &&
                        url.contains("evernote://checkoutComplete?success=yes")) {
                    logger.logInfo("shouldOverrideUrlLoading()::web checkout success", null);
                    WebActivity.this.finish();
                } else if (!TextUtils.isEmpty(url) &&
                        url.contains("evernote://business/tsp-setup-complete")) {
                    logger.logInfo("shouldOverrideUrlLoading()::biz setup success", null);
                    WebActivity.this.finish();
                    BillingUtil.startActivityOnBusinessSetupSuccess(WebActivity.this);

                } else if (url.contains("evernote://business/tsp-minimal-setup-complete")) {
                    DiagnosticsReport.logDebug(logger, "shouldOverrideUrlLoading()::BusinessMinimalSetupComplete, start sync");

                    getAccount().getInfo().markMinimalSetupComplete();
                    SyncService.startSyncService(Evernote.getAppContext(),
                            new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                            "business setup completed " + WebActivity.class.getName());
                    return true;

                } else if (isProfile) {
                    DiagnosticsReport.logDebug(logger, "shouldOverrideUrlLoading()::mProfile true");
                    List<String> pathSegmentList = uri.getPathSegments();
                    String scheme = uri.getScheme();
                    if ("evernote".equals(scheme) && pathSegmentList.size() == 3
                            && "msg".equals(pathSegmentList.get(0))
                            && "send".equals(pathSegmentList.get(1))) {

                        try {
                            JSONArray jsonArray = new JSONArray(pathSegmentList.get(2));
                            ArrayList<RecipientItem> recipients = new ArrayList<RecipientItem>();
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject = (JSONObject)jsonArray.get(0);
                                recipients.add(new RecipientItem(
                                        SuggestionSourceType.Identities.getProvider(),
                                        jsonObject.getString("name").replace('+', ' '),
                                        jsonObject.getString("id"),
                                        ContactType.findByValue(jsonObject.getInt("type"))));

                                MessageComposerIntent.MessageComposerIntentBuilder intentBuilder =
                                        new MessageComposerIntent.MessageComposerIntentBuilder(WebActivity.this);
                                intentBuilder.setSendEnabled(true);
                                intentBuilder.setRecipients(recipients.toArray(new RecipientItem[recipients.size()]));
                                MessageComposerIntent msgIntent = intentBuilder.build();
                                startActivity(msgIntent);
                                return true;
                            }
                        } catch (Exception e) {
                            logger.logDebug("Exception while create Recipients list: ", e);
                        }
                    } else if ("mailto".equals(scheme)
                            || "tel".equals(scheme)
                            || "sms".equals(scheme)) {

                        DiagnosticsReport.logDebug(logger, "shouldOverrideUrlLoading()::mailto/tel/sms encountered");
                        try {
                            Intent intent = Intent.parseUri(url, 0);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        } catch (URISyntaxException e) {
                            logger.logDebug("Exception on start activity fo url=" + url, e);
                        }
                    }
                } else if (directLinkEmbeddedView) {
                    DiagnosticsReport.logDebug(logger, "shouldOverrideUrlLoading()::mDirectLinkEmbeddedView true");
                    try {
                        Intent intent = Intent.parseUri(url, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        logEmbeddedViewAction("open_in_browser");
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException e) {
                        logger.logDebug("Exception on start activity fo url=" + url, e);
                    }
                } else if(!url.startsWith("http")) {
                    // Special non-http schemes like geo, etc.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, -1);
                        openDownloadsInBrowser = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        openDownloadsInBrowser = true;
                    }
                    return true;
                }

                // Ordinary URLs load in the WebView; the support login page is also tracked.
                if (url.contains("SupportLogin.action")) {
                    AnalyticsTracker.trackPage("/supportTicketSubmission");
                }
                return false;
            }
        });

        // Downloads are opened in the browser only after a non-http link failed to open; otherwise
        // the download request is ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (openDownloadsInBrowser) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
        webView.setWebChromeClient(chromeClient);

        // The bar starts at 10% before the first progress callback arrives.
        progressFraction = 0.1f;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress((int)(progressFraction * 100));

        // URL routing: the first matching branch sets the title, loads the page, often through an
        // auth step, and tracks an event. A URL that matches no branch is tracked and the activity
        // finishes.
        if((!TextUtils.isEmpty(uriString) && uriString.contains("/Login.action?username=") &&
                uriString.contains("&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue"))) {
            setTitle(getString(R.string.forgot_password_submit));
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "WebPasswordReset", "", 0L);
        } else if((!TextUtils.isEmpty(uriString) && uriString.contains("Registration.action"))) {
            setTitle(getString(R.string.create_account));
            AccountHelper.getInstance();
            if (!TextUtils.isEmpty("")) {
                uriString = uriString + "&email=" + Uri.encode("");
            }
            log.logInfo("uriString=" + uriString, null);
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "WebRegistration", "", 0L);
        } else if(!TextUtils.isEmpty(uriString) && uriString.contains("legal/tos/lightnote/")) {
            setTitle(getString(R.string.terms_of_service));
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "TermsOfService", "", 0L);
            AnalyticsTracker.trackPage("/termsOfService");
        } else if ((getAccount().getInfo() != null) && ((getAccount().getInfo().isHelpEnabled() &&
                    getAccount().getInfo().getBootstrapSupportUrl() != null && uriString.startsWith(getAccount().getInfo().getBootstrapSupportUrl()))
                    || uriString.contains("https://help.acme.example/hc/?layout=inapp"))) {
            setTitle(getString(R.string.help_and_learning_title));
            // A random rnd value is appended so each visit requests a distinct URL, and the load
            // waits for the cookie sync.
            loadUrlAfterCookieSync(uriString + "&rnd=" + Math.random());
            AnalyticsTracker.trackInternalEvent("internal_android_show", "WebCustomerSupport", "", 0L);
        } else if (AppConstants.isUpgradeUrl(uriString)) {
            // The upgrade page loads from a new thread that posts back to the UI thread and then
            // waits for cookie sync; purchaseMade makes onStop add a pin-lock grace period.
            new Thread(new UpgradeUrlLoader(uriString)).start();
            purchaseMade = true;
            AnalyticsTracker.trackInternalEvent("internal_android_show", "WebUpgrade", "", 0L);
        } else if ((uriString != null && uriString.contains("/Settings.action"))) {
            // Manage subscriptions: the session token is fetched off the UI thread, then the page
            // loads through setAuthToken with an encoded redirect to the settings page. A token
            // failure shows dialog 2, and nothing runs if the activity finished in the meantime.
            setTitle(getString(R.string.pref_status_manage_subscription));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean error = false;
                    String token = null;

                    try {
                        token = EvernoteService.getSession2(WebActivity.this, getAccount().getInfo()).getAuthenticationToken();
                    } catch (Exception e) {
                        error = true;
                    }

                    final boolean authError = error;
                    final String authToken = token;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            if (authError) {
                                log.logError("WebActivity:authentcation error-2", null);
                                betterShowDialog(2);
                            } else {
                                final String newuriString =
                                        getAccount().getInfo().getServiceUrl() + "/setAuthToken?auth=" + Uri.encode(authToken) +
                                                "&redirect=" + Uri.encode("/Settings.action");
                                log.logInfo("Manage subscriptions::newuriString", null);
                                webView.loadUrl(newuriString);
                            }
                        }
                    });
                }
            }).start();
            AnalyticsTracker.trackInternalEvent("internal_android_show", "WebManageSubscriptions", "", 0L);

        } else if (uriString.equals("https://help.acme.example/hc/articles/209126867?layout=tight")) {
            setTitle(getString(R.string.moleskine_guide));
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "Moleskine", "", 0L);
        } else if (uriString.equals("https://help.acme.example/hc/articles/209129077?layout=tight")) {
            setTitle(getString(R.string.post_it_guide));
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "Moleskine", "", 0L);
        } else if (uriString.contains("moleskine")) {
            setTitle(getString(R.string.moleskine));
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "Moleskine", "", 0L);
        } else if (uriString.contains("postit")) {
            setTitle(getString(R.string.post_it));
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "PostIt", "", 0L);
        } else if (uriString.contains("/privacy")) {
            setTitle(getString(R.string.privacy_policy));
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "Privacy_Policy", "", 0L);
            AnalyticsTracker.trackPage("/privacyPolicy");
        } else if (uriString.contains("/contact/support/") && !workOrder) {
            setTitle(getString(R.string.customer_support_title));
            pinLockSuppressed = true;
            webView.loadUrl(uriString + "?rnd=" + Math.random());
            AnalyticsTracker.trackInternalEvent("internal_android_show", "WebCustomerSupport", "", 0L);
        } else if (uriString.contains("/contact/support/")) {
            setTitle(getString(R.string.customer_support_title));
            pinLockSuppressed = true;
            webView.loadUrl(uriString + "?rnd=" + Math.random());
            AnalyticsTracker.trackInternalEvent("internal_android_show", "WebCustomerSupport", "", 0L);
        } else if (AppConstants.isTwoFactorHelpUrl(uriString)) {
            setTitle(getString(R.string.two_factor_help_title));
            // The pin lock is suppressed here only when PinLockHelper reports the pin pad as
            // locked.
            if (PinLockHelper.isPinPadLocked(WebActivity.this)) {
                pinLockSuppressed = true;
            }
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "TwoFactorHelp", "", 0L);
        } else if(uriString.contains("oauth")) {
            setTitle(getString(R.string.oauth_access));
            webView.loadUrl(uriString);
            AnalyticsTracker.trackInternalEvent("internal_android_show", "Oauth", "", 0L);
            // allow devs to specify a callback scheme (protocol) for communication back to their app
            authCallbackScheme = intent.getStringExtra("auth_callback_url");
        } else if (Boolean.valueOf(uriString.contains("Points.action"))) {
            setTitle(getString(R.string.manage_points));
            AnalyticsTracker.trackInternalEvent("internal_android_show", "points", "", 0L);
            // Same token-then-load flow as the subscriptions branch, with the redirect
            // '/Points.action?layout=embedded', where only the page name is encoded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean error = false;
                    String token = null;

                    try {
                        token = EvernoteService.getSession2(WebActivity.this, getAccount().getInfo()).getAuthenticationToken();
                    } catch (Exception e) {
                        error = true;
                    }

                    final boolean authError = error;
                    final String authToken = token;
                    // plug in auth and then load webview on our handler
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            if (authError) {
                                log.logError("WebActivity: authentication error", null);
                                betterShowDialog(2);
                            } else {
                                final String baseUrl = getAccount().getInfo().getServiceUrl();
                                final String redirect = "/" + Uri.encode("Points.action") + "?layout=embedded";
                                final String newuriString =
                                        baseUrl + "/setAuthToken?auth=" + Uri.encode(authToken) +
                                                "&redirect=" + redirect;
                                log.logInfo("Viewing Points", null);
                                webView.loadUrl(newuriString);
                            }
                        }
                    });
                }
            }).start();
        } else if (uriString.contains("secure/ChangeEmail.action")) {
            // pendingAction 1 makes leaveAndFinish finish without opening HomeActivity. When
            // signed in, the account token goes through setAuthToken with an encoded redirect;
            // when signed out, the original URL loads as is.
            pendingAction = 1;
            setTitle(getString(R.string.update_email_title));
            String redirect = "/" + Uri.encode("secure/ChangeEmail.action?layout=android&embed=true");
            final String newuriString =
                    getAccount().isSignedIn() ? (getAccount().getInfo().getServiceUrl() + "/setAuthToken?auth=" + Uri.encode(getAccount().getInfo().getAuthToken()) + "&layout=android&embed=true&redirect=" + redirect) : uriString;
            log.logInfo("Updating Email", null);
            webView.loadUrl(newuriString);
        } else if (uriString.contains("EmailVerification.action")) {
            // pendingAction 2 makes leaveAndFinish sync and open HomeActivity. The original query
            // string is carried inside the encoded redirect, so the verification parameters reach
            // the embedded page.
            pendingAction = 2;
            AnalyticsTracker.trackPage("/emailVerifyLink");
            setTitle(getString(R.string.verify_email_title));
            Uri parsedUri = Uri.parse(uriString);
            String queryStrings = parsedUri.getEncodedQuery(); // grab all of the query strings
            String redirect = "/" + Uri.encode("EmailVerification.action?layout=android&embed=true&" + queryStrings);
            final String newuriString =
                    getAccount().isSignedIn() ? (getAccount().getInfo().getServiceUrl() + "/setAuthToken?auth=" + Uri.encode(getAccount().getInfo().getAuthToken()) + "&layout=android&embed=true&redirect=" + redirect) : uriString;
            log.logInfo("Verifying Email", null);
            webView.loadUrl(newuriString);
        } else if (uriString.contains("market/checkout")) {
            // Checkout, context settings and profile pages open through setAuthToken with the page
            // as targetUrl, and appendQueryParameter encodes both values. When signed out these
            // branches load nothing and the activity stays open on a blank page.
            if(getAccount().isSignedIn()) {
                setTitle(getString(R.string.checkout));
                uriString = Uri.parse(getAccount().getInfo().getServiceUrl()).
                        buildUpon().
                        appendPath("setAuthToken").
                        appendQueryParameter("auth", getAccount().getInfo().getAuthToken()).
                        appendQueryParameter("targetUrl", uriString).toString();
                webView.loadUrl(uriString);
                AnalyticsTracker.trackInternalEvent("internal_android_show", "MarketWebCheckout", "", 0L);
            }
        } else if (uriString.contains("/ContextSettings.action")) {
            if(getAccount().isSignedIn()) {
                setTitle("");
                uriString = Uri.parse(getAccount().getInfo().getServiceUrl()).
                        buildUpon().
                        appendPath("setAuthToken").
                        appendQueryParameter("auth", getAccount().getInfo().getAuthToken()).
                        appendQueryParameter("targetUrl", uriString + "?layout=android").toString();

                webView.loadUrl(uriString);
                AnalyticsTracker.trackInternalEvent("internal_android_show", "ContextSettings", "", 0L);
            }

        } else if (uriString.contains("business/BusinessSimpleSetupStart.action")) {
            // Setup is marked complete as soon as the load is scheduled, which needs a non-empty
            // auth token; the page may not have loaded yet.
            if (loadUrlWithAuth(getString(R.string.team_starter_pack_setup_title), uriString, "BusinessSimpleSetupStart")) {
                getAccount().getInfo().markSetupComplete();
            }
        } else if (uriString.contains("contact/support/kb/#!/article/89416158")) {
            setTitle(R.string.user_guidelines);
            webView.loadUrl(uriString);
        } else if (uriString.contains("UsageSurvey.action")) {
            loadUrlAfterCookieSync(uriString);
        } else if (isProfile) {
            if (getAccount().isSignedIn()) {
                setTitle("");
                uriString = Uri.parse(getAccount().getInfo().getServiceUrl()).
                        buildUpon().
                        appendPath("setAuthToken").
                        appendQueryParameter("auth", getAccount().getInfo().getAuthToken()).
                        appendQueryParameter("targetUrl", uriString + "&layout=android").toString();

                webView.loadUrl(uriString);
                AnalyticsTracker.trackInternalEvent("internal_android_show", "ShowPersonProfile", "", 0L);
            }
        } else if(directLinkEmbeddedView) {
            if (getAccount().isSignedIn()) {
                setTitle("");
                webView.loadUrl(uriString);
                AnalyticsTracker.trackInternalEvent("internal_android_show", "ShowDirectLinkEmbeddedView", "", 0L);
            }
        } else if ((uriString.contains("registration/index.html") || uriString.contains("phonenumber-management"))) {
            // set the auth cookie and sync it before loading
            if(TextUtils.isEmpty(getAccount().getInfo().getAuthToken()) == false){
                cookieManager.setCookie(getAccount().getInfo().getServiceUrl(), "auth=" + getAccount().getInfo().getAuthToken());
                CookieSyncManager.getInstance().sync();
            }
            webView.loadUrl(uriString);
        } else if (whitelistUris.contains(Uri.parse(uriString))) {
            if(getAccount().getInfo() != null && TextUtils.isEmpty(getAccount().getInfo().getAuthToken()) == false) {
                // Set cookie if user is logged-in
                cookieManager.setCookie(uriString, "auth=" + getAccount().getInfo().getAuthToken() + ";domain=.acme.example;path=/;");
                CookieSyncManager.getInstance().sync();
            }

            setTitle(getString(R.string.security_update_faqs));
            webView.loadUrl(uriString);

        } else {
            AnalyticsTracker.trackInternalEvent("internal_android_show", "UnknownWebUri", uriString, 0L);
            log.logWarn("Tried to open unsupported url " + uriString, null);
            log.logWarn("To get the url auto-white-listed use createWebActivityIntent to launch WebActivity", null);
            finish();
        }

        // A non-empty title_extra replaces the title chosen above, in the toolbar and in a visible
        // header.
        try {
            if(intent.hasExtra("title_extra")) {
                final String t = intent.getStringExtra("title_extra");
                if(TextUtils.isEmpty(t) == false) {
                    setTitle(t);
                    if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
                        titleView.setText(t);
                    }
                }
            }
        } catch (Exception e) {
            log.logError("onCreate - exception thrown setting custom title: ", e);
        }
    }

    /**
     * Handles the share panel: the five platform buttons choose a share target; save inserts a
     * capture of the WebView into the media store when storage permission is held, and otherwise
     * only requests the permission.
     */
    @Override
    public void onClick(View view) {
        ShareTarget shareTarget = null;
        switch (view.getId()) {
            case R.id.dialog_share_wechat:
                shareTarget = ShareTarget.WECHAT;
                break;
            case R.id.dialog_share_moment:
                shareTarget = ShareTarget.MOMENTS;
                break;
            case R.id.dialog_share_weibo:
                shareTarget = ShareTarget.WEIBO;
                break;
            case R.id.dialog_share_qzone:
                shareTarget = ShareTarget.QZONE;
                break;
            case R.id.dialog_share_qq:
                shareTarget = ShareTarget.QQ;
                break;
            case R.id.close: {
                finish();
                break;
            }
            case R.id.dialog_save_image: {
                if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE);
                } else {
                    pendingBitmap = ViewUtil.captureView(webView);
                    MediaStore.Images.Media.insertImage(getContentResolver(), pendingBitmap, "Acme个人主页卡片", "Acme个人主页卡片");
                    ToastUtils.showToast(R.string.save_success);
                }
                break;
            }
        }

        if (shareTarget == null) {
            return;
        }
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setMsgTypeToImg();
        pendingBitmap = ViewUtil.captureView(webView);

    }

    /**
     * Bridge exposed as commonNativeActionHandler; page calls arrive off the UI thread, so view
     * work is posted to the WebView.
     */
    class CommonNativeActionBridge {

        /**
         * Last activity share dialog, kept so a request made while it is showing is ignored.
         */
        private ActivityShareDialog shareDialog;

        /**
         * Shows the promotion share dialog only when a session token is available and the current
         * page URL has an activityCode query parameter, which becomes the fragment's
         * share_activity_code argument.
         */
        @JavascriptInterface
        public void popupShareDialog() {
            log.logInfo("popupShareDialog",null);

            webView.post(new Runnable() {
                @Override
                public void run() {
                    String authToken = null;
                    Map<String, String> queryMap = null;
                    try {
                        Account account = Global.accountManager().getAccount();
                        authToken = EvernoteService.getSessionForAccount(account).getAuthenticationToken();
                        queryMap = UrlUtil.getQueryParams(webView.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(authToken) && queryMap != null && queryMap.containsKey("activityCode")) {
                        String activityCode = queryMap.get("activityCode");
                        PromotionShareDialogFragment fragment = new PromotionShareDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("share_activity_code", activityCode);
                        fragment.setArguments(bundle);
                        fragment.show(WebActivity.this.getSupportFragmentManager(), "PromotionShareDialogFragment");
                    }
                }
            });
        }

        @JavascriptInterface
        public void closeCurrentPage() {
            WebActivity.this.finish();
        }

        /**
         * Parses the page's JSON into a ShareInfo with Gson, clears the mini-app icon and marks it
         * as an activity share; if a dialog is already showing, the new request is dropped. Any
         * parse or display failure is only logged.
         */
        @JavascriptInterface
        public void popupActivityShareDialog(String activityInfo) { //新平台分享组件
            try {
                log.info("WebActivity popupActivityShareDialog get json is " + activityInfo);
                Gson gson = new Gson();
                ShareInfo shareInfo = gson.fromJson(activityInfo,ShareInfo.class);
                shareInfo.wxMiniAppIcon = "";
                shareInfo.isActivityShare = true;
                shareInfo.setMsgTypeFromJs(shareInfo.msgType);
                shareInfo.setDisplayMiniAppOnWxMsg(shareInfo.isDisplayMiniAppOnWxMsg);

                if (shareDialog != null && shareDialog.isShowing()) {
                    return;
                }

                shareDialog = ActivityShareDialog.Companion.showShareDialog(WebActivity.this, shareInfo);
                shareDialog.show();
            } catch (Exception e) {
                log.error("WebActivity popupActivityShareDialog cast to ShareInfo error");
            }
        }
    }

    /**
     *端外方法
     */
    class PromotionBridge {

        /**
         * Starts a post-import sync; failures are logged, not reported to the page.
         */
        @JavascriptInterface
        public void startSync() {
            try {
                EvernoteService.syncAfterImport("ExpungeNoteAsyncTask");
            } catch (Exception e) {
                log.logError(e, null);
            }
        }

        /**
         * Returns JSON with a session token derived from the account's auth token, the consumer
         * key and the device identifier; if any step throws, the fields added so far are returned,
         * possibly just '{}'.
         */
        @JavascriptInterface
        public String getParams() {
            JSONObject jsonObject = new JSONObject();
            try {
                String authToken = EvernoteService.getSessionForAccount(getAccount()).getAuthenticationToken();
                String user = EvernoteService.getSessionForAccount(getAccount()).getUserStoreClient().createSessionAuthenticationToken(authToken);
                String consumerKey = EvernoteSession.getConsumerKey();
                String deviceId = NetworkUtils.getDeviceIdentifier();
                jsonObject.put("token", user);
                jsonObject.put("consumerKey", consumerKey);
                jsonObject.put("deviceIdentifier", deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        /**
         * Maps the page's numeric status to the close status that leaveAndFinish reports: 1 gives
         * close_status_A-, 3 gives close_status_B, and any unknown number close_status_A.
         * Malformed JSON leaves the previous value in place.
         */
        @JavascriptInterface
        public void putActivityStatus(String data) {
            try {
                String status = "close_status_A";
                JSONObject jsonObject = new JSONObject(data);
                switch (jsonObject.getInt("status")) {
                    case 1:
                        status = "close_status_A-";
                        break;
                    case 2:
                        status = "close_status_A";
                        break;
                    case 3:
                        status = "close_status_B";
                        break;
                    case 4:
                        status = "close_status_E";
                        break;
                    case 5:
                        status = "close_status_C";
                        break;
                    case 6:
                        status = "close_status_D";
                        break;
                    case 7:
                        status = "close_status_F";
                        break;
                    default:
                        status = "close_status_A";
                        break;
                }
                closeStatus = status;
                log.logError("PROMOTION JSON is " + jsonObject.getInt("status"), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The one instance registered as PromotionBridge in onCreate.
     */
    private final PromotionBridge promotionBridge = new PromotionBridge();

    /**
     * Builds the business setup URL from the account's service URL and the app layout, and
     * whitelists it before returning the intent.
     */
    public static Intent createBusinessSetupIntent(Account account) {

        String uriString = account.getInfo().getServiceUrl();
        Uri uri = Uri.parse(uriString + "/business/BusinessSimpleSetupStart.action?layout=" + AppConstants.getLayout());
        whitelistUris.add(uri);

        final IntentBuilder intentBuilder = new IntentBuilder(WebActivity.class);
        intentBuilder.withData(uri);
        return intentBuilder.getIntent();
    }

    public static Intent createUpgradeIntent(Account mAccount, Context context, String offerCode) {
        return createUpgradeIntentWithOffer(mAccount, context, null, offerCode);
    }

    /**
     * Builds the subscriptions URL with layout and optional itemCode, whitelists that exact URI,
     * and marks the intent as a push launch, which selects the appended user agent. Missing
     * account info turns it into an intent for the main screen, with a sign-in toast.
     */
    public static Intent createUpgradeIntentWithOffer(Account mAccount, Context context, String itemCode, String offerCode) {
        Intent intent = new Intent();
        try {
            Uri uri = Uri.parse(mAccount.getInfo().getServiceUrl()).buildUpon()
                    .appendEncodedPath("subscriptions")
                    .appendQueryParameter("layout", AppConstants.getLayout()).build();

            intent.setClass(context, WebActivity.class);

            if (itemCode != null) {
                Uri.Builder builder = uri.buildUpon();
                uri = builder.appendQueryParameter("itemCode", itemCode).build();
            }
            intent.putExtra("EXTRA_ITEM_CODE", itemCode);
            intent.putExtra("EXTRA_OFFER_CODE", offerCode);
            intent.putExtra("EXTRA_FROM_XG_PUSH", true);

            DiagnosticsReport.logDebug(log, "createIntentForUpgrade url:" + uri);

            whitelistUris.add(uri);

            intent.setData(uri);
        } catch (MissingAccountInfoException e) {
            log.logError("AppAccountInfo is null, can not go to web billing", null);
            ToastUtils.showToastText(context.getString(R.string.please_log_in), Toast.LENGTH_LONG);
            intent.setClass(context, MemoMainActivity.class);
        }
        return intent;
    }

    /**
     * Only id 2, the page-load error dialog, is built; its message depends on whether the network
     * is reachable, and both OK and cancel remove the dialog and finish.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                boolean unreachable = NetworkUtils.isNetworkUnreachable(this);
                return new AlertDialog.Builder(this).setTitle(R.string.page_load_error)
                        .setMessage(unreachable? R.string.network_is_unreachable: R.string.page_load_error_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(2);
                                finish();
                            }

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(2);
                                finish();
                            }
                        }).create();
            default:
                return null;
        }
    }

    /**
     * Runs under pageLock so WebView callbacks see destroyed and stop touching views; the WebView
     * is torn down and set to null, which later cookie-sync callbacks check before loading.
     */
    @Override
    protected void onDestroy() {
        synchronized (pageLock) {
            destroyed = true;
            if (webView != null) {
                webView.stopLoading();
                webView.clearView();
                webView.destroy();
                webView = null;
            }
            try {
                ((ViewGroup) getWindow().getDecorView()).removeAllViews();
            } catch (Exception e) {
                log.logWarn("onDestroy - exception thrown trying to remove all views on decor view: ", e);
            }
            super.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        // Cookie syncing pauses with the activity and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
        webView.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (MenuItem item : ToolbarUtils.getMenuItems(menu)) {
            // Saving is hidden on profile pages, as in the custom title view.
            if (item.getItemId() == R.id.save && isProfile) {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        // One-shot flag in preferences: when set, the page's addLotteryAmount handler is called
        // once and the flag is cleared.
        if (AppPreferences.getPreferences().getBoolean("extra_click_share", false)) {
            webView.loadUrl("javascript:window.eventReceiver.addLotteryAmount();");
            AppPreferences.getPreferences().edit().putBoolean("extra_click_share", false).apply();
        }
        webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Adds the purchase grace period once for each opened upgrade page.
        if (purchaseMade) {
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.TSD_PURCHASE);
            purchaseMade = false;
        }
    }

    /**
     * False by default; set by the non-http branch of shouldOverrideUrlLoading and read by the
     * download listener.
     */
    private boolean openDownloadsInBrowser;

    /**
     * Each factory below adds its URI to the static whitelist before returning, so onCreate
     * accepts that exact URI; they differ in the extras they set.
     */
    public static Intent createUrlIntent(Context context, Uri uri) {
        whitelistUris.add(uri);
        Intent i = new Intent(context, WebActivity.class);
        i.setData(uri);
        return i;
    }

    /**
     * Shows the header with a back icon; the activate event is tracked when the intent is built,
     * not when the page opens.
     */
    public static Intent createActivateIntent(Context context, Uri uri) {
        whitelistUris.add(uri);
        Intent i = new Intent(context, WebActivity.class);
        i.setData(uri);
        i.putExtra("EXTRA_SHOW_HEADER", true);
        i.putExtra("EXTRA_LEFT_ICON_STYLE", 1);
        AnalyticsTracker.trackEventWithParams("activate",
                "show_activate", "", null);
        return i;
    }

    public static Intent createPlainUrlIntent(Context context, Uri uri) {
        whitelistUris.add(uri);
        Intent i = new Intent(context, WebActivity.class);
        i.setData(uri);
        return i;
    }

    /**
     * save decides whether the account auth cookie is set when the page opens.
     */
    public static Intent createCookieIntent(Context context, Uri uri, boolean save, boolean showHeader) {
        whitelistUris.add(uri);
        Intent i = new Intent(context, WebActivity.class);
        i.setData(uri);
        i.putExtra("EXTRA_SET_COOKIE", save);
        i.putExtra("EXTRA_SHOW_HEADER", showHeader);
        return i;
    }

    public static Intent createAdIntent(Context context, Uri uri) {
        whitelistUris.add(uri);
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("EXTRA_FROM_AD", true);
        i.setData(uri);
        return i;
    }

    public static Intent createPushIntent(Context context, Uri uri) {
        whitelistUris.add(uri);
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra("EXTRA_FROM_XG_PUSH", true);
        i.setData(uri);
        return i;
    }

    /**
     * show_user_title_extra keeps the given title instead of replacing it with the page title
     * after each load.
     */
    public static Intent createTitledIntent(Context context, Uri uri, String title) {
        whitelistUris.add(uri);
        Intent i = new Intent(context, WebActivity.class);
        i.setData(uri);

        i.putExtra("EXTRA_LEFT_ICON_STYLE", 1);
        i.putExtra("EXTRA_SHOW_HEADER", true);

        i.putExtra("title_extra", title);
        i.putExtra("show_user_title_extra", true);
        return i;
    }

    public static Intent createPromoIntent(Context context, Uri uri, String promoLabel) {
        whitelistUris.add(uri);
        final Intent i = new Intent(context, WebActivity.class);
        i.setData(uri);
        i.putExtra("EXTRA_SHOW_HEADER", true);
        i.putExtra("EXTRA_PROMO_LABEL", promoLabel);
        i.putExtra("EXTRA_SET_COOKIE", true);
        return i;
    }

    public static Intent createSimpleUrlIntent(Context context, Uri uri) {
        whitelistUris.add(uri);
        final Intent i = new Intent(context, WebActivity.class);
        i.setData(uri);
        return i;
    }

    /**
     * Same as createTitledIntent, plus the work-order flag that picks between the support-page
     * branches.
     */
    public static Intent createWorkOrderIntent(Context context, Uri uri, boolean workOrder, String title) {
        whitelistUris.add(uri);
        final Intent i = new Intent(context, WebActivity.class);
        i.setData(uri);
        i.putExtra("EXTRA_WORK_ORDER", workOrder);
        i.putExtra("EXTRA_LEFT_ICON_STYLE", 1);
        i.putExtra("EXTRA_SHOW_HEADER", true);
        i.putExtra("title_extra", title);
        i.putExtra("show_user_title_extra", true);
        return i;
    }

    /**
     * Stored for finish(), which hands it to the authenticator.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        authResult = result;
    }

    /**
     * Both setTitle overloads refresh the toolbar so the new title shows at once.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        refreshToolbar();
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
        refreshToolbar();
    }

    /**
     * Returns false, without setting the title, when the account has no auth token; otherwise sets
     * the title, loads url once cookies are synced, tracks the event and returns true before the
     * page has loaded.
     */
    protected boolean loadUrlWithAuth(String title, final String url, String event) {
        if(TextUtils.isEmpty(getAccount().getInfo().getAuthToken())) {
            return false;
        }

        setTitle(title);

        Global.cookieUtil().syncCookies("WebActivity.loadUrlWithAuth", null, getAccount())
            .subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    if (!destroyed && webView != null) {
                        webView.loadUrl(url);
                    }
                }
            });

        AnalyticsTracker.trackInternalEvent("internal_android_show", event, "", 0L);

        return true;
    }

    /**
     * Tracks an embedded view action with the context dimensions passed in the launch intent.
     *
     * @param action
     */
    protected void logEmbeddedViewAction(String action) {
        // Tracks only when the launch intent carries the custom-dimensions bundle, whose data type
        // and source become the event parameters.
        Intent contextIntent = getIntent();

        if(contextIntent != null) {
            Bundle customDimensions = contextIntent.getBundleExtra("EXTRA_CONTEXT_CUSTOM_DIMENSIONS");
            if(customDimensions != null) {
                Map<AnalyticsField, String> params = new HashMap<AnalyticsField, String>();

                params.put(AnalyticsField.CONTEXT_DATA_TYPE,customDimensions.getString("CONTEXT_DATA_TYPE"));
                params.put(AnalyticsField.CONTEXT_SOURCE, customDimensions.getString("CONTEXT_SOURCE"));

                AnalyticsTracker.trackContextEvent("context", "embedded_view_action", action, params);
            }
        }
    }

    /**
     * For a profile, the composer gets the person from the context extras, or no recipient when
     * name or id is missing. Otherwise it gets no recipient and a pre-typed message: title,
     * newline, source name, '.  ', the long-format date when non-zero, newline, visible URL.
     */
    protected void openWorkChat() {
        RecipientItem[] recipients = null;

        // build a messaging intent for the profile's person
        if (isProfile) {
            Intent contextIntent = getIntent();
            final String name = contextIntent.getStringExtra("EXTRA_CONTEXT_CONTACT_NAME");
            final String id = contextIntent.getStringExtra("EXTRA_CONTEXT_CONTACT_ID");
            if(name != null && id != null) {
                recipients = new RecipientItem[] {
                        new RecipientItem(
                                SuggestionSourceType.Identities.getProvider(),
                                name,
                                id,
                                ContactType.EVERNOTE) };
            }
        }

        MessageComposerIntent.MessageComposerIntentBuilder intentBuilder = new MessageComposerIntent.MessageComposerIntentBuilder(this);
        intentBuilder.setSendEnabled(true);
        intentBuilder.setRecipients(recipients);

        Intent msgIntent = intentBuilder.build();

        // if not a profile, pre-populate the message with the context of the page
        if(!isProfile) {
            Intent contextIntent = getIntent();
            StringBuffer noteBuilder = new StringBuffer(1000);
            noteBuilder.append(contextIntent.getStringExtra("EXTRA_CONTEXT_TITLE"));
            noteBuilder.append('\n');
            noteBuilder.append(contextIntent.getStringExtra("EXTRA_CONTEXT_SOURCE_NAME"));
            noteBuilder.append(".  ");

            final long date = contextIntent.getLongExtra("EXTRA_CONTEXT_DATE", 0);
            if(date != 0) {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
                noteBuilder.append(dateFormat.format(date));
            }

            noteBuilder.append('\n');
            noteBuilder.append(contextIntent.getStringExtra("EXTRA_CONTEXT_VISIBLE_URL"));

            msgIntent.putExtra("EXTRA_PRETYPED_ANSWER", noteBuilder.toString());
        }

        logEmbeddedViewAction("start_chat");
        startActivity(msgIntent);
    }

    /**
     * The picker waits up to 3000 ms for the chosen notebook to upload; its result comes back as
     * request 1.
     */
    protected void openNotebookPicker() {
        logEmbeddedViewAction("save");
        Intent intent = new Intent();
        intent.setClass(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        intent.putExtra("EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK", true);
        intent.putExtra("EXTRA_MAX_UPLOAD_WAIT_MS", 3000);
        startActivityForResult(intent, 1);
    }

    /**
     * No sign-in is required to open this activity, so branches check getInfo or isSignedIn before
     * using the account.
     */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * Saves the process-wide whitelist, when not empty, so onCreate can restore it after the
     * process is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (!whitelistUris.isEmpty()) {
            savedInstanceState.putParcelableArrayList("SI_WHITELIST_URIS", new ArrayList<Uri>(whitelistUris));
        }
    }

    @Override
    public boolean isPinLockable() {
        return !pinLockSuppressed;
    }
    /**
     * Shared by all instances; written by PromotionBridge.putActivityStatus and read by
     * leaveAndFinish.
     */
    private static String closeStatus;
    /**
     * Called when the page reaches the mobile browser support alert. Basic accounts get only the
     * dialog dismissal; paid levels get a notification and an immediate sync, then either a plain
     * OK finish or the tier confirmation screen (request 34215), using the item and offer codes
     * from the launch intent.
     */
    protected void postWebPurchaseCallback() {
        log.logDebug("postWebPurchaseCallback - called", null);
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        ServiceLevel level = getAccount().getInfo().getServiceLevel();

        if (level == ServiceLevel.BASIC) {
            return;
        }

        String title = getString(level == ServiceLevel.PLUS ? R.string.upgraded_to_plus : R.string.upgraded_to_premium);
        String msg = getString(level == ServiceLevel.PLUS ? R.string.promo_success_plus : R.string.promo_success_premium);
        // Notification.
        NotificationUtil.postNotification(
                getApplicationContext(),
                getAccount(),
                1,
                new ENNotificationsBuilder(getApplicationContext()).setContentTitle(title).setContentText(msg).build());

        String cause = "Upgrade to " + level.name() + ", " + getClass().getName();
        SyncService.startSyncService(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), cause);

        String offerCode = null;
        String itemCode = null;
        Intent intent = getIntent();
        if(intent != null) {
            offerCode = intent.getStringExtra("EXTRA_OFFER_CODE");
            itemCode = intent.getStringExtra("EXTRA_ITEM_CODE");
            itemCode = BillingUtil.getInternalSkuFromWebBillingItemCode(itemCode);
        }
        // When the premium-education test is on and the app is paused, the confirmation screen is
        // skipped.
        if(PremiumEducationPostConversionTest.showPremiumEducation() && Evernote.isPaused()){
            setResult(RESULT_OK);
            finish();
        }else{
            startActivityForResult(getAccount().getBillingUtil().generateTierUpgradeConfirmationIntent(this, level, itemCode, offerCode), 34215);
        }
    }


    /**
     * Static, so it reads the account from the global account manager rather than from this
     * activity.
     */
    public static class PersonalInfoBridge{

        @JavascriptInterface
        public void syncAccountInfo() {
            // Starts a sync and refetches the user info without waiting for either.
            SyncService.startSyncService(Evernote.getAppContext(), null,
                    "Sync Account info," + PersonalInfoBridge.class.getName());
            LightUserInfoManager.INSTANCE.fetch();
        }

        /**
         * @return  PersonalInfo json
         */
        @JavascriptInterface
        public String getPersonalInfo() {
            // Fields are added in order, so if one throws the earlier ones are still returned;
            // nick_name uses the display name when set, else the username.
            JSONObject data = new JSONObject();
            try {
                String authToken = EvernoteService.getSessionForAccount(Global.accountManager().getAccount()).getAuthenticationToken();
                String user = EvernoteService.getSessionForAccount(Global.accountManager().getAccount()).getUserStoreClient().createSessionAuthenticationToken(authToken);
                data.put("token", user);
                data.put("nick_name", Global.accountManager().getAccount().getInfo().hasDisplayName() ? Global.accountManager().getAccount().getInfo().getDisplayName() : Global.accountManager().getAccount().getInfo().getUsername());
                data.put("photo_url", Global.accountManager().getAccount().getInfo().getAvatarUrl());
                data.put("phone_num", Global.accountManager().getAccount().getInfo().getUserBoundMobile());
                data.put("email", Global.accountManager().getAccount().getInfo().getEmail());
                data.put("user_id", Global.accountManager().getAccount().getUserId());
                data.put("user_level", Global.accountManager().getAccount().getInfo().getServiceLevel().getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data.toString();
        }

        /**
         * @return 头像图片 (Base64编码的PNG)
         */
        @JavascriptInterface
        public String getUserPhotoByBase64() {
            // Fetches the large avatar synchronously on the calling bridge thread and returns it
            // as PNG in Base64; DEFAULT flags insert line breaks into the output, and the quality
            // 100 has no effect on PNG.
            Bitmap bitmap = Global.accountManager().getAccount().getAvatarFetcher()
                    .getBitmapSync(Uri.parse(Global.accountManager().getAccount().getInfo().getAvatarUrl()), AvatarSize.LARGE);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }

        @JavascriptInterface
        public String getPlatform() {
            return "Android";
        }

        @JavascriptInterface
        public boolean isLocaleEnglish() {
            return LocaleUtil.isEnglish();
        }

        @JavascriptInterface
        public boolean isLocaleSimplifiedChinese() {
            return LocaleUtil.isChineseMainland();
        }

        @JavascriptInterface
        public String getChannel() {
            return BuildInfo.getInstance(Evernote.getAppContext()).getChannel();
        }
    }
    /** Opened without a header, the activity has no title bar views, and these calls do nothing. */
    class TitleBarBridge {

        /**
         * Each TitleBarBridge method posts its visibility change to the view's own queue, since
         * page calls arrive off the UI thread.
         */
        @JavascriptInterface
        public void hideTitle() {
            if (titleView == null) {
                return;
            }
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setVisibility(View.GONE);
                }
            });

        }

        @JavascriptInterface
        public void showTitle() {
            if (titleView == null) {
                return;
            }
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void showRightView() {
            if (rightView == null) {
                return;
            }
            rightView.post(new Runnable() {
                @Override
                public void run() {
                    rightView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void hideRightView() {
            if (rightView == null) {
                return;
            }
            rightView.post(new Runnable() {
                @Override
                public void run() {
                    rightView.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void showLeftBackIcon() {
            if (backIcon == null) {
                return;
            }
            backIcon.post(new Runnable() {
                @Override
                public void run() {
                    backIcon.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void hideLeftBackIcon() {
            if (backIcon == null) {
                return;
            }
            backIcon.post(new Runnable() {
                @Override
                public void run() {
                    backIcon.setVisibility(View.GONE);
                }
            });
        }
    }
    class ImageSaveBridge {

        /**
         * Saves an image sent by the page into the media store once storage permission is held;
         * without permission it only requests it, and the page must send the image again. Decoding
         * or insert failures are printed and otherwise ignored.
         */
        @JavascriptInterface
        public void setImageByBase64(String base64) {
            try {
                if (TextUtils.isEmpty(base64) || base64.length() <= 0) {
                    return;
                }
                if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                    PermissionManager.getInstance().requestPermission(Permission.STORAGE);
                    return;
                }
                if (base64.startsWith("data:image/") && base64.contains(",")) {
                    base64 = base64.substring(base64.indexOf(","));
                }
                byte[] data = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null || getContentResolver() == null) {
                    return;
                }
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "邀请二维码", "邀请二维码");
                ToastUtils.showToast(R.string.save_success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GuideDownloadBridge {
        @JavascriptInterface
        public void openGuideDownloadPage(String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);   //url为你要连接的网址
            intent.setData(uri);
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    class BindPhoneNumberBridge {
        /**
         * Lets the phone-binding page close the activity after starting a sync.
         */
        @JavascriptInterface
        public void closeCurrentController() {
            syncAndFinish(WebActivity.this);
        }
    }

    /**
     * Set to this activity in onCreate; used where a Context is needed inside callbacks, such as
     * the file chooser title and deep-link intents.
     */
    private Context activity;
}

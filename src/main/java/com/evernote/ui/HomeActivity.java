/*
 * Runs the launch splash screen. It shows a logo, or a one-time logo video once privacy is agreed,
 * and lets a SplashController deliver a splash image before moving on to the main memo screen.
 * Navigation waits on the ads flow: notifyMainActivityLock marks it done after the configured stay
 * time or on a skip or not-interested tap. resumeMainLaunchFlow runs once per instance and either
 * navigates or hands off to a background wait. Privacy consent through PrivacyManager must come
 * before the main screen opens. In onStart a data usage dialog may gate createTasksBlockingLaunch,
 * a cached, lifecycle-bound Rx chain over OEM message refresh.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.Group;

import cleanup.ResourceCleaner;
import app.util.AppUtils;
import app.remoteconfig.ConfigManager;
import component.ComponentRegistry;
import app.log.AppLogger;
import app.commengine.MessageManager;
import reactive.ObservableRegistry;
import reactive.RxTransformers;
import lifecycle.RxLifecycleHelper;
import splash.BitmapCropper;
import splash.SplashController;
import splash.SplashListener;
import app.gate.StartupChecker;

import com.evernote.Evernote;
import com.evernote.client.SessionState;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.common.util.AppSourceUtil;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.AccountHelper;
import com.evernote.util.BackgroundRunner;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.DeviceUtils;
import com.evernote.util.Global;
import com.evernote.util.WidgetTracker;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.ui.MemoMainActivity;
import com.obnevio.privacy.PrivacyDialogListener;
import com.obnevio.privacy.PrivacyManager;
import com.obnevio.utils.WithoutAccountPrefs;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.flowable.FlowableElementAtMaybe;
import io.reactivex.internal.operators.maybe.MaybePeek;
import io.reactivex.internal.operators.observable.ObservableCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * As the SplashListener it receives splash bitmaps from its SplashController, and as the click
 * listener it handles the skip and not-interested buttons.
 */
public class HomeActivity extends BetterActivity implements SplashListener, View.OnClickListener {

    protected static final AppLogger LOG = AppLogger.forClass(HomeActivity.class);

    /**
     * Computed once when the class loads. It only gates the verbose debug logging in onCreate and
     * onStart.
     */
    protected static final boolean showDebugLogs = !Evernote.needsMigrationCheck();
    /**
     * One instance is shared by the refresh and apply functions of a single chain built in
     * createTasksBlockingLaunch. Both fields start as null, which stays distinct from false.
     */
    static class SplashState {
        public Boolean ready = null;
        public Boolean failed = null;
    }

    // waited on by the launch flow until the ads flow is done, see notifyMainActivityLock()
    static final Object notifyLock = new Object();
    /**
     * Set when the main screen is started for a result in multi-window mode, and saved in
     * onSaveInstanceState. A recreated instance that reads it back as true finishes instead of
     * redirecting.
     */
    protected boolean createdInMultiWindow;

    private ImageView resImage;
    private ImageView logoImage;
    private TextView skipButton;
    private TextView notInterestButton;
    private Group adsViewGroup;
    private View privacyPolicyMask;
    private SplashController adsController;
    private ImageView logoView;
    VideoView logoVideo;
    private AnimatorSet splashAnimator;
    /**
     * True while the privacy dialog is open. Either dialog callback clears it. It keeps
     * showPrivacyPolicy and continueToMain from opening a second dialog.
     */
    private boolean privacyFlowRunning = false;

    /**
     * Both flags start true. onCreate clears both when it sets up the logo video. While mainReady
     * is false, resumeMainLaunchFlow only sets pendingMainRedirect instead of navigating.
     */
    boolean mainReady = true;
    boolean pendingMainRedirect = true;

    /**
     * Set to true on leaving multi-window mode. Once true, showSplashImage only sets the image and
     * skips the entry animation.
     */
    private boolean windowModeLocked = false;

    /**
     * getAndSet in resumeMainLaunchFlow lets only the first call through, even when the flow is
     * started from more than one place.
     */
    private AtomicBoolean launchResumed = new AtomicBoolean(false);

    /**
     * Set only by notifyMainActivityLock. resumeMainLaunchFlow reads it to decide whether to
     * navigate now or hand off to a background wait, which waits until it is set.
     */
    boolean adsFlowDone = false;

    /**
     * Asks for consent if it is missing and no dialog is open yet, otherwise opens the main
     * screen. Being static, it needs only an activity reference.
     */
    static void continueToMain(HomeActivity activity) {
        if (!PrivacyManager.isPrivacyAgreed()) {
            if (!activity.privacyFlowRunning) {
                activity.showPrivacyPolicy();
            }
        } else {
            activity.navigateToMemoMain();
        }
    }

    /**
     * True only when no account is logged in and no session is active. onCreate then does not
     * start resumeMainLaunchFlow itself.
     */
    private static boolean shouldExtendSplash() {
        return !Global.accountManager().isLoggedIn() && !SessionState.hasActiveSession();
    }

    /**
     * Sets adsFlowDone and then wakes every thread blocked on notifyLock. The stay-time timer and
     * both ad buttons call it, so it can run more than once. A repeated call only sets the flag
     * and notifies again.
     */
    private void notifyMainActivityLock() {

        LOG.logInfo("ads_flow start to notifyMainActivityLock", null);

        adsFlowDone = true;
        synchronized (notifyLock) {
            LOG.logInfo("ads_flow notifyMainActivityLock notify", null);
            notifyLock.notifyAll();
        }
    }

    private void createTasksBlockingLaunch() {
        // In this method the combined value is only logged. The chain is built whatever it is.
        boolean shouldExtend = OEMEngine.getInstance().shouldExtendLoadingForLanding(Evernote.getAppContext()) || shouldExtendSplash();
        LOG.logDebug("createTasksBlockingLaunch - shouldExtend = " + shouldExtend, null);

        // If a completable is already registered under this key, it is reused and the OEM chain is
        // not rebuilt. Otherwise the chain below is built and registered under the same key
        // through cacheWithKey.
        Completable extendedLanding = ObservableRegistry.get("SplashScreenNetworkObservable");

        if (null == extendedLanding) {
            LOG.logDebug("oemEngineObservable(): start", null);

            SplashState state = new SplashState();

            OEMEngine oemEngine = OEMEngine.getInstance();
            Context context = Evernote.getAppContext();
            Single<Boolean> refreshMessagesSingle;
            // The refresh is requested while holding the engine's monitor, so it does not
            // interleave with other code synchronizing on the same engine instance.
            synchronized (oemEngine) {
                refreshMessagesSingle = oemEngine.refresh(context, "HomeActivity", false);
            }
            // The refresh result is filtered and then mapped. The mapping function writes into the
            // shared state.
            Maybe refreshMessagesObservable = refreshMessagesSingle
                    .filter(new HomeRefreshFilter())
                    .map(new HomeActivityRefreshFunction(state));

            Maybe applyMessagesObservable = OEMEngine.getInstance()
                    .checkForMessages(Evernote.getAppContext())
                    .map(new HasMessagesApplyFunction(state))
                    .filter(new OcrImageObserver());

            LOG.logDebug("oemEngineObservable(): observables constructed", null);

            // Both maybes are merged so whichever source emits first wins.
            Flowable mergedMessages = Maybe.merge(refreshMessagesObservable, applyMessagesObservable);

            // Only the element at index 0 is taken. If neither source emits within 5000 ms, the
            // maybe fails with a timeout error.
            Maybe oemObservable = RxJavaPlugins.onAssembly(new FlowableElementAtMaybe<>(mergedMessages, 0L))
                    .timeout(5000L, TimeUnit.MILLISECONDS);

            OemEngineDoneAction completeAction = new OemEngineDoneAction();
            Consumer onSubscribe = Functions.emptyConsumer();
            Consumer onSuccess = Functions.emptyConsumer();
            Consumer onError = Functions.emptyConsumer();
            Action onAfterTerminate = Functions.EMPTY_ACTION;
            Action onDispose = onAfterTerminate;
            // MaybePeek takes empty callbacks except onComplete, which runs OemEngineDoneAction
            // when the maybe completes without a value. Errors, including the timeout, are then
            // turned into completion by the two predicates. The value is dropped, and the work is
            // subscribed on the IO scheduler.
            Observable oemObservableHot = RxJavaPlugins.onAssembly(new MaybePeek<>(oemObservable,
                            onSubscribe, onSuccess, onError, completeAction, onAfterTerminate, onDispose))
                    .onErrorComplete(new OemEngineErrorHandler(state))
                    .ignoreElement()
                    .onErrorComplete(new HomeActivityErrorPredicate(this))
                    .subscribeOn(Schedulers.io())
                    .toObservable();

            // Checks the initial capacity of 16 passed to the ObservableCache on the next line.
            ObjectHelper.verifyPositive(16, "initialCapacity");
            // ObservableCache subscribes upstream once and replays the result to later
            // subscribers, so the OEM work is not repeated for each one.
            extendedLanding = RxJavaPlugins.onAssembly(new ObservableCache<>(oemObservableHot, 16))
                    .ignoreElements()
                    .compose(RxTransformers.cacheWithKey("SplashScreenNetworkObservable", this, true));

        }
        // Binding to the lifecycle disposes the subscription with the activity, while the
        // registered completable itself can still be reused.
        Completable boundLanding = Completable.mergeArray(extendedLanding).compose(RxLifecycleHelper.bindToLifecycle(this));


        int startingVersion = Evernote.crashCount;

        Completable providerUpdate = getProviderUpdateCompletable();
        // The provider update runs only after the landing completable finishes. Any error in
        // either step is swallowed so that subscribe gets no error.
        boundLanding.andThen(providerUpdate).onErrorComplete().subscribe();
    }

    /**
     * Wraps ProviderUpdateAction in a completable that runs the action on the main thread when
     * subscribed.
     */
    private Completable getProviderUpdateCompletable() {
        LOG.logDebug("getProviderUpdateCompletable(): don't need to update provider " +
                "because play services is not available and/or play services is not updatable!!", null);
        ProviderUpdateAction onSubscribe = new ProviderUpdateAction(HomeActivity.this);
        return RxJavaPlugins.onAssembly(new CompletableFromAction(onSubscribe)).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * In multi-window mode the main screen is started for a result with request code 2000, and
     * this activity stays open until onActivityResult finishes it. Otherwise it finishes right
     * after the start.
     */
    private void navigateToMemoMain() {
        LOG.logInfo("splash_time : 开始跳转主页 " + System.currentTimeMillis(), null);
        Intent mainActivityIntent = new Intent("com.obnevio.action.DUMMY_ACTION");
        mainActivityIntent.putExtra("ads_clicked_link", (String) null);
        mainActivityIntent.setClass(this, MemoMainActivity.class);
        if (isInMultiWindowMode()) {
            createdInMultiWindow = true;
            startActivityForResult(mainActivityIntent, 2000);
        } else {
            startActivity(mainActivityIntent);
            finish();
        }
    }

    /** Once the ad wait ends: asks for privacy consent first, or opens the main screen. */
    static void continueAfterPrivacy(HomeActivity activity) {
        if (!PrivacyManager.isPrivacyAgreed()) {
            activity.showPrivacyPolicy();
        } else {
            activity.navigateToMemoMain();
        }
    }

    /**
     * The mask is hidden while the dialog is open. After a refusal it is shown again, and tapping
     * it re-enters this method to reopen the dialog. Only agreement navigates to the main screen.
     */
    private void showPrivacyPolicy() {
        if (!PrivacyManager.isPrivacyAgreed()) {
            //防止多次弹框
            if (privacyFlowRunning) {
                return;
            }
            privacyPolicyMask.setVisibility(View.GONE);
            privacyPolicyMask.setOnClickListener((v) -> showPrivacyPolicy());
            privacyFlowRunning = true;
            PrivacyManager.INSTANCE.showPrivacyDialogIfNeeded(this, new PrivacyDialogListener() {
                @Override
                public void onAgreed() {
                    //只有同意了隐私，才跳转
                    navigateToMemoMain();
                    privacyFlowRunning = false;
                }

                @Override
                public void onDisagreed() {
                    privacyPolicyMask.setVisibility(View.VISIBLE);
                    privacyFlowRunning = false;
                }
            });
        }
    }

    /**
     * SplashListener callback. A bitmap of zero width or height is ignored. The entry animation
     * runs at most once, because splashAnimator stays set after its first creation, and not in
     * multi-window mode or after the window mode was locked. The image is set and the ad group
     * hidden whether or not the animation ran.
     */
    public void showSplashImage(Bitmap bitmap) {
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        if (!windowModeLocked && splashAnimator == null) {
            if (!isInMultiWindowMode()) {
                logoImage.setAlpha(0f);
                resImage.setAlpha(0f);
                // First phase, over 300 ms: the logo fades from alpha 0 to 1 and scales from 0.8
                // to 1 on both axes. The image fade-in of the second phase starts only after the
                // first phase ends.
                ObjectAnimator showLogo = ObjectAnimator.ofFloat(logoImage, View.ALPHA, 0f, 1f);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoImage, View.SCALE_X, 0.8f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoImage, View.SCALE_Y, 0.8f, 1f);
                splashAnimator = new AnimatorSet();
                ObjectAnimator showSource = ObjectAnimator.ofFloat(resImage, View.ALPHA, 0f, 1f);
                splashAnimator.setDuration(300);
                splashAnimator.playTogether(showLogo, scaleX, scaleY);
                splashAnimator.addListener(new AnimatorListenerAdapter() {
                    // When an Android animator is cancelled, it reports onAnimationCancel and then
                    // onAnimationEnd. This flag keeps the second phase from starting after a
                    // cancel, such as the one in onDestroy.
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        cancelled = true;
                        showSource.cancel();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (cancelled) {
                            return;
                        }

                        showSource.setDuration(300);
                        showSource.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                LOG.logInfo("splash_time : 动画播放完成 " + System.currentTimeMillis(), null);

                            }
                        });
                        showSource.start();


                    }
                });
                splashAnimator.start();
                LOG.logInfo("splash_time : 闪屏动画开始 " + System.currentTimeMillis(), null);
            }
        }
        LOG.logInfo("ads_flow 设置原开屏资源", null);

        // The bitmap is cropped to fit the target image view before it is shown.
        resImage.setImageBitmap(BitmapCropper.cropToFit(resImage, bitmap));

        //这里去掉广告flag
        adsViewGroup.setVisibility(View.GONE);

        if (PrivacyManager.isPrivacyAgreed()) {
            // The launch-screen event is only recorded after privacy consent.
            AnalyticsTracker.trackEventWithExtras("launch_screen", "show_launch_screen", "", null);
        }

    }


    @Override
    protected Dialog buildDialog(int id) {
        switch (id) {
            // data usage warning shown before launching
            case 5401:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.china_network_dialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ChinaNetworkUtil.setDataBlockAgreed(HomeActivity.this, true);
                                // Agreeing saves the choice and starts the launch tasks that
                                // onStart skipped while blocked.
                                createTasksBlockingLaunch();
                            }
                        })
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                HomeActivity.this.finish();
                            }
                        }).setCancelable(false).create();
            default:
                return super.buildDialog(id);
        }
    }

    @Override
    protected boolean isLoginRequired() {
        // The splash screen is shown without any logged-in account.
        return false;
    }

    /**
     * The UI-thread check throws only when the feature switch is on. A call that finds
     * launchResumed already set returns at once. A forced no-redirect extra, or a saved
     * multi-window flag, finishes without navigating. Otherwise the method navigates now if the
     * ads flow is done or debug is set, or else waits in the background.
     */
    protected void resumeMainLaunchFlow(Bundle savedInstanceState) {
        if (!NetworkUtils.isMainThread() &&
                Global.features().isEnabled()) {
            throw new RuntimeException("resumeMainLaunchFlow must be called on UI thread");
        }
        if (launchResumed.getAndSet(true)) {
            LOG.logDebug("resumeMainLaunchFlow - already called so ignoring call", null);
            return;
        }
        LOG.logDebug("resumeMainLaunchFlow - running", null);
        boolean finishOnly = getIntent().getBooleanExtra("EXTRA_FORCE_NO_REDIRECT_TO_MAIN", false);
        // Reads the flag that onSaveInstanceState stored from createdInMultiWindow. A null bundle
        // counts as false.
        boolean createdInMultiwindow = savedInstanceState != null && savedInstanceState.getBoolean("CREATED_IN_MULTIWINDOW_SI");
        if (finishOnly || createdInMultiwindow) {
            //不 跳转到主页 直接关掉应用
            finish();
        } else {
            // SplashController.debug skips the wait even when the ads flow has not finished.
            if (adsFlowDone || SplashController.debug) {
                //如果跳过过广告或者全局开关，停用广告逻辑，则执行主页跳转
                LOG.logInfo("ads_flow 初始化完毕，开始尝试跳主页", null);

                if (mainReady) {
                    if (!PrivacyManager.isPrivacyAgreed()) {
                        showPrivacyPolicy();
                    } else {
                        navigateToMemoMain();
                    }
                } else {
                    // The redirect is recorded instead of performed while the logo video keeps
                    // mainReady false.
                    pendingMainRedirect = true;
                }
                LOG.logInfo("ads_flow 直接跳主页", null);
            } else {
                LOG.logInfo("ads_flow 等待广告处理逻辑完成", null);
                // A background thread is used so waiting for the ads flow does not block the UI
                // thread.
                BackgroundRunner.runOnBackgroundThread(new HomeActivityWaitRunnable(this));
            }
        }
        // This runs on every first call, including the paths that only finish.
        EvernoteEmployeeDialogActivity.showIfNeeded(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the main screen started with request code 2000 ends this activity.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Either ad button ends the ad wait early and records its own analytics event.
        switch (v.getId()) {
            case R.id.not_interest:
                notifyMainActivityLock();
                AnalyticsTracker.trackEventWithExtras("YX_Ads", "click_Ads_nomore", "", null);
                break;
            case R.id.skip_btn:
                notifyMainActivityLock();
                AnalyticsTracker.trackEventWithExtras("YX_Ads", "click_Ads_pass", "", null);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Phones are kept in portrait after configuration changes too. Tablets may rotate.
        if (!DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dependencies are injected before super.onCreate, so they are ready for the rest of
        // creation.
        ComponentRegistry.holder.resolve(this, HomeActivityVisitor.class).visit(this);

        Intent launchIntent = getIntent();
        // Startup setup runs only for launches with the main action.
        if (launchIntent != null && Intent.ACTION_MAIN.equals(launchIntent.getAction())) {
            StartupChecker checker = StartupChecker.getInstance();
            checker.ensureSetup();
        }

        boolean isTablet = DeviceUtils.isTablet();
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        // A launch flagged as brought to front closes at once, without building the splash UI.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_layout);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        TextView logoName = (TextView) findViewById(R.id.tv_logo);
        logoVideo = (VideoView) findViewById(R.id.vv_logo);
        if (PrivacyManager.isPrivacyAgreed()) {
            // The preference defaults to true and is written false once the video is set up. So
            // the video plays on the first launch after consent, and later launches show the
            // static logo.
            boolean showVideo = WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), "home_logo_show_video", true);
            AppUtils.logInfo("getLogoAnimationEnable = " + showVideo);
            if (showVideo) {
                mainReady = false;
                pendingMainRedirect = false;

                // Builds an android.resource URI that points at the raw logo animation in this
                // package.
                String path = "android.resource://" + getPackageName() + "/" + R.raw.logo_animation;
                Uri uri = Uri.parse(path);
                logoVideo.setVideoURI(uri);
                logoVideo.setOnPreparedListener(new HomeVideoPreparedListener(this));
                logoVideo.setOnCompletionListener(new MediaCompletionListener(this));
                WithoutAccountPrefs.putBoolean(Evernote.getAppContext(), "home_logo_show_video", false);
            } else {
                logoView.setVisibility(View.VISIBLE);
            }
        } else {
            logoView.setVisibility(View.VISIBLE);
        }
        privacyPolicyMask = findViewById(R.id.privacy_policy_mask);

        resImage = (ImageView) findViewById(R.id.res_img);
        logoImage = (ImageView) findViewById(R.id.logo);
        skipButton = (TextView) findViewById(R.id.skip_btn);
        notInterestButton = (TextView) findViewById(R.id.not_interest);
        skipButton.setOnClickListener(this);
        notInterestButton.setOnClickListener(this);
        adsViewGroup = (Group) findViewById(R.id.ads_view_group);
        TextView clickText = (TextView) findViewById(R.id.ad_click_detail);
        boolean isMultiWindowMode = isInMultiWindowMode();
        adsController = new SplashController();
        adsController.setListener(this);

        // The splash bitmap is loaded only outside multi-window mode. onMultiWindowModeChanged
        // loads it when the window leaves that mode.
        if (!isMultiWindowMode) {//只要不是多页面模式 就开始广告
            adsViewGroup.setVisibility(View.VISIBLE);
            adsController.loadSplashBitmap();
        } else {
            adsViewGroup.setVisibility(View.GONE);
        }

        notInterestButton.setVisibility(View.GONE);
        // After splash_stay_dur milliseconds (1000 by default), the ad wait ends even if no button
        // was tapped.
        resImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyMainActivityLock();
            }
        }, ConfigManager.getInstance().getValue("splash_stay_dur", 1000L));

        if (launchIntent != null && TextUtils.equals(launchIntent.getStringExtra("SOURCE_APP"),
                AppSourceUtil.Source.EVERNOTE_WIDGET.name())) {
            AnalyticsTracker.trackEvent("widget", "open_app", null, 0L);
        }


        // A recreated instance with an active session skips the extension checks and goes straight
        // to the launch flow.
        if (savedInstanceState != null && SessionState.hasActiveSession()) {
            resumeMainLaunchFlow(savedInstanceState);
            return;
        }

        // conditionally show the dialog before proceeding
        boolean needsToBlockDataUsage = ChinaNetworkUtil.needToBlockDataUsage(this);
        boolean shouldExtend = OEMEngine.getInstance().shouldExtendLoadingForLanding(getApplicationContext());

        // If any of the three conditions holds, onCreate does not call resumeMainLaunchFlow.
        boolean extendLanding = needsToBlockDataUsage || shouldExtend || shouldExtendSplash();
        // The message, gnome and OEM engines start on a background thread 1500 ms after creation,
        // so they stay off the splash's critical path.
        BackgroundRunner.runAfterDelayOnBackgroundThread(1500L, new Runnable() {
            @Override
            public void run() {
                LOG.logDebug("onCreate - calling fireUpEngines", null);
                HomeActivity activity = HomeActivity.this;
                MessageManager.getInstance().initialize(activity);
                GnomeEngine.getInstance().start(activity);
                // Only getInstance is called, to make sure the engine singleton exists.
                OEMEngine.getInstance();
            }
        });

        if (showDebugLogs) {
            LOG.logDebug("onCreate - blockUsage = "
                    + needsToBlockDataUsage
                    + "; shouldExtend = "
                    + shouldExtend
                    + "; extendLanding = "
                    + extendLanding, null);
        }

        if (!extendLanding) {
            resumeMainLaunchFlow(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the animation listener from starting the image fade-in after destroy.
        // Clearing the listener stops the controller from calling back into this activity.
        if (splashAnimator != null) {
            splashAnimator.cancel();
        }
        if (adsController != null) {
            adsController.clearListener();
        }

        ResourceCleaner.getInstance().cleanUp();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (!isInMultiWindowMode) {
            // After leaving multi-window mode, the splash image is loaded without the entry
            // animation.
            windowModeLocked = true;
            adsController.loadSplashBitmap();
        } else {
            windowModeLocked = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive fullscreen flags are applied again on each resume, together with the account
        // refresh and the ad controller refresh.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        AccountHelper.getInstance().refresh(getAccount());
        adsController.refresh();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated instance can tell it started the main screen in multi-window
        // mode and finish instead.
        outState.putBoolean("CREATED_IN_MULTIWINDOW_SI", createdInMultiWindow);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start either shows the data usage dialog or builds the launch tasks. Because of the
        // registry lookup in createTasksBlockingLaunch, repeated starts reuse the registered chain
        // instead of rebuilding it.
        if (ChinaNetworkUtil.needToBlockDataUsage(this)) {
            if (showDebugLogs) {
                LOG.logDebug("onStart - showing DATA_LAUNCH dialog", null);
            }
            betterShowDialog(5401);
        } else {
            createTasksBlockingLaunch();
        }
    }
}

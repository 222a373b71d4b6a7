/*
 * Drives the sign-in and sign-up landing screen: a two-page outer pager whose page 0 is the
 * landing fragment and whose page 1 is a state fragment hosting six inner pages (registration,
 * login, mobile create, WeChat create-with-mobile, WeChat login, WeChat registration). The
 * navigation methods disable swiping and install a one-shot update listener on the outer adapter.
 * That listener picks the inner position and installs a second one-shot listener on the state
 * fragment, which prefills and focuses the fragment once it exists; only then does the pager move.
 * Sign-in results from Google, WeChat, QR login and the companion-app SSO arrive through
 * onActivityResult and callbacks, and most end in loginAction via loginWithAuthToken. Lifecycle
 * methods poll bootstrap info while resumed, and keyboard or configuration changes recompute which
 * of the header toolbar and the visual section is shown.
 */
package com.evernote.ui.landing;

import app.api.BootstrapInfo;
import app.log.AppLogger;
import app.push.AppStoreHelper;
import app.remoteconfig.ConfigManager;
import app.text.CommonUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.autofill.AutofillManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.client.Account;
import com.evernote.client.BootstrapClient;
import com.evernote.client.BootstrapUtil;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.constants.DisclaimerLinks;
import com.evernote.engine.oem.OEMEngine;
import com.evernote.help.Scheduler;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.SplitTestPreferenceActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.ActivityHelper;
import com.evernote.util.DeviceUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.GooglePlayUtil;
import com.evernote.util.GoogleSignInUtil;
import com.evernote.util.InputMethodUtil;
import com.evernote.util.SmartLockUtil;
import com.evernote.util.StartupHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtil;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.tencent.android.tpush.XGPushManager;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.livedata.YxAuthLoginViewModel;
import com.obnevio.lightnote.util.LightNoteTracker;
import com.obnevio.login.LoginGate;
import com.obnevio.privacy.PrivacyDialogListener;
import com.obnevio.privacy.PrivacyManager;
import com.obnevio.ssologin.YxSsoCallback;
import com.obnevio.ssologin.YxSsoLoginUtil;
import com.obnevio.wxapi.BridgeCallback;
import com.obnevio.wxapi.JsonResultCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import java.util.HashMap;

import org.json.JSONObject;

import kotlin.Unit;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public class LandingActivityV7 extends LandingActivity
        implements ViewPager.OnPageChangeListener {


    /**
     * Static logger shared by every instance and by subclasses, so all log lines carry this
     * class's tag.
     */
    protected static final AppLogger sLogger = AppLogger.forClass(LandingActivityV7.class);

    /**
     * Root view inflated in initUI; refreshOriginalSVGLayouts repaints its background for the
     * active visual test group.
     */
    private InterceptableRelativeLayout mRootLayout;

    /**
     * Outer two-page pager. onPageSelected enables its contiguous range only while page 0 is
     * selected, and every navigation method disables it before moving to page 1.
     */
    protected RangedViewPager mViewPager;

    protected LandingPagerAdapter mPagerAdapter;

    /**
     * Container of debug buttons, made visible in initUI only on test builds;
     * refreshOriginalSVGLayouts restyles the buttons only while it is visible.
     */
    private View mTestButtonsContainer;
    private TextView mTestSettingsView;
    private TextView mSplitTestView;
    /**
     * Shows which bootstrap profile is selected; updateServiceToggle hides it when there is only
     * one profile.
     */
    private TextView mToggleServiceView;

    protected ImageView mBackButton;

    /**
     * Overlay shown while the privacy dialog still needs an answer; tapping it reopens the dialog,
     * and agreeing or showing the back button hides it.
     */
    private View mPrivacyMask;

    /**
     * Landing artwork area; hidden while the keyboard is up or a WeChat login runs, and its
     * visibility is the inverse of the toolbar's in refreshHeader.
     */
    private ViewGroup mVisualSection;

    /**
     * Stays null until refreshOriginalSVGLayouts inflates its view stub, so the show and hide
     * helpers null-check it.
     */
    protected LinearLayout mOriginalLayout;

    protected ImageView mKollectorLoginView;

    protected TextView mKollectorTitleView;

    /**
     * Set only when the inline header stub is inflated; refreshHeader and
     * refreshOriginalSVGLayouts skip toolbar work while it is null.
     */
    protected Toolbar mToolbar;

    /**
     * Main-looper handler created in onCreate; hideVisualSectionAndRefocus posts the refocus step
     * to it so that step runs after the current layout pass.
     */
    private Handler mHandler;

    /**
     * Filled in onCreate before the manual onConfigurationChanged call, because the layout refresh
     * it triggers reads this flag.
     */
    private boolean mIsTablet;

    /**
     * Built lazily by getGoogleApiClient and may stay null when Play services are missing or
     * unsupported; the create-account dialog checks for null before using it.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Self-rescheduling bootstrap poller: scheduled in onResume, cancelled in onPause, shut down
     * and nulled in onDestroy.
     */
    protected Scheduler<Void> mPollingScheduler;

    /**
     * Kept so onDestroy can unregister the same callback instance that onCreate registered.
     */
    private AutofillManager.AutofillCallback mAutofillCallback;

    /**
     * Static sign-in source shared across instances: -1 by default, set to 1026 by that activity
     * result code, and reset to -1 whenever the user returns to page 0. At 1026 the back button
     * does not step back to WeChat page 3, and showWechatCreateWithMobilePage takes the QR-check
     * branch.
     */
    public static int sLoginSource = -1;

    /**
     * True only while the privacy dialog is open, because it is assigned the return value of
     * showPrivacyDialogIfNeeded; it stops a second dialog from opening when the mask is tapped
     * again.
     */
    private boolean mIsPrivacyDialogShowing = false;

    /**
     * Toolbar navigation handler attached by refreshHeader when the back arrow is enabled; it
     * routes to the same logic as the hardware back key.
     */
    private View.OnClickListener mHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionBarHomeIconClicked();
        }
    };

    @com.evernote.android.state.State
    protected boolean mIsTestUnset = false;

    /**
     * One-shot flag: when set, handleLoginSuccess sends one success event and clears it again.
     */
    boolean mTrackKollectorLoginSuccess = false;

    /**
     * Session id taken from a 1026 activity result. It is static so it outlives the instance, and
     * showWechatCreateWithMobilePage reads it for the QR login check.
     */
    private static String sWechatSessionId;

    public LandingActivityV7() {
        Evernote.needsMigrationCheck();
    }

    /**
     * Builds the page-0 landing fragment, attaching the prefill username when the activity is
     * reauthenticating.
     */
    static BobLandingFragment createLandingFragment(LandingActivityV7 activity){
        BobLandingFragment landingFragment = new BobLandingFragment();
        activity.applyPrefillUsername(landingFragment);
        return landingFragment;
    }


    /**
     * Factory for inner page 1 of the state fragment, called from BobLandingStateFragment's
     * adapter so the login form gets the same reauth prefill as the landing page.
     */
    @NonNull
    protected LoginFragmentV7 createLoginFragment() {
        LoginFragmentV7 loginFragmentV7 = new LoginFragmentV7();
        applyPrefillUsername((Fragment) loginFragmentV7);
        return loginFragmentV7;
    }


    /**
     * Outer adapter with exactly two pages: 0 is the landing fragment and 1 is
     * BobLandingStateFragment. It keeps one cached fragment per position plus a tag-to-position
     * map.
     */
    class LandingPagerAdapter
            extends EvernoteFragmentPagerAdapter {

        /**
         * Maps each fragment tag to its page index for showFragment. It is rebuilt on every
         * notifyDataSetChanged, so a later lookup sees the current fragments' tags.
         */
        protected final HashMap<String, Integer> mTagPositions = new HashMap<>();

        /**
         * Sized 2 to match getCount; getItem indexes it directly, so any position outside 0..1
         * throws.
         */
        protected final Fragment[] mFragmentCache;

        public LandingPagerAdapter(FragmentManager fm) {
            super(fm);

            mFragmentCache = new Fragment[2];
            // Calling getItem here creates both page fragments as soon as the adapter is
            // constructed, before the pager is attached.
            registerFragmentTags();
        }

        private void registerFragmentTags() {
            for (int i = 0; i < 2; ++i) {
                mTagPositions.put(getItem(i).getTag(), i);
            }
        }

        /**
         * On each call the cache slot is overwritten with findFragment's result, so an existing
         * fragment wins. A new one is built only when that lookup yields null: position 0 gets the
         * landing fragment, and any other position gets a new state fragment. The synchronized
         * block keeps two concurrent callers from each building a fragment for the same slot.
         */
        @Override
        public Fragment getItem(int position) {
            synchronized (this) {
                mFragmentCache[position] = findFragment(position);
                if (mFragmentCache[position] != null) {
                    return mFragmentCache[position];
                }
                BaseAuthFragment fragment = null;

                switch (position) {
                    case 0:
                        fragment = createLandingFragment(LandingActivityV7.this);
                        break;
                    default:
                        fragment = new BobLandingStateFragment();
                        break;
                }

                mFragmentCache[position] = fragment;
                return mFragmentCache[position];
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The cast holds for both pages, since getItem types both of its new fragments as
            // BaseAuthFragment.
            return ((BaseAuthFragment) getItem(position))
                    .getTitle(getApplicationContext(), position);
        }

        @Override
        public void notifyDataSetChanged() {
            // The map is cleared and refilled before super, so listeners reacting to the change
            // already see fresh tags.
            mTagPositions.clear();
            registerFragmentTags();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Passes the prefilled username to the fragment when reauthenticating.
     * */
    private void applyPrefillUsername(Fragment fragment) {
        try {
            // Outside reauth mode nothing is set, so the fragment's arguments stay as they were.
            if (mReauth) {
                Bundle observer = new Bundle();
                if (getIntent().hasExtra("EXTRA_PREFILL_USERNAME")) {
                    observer.putString("EXTRA_PREFILL_USERNAME", getIntent().getStringExtra("EXTRA_PREFILL_USERNAME"));
                }
                // In reauth mode arguments are set even when the extra is absent, leaving the
                // fragment with an empty bundle; the catch logs any exception from the intent or
                // from setArguments instead of failing page creation.
                fragment.setArguments(observer);
            }
        } catch (Exception e) {
            sLogger.logError("getItem(): tried to prefill email but account info is null", e);
        }
    }

    /**
     * Does nothing if a dialog is already open or the activity is finishing. Agreeing hides the
     * mask; disagreeing keeps it visible, so the user can tap it to see the dialog again.
     */
    private void showPrivacyDialog(Activity activity) {
        if (mIsPrivacyDialogShowing) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        mIsPrivacyDialogShowing = PrivacyManager.INSTANCE.showPrivacyDialogIfNeeded(activity, new PrivacyDialogListener() {
            @Override
            public void onAgreed() {
                mIsPrivacyDialogShowing = false;
                mPrivacyMask.setVisibility(View.GONE);
            }

            @Override
            public void onDisagreed() {
                mIsPrivacyDialogShowing = false;
                mPrivacyMask.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Page 0 of the outer adapter; the cast relies on getItem building a BobLandingFragment at
     * position 0.
     */
    public BobLandingFragment getLandingFragment() {
        return ((BobLandingFragment) mPagerAdapter.getItem(0));
    }

    /**
     * Login and registration share the page-1 state fragment, so this method and
     * getRegistrationTag both return that fragment's tag.
     */
    @Override
    public String getLoginTag() {
        return mPagerAdapter.getItem(1).getTag();
    }

    @Override
    public String getRegistrationTag() {
        return mPagerAdapter.getItem(1).getTag();
    }

    /**
     * Returns the outer page fragment (the landing or state fragment), not an inner page; it
     * returns null on any exception, for example when the pager or adapter is not set up yet.
     */
    protected BaseAuthFragment getCurrentAuthFragment() {
        try {
            return (BaseAuthFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inner page 1 of the state fragment, matching the login case in BobLandingStateFragment's
     * adapter; the cast throws if that page holds another type.
     */
    public LoginFragmentV7 getLoginFragment() {
        return ((LoginFragmentV7) getStateFragment().getPageFragment(1));
    }

    /**
     * Inner page 0 of the state fragment, which its adapter builds as a RegistrationFragment with
     * the full-page flag.
     */
    public RegistrationFragment getRegistrationFragment() {
        return ((RegistrationFragment) getStateFragment().getPageFragment(0));
    }

    /**
     * Static so other screens can reuse it: update opens the app market for this package, and
     * later only logs the click.
     */
    public static Dialog buildUnsupportedVersionDialog(final Context context) {
        return new ENAlertDialogBuilder(context)
                .setTitle(R.string.version_unsupported_dlg)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sLogger.logDebug("buildUnsupportedVersionDialog - positive button clicked", null);
                        NetworkUtils.openAppMarket(context, context.getPackageName());
                    }
                })
                .setNegativeButton(R.string.later_word, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sLogger.logDebug("buildUnsupportedVersionDialog - negative button clicked", null);
                    }
                })
                .create();
    }

    /**
     * Same button wiring as buildUnsupportedVersionDialog, with a message and different labels.
     */
    public static Dialog buildUpdateAppVersionDialog(final Context context) {
        return new ENAlertDialogBuilder(context)
                .setTitle(R.string.update_evernote_title)
                .setMessage(R.string.update_evernote_error_message)
                .setPositiveButton(R.string.update_evernote, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sLogger.logDebug("buildUpdateAppVersionDialog - positive button clicked", null);
                        NetworkUtils.openAppMarket(context, context.getPackageName());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sLogger.logDebug("buildUpdateAppVersionDialog - negative button clicked", null);
                    }
                })
                .create();
    }

    /**
     * Uses the signed-in account's auth token to query the linked WeChat user info; the helper
     * reports the JSON result through the caller's callback.
     */
    @Override
    protected void bindAccountWithWechat(JsonResultCallback callback) {
        String access_token = getAccount().getInfo().getAuthToken();
        WechatLoginHelper helper = new WechatLoginHelper(null);
        helper.queryUserInfo(access_token, callback);
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        sLogger.logDebug("LandingActivityV7 overriding buildDialog() id:" + dialogId, null);
        // Ids handled here override the base class; any other id goes to super, including the
        // targets reached by the recursive calls below.
        switch (dialogId) {
            case 982:
                // Sets the shared message before delegating, so the dialog built for id 977 shows
                // the network text.
                msDialogMessage = getString(R.string.network_is_unreachable);
                sLogger.logDebug("buildDialog(): no network, building LOGIN_ERROR dialog", null);
                return buildDialog(977);
            case 983:
                // Its confirm action opens inner mobile page 2 and logs that the user continued to
                // sign up.
                return buildErrorNeutralActionDialog(
                        getString(R.string.mobile_used_twofactor_title),
                        getString(R.string.mobile_used_twofactor_desc),
                        getString(R.string.mobile_used_twofactor_cancel),
                        getString(R.string.mobile_used_twofactor_confirm_reg),
                        new Runnable() {
                            @Override
                            public void run() {
                                showMobilePage();
                                AnalyticsTracker.trackEvent("account_signup", "click_yx_dialog", "2fa_continue_signup", null);
                            }
                        });
            case 987:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.binding_account_duplicate_title)
                        .setMessage(R.string.binding_account_duplicate_desc)
                        .setPositiveButton(R.string.binding_reg_with_email, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showRegistrationPage(true);
                                AnalyticsTracker.trackEvent("account_signup", "show_wechat_signup_dialog", "signup_with_email", null);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsTracker.trackEvent("account_signup", "show_wechat_signup_dialog", "cancel_username_phone_conflict", null);
                            }
                        })
                        .create();
            case 989:
                // Logs the failure with the tracker before showing a one-button error dialog with
                // no action.
                LightNoteTracker.INSTANCE.track(params -> {
                    CommonUtils.populateFields(
                            params,
                            "wechat_login",
                            "gain_authorizationpage_fail",
                            "show",
                            "account_signin");
                    return Unit.INSTANCE;
                });
                return buildErrorNeutralActionDialog(
                        getString(R.string.wechat_auth_fail_title),
                        getString(R.string.wechat_auth_fail_desc),
                        getString(R.string.ok),
                        null,null);
            case 1056:
                // Copies the registration email into the login form's prefill, then queues dialog
                // 1053; returning null means no dialog is shown for id 1056 itself.
                getLoginFragment().setPrefillUsername(getRegistrationFragment().getEmail());
                betterShowDialog(1053);
                return null;
            case 1059:
                msDialogMessage = getString(R.string.network_is_unreachable);
                return buildDialog(1052);
            case 1061:
                // Falls back to a generic message when no caller set one.
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.sso_cannot_find_account_generic);
                    sLogger.logError("buildDialog(): fallback to generic message for \"cannot find account\" dialog", null);
                }
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.dialog_sso_create, null);
                ((TextView) v.findViewById(R.id.message_text)).setText(msDialogMessage);
                TextView tv = (TextView) v.findViewById(R.id.legal_text);
                // LinkMovementMethod is needed so the HTML links in the disclaimer respond to
                // taps.
                tv.setText(Html.fromHtml(getDisclaimerText(null)));
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.create_new_account)
                        .setView(v)
                        .setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Create starts the Google sign-in intent with request 1201;
                                // onActivityResult then runs the registration flow for that code.
                                if (mGoogleApiClient != null) {
                                    startActivityForResult(
                                            Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient),
                                            1201);
                                } else {
                                    sLogger.logError("GoogleApiClient is null", null);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(true)
                        .create();
            case 3976:
                return buildUnsupportedVersionDialog(this);
            case 3977:
                return buildUpdateAppVersionDialog(this);
            default:
                return super.buildDialog(dialogId);
        }
    }

    /**
     * Outer page 1; every inner-page accessor goes through this cast.
     */
    public StateFragment getStateFragment() {
        return (StateFragment) mPagerAdapter.getItem(1);
    }

    protected void hideBackButton() {
        mBackButton.setVisibility(View.GONE);
    }

    protected void showBackButton() {
        mBackButton.setVisibility(View.VISIBLE);
        // Showing the back button also hides the privacy mask, so the mask never covers the inner
        // pages.
        mPrivacyMask.setVisibility(View.GONE);
    }


    /**
     * Hides the artwork so the form gets the space while the keyboard is up. The refocus step is
     * posted rather than run inline so it runs after the layout change.
     */
    public void hideVisualSectionAndRefocus() {

        mVisualSection.setVisibility(View.GONE);
        mVisualSection.requestLayout();

        if (mOriginalLayout != null) {
            mOriginalLayout.setVisibility(View.GONE);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-force focus onto the currently focused field
                if (!isFinishing()) {
                    LoginFragmentV7 loginFragment = getLoginFragment();
                    RegistrationFragment registrationFragment = getRegistrationFragment();
                    Fragment currentFragment = getCurrentFragment();
                    // The ternary yields false when either fragment is null, so no equals call
                    // runs on null.
                    if (currentFragment != null && loginFragment != null
                            ? currentFragment.equals(loginFragment)
                            : false) {

                        View currentFocusedView = LandingActivityV7.this.getCurrentFocus();
                        // Moving focus to the focus stealer and back re-asserts focus on the
                        // username field; this happens only if that field already had focus.
                        if (currentFocusedView == loginFragment.usernameView) {
                            loginFragment.focusStealer.requestFocus();
                            loginFragment.usernameView.requestFocus();
                        }

                    } else if ((currentFragment != null && registrationFragment != null
                            ? currentFragment.equals(registrationFragment)
                            : false)
                            && LandingActivityV7.this.getCurrentFocus() == registrationFragment.emailField) {
                        registrationFragment.focusStealer.requestFocus();
                        registrationFragment.emailField.requestFocus();
                    }
                }
            }
        });

    }

    /**
     * A null intent leaves the current page untouched and skips the layout refresh.
     */
    private void processIntent(@Nullable Intent intent) {
        if (intent == null) {
            sLogger.logWarn("processIntent - intent is null; aborting", null);
            return;
        }

        if (intent.getBooleanExtra("EXTRA_LAND_ON_LOGIN", false)) {
            sLogger.logDebug("processIntent - EXTRA_LAND_ON_LOGIN is true", null);
            // Only the login flag selects page 1; every other case, including the register flag
            // and reauth, ends on page 0 and differs only in what it logs.
            mViewPager.setCurrentItem(1);
        } else {
            if (intent.getBooleanExtra("EXTRA_LAND_ON_REGISTER", false)) {
                sLogger.logDebug("processIntent - EXTRA_LAND_ON_REGISTER is true", null);
            } else if (mReauth) {
                sLogger.logDebug("processIntent - mReauth is true", null);
            } else {
                sLogger.logDebug("processIntent - defaulting to REGISTRATION_POSITION", null);
            }
            mViewPager.setCurrentItem(0);
        }

        refreshOriginalSVGLayouts();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The visual section is shown only when the keyboard is hidden and no WeChat login is running;
     * any other case hides it and restores field focus.
     */
    private void updateLayoutForKeyboard() {
        if (!mIsKeyboardVisible && !isDoingWechatLogin()) {
            showVisualSection();
        } else {
            hideVisualSectionAndRefocus();
        }
        refreshHeader();
        updateHeaderGravity();
    }

    /**
     * Prefers the current outer page's root view and falls back to the current inner fragment's
     * view. With the keyboard up the form keeps its natural top alignment; with the keyboard down
     * it sits at the bottom. Views that are not LinearLayouts are left alone.
     */
    private void updateHeaderGravity() {

        LinearLayout ll;

        View view = mPagerAdapter.getItem(mViewPager.getCurrentItem()).getView();
        if (view instanceof LinearLayout) {
            ll = (LinearLayout) view;
        } else if (getCurrentFragment() != null) {
            View currentView = getCurrentFragment().getView();
            if (currentView instanceof LinearLayout) {
                ll = (LinearLayout) currentView;
            } else {
                ll = null;
            }
        } else {
            ll = null;
        }

        if (ll != null) {
            if (mIsKeyboardVisible) {
                ll.setGravity(Gravity.NO_GRAVITY);
            } else {
                ll.setGravity(Gravity.BOTTOM);
            }
        }
    }


    @Override
    public void onPageSelected(int mCurPosition) {
        if (mHideKeyboardOnTransition) {
            // onCreate sets mHideKeyboardOnTransition to false, so by default a page change keeps
            // the keyboard open.
            mInputManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
        }

        String tag = null;
        BaseAuthFragment fragment = getCurrentAuthFragment();
        // Stores the fragment that getCurrentFragment later resolves to its active inner page.
        setCurrentFragment(fragment);
        if (fragment instanceof RegistrationFragment) {
            AnalyticsTracker.trackPageView("/registration");
            tag = "internal_android_register";
            if (mIsKeyboardVisible) {
                RegistrationFragment viewPgrFrg = (RegistrationFragment) fragment;
                viewPgrFrg.emailField.requestFocus();
                try {
                    // The 200 ms delay gives the page time to settle before the keyboard opens;
                    // failures are logged and do not interrupt page selection.
                    NetworkUtils.showSoftKeyboardDelayed(viewPgrFrg.emailField, 200);
                } catch (Exception e) {
                    sLogger.logError("setKeyboardFocus failed in onPageSelected", e);
                }
            }
        } else if (fragment instanceof LoginFragment) {
            AnalyticsTracker.trackPageView("/login");
            tag = "internal_android_login";

            if (mIsKeyboardVisible) {
                LoginFragment viewPgrFrg = (LoginFragment) fragment;
                viewPgrFrg.usernameView.requestFocus();
                try {
                    NetworkUtils.showSoftKeyboardDelayed(viewPgrFrg.usernameView, 200);
                } catch (Exception e) {
                    sLogger.logError("setKeyboardFocus failed in onPageSelected", e);
                }
            }
        }
        updateHeaderGravity();

        if (fragment != null) {
            fragment.onPageShown();
            if (tag != null) {
                // The A/B event fires only for the registration and login branches, which are the
                // only ones that set a tag.
                AnalyticsTracker.trackAbEvent(tag, "LandingCardVisible", "control");
            }
        }
        // Swiping is allowed only on page 0; page 1 is entered only through the navigation
        // methods.
        mViewPager.setContiguousRangeEnabled(mCurPosition == 0);

        refreshHeader();
    }

    private void selectRegistrationPage(boolean isWechat) {
        if (mViewPager != null && mPagerAdapter != null) {
            // ViewPager clamps an index past the last page to the last page, so both 5 and 1 land
            // on outer page 1. Nothing happens until initUI has created the pager and adapter.
            mViewPager.setCurrentItem(isWechat ? 5 : 1, true);
            AnalyticsTracker.trackEventWithValue("internal_android_click", "ActionCreateAccount", null, 0L);
        }
    }

    /**
     * Returns to outer page 0 with animation and clears the QR sign-in source, so back navigation
     * no longer treats the session as a QR login.
     */
    public void resetToRegistrationPage() {
        sLoginSource = -1;
        showVisualSection();
        mViewPager.setCurrentItem(0, true);
    }

    protected void refreshHeader() {
        if (mViewPager == null) {
            sLogger.logWarn("refreshHeader - mViewPager is null; aborting", null);
            return;
        }

        // The back arrow can be enabled only in the visual-cleanup test group, and only when the
        // active inner fragment is a registration or login form.
        boolean showTitle = RegVisualCleanupTest.showVisualChange();
        boolean enableBackButton = false;
        if (showTitle) {
            BaseAuthFragment currentFragment = getCurrentFragment();
            enableBackButton = currentFragment instanceof RegistrationFragment ||
                    currentFragment instanceof LoginFragment;
        }

        // Toolbar updates run only when the toolbar exists and is either visible already or
        // allowed by the Google OpenID feature.
        if (mToolbar != null && (mToolbar.getVisibility() == View.VISIBLE || Global
                .features().isEnabled(FeatureFlags.Feature.OPENID_GOOGLE, getAccount()))) {

            TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.title);
            toolbarTitle.setText("");
            if (enableBackButton) {
                // mutate gives this arrow its own drawable state, so tinting it does not tint
                // other users of the same resource.
                Drawable arrow = getResources().getDrawable(R.drawable.ic_back_green).mutate();
                if(RegVisualCleanupTest.showVisualChange()) {
                    DrawableCompat.setTint(arrow,
                            getResources().getColor(R.color.gray_9a));
                }
                mToolbar.setNavigationIcon(arrow);
                mToolbar.setNavigationOnClickListener(mHomeClickListener);
            } else {
                //These calls must be made to explicitly reset the drawable/click-listener!
                mToolbar.setNavigationIcon(null);
                mToolbar.setNavigationOnClickListener(null);
            }

            // With the Google OpenID feature on, the header follows the keyboard; otherwise it is
            // always visible. Example: feature on and keyboard hidden give a GONE toolbar and,
            // outside WeChat login, a VISIBLE visual section.
            boolean headerShouldBeVisible = Global.features()
                    .isEnabled(FeatureFlags.Feature.OPENID_GOOGLE, getAccount()) ?
                    isSoftKeyboardVisible() : true;

            mToolbar.setVisibility(headerShouldBeVisible ? View.VISIBLE : View.GONE);

            if (!isDoingWechatLogin()) {
                mVisualSection.setVisibility(headerShouldBeVisible ? View.GONE :
                        View.VISIBLE);
            }

            if (RegVisualCleanupTest.showVisualChange()) {
                ViewCompat.setElevation(mToolbar, 0);
            }
        }
    }

    /**
     * Common exit for token-based sign-ins (WeChat code, QR check, and result codes 1025 and
     * 4001): it drops the progress dialog and starts a login carrying only the WeChat auth token.
     */
    protected void loginWithAuthToken(String authToken) {
        hideGenericProgressDialog();
        EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams();
        loginParams.wechatAuthToken = authToken;
        loginAction(loginParams);
    }

    /**
     * Fills the cached outer fragment on first use. When it is the state fragment, returns that
     * fragment's active inner page; otherwise defers to the superclass.
     */
    @Override
    public BaseAuthFragment getCurrentFragment() {
        if (this.mCurrentFragment == null) {
            this.mCurrentFragment = getCurrentAuthFragment();
        }
        BaseAuthFragment currentFragment = this.mCurrentFragment;
        if (currentFragment instanceof StateFragment) {
            return (BaseAuthFragment) ((StateFragment) currentFragment)
                    .getPageFragment(((StateFragment) currentFragment).getPosition());
        }
        return super.getCurrentFragment();
    }

    @Override
    protected String getDisclaimerText(String text) {
        // The argument is ignored; the text is always the registration disclaimer with its links
        // filled in.
        return DisclaimerLinks.fillLinks(getString(R.string.registration_disclaimer), null);
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        // A nonzero status means Play services are not ready (ConnectionResult.SUCCESS is 0); the
        // existing field is then returned without building a client, and it may be null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this,
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
            return mGoogleApiClient;
        }
        if (mGoogleApiClient == null) {
            GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult result) {
                    sLogger.logError("initGoogleSignInButton.onConnectionFailed(): " + result.getErrorMessage() + " " + result.getErrorCode(), null);
                }
            };
            GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    sLogger.logDebug("initGoogleSignInButton.onConnected()", null);
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    sLogger.logError("initGoogleSignInButton.onConnectionSuspended()", null);
                }
            };
            GoogleApiClient client;
            // When GooglePlayUtil reports no support, null is stored, so the check above runs
            // again on the next call.
            if (!GooglePlayUtil.isSupported()) {
                client = null;
            } else {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
                builder.addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInUtil.getSignInOptions());
                // enableAutoManage ties connect and disconnect to this activity's lifecycle;
                // passing the activity as listener requires it to implement
                // OnConnectionFailedListener through its superclass.
                builder.enableAutoManage(this, this);
                builder.addOnConnectionFailedListener(failedListener);
                builder.addConnectionCallbacks(connectionCallbacks);
                client = builder.build();
            }
            mGoogleApiClient = client;
        }
        return mGoogleApiClient;
    }

    /**
     * The intent must be non-null; onActivityResult calls this only inside its data != null
     * branch. A result exists only if the intent carries an account or status extra, and a present
     * account counts as success whatever the status says.
     */
    public void handleGoogleSignInResult(final Intent intent, int resultCode, final GoogleSignInCallback callback) {
        GoogleSignInResult result;
        if (!intent.hasExtra("googleSignInStatus") && !intent.hasExtra("googleSignInAccount")) {
            result = null;
        } else {
            GoogleSignInAccount signInAccount = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
            Status signInStatus = (Status) intent.getParcelableExtra("googleSignInStatus");
            Status status = signInAccount != null ? Status.RESULT_SUCCESS : signInStatus;
            result = new GoogleSignInResult(signInAccount, status);
        }
        if (result != null && result.isSuccess()) {
            // The in-progress flag stays set until the flow finishes elsewhere; the failure and
            // cancel branches below clear it at once.
            AppPrefs.GOOGLE_SSO_IN_PROGRESS.set(Boolean.TRUE);
            sLogger.logDebug("onGoogleSignInResult(): " + result.getStatus(), null);
            final GoogleSignInAccount account = result.getSignInAccount();
            final String idToken = account.getIdToken();
            mLoggingInFromSmartLockCredentials = false;
            // The Google id lookup runs on the thread pool, and the callback runs on the main
            // thread through onPostExecute.
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    boolean fetchGoogleId;
                    // With the verify test preference on, the token is only verified and the id
                    // stays null, so callbacks must accept a null googleId.
                    if (AppPrefs.Test.VERIFY_GOOGLE_ID_TOKEN.isEnabled()) {
                        GoogleSignInUtil.getInstance().verifyIdToken(idToken);
                        fetchGoogleId = false;
                        sLogger.logDebug("verifyAndPrintString(): idTokenString is verified: " + false, null);
                    } else {
                        fetchGoogleId = true;
                    }
                    if (fetchGoogleId) {
                        mGoogleIdResult = GoogleSignInUtil.getInstance().getGoogleId(intent);
                    } else {
                        mGoogleIdResult = null;
                    }
                    return mGoogleIdResult;
                }

                @Override
                protected void onPostExecute(String googleId) {
                    callback.onSignInResult(googleId, account);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (resultCode != Activity.RESULT_CANCELED) {
            // A failure that is not a user cancel shows dialog 1060; a user cancel only clears the
            // flag.
            sLogger.logError("onGoogleSignInResult(): " + (result != null ? result.getStatus() : null), null);
            betterShowDialog(1060);
            AppPrefs.GOOGLE_SSO_IN_PROGRESS.clear();
        } else {
            AppPrefs.GOOGLE_SSO_IN_PROGRESS.clear();
        }
    }

    @Override
    public void handleBootstrapResult(Intent intent) {
        super.handleBootstrapResult(intent);
        // Nothing below runs once the activity has exited.
        if (!mbIsExited) {
            // Only a result whose status extra is 1 refreshes layouts; notifyDataSetChanged runs
            // only when bootstrap info has at least one profile and a current fragment that is not
            // being removed, so the tag map is rebuilt.
            if (intent != null && intent.getIntExtra("status", 0) == 1) {
                refreshOriginalSVGLayouts();
                BootstrapClient.BootstrapResponse bootstrapResult = BootstrapManager.getInstance().getWrapper();
                if (bootstrapResult != null) {
                    BootstrapInfo info = bootstrapResult.getBootstrapInfo();
                    if (info != null && info.getProfiles() != null && info.getProfiles().size() > 0) {
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment != null && !currentFragment.isRemoving()) {
                            if (mPagerAdapter != null) {
                                mPagerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            updateServiceToggle();
        }
    }

    @Override
    public boolean handleLoginResult(Intent intent) {
        // The toggle is refreshed before delegating, so it already shows the profile the login
        // used.
        updateServiceToggle();
        return super.handleLoginResult(intent);
    }

    @Override
    protected void handleLoginSuccess(Account account, boolean skipCredentialSave) {
        GoogleApiClient smartLockClient = this.mSmartLockClient;
        // Credentials are offered to Smart Lock only when its client is connected and the caller
        // did not ask to skip; otherwise login finishes directly.
        if (smartLockClient != null && smartLockClient.isConnected() && !skipCredentialSave) {
            sLogger.logDebug("handleLoginSuccess(): SAVE: Try to save the credentials", null);
            SaveCredentialsCallback saveCallback = new SaveCredentialsCallback(this);
            Credential credential;
            try {
                BaseAuthFragment currentFragment = getCurrentFragment();
                // Login forms supply username and password, registration forms supply email and
                // password; with any other fragment nothing is saved and login finishes.
                if (currentFragment instanceof LoginFragment) {
                    Credential.Builder builder = new Credential.Builder(((LoginFragment) currentFragment).getUsername());
                    builder.setPassword(((LoginFragment) currentFragment).getPassword());
                    credential = builder.build();
                } else {
                    if (!(currentFragment instanceof RegistrationFragment)) {
                        sLogger.logError("handleLoginSuccess(): SAVE: No current fragments! can't save credential!!", null);
                        handleFinishLoginSuccess();
                        return;
                    }
                    Credential.Builder builder = new Credential.Builder(((RegistrationFragment) currentFragment).getEmail());
                    builder.setPassword(((RegistrationFragment) currentFragment).getPassword());
                    credential = builder.build();
                }
            } catch (Exception e) {
                sLogger.logError("handleLoginSuccess(): SAVE: exception trying to initialize credentials for saving", e);
                // saveCallback.activity is this activity, so a failure to build the credential
                // still finishes login.
                saveCallback.activity.handleFinishLoginSuccess();
                return;
            }
            // The save may need a user prompt; its result returns as request code 3, and
            // onActivityResult then finishes login.
            SmartLockUtil.saveCredential(account, this.mSmartLockClient, this, 3, credential, saveCallback);
        } else {
            handleFinishLoginSuccess();
        }
        // Reached after both the save path and the direct path; only the two early returns above
        // skip the event.
        if (mTrackKollectorLoginSuccess) {
            mTrackKollectorLoginSuccess = false;
            AnalyticsTracker.trackEvent("kollector", "evernote_login_success", "login_page", null);
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mInputManager = InputMethodUtil.getInstance(getApplicationContext());
        int layoutId;
        // The visual-cleanup group gets its own layout and theme; the theme is set before
        // inflation so the new views use it.
        if (RegVisualCleanupTest.showVisualChange()) {
            layoutId = R.layout.landing_activity_v7_layout_visual_cleanup;
            setTheme(R.style.LandingScreenVisualCleanup);
        } else {
            layoutId = R.layout.landing_activity_v7_layout;
        }
        setContentView(mRootLayout = (InterceptableRelativeLayout) getLayoutInflater().inflate(layoutId, null, false));
        (mBackButton = (ImageView) findViewById(R.id.landing_activity_back))
                .setOnClickListener(new LandingBackPressListener(this));
        mBackButton.setVisibility(View.GONE);
        mTestButtonsContainer = findViewById(R.id.test_buttons_container);
        mTestSettingsView = (TextView) findViewById(R.id.test_settings);
        mSplitTestView = (TextView) findViewById(R.id.split_test_text_view);
        mToggleServiceView = (TextView) findViewById(R.id.toggle_service);
        mVisualSection = (ViewGroup) findViewById(R.id.landing_visual_section);
        mViewPager = (RangedViewPager) findViewById(R.id.landing_activity_view_pager);
        (mPrivacyMask = findViewById(R.id.privacy_policy_mask))
                .setVisibility(PrivacyManager.INSTANCE.shouldShowPrivacyDialog() ? View.VISIBLE : View.GONE);
        mPrivacyMask.setOnClickListener(view -> showPrivacyDialog(this));
        // QuickLoginActivity subclasses do not auto-open the privacy dialog here; the mask still
        // lets the user open it.
        if (!(this instanceof QuickLoginActivity)) {
            showPrivacyDialog(this);
        }
        if (Global.features().isTestBuild()) {
            mTestButtonsContainer.setVisibility(View.VISIBLE);
            mTestSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request 23999 is not handled in this class, so its result goes to the
                    // superclass.
                    startActivityForResult(new Intent(LandingActivityV7.this,
                            TestPreferenceActivity.class), 23999);
                }
            });
            mSplitTestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LandingActivityV7.this,
                            SplitTestPreferenceActivity.class));
                }
            });
            mToggleServiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BootstrapUtil.toggleServerFlag();
                    updateServiceToggle();
                }
            });
        }
        // Six pages of off-screen retention is more than the two outer pages, so both stay alive
        // and are never destroyed by paging.
        mViewPager.setOffscreenPageLimit(6);
        // Constructing the adapter already creates both page fragments through
        // registerFragmentTags.
        LandingPagerAdapter adapter = mPagerAdapter = new LandingPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Clearing first ensures the activity is registered as page listener exactly once.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);
        Intent intent = getIntent();
        // On a fresh launch, only intents carrying FROM_ENGINE_HELPER_EXTRA choose the start page;
        // after recreation the saved index from onSaveInstanceState is restored, defaulting to 0.
        if (savedInstanceState == null && intent != null && intent.hasExtra("FROM_ENGINE_HELPER_EXTRA")) {
            processIntent(intent);
        } else if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt("current_page_index", 0));
        }
        RangedViewPager viewPager = mViewPager;
        if (viewPager instanceof RangedViewPager) {
            viewPager.setContiguousRangeEnabled(true);
            // With the range set to 0..0, swiping is limited to page 0 while the contiguous range
            // is enabled.
            mViewPager.setSwipeableContiguousRange(0, 0);
        }
    }

    @Override
    protected void onWechatCodeReturned(String code) {
        try {
            WechatLoginHelper helper = new WechatLoginHelper(null);
            // A null or empty code means authorization failed, so dialog 989 is shown instead of
            // contacting the server.
            if (TextUtils.isEmpty(code)) {
                hideGenericProgressDialog();
                betterShowDialog(989);
            } else {
                showGenericProgressDialog();
                helper.verifyWechatCode(new BridgeCallback() {
                    @Override
                    public void onStart() {
                        // The config flag defaults to true, which opens account creation; when it
                        // is false the user is sent to the WeChat mobile-binding page instead.
                        if (ConfigManager.getInstance().getValue("skipBindPhoneNumberEnabled", Boolean.TRUE).booleanValue()) {
                            helper.openCreateAccount(LandingActivityV7.this);
                        } else {
                            showWechatCreateWithMobilePage();
                        }
                        hideGenericProgressDialog();
                    }

                    @Override
                    public void onError(String message) {
                        hideGenericProgressDialog();
                        showLoginError(message);
                        AnalyticsTracker.trackEvent("account_signup", "show_wechat_login_dialog", "authentication_failed", null);
                    }

                    @Override
                    public void onSuccess(JSONObject value) {
                        // The token is read from content.authToken in the server reply and handed
                        // to loginWithAuthToken, which drops the progress dialog.
                        String access_token = value.optJSONObject("content").optString("authToken");
                        loginWithAuthToken(access_token);
                    }

                    @Override
                    public Context getContext() {
                        return LandingActivityV7.this;
                    }
                }, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Repaints the landing chrome for the current test groups, screen and feature flags. Each view
     * stub is inflated once: after inflation findViewById no longer finds the stub, so later calls
     * skip that step.
     */
    public void refreshOriginalSVGLayouts() {

        int color = getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.yxcommon_day_ffffff
                : R.color.new_evernote_green);
        FeatureFlags features = Global.features();
        FeatureFlags.Feature googleFeature = FeatureFlags.Feature.OPENID_GOOGLE;
        boolean enableHeader = features.isFeatureEnabledFor(googleFeature, getAccount());

        // The inline header appears if either the Google feature is enabled or the visual-cleanup
        // group is active.
        boolean showInlineHeader = enableHeader || RegVisualCleanupTest.showVisualChange();

        ViewStub headerViewStub = (ViewStub) findViewById(R.id.landing_original_view_stub);
        if (headerViewStub != null) {
            headerViewStub.inflate();
            mOriginalLayout = (LinearLayout) findViewById(R.id.landing_original_view);
            mKollectorLoginView = (ImageView) findViewById(R.id.kollector_login_view);
            mKollectorTitleView = (TextView) findViewById(R.id.kollector_login_title_view);
        }

        int width = NetworkUtils.pxToDp(NetworkUtils.getScreenWidthPx());
        int height = NetworkUtils.pxToDp(NetworkUtils.getScreenHeightPx());
        // Sizes are in dp. For example, 360 x 640 gives a maximum of 640, which is not small; the
        // result only selects a log line.
        boolean isSmallScreen = Math.max(width, height) < 590;

        getResources().getDimensionPixelOffset(R.dimen.landing_svg_stack_width);
        getResources().getDimensionPixelOffset(R.dimen.landing_svg_stack_height);

        sLogger.logDebug("refreshOriginalSVGLayouts(): " + width + "," + height + " < " + 590, null);
        if (isSmallScreen) {
            sLogger.logDebug("refreshOriginalSVGLayouts(): isSmallScreen", null);
        } else if (mIsTablet) {
            sLogger.logDebug("refreshOriginalSVGLayouts(): isTablet", null);
        } else {
            sLogger.logDebug("refreshOriginalSVGLayouts(): isNormal", null);
        }

        // These gravity calls dereference mOriginalLayout, which is set when the stub is inflated
        // by this or an earlier call.
        if (mIsTablet) {
            mOriginalLayout.setGravity(Gravity.CENTER);
        } else {
            getResources().getDimension
                    (RegVisualCleanupTest.showVisualChange() ? R.dimen
                    .landing_evernote_description_text_size_visual_cleanup
                            : R.dimen.landing_evernote_description_text_size);
            // The control group of the images test centers the layout; other groups pin it to the
            // bottom center.
            mOriginalLayout.setGravity(RegImagesTest.isControlGroup(
                    )? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

        if (showInlineHeader) {
            ViewStub headerViewStub1 = (ViewStub) findViewById(R.id
                    .landing_header_view_stub);
            if (headerViewStub1 != null) {
                headerViewStub1.inflate();
                ToolbarUtils.setToolbarTitle(this, mToolbar = (Toolbar) findViewById(R.id.toolbar), "", null);
                if (!RegVisualCleanupTest.showVisualChange()) {
                    TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.title);
                    toolbarTitle.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    toolbarTitle.setGravity(Gravity.CENTER);
                }
            }
        }

        if (mOriginalLayout != null) {
            mOriginalLayout.setVisibility(View.VISIBLE);
        }

        if (mToolbar != null) {
            // Unlike refreshHeader, the toolbar is shown here only when the Google feature is on
            // and the keyboard is visible.
            mToolbar.setVisibility(Global.features().isEnabled(googleFeature, getAccount())
                    && isSoftKeyboardVisible() ? View.VISIBLE : View.GONE);
        }

        if (!isDoingWechatLogin()) {
            mVisualSection.setVisibility(View.VISIBLE);
        }

        mRootLayout.setBackgroundColor(color);
        mVisualSection.setBackgroundColor(color);


        if (mTestButtonsContainer != null && mTestButtonsContainer.getVisibility() == View.VISIBLE) {
            // Debug buttons are restyled to contrast with the background color chosen above.
            for (TextView tv : new TextView[]{mTestSettingsView, mToggleServiceView, mSplitTestView}) {
                tv.setBackgroundResource(RegVisualCleanupTest.showVisualChange()
                        ? R.drawable.green_circle : R.drawable.white_circle);
                tv.setTextColor(getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color
                        .yxcommon_day_ffffff : R.color.v6_green));
            }
        }

        refreshHeader();

        // Inner pages may not exist yet, for example on the first call from onCreate, so any
        // failure refreshing them is logged and the refresh continues.
        try {
            LoginFragment loginFragment = getLoginFragment();
            if (loginFragment != null) {
                loginFragment.refreshLoginState();
            }

            RegistrationFragment registrationFragment = getRegistrationFragment();
            if (registrationFragment != null) {
                registrationFragment.refreshForSplitTestGroup();
            }
        } catch (Exception e) {
            sLogger.logError("refreshViewPagerFragments - exception thrown refreshing fragments: ", e);
        }

        refreshUI();
    }

    public void refreshUI() {
        // On tablets the debug button text is set to 20 px; the migration check must return false
        // for this to run.
        if (mIsTablet && !Evernote.needsMigrationCheck()) {
            mTestSettingsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            mSplitTestView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        }

        // Runs only after the stub is inflated. The height uses the shorter screen side in
        // landscape and the longer in portrait: 800 x 1280 dp gives 1280 in portrait and 800 in
        // landscape.
        if (mKollectorTitleView != null) {
            int height = ViewUtil.isLandscape(this) ?
                    Math.round(Math.min(NetworkUtils.getScreenWidthDp(), NetworkUtils.getScreenHeightDp())) :
                    Math.round(Math.max(NetworkUtils.getScreenWidthDp(), NetworkUtils.getScreenHeightDp()));
            int headerElementsHeight = 0;

            for (View v : new View[]{mKollectorTitleView, mKollectorLoginView}) {
                if (v != null) {
                    // Views not yet laid out report 0, so the sum can be 0 early on.
                    headerElementsHeight += v.getHeight();
                }
            }

            if (!RegVisualCleanupTest.showVisualChange()) {
                sLogger.logDebug("refreshUI - height = " + height + "; headerElementsHeight = " + headerElementsHeight, null);
            }else {
                if (!RegImagesTest.isControlGroup()) {
                    mOriginalLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mOriginalLayout.getHeight();
                        }
                    });
                }
            }

            ActivityHelper.updateSystemBars(this);
        }
    }

    /**
     * On page 0, or with no pager, this is an ordinary back press. From a WeChat registration or
     * login page it steps back to inner page 3, unless the source is a QR login (1026); every
     * other case returns to page 0 and clears the source.
     */
    public void onActionBarHomeIconClicked() {
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
            BaseAuthFragment currentFragment = getCurrentFragment();
            boolean showAuthEntrance = currentFragment instanceof RegistrationFragmentFromWechat || currentFragment instanceof LoginFragmentFromWechat;
            if (showAuthEntrance && (sLoginSource != 1026)) {
                getStateFragment().setPosition(3);
            } else {
                sLoginSource = -1;
                showVisualSection();
                hideBackButton();
                mViewPager.setCurrentItem(0, true);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActionBootstrapProfileSelectionChanged() {
        super.onActionBootstrapProfileSelectionChanged();

        updateServiceToggle();

        // The current outer page is notified here and again in the loop, so it receives
        // onProfileChanged twice.
        if (getCurrentAuthFragment() != null) {
            getCurrentAuthFragment().onProfileChanged();
        }
        if (mPagerAdapter != null) {
            for (int position = 0; position < mPagerAdapter.getCount(); position++) {
                BaseAuthFragment frag = (BaseAuthFragment) mPagerAdapter.getItem(position);
                if (frag != null) {
                    frag.onProfileChanged();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1026 and 1025 are checked before the request code, so they are handled
        // whatever request produced them. Both read data without a null check.
        if (resultCode == 1026) {
            sLoginSource = 1026;
            if (data.hasExtra("sessionId")) {
                sWechatSessionId = data.getStringExtra("sessionId");
            }

            // Opens inner page 4, the WeChat login form, with the source marked as a QR login.
            showLoginPage(false, false, false, true, false);
            return;
        } else if (resultCode == 1025) {
            if (data.hasExtra("authenticationToken")) {
                String authToken = data.getStringExtra("authenticationToken");
                loginWithAuthToken(authToken);
            }
            return;
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                sLogger.logDebug("onActivityResult(): SAVE: OK", null);
                ToastUtils.makeToast(R.string.credentials_saved, Toast.LENGTH_SHORT).show();
            } else {
                sLogger.logDebug("onActivityResult(): SAVE: Canceled by user", null);
            }
            handleFinishLoginSuccess();
            return;
        } else if (requestCode == 3001) {
            // Result 4001 logs in with the returned token and 4002 opens the mobile-binding page;
            // control then continues to the data switch below, where 3001 reaches super.
            if (resultCode == 4001) {
                loginWithAuthToken(data.getStringExtra("AUTHTOKEN"));
            } else if (resultCode == 4002) {
                showWechatCreateWithMobilePage();
            }
        } else if (requestCode == 1204) {
            // Clearing the flag here covers a 1204 result without data; with data, the switch
            // below also starts the login.
            AppPrefs.GOOGLE_SSO_IN_PROGRESS.clear();
        }
        if (data != null) {
            if (requestCode == 3) {
                sLogger.logError("onActivityResult(): " +
                        "RC_SAVE_CREDENTIALS should not reach this point.", null);
                return;
            }

            switch (requestCode) {
                case 1201:
                    handleGoogleSignInResult(data, resultCode, new GoogleSignInCallback() {
                        @Override
                        public void onSignInResult(String googleId, GoogleSignInAccount account) {
                            // A null id (the verify-only path) leaves the prefs untouched;
                            // otherwise stale SSO values are cleared, the id is stored, and
                            // registration URLs are requested.
                            if(googleId != null){
                                try {
                                    AnalyticsTracker.trackEventWithValue("account_sso", "success_google_sso_signup", "google_sso", 1L);
                                    requestRegistrationUrls();
                                    showGenericProgressDialog();
                                    AppPrefs.GOOGLE_SSO_EMAIL.clear();
                                    AppPrefs.GOOGLE_SSO_NAME.clear();
                                    AppPrefs.GOOGLE_SSO_TOKEN.clear();
                                    AppPrefs.GOOGLE_SSO_ID.set(googleId);
                                } catch (Exception e) {
                                    return;
                                }
                            }
                        }
                    });
                    return;
                case 1202:
                    handleGoogleSignInResult(data, resultCode, new GoogleSignInCallback() {
                        @Override
                        public void onSignInResult(String googleId, GoogleSignInAccount account) {
                            AnalyticsTracker.trackEventWithValue("account_sso", "success_google_sso_login", "google_sso", 1L);
                            // Unlike the registration path, login runs even when googleId is null.
                            loginOpenId(googleId);
                        }
                    });
                    return;
                case 1203:
                    // Request 1203 is consumed here and never reaches super.
                    break;
                case 1204:
                    loginAction(new EvernoteSession.LoginParams(data));
                    return;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Skips the flow when an account is already signed in. If the companion app is unsupported, an
     * upgrade dialog themed on the foreground activity is shown instead.
     */
    public void startYxSsoLogin() {
        if (Global.accountManager().hasLoggedInAccount()) {
            return;
        }
        final YxSsoLoginUtil yxSsoLoginUtil = YxSsoLoginUtil.INSTANCE;
        if (!yxSsoLoginUtil.isYxbjAppSupport(getContext())) {
            try {
                yxSsoLoginUtil.showUpgradeDialog(new ContextThemeWrapper(Global.visibility().getCurrentActivity(), R.style.StandardDialogTheme)
                        , R.string.auth_yx_login_confirm, R.string.cancel, R.string.auth_yx_login_upgrade_msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        yxSsoLoginUtil.setCallBack(new SsoCallback() {
            @Override
            public void callback(String authCode, int errorCode) {
                // The callback unregisters itself on its first call, so one request gets at most
                // one answer.
                YxSsoLoginUtil.INSTANCE.setCallBack(null);

                // Only error code 0 with a non-empty code continues to the server login; every
                // other reply counts as an authorization failure.
                if (errorCode == 0 && !authCode.isEmpty()) {
                    showGenericProgressDialog();
                    new YxAuthLoginViewModel(Evernote.getInstance()).loginWithAuthCode(authCode, new SsoLoginResultCallback(this));
                } else {
                    //登录授权 收到 app返回的 数据格式有误或 无数据  都算作“授权失败”
                    ToastUtils.showToastText(getString(R.string.auth_login_authorized_fail), Toast.LENGTH_LONG);
                    LightNoteTracker.INSTANCE.track(new LoginAuthFailureCallback(LandingActivityV7.this));
                }
            }
        });
        // The code request starts from the foreground activity when there is one, falling back to
        // this activity.
        Activity activity = Global.visibility().getCurrentActivity();
        if (activity == null) {
            activity = LandingActivityV7.this;
        }
        yxSsoLoginUtil.getYxCode(activity, EvernoteSession.getConsumerKey(), getString(R.string.app_name), "", R.drawable.ic_auth_logo);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same page-aware logic as the toolbar arrow.
        onActionBarHomeIconClicked();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onCreate also calls this by hand, so layouts are computed on the first start as well as
        // on rotation.
        refreshOriginalSVGLayouts();
        updateLayoutForKeyboard();
        DeviceUtils.refreshScreenInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears any stale Google SSO flag before the screen is built.
        AppPrefs.GOOGLE_SSO_IN_PROGRESS.clear();
        if (savedInstanceState == null) {
            // Launch-time analytics are sent only on a fresh start, not after recreation.
            AnalyticsTracker.trackAbEvent("internal_android_register",
                    "LandingCardVisible", "control");

            AutofillTest.Companion companion =
                    AutofillTest.Companion;

            if (companion.supportsAutofill()) {
                AnalyticsTracker.trackAbEvent("split_test", "DRDNOTE_28241_Autofill",
                        companion.isAutofillEnabled()
                                ? "B_Autofill" : "A_Control");
            }
        }

        // The callback is registered before super.onCreate and tracks autofill events only on the
        // email field.
        if (AutofillTest.Companion.isAutofillEnabled() && ErrorReporter.isAutofillSupported()) {
            // The callback is unregistered again in onDestroy().
            mAutofillCallback = new AutofillManager.AutofillCallback() {
                @SuppressLint("SwitchIntDef")
                @Override
                @TargetApi(26)
                public void onAutofillEvent(@NonNull View view, int event) {
                    super.onAutofillEvent(view, event);
                    switch (event) {
                        case AutofillManager.AutofillCallback.EVENT_INPUT_UNAVAILABLE:
                            if (AutofillTest.Companion.isAutofillEnabled()
                                    && view.getId() == R.id.landing_email) {
                                AnalyticsTracker.trackAbEvent("split_test_action",
                                        "DRDNOTE_28241_Autofill",
                                        "B_Autofill_unavailable");
                            }
                            break;
                        case AutofillManager.AutofillCallback.EVENT_INPUT_SHOWN:
                            if (AutofillTest.Companion.isAutofillEnabled()
                                    && view.getId() == R.id.landing_email) {
                                AnalyticsTracker.trackAbEvent("split_test_action",
                                        "DRDNOTE_28241_Autofill",
                                        "B_Autofill_recommend_email");
                            }
                            break;
                    }
                }
            };

            getSystemService(AutofillManager.class).registerCallback(mAutofillCallback);
        }

        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackEvent("account", "login_action", !BootstrapManager.getInstance().isSignedIn() ?
                "view_launch_screen_after_logout" : "view_launch_screen_at_startup", null);

        // Each run fetches bootstrap info only when the network is reachable, then reschedules
        // itself in finally. Polling therefore continues until onPause cancels it or onDestroy
        // nulls the field.
        mPollingScheduler = new Scheduler<Void>(3000L, true) {
            @Override
            public void onRun(Void aVoid) {
                try {
                    if (!NetworkUtils.isNetworkUnreachable(LandingActivityV7.this)) {
                        getBootstrapInfo();
                    }
                } catch (Exception e) {
                    // The failure toast is shown only when the migration check returns false.
                    Scheduler.LOGGER.logError("Polling network check failed", null);
                    if (!Evernote.needsMigrationCheck()) {
                        ToastUtils.showToastText("Polling network check failed", Toast.LENGTH_LONG);
                    }
                } finally {
                    if (mPollingScheduler != null) {
                        mPollingScheduler.schedule(null);
                    }
                }
            }
        };

        boolean hasCachedOEMResponse = OEMEngine.getInstance().hasCachedResponse();
        sLogger.logDebug("onCreate - hasCachedOEMResponse = " + hasCachedOEMResponse, null);
        if (hasCachedOEMResponse) {
            OEMEngine.getInstance().showMostRecentOEMResponse(this, "LandingActivityV7");
        }
        mHandler = new Handler(Looper.getMainLooper());
        // mIsTablet must be set before the manual onConfigurationChanged call, because
        // refreshOriginalSVGLayouts and refreshUI read it.
        mIsTablet = DeviceUtils.isTablet();
        // Runs the configuration path by hand to lay out the screen for the current configuration;
        // mHandler and mIsTablet must be set before it.
        onConfigurationChanged(getResources().getConfiguration());

        StartupHelper helper = new StartupHelper(this);
        helper.run(this);
        WidgetFleActivity.showIfNeeded(this, false);
        // With this false, onPageSelected keeps the keyboard open across page changes.
        mHideKeyboardOnTransition = false;

        XGPushManager.setTag(Evernote.getAppContext(), "NO_LOGIN");

        if (!Global.accountManager().getAccount().isSignedIn()) {
            AppStoreHelper.showNotificationDialog(this);
        }

        // The receiver registered here is unregistered in onDestroy.
        YxSsoLoginUtil.INSTANCE.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPollingScheduler != null) {
            mPollingScheduler.shutdown();
            // Nulling the field stops a run already in flight from rescheduling in its finally
            // block.
            mPollingScheduler = null;
        }
        // Unregisters only when onCreate registered a callback and autofill is supported.
        if (mAutofillCallback != null && ErrorReporter.isAutofillSupported()) {
            getSystemService(AutofillManager.class).unregisterCallback(mAutofillCallback);
        }
        YxSsoLoginUtil.INSTANCE.unregisterReceiver(getContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        sLogger.logDebug("onNewIntent - called", null);
        super.onNewIntent(intent);

        // A reused activity picks its page from the new intent, just as a fresh launch does.
        processIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPollingScheduler != null) {
            // Polling stops while the screen is not in the foreground; onResume restarts it.
            mPollingScheduler.cancel();
        }

        sLogger.logDebug("Cancelling mScheduler callbacks in onPause()", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPrivacyMask != null) {
            // Re-reads the privacy state, since the answer may have changed while another screen
            // was on top.
            mPrivacyMask.setVisibility(PrivacyManager.INSTANCE.shouldShowPrivacyDialog() ? View.VISIBLE : View.GONE);
        }

        refreshOriginalSVGLayouts();
        refreshUI();
        updateServiceToggle();

        if (mPollingScheduler != null) {
            mPollingScheduler.schedule(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        sLogger.logDebug("onSaveInstanceState() - starting", null);

        // Restored in initUI when the activity is recreated.
        outState.putInt("current_page_index", mViewPager.getCurrentItem());

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);
        updateLayoutForKeyboard();
        // Relayout happens after the base class records the new keyboard state, which
        // updateLayoutForKeyboard reads.
        return false;
    }

    /**
     * Swallows any failure so callers can use it at any point in the lifecycle.
     */
    protected void resetToFirstPage() {
        try {
            if (mViewPager != null && mPagerAdapter != null) {
                mViewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-syncs the mask with the privacy state and opens the dialog if still needed; the
     * open-dialog guard prevents duplicates.
     */
    protected void refreshPrivacyMask(Activity activity) {
        mPrivacyMask.setVisibility(PrivacyManager.INSTANCE.shouldShowPrivacyDialog() ? View.VISIBLE : View.GONE);
        showPrivacyDialog(activity);
    }

    protected void showRegistrationWithState(boolean isWechat, Boolean state) {
        // Both parameters are ignored: it always targets the plain registration page and then sets
        // inner position 0.
        selectRegistrationPage(false);
        refreshHeader();
        // Two-stage, one-shot listeners: the outer adapter's next update selects inner page 0, and
        // the state fragment's next update tells the registration form it is being shown. Each
        // listener removes itself after firing.
        mPagerAdapter.setUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
            @Override
            public void onItemCreated(int position, Fragment fragment) {

            }

            @Override
            public void onUpdated() {
                getStateFragment().setPosition(0);
                getStateFragment().setPendingUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
                    @Override
                    public void onItemCreated(int position, Fragment fragment) {

                    }

                    @Override
                    public void onUpdated() {
                        RegistrationFragment registrationFragment = getRegistrationFragment();
                        registrationFragment.fragmentWillBeShown(null);
                        getStateFragment().setPendingUpdateListener(null);
                    }

                    @Override
                    public void onUpdateStarted() {

                    }
                });
                mPagerAdapter.setUpdateListener(null);
            }

            @Override
            public void onUpdateStarted() {

            }
        });
    }

    @Override
    public boolean showFragment(String tag, @Nullable Bundle args) {
        if (!super.showFragment(tag, args)) {
            // When super cannot show the tag, the pager jumps to that tag's page but false is
            // still returned; a tag missing from mTagPositions throws on unboxing.
            mViewPager.setCurrentItem(mPagerAdapter.mTagPositions.get(tag).intValue(), true);
            return false;
        }
        return true;
    }

    @Override
    public void showRegistrationPage(final boolean isWechat) {
        if (isWechat) {
            hideVisualSectionAndRefocus();
        } else {
            showVisualSection();
        }
        // Swiping is disabled before moving, so the user cannot drag back to page 0 by hand.
        mViewPager.setContiguousRangeEnabled(false);

        mPagerAdapter.setUpdateListener(
                new EvernoteFragmentPagerAdapter.UpdateListener() {
                    @Override
                    public void onItemCreated(int position, Fragment fragment) {

                    }

                    @Override
                    public void onUpdated() {
                        // Inner page 5 is the WeChat registration form and 0 the plain one.
                        getStateFragment().setPosition(isWechat ? 5 : 0);
                        getStateFragment().setPendingUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
                            @Override
                            public void onItemCreated(int position, Fragment fragment) {

                            }

                            @Override
                            public void onUpdated() {
                                if (isWechat) {
                                    RegistrationFragmentFromWechat registrationFragment =
                                            (RegistrationFragmentFromWechat) getStateFragment().getPageFragment(5);

                                    String preset = getLandingFragment().getEnteredEmail();
                                    // If the form's view already exists, the email typed on the
                                    // landing page goes straight into the field; otherwise it is
                                    // passed as the prefill argument, which the form reads later.
                                    if (registrationFragment.emailField != null) {
                                        registrationFragment.emailField.setText(preset);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("EXTRA_PREFILL_USERNAME", preset);
                                        registrationFragment.setArguments(bundle);
                                    }
                                    if (registrationFragment.emailField != null) {
                                        registrationFragment.emailField.requestFocus();
                                    }
                                    getStateFragment().setPendingUpdateListener(null);
                                } else {
                                    RegistrationFragment registrationFragment =
                                            getRegistrationFragment();

                                    String preset = getLandingFragment().getEnteredEmail();
                                    if (registrationFragment.emailField != null) {
                                        registrationFragment.emailField.setText(preset);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("EXTRA_PREFILL_USERNAME", preset);
                                        registrationFragment.setArguments(bundle);
                                    }
                                    if (registrationFragment.emailField != null) {
                                        registrationFragment.emailField.requestFocus();
                                    }
                                    getStateFragment().setPendingUpdateListener(null);
                                }
                            }

                            @Override
                            public void onUpdateStarted() {

                            }
                        });
                        mPagerAdapter.setUpdateListener(null);
                    }

                    @Override
                    public void onUpdateStarted() {

                    }
                });

        // The pager moves after the listeners are installed, so the resulting adapter update
        // triggers them.
        selectRegistrationPage(isWechat);
    }

    @Override
    public void showLoginPage(boolean showMobileCreate, boolean hasPasswordFailure, boolean backOnSwitch,
                              boolean isWechatLoggingIn, boolean resetPasswordMode) {
        // The visual section stays visible only for a non-WeChat login with the keyboard hidden.
        if (!isWechatLoggingIn && !mIsKeyboardVisible) {
            showVisualSection();
        } else {
            hideVisualSectionAndRefocus();
        }
        mViewPager.setContiguousRangeEnabled(false);

        mPagerAdapter.setUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
            @Override
            public void onItemCreated(int position, Fragment fragment) {

            }

            @Override
            public void onUpdated() {
                BaseAuthFragment authFragment = getCurrentFragment();
                // The prefill is read before the inner position changes: the mobile number from
                // the WeChat mobile page, the email from the WeChat registration page, or
                // otherwise the landing page's email.
                String username =
                        authFragment instanceof WechatCreateWithMobileFragment ?
                                ((WechatCreateWithMobileFragment) authFragment).getMobileText() :
                                (authFragment instanceof RegistrationFragmentFromWechat ?
                                        ((RegistrationFragmentFromWechat) authFragment).getEmail() :
                                        getLandingFragment().getEnteredEmail());
                // Inner page 4 is the WeChat login form and 1 the plain one.
                getStateFragment().setPosition(isWechatLoggingIn ? 4 : 1);
                getStateFragment().setPendingUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
                    @Override
                    public void onItemCreated(int position, Fragment fragment) {

                    }

                    @Override
                    public void onUpdated() {
                        LoginFragmentV7 loginFragment;
                        if (isWechatLoggingIn) {
                            LoginFragmentFromWechat wechatFragment =
                                    (LoginFragmentFromWechat) getStateFragment().getPageFragment(4);
                            loginFragment = wechatFragment;
                            wechatFragment.setupCreateAccountView();
                        } else {
                            loginFragment = getLoginFragment();
                            if (loginFragment.usernameView != null) {
                                loginFragment.usernameView.requestFocus();
                            }
                        }

                        loginFragment.setPrefillUsername(username);
                        // The mobile-create entry and the password state flags come from the
                        // caller; updateResetPasswordTip then redraws the tip from those flags.
                        loginFragment.mobileCreateEntranceView.setVisibility(showMobileCreate ? View.VISIBLE : View.GONE);
                        loginFragment.hasPasswordFailure = hasPasswordFailure;
                        loginFragment.backOnSwitch = backOnSwitch;
                        loginFragment.resetPasswordMode = resetPasswordMode;
                        loginFragment.updateResetPasswordTip();

                        getStateFragment().setPendingUpdateListener(null);
                    }

                    @Override
                    public void onUpdateStarted() {

                    }
                });
                mPagerAdapter.setUpdateListener(null);
            }

            @Override
            public void onUpdateStarted() {

            }
        });

        if (mViewPager != null && mPagerAdapter != null) {
            // Index 4 is clamped by ViewPager to the last outer page, so both cases land on page
            // 1.
            mViewPager.setCurrentItem(isWechatLoggingIn ? 4 : 1, true);
            AnalyticsTracker.trackEventWithValue("internal_android_click", "ActionSignIn", null, 0L);
        }

        refreshHeader();
    }

    @Override
    public void showMobilePage() {
        mViewPager.setContiguousRangeEnabled(false);

        mPagerAdapter.setUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
            @Override
            public void onItemCreated(int position, Fragment fragment) {

            }

            @Override
            public void onUpdated() {
                getStateFragment().setPosition(2);
                getStateFragment().setPendingUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
                    @Override
                    public void onItemCreated(int position, Fragment fragment) {

                    }

                    @Override
                    public void onUpdated() {
                        // Inner page 2: the landing page's entry is used as the mobile number,
                        // other inputs are cleared and the captcha field gets focus.
                        MobileCreateFragment fragment = ((MobileCreateFragment) getStateFragment().getPageFragment(2));
                        fragment.setMobileText(getLandingFragment().getEnteredEmail());
                        fragment.clearInputs();
                        fragment.focusCaptchaInput();
                        getStateFragment().setPendingUpdateListener(null);
                    }

                    @Override
                    public void onUpdateStarted() {

                    }
                });
                mPagerAdapter.setUpdateListener(null);
            }

            @Override
            public void onUpdateStarted() {

            }
        });

        if (mViewPager != null && mPagerAdapter != null) {
            // Clamped to outer page 1, which hosts the state fragment.
            mViewPager.setCurrentItem(2, true);
        }

        refreshHeader();
    }

    @Override
    public void showWechatCreateWithMobilePage() {
        // For a QR login, checks the stored session on the server instead of opening a page.
        if (sLoginSource == 1026) {
            LoginGate.checkQrCodeLogin(this, sWechatSessionId, new LoginGate.QrLoginCallback() {
                @Override
                public void onResult(JSONObject value) {
                    if (value.has("code")) {
                        int code = value.optInt("code");
                        // Only codes 200 or 202 with content.authenticationToken log in; any other
                        // reply shape shows the QR failure dialog, and network errors only show a
                        // toast.
                        if (code == 200 || code == 202) {
                            if (value.has("content")) {
                                JSONObject jsonObject = value.optJSONObject("content");
                                if (jsonObject.has("authenticationToken")) {
                                    String authenticationToken = jsonObject.optString("authenticationToken");
                                    loginWithAuthToken(authenticationToken);
                                    return;
                                }
                            }
                        }
                    }
                    LoginGate.showQrLoginFailed(LandingActivityV7.this);
                }

                @Override
                public void onFailure(Exception e) {
                    ToastUtils.showToast(R.string.net_error);
                }
            });
        } else {

            AnalyticsTracker.trackEvent("account_signup", "show_wechat_signup_page", "phone", null);
            hideGenericProgressDialog();
            hideVisualSectionAndRefocus();
            mViewPager.setContiguousRangeEnabled(false);

            mPagerAdapter.setUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
                @Override
                public void onItemCreated(int position, Fragment fragment) {

                }

                @Override
                public void onUpdated() {
                    // Inner page 3 is the WeChat create-with-mobile form; its captcha field gets
                    // focus once it exists.
                    getStateFragment().setPosition(3);
                    getStateFragment().setPendingUpdateListener(new EvernoteFragmentPagerAdapter.UpdateListener() {
                        @Override
                        public void onItemCreated(int position, Fragment fragment) {

                        }

                        @Override
                        public void onUpdated() {
                            WechatCreateWithMobileFragment fragment = (WechatCreateWithMobileFragment) getStateFragment().getPageFragment(3);
                            fragment.focusCaptchaInput();
                            getStateFragment().setPendingUpdateListener(null);
                        }

                        @Override
                        public void onUpdateStarted() {

                        }
                    });
                    mPagerAdapter.setUpdateListener(null);
                }

                @Override
                public void onUpdateStarted() {

                }
            });

            if (mViewPager != null && mPagerAdapter != null) {
                mViewPager.setCurrentItem(3, true);
            }

            refreshHeader();
        }
    }

    /**
     * Counterpart of hideVisualSectionAndRefocus; requestLayout makes the section take its space
     * back.
     */
    public void showVisualSection() {
        mVisualSection.setVisibility(View.VISIBLE);
        mVisualSection.requestLayout();

        if (mOriginalLayout != null) {
            mOriginalLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void updateServiceToggle() {
        // The toggle is shown only with more than one bootstrap profile; its label depends on
        // whether the selected profile's name equals a fixed string.
        if (BootstrapUtil.hasMultipleProfiles()) {
            mToggleServiceView.setVisibility(View.VISIBLE);
            if ("Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())) {
                mToggleServiceView.setText(R.string.yx);
            } else {
                mToggleServiceView.setText(R.string.en);
            }
        } else {
            mToggleServiceView.setVisibility(View.GONE);
        }
    }

    /** The companion app's answer to a single sign-on request, with the screen it signs in on. */
    abstract class SsoCallback implements YxSsoCallback {
        /**
         * Exposes the enclosing activity to helpers that receive the callback, as startYxSsoLogin
         * does when it passes the callback to SsoLoginResultCallback.
         */
        final LandingActivityV7 activity = LandingActivityV7.this;
    }

    /**
     * Called on the main thread from handleGoogleSignInResult's onPostExecute; googleId is null
     * when only token verification ran.
     */
    public interface GoogleSignInCallback {
        void onSignInResult(String googleId, GoogleSignInAccount account);
    }

    /**
     * Outer page 1: hosts six inner pages and forwards login and registration results to whichever
     * inner page is active.
     */
    public static class BobLandingStateFragment extends StateFragment implements LoginResultHandler,
            RegistrationResultHandler {

        @Override
        public EvernoteFragmentPagerAdapter createAdapter() {
            return new EvernoteFragmentPagerAdapter(mActivity.getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    switch (position) {
                        case 1: {
                            // pass the current prefill to the login fragment if we're reauthenticating
                            return ((LandingActivityV7) BobLandingStateFragment.this.mActivity).createLoginFragment();
                        }
                        case 0: {
                            RegistrationFragment fragment = new RegistrationFragment();
                            Bundle bundle = new Bundle();
                            // The registration page always gets the full-register flag.
                            bundle.putBoolean("SHOW_FULL_REGISTER_PAGE", true);
                            fragment.setArguments(bundle);
                            return fragment;
                        }
                        case 2: {
                            return new MobileCreateFragment();
                        }
                        case 3: {
                            return new WechatCreateWithMobileFragment();
                        }
                        case 4: {
                            return new LoginFragmentFromWechat();
                        }
                        case 5: {
                            return new RegistrationFragmentFromWechat();
                        }
                    }
                    // Positions outside 0..5 yield null; getCount keeps the adapter from asking
                    // for them.
                    return null;
                }

                @Override
                public int getCount() {
                    return 6;
                }
            };
        }

        @Override
        public boolean handleLoginResult(Intent result) {
            StateFragment stateFragment = this;
            // The result goes to the active inner page only if it implements the handler;
            // otherwise false tells the caller it was not handled.
            Fragment activeFragment = stateFragment.getPageFragment(stateFragment.getPosition());
            if (activeFragment instanceof LoginResultHandler) {
                LoginResultHandler handler = (LoginResultHandler) activeFragment;
                return handler.handleLoginResult(result);
            }
            return false;
        }

        @Override
        public boolean handleRegistrationResult(Intent result) {
            StateFragment stateFragment = this;
            // Same routing as handleLoginResult, for registration results.
            Fragment activeFragment = stateFragment.getPageFragment(stateFragment.getPosition());
            if (activeFragment instanceof RegistrationResultHandler) {
                RegistrationResultHandler handler = (RegistrationResultHandler) activeFragment;
                return handler.handleRegistrationResult(result);
            }
            return false;
        }

        @Override
        public boolean handleRegistrationUrlsResult(Intent result) {
            StateFragment stateFragment = this;
            // Registration URL results follow the same active-page routing.
            Fragment activeFragment = stateFragment.getPageFragment(stateFragment.getPosition());
            if (activeFragment instanceof RegistrationResultHandler) {
                RegistrationResultHandler handler = (RegistrationResultHandler) activeFragment;
                return handler.handleRegistrationUrlsResult(result);
            }
            return false;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

/*
 * Runs the landing screen where a user enters an account identifier, then asks the bootstrap
 * service what kind of identity it is and routes to SSO, password login, phone signup,
 * registration or an error dialog. onCreateView chooses a layout from a split test, wires every
 * listener and renders the disclaimer; refreshBootstrapState runs there and again on resume, while
 * the bootstrap callbacks refresh the wechat layout. signIn stores its lookup subscription in
 * lookupDisposable, and onDestroyView disposes it so a late response cannot reach a torn-down
 * view. Several branches cast the host further to LandingActivity or LandingActivityV7.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.client.BootstrapClient;
import com.evernote.client.BootstrapUtil;
import com.evernote.client.EvernoteService;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.constants.DisclaimerLinks;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.evernote.ui.widget.WidgetHost;
import com.evernote.util.AutofillHelper;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.SignupUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.LightNoteTracker;
import com.obnevio.privacy.PrivacyManager;
import com.obnevio.wxapi.ProgressHost;
import com.obnevio.wxapi.ProgressHostProvider;
import com.obnevio.wxapi.WechatApiHolder;

import app.api.BootstrapInfo;
import app.api.IdentityInfo;
import app.api.IdentityResponse;
import app.api.IdentityStatus;
import app.api.IdentityType;
import app.log.AppLogger;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The intersection bound lets the code cast activity to LoginHost, RegistrationBootstrapHost or
 * LandingNavigator without checks, because the host must implement all of them.
 */
public class BobLandingFragment<T extends BetterFragmentActivity & LoginHost & RegistrationBootstrapHost & LandingNavigator & WidgetHost> extends BaseAuthFragment<T> implements ProgressHostProvider {

    protected static final AppLogger logger = AppLogger.forClass(BobLandingFragment.class);

    private CheckBox privacyCheckBox;

    /**
     * Acts only for the continue_button id. The keyboard is hidden first. An unchecked privacy box
     * shows a toast and starts no lookup, and the autofill split-test event is sent only after
     * signIn has been called.
     */
    View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.continue_button) {
                hideKeyboard();
                if (!isPrivacyAgreed()) {
                    ToastUtils.showToastText(getString(R.string.agree_privacy_tips), Toast.LENGTH_LONG);
                } else {
                    signIn();
                    if (AutofillTest.Companion.isAutofillEnabled()) {
                        AnalyticsTracker.trackEvent("split_test_action",
                                "DRDNOTE_28241_Autofill",
                                "B_Autofill_continue");
                    }
                }
            }
        }
    };


    /**
     * Sends the autofill split-test typing event and sets mTrackedEmailType, which is saved with
     * the fragment state so the flag survives recreation.
     */
    protected final Runnable trackEmailRunnable = new Runnable() {
        @Override
        public void run() {
            logger.logDebug("afterTextChanged(): action = DRDNOTE_28241_Autofill, RUN runnable", null);
            AnalyticsTracker.trackEvent("split_test_action",
                    "DRDNOTE_28241_Autofill",
                    "B_Autofill_type_email");
            mTrackedEmailType = true;
        }
    };

    @State
    protected boolean mTrackedEmailEdit = false;

    @State
    protected boolean mTrackedEmailType = false;

    AggressiveAutoCompleteTextView emailInput;

    private View continueButton;

    private View wechatLoginButton;

    private View yxLoginButton;

    private TextView reassureText;

    private TextView reassureTitle;

    private TextView disclaimerText;

    private ViewGroup rootView;

    /**
     * Holds the subscription from the most recent signIn lookup; onDestroyView disposes it and
     * sets it to null.
     */
    private Disposable lookupDisposable;

    /**
     * Opens the login page for a lookup result. A NOT_FOUND_PHONE or
     * NOT_FOUND_PHONE_TWO_FACTOR_IN_USE status opens it with the first flag true and logs the
     * phone conflict event; any other result opens it in email or phone mode with the first flag
     * false.
     */
    private void showLoginPageForIdentity(IdentityResponse response, boolean forgotPassword) {
        if (response.getIdentityInfo() != null &&
                response.getIdentityInfo().getIdentity() != null &&
                (response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE ||
                        response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE)) {
            ((LandingNavigator) activity).showLoginPage(true,
                    true, false,
                    false, forgotPassword);
            AnalyticsTracker.trackEventWithExtra("account_login",
                    "show_username_phone_conflict", "", null);
        } else {
            // identityInfo is kept only when it carries an identity, so the getIdentity() calls
            // below cannot hit a null identity.
            IdentityInfo identityInfo = response.getIdentityInfo() != null && response.getIdentityInfo().getIdentity() != null ? response.getIdentityInfo() : null;
            // With an identity present exactly one of isEmail and isPhone is true, and with none
            // isEmail is true. For example, a USERNAME identity gives isEmail true and isPhone
            // false.
            boolean isEmail = identityInfo == null || !identityInfo.getIdentity().getType().equals(IdentityType.PHONE_NUMBER);
            boolean isPhone = identityInfo != null && identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER;
            ((LandingNavigator) activity).showLoginPage(false,
                    isEmail, isPhone,
                    false, forgotPassword);

            // The analytics label counts a missing identity as "email"; types other than EMAIL,
            // USERNAME and PHONE_NUMBER fall through to the last branch.
            if (identityInfo == null || identityInfo.getIdentity().getType() == IdentityType.EMAIL) {

                AnalyticsTracker.trackEventWithExtra("account_login",
                        "enter_yx_login_page", "email", null);
            } else if (identityInfo.getIdentity().getType() == IdentityType.USERNAME) {
                AnalyticsTracker.trackEventWithExtra("account_login",
                        "enter_yx_login_page", "username", null);
            } else if (identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER) {
                AnalyticsTracker.trackEventWithExtra("account_login",
                        "enter_yx_login_page", "phone", null);
            } else {
                AnalyticsTracker.trackEventWithExtra("account_login",
                        "enter_yx_login_page", "unkonwn", null);
            }
        }
    }

    /**
     * Validates the entered text locally, shows the progress dialog, then looks the identity up
     * through a bootstrap response, which is taken from cache or fetched. The main-thread handler
     * chooses the next screen from getLoginStatus().
     */
    public void signIn() {
        // When showErrorIfNoNetwork(977) returns true the method stops before any validation or
        // network work.
        if (((LoginHost) activity).showErrorIfNoNetwork(977)) {
            return;
        }

        boolean foundAcctName = false;
        String input = getEnteredEmail();

        // detectInputType() yields 1 for an accepted account name, 2 and 3 for rejected ones
        switch (NetworkUtils.detectInputType(input)) {
            case 2:
            case 3:
                activity.msDialogMessage = activity.getString(R.string.invalid_account);
                break;
            case 1:
                foundAcctName = true;
                break;
            default:
                break;
        }

        // Any detectInputType result other than 1 ends here. ". " and the retry text are appended
        // to msDialogMessage, dialog 977 is shown, and focus goes back to the input.
        if (!foundAcctName) {
            logger.logDebug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null);

            activity.msDialogMessage += ". " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            emailInput.requestFocus();
            return;
        }

        ((LoginHost) activity).showGenericProgressDialog();

        // A cached bootstrap wrapper is reused directly. Otherwise it is fetched on the io
        // scheduler and only the first emitted pair is used; a null wrapper becomes a
        // NullPointerException, and firstOrError errors on an empty stream, so either case reaches
        // the error handler below.
        BootstrapClient.BootstrapResponse bootstrapResponse = BootstrapManager.getInstance().getWrapper();

        Single<BootstrapClient.BootstrapResponse> bootstrapSingle;

        if (bootstrapResponse != null) {
            // onAssembly around a SingleJust gives the same result as Single.just, with any
            // registered assembly hooks applied.
            bootstrapSingle = RxJavaPlugins.onAssembly(new SingleJust<>(bootstrapResponse));
        } else {
            bootstrapSingle = EvernoteService.getBootstrapInfo(
                    Evernote.getAppContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .flatMapSingle(bootstrapInfoPair -> {
                        final BootstrapClient.BootstrapResponse wrapper = bootstrapInfoPair.getFirst();
                        if (wrapper != null) {
                            return RxJavaPlugins.onAssembly(new SingleJust<>(wrapper));
                        } else {
                            return Single.error(new NullPointerException());
                        }
                    }).firstOrError();
        }

        // The identity lookup runs on io, and results come back on the main thread because both
        // handlers show dialogs, start activities and request focus.
        lookupDisposable = bootstrapSingle.flatMap(bootstrapResponse1 -> bootstrapResponse1.lookupIdentity(input)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            logger.logDebug("mOnClickListener(): R.id.continue_button: received response " + response.getLoginStatus(), null);

                            // Zero means no error dialog. Branches that navigate away leave it at
                            // 0, and only INVITE_PENDING and the plain INVALID_FORMAT case set a
                            // string id.
                            @StringRes
                            int errorMessageId = 0;

                            switch (response.getLoginStatus()) {
                                // Starts SSOBobActivity for result with request code 1204. The raw
                                // input is passed as username, every token and password extra is
                                // explicitly null, and the current service host is included.
                                case SSO: {
                                    logger.logDebug("mOnClickListener(): start BoB SSO", null);

                                    // If the user uses Bob_SSO, show bob_sso page
                                    Intent intent = new Intent(activity, SSOBobActivity.class);
                                    intent.putExtra("username", input);
                                    intent.putExtra("password", (String) null);
                                    intent.putExtra("token_payload", (String) null);
                                    intent.putExtra("bob_auth_token", (String) null);
                                    intent.putExtra("wechat_auth_token", (String) null);
                                    intent.putExtra("cmic_auth_token", (String) null);
                                    intent.putExtra("yx_auth_token", (String) null);
                                    intent.putExtra("EXTRA_SERVICE_HOST", BootstrapManager.getInstance().getServiceHost());
                                    activity.startActivityForResult(intent, 1204);
                                    break;
                                }
                                case PASSWORD:
                                    logger.logDebug("mOnClickListener(): show Login", null);
                                    // PASSWORD and PASSWORD_RESET both go to the same login page
                                    // and differ only in this forgotPassword flag: false here,
                                    // true below.
                                    boolean forgotPassword = false;
                                    showLoginPageForIdentity(response, forgotPassword);
                                    break;
                                case INVITE_PENDING:
                                    logger.logError("mOnClickListener(): INVITE_PENDING not implemented", null);
                                    errorMessageId = R.string.bob_sso_invite_pending;
                                    break;
                                case PASSWORD_RESET:
                                    logger.logError("mOnClickListener(): PASSWORD_RESET not implemented", null);
                                    forgotPassword = true;
                                    showLoginPageForIdentity(response, forgotPassword);
                                    break;
                                // The NOT_FOUND checks run in a fixed order. An unknown phone
                                // opens the mobile page, a phone in use as a second factor opens
                                // dialog 983, and an unknown username shows an error. Only when
                                // none of these match does it go on to registration.
                                case NOT_FOUND: {
                                    if (SignupUtil.isNotFoundPhone(response)) {
                                        ((LandingNavigator) activity).showMobilePage();
                                        break;
                                    }

                                    if (SignupUtil.isNotFoundPhoneTwoFactor(response)) {
                                        activity.betterShowDialog(983);

                                        AnalyticsTracker.trackEventWithExtra("account_signup",
                                                "show_yx_dialog", "used_as_2fa", null);
                                        break;
                                    }

                                    boolean notFoundUsername = response.getIdentityInfo() != null &&
                                            response.getIdentityInfo().getIdentity() != null &&
                                            response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_USERNAME;

                                    if (notFoundUsername) {
                                        ((LandingActivity) activity).showLoginError(activity.getString(R.string.landing_not_found_username));
                                        AnalyticsTracker.trackEventWithValue("account_signup",
                                                "show_yx_dialog", "username_not_found", 1);
                                        break;
                                    }

                                    logger.logDebug("mOnClickListener(): show Registration", null);

                                    // Registration opens only when the selected bootstrap
                                    // profile's name equals this literal.
                                    if (BootstrapManager.getInstance().getSelectedBootstrapProfile().getName().equals("Evernote-China")) {
                                        ((LandingNavigator) activity).showRegistrationPage(false);

                                        AnalyticsTracker.trackEventWithExtra("account_signup",
                                                "enter_yx_signup_page", "email", null);
                                    } else {
                                        // For any other profile the server flag is toggled and the
                                        // continue button is clicked programmatically. This reruns
                                        // the privacy check and signIn against the toggled server,
                                        // and lookupDisposable is replaced with the new lookup.
                                        BootstrapUtil.toggleServerFlag();
                                        continueButton.performClick();
                                    }
                                    break;
                                }
                                case INVALID_FORMAT:
                                    logger.logError("mOnClickListener(): returned bad error code:" + response, null);

                                    // notFoundPhone is true only for a VIRTUAL_PHONE status, which
                                    // gets its own login error; every other INVALID_FORMAT
                                    // response falls back to the generic mobile_landing_error
                                    // dialog.
                                    boolean notFoundPhone = response.getIdentityInfo() != null &&
                                            response.getIdentityInfo().getIdentity() != null &&
                                            response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE;

                                    if (notFoundPhone) {
                                        ((LandingActivity) activity).showLoginError(activity.getString(R.string.landing_not_found_mobile_phone));
                                        AnalyticsTracker.trackEventWithValue("account_login",
                                                "show_yx_dialog", "invalid_phone_number", 1);
                                    } else {
                                        errorMessageId = R.string.mobile_landing_error;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            ((LoginHost) activity).hideGenericProgressDialog();
                            // The progress dialog is hidden for every status before the optional
                            // error dialog is shown with the resolved message.
                            if (errorMessageId != 0) {
                                activity.msDialogMessage = activity.getString(errorMessageId);
                                activity.mCurrentDialog = 977;
                                activity.betterShowDialog(977);
                                emailInput.requestFocus();
                            }
                        },
                        error -> {
                            // Any failure, including the NullPointerException for a missing
                            // bootstrap wrapper, hides progress and shows dialog 977.
                            // msDialogMessage is not set here, so the dialog shows whatever
                            // message it already holds.
                            logger.logError("mOnClickListener(): R.id.continue_button: ERROR", error);
                            ((LoginHost) activity).hideGenericProgressDialog();
                            activity.mCurrentDialog = 977;
                            activity.betterShowDialog(977);
                            emailInput.requestFocus();
                        });
    }

    /**
     * Never returns null. It gives an empty string when the input view is missing or empty, and
     * the text is not trimmed.
     */
    public String getEnteredEmail() {
        String input = "";

        if ((emailInput != null) && (!TextUtils.isEmpty(emailInput.getText()))) {
            input = emailInput.getText().toString();
        }
        return input;
    }

    /**
     * Static helper acting on the given fragment. It starts the yx SSO login only when the host is
     * a LandingActivityV7 and otherwise does nothing.
     */
    static void resetLandingActivity(BobLandingFragment bobLandingFragment) {
        if(bobLandingFragment.activity instanceof LandingActivityV7){
            ((LandingActivityV7)bobLandingFragment.activity).startYxSsoLogin();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the currently focused view. It returns
     * quietly when there is no host or no focused view, and any exception is swallowed.
     */
    void hideKeyboard() {
        try {
            Activity host = getHostActivity();
            if (host == null) {
                return;
            }

            View view = host.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception ignore) {
            // forget it.
        }
    }

    /**
     * A missing checkbox counts as agreement, so a layout without privacy_checkbox does not block
     * sign-in.
     */
    boolean isPrivacyAgreed() {
        return privacyCheckBox == null || privacyCheckBox.isChecked();
    }

    @Override
    public ProgressHost getProgressHost() {
        // The host activity serves as the progress host and is cast to LandingActivity.
        return (LandingActivity) getHostActivity();
    }

    @Override
    public int getDialogId() {
        // Returns 0 as this fragment's dialog id.
        return 0;
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean softKeyboardVisible) {
        // Returns false for every keyboard state change.
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The split test picks the layout. Only the visual-cleanup layout also sends
        // ShowNormalPageTracker, and the same test later picks the link color.
        final int layout;
        if (RegVisualCleanupTest.showVisualChange()) {
            layout = R.layout.bob_landing_visual_cleanup;
            LightNoteTracker.INSTANCE.track(new ShowNormalPageTracker(this));
        } else {
            layout = R.layout.bob_landing_layout;
        }
        rootView = (ViewGroup) inflater.inflate(layout, container, false);

        disclaimerText = rootView.findViewById(R.id.landing_disclaimer2);
        // LinkMovementMethod makes the anchors in the HTML disclaimer set below clickable.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());

        privacyCheckBox = rootView.findViewById(R.id.privacy_checkbox);
        privacyCheckBox.setOnCheckedChangeListener(PrivacyCheckListener.INSTANCE);
        // The checkbox follows the PrivacyManager agree state through an observer tied to this
        // fragment's lifecycle.
        PrivacyManager.INSTANCE.getAgreeState().observe(this, agree -> privacyCheckBox.setChecked(agree));

        String disclaimer = activity.getString(R.string.registration_disclaimer);
        // Links are filled into the registration disclaimer string and the result is rendered as
        // HTML with Html.fromHtml.
        String disclaimer2 = DisclaimerLinks.fillLinks(disclaimer, null);
        disclaimerText.setText(Html.fromHtml(disclaimer2));

        //noinspection deprecation
        disclaimerText.setLinkTextColor(activity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ?
                R.color.yxcommon_day_2dbe60 : R.color.landing_link_text));
        disclaimerText.setVisibility(View.VISIBLE);

        continueButton = rootView.findViewById(R.id.continue_button);
        wechatLoginButton = rootView.findViewById(R.id.one_click_login_wechat);
        yxLoginButton = rootView.findViewById(R.id.one_click_login_yx);
        // The password one-click entry is always hidden, and the yx one-click entry is always
        // shown with EvernoteLoginClickListener.
        rootView.findViewById(R.id.one_click_login_pw).setVisibility(View.GONE);

        yxLoginButton.setVisibility(View.VISIBLE);
        yxLoginButton.setOnClickListener(new EvernoteLoginClickListener(this));

        emailInput = rootView.findViewById(R.id.landing_email);
        emailInput.setOnAutofillListener(new BobLandingAutofillListener(this));

        // Autofill hints are set on the email field only when autofill is supported and the test's
        // enabled variant is off.
        if (AutofillTest.Companion.supportsAutofill() && !AutofillTest.Companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(emailInput);
        }
        emailInput.addTextChangedListener(new AutofillEmailWatcher(this));

        reassureText = rootView.findViewById(R.id.reassure_text);

        reassureTitle = rootView.findViewById(R.id.reassure_title_open_keyboard);
        // A null id from RegReassureCopyTest hides the reassure text and leaves both text views
        // unchanged; a non-null id fills both the text and the title.
        Integer resId = RegReassureCopyTest.getStringId();

        if (resId != null) {
            reassureText.setText(getString(resId));
            reassureTitle.setText(getString(resId));
            reassureText.setVisibility(View.VISIBLE);
        } else {
            reassureText.setVisibility(View.GONE);
        }

        continueButton.setOnClickListener(continueClickListener);

        // The AutofillHelper is created with the host activity and attached to this fragment.
        final AutofillHelper autofillHelper = new AutofillHelper(getHostActivity());
        autofillHelper.attach(this);


        emailInput.setOnEditorActionListener(new LandingEditorActionListener(this));

        // Runs once the views exist so the wechat layout visibility is set before first display;
        // onResume repeats it.
        refreshBootstrapState();

        View contentView = rootView;
        // A global layout listener on the root view, through KeyboardVisibilityListener, tracks
        // keyboard visibility.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardVisibilityListener(this, contentView));
        // The return value of getWxApi() is discarded.
        WechatApiHolder.getWxApi();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Disposes the pending lookup before the view goes away, so its handlers never touch views
        // or dialogs after destruction.
        if (lookupDisposable != null) {
            lookupDisposable.dispose();
            lookupDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBootstrapState();
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        logger.logDebug("bootstrapInfoReceived", null);
        handleBootstrapInfo();
        updateWechatLoginVisibility();
    }

    @Override
    public void onBootstrapUpdated() {
        updateWechatLoginVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only when the fragment becomes visible and is attached does it register itself as the
        // current fragment of the host, which is cast to LandingActivityV7.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).onCurrentFragmentChanged();
        }
    }

    private void handleBootstrapInfo() {
        logger.logDebug("handleBootstrapInfo", null);

        // Returns early when onCreateView has not run yet; beyond this check the method does
        // nothing else.
        if (rootView == null) {
            logger.logDebug("handleBootstrapInfo - not initialized yet, so returning.", null);
            return;
        }

    }

    /**
     * Shows the WeChat login button when data blocking is agreed to or no bootstrap info is cached yet.
     */
    private void updateWechatLoginVisibility() {
        // wechatLoginButton is set in onCreateView after rootView, so this null check also guards
        // the rootView lookup below.
        if (wechatLoginButton == null){
            return;
        }

        boolean shouldDisplay = ChinaNetworkUtil.isDataBlockAgreed(getAccount())
                || BootstrapManager.getInstance().getWrapper() == null;
        LinearLayout wechatLayout = (LinearLayout) rootView.findViewById(R.id.landing_wechat_layout);
        wechatLayout.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        if (shouldDisplay) {
            // The bottom margin is applied only when the layout is shown, and the show event is
            // logged on every call that displays it, so repeated bootstrap callbacks log it again.
            LandingLayoutUtils.applyBottomMargin(wechatLayout, (LinearLayout.LayoutParams) wechatLayout.getLayoutParams(), getResources());
        }

        if(shouldDisplay){
            AnalyticsTracker.trackEventWithExtra("account_login", "show_wechat_login_btn", "", null);
        }

        // A new WechatLoginClickListener is installed on every call, whether or not the layout is
        // shown.
        wechatLoginButton.setOnClickListener(new WechatLoginClickListener(this));

    }

    /**
     * handleBootstrapInfo is called only when a cached wrapper holds BootstrapInfo. In every path,
     * including a missing wrapper or a bootstrap error, the wechat layout visibility is recomputed
     * at the end.
     */
    private void refreshBootstrapState() {
        final BootstrapClient.BootstrapResponse bootstrapResponse = BootstrapManager.getInstance().getWrapper();

        if (bootstrapResponse != null) {
            // Bootstrap response available
            if (bootstrapResponse.getBootstrapInfo() != null) {
                handleBootstrapInfo();
            } else {
                if(!TextUtils.isEmpty(((RegistrationBootstrapHost)activity).getBootstrapError())){
                    String error = ((RegistrationBootstrapHost)activity).getBootstrapError();

                }
            }
        } else {
            // No bootstrap response available
            if(!TextUtils.isEmpty(((RegistrationBootstrapHost)activity).getBootstrapError())){
                String error = ((RegistrationBootstrapHost)activity).getBootstrapError();

            }
        }

        // Always update WeChat login visibility
        updateWechatLoginVisibility();

    }

}

/*
 * Listens, from onCreate to onDestroy, for the result broadcasts of sign-in, bootstrap,
 * registration and password reset. The network work runs on worker threads or in the app's
 * service, and each result comes back as a broadcast to this app only, on the main thread.
 * Registration is a chain: requestRegistrationUrls fetches the form address,
 * handleRegistrationUrlsResult posts the email and password held in prefs, and
 * handleRegistrationResult signs in with them through loginAction, whose success ends in
 * exitActivityOnSuccessfulLogin. A dialog id goes to the page whose block of 75 ids holds it;
 * otherwise the screen builds its own error dialogs.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evernote.AppComponent;
import com.evernote.AppPrefs;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.Account;
import com.evernote.client.BootstrapClient;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.constants.DisclaimerLinks;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.AutofillEmailHost;
import com.evernote.ui.widget.AutofillListener;
import com.evernote.ui.widget.ErrorDialogHost;
import com.evernote.ui.widget.WidgetHost;
import com.evernote.util.Global;
import com.evernote.util.RegistrationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.ui.MemoMainActivity;
import com.obnevio.wxapi.JsonResultCallback;
import com.obnevio.wxapi.ProgressHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.api.BootstrapInfo;
import app.log.AppLogger;
import app.provider.ReleaseChannel;
import component.ComponentRegistry;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the sign-in screens. It fetches the service's bootstrap profiles, signs in, registers
 * and resets passwords through the app's service, hears the results by broadcast and hands each to
 * the page in front (a {@link LoginResultHandler}, {@link RegistrationResultHandler} ...) before it
 * acts on it itself: a signed-in account goes on to the memo main screen.
 */
public abstract class LandingActivity extends BetterFragmentActivity implements LoginHost, RegistrationBootstrapHost,
        LandingNavigator, ErrorDialogHost, WidgetHost, AutofillListener, AutofillEmailHost, ProgressHost,
        GoogleApiClient.OnConnectionFailedListener {
    protected static final AppLogger LOGGER = AppLogger.forClass(LandingActivity.class);

    /** Set while a WeChat sign-in runs, from its button to its result. */
    public static boolean mWechatLoginLoading;
    public static boolean isWechatLoginFromOneClick;

    public PluralFormatter mPlurr;
    public ReleaseChannel mReleaseType;

    /** Signing in again as the user of an account whose token went stale. */
    protected boolean mReauth;
    /**
     * The page in front, null until a page sets it. Results go to it first, and authFragments
     * lists it ahead of the other pages.
     */
    protected BaseAuthFragment mCurrentFragment;
    /**
     * The last keyboard state reported through onSoftKeyboardStateChanged; it is handed to each
     * page that comes to the front.
     */
    protected boolean mIsKeyboardVisible;
    protected boolean mHideKeyboardOnTransition = true;
    protected InputMethodManager mInputManager;
    /** The client of the device's saved passwords; none here, so sign-ins are not offered for saving. */
    protected GoogleApiClient mSmartLockClient;
    protected boolean mLoggingInFromSmartLockCredentials;
    protected String mGoogleIdResult;

    /**
     * The text of the last bootstrap failure, null after a success; pages read it through
     * getBootstrapError.
     */
    private String mBootstrapError;
    /**
     * The running bootstrap fetch, kept so getBootstrapInfo starts no second one while it runs and
     * onDestroy can dispose it.
     */
    private Disposable mBootstrapRequest;
    /**
     * Made on first use and then reused, so the screen has at most one progress dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Whether the last autofill put non-empty text into the email field.
     */
    private boolean mAutofilledEmail;

    /**
     * Sends each result broadcast to its handler by action. The filter in onCreate lists the same
     * actions, so an action added here must be added there too.
     */
    private final BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Results that arrive after the screen has exited are dropped, so no handler shows a
            // dialog on a leaving screen.
            if (action == null || mbIsExited) {
                return;
            }
            switch (action) {
                case "com.obnevio.action.LOGIN_RESULT":
                    handleLoginResult(intent);
                    break;
                case "com.obnevio.action.BOOTSTRAP_RESULT":
                    handleBootstrapResult(intent);
                    break;
                case "com.obnevio.action.REGISTRATION_URLS_RESULT":
                    handleRegistrationUrlsResult(intent);
                    break;
                case "com.obnevio.action.REGISTRATION_RESULT":
                    handleRegistrationResult(intent);
                    break;
                case "com.obnevio.action.RESET_PASSWORD_RESULT":
                    handleResetPasswordResult(intent);
                    break;
                case "com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED":
                    onActionBootstrapProfileSelectionChanged();
                    break;
                case "com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE":
                    onWechatCodeReturned(intent.getStringExtra("WECHAT_CODE"));
                    break;
                default:
                    break;
            }
        }
    };

    /** Builds the screen's views; called from onCreate. */
    protected abstract void initUI(Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentRegistry.INSTANCE.get(this, AppComponent.class).injectLandingActivity(this);
        mReauth = getIntent().getBooleanExtra("reauth", false);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnevio.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.action.BOOTSTRAP_RESULT");
        filter.addAction("com.obnevio.action.REGISTRATION_URLS_RESULT");
        filter.addAction("com.obnevio.action.REGISTRATION_RESULT");
        filter.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");
        filter.addAction("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED");
        filter.addAction("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        // Not exported, so only broadcasts from this app reach it; the senders below set this
        // package to match. It is registered before initUI and the bootstrap fetch, so no result
        // that they lead to can arrive before the receiver listens.
        ContextCompat.registerReceiver(this, mResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        initUI(savedInstanceState);
        getBootstrapInfo();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate. The bootstrap fetch is disposed so that its
        // callbacks never run on a destroyed screen.
        unregisterReceiver(mResultReceiver);
        if (mBootstrapRequest != null) {
            mBootstrapRequest.dispose();
        }
        // A progress dialog still showing is dismissed so that it does not outlive the window.
        hideGenericProgressDialog();
        super.onDestroy();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    // ---- pages

    public BaseAuthFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
        mCurrentFragment = fragment;
    }

    /** The page in front changed: the header and keyboard follow it. */
    public void onCurrentFragmentChanged() {
        BaseAuthFragment fragment = getCurrentFragment();
        // With no page set yet, there is nothing to tell.
        if (fragment != null) {
            fragment.onSoftKeyboardStateChanged(mIsKeyboardVisible);
        }
    }

    @Override
    public boolean showFragment(String tag) {
        return showFragment(tag, null);
    }

    /** Shows the page of this tag when this screen holds it by itself; false when it does not. */
    public boolean showFragment(String tag, @Nullable Bundle args) {
        // Only the reset page runs as an activity of its own. Every other tag returns false, so an
        // override can handle it.
        if ("RESET_FRAGMENT_TAG".equals(tag)) {
            startActivity(new Intent(this, com.evernote.ui.expungeuser.activity.ResetPasswordActivity.class));
            return true;
        }
        return false;
    }

    public boolean isSoftKeyboardVisible() {
        return mIsKeyboardVisible;
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean visible) {
        mIsKeyboardVisible = visible;
        return super.onSoftKeyboardStateChanged(visible);
    }

    public boolean isDoingWechatLogin() {
        return mWechatLoginLoading;
    }

    /** The sign-in pages that this screen holds now. */
    private List<BaseAuthFragment> authFragments() {
        // Lists the current page first, then every other BaseAuthFragment in the fragment manager,
        // each page once. This order decides which page gets the first chance in buildDialog.
        List<BaseAuthFragment> fragments = new ArrayList<>();
        BaseAuthFragment current = getCurrentFragment();
        if (current != null) {
            fragments.add(current);
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseAuthFragment && fragment != current) {
                fragments.add((BaseAuthFragment) fragment);
            }
        }
        return fragments;
    }

    // ---- dialogs

    @Override
    public Dialog buildDialog(int id) {
        for (BaseAuthFragment fragment : authFragments()) {
            // A page owns 75 ids starting at its getDialogId, and integer division by 75 puts an
            // id in its block. For example, a page starting at 150 owns ids 150 to 224: for id
            // 170, 170/75 = 2 = 150/75, so that page is asked. The test matches the block exactly
            // only when each page's first id is a multiple of 75.
            if (fragment.isAdded() && id / 75 == fragment.getDialogId() / 75) {
                Dialog dialog = fragment.buildDialog(id);
                // A page in the block may still return null. The search then goes on to the next
                // page and then to the screen's own ids.
                if (dialog != null) {
                    return dialog;
                }
            }
        }
        // Ids that no page built. 977 and 1052 show msDialogMessage, set just before by
        // showLoginError or showRegisterError; 1060 has fixed text.
        switch (id) {
            case 977:
                return buildErrorDialog(getString(R.string.login_error), msDialogMessage, getString(R.string.ok), false);
            case 1052:
                return buildErrorDialog(getString(R.string.register_error), msDialogMessage, getString(R.string.ok), false);
            case 1060:
                return buildErrorDialog(getString(R.string.login_error), getString(R.string.sign_in_issue), getString(R.string.ok), false);
            default:
                return super.buildDialog(id);
        }
    }

    @Override
    public void showGenericProgressDialog() {
        // A finishing or exited activity cannot show a window, so nothing is shown.
        if (mbIsExited || isFinishing()) {
            return;
        }
        // Built once and not cancelable, so the user waits for the result whose handler hides it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideGenericProgressDialog() {
        // Does nothing when no dialog was ever made or it is already hidden, so every handler can
        // call it without checking first.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void hideProgress() {
        hideGenericProgressDialog();
    }

    /** Shows a sign-in refusal in the login error dialog. */
    public void showLoginError(String message) {
        hideGenericProgressDialog();
        // The message is stored before the dialog is shown, because buildDialog reads
        // msDialogMessage when it builds dialog 977.
        msDialogMessage = message;
        mCurrentDialog = 977;
        betterShowDialog(977);
    }

    public void showRegisterError(String message) {
        hideGenericProgressDialog();
        msDialogMessage = message;
        mCurrentDialog = 1052;
        betterShowDialog(1052);
    }

    @Override
    public boolean showErrorIfNoNetwork(int dialogId) {
        // Returns false when the network is reachable, so the caller goes ahead; true means the
        // dialog of the caller's id is shown instead.
        if (!NetworkUtils.isNetworkUnreachable(this)) {
            return false;
        }
        msDialogMessage = getString(R.string.network_is_unreachable);
        mCurrentDialog = dialogId;
        betterShowDialog(dialogId);
        return true;
    }

    /** The disclaimer under the registration form, with the service's links. */
    protected String getDisclaimerText(String text) {
        return DisclaimerLinks.fillLinks(getString(R.string.registration_disclaimer), null);
    }

    // ---- bootstrap

    @Override
    public void getBootstrapInfo() {
        // Returns at once when profiles are already held or a fetch is still running, so repeated
        // calls start at most one request.
        if (hasValidBootstrapInfo() || (mBootstrapRequest != null && !mBootstrapRequest.isDisposed())) {
            return;
        }
        mBootstrapRequest = EvernoteService.getBootstrapInfo(getApplicationContext(), null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A non-null second element of the result counts as a failure. The stored text
                    // is the network message whatever the cause, and the profile check runs in
                    // both cases.
                    mBootstrapError = result.getSecond() == null ? null : getString(R.string.network_is_unreachable);
                    BootstrapManager.getInstance().ensureBootstrapProfile();
                }, error -> mBootstrapError = getString(R.string.network_is_unreachable));
    }

    @Override
    public boolean hasValidBootstrapInfo() {
        BootstrapClient.BootstrapResponse response = BootstrapManager.getInstance().getWrapper();
        // True only with at least one profile. No response, no info, a null list or an empty list
        // all count as none.
        return response != null && response.getBootstrapInfo() != null && response.getBootstrapInfo().getProfiles() != null
                && !response.getBootstrapInfo().getProfiles().isEmpty();
    }

    /** Bootstrap profiles are there and the device knows user names to offer. */
    public boolean hasBootstrapInfoAndEmails() {
        // The used-name list is empty when no user name is known, so this needs profiles and names
        // both.
        return hasValidBootstrapInfo() && !TextUtils.isEmpty(getUsedEmailList());
    }

    @Override
    public String getBootstrapError() {
        return mBootstrapError;
    }

    /** The pages hear the outcome of a bootstrap request: the profiles, or the error. */
    public void handleBootstrapResult(Intent intent) {
        // Status 1 with profiles present is a success. A null intent, any other status (0 when the
        // extra is missing), or status 1 without profiles all count as the network error.
        if (intent != null && intent.getIntExtra("status", 0) == 1 && hasValidBootstrapInfo()) {
            mBootstrapError = null;
            BootstrapManager.getInstance().ensureBootstrapProfile();
            // getWrapper cannot be null here, because hasValidBootstrapInfo just checked it.
            BootstrapInfo info = BootstrapManager.getInstance().getWrapper().getBootstrapInfo();
            // Every page held, not only the one in front, hears the info or the error.
            for (BaseAuthFragment fragment : authFragments()) {
                fragment.onBootstrapInfoReceived(info);
            }
        } else {
            mBootstrapError = getString(R.string.network_is_unreachable);
            for (BaseAuthFragment fragment : authFragments()) {
                fragment.onBootstrapError(mBootstrapError);
            }
        }
    }

    /** Another service profile was chosen. */
    protected void onActionBootstrapProfileSelectionChanged() {
        // Each page held, the current one first, shows its login state again.
        for (BaseAuthFragment fragment : authFragments()) {
            fragment.refreshLoginState();
        }
    }

    /** The email addresses of the device's accounts, comma separated. */
    @Override
    public String getDeviceEmailList() {
        Set<String> emails = new LinkedHashSet<>();
        for (android.accounts.Account account : android.accounts.AccountManager.get(this).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }
        return TextUtils.join(",", emails);
    }

    /** The user names signed in with on this device before, comma separated. */
    @Override
    public String getUsedEmailList() {
        return TextUtils.join(",", NetworkUtils.getUsernames());
    }

    public boolean validateEmail(String email) {
        // A null or empty value fails before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---- sign-in

    /** Signs in at the service of the selected profile; LOGIN_RESULT tells how it went. */
    @Override
    public void loginAction(EvernoteSession.LoginParams loginParams) {
        // The dialog is shown before the work is queued; handleLoginResult hides it when
        // LOGIN_RESULT comes back.
        showGenericProgressDialog();
        Intent intent = new Intent("com.obnevio.action.LOGIN");
        // The parameters travel inside the intent to the service.
        loginParams.writeTo(intent);
        EvernoteService.enqueueWork(intent);
    }

    /** Signs in with the id of a Google account, which the service knows the user by. */
    protected void loginOpenId(String googleId) {
        EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
        // Only the token payload is set, with no user name or password.
        params.tokenPayload = googleId;
        loginAction(params);
    }

    /** The service knows the email of a Google sign-in: the user signs in with the password first. */
    public void startOpenIdAssociation(String email) {
        hideGenericProgressDialog();
        showLoginPage(false, false, false, false, false);
    }

    /**
     * A sign-in result goes to the page in front first; what it leaves is done here: a signed-in
     * account goes on, a second factor is asked for, and a refusal is shown.
     */
    public boolean handleLoginResult(Intent intent) {
        // The dialog is hidden first, because the wait is over whoever handles the result.
        hideGenericProgressDialog();
        BaseAuthFragment fragment = getCurrentFragment();
        // A page that handles the result stops it here; otherwise its status decides.
        if (fragment instanceof LoginResultHandler && ((LoginResultHandler) fragment).handleLoginResult(intent)) {
            return true;
        }
        switch (intent.getIntExtra("status", 0)) {
            // Status 1 means signed in, and the account is read from the account manager.
            case 1:
                handleLoginSuccess(Global.accountManager().getAccount(), false);
                return true;
            case 4:
                // Status 4 stores the user name and the hint on this activity's own intent before
                // the two-factor page is shown over the screen.
                getIntent().putExtra("username", intent.getStringExtra("username"));
                getIntent().putExtra("two_factor_hint", intent.getStringExtra("two_factor_hint"));
                showDialogFragment(new TwoFactorFragment<>());
                return true;
            // Any other status, 0 included when the extra is missing, shows the result's error
            // text in dialog 977.
            default:
                showLoginError(intent.getStringExtra("error"));
                return true;
        }
    }

    protected void handleLoginSuccess(Account account, boolean skipCredentialSave) {
        handleFinishLoginSuccess();
    }

    public void handleFinishLoginSuccess() {
        // Needs a signed-in account, since getAccount() is dereferenced. The stored name is what
        // startPasswordReset later reads, and clearing the WeChat flag lets a later attempt start
        // fresh.
        AppPrefs.lastUsername.setValue(Global.accountManager().getAccount().getInfo().getUsername());
        mWechatLoginLoading = false;
        exitActivityOnSuccessfulLogin();
    }

    /** The signed-in user goes on where the sign-in was asked for, else to the memo main screen. */
    @Override
    public void exitActivityOnSuccessfulLogin() {
        // EXTRA_INTENT carries the screen the sign-in was asked for. Without it, the main screen
        // opens with CLEAR_TOP, so a copy already in the task comes up with the screens above it
        // closed.
        Intent next = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (next == null) {
            next = new Intent(this, MemoMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(next);
        exitActivity(true);
    }

    public void exitActivity(boolean saveLastUser) {
        // Whoever started this screen for a result gets RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void logoutAction() {
        Global.accountManager().logout(Global.accountManager().getAccount());
    }

    // ---- registration

    /** Asks the service for its registration form; REGISTRATION_URLS_RESULT brings where it is sent. */
    @Override
    public void requestRegistrationUrls() {
        // The host is read on the calling thread, so the worker uses the profile that was selected
        // when the call was made.
        String serviceUrl = EvernoteService.getProtocol() + BootstrapManager.getInstance().getServiceHost();
        // The network call runs on a worker thread. The broadcast at its end is the only way back,
        // and its receiver runs on the main thread.
        new Thread(() -> {
            Intent result = new Intent("com.obnevio.action.REGISTRATION_URLS_RESULT");
            try {
                JSONObject form = RegistrationUtil.createUser(serviceUrl, null);
                // The form's submit path is appended to the service URL, giving the address the
                // registration is posted to.
                result.putExtra("status", 1).putExtra("registration_url", serviceUrl + form.getString("submit"));
            } catch (Exception e) {
                LOGGER.logError("requestRegistrationUrls", e);
                result.putExtra("status", 0).putExtra("error", getString(R.string.network_is_unreachable));
            }
            // setPackage keeps the broadcast inside this app, which the unexported receiver
            // requires.
            sendBroadcast(result.setPackage(getPackageName()));
        }).start();
    }

    /** With the form's address the pending registration (email and password kept in prefs) is sent. */
    public boolean handleRegistrationUrlsResult(Intent intent) {
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof RegistrationResultHandler
                && ((RegistrationResultHandler) fragment).handleRegistrationUrlsResult(intent)) {
            return true;
        }
        // A failed form request shows as a registration error and goes no further.
        if (intent.getIntExtra("status", 0) != 1) {
            showRegisterError(intent.getStringExtra("error"));
            return true;
        }
        String email = AppPrefs.REGISTRATION_EMAIL.getValue();
        String password = AppPrefs.REGISTRATION_PASSWORD.getValue();
        // Without both a stored email and a stored password there is nothing to send: the wait
        // ends and false is returned.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            hideGenericProgressDialog();
            return false;
        }
        String url = intent.getStringExtra("registration_url");
        new Thread(() -> {
            Intent result = new Intent("com.obnevio.action.REGISTRATION_RESULT").putExtra("email", email);
            try {
                JSONObject answer = RegistrationUtil.registerUser(url, "", null, email, null, password, null, null,
                        false, null, null, true, false, null, null);
                // Success true means the account was registered. Otherwise each error's code is
                // collected and the first error's message is shown. For example, errors [{code A,
                // message M}, {code B}] give errorCodes [A, B] and error M; with no errors array,
                // the codes array is empty and the cant_register text is used.
                if (answer.optBoolean("success")) {
                    result.putExtra("status", 1);
                } else {
                    JSONArray errors = answer.optJSONArray("errors");
                    int count = errors == null ? 0 : errors.length();
                    String[] codes = new String[count];
                    for (int i = 0; i < count; i++) {
                        codes[i] = errors.getJSONObject(i).optString("code");
                    }
                    result.putExtra("status", 0).putExtra("errorCodes", codes)
                            .putExtra("error", count > 0 ? errors.getJSONObject(0).optString("message") : getString(R.string.cant_register));
                }
            } catch (Exception e) {
                // Any exception, a JSON parsing failure included, is reported with the network
                // message.
                LOGGER.logError("register", e);
                result.putExtra("status", 0).putExtra("error", getString(R.string.network_is_unreachable));
            }
            sendBroadcast(result.setPackage(getPackageName()));
        }).start();
        return true;
    }

    /** A new account signs in with the email and password it was registered with. */
    public boolean handleRegistrationResult(Intent intent) {
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof RegistrationResultHandler
                && ((RegistrationResultHandler) fragment).handleRegistrationResult(intent)) {
            // Here the page that handles the result also ends the wait, which the form-address
            // step leaves to its own flow.
            hideGenericProgressDialog();
            return true;
        }
        if (intent.getIntExtra("status", 0) != 1) {
            showRegisterError(intent.getStringExtra("error"));
            return true;
        }
        // Signs in as the new account. Email and password are read before the password is cleared
        // from prefs, and REGISTRATION_FLAG marks this sign-in as one that follows a registration.
        EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
        params.username = AppPrefs.REGISTRATION_EMAIL.getValue();
        params.password = AppPrefs.REGISTRATION_PASSWORD.getValue();
        AppPrefs.REGISTRATION_PASSWORD.clear();
        AppPrefs.REGISTRATION_FLAG.setValue(Boolean.TRUE);
        loginAction(params);
        return true;
    }

    // ---- password reset

    /**
     * Sends the reset link of the account of this user name, or of this email when the name is
     * empty; RESET_PASSWORD_RESULT tells how it went.
     */
    @Override
    public void resetPasswordAction(String username, String email) {
        // The host is read on the calling thread, before the worker starts.
        String serviceUrl = EvernoteService.getProtocol() + BootstrapManager.getInstance().getServiceHost();
        new Thread(() -> {
            Intent result = new Intent("com.obnevio.action.RESET_PASSWORD_RESULT");
            try {
                JSONObject answer = RegistrationUtil.forgotPassword(serviceUrl, username, email);
                // Only success true counts. A refusal and a failure to reach the service report
                // different messages.
                if (answer.optBoolean("success")) {
                    result.putExtra("status", 1);
                } else {
                    result.putExtra("status", 0).putExtra("error", getString(R.string.reset_password_error));
                }
            } catch (Exception e) {
                LOGGER.logError("resetPasswordAction", e);
                result.putExtra("status", 0).putExtra("error", getString(R.string.network_is_unreachable));
            }
            sendBroadcast(result.setPackage(getPackageName()));
        }).start();
    }

    /** The reset's outcome goes to the page in front. */
    public boolean handleResetPasswordResult(Intent intent) {
        hideGenericProgressDialog();
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof ResetPasswordResultHandler
                && ((ResetPasswordResultHandler) fragment).handleResetPasswordResult(intent)) {
            return true;
        }
        // No page took the result, and nothing else is done with it here.
        return false;
    }

    /** The service's own reset page, in the app's web view. */
    @Override
    public boolean launchResetPasswordWebActivity(String email, String hostname, int contextFlag) {
        // With no host there is no page to open, so false tells the caller that nothing was
        // started.
        if (TextUtils.isEmpty(hostname)) {
            return false;
        }
        startActivity(WebActivity.createPlainUrlIntent(this,
                android.net.Uri.parse(hostname + "/ForgotPassword.action?username=" + android.net.Uri.encode(email))));
        return true;
    }

    // ---- WeChat

    /** WeChat handed back the code of its sign-in; empty when the user refused. */
    protected void onWechatCodeReturned(String code) {
        // Clears the WeChat flag and the progress dialog, whatever the code holds.
        mWechatLoginLoading = false;
        hideGenericProgressDialog();
    }

    /** Asks the service who the signed-in WeChat user is, for binding the account to it. */
    protected void bindAccountWithWechat(JsonResultCallback callback) {
    }

    // ---- Google sign-in and autofill

    @Override
    public GoogleApiClient getGoogleApiClient() {
        // Returns null, so callers get no Google client from this screen.
        return null;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // A failed connection is only logged, and the screen carries on.
        LOGGER.logError("Google sign-in: " + result.getErrorMessage(), null);
    }

    @Override
    public boolean hasAutofilledEmail() {
        return mAutofilledEmail;
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> parsed) {
        // Only the email field counts. The flag is true when that field gets non-empty text and
        // false when its value is missing, not text or empty; each autofill replaces the earlier
        // answer.
        AutofillValue email = parsed.get(R.id.landing_email);
        mAutofilledEmail = email != null && email.isText() && !TextUtils.isEmpty(email.getTextValue());
    }
}

/*
 * Shows a dialog that asks for a two-factor security code and sends it as a COMPLETE_TWO_FACTOR
 * intent to EvernoteService, together with the stored username, user id, reauth flag and token
 * payload. onCreate fills those values from the arguments and the activity intent, onCreateDialog
 * builds the input dialog, and submitCode validates the code and enqueues it. Login results come
 * back through handleLoginResult, which sends failures to showLoginError. That picks dialog 2177,
 * whose close also ends this dialog, or dialog 2178, which keeps it open and offers help;
 * buildDialog builds both from the activity's msDialogMessage. needHelp opens a web help page
 * carrying the auth token under request code 494, handled in onActivityResult.
 */
package com.evernote.ui.landing;

import app.log.AppLogger;
import app.text.StringUtil2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.state.State;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapClient;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.constants.AppConstants;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.lightnote.R;

public class TwoFactorFragment<T extends BetterFragmentActivity & LoginHost> extends BaseAuthFragment<T> implements LoginResultHandler {
    protected static final AppLogger log = AppLogger.getLogger(TwoFactorFragment.class);
    /**
     * Instruction text. It is replaced with the SMS hint text when a hint exists, and with the
     * after-help text once the help page returns.
     */
    private TextView twoFactorText;
    private ViewGroup dialogView;
    private EditText codeField;
    @State
    protected String mUsername;
    @State
    protected int mUserId;
    @State
    protected Boolean mReauth;
    @State
    protected String mTwoFactorHint;
    private boolean helpEnabled;
    private TextView needHelpView;
    private String tokenPayload;

    public TwoFactorFragment() {
        BootstrapManager.getInstance();
    }

    public boolean isHelpEnabled() {
        return this.helpEnabled;
    }

    /**
     * Builds the help URL and opens it. Missing bootstrap data ends in dialog 2178, and a missing
     * or expired auth token ends in dialog 2177.
     */
    protected void needHelp() {
        String twoFactorAuthToken = null;
        String url = null;
        AppAccountInfo info = Global.accountManager().getAccount().getInfo();
        boolean isYXContactslob = Global.accountManager().isLoggedIn();
        // A logged-in account supplies its own service URL; otherwise the host comes from the
        // selected bootstrap profile.
        if (isYXContactslob) {
            url = info.getServiceUrl();
        } else {
            BootstrapClient.BootstrapResponse wrapper = BootstrapManager.getInstance().getWrapper();
            // The bootstrap path needs a wrapper with info and at least one profile; otherwise the
            // user sees the network-unreachable message in dialog 2178.
            if (wrapper == null || wrapper.getBootstrapInfo() == null || wrapper.getBootstrapInfo().getProfiles() == null || wrapper.getBootstrapInfo().getProfiles().size() == 0) {
                log.logError("needHelp:: No valid Bootstrap info", null);
                this.activity.msDialogMessage = this.activity.getString(R.string.network_is_unreachable);
                ((BetterFragmentActivity) this.activity).betterShowDialog(2178);
                return;
            }
            url = "https://" + BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost();
        }
        EvernoteSession session = null;
        // Any failure here leaves the token null, which routes to the time-out dialog below.
        try {
            session = EvernoteService.getSession();
            twoFactorAuthToken = session.getAuthenticationToken();
        } catch (Exception e) {
            log.logError("needHelp::", e);
        }
        if (twoFactorAuthToken == null || session == null || session.isTwoFactorAuthTokenExpired()) {
            this.activity.msDialogMessage = this.activity.getString(R.string.two_factor_time_out_text);
            this.activity.mCurrentDialog = Integer.valueOf(2177);
            // While the fragment is not resumed, the dialog is only flagged through
            // mShouldShowDialog instead of being shown now.
            if (this.resumed) {
                ((BetterFragmentActivity) this.activity).betterShowDialog(this.activity.mCurrentDialog.intValue());
                return;
            } else {
                ((BetterFragmentActivity) this.activity).mShouldShowDialog = true;
                return;
            }
        }
        String serviceUrl = AppConstants.SERVICE_URL;
        String helpUrl = url + "/TwoStepHelp.action";
        Uri helpUri = Uri.parse(helpUrl + "?auth=" + Uri.encode(twoFactorAuthToken));
        // Request code 494 is the one onActivityResult reacts to.
        startActivityForResult(WebActivity.createPlainUrlIntent(this.activity, helpUri), 494);
        AnalyticsTracker.trackPageView("/twoFactorAuthHelp");
    }

    public void setHelpEnabled(boolean enabled) {
        this.helpEnabled = enabled;
    }

    /**
     * Returns false and shows nothing for a null message; otherwise it shows the message and
     * returns true.
     */
    public boolean showLoginError(String msg) {
        boolean forceLogout = false;
        if (msg == null) {
            return false;
        }
        // Permission-denied, time-out and SSO-conflict messages force logout through dialog 2177,
        // whose close button also dismisses the code dialog; any other message uses dialog 2178.
        if (msg.equals(this.activity.getString(R.string.two_factor_perm_denied_text)) || msg.equals(this.activity.getString(R.string.two_factor_time_out_text))) {
            forceLogout = true;
        }
        if (msg.equals(this.activity.getString(R.string.sso_associate_conflict))) {
            forceLogout = true;
        }
        this.activity.msDialogMessage = msg;
        this.activity.mCurrentDialog = Integer.valueOf(forceLogout ? 2177 : 2178);
        // Same deferral as in needHelp: the dialog is shown immediately only while the fragment is
        // resumed.
        if (this.resumed) {
            ((BetterFragmentActivity) this.activity).betterShowDialog(this.activity.mCurrentDialog.intValue());
        } else {
            ((BetterFragmentActivity) this.activity).mShouldShowDialog = true;
        }
        return true;
    }

    protected void submitCode() {
        String rawCode = StringUtil2.getText(this.codeField);
        // TextUtils.isEmpty treats both null and "" as blank, so an empty field never reaches the
        // service.
        if (TextUtils.isEmpty(rawCode)) {
            this.activity.msDialogMessage = this.activity.getString(R.string.two_factor_blank_security_code);
            ((BetterFragmentActivity) this.activity).betterShowDialog(2178);
        } else if (NetworkUtils.isNetworkUnreachable(this.activity)) {
            this.activity.msDialogMessage = this.activity.getString(R.string.network_is_unreachable);
            ((BetterFragmentActivity) this.activity).betterShowDialog(2178);
        } else {
            ((LoginHost) this.activity).showGenericProgressDialog();
            // The code goes out with the saved username, user id and reauth flag and the argument
            // token payload; the outcome comes back as a result intent, not from this call.
            Intent intent = new Intent("com.obnevio.action.COMPLETE_TWO_FACTOR");
            intent.putExtra("two_factor_code", rawCode);
            intent.putExtra("username", this.mUsername);
            intent.putExtra("userid", this.mUserId);
            intent.putExtra("reauth", this.mReauth);
            intent.putExtra("token_payload", this.tokenPayload);
            EvernoteService.enqueueWork(intent);
        }
    }

    @Override
    public Dialog buildDialog(final int which) {
        // Each dialog is built only when msDialogMessage is set, and the message is rendered as
        // HTML; any other id, or a null message, returns null.
        switch (which) {
            case 2177:
                if (this.activity.msDialogMessage != null) {
                    return new AlertDialog.Builder(this.activity).setTitle(R.string.two_factor_auth_invalid_title).setMessage(Html.fromHtml(this.activity.msDialogMessage)).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((BetterFragmentActivity) TwoFactorFragment.this.activity).betterRemoveDialog(2177);
                            TwoFactorFragment.this.activity.msDialogMessage = null;
                            // Closing or cancelling dialog 2177 also dismisses the two-factor
                            // dialog, ending code entry.
                            TwoFactorFragment.this.getDialog().dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ((BetterFragmentActivity) TwoFactorFragment.this.activity).betterRemoveDialog(2177);
                            TwoFactorFragment.this.activity.msDialogMessage = null;
                            TwoFactorFragment.this.getDialog().dismiss();
                        }
                    }).create();
                }
                break;
            case 2178:
                if (this.activity.msDialogMessage != null) {
                    // Dialog 2178 leaves the code dialog open so the user can retry, and its
                    // neutral button goes to the help page.
                    return new AlertDialog.Builder(this.activity).setTitle(R.string.two_factor_auth_invalid_title).setMessage(Html.fromHtml(this.activity.msDialogMessage)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((BetterFragmentActivity) TwoFactorFragment.this.activity).betterRemoveDialog(2178);
                            TwoFactorFragment.this.activity.msDialogMessage = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ((BetterFragmentActivity) TwoFactorFragment.this.activity).betterRemoveDialog(2178);
                            TwoFactorFragment.this.activity.msDialogMessage = null;
                        }
                    }).setNeutralButton(R.string.two_factor_need_help, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TwoFactorFragment.this.needHelp();
                            ((BetterFragmentActivity) TwoFactorFragment.this.activity).betterRemoveDialog(2178);
                            TwoFactorFragment.this.activity.msDialogMessage = null;
                        }
                    }).create();
                }
                break;
        }
        return null;
    }

    @Override
    public boolean handleLoginResult(Intent intent) {
        // A missing status reads as 0, which is treated as a failure below.
        int result = intent.getIntExtra("status", 0);
        String message = intent.getStringExtra("error");
        log.logDebug("handleLoginStatus()::result=" + result + " mesg=" + message, null);
        // Checked under the same lock that onDestroy uses to set destroyed, so a result arriving
        // after destruction is ignored and reported as unhandled.
        synchronized (this.lock) {
            if (this.destroyed) {
                return false;
            }
        }
        ((BetterFragmentActivity) this.activity).betterRemoveAllDialogs();
        // All dialogs are cleared before any new error is shown, so an old error never stays on
        // top of a new one.
        this.activity.mCurrentDialog = null;
        // Statuses 1, 4 and 5 return false without an error dialog; any other status shows the
        // error extra, for example status 2 with error "X" shows "X" in dialog 2178 and returns
        // true.
        if (result == 1 || result == 4 || result == 5) {
            return false;
        }
        // A null error message makes this return false with no dialog.
        return showLoginError(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result code is not checked; any return from the help page updates the text and hint.
        if (requestCode == 494) {
            this.twoFactorText.setText(this.activity.getString(R.string.two_factor_text_after_webview));
            this.codeField.setHint(this.activity.getString(R.string.two_factor_verification_code));
            // An AUTH_EXPIRED flag from the help page shows the time-out message, which goes to
            // the force-logout dialog 2177.
            if (intent != null && intent.getBooleanExtra("AUTH_EXPIRED", false)) {
                showLoginError(this.activity.getString(R.string.two_factor_time_out_text));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Read on every creation because tokenPayload is not restored as state.
            this.tokenPayload = args.getString("token_payload");
        }
        // On recreation the @State values are already restored, so only a fresh start reads the
        // activity intent.
        if (savedInstanceState == null) {
            this.mUsername = this.activity.getIntent().getStringExtra("username");
            this.mUserId = this.activity.getIntent().getIntExtra("userid", 0);
            if (args != null) {
                // The reauth flag comes from the arguments when present and falls back to the
                // activity intent; the user id defaults to 0.
                this.mReauth = Boolean.valueOf(args.getBoolean("reauth", false));
            } else {
                this.mReauth = Boolean.valueOf(this.activity.getIntent().getBooleanExtra("reauth", false));
            }
            this.mTwoFactorHint = this.activity.getIntent().getStringExtra("two_factor_hint");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.two_factor_title);
        // Inflated with no parent because the AlertDialog hosts the view itself.
        this.dialogView = (ViewGroup) ((BetterFragmentActivity) this.activity).getLayoutInflater().inflate(R.layout.landing_two_factor_fragment, null);
        this.dialogView.setBackgroundColor(this.activity.getResources().getColor(R.color.yxcommon_day_ffffff));
        this.codeField = (EditText) this.dialogView.findViewById(R.id.code);
        this.needHelpView = (TextView) this.dialogView.findViewById(R.id.need_help);
        // helpClickListener is a field initializer, so it is already set when this runs despite
        // being declared at the end of the class.
        this.needHelpView.setOnClickListener(this.helpClickListener);
        TextView textView = this.needHelpView;
        // The OR keeps the existing flags.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.twoFactorText = (TextView) this.dialogView.findViewById(R.id.two_factor_text);
        // Without a hint, the layout's default text stays.
        if (!TextUtils.isEmpty(this.mTwoFactorHint)) {
            this.twoFactorText.setText(this.activity.getString(R.string.two_factor_text_sms, this.mTwoFactorHint));
        }
        builder.setView(this.dialogView);
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Replaced after show by the handler installed in the OnShowListener below.
                TwoFactorFragment.this.submitCode();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the message first keeps a stale error from reappearing in a later
                // dialog.
                TwoFactorFragment.this.activity.msDialogMessage = null;
                TwoFactorFragment.this.getDialog().dismiss();
                try {
                    // Only a visible, non-finishing QuickLoginActivity is asked to restart its
                    // login; exceptions are printed and otherwise ignored.
                    Activity currentMostVisibleActivity = TwoFactorFragment.this.getVisibleActivity();
                    if (currentMostVisibleActivity != null && !currentMostVisibleActivity.isFinishing() && currentMostVisibleActivity instanceof QuickLoginActivity) {
                        QuickLoginActivity quickLoginActivity = (QuickLoginActivity) currentMostVisibleActivity;
                        quickLoginActivity.startLoginAuth(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The positive button gets its own click handler so that pressing it does not dismiss the dialog
        final AlertDialog dialog = builder.create();
        // A tap outside the dialog does not close it and lose the typed code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive button is looked up only after the dialog is shown, and a null
                // result leaves the builder's listener in place.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(button!= null){
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitCode();
                        }
                    });
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard skips this when the fragment is not shown as a dialog or has no dialog yet.
        if (getShowsDialog() && getDialog() != null) {
            // The window shrinks so the buttons stay above the keyboard.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LoginHost) this.activity).setCurrentFragment(null);
        // Set under the lock so that handleLoginResult, which reads it under the same lock, sees
        // it.
        synchronized (this.lock) {
            this.destroyed = true;
        }
        log.logDebug("onDestroy()", null);
    }

    @Override
    public int getDialogId() {
        return 2175;
    }

    @Override
    public void onResume() {
        // The host points to this fragment from resume until onDestroy clears it.
        super.onResume();
        AnalyticsTracker.trackPageView("/twoFactorAuth");
        ((LoginHost) this.activity).setCurrentFragment(this);
    }

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check keeps the listener inert if it is attached to any other view.
            if (v.getId() == R.id.need_help) {
                TwoFactorFragment.this.needHelp();
            }
        }
    };
}

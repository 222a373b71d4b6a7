/*
 * Tests deleting an account, signing out and single sign-on for another app, with the app pointed
 * at a local server. Before each test a fresh server is started with one user, a bootstrap file
 * points the app at it, and the login intent is run through EvernoteServiceRunner. The deletion
 * test goes from the settings through the account, password and user-info screens. The sign-out
 * test confirms a dialog and waits for the logout broadcast. The sign-on test enters through
 * URIBrokerActivity and expects a success broadcast. waitFor runs queued service intents and the
 * main looper on the test thread.
 */
package com.evernote.ui.expungeuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;



import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.ui.expungeuser.activity.VerifyPasswordActivity;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.activity.MemoSettingActivity;
import com.obnevio.lightnote.ui.MemoMainActivity;
import com.obnevio.ssologin.YxSsoConstant;
import com.obnevio.ssologin.YxSsoLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Deleting the signed-in account, signing it out, and handing another app a sign-on code, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionAndSsoTest {
    /**
     * A new server is made for each test and stopped in stopService.
     */
    private StandInServer server;
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0);
        server.addUser("ann@example.com", "secret1");
        // The bootstrap file maps the key intl to this server's url, so the app's service calls go
        // to it.
        try (Writer out = new FileWriter(new File(Global.file().getRootDir(), "bootstrap"))) {
            out.write("{\"intl\": \"" + server.url() + "\"}");
        }
        EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
        params.username = "ann@example.com";
        params.password = "secret1";
        Intent intent = new Intent("com.obnevio.action.LOGIN");
        params.writeTo(intent);
        // The login runs on the test thread; the assert right after checks that it signed the user
        // in.
        com.evernote.client.EvernoteServiceRunner.handle(intent);
        assertTrue(Global.accountManager().isLoggedIn());
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** Runs the main looper, and the work handed to the app's background service, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds with a 25 ms sleep each, about five seconds plus the work done.
        // The condition is checked before each round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Every service intent started so far is handled in each round, including ones started
            // while handling earlier ones.
            for (Intent work; (work = shadowOf(app).getNextStartedService()) != null; ) {
                com.evernote.client.EvernoteServiceRunner.handle(work);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** Whether the dialog shown last says this; the alert's OK button is button1. */
    private static boolean dialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog gives null here, so an old dialog that is no longer showing never
        // matches.
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return text != null && message.equals(text.getText().toString());
    }

    /** The screen the activity opened last, started. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started class is checked before building, so a wrong screen fails on the name; if
        // nothing was started, getComponent throws instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The settings, as the settings icon of the memo main screen's drawer opens them. */
    public static MemoSettingActivity settings() {
        MemoMainActivity main = Robolectric.buildActivity(MemoMainActivity.class).setup().get();
        main.findViewById(R.id.iv_setting).performClick();
        return next(main, MemoSettingActivity.class);
    }

    @Test
    public void deletingTheAccountInTheSettingsAsksItsPasswordThenDeletesItAndSignsItOut() throws Exception {
        MemoSettingActivity settings = settings();
        // This row opens the deletion flow at its account check.
        settings.findViewById(R.id.cl_setting_log_out_account).performClick();
        VerifyAccountActivity account = next(settings, VerifyAccountActivity.class);
        ((TextView) account.findViewById(R.id.ev_user_name)).setText("ann@example.com");
        account.findViewById(R.id.tv_confirm).performClick();
        // The account screen checks the name at the server before it starts the password screen,
        // so the test waits for that start.
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        VerifyPasswordActivity password = next(account, VerifyPasswordActivity.class);

        ((TextView) password.findViewById(R.id.et_password)).setText("wrong-one");
        password.findViewById(R.id.tv_confirm).performClick();
        // A wrong password shows the invalid-password alert and leaves the screen open; button1
        // dismisses the alert before the retry.
        waitFor(() -> dialogSays(password.getString(R.string.expunge_user_invalid_password)));
        assertFalse(password.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        ((TextView) password.findViewById(R.id.et_password)).setText("secret1");
        password.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);
        VerifyUserInfoActivity userInfo = next(password, VerifyUserInfoActivity.class);
        userInfo.findViewById(R.id.tv_expunge_user).performClick();
        // After the deletion succeeds, the success alert's OK is pressed. The looper is idled so
        // the work posted by that press runs before the sign-out check.
        waitFor(() -> dialogSays(userInfo.getString(R.string.expunge_user_success)));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Global.accountManager().isLoggedIn());
    }

    @Test
    public void signingOutInTheSettingsSignsTheAccountOutAndOpensTheSignInScreen() throws Exception {
        MemoSettingActivity activity = settings();
        // The settings must show the version string built from 1.2.6.
        assertEquals(activity.getString(R.string.version_number, "1.2.6"),
                ((TextView) activity.findViewById(R.id.mine_current_version)).getText().toString());
        // A one-element array lets the anonymous receiver set a flag the waitFor lambda can read.
        boolean[] done = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter("com.obnevio.action.LOGOUT_DONE.V2"));
        // The confirmation asks its question; Cancel keeps the account, Sign out goes on.
        activity.findViewById(R.id.btn_setting_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View shown = com.obnevio.lightnote.MemoJobsTest.Companion.layOut(confirm.getWindow().getDecorView());
        // The dialog's shown texts are expected in this order: question, cancel, sign out.
        assertEquals(java.util.Arrays.asList(app.getString(R.string.en_logout_confirm), app.getString(R.string.cancel), app.getString(R.string.en_logout)),
                com.obnevio.lightnote.MemoJobsTest.Companion.shownTexts(shown));
        // Both buttons must be absent from the list unsized returns for the laid-out dialog.
        assertEquals(java.util.Collections.emptyList(), com.obnevio.lightnote.MemoJobsTest.Companion.unsized(shown, R.id.tv_cancel_logout, R.id.tv_confirm_logout));
        confirm.findViewById(R.id.tv_cancel_logout).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(Global.accountManager().isLoggedIn());
        activity.findViewById(R.id.btn_setting_logout).performClick();
        // The second try confirms the sign-out instead of cancelling.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_logout).performClick();
        // An account with a password signs out at once; only one without is first offered to set one.
        waitFor(() -> done[0]);
        assertFalse(Global.accountManager().isLoggedIn());
        Intent landing = shadowOf(app).getNextStartedActivity();
        // Other started activities are skipped until the landing screen is found.
        while (landing != null && !LandingActivityV7.class.getName().equals(landing.getComponent().getClassName())) {
            landing = shadowOf(app).getNextStartedActivity();
        }
        // The landing must be started with FLAG_ACTIVITY_CLEAR_TASK, which clears the task's
        // earlier screens.
        assertTrue((landing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void authorizingAnotherAppHandsItACodeForThisAccount() throws Exception {
        // A one-element array holds the broadcast intent so the waitFor lambda can see it.
        Intent[] result = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter(YxSsoConstant.BROADCAST_ACTION));
        // The other app asks the link broker for a sign-on, handing its own screen's intent as the sign-on library does.
        Intent asker = new Intent().setClassName(app.getPackageName(), "com.example.other.MainActivity");
        Activity broker = Robolectric.buildActivity(URIBrokerActivity.class, new Intent("com.obnevio.action.SSO_LOGIN")
                .putExtra(YxSsoConstant.CONSUMER_KEY, "other-app").putExtra(YxSsoConstant.APP_NAME, "Other")
                .putExtra(YxSsoConstant.APP_INTENT, asker)).setup().get();
        // The broker must start the sign-on screen, where btn_auth grants the request.
        YxSsoLoginActivity activity = next(broker, YxSsoLoginActivity.class);
        activity.findViewById(R.id.btn_auth).performClick();
        waitFor(() -> result[0] != null);
        // The result code must be the success code; -1 is the fallback when the extra is missing.
        assertEquals(YxSsoConstant.RESULT_CODE_SUCCESS, result[0].getIntExtra(YxSsoConstant.RESULT_CODE, -1));
        // The result data must hold a non-empty code.
        assertFalse(result[0].getStringExtra(YxSsoConstant.RESULT_DATA).isEmpty());
        // The code goes to the asking app alone.
        assertEquals(app.getPackageName(), result[0].getPackage());
    }
}

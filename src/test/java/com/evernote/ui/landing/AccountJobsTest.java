/*
 * Tests the sign-in screens against a local server that has one user. A bootstrap file written
 * before each test points the app at that server. landing waits until a bootstrap profile is
 * chosen. passwordPage agrees to the terms, enters the e-mail and continues until the login
 * fragment is resumed with that name. signIn types a password and taps sign-in. The tests cover
 * wrong and right passwords, field order, the search offer, the account page's usage, the
 * one-click login without its app, registration, the home screen widget and password reset.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;



import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.expungeuser.activity.ResetPasswordActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.Global;
import com.obnevio.lightnote.MemoJobsTest;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.ui.MemoMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The sign-in screens against the stand-in service: sign in, sign up, WeChat, reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A new server is made for each test and stopped in stopService.
     */
    private StandInServer server;
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        server = StandInServer.start(0);
        server.addUser("ann@example.com", "secret1");
        try (Writer out = new FileWriter(new File(Global.file().getRootDir(), "bootstrap"))) {
            out.write("{\"intl\": \"" + server.url() + "\"}");
        }
    }

    @After
    public void stopService() {
        server.stop();
    }

    /** Runs the main looper, and the app's background service, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of about 25 ms. At most one started service intent is handled per
        // round, so a chain of queued services advances one step each round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                com.evernote.client.EvernoteServiceRunner.handle(started);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private LandingActivityV7 landing(Intent intent) throws InterruptedException {
        ActivityController<LandingActivityV7> controller = Robolectric.buildActivity(LandingActivityV7.class, intent).setup();
        // The bootstrap profile is resolved asynchronously, and the landing's fragments need it,
        // so the helper waits before returning the activity.
        waitFor(() -> BootstrapManager.getInstance().getSelectedBootstrapProfile() != null);
        return controller.get();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when there is no alert, so a startsWith check on the error text
        // stays false until an alert appears.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The landing, with the terms agreed and the e-mail given, showing its password page. */
    private LandingActivityV7 passwordPage() throws InterruptedException {
        LandingActivityV7 activity = landing(new Intent(app, LandingActivityV7.class));
        BobLandingFragment<?> landing = activity.getLandingFragment();
        ((CheckBox) landing.getView().findViewById(R.id.privacy_checkbox)).setChecked(true);
        ((TextView) landing.getView().findViewById(R.id.landing_email)).setText("ann@example.com");
        landing.getView().findViewById(R.id.continue_button).performClick();
        // Also waits for the login fragment to have taken over the typed e-mail as its username.
        waitFor(() -> activity.getLoginFragment() != null && activity.getLoginFragment().isResumed()
                && "ann@example.com".equals(activity.getLoginFragment().getUsername()));
        return activity;
    }

    private static void signIn(LandingActivityV7 activity, String password) {
        LoginFragmentV7<?> login = activity.getLoginFragment();
        // The fragment's password view and button fields are used directly; no view lookup is
        // needed.
        login.passwordView.setText(password);
        login.signInButton.performClick();
    }

    @Test
    public void aWrongPasswordShowsItsErrorAndTheRightOneReachesTheMemoMainScreen() throws Exception {
        LandingActivityV7 activity = passwordPage();
        TextView createAccount = activity.getLoginFragment().getView().findViewById(R.id.create_account_view);
        // The create-account link must be tappable and show R.string.create_new_account.
        com.evernote.payment.PaymentJobsTest.assertTappable(createAccount);
        assertEquals(activity.getString(R.string.create_new_account), createAccount.getText().toString());
        signIn(activity, "wrong-one");
        String refused = activity.getString(R.string.invalid_password);
        // Only a prefix match is required, since the alert may add text after the invalid-password
        // message.
        waitFor(() -> dialogMessage().startsWith(refused));

        signIn(activity, "secret1");
        waitFor(() -> Global.accountManager().isLoggedIn());
        // After sign-in the landing finishes, and the next screen it started must be
        // MemoMainActivity.
        waitFor(activity::isFinishing);
        assertEquals(MemoMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePasswordTypedBeforeTheNameStillSignsIn() throws Exception {
        LandingActivityV7 activity = passwordPage();
        LoginFragmentV7<?> login = activity.getLoginFragment();
        // The name is cleared, the password typed, then the name typed again, so the password must
        // survive the change of name.
        login.usernameView.setText("");
        login.passwordView.setText("secret1");
        login.usernameView.setText("ann@example.com");
        login.signInButton.performClick();
        waitFor(() -> Global.accountManager().isLoggedIn());
    }

    @Test
    public void anUnpaidAccountSignedInIsOfferedToSearchInsideAttachments() throws Exception {
        signIn(passwordPage(), "secret1");
        waitFor(() -> Global.accountManager().isLoggedIn());
        // Search is opened through the shell's helper, with the user signed in on the free tier.
        SearchActivity search = com.evernote.ui.NotebookAndTagJobsTest.openSearch(server);
        TextView learnMore = search.findViewById(R.id.learn_more_search_attachments_text_view);
        com.evernote.payment.PaymentJobsTest.assertTappable(learnMore);
        assertEquals(search.getString(R.string.learn_more), learnMore.getText().toString());
        assertEquals(search.getString(R.string.got_it), ((TextView) search.findViewById(R.id.search_history_empty_know)).getText().toString());
    }

    /**
     * Job 14: the account page, opened from the settings of the shell's tag list, shows the e-mail signed in with,
     * and the upload left this month with the days until it resets.
     */
    @Test
    public void theAccountPageShowsTheEmailAndTheUploadLeft() throws Exception {
        signIn(passwordPage(), "secret1");
        waitFor(() -> Global.accountManager().isLoggedIn());
        // A note with a 2 MB photo, uploaded from another device and synced here, counts against the month's upload.
        com.evernote.client.Account signedIn = Global.accountManager().getAccount();
        app.note.ResourceData photo = new app.note.ResourceData();
        // 2 << 20 is 2,097,152 zero bytes, the 2 MB body.
        photo.setBody(new byte[2 << 20]);
        // The body hash and size are set from the bytes, so the resource data is consistent for
        // the server.
        photo.setBodyHash(com.evernote.android.edam.EdamClientFactory.hash(photo.getBody()));
        photo.setSize(photo.getBody().length);
        app.note.Resource resource = new app.note.Resource();
        resource.setMime("image/jpeg");
        resource.setData(photo);
        app.note.Note note = new app.note.Note();
        note.setTitle("Photo");
        note.setContent("<en-note/>");
        note.addToResources(resource);
        // The note is created directly at the server through a note store client, outside the app,
        // so it only reaches the device by sync.
        com.evernote.android.edam.EdamClientFactory.noteStoreClient(signedIn.getInfo().getNoteStoreUrl(), null).createNote(signedIn.getAuthToken(), note);
        // A full sync of the signed-in account brings the note and the account's usage into the
        // local data.
        Robolectric.setupService(com.evernote.client.SyncService.class).syncAccount(signedIn, null, false);
        android.app.Activity tags = com.evernote.ui.NotebookAndTagJobsTest.tagListInTheShell(server);
        shadowOf(tags).clickMenuItem(R.id.settings);
        android.app.Activity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, shadowOf(tags).getNextStartedActivity()).setup().get();
        ListView headers = MemoJobsTest.Companion.layOut(settings.getWindow().getDecorView()).findViewById(android.R.id.list);
        // The settings headers are searched one row at a time for the one that shows the account
        // label.
        int account = 0;
        while (!MemoJobsTest.Companion.shownTexts(headers.getChildAt(account)).contains(app.getString(R.string.en_settings_account))) {
            account++;
        }
        // Clicking that header opens the account page; idling lets it be shown before its texts
        // are read.
        headers.performItemClick(headers.getChildAt(account), account, headers.getItemIdAtPosition(account));
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> shown = MemoJobsTest.Companion.shownTexts(
                MemoJobsTest.Companion.layOut(settings.getWindow().getDecorView()));
        // The e-mail is the text shown right after the email label.
        assertEquals("ann@example.com", shown.get(shown.indexOf(app.getString(R.string.email)) + 1));
        String usage = shown.get(shown.indexOf(app.getString(R.string.pref_usage)) + 1);
        // The limit is 100 << 20 = 104,857,600 bytes, formatted the same way the page formats it.
        String limit = com.evernote.ui.helper.NetworkUtils.formatSize(100L << 20);
        // The stand-in's billing cycle ends as the next month starts.
        long days = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(java.time.LocalDate.now().withDayOfMonth(1).plusMonths(1)
                .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis());
        // Left is 104,857,600 minus the 2,097,152-byte photo minus the 10 characters of
        // <en-note/>, which gives 102,760,438 bytes.
        String left = com.evernote.ui.helper.NetworkUtils.formatSize((100L << 20) - (2L << 20) - "<en-note/>".length());
        // 102,760,438 of 104,857,600 is about 98%. The reset wording is on when days is 0, in 1
        // day. for one day, and in N days. otherwise.
        assertTrue(usage, usage.startsWith(app.getString(R.string.pref_usage_summary, left, "98%") + " Your " + limit
                + " upload allowance resets " + (days == 0 ? "on " : "in " + days + (days == 1 ? " day." : " days."))));
    }

    @Test
    public void signingInWithWechatWithoutWechatAsksToInstallIt() throws Exception {
        LandingActivityV7 activity = landing(new Intent(app, LandingActivityV7.class));
        BobLandingFragment<?> landing = activity.getLandingFragment();
        ((CheckBox) landing.getView().findViewById(R.id.privacy_checkbox)).setChecked(true);
        // With the terms agreed, the one-click login button must show the install toast when the
        // app it needs is not installed in Robolectric's package manager, and nobody may be signed
        // in.
        landing.getView().findViewById(R.id.one_click_login_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wechat_please_install), ShadowToast.getTextOfLatestToast());
        assertFalse(Global.accountManager().isLoggedIn());
    }

    @Test
    public void registeringANewEmailSignsItIn() throws Exception {
        // These two extras open the landing straight on the registration fragment.
        LandingActivityV7 activity = landing(new Intent(app, LandingActivityV7.class)
                .putExtra("FROM_ENGINE_HELPER_EXTRA", true).putExtra("EXTRA_LAND_ON_LOGIN", true));
        waitFor(() -> activity.getRegistrationFragment() != null && activity.getRegistrationFragment().isResumed());
        RegistrationFragment<?> registration = activity.getRegistrationFragment();
        registration.emailField.setText("bob@example.com");
        registration.passwordField.setText("secret2");
        registration.getView().findViewById(R.id.landing_register_button).performClick();
        waitFor(() -> Global.accountManager().isLoggedIn());
        // The new account's username must be the e-mail just registered.
        assertEquals("bob@example.com", Global.accountManager().getAccount().getInfo().getUsername());
    }

    /** Jobs 7 and 29: the record widget, tapped while signed out, closes the memo home it opens and sends to sign-in. */
    @Test
    public void theRecordWidgetSignedOutSendsToSignIn() throws Exception {
        org.robolectric.shadows.ShadowAppWidgetManager widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(app));
        // The widget is created for MemoSmallRecordAppWidgetProvider with its small record layout,
        // so its root view can be clicked.
        int id = widgets.createWidget(com.obnevio.lightnote.appwidget.MemoSmallRecordAppWidgetProvider.class, R.layout.memo_record_appwidget_small);
        widgets.getViewFor(id).findViewById(R.id.fl_record_small_widget_root).performClick();
        // The memo home the widget started must finish at once while signed out, and its next
        // started screen must be the landing.
        MemoMainActivity home = Robolectric.buildActivity(MemoMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LandingActivityV7.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The password page's reset link opens the reset screen. */
    @Test
    public void aPasswordResetGoesToAKnownAccount() throws Exception {
        LandingActivityV7 landing = passwordPage();
        landing.getLoginFragment().getView().findViewById(R.id.landing_reset_password).performClick();
        // The reset link must start ResetPasswordActivity, which is then built from that same
        // intent.
        Intent reset = shadowOf(landing).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        ((TextView) activity.findViewById(R.id.email_edit_text)).setText("ann@example.com");
        activity.findViewById(R.id.submit_input).performClick();
        // A known account finishes the reset screen and shows the password_reset_success toast.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
    }

    /** A reset whose account lookup cannot reach the service says that it failed. */
    @Test
    public void aPasswordResetWithoutTheServiceSaysSo() throws Exception {
        LandingActivityV7 landing = passwordPage();
        landing.getLoginFragment().getView().findViewById(R.id.landing_reset_password).performClick();
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        ((TextView) activity.findViewById(R.id.email_edit_text)).setText("ann@example.com");
        // The server is stopped after the form is filled and before submit, so only the account
        // lookup fails to reach it.
        server.stop();
        activity.findViewById(R.id.submit_input).performClick();
        // The failure must show an alert whose message is reset_password_error.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && activity.getString(R.string.reset_password_error).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }
}

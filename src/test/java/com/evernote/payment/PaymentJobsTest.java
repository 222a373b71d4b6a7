/*
 * Runs payment and widget flows under Robolectric for a signed-in account on the free tier. Before
 * each test, a StandInServer is started, and the app's bootstrap file is pointed at it. Sign-in
 * then goes through the app's own service handler. Screens are reached the way a user reaches
 * them: through in-app web links, the renew prompt or the landing screen. Each next screen is
 * built from the intent its predecessor recorded. Because background work posts results to the
 * main looper, waitFor polls a condition while idling that looper. The payment tests end by
 * checking that the account's service level is still BASIC.
 */
package com.evernote.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RemoteViewsService;
import android.widget.TextView;



import app.note.ServiceLevel;

import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.paymentNew.MultiTabPaymentActivity;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.WebActivity;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.ui.widgetfle.WidgetFleShowMeHowActivity;
import com.evernote.util.Global;
import com.evernote.widget.EvernoteWidgetListProvider;
import com.evernote.widget.EvernoteWidgetListService;
import com.obnevio.lightnote.R;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.function.BooleanSupplier;

import server.PaymentApi;
import server.StandInServer;

/** Tiers, checkout, billing and the widgets, for a signed-in account that pays nothing. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Created fresh in startService before each test and stopped in stopService after it, so tests
     * share no server state.
     */
    private StandInServer server;
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    /**
     * Set by signIn in startService; the tests read its service level, user id and storage.
     */
    private Account account;

    @Before
    public void startService() throws Exception {
        server = StandInServer.start(0);
        account = signIn(server);
    }

    /** Signs ann in at the stand-in service, through the app's own service. */
    public static Account signIn(StandInServer server) throws Exception {
        // These credentials must match the username and password put into the login params below.
        server.addUser("ann", "secret");
        // The try-with-resources closes the file before the bootstrap request reads it, so the app
        // finds the server's URL under the "intl" key.
        try (Writer out = new FileWriter(new File(Global.file().getRootDir(), "bootstrap"))) {
            out.write("{\"intl\": \"" + server.url() + "\"}");
        }
        EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
        params.username = "ann";
        params.password = "secret";
        // The sign-in screen asks the bootstrap server first; the service keeps its answer for the process.
        com.evernote.client.EvernoteServiceRunner.handle(new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO"));
        Intent login = new Intent("com.obnevio.action.LOGIN");
        params.writeTo(login);
        // The assertion right after this call relies on sign-in having finished by the time handle
        // returns.
        com.evernote.client.EvernoteServiceRunner.handle(login);
        Account account = Global.accountManager().getAccount();
        assertTrue(account.isSignedIn());
        return account;
    }

    @After
    public void stopService() {
        server.stop();
    }

    /**
     * Checks the condition up to 200 times. After each failed check, it idles the main looper and
     * sleeps 25 ms, which is about 5 seconds in all. The result is kept in met because the loop's
     * own check decides whether the loop ends; after the 200th failed check, the loop stops
     * without checking again and the assertion fails.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
            // With Robolectric's paused main looper, posted UI work runs only when the looper is
            // idled, so a callback from a background thread becomes visible here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(met);
    }

    /** A user can see and tap the view: it shows and has a size. */
    public static void assertTappable(View view) throws InterruptedException {
        // Polls rather than checks once, because a view has no width or height until a layout pass
        // has run on the main looper.
        waitFor(() -> view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    private static Intent started(Activity activity) {
        // Takes the next intent the activity has started off the shadow's queue, so a second call
        // returns the intent after it, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen of this class that the app opens for its link, tapped in an in-app web page from the service. */
    public static Activity openLink(StandInServer server, String link, Class<? extends Activity> screen) {
        // Opens the in-app web screen on the server's /help page so the link is handled by that
        // screen's own WebViewClient.
        Activity web = Robolectric.buildActivity(WebActivity.class,
                WebActivity.createUrlIntent(org.robolectric.RuntimeEnvironment.getApplication(), Uri.parse(server.url() + "/help"))).setup().get();
        WebView page = web.findViewById(R.id.web_view);
        // True means the app handles the link itself instead of loading it in the page; the intent
        // it starts is then recorded on the activity.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent next = started(web);
        // A link may name its screen by an action, which the manifest resolves.
        assertEquals(screen.getName(), next.getComponent() != null ? next.getComponent().getClassName()
                : web.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // The screen is built from the recorded intent, so the link's data and extras reach it as
        // they would on a device.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The two-tab checkout as the material paywall link of an in-app page opens it. */
    private MultiTabPaymentActivity openMaterialPaywall(String query) {
        // The query is appended as-is, so callers pass either an empty string or text that starts
        // with "?".
        return (MultiTabPaymentActivity) openLink(server, "obnevio://material/paywall" + query, MultiTabPaymentActivity.class);
    }

    /** The checkout's page at this tab, selected, once it shows its prices. */
    private static View pricedPage(MultiTabPaymentActivity checkout, int tab) throws InterruptedException {
        ((TabLayout) checkout.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Selecting a tab does not attach its page at once, so this waits until the fragment
        // tagged "f" plus the tab index (for example "f1" for tab 1) has a view and non-empty
        // yearly price text.
        waitFor(() -> {
            Fragment page = checkout.getSupportFragmentManager().findFragmentByTag("f" + tab);
            return page != null && page.getView() != null
                    && ((TextView) page.getView().findViewById(R.id.monthly_price_year)).getText().length() > 0;
        });
        return checkout.getSupportFragmentManager().findFragmentByTag("f" + tab).getView();
    }

    @Test
    public void theMaterialPaywallLinkOpensTheTwoTabCheckoutPricedUnderThePromotionItNames() throws Exception {
        // Registers a promotion on the server with the code spring_sale and the display name
        // "Spring sale"; the link below names it by that code.
        PaymentApi.runPromotion("spring_sale", "Spring sale", 8);
        MultiTabPaymentActivity checkout = openMaterialPaywall("?superPromoCode=spring_sale");
        TabLayout tabs = checkout.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(checkout.getString(R.string.res_pack), tabs.getTabAt(0).getText().toString());
        assertEquals(checkout.getString(R.string.pack_tab_super_vip), tabs.getTabAt(1).getText().toString());
        // Tab 0 is checked only for its price; the promotion's display name is checked on tab 1
        // below.
        assertTrue(((TextView) pricedPage(checkout, 0).findViewById(R.id.monthly_price_year)).getText().toString().startsWith("\uFFE512.33"));

        // Tab 1 shows the promotion's display name in its discount field and a price under that
        // promotion.
        View master = pricedPage(checkout, 1);
        assertEquals("Spring sale", ((TextView) master.findViewById(R.id.payment_year_discount)).getText().toString());
        assertTrue(((TextView) master.findViewById(R.id.monthly_price_year)).getText().toString().startsWith("\uFFE553.20"));
    }

    @Test
    public void theMasterCheckoutWithWechatOrAlipaySaysTheAppIsMissingAndLeavesTheAccountUnpaid() throws Exception {
        // No promotion code is given here, so tab 1 shows its regular pricing.
        View master = pricedPage(openMaterialPaywall(""), 1);
        ((CompoundButton) master.findViewById(R.id.payment_cb_wechat)).setChecked(true);
        master.findViewById(R.id.payment_button).performClick();
        // Each attempt is recognised only by the latest toast's text, so the second wait cannot
        // pass on the first message.
        waitFor(() -> app.getString(R.string.yx_payment_wechat_not_installed).equals(ShadowToast.getTextOfLatestToast()));

        ((CompoundButton) master.findViewById(R.id.payment_cb_alipay)).setChecked(true);
        master.findViewById(R.id.payment_button).performClick();
        waitFor(() -> app.getString(R.string.yx_payment_alipay_not_installed).equals(ShadowToast.getTextOfLatestToast()));
        // Neither attempt may change the tier: after both, the account is still at BASIC.
        assertEquals(ServiceLevel.BASIC, account.getInfo().getServiceLevel());
    }

    @Test
    public void renewingAnExpiringPlanOpensTheCheckoutOfItsTierWherePayingWithoutAlipaySaysItIsMissing() throws Exception {
        // Launched for the PREMIUM tier, so the checkout it opens should be the one for that tier.
        RenewExpiringActivity renew = Robolectric.buildActivity(RenewExpiringActivity.class,
                RenewExpiringActivity.getLaunchIntent(ServiceLevel.PREMIUM, account)).setup().get();
        assertTappable(renew.findViewById(R.id.not_now));
        assertTappable(renew.findViewById(R.id.renew));
        renew.findViewById(R.id.renew).performClick();

        Intent intent = started(renew);
        // Renewing leads to the single-tier PaymentActivity, not the two-tab checkout opened by
        // the web link.
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        PaymentActivity checkout = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        TextView perMonth = checkout.findViewById(R.id.payment_final_order_explain);
        // The per-month text is filled in after prices load, so this waits for the amount rather
        // than reading the text once.
        waitFor(() -> perMonth.getText().toString().contains("22.33"));
        // The checkout must stay open once priced, so the payment buttons below act on a live
        // screen.
        assertFalse(checkout.isFinishing());

        // Here the option is chosen by a click, as a user would, not by setChecked as in the
        // two-tab test.
        checkout.findViewById(R.id.payment_cb_alipay).performClick();
        checkout.findViewById(R.id.payment_button).performClick();
        waitFor(() -> checkout.getString(R.string.yx_payment_alipay_not_installed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ServiceLevel.BASIC, account.getInfo().getServiceLevel());
    }

    /** The sign-in screen shows the widget's tour once; a notebook the notebook list's menu adds to the shortcuts is listed in the widget. */
    @Test
    public void theShortcutWidgetListsTheAccountsShortcutsAfterItsTour() throws Exception {
        // As an upgrade from a build without widgets asks.
        WidgetFleActivity.setFleNeeded(app, true);
        // Because the tour flag was set just above, the landing screen starts the widget tour as
        // its next activity.
        Activity landing = Robolectric.buildActivity(com.evernote.ui.landing.LandingActivityV7.class).setup().get();
        Intent tour = started(landing);
        assertEquals(WidgetFleActivity.class.getName(), tour.getComponent().getClassName());
        WidgetFleActivity pages = Robolectric.buildActivity(WidgetFleActivity.class, tour).setup().get();
        ((androidx.viewpager.widget.ViewPager) pages.findViewById(R.id.widget_fle_pager)).setCurrentItem(3, false);
        // Running the pager's page change lets the fragments near page 3 attach their views before
        // the loop looks through them.
        shadowOf(Looper.getMainLooper()).idle();
        View showMeHow = null;
        View lastPage = null;
        // Of all attached pages, the one whose show-me-how button is visible is kept, together
        // with that page's root view for the height check.
        for (Fragment page : pages.getSupportFragmentManager().getFragments()) {
            View button = page.getView() == null ? null : page.getView().findViewById(R.id.widget_fle_banner_showmehow_button);
            if (button != null && button.isShown()) { showMeHow = button; lastPage = page.getView(); }
        }
        assertTappable(showMeHow);
        // A phone of a short screen gets the small layout's shorter banner.
        assertEquals(pages.getResources().getDimensionPixelOffset(R.dimen.widget_fle_banner_height_smaller),
                lastPage.findViewById(R.id.root_container).getHeight());
        // The click records an intent on the tour activity, which the next line uses to build the
        // show-me-how screen.
        showMeHow.performClick();
        Activity howTo = Robolectric.buildActivity(WidgetFleShowMeHowActivity.class, started(pages)).setup().get();
        assertTappable(howTo.findViewById(R.id.go_to_home_screen_button));

        // The row is marked dirty with usn 0, as a notebook created locally and not yet synced.
        ContentValues notebook = new ContentValues();
        notebook.put("guid", "nb-1");
        notebook.put("name", "Travel");
        notebook.put("usn", 0);
        notebook.put("dirty", 1);
        notebook.put("offline", 0);
        notebook.put("published", 0);
        // Inserts into the notebooks URI scoped to this account's user id; a non-null result is
        // the new row's URI.
        assertNotNull(app.getContentResolver().insert(ProviderUris.withUserId(ProviderUris.Notebooks.notebooksUri, account.getUserId()), notebook));
        // Uses the notebook-list helpers of another job test to tap "create shortcut" on "Travel"
        // in the notebook menu.
        com.evernote.ui.NotebookAndTagJobsTest.tapInNotebookMenu(com.evernote.ui.NotebookAndTagJobsTest.notebooksInTheShell(server), "Travel", R.string.create_shortcut);
        // The shortcut is saved in the background, so this waits until the account's storage holds
        // exactly one.
        waitFor(() -> account.getStorage().getShortcuts().size() == 1);

        // Registers a widget instance with the shadow manager; its id tells the factory which
        // widget to fill.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(EvernoteWidgetListProvider.class, R.layout.app_widget_list);
        RemoteViewsService service = Robolectric.setupService(EvernoteWidgetListService.class);
        RemoteViewsService.RemoteViewsFactory list = service.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // getCount is read only after onDataSetChanged has loaded the rows.
        list.onDataSetChanged();
        // Exactly one row is listed: the single shortcut added above.
        assertEquals(1, list.getCount());
        assertNotNull(list.getViewAt(0));
    }
}

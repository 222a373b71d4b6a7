/*
 * Tests signed-in flows reached through in-app links: the wallet top-up, the transcription
 * packets, two mind map checks and a sub-app's pay wall link. The server and account come from
 * SignedInJobTest. Most tests open a screen with PaymentJobsTest.openLink and poll with waitFor
 * until the asynchronously loaded views appear. The mind map tests reach the editor page through
 * its JavaScript bridge and through the URL its WebView last loaded, since the page's script does
 * not run here.
 */
package com.obnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.TranscriptionsPaymentActivity;
import com.obnevio.wallet.WalletRechargeActivity;
import com.obnevio.mindmap.paywall.MindMapPayWall;
import android.app.Activity;
import android.net.Uri;
import java.time.Duration;
import android.content.Intent;

import android.widget.GridLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evernote.note.composer.NewNoteActivity;
import com.obnevio.mindmap.MindMapFragment;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge;

/** The wallet, the mind map pay wall and a sub-app's pay wall link of a signed-in account, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class ObnevioJobsTest extends SignedInJobTest {
    @Test
    public void topUpListsTheServicesDeposits() throws Exception {
        // openLink opens the link for the signed-in server and returns the started activity of the
        // class given, cast here.
        WalletRechargeActivity recharge = (WalletRechargeActivity) PaymentJobsTest.openLink(server, "obnevio://wallet/recharge", WalletRechargeActivity.class);
        LinearLayout prices = recharge.findViewById(R.id.recharge_price_list);
        // The price list fills after the server answers, so the test polls until two deposits are
        // shown.
        PaymentJobsTest.waitFor(() -> prices.getChildCount() == 2);
    }

    @Test
    public void transcriptionTimeListsThePackets() throws Exception {
        TranscriptionsPaymentActivity payment = (TranscriptionsPaymentActivity) PaymentJobsTest.openLink(server, "obnevio://voice/transcriptions", TranscriptionsPaymentActivity.class);
        GridLayout items = payment.findViewById(R.id.item_grid);
        PaymentJobsTest.waitFor(() -> items.getChildCount() == 2);
    }

    /** With no packet flagged by the service, the first one is bought, and it shows as chosen. */
    @Test
    public void transcriptionTimeShowsThePacketItBuysAsChosen() throws Exception {
        TranscriptionsPaymentActivity payment = (TranscriptionsPaymentActivity) PaymentJobsTest.openLink(server, "obnevio://voice/transcriptions", TranscriptionsPaymentActivity.class);
        GridLayout items = payment.findViewById(R.id.item_grid);
        PaymentJobsTest.waitFor(() -> items.getChildCount() == 2);
        // The service marks no packet as the default, so the first cell, at index 0, must show the
        // selected icon.
        assertEquals(android.view.View.VISIBLE, items.getChildAt(0).findViewById(R.id.item_selected_icon).getVisibility());
    }

    /** The page of a new mind map tells the app that the map has reached the node limit. */
    @Test
    public void nodeLimitPayWallNamesTheAccountsLimit() throws Exception {
        NewNoteActivity editor = newMindMap();
        MindMapFragment mindMap = (MindMapFragment) editor.getSupportFragmentManager().getFragments().get(0);
        // The fragment's draft must exist before the page bridge is used, or the event below would
        // reach an editor with no note.
        PaymentJobsTest.waitFor(() -> mindMap.draft != null);
        // "noteEditor" is the name under which the page's script reaches the app, so calling it
        // stands for the page's own call.
        CeJavascriptBridge page = (CeJavascriptBridge) shadowOf(((RichTextComposerCe) mindMap.composer).webView).getJavascriptInterface("noteEditor");
        page.handleJavascriptEvent("mindMapPayWall", "{\"type\":\"nodeLimit\"}");
        // The pay wall is added as a fragment; idling lets that transaction commit before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        MindMapPayWall wall = (MindMapPayWall) editor.getSupportFragmentManager().findFragmentByTag("MindMapPayWall");
        TextView desc = wall.requireView().findViewById(R.id.desc);
        // The description has to name the account's node limit of 20.
        assertTrue(desc.getText().toString().contains("20"));
    }

    /** Saving goes through the editor page's script, which Robolectric's WebView does not run: the page is checked. */
    @Test
    public void aNewMindMapOpensTheMindMapEditorOnItsPage() throws Exception {
        NewNoteActivity activity = newMindMap();
        MindMapFragment mindMap = (MindMapFragment) activity.getSupportFragmentManager().getFragments().get(0);
        PaymentJobsTest.waitFor(() -> mindMap.draft != null);
        // Each poll idles the main looper first, so a page load posted there has happened before
        // the URL is compared.
        PaymentJobsTest.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return app.editor.EditorUrl.MIND_MAP.getValue().equals(loadedUrl(activity.getWindow().getDecorView()));
        });
    }

    /** The mind map editor, as the new mind map link of an in-app page opens it. */
    private NewNoteActivity newMindMap() {
        return (NewNoteActivity) PaymentJobsTest.openLink(server, "obnevio://mindmap", NewNoteActivity.class);
    }

    /**
     * Searches the view tree depth-first and returns the last URL loaded by the first WebView that
     * has loaded one; it returns null when there is no WebView or none has loaded a page.
     */
    private static String loadedUrl(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String url = loadedUrl(((android.view.ViewGroup) view).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    @Test
    public void aSubAppsPayWallLinkOpensTheTiersWithItsOfferCode() throws Exception {
        ((com.evernote.Evernote) org.robolectric.RuntimeEnvironment.getApplication()).onPrivacyAgreed();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("notesapp://subapp.example/paywall?source=evertask&uid=1&offer_code=spring"));
        android.content.pm.ResolveInfo handler = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(com.evernote.ui.helper.URIBrokerActivity.class.getName(), handler.activityInfo.name);
        Activity shown = Robolectric.buildActivity(com.evernote.ui.helper.URIBrokerActivity.class, link).setup().get();
        // A second of looper time lets delayed start-up work run and start its screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The app's start and its launch screen may open other screens first.
        Intent tiers = shadowOf(shown).getNextStartedActivity();
        // Skips started intents that lack an offer code, such as the launch screen's, until the
        // tiers screen's intent turns up.
        while (tiers != null && !tiers.hasExtra("extra_commerce_offer_code")) {
            tiers = shadowOf(shown).getNextStartedActivity();
        }
        // The code joins the link's source and offer_code with an underscore: "evertask" and
        // "spring" give "evertask_spring".
        assertEquals("evertask_spring", tiers.getStringExtra("extra_commerce_offer_code"));
    }}

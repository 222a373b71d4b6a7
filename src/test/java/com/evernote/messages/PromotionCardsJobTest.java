/*
 * Checks that a promotion banner or a discount offer held by the test server for the signed-in
 * account reaches the notes screen. Each test stores a banner or an offer on the server entry
 * found by the account's auth token, then opens the notes shell through a helper of another test
 * class. notesList waits for the list's adapter and for the background promotion thread to end,
 * then drains the main looper so the card's header row is in place. promotionCardClose looks for
 * the card's close button among the header rows only, so a null result means no card is shown.
 */
package com.evernote.messages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.api.PromotionBanner;

import com.google.gson.JsonObject;
import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Promotions and cards (job 96), signed in at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class PromotionCardsJobTest extends SignedInJobTest {
    @Test
    public void aPromotionOfTheServerShowsAsACardOverTheNotesUntilItIsDismissed() throws Exception {
        PromotionBanner promotion = new PromotionBanner();
        promotion.setPid("7");
        promotion.setUrl(server.url() + "/spring-offer");
        promotion.setPageBannerX2Url(server.url() + "/banners/640_180.png");
        promotion.setEventLabel("spring");
        // The server finds the account by its auth token, so the promotion is added to that entry
        // before the list asks for it.
        server.accountForToken(account.getInfo().getAuthToken()).promotions.add(promotion);

        View close = promotionCardClose(notesList());
        assertNotNull(close);
        close.performClick();

        // notesList is called again, so the header rows are read afresh after the close click
        // rather than from the view clicked.
        assertNull(promotionCardClose(notesList()));
    }

    @Test
    public void aPromotionWhoseBannerNameGivesNoSizeStillShowsItsCard() throws Exception {
        PromotionBanner promotion = new PromotionBanner();
        promotion.setPid("8");
        promotion.setUrl(server.url() + "/spring-offer");
        // Unlike 640_180.png in the test above, this banner name carries no pixel dimensions.
        promotion.setPageBannerX2Url(server.url() + "/banners/spring.png");
        server.accountForToken(account.getInfo().getAuthToken()).promotions.add(promotion);

        assertNotNull(promotionCardClose(notesList()));
    }

    @Test
    public void aDiscountOfTheServerShowsAsADialogWhenTheAppComesToTheFront() throws Exception {
        JsonObject offer = new JsonObject();
        offer.addProperty("groupName", "spring");
        offer.addProperty("discountUrl", server.url() + "/spring-offer");
        server.accountForToken(account.getInfo().getAuthToken()).discountOffer = offer;
        // The offer is asked for on an unmetered network only.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Type wifi, subtype 0, available true and state CONNECTED make the active network a
        // connected Wi-Fi one.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Opening the shell brings the app to the front; the wait then holds until the latest
        // dialog is the one with the offer image, as an earlier dialog would not have that view.
        com.evernote.ui.NotebookAndTagJobsTest.notesInTheShell(server);
        PaymentJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_calvafen_offer) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The notes list of the drawer shell as an all-notes link opens it, once it has asked the server for its promotion card. */
    private ListView notesList() throws InterruptedException {
        ListView list = com.evernote.ui.NotebookAndTagJobsTest.notesInTheShell(server).findViewById(R.id.note_list_listview);
        // The wait holds until no live thread is named NoteListFragment-promotion, so the header
        // is not read while the promotion request is still running.
        PaymentJobsTest.waitFor(() -> list.getAdapter() != null && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("NoteListFragment-promotion")));
        // Idling the main looper runs whatever the finished fetch posted, so the card header is
        // attached before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View promotionCardClose(ListView list) {
        // getView with a null convertView inflates a fresh row for each header position; note rows
        // after the headers are never built here.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View close = list.getAdapter().getView(i, null, list).findViewById(R.id.promotion_card_close);
            if (close != null) {
                return close;
            }
        }
        return null;
    }
}

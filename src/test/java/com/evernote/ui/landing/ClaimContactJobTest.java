/*
 * Drives the claim-contact flow end to end in Robolectric. A signed-in account sends a message to
 * an e-mail contact, and the server then holds one invitation for it. The invitation's browsable
 * link must resolve to the broker activity, which starts the claim screen. That screen shows the
 * contact once loaded, and its claim button makes the server drop the invitation. The test creates
 * the server itself, and stopService stops it after the test.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.TextView;

import app.note.Contact;
import app.note.ContactType;
import com.evernote.client.Account;
import com.evernote.client.ConnectionHandle;
import com.evernote.client.EvernoteService;
import com.evernote.messaging.ClaimContactUriBrokerActivity;
import com.evernote.payment.PaymentJobsTest;
import com.obnevio.lightnote.R;
import java.util.List;
import messages.Message;
import messagestore.MessageStoreClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Claim contact: the invitation a chat sent to an e-mail address is claimed by the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class ClaimContactJobTest {
    /**
     * Assigned inside the test and read by stopService, so the test must set it before anything
     * else can fail.
     */
    private StandInServer server;

    @After
    public void stopService() {
        // JUnit runs this after the test whether it passed or failed.
        server.stop();
    }

    @Test
    public void theClaimLinkShowsTheInvitationAndClaimsItForTheAccount() throws Exception {
        server = StandInServer.start(0);
        // signIn takes the server, so the server has to be running first.
        Account account = PaymentJobsTest.signIn(server);
        Contact bob = new Contact();
        bob.setType(ContactType.EMAIL);
        bob.setId("bob@example.com");
        Message hello = new Message();
        hello.setBody("hello");
        ConnectionHandle<MessageStoreClient> store = EvernoteService.getSessionForAccount(account).getMessageStoreSyncConnection();
        // Sending to an EMAIL-type contact is what makes the server record an invitation, which
        // the next lines read back as the first invite id.
        store.getClient().sendMessage(account.getAuthToken(), hello, List.of(bob));
        // Hands the sync connection back once the one send is done.
        store.release();
        String inviteId = server.inviteIds().get(0);

        // The invitation's link opens the app's claim broker.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.example/claim?inviteId=" + inviteId)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks the manifest's filters: the https claim link must pick the broker and no other
        // activity.
        ActivityInfo opened = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(ClaimContactUriBrokerActivity.class.getName(), opened.name);
        ClaimContactUriBrokerActivity broker = Robolectric.buildActivity(ClaimContactUriBrokerActivity.class, link).setup().get();
        // The broker shows nothing itself; it forwards to the claim screen with a started intent.
        Intent claim = shadowOf(broker).getNextStartedActivity();
        assertEquals(ClaimContactActivity.class.getName(), claim.getComponent().getClassName());
        ClaimContactActivity screen = Robolectric.buildActivity(ClaimContactActivity.class, claim).setup().get();
        // The claim button turns enabled only once the invitation has loaded, so the text check
        // below runs against loaded data.
        PaymentJobsTest.waitFor(() -> screen.findViewById(R.id.claim_contact_claim).isEnabled());
        assertTrue(((TextView) screen.findViewById(R.id.claim_contact_text)).getText().toString().contains("bob@example.com"));

        screen.findViewById(R.id.claim_contact_claim).performClick();
        // The claim has reached the server once its list of invitations is empty.
        PaymentJobsTest.waitFor(() -> server.inviteIds().isEmpty());
    }
}

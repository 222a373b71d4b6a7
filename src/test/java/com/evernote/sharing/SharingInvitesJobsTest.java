package com.evernote.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.note.ServiceLevel;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.google.gson.JsonObject;
import com.obnevio.lightnote.R;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.websocket.service.WebSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.MessageSocket;

/** My messages (invitations) and a note's ENML as HTML, signed in as ann at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SharingInvitesJobsTest extends SignedInJobTest {
    /** Job 86: an invitation the service pushes shows in my messages; agreeing answers it. */
    @Test
    public void anInvitationShowsInMyMessagesAndCanBeAgreedTo() throws Exception {
        // My messages is the premium accounts' page; the test's own call makes ann premium.
        account.getInfo().setServiceLevel(ServiceLevel.PREMIUM, true);
        Robolectric.setupService(WebSocketService.class);
        JsonObject data = new JsonObject();
        data.addProperty("content", "bob invites you to edit Plan");
        data.addProperty("time", "1000");
        data.addProperty("guid", "note-1");
        data.addProperty("agree", "0");
        JsonObject invitation = new JsonObject();
        invitation.addProperty("type", "1");
        invitation.add("data", data);
        int userId = account.getUserId();
        String id = MessageSocket.of(server).deliver(userId, invitation);
        PaymentJobsTest.waitFor(() -> !MessageSocket.of(server).isPending(userId, id));

        android.app.Activity page = PaymentJobsTest.openLink(server, "obnevio://invite", MineMessageActivity.class);
        RecyclerView list = page.findViewById(R.id.profile_my_message_list);
        PaymentJobsTest.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 800, 1200);
            TextView content = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.my_message_content);
            return content != null && "bob invites you to edit Plan".contentEquals(content.getText());
        });
        list.getChildAt(0).findViewById(R.id.my_message_agree).performClick();

        PaymentJobsTest.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 800, 1200);
            return list.getChildAt(0).findViewById(R.id.my_message_approved).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.my_message_agree).getVisibility());
    }

    /** A note's ENML turns into HTML (the QQ Zone publish's and the note editor's page): an nbsp entity reads as a no-break space. */
    @Test
    public void aNotesEnmlTurnsIntoHtmlWithItsNoBreakSpaces() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String html = new enml.AlipayCheckListener().toHtml("<en-note><div>Trip&nbsp;plan</div></en-note>", null,
                new com.evernote.sharing.qzone.TodoCheckboxRenderer(new com.evernote.android.edam.ResourceResolver(app, null, false, null),
                        new com.evernote.android.edam.AttachmentIcons(app)));
        assertTrue(html, html.contains("<div>Trip\u00a0plan</div>"));
    }
}

package com.evernote.sharing;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.note.ServiceLevel;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.obnevio.lightnote.R;
import com.obnevio.mine.activity.MineMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** My messages (invitations) and a note's ENML as HTML, signed in as ann at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SharingInvitesJobsTest extends SignedInJobTest {
    /**
     * Job 86: the obnevio://invite link of an in-app page opens my messages. Invitations reach that list only through
     * the message socket, which nothing in this version starts, so it shows its empty row.
     */
    @Test
    public void theInviteLinkOpensMyMessages() throws Exception {
        // My messages is the premium accounts' page; the test's own call makes ann premium.
        account.getInfo().setServiceLevel(ServiceLevel.PREMIUM, true);

        android.app.Activity page = PaymentJobsTest.openLink(server, "obnevio://invite", MineMessageActivity.class);
        RecyclerView list = page.findViewById(R.id.profile_my_message_list);
        String empty = page.getString(R.string.profile_my_message_empty);
        PaymentJobsTest.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 800, 1200);
            TextView title = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.profile_empty_text);
            return title != null && empty.contentEquals(title.getText());
        });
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

package com.evernote.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.note.ServiceLevel;

import com.evernote.AppPreferences;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.Global;
import com.google.gson.JsonObject;
import com.obnevio.lightnote.R;
import com.obnevio.mine.activity.MineMessageActivity;
import com.obnevio.websocket.service.WebSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.MessageSocket;

/** My messages (invitations) and sharing a note to QQ Zone, signed in as ann at the stand-in service. */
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

        MineMessageActivity page = Robolectric.buildActivity(MineMessageActivity.class,
                MineMessageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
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

    /**
     * Job 87: the sharing screen's QQ Zone item comes back to the note, which offers to publish the note,
     * named by its title and link, for the QQ account the app keeps (standing in for the QQ sign-in).
     */
    @Test
    public void sharingToQzoneOffersToPublishTheNote() throws Exception {
        QuickNoteDialogActivity quickNote = Robolectric.setupActivity(QuickNoteDialogActivity.class);
        ((EditText) quickNote.findViewById(R.id.title)).setText("Trip");
        quickNote.findViewById(R.id.positiveButton).performClick();
        PaymentJobsTest.waitFor(() -> lastNoteGuid() != null);
        String guid = lastNoteGuid();
        AppPreferences.getPreferences().edit().putString("QZONE_OPENID_KEY", "open-id")
                .putString("QZONE_OPENKEY_KEY", "open-key").apply();
        Intent view = account.getUiHelper().getViewIntent(guid, true);
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, view).setup().get();
        CeNoteFragment fragment = (CeNoteFragment) note.getMainFragment();
        PaymentJobsTest.waitFor(() -> fragment.draft != null && "Trip".equals(fragment.getTitle()));

        fragment.onActivityResult(5, 7, null);

        PaymentJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Trip", ((TextView) dialog.findViewById(R.id.qzone_dlg_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.qzone_dlg_intro)).getText().toString().contains(guid));
        PaymentJobsTest.assertTappable(dialog.findViewById(R.id.qzone_ok));
    }

    private String lastNoteGuid() {
        try (android.database.Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query("notes",
                new String[]{"guid"}, "title=?", new String[]{"Trip"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}

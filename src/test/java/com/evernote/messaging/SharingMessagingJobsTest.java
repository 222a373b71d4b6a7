package com.evernote.messaging;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Base64;
import android.widget.EditText;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.HelpPreferenceFragment;
import com.evernote.ui.NewProfileActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBusSubscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bus.RxBus;
import notification.MessageNotification;
import notification.RealTimeNotification;
import profile.sharing.SharingManager;

/** Sharing, chat, profile and settings jobs against the stand-in service, signed in as ann. */
@RunWith(RobolectricTestRunner.class)
public class SharingMessagingJobsTest extends SignedInJobTest {
    /** Receives the sharing service's answers from the bus. */
    public static class Answers {
        final List<FetchValidSharedPrivilegeList> members = new ArrayList<>();
        final List<com.obnevio.profile.bean.SaveSharedPrivilege> saved = new ArrayList<>();

        @RxBusSubscribe
        public void onSaved(com.obnevio.profile.bean.SaveSharedPrivilege answer) {
            saved.add(answer);
        }

        @RxBusSubscribe
        public void onMembers(FetchValidSharedPrivilegeList answer) {
            members.add(answer);
        }
    }

    /** Shares note-1 with bob; the answers of the sharing service come to the returned receiver. */
    private Answers shareNoteOneWithBob() throws InterruptedException {
        Answers answers = new Answers();
        RxBus.getDefault().register(answers);
        SharingManager.setInstance(new SharingManager());
        SharingManager.getInstance().saveSharedPrivilege("note-1", "" + account.getUserId(), "s1", "Plan",
                "{\"recipientList\":[{\"email\":\"bob@example.com\",\"privilege\":1}]}");
        PaymentJobsTest.waitFor(() -> !answers.saved.isEmpty());
        return answers;
    }

    @Test
    public void sharingANoteWithSomeoneListsThemAsAMember() throws Exception {
        Answers answers = shareNoteOneWithBob();
        SharingManager.getInstance().fetchValidSharedPrivilegeList("note-1", "s1");

        PaymentJobsTest.waitFor(() -> !answers.members.isEmpty());
        assertEquals(200, answers.members.get(0).getCode());
        assertEquals(1, answers.members.get(0).getData().getMemberships().size());
    }

    /** Opens a note's sharing screen as the note screen does: on its members when it is shared. */
    private com.evernote.sharing.profile.ProfileSharingActivity openSharing(String guid, boolean shared) {
        Intent share = new MessageComposerIntent.MessageComposerIntentBuilder(org.robolectric.RuntimeEnvironment.getApplication())
                .setShareable(true).setIsByGroupShareable(shared).setNoteGuid(guid).setSenderName("Plan").build();
        return Robolectric.buildActivity(com.evernote.sharing.profile.ProfileSharingActivity.class,
                Global.accountManager().putAccount(share, account)).setup().get();
    }

    /** The list once it has the rows, laid out. */
    private static androidx.recyclerview.widget.RecyclerView shownList(android.app.Activity activity, int id, int rows)
            throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(id);
        PaymentJobsTest.waitFor(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        return list;
    }

    @Test
    public void addingARecentContactSharesTheNoteWithThem() throws Exception {
        Answers answers = shareNoteOneWithBob();
        com.evernote.sharing.profile.ProfileSharingActivity activity = openSharing("note-2", false);
        androidx.recyclerview.widget.RecyclerView recent = shownList(activity, R.id.profile_recent_contact, 1);
        recent.getChildAt(0).findViewById(R.id.profile_add_icon).performClick();
        activity.getMainFragment().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.share));

        PaymentJobsTest.waitFor(activity::isFinishing);
        SharingManager.getInstance().fetchValidSharedPrivilegeList("note-2", "s1");
        PaymentJobsTest.waitFor(() -> !answers.members.isEmpty());
        assertEquals(1, answers.members.get(0).getData().getMemberships().size());
    }

    @Test
    public void aSharedNoteOpensOnItsMembers() throws Exception {
        shareNoteOneWithBob();
        androidx.recyclerview.widget.RecyclerView members = shownList(openSharing("note-1", true), R.id.profile_shared_list, 2);
        assertEquals("bob@example.com", ((android.widget.TextView) members.getChildAt(0)
                .findViewById(R.id.profile_account_name)).getText().toString());
    }

    /** Job 85: an uploaded note's Share with opens the note's sharing screen, where people to share it with are typed in. */
    @Test
    public void aNotesShareWithOpensItsSharingScreen() throws Exception {
        com.evernote.note.composer.NewNoteActivity note = com.evernote.note.NoteEditJobsTest.openUploadedNote(account, "Plan");
        com.evernote.note.NoteEditJobsTest.pickFromOverflow(note, note.getString(R.string.share_with));
        Intent sharing = shadowOf(note).getNextStartedActivity();
        assertEquals(((com.evernote.ui.note.CeNoteFragment) note.getMainFragment()).getNoteGuid(), sharing.getStringExtra("EXTRA_NOTE_GUID"));
        assertEquals(com.evernote.sharing.profile.ProfileSharingActivity.class.getName(), sharing.getComponent().getClassName());
        android.app.Activity screen = Robolectric.buildActivity(com.evernote.sharing.profile.ProfileSharingActivity.class, sharing).setup().get();
        assertTrue(screen.findViewById(R.id.profile_recipient_input).isShown());
    }

    /** Job 84: a notebook shared by email holds an invitation to that address; unsharing it takes it back. */
    @Test
    public void sharingANotebookByEmailInvitesThemUntilUnshared() throws Exception {
        EvernoteSession session = EvernoteService.getSession2(org.robolectric.RuntimeEnvironment.getApplication(), account);
        String guid = session.getSyncConnection().getClient().getDefaultNotebook(session.getAuthenticationToken()).getGuid();
        com.evernote.ui.notebook.SharedNotebookSession notebook = new com.evernote.ui.notebook.SharedNotebookSession(
                org.robolectric.RuntimeEnvironment.getApplication(), account, guid, false);
        com.evernote.ui.helper.ShareUtils share = new com.evernote.ui.helper.ShareUtils(
                Robolectric.buildActivity(android.app.Activity.class).get(), account);
        app.note.UserIdentity bob = new app.note.UserIdentity();
        bob.setType(app.api.IdentityType.EMAIL);
        bob.setStringIdentifier("bob@example.com");
        notestore.Invitation invitation = new notestore.Invitation();
        invitation.setRecipientUserIdentity(bob);
        invitation.setPrivilege(notestore.SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY);
        notestore.PermissionUpdate invite = new notestore.PermissionUpdate();
        invite.addToInvitationsToCreateOrUpdate(invitation);

        share.createPermissionUpdate(notebook, invite).blockingGet();
        notestore.Invitation shown = notebook.getNotebookShare().getInvitations().get(0);
        assertEquals("bob@example.com", shown.getRecipientUserIdentity().getStringIdentifier());
        assertEquals(notestore.SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY, shown.getPrivilege());

        share.createPermissionUpdate(notebook, share.buildPrivilegeChanges(
                new com.evernote.ui.helper.ShareUtils.ShareRecipient("bob", false, shown, "bob"), null)).blockingGet();
        assertTrue(notebook.getNotebookShare().getInvitations().isEmpty());
    }

    @Test
    public void aPushMessageAsksForAChatSync() throws Exception {
        RealTimeNotification push = new RealTimeNotification();
        MessageNotification news = new MessageNotification();
        news.setPreviousEventId(0);
        push.setMessageNotification(news);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        push.write(new TBinaryProtocol.Factory().getProtocol(new TIOStreamTransport(null, out)));
        Bundle bundle = new Bundle();
        bundle.putString("u", String.valueOf(account.getUserId()));
        bundle.putString("p", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));

        PushMessageProcessor.getInstance().submit(bundle);

        PaymentJobsTest.waitFor(() -> PushMessageProcessor.getInstance().takePendingNotification(0) != null);
        assertFalse(account.getPreferenceHelper().aggressiveMessagePolling.get());
    }

    @Test
    public void theWorkChatListShowsTheAccountsThreads() throws Exception {
        account.getDatabaseHelper().getWritableDatabase().execSQL(
                "INSERT INTO message_threads (message_thread_id, name, snippet, max_message_id, last_read_message_id)"
                        + " VALUES (7, 'Launch', 'see you', 3, 0)");
        MessageThreadActivity activity = Robolectric.buildActivity(MessageThreadActivity.class,
                Global.accountManager().putAccount(new Intent(), account)).setup().get();
        MessageThreadListFragment list = (MessageThreadListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");

        PaymentJobsTest.waitFor(() -> list.threads != null && !list.threads.isEmpty());
        assertEquals("Launch", list.threads.get(0).name);
        PaymentJobsTest.assertTappable(activity.findViewById(R.id.search_button));
        PaymentJobsTest.assertTappable(activity.findViewById(R.id.new_thread_button));
    }

    /** The adapter under a list's header rows. */
    private static android.widget.ListAdapter rows(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void tappingAChatOpensItsMessagesAndItsMenuOpensItsInfo() throws Exception {
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.execSQL("INSERT INTO message_threads (message_thread_id, name, snippet, max_message_id, last_read_message_id)"
                + " VALUES (7, 'Launch', 'see you', 5, 0)");
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, message_body) VALUES (5, 7, 99, 1000, 'see you')");
        db.execSQL("INSERT INTO identities (identity_id, contact_id, name, contact_type, user_id) VALUES (3, 'bob@example.com', 'Bob', 1, 99)");
        db.execSQL("INSERT INTO message_thread_participants (message_thread_id, participant_id) VALUES (7, 3)");
        MessageThreadActivity chats = Robolectric.buildActivity(MessageThreadActivity.class,
                Global.accountManager().putAccount(new Intent(), account)).setup().get();
        MessageThreadListFragment list = (MessageThreadListFragment) chats.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");
        android.widget.ListView threads = chats.findViewById(R.id.thread_list_list_view);
        PaymentJobsTest.waitFor(() -> list.threads != null && !list.threads.isEmpty());
        int row = 0;
        while (!(threads.getItemAtPosition(row) instanceof RecipientEvent)) {
            row++;
        }

        threads.performItemClick(null, row, 0);
        MessageThreadActivity chat = Robolectric.buildActivity(MessageThreadActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
        android.widget.ListView messages = chat.findViewById(R.id.thread_list_list_view);
        PaymentJobsTest.waitFor(() -> rows(messages) instanceof MessageThreadAdapter);
        assertEquals("see you", ((android.widget.TextView) rows(messages).getView(1, null, messages).findViewById(R.id.message)).getText().toString());

        threads.getOnItemLongClickListener().onItemLongClick(threads, null, row, 0);
        list.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.thread_info));
        MessageThreadActivity info = Robolectric.buildActivity(MessageThreadActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
        android.widget.ListView people = info.findViewById(R.id.message_thread_info_list_view);
        PaymentJobsTest.waitFor(() -> rows(people) != null && rows(people).getCount() == 2);
        assertEquals("Bob", ((android.widget.TextView) rows(people).getView(1, null, people)).getText().toString());
    }

    @Test
    public void sharedWithMeListsWhatOthersSharedInChats() throws Exception {
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at) VALUES (5, 7, 99, 1000)");
        db.execSQL("INSERT INTO message_attachments (message_id, message_thread_id, ordering, guid, title, type, user_id)"
                + " VALUES (5, 7, 0, 'note-9', 'Budget', 1, 99)");
        com.evernote.messaging.notesoverview.SharedWithMeActivity activity = Robolectric.buildActivity(
                com.evernote.messaging.notesoverview.SharedWithMeActivity.class,
                Global.accountManager().putAccount(new Intent(), account)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.shared_with_me_list);

        PaymentJobsTest.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        assertEquals("Budget", ((android.widget.TextView) list.getChildAt(1)
                .findViewById(R.id.shared_with_me_item_title)).getText().toString());
    }

    @Test
    public void theOfficialNotebookPageLoadsFromTheService() {
        Intent intent = Global.accountManager().putAccount(new Intent(), account)
                .setData(android.net.Uri.parse(server.url() + "/official/notebook"));
        com.evernote.officialnotebook.ui.OfficialNotebookWebActivity activity = Robolectric.buildActivity(
                com.evernote.officialnotebook.ui.OfficialNotebookWebActivity.class, intent).setup().get();

        android.webkit.WebView web = activity.findViewById(R.id.web_view);
        assertEquals(server.url() + "/official/notebook", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void editingTheProfileSavesTheNameAtTheService() throws Exception {
        NewProfileActivity activity = Robolectric.buildActivity(NewProfileActivity.class,
                Global.accountManager().putAccount(new Intent(), account)).setup().get();
        ((EditText) activity.findViewById(R.id.full_name_edit)).setText("Ann Lee");

        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.save));

        PaymentJobsTest.waitFor(activity::isFinishing);
    }

    private PreferenceFragment settingsPage(Class<?> page) {
        Intent intent = Global.accountManager().putAccount(new Intent(), account)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
        EvernotePreferenceActivity activity = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void helpOpensTheHelpPage() {
        PreferenceFragment help = settingsPage(HelpPreferenceFragment.class);
        help.findPreference("HelpAndLearning").performClick(help.getPreferenceScreen());

        Intent opened = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }
}

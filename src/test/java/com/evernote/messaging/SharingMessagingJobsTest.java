/*
 * Runs sharing, chat and settings flows end to end under Robolectric against the test server, as
 * the inherited signed-in account. Sharing answers arrive asynchronously on RxBus into an Answers
 * receiver, and tests wait on its lists before asserting. A screen is opened by taking the intent
 * that the previous activity queued on its shadow and building the target activity from it, since
 * Robolectric starts nothing on its own. Chat threads, messages, identities and profiles are often
 * written straight into the account's SQLite tables, and queued chat work is run by calling
 * JobIntentService's onHandleWork by reflection. Helpers of other job test classes open the note,
 * notebook and shell screens.
 */
package com.evernote.messaging;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.HelpPreferenceFragment;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBusSubscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import bus.RxBus;
import profile.sharing.SharingManager;

/** Sharing, chat and settings jobs against the stand-in service, signed in as ann. */
@RunWith(RobolectricTestRunner.class)
public class SharingMessagingJobsTest extends SignedInJobTest {
    /** Receives the sharing service's answers from the bus. */
    public static class Answers {
        /**
         * Both lists keep answers in arrival order; tests read index 0, so each test relies on one
         * fetch per receiver.
         */
        final List<FetchValidSharedPrivilegeList> members = new ArrayList<>();
        final List<com.obnevio.profile.bean.SaveSharedPrivilege> saved = new ArrayList<>();

        /**
         * Registered on the default bus by shareNoteOneWithBob; records each save answer so
         * callers can wait for it.
         */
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
        // The receiver is registered before the save call, so the answer cannot be posted while
        // nobody listens.
        Answers answers = new Answers();
        RxBus.getDefault().register(answers);
        // Installs a new manager as the one getInstance returns for the rest of the test, so calls
        // in the test share it.
        SharingManager.setInstance(new SharingManager());
        // The user id is turned into a string by concatenation; the JSON recipient list holds a
        // single recipient at privilege 1, so the note ends up shared with one person.
        SharingManager.getInstance().saveSharedPrivilege("note-1", "" + account.getUserId(), "s1", "Plan",
                "{\"recipientList\":[{\"email\":\"bob@example.com\",\"privilege\":1}]}");
        // Returns only after the save answer has arrived, so callers start with the note already
        // shared.
        PaymentJobsTest.waitFor(() -> !answers.saved.isEmpty());
        return answers;
    }

    @Test
    public void sharingANoteWithSomeoneListsThemAsAMember() throws Exception {
        Answers answers = shareNoteOneWithBob();
        SharingManager.getInstance().fetchValidSharedPrivilegeList("note-1", "s1");

        PaymentJobsTest.waitFor(() -> !answers.members.isEmpty());
        assertEquals(200, answers.members.get(0).getCode());
        // The single recipient saved in shareNoteOneWithBob is the only membership the service
        // reports.
        assertEquals(1, answers.members.get(0).getData().getMemberships().size());
    }

    /** Opens a note's sharing screen as the note screen does: on its members when it is shared. */
    private com.evernote.sharing.profile.ProfileSharingActivity openSharing(String guid, boolean shared) {
        // The group-shareable flag follows the shared argument, which decides whether the screen
        // opens on the members list; putAccount attaches the signed-in account so the activity
        // runs as it.
        Intent share = new MessageComposerIntent.MessageComposerIntentBuilder(org.robolectric.RuntimeEnvironment.getApplication())
                .setShareable(true).setIsByGroupShareable(shared).setNoteGuid(guid).setSenderName("Plan").build();
        return Robolectric.buildActivity(com.evernote.sharing.profile.ProfileSharingActivity.class,
                Global.accountManager().putAccount(share, account)).setup().get();
    }

    /** The list once it has the rows, laid out. */
    private static androidx.recyclerview.widget.RecyclerView shownList(android.app.Activity activity, int id, int rows)
            throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(id);
        // A RecyclerView creates its child views only during layout, so the measure and an 800 by
        // 1200 layout are needed before getChildAt can return rows.
        PaymentJobsTest.waitFor(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        return list;
    }

    @Test
    public void addingARecentContactSharesTheNoteWithThem() throws Exception {
        Answers answers = shareNoteOneWithBob();
        // note-2 is not shared yet, so the screen opens on the recent contacts, where the one row
        // is the person note-1 was just shared with.
        com.evernote.sharing.profile.ProfileSharingActivity activity = openSharing("note-2", false);
        androidx.recyclerview.widget.RecyclerView recent = shownList(activity, R.id.profile_recent_contact, 1);
        recent.getChildAt(0).findViewById(R.id.profile_add_icon).performClick();
        // A RoboMenuItem with the share id is passed straight to the fragment's options handler in
        // place of a toolbar tap.
        activity.getMainFragment().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.share));

        // The members are fetched only after the screen finishes, so the fetch sees what the share
        // saved; members was empty before, since shareNoteOneWithBob fetches none, making index 0
        // note-2's answer.
        PaymentJobsTest.waitFor(activity::isFinishing);
        SharingManager.getInstance().fetchValidSharedPrivilegeList("note-2", "s1");
        PaymentJobsTest.waitFor(() -> !answers.members.isEmpty());
        assertEquals(1, answers.members.get(0).getData().getMemberships().size());
    }

    @Test
    public void aSharedNoteOpensOnItsMembers() throws Exception {
        shareNoteOneWithBob();
        // The list is awaited at two rows for one recipient; child 0 is the row whose account name
        // is checked.
        androidx.recyclerview.widget.RecyclerView members = shownList(openSharing("note-1", true), R.id.profile_shared_list, 2);
        assertEquals("bob@example.com", ((android.widget.TextView) members.getChildAt(0)
                .findViewById(R.id.profile_account_name)).getText().toString());
    }

    /** Job 85: an uploaded note's Share with opens the note's sharing screen, where people to share it with are typed in. */
    @Test
    public void aNotesShareWithOpensItsSharingScreen() throws Exception {
        com.evernote.note.composer.NewNoteActivity note = com.evernote.note.NoteEditJobsTest.openUploadedNote(server, account, "Plan");
        com.evernote.note.NoteEditJobsTest.pickFromOverflow(note, note.getString(R.string.share_with));
        // The intent the note screen queued shows which screen Share with opens and which note
        // guid it passes.
        Intent sharing = shadowOf(note).getNextStartedActivity();
        assertEquals(((com.evernote.ui.note.CeNoteFragment) note.getMainFragment()).getNoteGuid(), sharing.getStringExtra("EXTRA_NOTE_GUID"));
        assertEquals(com.evernote.sharing.profile.ProfileSharingActivity.class.getName(), sharing.getComponent().getClassName());
        android.app.Activity screen = Robolectric.buildActivity(com.evernote.sharing.profile.ProfileSharingActivity.class, sharing).setup().get();
        // isShown is true only when the view and all its ancestors are visible, so a hidden input
        // section fails here.
        assertTrue(screen.findViewById(R.id.profile_recipient_input).isShown());
    }

    /** Taps the item of this title in the notebook's menu in the notebook list; the screen it opens. */
    private static android.app.Activity pickFromNotebookMenu(android.app.Activity notebooks, String notebook, int item) throws Exception {
        com.evernote.ui.NotebookAndTagJobsTest.tapInNotebookMenu(notebooks, notebook, item);
        Intent opened = shadowOf(notebooks).getNextStartedActivity();
        // Whatever activity the menu item started is built from the intent's component name;
        // asSubclass throws if that class is not an Activity.
        return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(android.app.Activity.class), opened).setup().get();
    }

    /** Taps the item of this id in the menu that shows. */
    private static void pickFromMenu(int item) {
        // The latest dialog must be an AlertDialog whose list adapter returns MenuItem entries;
        // other dialogs fail the casts.
        android.widget.ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<CharSequence> shown = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.MenuItem entry = (android.view.MenuItem) items.getAdapter().getItem(i);
            if (entry.getItemId() == item) {
                items.performItemClick(null, i, i);
                return;
            }
            // Titles of items that did not match are gathered so the failure message shows what
            // the menu offered.
            shown.add(entry.getTitle());
        }
        throw new AssertionError("the menu shows only " + shown);
    }

    /** Runs the chat work the app queued with this action, as the job scheduler would (Robolectric runs none). */
    private void runChatWork(String action) throws Exception {
        // onHandleWork is protected, so it is reached by reflection with setAccessible; the intent
        // carries the action and the account, and an exception thrown inside the work reaches the
        // caller wrapped in InvocationTargetException.
        java.lang.reflect.Method work = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.setupService(com.evernote.client.MessageSyncService.class), Global.accountManager().putAccount(new Intent(action), account));
    }

    /** The names that the rows of the sharing screen's list of people show. */
    private static List<String> peopleWithAccess(android.app.Activity sharing, int rows) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = shownList(sharing, R.id.list, rows);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(R.id.name);
            // Rows without a name view are skipped, so the result can be shorter than the row
            // count awaited.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Job 84: the notebook list's Share on Garden, with bob and carol typed in at "can edit", shares Garden with them
     * at the service along with the message; Garden's Modify sharing then lists them.
     */
    @Test
    public void sharingANotebookWithPeopleInvitesThemAtTheServiceAndModifySharingListsThem() throws Exception {
        // The notebook is inserted locally and then synced so the server knows it and it gets a
        // guid.
        account.getTimer().insert(com.evernote.publicinterface.ProviderUris.Notebooks.notebooksUri,
                EvernoteService.buildNotebookValues("Garden", null, false));
        Robolectric.setupService(com.evernote.client.SyncService.class).syncAccount(account, null, false);
        android.app.Activity composer = pickFromNotebookMenu(com.evernote.ui.NotebookAndTagJobsTest.notebooksInTheShell(server), "Garden", R.string.share_nb);
        androidx.appcompat.widget.Toolbar toolbar = ((com.evernote.ui.EvernoteFragmentActivity) composer).getToolbar();
        ShadowLooper.idleMainLooper();
        // Share stays disabled while no recipient has been entered.
        assertFalse(toolbar.getMenu().findItem(R.id.share).isEnabled());
        for (String address : new String[]{"bob@example.com", "carol@example.com"}) {
            EditText to = composer.findViewById(R.id.bubble_field_edit_text);
            to.setText(address);
            // The done action commits the typed address into the bubble field, which clears the
            // way for the next address in the loop.
            to.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        }
        ((android.widget.Spinner) composer.findViewById(R.id.permissions_spinner)).setSelection(1);
        ((EditText) composer.findViewById(R.id.message_input)).setText("Our garden");
        // Idling lets the toolbar menu update, so the enabled check sees the state after the
        // recipients and message were entered.
        ShadowLooper.idleMainLooper();
        assertTrue(toolbar.getMenu().findItem(R.id.share).isEnabled());

        toolbar.getMenu().performIdentifierAction(R.id.share, 0);
        PaymentJobsTest.waitFor(composer::isFinishing);
        // Sending queues chat work instead of calling the service at once, so it is run here
        // before the invitations are read.
        runChatWork(com.evernote.client.MessageSyncService.SEND_MESSAGE_ACTION);
        String garden;
        // The guid comes from the local table that the sync filled; it is null if no Garden row
        // exists.
        try (android.database.Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT guid FROM notebooks WHERE name='Garden'", null)) {
            garden = c.moveToFirst() ? c.getString(0) : null;
        }
        List<notestore.Invitation> invited = new com.evernote.ui.notebook.SharedNotebookSession(
                org.robolectric.RuntimeEnvironment.getApplication(), account, garden, false).getNotebookShare().getInvitations();
        // One invitation for each of the two typed addresses.
        assertEquals(2, invited.size());
        for (notestore.Invitation invitation : invited) {
            assertEquals(notestore.SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY, invitation.getPrivilege());
        }

        // The sync the app asks for after sending, run here as the sync service would.
        Robolectric.setupService(com.evernote.client.SyncService.class).syncAccount(account, null, false);
        android.app.Activity modify = pickFromNotebookMenu(com.evernote.ui.NotebookAndTagJobsTest.notebooksInTheShell(server), "Garden", R.string.configure_sharing);
        // The wait is on four rows, but only rows with a name view are returned, which are the two
        // invited addresses in the order typed.
        assertEquals(java.util.Arrays.asList("bob@example.com", "carol@example.com"), peopleWithAccess(modify, 4));
    }

    /** Makes a notebook here and syncs it up; its guid. */
    private String syncedNotebook(String name) throws Exception {
        account.getTimer().insert(com.evernote.publicinterface.ProviderUris.Notebooks.notebooksUri, EvernoteService.buildNotebookValues(name, null, false));
        Robolectric.setupService(com.evernote.client.SyncService.class).syncAccount(account, null, false);
        // The name is bound as a query argument; null comes back if the sync left no row of that
        // name.
        try (android.database.Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT guid FROM notebooks WHERE name=?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Typing in the share composer offers the people found in user profiles and those found in chats together. */
    @Test
    public void typingOffersMatchesFromProfilesAndChatsTogether() throws Exception {
        syncedNotebook("Garden");
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // The prefix "Bo" matches this profile's name and the chat participant added below, so two
        // suggestions are expected.
        db.execSQL("INSERT INTO user_profile (user_id, name, email) VALUES (98, 'Bonnie', 'bonnie@example.com')");
        db.execSQL("INSERT INTO message_threads (message_thread_id, name, max_message_id, last_read_message_id) VALUES (7, 'Boat trip', 5, 0)");
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, message_body) VALUES (5, 7, 99, 1000, 'see you')");
        db.execSQL("INSERT INTO identities (identity_id, contact_id, name, contact_type, user_id) VALUES (3, 'bob@example.com', 'Bob', 1, 99)");
        // Links identity 3 to thread 7, which makes that person a chat contact found through the
        // thread.
        db.execSQL("INSERT INTO message_thread_participants (message_thread_id, participant_id) VALUES (7, 3)");
        android.app.Activity composer = pickFromNotebookMenu(com.evernote.ui.NotebookAndTagJobsTest.notebooksInTheShell(server), "Garden", R.string.share_nb);
        ((EditText) composer.findViewById(R.id.bubble_field_edit_text)).setText("Bo");

        PaymentJobsTest.waitFor(() -> {
            android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup is read from the application's shadow; a count of 2 holds one profile
            // match and one chat match together.
            return popup != null && popup.isShowing() && ((android.widget.ListView) popup.getContentView()).getAdapter().getCount() == 2;
        });
    }

    /** A member's privilege sent with a notebook's share changes is what the service then lists. */
    @Test
    public void aMembersPrivilegeSentWithTheShareChangesIsKept() throws Exception {
        String garden = syncedNotebook("Garden");
        notestore.MembershipInfo bob = new notestore.MembershipInfo();
        bob.setRecipientUserId(99);
        bob.setBestPrivilege(notestore.SharePrivilege.FULL_ACCESS);
        notestore.PermissionUpdate update = new notestore.PermissionUpdate();
        update.addToMembershipsToUpdate(bob);
        // The update goes out through one session and is read back through a new one, so the check
        // sees what the service kept rather than local state.
        new com.evernote.ui.notebook.SharedNotebookSession(org.robolectric.RuntimeEnvironment.getApplication(), account, garden, false).shareNotebook(update);

        assertEquals(notestore.SharePrivilege.FULL_ACCESS, new com.evernote.ui.notebook.SharedNotebookSession(org.robolectric.RuntimeEnvironment.getApplication(),
                account, garden, false).getNotebookShare().getMemberships().get(0).getBestPrivilege());
    }

    /** The work chat list, as an in-app page's obnevio://invite link opens it for an account that isn't premium. */
    private MessageThreadListFragment chatList() {
        android.app.Activity chats = PaymentJobsTest.openLink(server, "obnevio://invite", com.obnevio.mine.activity.MineMessageActivity.class);
        // The chat list is the fragment inside the container of the activity the link opened.
        return (MessageThreadListFragment) ((androidx.fragment.app.FragmentActivity) chats).getSupportFragmentManager()
                .findFragmentById(R.id.redesign_message_fragment_container);
    }

    /** Job 88: a chat the account started on another device shows in the open chat list once the chats sync. */
    @Test
    public void theOpenWorkChatListShowsAChatStartedElsewhereOnceTheChatsSync() throws Exception {
        MessageThreadListFragment list = chatList();
        // Waiting for the first load makes the later size check compare against a loaded list, not
        // an unloaded one.
        PaymentJobsTest.waitFor(() -> list.threads != null);
        messages.Message message = new messages.Message();
        message.setBody("see you");
        app.note.Contact bob = new app.note.Contact();
        bob.setId("bob@example.com");
        bob.setName("Bob");
        bob.setType(app.note.ContactType.EMAIL);
        com.evernote.client.ConnectionHandle<messagestore.MessageStoreClient> store =
                EvernoteService.getSessionForAccount(account).getMessageStoreSyncConnection();
        // The message is sent with the message store client directly, outside the app's screens,
        // so only a chat sync can bring it into the list.
        store.getClient().sendMessage(account.getAuthToken(), message, java.util.Collections.singletonList(bob));
        // The connection handle is released once the send is done.
        store.release();

        // Running the sync work is what pulls the new thread into the open list.
        runChatWork(com.evernote.client.MessageSyncService.SYNC_ACTION);
        PaymentJobsTest.waitFor(() -> list.threads.size() == 1);
        assertEquals("see you", list.threads.get(0).text);
        // Both buttons of the chat screen must be tappable once the list shows the thread.
        PaymentJobsTest.assertTappable(list.requireActivity().findViewById(R.id.search_button));
        PaymentJobsTest.assertTappable(list.requireActivity().findViewById(R.id.new_thread_button));
    }

    /** The adapter under a list's header rows. */
    private static android.widget.ListAdapter rows(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added;
        // unwrapping lets the instanceof check and positions refer to the list's own rows.
        return adapter instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void tappingAChatOpensItsMessagesAndItsMenuOpensItsInfo() throws Exception {
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        // Seeds thread 7 with one unread message from user 99 and one participant identity for
        // that user.
        db.execSQL("INSERT INTO message_threads (message_thread_id, name, snippet, max_message_id, last_read_message_id)"
                + " VALUES (7, 'Launch', 'see you', 5, 0)");
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, message_body) VALUES (5, 7, 99, 1000, 'see you')");
        db.execSQL("INSERT INTO identities (identity_id, contact_id, name, contact_type, user_id) VALUES (3, 'bob@example.com', 'Bob', 1, 99)");
        db.execSQL("INSERT INTO message_thread_participants (message_thread_id, participant_id) VALUES (7, 3)");
        MessageThreadListFragment list = chatList();
        android.app.Activity chats = list.getActivity();
        android.widget.ListView threads = chats.findViewById(R.id.thread_list_list_view);
        PaymentJobsTest.waitFor(() -> list.threads != null && !list.threads.isEmpty());
        int row = 0;
        // The list can hold other rows before the chats; the scan stops at the first row whose
        // item is a RecipientEvent.
        while (!(threads.getItemAtPosition(row) instanceof RecipientEvent)) {
            row++;
        }

        // performItemClick with a null view still calls the list's item click listener with that
        // position.
        threads.performItemClick(null, row, 0);
        MessageThreadActivity chat = Robolectric.buildActivity(MessageThreadActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
        android.widget.ListView messages = chat.findViewById(R.id.thread_list_list_view);
        PaymentJobsTest.waitFor(() -> rows(messages) instanceof MessageThreadAdapter);
        // Position 1 of the messages adapter holds the seeded message; position 0 is another row.
        assertEquals("see you", ((android.widget.TextView) rows(messages).getView(1, null, messages).findViewById(R.id.message)).getText().toString());

        // The long-click listener is called directly to bring up the chat's menu, from which
        // thread info is picked.
        threads.getOnItemLongClickListener().onItemLongClick(threads, null, row, 0);
        pickFromMenu(R.id.thread_info);
        MessageThreadActivity info = Robolectric.buildActivity(MessageThreadActivity.class, shadowOf(chats).getNextStartedActivity()).setup().get();
        android.widget.ListView people = info.findViewById(R.id.message_thread_info_list_view);
        PaymentJobsTest.waitFor(() -> rows(people) != null && rows(people).getCount() == 2);
        // The info list is awaited at two rows; row 1 is the participant seeded as identity 3.
        assertEquals("Bob", ((android.widget.TextView) rows(people).getView(1, null, people)).getText().toString());
    }

    /** Job 89: Shared with me lists a note shared in a chat, and a tap on it opens that note. */
    @Test
    public void sharedWithMeListsWhatOthersSharedInChatsAndOpensATappedNote() throws Exception {
        String guid = com.evernote.note.NoteEditJobsTest.saveNewNote(server, account, "Route map");
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at) VALUES (5, 7, 99, 1000)");
        // The attachment ties the saved note's guid to message 5 of thread 7, sent by user 99,
        // which makes the note shared with this account in a chat.
        db.execSQL("INSERT INTO message_attachments (message_id, message_thread_id, ordering, guid, title, type, user_id)"
                + " VALUES (5, 7, 0, ?, 'Route map', 1, 99)", new Object[]{guid});
        android.app.Activity chats = chatList().getActivity();
        shadowOf(chats).clickMenuItem(R.id.shared_notes);
        android.app.Activity sharedWithMe = Robolectric.buildActivity(com.evernote.messaging.notesoverview.SharedWithMeActivity.class,
                shadowOf(chats).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView list = sharedWithMe.findViewById(R.id.shared_with_me_list);

        // Two items for one shared note; child 1 holds the note after layout.
        PaymentJobsTest.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        assertEquals("Route map", ((android.widget.TextView) list.getChildAt(1)
                .findViewById(R.id.shared_with_me_item_title)).getText().toString());

        PaymentJobsTest.assertTappable(list.getChildAt(1));
        list.getChildAt(1).performClick();
        // The note screen is built from the intent that the Shared with me screen started for
        // NewNoteActivity.
        com.evernote.note.composer.NewNoteActivity note = Robolectric.buildActivity(com.evernote.note.composer.NewNoteActivity.class,
                com.obnevio.lightnote.MemoJobsTest.Companion.started(sharedWithMe, com.evernote.note.composer.NewNoteActivity.class)).setup().get();
        EditText title = note.findViewById(R.id.title);
        // The title loads asynchronously, so the test waits for it instead of reading it at once.
        PaymentJobsTest.waitFor(() -> "Route map".equals(title.getText().toString()));
    }

    private PreferenceFragment settingsPage(Class<?> page) {
        // EXTRA_SHOW_FRAGMENT names the preference page to show, so the first fragment in the
        // manager is that page.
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
        // ACTION_VIEW means the help entry hands its page to a viewer rather than opening a screen
        // of the app.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }
}

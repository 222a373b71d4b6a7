package com.evernote.ui;

import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.CursorListBase.TagNode;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.FileWriter;
import java.io.Writer;

import tagtree.TagTree;

/** The shell's drawer (job 3), note list links (job 4), the notes list (job 62), notebook stacks (job 51), searching notes (job 82), picking, renaming and making notebooks (job 74), the tag list's tree (job 78), tagging a note (job 79) and its tags in sync (99), signed in at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class NotebookAndTagJobsTest extends SignedInJobTest {
    private void addNotebook(String guid, String name, String stack) {
        ContentValues values = EvernoteService.buildNotebookValues(name, stack, false);
        values.put("guid", guid);
        account.getTimer().insert(ProviderUris.Notebooks.notebooksUri, values);
    }

    private void addTag(String guid, String name, String parentGuid) throws java.io.IOException {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("name", name);
        values.put("parent_guid", parentGuid);
        values.put("usn", 0);
        values.put("dirty", 1);
        account.getDatabaseHelper().getWritableDatabase().insert("tags_table", null, values);
    }

    private void addNote(String guid, String title, int restrictions) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("title", title);
        values.put("notebook_guid", "nb-home");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 0L);
        values.put("updated", 0L);
        values.put("is_active", 1);
        values.put("usn", 0);
        values.put("cached", 1);
        values.put("dirty", 1);
        values.put("note_restrictions", restrictions);
        account.getTimer().insert(ProviderUris.Notes.notesUri, values);
    }

    /** Jobs 4 and 62: an all-notes link in an in-app web page opens the drawer shell on the notes list, which shows the account's own notes under their month. */
    @Test
    public void anAllNotesLinkOpensTheNotesListOfTheAccountsOwnNotes() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-milk", "Milk", 0);
        addNote("n-shared", "Shared with me", 1);
        assertListsOnly(notesInTheShell(server), "Milk");
    }

    /** The drawer shell on the notes list, as an all-notes link in an in-app web page opens it. */
    public static Activity notesInTheShell(server.StandInServer server) {
        return PaymentJobsTest.openLink(server, "evernote://allNotes", com.evernote.ui.phone.NewPhoneMainActivity.class);
    }

    /** Job 3: a drawer row opens its own list in the shell, below the upgrade row that accounts able to upgrade get. */
    @Test
    public void theDrawersTagsRowOpensTheTagList() throws Exception {
        tagListInTheShell(server);
    }

    /** The drawer shell, once the drawer's Tags row has opened the tag list in it. */
    public static Activity tagListInTheShell(server.StandInServer server) throws InterruptedException {
        Activity main = notesInTheShell(server);
        openFromTheDrawer(main, R.string.tags);
        PaymentJobsTest.waitFor(() -> main.findViewById(R.id.tags_list_frame) != null);
        return main;
    }

    /** Taps the drawer's row of this title in the shell, which opens its list there. */
    private static void openFromTheDrawer(Activity main, int title) throws InterruptedException {
        android.widget.ExpandableListView drawer = main.findViewById(R.id.home_drawer_list);
        PaymentJobsTest.waitFor(() -> drawer.getExpandableListAdapter().getGroupCount() > 4);
        int group = 0;
        while (!main.getString(title).contentEquals(((android.widget.TextView) drawer.getExpandableListAdapter()
                .getGroupView(group, false, null, drawer).findViewById(R.id.title)).getText())) {
            group++;
        }
        drawer.performItemClick(null, group, group);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, started(main));
    }

    /** Job 3: the drawer's shortcuts name the note and notebook they point at, and a tapped note shortcut opens its note. */
    @Test
    public void theDrawersShortcutsShowTheirNamesAndOpenTheirNote() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-milk", "Milk", 0);
        String[][] shortcuts = {{"Note", "n-milk"}, {"Notebook", "nb-home"}};
        for (int i = 0; i < shortcuts.length; i++) {
            ContentValues shortcut = new ContentValues();
            shortcut.put("shortcut_order", i);
            shortcut.put("shortcut_type", shortcuts[i][0]);
            shortcut.put("identifier", shortcuts[i][1]);
            account.getDatabaseHelper().getWritableDatabase().insert("shortcuts", null, shortcut);
        }
        Activity main = notesInTheShell(server);
        android.widget.ExpandableListView drawer = main.findViewById(R.id.home_drawer_list);
        PaymentJobsTest.waitFor(() -> drawer.getExpandableListAdapter().getGroupCount() > 4);
        int group = 0;
        while (!main.getString(R.string.shortcuts).contentEquals(((android.widget.TextView) drawer.getExpandableListAdapter()
                .getGroupView(group, false, null, drawer).findViewById(R.id.title)).getText())) {
            group++;
        }
        drawer.performItemClick(null, group, group);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int child = 0; child < drawer.getExpandableListAdapter().getChildrenCount(group); child++) {
            names.add(((android.widget.TextView) drawer.getExpandableListAdapter().getChildView(group, child, false, null, drawer)
                    .findViewById(R.id.title)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Milk", "Home"), names);
        drawer.performItemClick(null, group + 1, 0);
        Intent opened = started(main);
        while (opened != null && !"n-milk".equals(opened.getStringExtra("GUID"))) opened = started(main);
        assertTrue(opened != null);
    }

    /** Job 62: back from the notebook list that the drawer opened, the notes list shows its notes again. */
    @Test
    public void backFromTheNotebookListTheNotesListShowsItsNotes() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-milk", "Milk", 0);
        Activity main = notesInTheShell(server);
        assertListsOnly(main, "Milk");
        openFromTheDrawer(main, R.string.notebooks);
        notebookList(main);
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertListsOnly(main, "Milk");
    }

    /** The activity's notes list shows one group, holding one note of this title. */
    private static void assertListsOnly(Activity activity, String title) throws InterruptedException {
        PaymentJobsTest.waitFor(() -> activity.findViewById(R.id.note_list_listview) != null);
        android.widget.ListView list = activity.findViewById(R.id.note_list_listview);
        // A search's list may show other notes until its query has run, so the list is read once it holds one note.
        PaymentJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals(title, ((android.widget.TextView) row.findViewById(R.id.note_title)).getText().toString());
    }

    /** Jobs 4 and 51: a notebooks link in an in-app web page opens the drawer shell on the notebook list, where a tapped stack opens on its notebook. */
    @Test
    public void aNotebooksLinkOpensTheNotebookListWhereATappedStackOpensOnItsNotebook() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNotebook("nb-work", "Work", "Office");
        android.widget.ListView list = notebookList(notebooksInTheShell(server));
        assertEquals(java.util.Arrays.asList("Home"), notebookTitles(list));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView stack = row.findViewById(R.id.stack_title);
            if (stack != null && "Office".contentEquals(stack.getText())) row.findViewById(R.id.stack_hdr_lyt).performClick();
        }
        assertTrue(notebookTitles(list).contains("Work"));
    }

    /** Job 73: a paid account's Select notebooks shows each notebook's offline switch, the selection bar counts the notebooks switched on, and closing the selection keeps them offline. */
    @Test
    public void selectNotebooksCountsTheNotebooksSwitchedOfflineAndKeepsThem() throws Exception {
        account.getInfo().setServiceLevel(app.note.ServiceLevel.PREMIUM, true);
        addNotebook("nb-garden", "Garden", null);
        // Garden is synced, as a sync leaves it; Travel plans, made with New notebook, is not yet.
        ContentValues synced = new ContentValues();
        synced.put("dirty", 0);
        synced.put("usn", 1);
        account.getDatabaseHelper().getWritableDatabase().update("notebooks", synced, null, null);
        Activity notebooks = notebooksInTheShell(server);
        shadowOf(notebooks).clickMenuItem(R.id.new_notebook);
        nameInDialog("", "Travel plans");
        android.widget.ListView list = notebookList(notebooks);
        assertListedSoon(list, "Travel plans");
        assertTrue(shadowOf(notebooks).getOptionsMenu().findItem(R.id.nb_multiselect).isVisible());
        shadowOf(notebooks).clickMenuItem(R.id.nb_multiselect);
        java.util.List<android.view.View> switches = new java.util.ArrayList<>();
        PaymentJobsTest.waitFor(() -> {
            switches.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View offline = list.getChildAt(i).findViewById(R.id.offline_switch);
                if (offline != null && offline.isShown()) switches.add(offline);
            }
            return switches.size() == 2;
        });
        for (android.view.View offline : switches) {
            PaymentJobsTest.assertTappable(offline);
            offline.performClick();
        }
        android.widget.TextView title = notebooks.findViewById(androidx.appcompat.R.id.action_bar_title);
        assertEquals("2 offline notebooks", title.getText().toString());
        switches.get(0).performClick();
        assertEquals("1 offline notebook", title.getText().toString());
        switches.get(0).performClick();
        assertEquals(java.util.Arrays.asList(true, true), rowsShown(list, R.id.offline_switch));

        android.view.View close = notebooks.findViewById(androidx.appcompat.R.id.action_mode_close_button);
        PaymentJobsTest.assertTappable(close);
        close.performClick();
        PaymentJobsTest.waitFor(() -> rowsShown(list, R.id.offline_notebook_icon).equals(java.util.Arrays.asList(true, true)));
        // Both are stored offline, the one made here as well as the synced one.
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(account.getDatabaseHelper().getReadableDatabase(), "notebooks", "offline=1"));
    }

    /** Job 73: with the list's filter typed, a personal notebook shows as one, not offline, with its count and menu; a business notebook filtered on a business account's list gets its own menu. */
    @Test
    public void aFilteredListShowsPersonalAndBusinessNotebooksEachWithItsOwnKindsMenu() throws Exception {
        account.getInfo().setServiceLevel(app.note.ServiceLevel.PREMIUM, true);
        addNotebook("nb-garden", "Garden", null);
        // Garden is synced with its three notes, as a sync leaves it.
        ContentValues synced = new ContentValues();
        synced.put("dirty", 0);
        synced.put("usn", 1);
        synced.put("note_count", 3);
        account.getDatabaseHelper().getWritableDatabase().update("notebooks", synced, null, null);
        for (String kind : new String[] {"Garden", "Roadmap"}) {
            Activity notebooks = notebooksInTheShell(server);
            android.widget.ListView list = notebookList(notebooks);
            android.widget.EditText filter = notebooks.findViewById(R.id.notebook_list_search);
            PaymentJobsTest.assertTappable(filter);
            filter.setText(kind.substring(1, 3));
            assertListedSoon(list, kind);
            assertEquals(java.util.Arrays.asList(kind), notebookTitles(list));
            java.util.List<String> offered = tapInNotebookMenu(notebooks, kind, R.string.share_nb);
            assertEquals(kind.equals("Garden"), offered.contains(notebooks.getString(R.string.delete)));
            assertEquals(kind.equals("Roadmap"), offered.contains(notebooks.getString(R.string.sync_preferences)));
            if (kind.equals("Garden")) {
                assertEquals(java.util.Arrays.asList(false), rowsShown(list, R.id.offline_notebook_icon));
                assertEquals(java.util.Arrays.asList(false), rowsShown(list, R.id.nb_size));
                android.widget.TextView count = list.getAdapter().getView(0, null, list).findViewById(R.id.note_count);
                assertEquals("3", count.getText().toString());
                // The user joins a business and signs in again; a sync brings its notebook to the business's own list.
                app.note.NoteList roadmap = new app.note.NoteList();
                roadmap.setGuid("nb-roadmap");
                roadmap.setName("Roadmap");
                roadmap.setUpdateSequenceNum(1);
                server.addBusiness("ann", "Acme").notebooks().put("nb-roadmap", roadmap);
                EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
                params.username = "ann";
                params.password = "secret";
                Intent login = new Intent("com.obnevio.action.LOGIN");
                params.writeTo(login);
                com.evernote.client.EvernoteServiceRunner.handle(login);
                Robolectric.setupService(com.evernote.client.SyncService.class).syncAccount(account, null, false);
            }
        }
    }

    /** For each notebook row of the list, redrawn, whether its view of this id shows (a switch: is on). */
    private static java.util.List<Boolean> rowsShown(android.widget.ListView list, int id) {
        java.util.List<Boolean> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView title = row.findViewById(R.id.title);
            if (title != null && title.getText().length() > 0) {
                android.view.View view = row.findViewById(id);
                shown.add(view instanceof android.widget.CompoundButton ? ((android.widget.CompoundButton) view).isChecked() : view.getVisibility() == android.view.View.VISIBLE);
            }
        }
        return shown;
    }

    /** Jobs 73 and 57: the notebook list's Trash row shows while no filter is typed and opens the trash, which holds the notes of a deleted notebook; such a note opens from it, view only. */
    @Test
    public void theTrashRowOpensTheTrashWithTheNotesOfADeletedNotebook() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNotebook("nb-old", "Old", null);
        addNote("n-receipt", "Receipt", 0);
        ContentValues old = new ContentValues();
        old.put("notebook_guid", "nb-old");
        account.getDatabaseHelper().getWritableDatabase().update("notes", old, "guid=?", new String[] {"n-receipt"});
        Activity notebooks = notebooksInTheShell(server);
        tapInNotebookMenu(notebooks, "Old", R.string.delete_notebook);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.widget.ListView list = notebookList(notebooks);
        waitOnTheClock(() -> !notebookTitles(list).contains("Old"));

        // The Trash row hides while a filter is typed, and shows again once it is cleared.
        android.view.View trash = notebooks.findViewById(R.id.item_notebook_trash);
        PaymentJobsTest.assertTappable(trash);
        android.widget.EditText filter = notebooks.findViewById(R.id.notebook_list_search);
        PaymentJobsTest.assertTappable(filter);
        filter.setText("Ho");
        PaymentJobsTest.waitFor(() -> !trash.isShown());
        filter.setText("");
        PaymentJobsTest.assertTappable(trash);
        trash.performClick();
        Activity trashList = Robolectric.buildActivity(com.evernote.ui.phone.DrawerNoteListActivity.class, started(notebooks)).setup().get();
        assertListsOnly(trashList, "Receipt");

        // Job 57: the note tapped in the trash opens, view only.
        android.widget.ListView notes = trashList.findViewById(R.id.note_list_listview);
        int row = notes.getHeaderViewsCount() + 1;
        notes.performItemClick(notes.getAdapter().getView(row, null, notes), row, notes.getAdapter().getItemId(row));
        com.evernote.note.composer.NewNoteActivity receipt = Robolectric.buildActivity(com.evernote.note.composer.NewNoteActivity.class, started(trashList)).setup().get();
        com.evernote.ui.NewNoteFragment<?> note = (com.evernote.ui.NewNoteFragment<?>) receipt.getMainFragment();
        PaymentJobsTest.waitFor(() -> note.getTitleEdit() != null && "Receipt".contentEquals(note.getTitleEdit().getText()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(receipt.getString(R.string.trash), String.valueOf(receipt.getToolbar().getTitle()));
        // The lock shows, and no "Tap to edit" beside it.
        PaymentJobsTest.waitFor(() -> receipt.findViewById(R.id.lock_skittle).isShown());
        assertTrue(!receipt.findViewById(R.id.edit_skittle_label).isShown());
        // The screen stays open on the note, which can't be edited there.
        assertTrue(!receipt.isFinishing() && !note.isEditable());
        // Job 73: a title typed there is not saved on leaving with the toolbar's Done (back), and the note stays in the trash.
        android.widget.EditText title = receipt.findViewById(R.id.title);
        PaymentJobsTest.assertTappable(title);
        title.append(" copy");
        com.evernote.note.NoteEditJobsTest.toolbarsDone(note.getToolbar()).performClick();
        android.webkit.WebView page = ((com.evernote.ui.note.CeNoteFragment) note).composer.webView;
        com.evernote.note.composer.richtext.javascript.CeJavascriptBridge bridge =
                (com.evernote.note.composer.richtext.javascript.CeJavascriptBridge) shadowOf(page).getJavascriptInterface("noteEditor");
        bridge.onPageLoaded(false, true);
        for (int i = 0; i < 40 && !receipt.isFinishing(); i++) {
            com.evernote.note.NoteEditJobsTest.playPage(page, bridge, 1, query -> "{}");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        try (android.database.Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT title, is_active FROM notes WHERE guid=?", new String[] {"n-receipt"})) {
            assertTrue(receipt.isFinishing() && c.moveToFirst());
            assertEquals("Receipt 0", c.getString(0) + " " + c.getInt(1));
        }
    }

    /** The drawer shell, as a notebooks link in an in-app web page opens it. */
    public static Activity notebooksInTheShell(server.StandInServer server) {
        return PaymentJobsTest.openLink(server, "evernote://notebooks", com.evernote.ui.phone.NewPhoneMainActivity.class);
    }

    /** The activity's notebook list, once it has rows. */
    public static android.widget.ListView notebookList(Activity notebooks) throws Exception {
        PaymentJobsTest.waitFor(() -> notebooks.findViewById(R.id.list) != null);
        android.widget.ListView list = notebooks.findViewById(R.id.list);
        PaymentJobsTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The notebook names that the list's rows show. */
    private static java.util.List<String> notebookTitles(android.widget.ListView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.widget.TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (title != null && title.getText().length() > 0) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Long-presses the notebook's row and taps the item of this title in the menu that shows; the titles the menu offered. */
    public static java.util.List<String> tapInNotebookMenu(Activity notebooks, String notebook, int item) throws Exception {
        android.widget.ListView list = notebookList(notebooks);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.widget.TextView title = row.findViewById(R.id.title);
            if (title != null && notebook.contentEquals(title.getText())) {
                row.performLongClick();
            }
        }
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = menu.getListView();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        int position = titles.indexOf(notebooks.getString(item));
        items.performItemClick(items.getAdapter().getView(position, null, items), position, items.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        return titles;
    }

    /** Runs the work of this action once the app has handed it to its service, as the service's worker thread would. */
    private static void runServiceWork(String action) throws InterruptedException {
        PaymentJobsTest.waitFor(() -> {
            for (Intent service; (service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (action.equals(service.getAction())) {
                    com.evernote.client.EvernoteServiceRunner.handle(service);
                    return true;
                }
            }
            return false;
        });
    }

    /** Job 74: a personal notebook's menu offers Rename, the stacks and Share; each Rename shows its own notebook's name, the new names show in the open list, and so do notebooks made from its New notebook. */
    @Test
    public void notebooksRenamedFromTheirMenuAndMadeFromNewNotebookShowInTheOpenList() throws Exception {
        addNotebook("nb-garden", "Garden", null);
        addNotebook("nb-recipes", "Recipes", null);
        Activity notebooks = notebooksInTheShell(server);
        java.util.List<String> offered = tapInNotebookMenu(notebooks, "Garden", R.string.rename_notebook);
        assertTrue(offered.containsAll(java.util.Arrays.asList(notebooks.getString(R.string.new_stack), notebooks.getString(R.string.share_nb))));
        nameInDialog("Garden", "Vegetables");
        runServiceWork("com.obnevio.action.SAVE_NOTEBOOK");
        tapInNotebookMenu(notebooks, "Recipes", R.string.rename_notebook);
        androidx.appcompat.app.AlertDialog rename = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(!rename.findViewById(R.id.make_notebook_offline_switch).isShown());
        ((android.widget.EditText) rename.findViewById(R.id.name)).setText("Vegetables");
        android.widget.TextView taken = rename.findViewById(R.id.name_error);
        waitOnTheClock(() -> taken.isShown());
        assertEquals("A notebook with this name already exists.", taken.getText().toString());
        assertTrue(!rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((android.widget.EditText) rename.findViewById(R.id.name)).setText("Recipes");
        waitOnTheClock(() -> rename.getButton(android.content.DialogInterface.BUTTON_POSITIVE).isEnabled());
        nameInDialog("Recipes", "Cookbook");
        runServiceWork("com.obnevio.action.SAVE_NOTEBOOK");
        android.widget.ListView list = notebookList(notebooks);
        assertListedSoon(list, "Cookbook");
        assertTrue(notebookTitles(list).contains("Vegetables"));

        for (String made : new String[]{"Travel plans", "Books"}) {
            assertTrue(shadowOf(notebooks).getOptionsMenu().findItem(R.id.new_notebook).isVisible());
            shadowOf(notebooks).clickMenuItem(R.id.new_notebook);
            nameInDialog("", made);
            assertListedSoon(notebookList(notebooks), made);
            assertTrue(!notebooks.isFinishing());
        }
        assertTrue(notebookTitles(notebookList(notebooks)).containsAll(java.util.Arrays.asList("Vegetables", "Cookbook", "Travel plans")));
    }

    /** The name dialog that shows holds this name; it is replaced by the given one and OK is tapped. */
    private static void nameInDialog(String shown, String name) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText field = dialog.findViewById(R.id.name);
        assertEquals(shown, field.getText().toString());
        field.setText(name);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The notebook list shows this name within a moment, as the list reads its notebooks again a quarter second after a change. */
    private static void assertListedSoon(android.widget.ListView list, String name) throws InterruptedException {
        waitOnTheClock(() -> notebookTitles(list).contains(name));
    }

    /** Waits for the condition while the main looper's clock runs on, for what the screens post with a delay. */
    private static void waitOnTheClock(java.util.function.BooleanSupplier condition) throws InterruptedException {
        PaymentJobsTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Job 4 on a tablet: an all-notes link opens the tablet shell, whose drawer and notes list show side by side. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletAnAllNotesLinkShowsTheDrawerBesideTheNotes() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-milk", "Milk", 0);
        Activity shell = PaymentJobsTest.openLink(server, "evernote://allNotes", com.evernote.ui.tablet.TabletMainActivity.class);
        assertListsOnly(shell, "Milk");
        android.view.View drawer = shell.findViewById(R.id.drawer_frag_container);
        android.view.View list = shell.findViewById(R.id.note_list_listview);
        int[] drawerAt = new int[2], listAt = new int[2];
        drawer.getLocationOnScreen(drawerAt);
        list.getLocationOnScreen(listAt);
        assertTrue(drawer.getWidth() > 0 && list.isShown() && list.getWidth() > 0 && listAt[0] >= drawerAt[0] + drawer.getWidth());
    }

    /** The notes Milk, tagged Food, and Rent. */
    private void addMilkTaggedFoodAndRent() throws java.io.IOException {
        addNotebook("nb-home", "Home", null);
        addNote("n-milk", "Milk", 0);
        addNote("n-rent", "Rent", 0);
        addTag("t-food", "Food", null);
        ContentValues tagged = new ContentValues();
        tagged.put("note_guid", "n-milk");
        tagged.put("tag_guid", "t-food");
        account.getDatabaseHelper().getWritableDatabase().insert("note_tag", null, tagged);
    }

    /** A tag tapped in the tag list opens its notes; a note tapped there opens in the editor, whose header names its notebook and counts its tag. */
    @Test
    public void aTagTappedInTheTagListOpensItsNotes() throws Exception {
        addMilkTaggedFoodAndRent();
        Files.write(Paths.get(account.getFileHelper().getEnmlPath("n-milk", false, true, false)), "<en-note/>".getBytes(StandardCharsets.UTF_8));

        Activity tags = tagListInTheShell(server);
        android.widget.ListView tagList = tags.findViewById(R.id.list);
        PaymentJobsTest.waitFor(() -> tagList.getAdapter() != null && tagList.getAdapter().getCount() > tagList.getHeaderViewsCount());
        tagList.getAdapter().getView(tagList.getHeaderViewsCount(), null, tagList).performClick();

        Activity notes = Robolectric.buildActivity(com.evernote.ui.phone.DrawerNoteListActivity.class, started(tags)).setup().get();
        assertListsOnly(notes, "Milk");

        android.widget.ListView list = notes.findViewById(R.id.note_list_listview);
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        Activity editor = Robolectric.buildActivity(com.evernote.note.composer.NewNoteActivity.class, started(notes)).setup().get();
        PaymentJobsTest.waitFor(() -> "Home".contentEquals(((android.widget.TextView) editor.findViewById(R.id.notebook_name)).getText())
                && "1".contentEquals(((android.widget.TextView) editor.findViewById(R.id.tag_count)).getText()));
    }

    @Test
    public void aTypedSearchListsTheNotesThatHoldItsText() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-milk", "Milk and eggs", 0);
        addNote("n-rent", "Rent", 0);
        assertListsOnly(search("milk"), "Milk and eggs");
    }

    /** Job 82: the search index stores a dirty entry's keywords and marks it clean, so later runs don't build it again. */
    @Test
    public void theSearchIndexStoresADirtyEntrysKeywords() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-milk", "Milk and eggs", 0);
        ContentValues entry = new ContentValues();
        entry.put("note_guid", "n-milk");
        entry.put("content_id", "meta");
        entry.put("dirty", 1);
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.insert("search_index", null, entry);
        addNote("n-bread", "Bread and butter", 0);
        com.evernote.offlineSearch.SearchIndexManager.INSTANCE.startSearchIndex(false, true);
        PaymentJobsTest.waitFor(() -> android.database.DatabaseUtils.queryNumEntries(db, "search_index", "dirty=0 AND keywords LIKE '%eggs%'") == 1);
        // A note with no entry yet gets its title's keywords stored, so it isn't indexed again.
        PaymentJobsTest.waitFor(() -> android.database.DatabaseUtils.queryNumEntries(db, "search_index", "note_guid='n-bread' AND content_id='meta' AND keywords LIKE '%butter%'") == 1);
    }

    /** Job 82: the Refine search row over a search's results opens the refine panel, whose header counts the notes found. */
    @Test
    public void theRefinePanelCountsTheNotesOfTheSearch() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-water", "Water bill", 0);
        addNote("n-phone", "Phone bill", 0);
        addNote("n-rent", "Rent", 0);
        assertEquals("2 results", refineCount(search("bill")));
        assertEquals("1 result", refineCount(search("water")));
    }

    /** Taps the Refine search row over the search's results; the count that the refine panel then shows. */
    private static String refineCount(SearchActivity search) throws InterruptedException {
        android.view.View refine = search.findViewById(R.id.refine_search_container);
        PaymentJobsTest.assertTappable(refine);
        refine.performClick();
        PaymentJobsTest.waitFor(() -> search.findViewById(R.id.advanced_search_item_count) != null
                && ((android.widget.TextView) search.findViewById(R.id.advanced_search_item_count)).getText().toString().matches("\\d+ results?"));
        PaymentJobsTest.assertTappable(search.findViewById(R.id.advanced_search_root));
        return ((android.widget.TextView) search.findViewById(R.id.advanced_search_item_count)).getText().toString();
    }

    /** Job 82: a tag ticked in the refine panel's Tags dialog narrows the search: the panel counts the one bill so tagged, and Apply lists it alone. */
    @Test
    public void aTagPickedInTheRefinePanelNarrowsTheSearch() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-water", "Water bill", 0);
        addNote("n-phone", "Phone bill", 0);
        addTag("t-bills", "Bills", null);
        ContentValues tagged = new ContentValues();
        tagged.put("note_guid", "n-water");
        tagged.put("tag_guid", "t-bills");
        account.getDatabaseHelper().getWritableDatabase().insert("note_tag", null, tagged);
        SearchActivity search = search("bill");
        assertEquals("2 results", refineCount(search));

        android.widget.ListView filters = search.findViewById(R.id.adv_search_list);
        int row = 0;
        while (!search.getString(R.string.tags).contentEquals(((android.widget.TextView) filters.getChildAt(row).findViewById(R.id.menu_title)).getText())) {
            row++;
        }
        PaymentJobsTest.assertTappable(filters.getChildAt(row));
        filters.performItemClick(filters.getChildAt(row), row, filters.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Bills", dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        PaymentJobsTest.waitFor(() -> "1 result".contentEquals(((android.widget.TextView) search.findViewById(R.id.advanced_search_item_count)).getText()));

        PaymentJobsTest.assertTappable(search.findViewById(R.id.btn_apply_filter));
        search.findViewById(R.id.btn_apply_filter).performClick();
        assertListsOnly(search, "Water bill");
    }

    @Test
    public void aTypedTagSearchListsTheTagsNotes() throws Exception {
        addMilkTaggedFoodAndRent();
        // The search looks a tag up by its name among the synced tags.
        ContentValues synced = new ContentValues();
        synced.put("dirty", 0);
        account.getDatabaseHelper().getWritableDatabase().update("tags_table", synced, null, null);
        assertListsOnly(search("tag:\"Food\""), "Milk");
    }

    /** The search screen, as the search of the shell's tag list opens it. */
    public static SearchActivity openSearch(server.StandInServer server) throws InterruptedException {
        Activity main = tagListInTheShell(server);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.search).isVisible());
        shadowOf(main).clickMenuItem(R.id.search);
        return Robolectric.buildActivity(SearchActivity.class, started(main)).setup().get();
    }

    /** The search screen with this query typed in its search box and sent from the keyboard, once it shows the notes found. */
    private SearchActivity search(String query) throws InterruptedException {
        SearchActivity search = openSearch(server);
        android.widget.EditText box = search.findViewById(R.id.search);
        box.setText(query);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        PaymentJobsTest.waitFor(() -> search.getSupportFragmentManager().getBackStackEntryCount() == 1);
        return search;
    }

    @Test
    public void aTagTypedInTheTagDialogIsSavedOnTheNote() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-milk", "Milk", 0);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TagEditActivity.class)
                .putExtra(TagEditDialogFragment.ARG_NOTE_GUID, "n-milk")
                .putStringArrayListExtra(TagEditDialogFragment.ARG_TAG_LIST, new java.util.ArrayList<String>())
                .putExtra(TagEditDialogFragment.ARG_UPDATE_TAGS, true);
        Robolectric.buildActivity(TagEditActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((com.evernote.ui.bubblefield.BubbleField<?>) dialog.findViewById(R.id.bubble_field)).setText("Food");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runServiceWork("com.obnevio.action.UPDATE_NOTE_TAGS");
        try (android.database.Cursor c = account.getDatabaseHelper().getWritableDatabase().rawQuery(
                "SELECT t.name FROM note_tag n JOIN tags_table t ON t.guid=n.tag_guid WHERE n.note_guid=?", new String[] {"n-milk"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Food", c.getString(0));
        }
    }

    /** A note's tags go to the service with it in a sync, and a sync on a device without them brings them back. */
    @Test
    public void aNotesTagsGoToTheServiceAndComeBackInASync() throws Exception {
        addNotebook("nb-home", "Home", null);
        addNote("n-tent", "Tent", 0);
        Files.write(Paths.get(account.getFileHelper().getEnmlPath("n-tent", false, true, false)), "<en-note/>".getBytes(StandardCharsets.UTF_8));
        addTag("t-outdoor", "Outdoor", null);
        addTag("t-gear", "Gear", null);
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        for (String tag : new String[] {"t-outdoor", "t-gear"}) {
            db.execSQL("INSERT INTO note_tag (note_guid, tag_guid) VALUES (?, ?)", new Object[] {"n-tent", tag});
        }
        com.evernote.client.SyncService sync = Robolectric.setupService(com.evernote.client.SyncService.class);
        sync.syncAccount(account, null, false);

        EvernoteSession session = EvernoteService.getSession2(org.robolectric.RuntimeEnvironment.getApplication(), account);
        app.notestore.client.NoteStoreClient store = session.getSyncConnection().getClient();
        java.util.Set<String> atService = new java.util.HashSet<>();
        for (app.note.Note note : server.accountForToken(session.getAuthenticationToken()).notes().values()) {
            for (String tag : note.getTagGuids()) {
                atService.add(store.getTag(session.getAuthenticationToken(), tag).getName());
            }
        }
        assertEquals(java.util.Set.of("Outdoor", "Gear"), atService);

        for (String table : new String[] {"notes", "note_tag", "tags_table", "usn_state"}) {
            db.delete(table, null, null);
        }
        sync.syncAccount(account, null, false);
        java.util.Set<String> here = new java.util.HashSet<>();
        try (android.database.Cursor c = db.rawQuery("SELECT t.name FROM notes n JOIN note_tag nt ON nt.note_guid=n.guid"
                + " JOIN tags_table t ON t.guid=nt.tag_guid WHERE n.title=?", new String[] {"Tent"})) {
            while (c.moveToNext()) {
                here.add(c.getString(0));
            }
        }
        assertEquals(atService, here);
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A new note's notebook opens the picker, where a tapped stack opens on its notebook; a tap on that puts it in the editor's header, and the note, saved, lies in it. */
    @Test
    public void theNotebookTappedInThePickerHoldsTheNewNote() throws Exception {
        addNotebook("nb-work", "Work", "Office");
        addNotebook("nb-home", "Home", null);
        Activity main = notesInTheShell(server);
        main.findViewById(R.id.skittle_0).performClick();
        Activity editor = Robolectric.buildActivity(com.evernote.note.composer.NewNoteActivity.class, started(main)).setup().get();
        android.view.View notebook = editor.findViewById(R.id.notebook_info);
        PaymentJobsTest.assertTappable(notebook);
        notebook.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<NotebookPickerActivity> controller = Robolectric.buildActivity(NotebookPickerActivity.class, pick.intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.list);
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // The stack opens on a tap and shows its notebook; a tap on that picks it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(editor).receiveResult(pick.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        assertEquals("Work", ((android.widget.TextView) editor.findViewById(R.id.notebook_name)).getText().toString());

        com.evernote.ui.note.CeNoteFragment fragment = (com.evernote.ui.note.CeNoteFragment) ((EvernoteFragmentActivity) editor).getMainFragment();
        com.evernote.note.composer.richtext.javascript.CeJavascriptBridge page = (com.evernote.note.composer.richtext.javascript.CeJavascriptBridge)
                shadowOf(fragment.composer.webView).getJavascriptInterface("noteEditor");
        page.onPageLoaded(false, true);
        ((android.widget.EditText) editor.findViewById(R.id.title)).setText("Plan");
        editor.onBackPressed();
        String stored = null;
        for (int i = 0; i < 40 && stored == null; i++) {
            com.evernote.note.NoteEditJobsTest.playPage(fragment.composer.webView, page, 1, query -> "{}");
            try (android.database.Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                    "SELECT notebook_guid FROM notes WHERE title=?", new String[] {"Plan"})) {
                stored = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        assertEquals("nb-work", stored);
    }

    /** The picker's stack row counts the notes of its notebooks: 3 and 2 make 5. */
    @Test
    public void thePickersStackRowCountsTheNotesOfItsNotebooks() throws Exception {
        addNotebook("nb-work", "Work", "Office");
        addNotebook("nb-plans", "Plans", "Office");
        addNotebook("nb-home", "Home", null);
        android.database.sqlite.SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.execSQL("UPDATE notebooks SET note_count=? WHERE guid=?", new Object[] {3, "nb-work"});
        db.execSQL("UPDATE notebooks SET note_count=? WHERE guid=?", new Object[] {2, "nb-plans"});
        Activity main = notesInTheShell(server);
        main.findViewById(R.id.skittle_0).performClick();
        Activity editor = Robolectric.buildActivity(com.evernote.note.composer.NewNoteActivity.class, started(main)).setup().get();
        editor.findViewById(R.id.notebook_info).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        RecyclerView list = Robolectric.buildActivity(NotebookPickerActivity.class, pick).setup().get().findViewById(R.id.list);
        PaymentJobsTest.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        android.view.View stack = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Office", ((android.widget.TextView) stack.findViewById(R.id.title)).getText().toString());
        assertEquals("5", ((android.widget.TextView) stack.findViewById(R.id.note_count)).getText().toString());
    }

    @Test
    public void tagsShowUnderTheirParentsAndByFilter() throws Exception {
        addTag("t-food", "Food", null);
        addTag("t-fruit", "Fruit", "t-food");
        addTag("t-work", "Work", null);

        TagTree tree = account.getWorkspaceProvider().getPersonalTags(1);
        assertEquals(2, tree.getCount());
        tree.expand("t-food");
        assertEquals("Fruit", tree.getItem(0).name);

        tree.applyFilter(account, "ui", false);
        assertEquals(1, tree.getCount());
        TagNode found = tree.getItem(0);
        assertEquals("t-fruit", found.guid);
        assertEquals("t-food", found.parentGuid);
    }
}

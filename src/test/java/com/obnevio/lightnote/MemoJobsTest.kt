package com.obnevio.lightnote

import com.evernote.payment.PaymentJobsTest
import android.content.Intent
import android.os.Looper
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.client.EvernoteService
import com.evernote.ui.WebActivity
import com.evernote.util.Global
import com.obnevio.calendarview.CalendarView
import com.obnevio.lightnote.activity.MemoAboutActivity
import com.obnevio.lightnote.activity.BelvoRoRenameActivity
import com.obnevio.lightnote.activity.MemoAggregateTagActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.activity.MemoJourneyActivity
import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.editor.MemoEditorComposer
import com.obnevio.lightnote.editor.MemoEditorJavaScriptBridge
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.repository.BelvoRoSyncService
import com.obnevio.lightnote.viewmodel.BelvoRoViewModel
import com.obnevio.lightnote.repository.TagRepository
import com.obnevio.lightnote.repository.db.LightNoteTagDbRepository
import com.evernote.android.ce.memo.EditorTagData
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.lightnote.paywall.LightPaywallDialogActivity
import com.obnevio.lightnote.ui.LightPaymentActivity
import com.obnevio.lightnote.ui.RecycleBinActivity
import com.obnevio.lightnote.ui.ReferenceNoteDetailActivity
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.repository.MemoJourneyRepository
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.repository.db.MemoSaver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StandInServer
import java.time.Duration
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import com.obnevio.lightnote.activity.MemoSearchActivity
import com.obnevio.lightnote.activity.MemoSettingActivity
import com.obnevio.lightnote.activity.MemoUserNameUpdateActivity
import java.util.Calendar

/** Memo jobs against the stand-in service, through the app's own screens, saver and sync. */
@RunWith(RobolectricTestRunner::class)
class MemoJobsTest {
    private lateinit var server: StandInServer
    private val app get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        signInAt(server)
    }

    @After
    fun stop() = server.stop()

    companion object {
        /**
         * Signs in at the stand-in. Each test's service has another address: the memo services made for the last one go,
         * once a memo sync that the last test left running, which makes them for the last service until this sign-in, has settled.
         */
        fun signInAt(server: StandInServer) {
            PaymentJobsTest.signIn(server)
            settleMemoSync()
            ServiceFactory.clearAll()
        }

        /** Lets the memo sync finish the pulls already started, so that none read before a change lands after it and undoes it. */
        fun settleMemoSync() {
            val thread = MemoSyncService::class.java.getDeclaredField("handlerThread").apply { isAccessible = true }
            repeat(2) {
                shadowOf(Looper.getMainLooper()).idle()
                // A sync thread that the screens stopped has quit: it has no looper left to settle.
                (thread.get(null) as android.os.HandlerThread?)?.looper?.let { shadowOf(it).idle() }
            }
        }

        /** Lays out a memo feed and opens its first card's more menu, whose rows it returns. */
        fun cardMenu(feed: RecyclerView): android.view.View {
            feed.measure(0, 0)
            feed.layout(0, 0, 1000, 2000)
            feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.iv_item_menu)!!.performClick()
            return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        }

        /** Lays the view out as a phone of 411 by 891 dp shows it (the tests' screen has a density of 1), and returns it. */
        fun layOut(view: View): View {
            val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
            view.measure(exactly(411), exactly(891))
            view.layout(0, 0, 411, 891)
            return view
        }

        /** Runs the main thread, its clock going on with the time, until the condition holds or twenty seconds have passed. */
        fun waitFor(condition: () -> Boolean) {
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                if (condition()) break
                Thread.sleep(100)
            }
        }

        /** The screen of the given class that the activity opened (others, such as the new user's nickname screen, aside). */
        fun started(from: android.app.Activity, screen: Class<*>): Intent {
            var found: Intent? = null
            waitFor {
                found = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
                found != null
            }
            return found!!
        }

        /** The new-memo screen, opened with the main screen's create button. */
        fun newMemoScreen(): ActivityController<MemoNewNoteActivity> {
            val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
            main.findViewById<View>(R.id.floating_button)!!.performClick()
            return Robolectric.buildActivity(MemoNewNoteActivity::class.java, started(main, MemoNewNoteActivity::class.java)).setup()
        }

        /** The names of the views of these ids that are laid out with no height, which a user can neither see nor tap. */
        fun unsized(root: View, vararg ids: Int) = ids.filter { (root.findViewById<View>(it)?.height ?: 0) == 0 }.map { root.resources.getResourceEntryName(it) }

        /** The texts a user sees in this view, top to bottom: those of the text views that neither they nor a parent hide. */
        fun shownTexts(view: android.view.View): List<String> = when {
            view.visibility != android.view.View.VISIBLE -> emptyList()
            view is android.widget.TextView -> listOf(view.text.toString())
            view is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    /** Runs the app's database and sync work off the main thread, where the app runs it. */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Writes a memo as the editor's save does, over the memo home screen, which it returns, and lets the memo sync upload it, waiting until it has. */
    private fun writeMemo(text: String, tags: List<EditorTagData>? = null, quoted: String? = null): MemoMainActivity {
        val activity = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        var saved = false
        MemoSaver().createMemoAsync(activity, MemoEditorContentData(content = "<en-note><p>$text</p></en-note>", snippetContent = text, tag = tags),
            System.currentTimeMillis(), false, null, quoted?.let { arrayListOf(it) }) { saved = it != null }
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (saved) break
            Thread.sleep(100)
        }
        assertTrue(saved)
        MemoSyncService.startDirtyUpload()
        val dao = Global.accountManager().account.getLightNoteDatabase().memoDao
        for (i in 0 until 50) {
            if (io { dao.getDirtyGuids() }.isEmpty()) break
            Thread.sleep(100)
        }
        return activity
    }

    /** The main screen, once the memo sync has settled and its feed lists the memos. */
    private fun mainScreen(): MemoMainActivity {
        settleMemoSync()
        val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        listedMemos(main.findViewById(R.id.rv_feeds)!!)
        // The feed, once it lists, starts a pull of its own, which would undo a change made before it ends.
        settleMemoSync()
        return main
    }

    /** The first card of the main screen's feed. */
    private fun firstCard(main: MemoMainActivity) = main.findViewById<RecyclerView>(R.id.rv_feeds)!!.findViewHolderForAdapterPosition(0)!!.itemView

    /** The rows a memo feed lists once it has loaded. */
    private fun listedMemos(feed: RecyclerView): Int {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if ((feed.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(100)
        }
        return feed.adapter!!.itemCount
    }

    /** Job 15: the main screen's feed lists the memos written before it opened, each card a row of the screen with its header to tap, a tag set apart by spaces. */
    @Test
    fun theFeedListsAWrittenMemo() {
        writeMemo("tea")
        writeMemo("<span style=\"--en-type: tag;\">#drinks</span>")
        val activity = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        val feed = activity.findViewById<RecyclerView>(R.id.rv_feeds)!!
        assertEquals(2, listedMemos(feed))
        layOut(activity.window.decorView)
        val cards = (0..1).map { feed.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf(" #drinks ", "tea"), cards.map { it.findViewById<TextView>(R.id.tv_item_note_content)!!.text.toString() })
        assertEquals(emptyList<String>(), unsized(cards[1], R.id.view_title, R.id.iv_item_menu))
    }

    /** Job 15: a memo's link whose address holds a dollar sign shows in the feed as its site. */
    @Test
    fun aLinkWithADollarSignShowsItsSite() {
        writeMemo("<a href=\"https://shop.example/?price=\$5\">deal</a>")
        val main = mainScreen()
        assertEquals("shop.example", firstCard(main).findViewById<TextView>(R.id.tv_item_note_content)!!.text.toString())
    }

    /** Job 32: the drawer's statistics each name what they count; a new user name saved on the settings' name page becomes the public profile's nickname, and the page closes. */
    @Test
    fun aNewUserNameReachesTheProfile() {
        val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        val statistics = listOf(R.id.user_count_lightnote, R.id.user_count_tagging, R.id.user_count_chart, R.id.user_count_use_day,
            R.id.user_count_current_continuity_day, R.id.user_count_current_longest_day)
        assertEquals(listOf(R.string.memo_stats_memos, R.string.tags, R.string.char_wo_spaces, R.string.memo_stats_days_used, R.string.memo_stats_days_in_a_row,
            R.string.memo_stats_most_days_in_a_row).map { main.getString(it) }, statistics.map { shownTexts(main.findViewById(it)!!).last() })
        main.findViewById<View>(R.id.iv_setting)!!.performClick()
        val settings = Robolectric.buildActivity(MemoSettingActivity::class.java, started(main, MemoSettingActivity::class.java)).setup().get()
        settings.findViewById<View>(R.id.cl_setting_name)!!.performClick()
        val page = Robolectric.buildActivity(MemoUserNameUpdateActivity::class.java, started(settings, MemoUserNameUpdateActivity::class.java)).setup().get()
        page.findViewById<EditText>(R.id.et_update_new_name)!!.setText("Ann B")
        page.findViewById<View>(R.id.btn_update_name)!!.performClick()
        waitFor { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals("Ann B", Global.accountManager().account.info().displayName)
    }

    /** Job 37: a memo written in the app reaches the service, which lists it on today's journey card. */
    @Test
    fun aWrittenMemoSyncsUp() {
        writeMemo("milk")
        val today = Calendar.getInstance()
        var cards = emptyList<com.obnevio.lightnote.bean.JourneyBean>()
        for (i in 0 until 50) {
            cards = runBlocking { MemoJourneyRepository().getDays(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1) }.data.orEmpty()
            if (cards.isNotEmpty()) break
            Thread.sleep(100)
        }
        assertEquals("milk", cards.single().journeyDetail!!.memoSummaries!!.single().summary)
    }

    /**
     * Job 23: the main screen's search, whose filters show, finds a synced memo by a word of its text and shows it; the
     * result opens, and back on the page a search that finds nothing says so.
     */
    @Test
    fun searchFindsAWrittenMemo() {
        writeMemo("apples and pears")
        val main = mainScreen()
        main.findViewById<View>(R.id.iv_search)!!.performClick()
        val screen = Robolectric.buildActivity(MemoSearchActivity::class.java, started(main, MemoSearchActivity::class.java)).setup()
        val search = screen.get()
        assertEquals(emptyList<String>(), unsized(layOut(search.window.decorView), R.id.search_tag, R.id.search_pic, R.id.search_link, R.id.search_speech))
        search.findViewById<EditText>(R.id.search)!!.apply { setText("pears") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val page = search.supportFragmentManager.findFragmentByTag("search_result_fragment")!!.requireView()
        val results = page.findViewById<RecyclerView>(R.id.rv_feeds)!!
        waitFor { results.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_item_note_content) != null }
        val card = results.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("apples and pears", card.findViewById<TextView>(R.id.tv_item_note_content)!!.text.toString().trim())
        card.findViewById<View>(R.id.view_title)!!.performClick()
        started(search, MemoImgTextNoteDetailActivity::class.java)
        screen.pause().stop().restart().resume()
        search.findViewById<EditText>(R.id.search)!!.apply { setText("kiwi") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The page hides its list once the search has answered.
        waitFor { results.visibility == View.GONE }
        assertEquals(listOf(search.getString(R.string.memo_search_empty)), shownTexts(layOut(page)))
    }

    /** Job 23: the search screen, recreated as on rotation, shows its filters again. */
    @Test
    fun searchSurvivesRecreation() {
        val main = mainScreen()
        main.findViewById<View>(R.id.iv_search)!!.performClick()
        val screen = Robolectric.buildActivity(MemoSearchActivity::class.java, started(main, MemoSearchActivity::class.java)).setup().recreate()
        assertEquals(emptyList<String>(), unsized(layOut(screen.get().window.decorView), R.id.search_tag, R.id.search_pic, R.id.search_link, R.id.search_speech))
    }

    /** Job 22: a memo deleted from its card's menu is listed in the recycle bin, opened from the drawer, whose card menu restores it to the feed. */
    @Test
    fun recycleBinRestoresAMemo() {
        writeMemo("old note")
        val main = mainScreen()
        val dao = Global.accountManager().account.getLightNoteDatabase().memoDao
        val guid = io { dao.findAllActive() }.single().memo.guid
        cardMenu(main.findViewById(R.id.rv_feeds)!!).findViewById<View>(R.id.menu_click_delete)!!.performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        waitFor { io { dao.findAllActive() }.isEmpty() }
        assertTrue(io { dao.findAllActive() }.isEmpty())
        main.findViewById<View>(R.id.view_click_note_recycle_bin)!!.performClick()
        val bin = Robolectric.buildActivity(RecycleBinActivity::class.java, started(main, RecycleBinActivity::class.java)).setup().get()
        assertEquals(1, listedMemos(bin.findViewById(R.id.rv_feeds)!!))
        settleMemoSync()
        val menu = cardMenu(bin.findViewById(R.id.rv_feeds)!!)
        assertEquals(listOf("Restore", "Delete forever"), shownTexts(menu))
        menu.findViewById<android.view.View>(R.id.menu_note_recovery)!!.performClick()
        // The main screen's feed, under the bin, lists it again.
        val feed = main.findViewById<RecyclerView>(R.id.rv_feeds)!!
        waitFor { feed.adapter!!.itemCount == 1 }
        assertEquals(1, feed.adapter!!.itemCount)
        assertEquals(guid, io { dao.findAllActive() }.single().memo.guid)
    }

    /**
     * Job 31: the quote of a feed card opens the quoted memo's page, which shows it, and under it the memos that quote it.
     * Job 21: the quoted memo deleted from its card's menu there, once confirmed, closes the page.
     */
    @Test
    fun aQuotedMemoShowsItsQuotes() {
        writeMemo("bread")
        val dao = Global.accountManager().account.getLightNoteDatabase().memoDao
        val quoted = io { dao.findAllActive() }.single().memo.guid
        writeMemo("toast", quoted = quoted)
        val main = mainScreen()
        layOut(main.window.decorView)
        val card = firstCard(main)
        assertEquals(emptyList<String>(), unsized(card, R.id.tv_quote_link))
        card.findViewById<View>(R.id.tv_quote_link)!!.performClick()
        val page = Robolectric.buildActivity(ReferenceNoteDetailActivity::class.java, started(main, ReferenceNoteDetailActivity::class.java)).setup().get()
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (page.relations.isNotEmpty()) break
            Thread.sleep(100)
        }
        // The page puts a divider row after the quoted memo.
        assertEquals(listOf("bread", "toast"), page.relations.filterIndexed { i, _ -> i != 1 }.map { it.memo.summary })
        cardMenu(page.findViewById(R.id.rv_quote_note_detail)!!).findViewById<View>(R.id.menu_click_delete)!!.performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        waitFor { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals(listOf("toast"), io { dao.findAllActive() }.map { it.memo.summary })
    }

    /** Job 24: a memo's tag path comes back from the service as tags, which rename and pin there. */
    @Test
    fun tagsComeFromMemosAndRenameAndPin() {
        writeMemo("lunch", listOf(EditorTagData("t1", "food/fruit")))
        Thread.sleep(1000)
        io { BelvoRoSyncService.syncServerTags() }
        val repository = LightNoteTagDbRepository.getInstance()!!
        val food = io { repository.getChildrenByParentId(0, 1) }.filterNotNull().single()
        val fruit = io { repository.getChildrenByParentId(food.tagId, 1) }.filterNotNull().single()
        assertEquals(listOf("food", "fruit"), listOf(food.tagName, fruit.tagName))
        assertTrue(io { TagRepository().updateTag(fruit, "", "berries") }.isSuccess())
        assertTrue(io { TagRepository().saveStickTag(fruit, true) }.isStatusSuccess())
        io { BelvoRoSyncService.syncServerTags() }
        val renamed = io { repository.getTag(fruit.tagId) }!!
        assertEquals("berries", renamed.tagName)
        assertEquals(listOf(fruit.tagId), io { repository.getAllTags() }.map { it!!.tagId })
    }

    /** Jobs 15 and 24: the drawer's tag tree shows each of the memos' tags on a row of its own, under its name. */
    @Test
    fun theDrawerShowsEachTagOnItsOwnRow() {
        writeMemo("breakfast", listOf(EditorTagData("t1", "tea"), EditorTagData("t2", "toast")))
        val tree = tagTree(2).second
        val rows = (0..1).map { tree.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("tea", "toast"), shownTexts(tree).sorted())
        assertEquals(emptyList<String>(), rows.flatMap { unsized(it, R.id.tv_tag_name) })
        assertTrue(rows[0].bottom <= rows[1].top)
    }

    /** Job 15: the drawer's tag list, folded with its toggle, opens again with one tap once the screen comes back and reloads the tags. */
    @Test
    fun aFoldedTagListOpensAgainAfterTheTagsReload() {
        writeMemo("lunch", listOf(EditorTagData("t1", "food")))
        val (main, tree) = tagTree(1)
        val toggle = main.findViewById<View>(R.id.view_click_more_tag)!!
        toggle.performClick()
        assertEquals(View.GONE, tree.visibility)
        val drawer = main.supportFragmentManager.findFragmentByTag("mUserInfoFragment")!!
        val tags = ViewModelProvider(drawer)[BelvoRoViewModel::class.java]
        val reloads = tags.tagTreeNodes.value
        // The user leaves the screen and comes back: the drawer pauses and resumes.
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED)) main.supportFragmentManager.beginTransaction().setMaxLifecycle(drawer, state).commitNow()
        waitFor { tags.tagTreeNodes.value !== reloads }
        toggle.performClick()
        assertEquals(View.VISIBLE, tree.visibility)
    }

    /** The drawer of a main screen opened over the memos' synced tags, laid out, and its tag tree once it lists this many rows. */
    private fun tagTree(rows: Int): Pair<MemoMainActivity, RecyclerView> {
        Thread.sleep(1000)
        io { BelvoRoSyncService.syncServerTags() }
        val main = mainScreen()
        val tree = main.findViewById<RecyclerView>(R.id.rv_alltaglist)!!
        val tags = ViewModelProvider(main.supportFragmentManager.findFragmentByTag("mUserInfoFragment")!!)[BelvoRoViewModel::class.java]
        val syncRunning = BelvoRoSyncService::class.java.getDeclaredField("runningFlag").apply { isAccessible = true }.get(null) as AtomicBoolean
        // The screens' tag syncs may end by reloading the tree, which folds rows expanded before it: wait for the rows, with no sync or load running on three polls in a row.
        var settled = 0
        waitFor { settled = if (tree.adapter!!.itemCount == rows && !syncRunning.get() && tags.viewModelScope.coroutineContext.job.children.none()) settled + 1 else 0; settled == 3 }
        main.findViewById<View>(R.id.iv_menu)!!.performClick()
        layOut(main.window.decorView)
        return main to tree
    }

    /** Job 24: a drawer tag's more menu shows Rename and Pin to top on rows of their own; Rename opens the rename page, which renames the tag. */
    @Test
    fun aTagIsRenamedFromItsMenu() {
        writeMemo("lunch", listOf(EditorTagData("t1", "food")))
        val (main, tree) = tagTree(1)
        tree.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_setting)!!.performClick()
        val menu = layOut(shadowOf(app).latestPopupWindow.contentView)
        assertEquals(listOf("Rename", "Pin to top"), shownTexts(menu))
        assertEquals(emptyList<String>(), unsized(menu, R.id.menu_click_rename, R.id.menu_click_top))
        menu.findViewById<View>(R.id.menu_click_rename)!!.performClick()
        val page = Robolectric.buildActivity(BelvoRoRenameActivity::class.java, started(main, BelvoRoRenameActivity::class.java)).setup().get()
        page.findViewById<EditText>(R.id.et_update_new_name)!!.setText("meals")
        page.findViewById<View>(R.id.btn_update_name)!!.performClick()
        waitFor { page.isFinishing }
        assertEquals(listOf("meals"), io { LightNoteTagDbRepository.getInstance()!!.getAllTagsSorted() }.map { it!!.tagName })
    }

    /** Job 24: a parent tag in the drawer, expanded with its arrow, shows its child tag below it; expanded again, it folds. */
    @Test
    fun anExpandedTagShowsItsChild() {
        writeMemo("harbour", listOf(EditorTagData("t1", "trip/lisbon")))
        val (main, tree) = tagTree(1)
        val arrow = { tree.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_expand)!! }
        assertEquals(emptyList<String>(), unsized(tree.getChildAt(0), R.id.iv_expand))
        arrow().performClick()
        waitFor { tree.adapter!!.itemCount == 2 }
        layOut(main.window.decorView)
        assertEquals(listOf("trip", "lisbon"), (0..1).flatMap { shownTexts(tree.findViewHolderForAdapterPosition(it)!!.itemView) })
        arrow().performClick()
        // The rows go once their fold has run.
        waitFor { layOut(main.window.decorView); tree.childCount == 1 }
        assertEquals(listOf("trip"), shownTexts(tree))
    }

    /** Jobs 24 and 25: a memo's tag, tapped in its card, opens the tag's page, which lists the tag's memos under its name. */
    @Test
    fun aTagsPageListsItsMemos() {
        val tagged = { text: String -> writeMemo("<span style=\"--en-type: tag;--en-tagId: t1\">#trip</span> $text", listOf(EditorTagData("t1", "trip"))) }
        tagged("tram")
        tagged("tiles")
        val main = tagTree(1).first
        val content = firstCard(main).findViewById<TextView>(R.id.tv_item_note_content)!!
        (content.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java).single().onClick(content) }
        val page = Robolectric.buildActivity(MemoAggregateTagActivity::class.java, started(main, MemoAggregateTagActivity::class.java)).setup().get()
        val feed = page.findViewById<RecyclerView>(R.id.rv_feeds)!!
        waitFor { (feed.adapter?.itemCount ?: 0) > 2 }
        layOut(page.window.decorView)
        assertEquals("# trip", page.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The two memos, and the list's footer, the memos on rows that show.
        assertEquals(listOf(" #trip  tiles", " #trip  tram"), (0..1).flatMap { shownTexts(feed.findViewHolderForAdapterPosition(it)!!.itemView).filter { it.contains("#") } }.sorted())
    }

    /** Job 27: the drawer's journey row opens the journey: the first load ends, the calendar marks today, and the list shows today's card with both of its memos. */
    @Test
    fun journeyShowsTodaysMemos() {
        writeMemo("bread")
        writeMemo("jam")
        val main = mainScreen()
        main.findViewById<View>(R.id.view_click_note_journey)!!.performClick()
        val journey = Robolectric.buildActivity(MemoJourneyActivity::class.java, started(main, MemoJourneyActivity::class.java)).setup().get()
        val list = journey.findViewById<RecyclerView>(R.id.rv_flow_time)!!
        val loading = R.id.kollector_global_loading_container
        waitFor { journey.findViewById<View>(loading) == null && (list.adapter?.itemCount ?: 0) > 1 }
        assertNull(journey.findViewById<View>(loading))
        val calendar = journey.findViewById<CalendarView>(R.id.calendarView)!!
        assertTrue(calendar.schemeDates[calendar.currentCalendar.toString()]!!.schemes!!.any { it.scheme == "calendarCircleBg" })
        val add = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString(), add.findViewById<TextView>(R.id.tv_memo_day)!!.text.toString())
        // Today's memo card is under the add card, scrolled to on this small screen.
        list.scrollToPosition(1)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        val day = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2 memos", day.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val memos = day.findViewById<RecyclerView>(R.id.rv_light_note)!!
        waitFor { memos.findViewHolderForAdapterPosition(0) != null }
        layOut(journey.window.decorView)
        assertEquals(listOf("bread", "jam"), (0..1).map { memos.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_content)?.text.toString() }.sorted())
    }

    /** Job 19: a synced memo opens from its feed card with its text (the sync rewrites the memo's content file), on a page that fills the screen under its back button. */
    @Test
    fun aMemoOpensOnItsDetailPage() {
        writeMemo("soup")
        val main = mainScreen()
        firstCard(main).findViewById<View>(R.id.view_title)!!.performClick()
        val page = Robolectric.buildActivity(MemoImgTextNoteDetailActivity::class.java, started(main, MemoImgTextNoteDetailActivity::class.java)).setup().get()
        // The editor's web page, which doesn't run here, reports that it is ready through the app's bridge.
        val editor = page.findViewById<MemoEditorComposer>(R.id.memo_editor)!!
        // The account's component hands the editor its editor manager.
        assertNotNull(editor.mEditorManager)
        val bridge = MemoEditorComposer::class.java.getDeclaredField("javaScriptBridge").apply { isAccessible = true }
        (bridge.get(editor) as MemoEditorJavaScriptBridge).handleJavascriptEvent("ready", "{}")
        waitFor { page.detailVm.memoRelationLiveData.value != null }
        assertEquals("<en-note><p>soup</p></en-note>", page.detailVm.memoRelationLiveData.value!!.memo.content)
        assertEquals(emptyList<String>(), unsized(layOut(page.window.decorView), R.id.fragment_container, R.id.iv_back))
    }

    /**
     * Job 33: the drawer's messages row and settings icon show; the settings show each of their rows and the sign-out
     * button, whose about row opens the about page, whose agreement row opens the terms of service in the web page.
     */
    @Test
    fun aboutOpensTheTerms() {
        val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        assertEquals(emptyList<String>(), unsized(layOut(main.findViewById(R.id.fl_user_info)!!), R.id.mine_msg_container, R.id.iv_setting))
        main.findViewById<View>(R.id.iv_setting)!!.performClick()
        val settings = Robolectric.buildActivity(MemoSettingActivity::class.java, started(main, MemoSettingActivity::class.java)).setup().get()
        assertEquals(emptyList<String>(), unsized(layOut(settings.window.decorView), R.id.cl_setting_name, R.id.cl_setting_avatar,
            R.id.cl_setting_font, R.id.cl_setting_style, R.id.cl_setting_memo_view, R.id.cl_membership, R.id.cl_setting_exchange,
            R.id.cl_setting_push_relevant, R.id.cl_setting_feedback_and_suggestions, R.id.cl_setting_user_help,
            R.id.cl_setting_user_agreement, R.id.cl_setting_privacy_agreement, R.id.cl_setting_copyright_notice,
            R.id.cl_setting_send_log, R.id.cl_setting_log_out_account, R.id.cl_setting_about, R.id.btn_setting_logout))
        assertEquals(settings.getString(R.string.en_logout), settings.findViewById<TextView>(R.id.btn_setting_logout)!!.text.toString())
        settings.findViewById<View>(R.id.cl_setting_about)!!.performClick()
        val about = Robolectric.buildActivity(MemoAboutActivity::class.java, started(settings, MemoAboutActivity::class.java)).setup().get()
        assertEquals(emptyList<String>(), unsized(layOut(about.window.decorView), R.id.cl_setting_user_agreement,
            R.id.cl_setting_privacy_agreement, R.id.cl_setting_copyright_notice))
        about.findViewById<android.view.View>(R.id.cl_setting_user_agreement)!!.performClick()
        val next = shadowOf(about).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        assertTrue(next.data.toString().endsWith("/legal/terms-of-service"))
    }

    /**
     * Job 36: a memo written past the account's memo storage is refused by the service, and the sync shows the
     * full-storage paywall over the screen in view, its title first and its upgrade before its close; the upgrade takes an
     * unpaid user to payment with the storage offer.
     * The memo settings show the space left and the total.
     */
    @Test
    fun theStoragePaywallLeadsToPayment() {
        // Room for the first memo's content file (29 bytes), not for the second's.
        server.accountForToken(Global.accountManager().account.info().authToken)!!.memoSpaceTotal = 40
        writeMemo("tea")
        val main = writeMemo("coffee")
        val paywall = Robolectric.buildActivity(LightPaywallDialogActivity::class.java, started(main, LightPaywallDialogActivity::class.java)).setup().get()
        val shown = layOut(paywall.window.decorView)
        assertEquals(listOf(R.string.light_paywall_storage_free_title, R.string.light_paywall_storage_free_desc, R.string.text_upgrade_now, R.string.maybe_later).map { app.getString(it) },
            shownTexts(shown))
        assertEquals(emptyList<String>(), unsized(shown, R.id.upgrade, R.id.extraOperate))
        paywall.findViewById<View>(R.id.upgrade)!!.performClick()
        assertEquals("storage", started(paywall, LightPaymentActivity::class.java).getStringExtra("OFFER_CODE_INTENT_EXTRA"))
        main.findViewById<View>(R.id.iv_setting)!!.performClick()
        val settings = Robolectric.buildActivity(MemoSettingActivity::class.java, started(main, MemoSettingActivity::class.java)).setup().get()
        val left = settings.findViewById<TextView>(R.id.tv_remaining_storage_space)!!
        waitFor { left.text.toString() == "11B left" }
        assertEquals(listOf("11B left", "40B"), listOf(left, settings.findViewById<TextView>(R.id.tv_storage_space_total)!!).map { it.text.toString() })
    }
}

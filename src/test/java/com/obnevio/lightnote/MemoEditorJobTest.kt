package com.obnevio.lightnote

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.ObnevioLibraryJobsTest
import com.obnevio.album.ui.AlbumActivity
import android.webkit.WebView
import com.evernote.payment.PaymentJobsTest
import com.evernote.util.Global
import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.editor.MemoEditorJavaScriptBridge
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File

/** Writing a memo (job 16), of text and a picture from the album, on the new-memo screen, playing the editor page's side of its bridge. */
@RunWith(RobolectricTestRunner::class)
class MemoEditorJobTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        MemoJobsTest.signInAt(server)
    }

    @After
    fun stop() = server.stop()

    /** Job 16: a memo typed on the new-memo screen, opened with the main screen's create button, and saved from its toolbar is kept with its text; the page has room above the toolbar's buttons. */
    @Test
    fun aMemoTypedOnTheScreenIsSaved() {
        val screen = MemoJobsTest.newMemoScreen().get()
        MemoJobsTest.layOut(screen.window.decorView)
        assertEquals(emptyList<String>(), MemoJobsTest.unsized(screen.window.decorView, R.id.iv_memo_img, R.id.iv_memo_audio, R.id.iv_memo_ocr, R.id.iv_memo_save))
        assertTrue(screen.findViewById<View>(R.id.kollector_editor)!!.measuredHeight > 0)
        val memo = save(screen, type(screen))
        assertTrue(File(MemoResourceStorage.instance.getContentFilePath(memo.memo.guid)).readText().contains("<p>eggs</p>"))
        assertTrue(screen.isFinishing)
    }

    /** Job 16: a picture chosen from the album with the toolbar's picture button is saved with the memo. */
    @Test
    fun aPictureFromTheAlbumIsSavedWithTheMemo() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ObnevioLibraryJobsTest.Photos.setUp("eggs.png")
        val screen = MemoJobsTest.newMemoScreen().get()
        val noteEditor = type(screen)
        screen.findViewById<View>(R.id.iv_memo_img)!!.performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        val album = Robolectric.buildActivity(AlbumActivity::class.java, pick.intent).setup().get()
        val grid = album.findViewById<RecyclerView>(R.id.album_recycler_view)!!
        PaymentJobsTest.waitFor { grid.adapter!!.itemCount == 2 }
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 2000)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        album.findViewById<View>(R.id.tv_confirm)!!.performClick()
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(album).resultIntent)
        val memo = save(screen, noteEditor)
        assertEquals(1, memo.resources!!.size)
        assertTrue(File(MemoResourceStorage.getResourceFilePath(memo.memo.guid, memo.resources!!.single())).length() > 0)
    }

    /** The page reports "eggs" typed, which enables the toolbar. */
    private fun type(screen: MemoNewNoteActivity): MemoEditorJavaScriptBridge {
        val page = screen.findViewById<WebView>(R.id.kollector_editor)!!
        val noteEditor = shadowOf(page).getJavascriptInterface("noteEditor") as MemoEditorJavaScriptBridge
        noteEditor.handleJavascriptEvent("ready", "{}")
        noteEditor.handleJavascriptEvent("onContentStatusChange", "{\"isEmpty\":false,\"content\":\"<en-note><p>eggs</p></en-note>\",\"snippetContent\":\"<p>eggs</p>\"}")
        shadowOf(Looper.getMainLooper()).idle()
        return noteEditor
    }

    /** Saves from the toolbar, the page answering with its memo and the pictures it was given, and returns the saved memo. */
    private fun save(screen: MemoNewNoteActivity, noteEditor: MemoEditorJavaScriptBridge): MemoRelation {
        val page = screen.findViewById<WebView>(R.id.kollector_editor)!!
        var images = "[]"
        screen.findViewById<android.view.View>(R.id.iv_memo_save)!!.performClick()
        val dao = Global.accountManager().account.getLightNoteDatabase().memoDao
        var last: String? = null
        for (i in 0 until 80) {
            shadowOf(Looper.getMainLooper()).idle()
            val script = shadowOf(page).lastEvaluatedJavascript
            if (script != null && script !== last) {
                last = script
                // The page keeps the pictures it is given, answers a content query with its memo and them, and reports each command done.
                Regex("EN\\.execCommand\\('addImages', (\\[.*?])\\)").find(script)?.let { images = it.groupValues[1] }
                Regex("noteEditor\\.sendData\\((\\d+), EN\\.queryCommandValue\\('content'").find(script)?.let {
                    noteEditor.sendData(it.groupValues[1].toInt(), "{\"content\":\"<en-note><p>eggs</p></en-note>\",\"snippetContent\":" +
                        "\"<p>eggs</p>\",\"size\":4,\"isImagesUpdated\":${images != "[]"},\"images\":$images}")
                }
                Regex("noteEditor\\.commandExecuted\\((\\d+)").find(script)?.let { noteEditor.commandExecuted(it.groupValues[1].toInt()) }
                noteEditor.ready()
            }
            // The memo's row, then its content file, are written before the screen closes.
            val saved = runBlocking(Dispatchers.IO) { dao.findAllActive() }.firstOrNull()?.memo
            if (saved != null && File(MemoResourceStorage.instance.getContentFilePath(saved.guid)).exists() && screen.isFinishing) break
            Thread.sleep(50)
        }
        return runBlocking(Dispatchers.IO) { dao.findAllActive() }.single()
    }
}

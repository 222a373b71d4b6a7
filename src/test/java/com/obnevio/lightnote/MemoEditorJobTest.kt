package com.obnevio.lightnote

import android.os.Looper
import android.webkit.WebView
import com.evernote.payment.PaymentJobsTest
import com.evernote.util.Global
import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.editor.MemoEditorJavaScriptBridge
import com.obnevio.lightnote.http.ServiceFactory
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File

/** Writing a memo (job 16) on the new-memo screen, playing the editor page's side of its bridge. */
@RunWith(RobolectricTestRunner::class)
class MemoEditorJobTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ServiceFactory.clearAll()
        PaymentJobsTest.signIn(server)
    }

    @After
    fun stop() = server.stop()

    /** Job 16: a memo typed on the new-memo screen and saved from its toolbar is kept with its text. */
    @Test
    fun aMemoTypedOnTheScreenIsSaved() {
        val screen = Robolectric.buildActivity(MemoNewNoteActivity::class.java).setup().get()
        val page = screen.findViewById<WebView>(R.id.kollector_editor)!!
        val noteEditor = shadowOf(page).getJavascriptInterface("noteEditor") as MemoEditorJavaScriptBridge
        val typed = "{\"content\":\"<en-note><p>eggs</p></en-note>\",\"snippetContent\":\"<p>eggs</p>\",\"size\":4}"
        noteEditor.handleJavascriptEvent("ready", "{}")
        noteEditor.handleJavascriptEvent("onContentStatusChange", "{\"isEmpty\":false,\"content\":\"<en-note><p>eggs</p></en-note>\",\"snippetContent\":\"<p>eggs</p>\"}")
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<android.view.View>(R.id.iv_memo_save)!!.performClick()
        val dao = Global.accountManager().account.getLightNoteDatabase().memoDao
        var last: String? = null
        for (i in 0 until 80) {
            shadowOf(Looper.getMainLooper()).idle()
            val script = shadowOf(page).lastEvaluatedJavascript
            if (script != null && script !== last) {
                last = script
                // The page answers a content query with its memo, and reports each command done.
                Regex("noteEditor\\.sendData\\((\\d+), EN\\.queryCommandValue\\('content'").find(script)
                    ?.let { noteEditor.sendData(it.groupValues[1].toInt(), typed) }
                Regex("noteEditor\\.commandExecuted\\((\\d+)").find(script)?.let { noteEditor.commandExecuted(it.groupValues[1].toInt()) }
                noteEditor.ready()
            }
            // The memo's row, then its content file, are written before the screen closes.
            val saved = runBlocking(Dispatchers.IO) { dao.findAllActive() }.firstOrNull()?.memo
            if (saved != null && File(MemoResourceStorage.instance.getContentFilePath(saved.guid)).exists() && screen.isFinishing) break
            Thread.sleep(50)
        }
        val memo = runBlocking(Dispatchers.IO) { dao.findAllActive() }.single().memo
        assertTrue(File(MemoResourceStorage.instance.getContentFilePath(memo.guid)).readText().contains("<p>eggs</p>"))
        assertTrue(screen.isFinishing)
    }
}

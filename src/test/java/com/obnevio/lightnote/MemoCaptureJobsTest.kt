package com.obnevio.lightnote

import android.Manifest
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.SurfaceView
import android.view.TextureView
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.util.Global
import com.obnevio.album.bean.AlbumFile
import android.widget.TextView
import com.obnevio.lightnote.MemoJobsTest.Companion.waitFor
import com.obnevio.lightnote.activity.MemoAggregateEntityActivity
import com.obnevio.lightnote.activity.MemoAudioNoteDetailActivity
import com.obnevio.lightnote.bean.EntityCategoryBean
import com.obnevio.lightnote.activity.MemoGalleryActivity
import com.obnevio.lightnote.activity.MemoGalleryDetailActivity
import com.obnevio.lightnote.activity.MemoJourneyActivity
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.paywall.LightPaywallDialogActivity
import com.obnevio.lightnote.repository.MemoSyncService
import com.obnevio.lightnote.repository.db.MemoSaver
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.ui.MemoMainActivity
import app.note.ServiceLevel
import com.evernote.ui.helper.URIBrokerActivity
import com.obnevio.wallet.TranscriptionHistoryActivity
import com.obnevio.wallet.TranscriptionsPaymentActivity
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import com.google.mlkit.vision.text.Text
import com.obnevio.lightnote.fragment.BaseMemoEditorFragment
import com.obnevio.lightnote.fragment.OcrResultRunnable
import com.obnevio.lightnote.util.analyzer.BaseMemoTextAnalyzer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import server.StandInServer
import java.io.File
import java.net.URLConnection
import java.time.Duration

/** Memo capture and memo screens (voice, scan, play, actions, entities, gallery) against the stand-in service. */
@RunWith(RobolectricTestRunner::class)
class MemoCaptureJobsTest {
    private lateinit var server: StandInServer
    private val fileNames = URLConnection.getFileNameMap()
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = Global.accountManager().account.getLightNoteDatabase().memoDao

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        // The device knows the recorder's files for sound, as Android does.
        URLConnection.setFileNameMap { if (it.endsWith(".amr")) "audio/amr" else fileNames.getContentTypeFor(it) }
        MemoJobsTest.signInAt(server)
    }

    @After
    fun stop() {
        URLConnection.setFileNameMap(fileNames)
        server.stop()
    }

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Writes a memo as the editor saves it, with a picture if given, and lets the memo sync upload it. */
    private fun writeMemo(text: String, picture: File? = null): String {
        val host = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        val images = picture?.let { arrayListOf(MemoImgWrapper(AlbumFile().apply { uriString = Uri.fromFile(it).toString(); path = it.path; mimeType = "image/jpeg" })) }
        var guid: String? = null
        MemoSaver().createMemoAsync(host, MemoEditorContentData(content = "<en-note><p>$text</p></en-note>", snippetContent = text),
            System.currentTimeMillis(), false, images, null) { guid = it?.memo?.guid }
        waitFor { guid != null }
        upload()
        return guid!!
    }

    private fun upload() {
        MemoSyncService.startDirtyUpload()
        waitFor { io { dao.getDirtyGuids() }.isEmpty() }
        MemoJobsTest.settleMemoSync()
    }

    /** Job 17: the record panel records from the microphone until stopped, and keeps the recording as a voice memo. */
    @Test
    @Config(shadows = [Microphone::class])
    fun aRecordingBecomesAVoiceMemo() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val editor = MemoJobsTest.newMemoScreen().get()
        editor.findViewById<View>(R.id.iv_memo_audio)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val record = editor.findViewById<View>(R.id.audio_record_button)!!
        // The button is on the screen, sized and drawn, before a user taps it.
        assertEquals(emptyList<String>(), MemoJobsTest.unsized(MemoJobsTest.layOut(editor.window.decorView), R.id.audio_record_button))
        record.draw(android.graphics.Canvas())
        // The screen's frames come with the clock, so the record button's minute-long ring doesn't run the minute out at once.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        record.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        record.performClick()
        // The memo's row is written before its recording's row, so the wait is for the recording.
        waitFor { io { dao.findAllActive() }.singleOrNull()?.resources.orEmpty().isNotEmpty() }
        val voice = io { dao.findAllActive() }.single().resources!!.single()
        assertEquals(3L, voice.duration)
        assertTrue(File(MemoResourceStorage.getResourceFilePath(voice.memoGuid, voice)).length() > 0)
    }

    /** A voice memo of four seconds, saved as the record panel saves it and synced, opened from its feed card. */
    private fun voiceMemoPage(): MemoAudioNoteDetailActivity {
        val sound = File(app.cacheDir, "voice.amr").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        io { MemoSaver.instance.saveAudioMemo(Pair(sound, 4L), System.currentTimeMillis(), false) { } }
        upload()
        val voice = io { dao.findAllActive() }.single().resources!!.single()
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(MemoResourceStorage.getResourceFilePath(voice.memoGuid, voice))),
            ShadowMediaPlayer.MediaInfo(4000, 0))
        val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        val feed = main.findViewById<RecyclerView>(R.id.rv_feeds)!!
        waitFor { (feed.adapter?.itemCount ?: 0) > 0 }
        MemoJobsTest.settleMemoSync()
        feed.measure(0, 0)
        feed.layout(0, 0, 1000, 2000)
        feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.view_memo_voice)!!.performClick()
        return Robolectric.buildActivity(MemoAudioNoteDetailActivity::class.java, MemoJobsTest.started(main, MemoAudioNoteDetailActivity::class.java)).setup().get()
    }

    /**
     * Jobs 20 and 36: a voice memo's page, opened from its feed card, plays the recording, and its transcription asks an
     * unpaid user to upgrade: the pay wall's upgrade opens the payment page and its close closes it.
     */
    @Test
    fun aVoiceMemoPlaysAndOffersTranscription() {
        val page = voiceMemoPage()
        // The play button shows from the start; the page has its player once it shows the recording's length.
        waitFor { page.findViewById<TextView>(R.id.seconds_duration)?.text.toString() == "00:04" }
        page.findViewById<View>(R.id.play_audio)!!.performClick()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.pause_audio)!!.visibility)
        page.findViewById<View>(R.id.transcribe)!!.performClick()
        val offer = shadowOf(page).nextStartedActivity
        assertEquals(LightPaywallDialogActivity::class.java.name, offer.component!!.className)
        val paywall = { Robolectric.buildActivity(LightPaywallDialogActivity::class.java, offer).setup().get().apply { MemoJobsTest.layOut(window.decorView) } }
        val closing = paywall()
        assertEquals(app.getString(R.string.light_paywall_audio_trans_title), closing.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(emptyList<String>(), MemoJobsTest.unsized(closing.window.decorView, R.id.upgrade, R.id.extraOperate))
        assertEquals(app.getString(R.string.maybe_later), closing.findViewById<TextView>(R.id.extraOperate)!!.text.toString())
        closing.findViewById<View>(R.id.extraOperate)!!.performClick()
        assertTrue(closing.isFinishing)
        val upgrading = paywall()
        assertEquals(app.getString(R.string.text_upgrade_now), upgrading.findViewById<TextView>(R.id.upgrade)!!.text.toString())
        upgrading.findViewById<View>(R.id.upgrade)!!.performClick()
        assertEquals(com.obnevio.lightnote.ui.LightPaymentActivity::class.java.name, shadowOf(upgrading).nextStartedActivity.component!!.className)
    }

    /**
     * Jobs 20 and 47: a premium account's transcription of a voice memo, tapped on the memo's page, fails here (the
     * stand-in service has no recognizer) and says so; the transcription history, reached by its link, lists the try.
     */
    @Test
    fun aFailedTranscriptionShowsInTheHistory() {
        // The test's own call makes the account premium.
        Global.accountManager().account.info().setServiceLevel(ServiceLevel.PREMIUM, true)
        val page = voiceMemoPage()
        // The page shows the recording's length once it has it.
        waitFor { page.findViewById<TextView>(R.id.seconds_duration)?.text.toString() == "00:04" }
        assertEquals("00:04", page.findViewById<TextView>(R.id.seconds_duration)!!.text.toString())
        page.findViewById<View>(R.id.transcribe)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.trans_failed) }
        assertEquals(app.getString(R.string.trans_failed), ShadowToast.getTextOfLatestToast())

        val broker = Robolectric.buildActivity(URIBrokerActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("obnevio://voice/transcriptions"))).setup().get()
        var payment: Intent? = null
        waitFor {
            payment = generateSequence { shadowOf(broker).nextStartedActivity }.firstOrNull { it.component?.className == TranscriptionsPaymentActivity::class.java.name }
            payment != null
        }
        val transcriptions = Robolectric.buildActivity(TranscriptionsPaymentActivity::class.java, payment).setup().get()
        transcriptions.findViewById<View>(R.id.transcription_history)!!.performClick()
        val history = Robolectric.buildActivity(TranscriptionHistoryActivity::class.java, shadowOf(transcriptions).nextStartedActivity).setup().get()
        history.findViewById<View>(R.id.transcription_history)!!.performClick()
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        val shown = { history.window.decorView.run { measure(exactly(1000), exactly(2000)); layout(0, 0, 1000, 2000) }; MemoJobsTest.shownTexts(history.window.decorView) }
        waitFor { shown().contains(app.getString(R.string.transcribing_failed)) }
        assertTrue(shown().toString(), shown().containsAll(listOf("0:04", app.getString(R.string.transcribing_failed))))
    }

    /** Job 18: without the camera allowed, the scan button shows the preview area and asks for the camera. */
    @Test
    fun scanningAsksForTheCamera() {
        val editor = MemoJobsTest.newMemoScreen().get()
        editor.findViewById<View>(R.id.iv_memo_ocr)!!.performClick()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.preview_container)!!.visibility)
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(editor).lastRequestedPermission.requestedPermissions.toList())
    }

    /**
     * Job 18: with the camera allowed, the scan button shows the back camera's picture with the read and cancel buttons.
     * Read lets ML Kit's recognizer take the next frame; a recognized text shows in the grid and goes into the memo.
     */
    @Test
    fun scanningReadsTextIntoTheMemo() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The device's back camera.
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadowOf(camera).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        // Its picture sizes, by the camera's own format numbers: private, YUV and JPEG.
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(0x22, Size(320, 240)).addOutputSize(0x23, Size(320, 240)).addOutputSize(0x21, Size(320, 240)).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", camera)
        val screen = MemoJobsTest.newMemoScreen()
        val editor = screen.get()
        editor.findViewById<View>(R.id.iv_memo_ocr)!!.performClick()
        val preview = editor.findViewById<ViewGroup>(R.id.preview_view)!!
        waitFor { preview.childCount > 0 }
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.preview_container)!!.visibility)
        assertTrue(preview.getChildAt(0) is TextureView || preview.getChildAt(0) is SurfaceView)
        // The read and cancel buttons show on the camera's picture, each with a word or picture.
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        val display = app.resources.displayMetrics
        val lay = { editor.window.decorView.run {
            measure(exactly(display.widthPixels), exactly(display.heightPixels)); layout(0, 0, display.widthPixels, display.heightPixels) } }
        lay()
        val read = editor.findViewById<TextView>(R.id.tv_insert_ocr_text)!!
        val cancel = editor.findViewById<android.widget.ImageView>(R.id.iv_close_ocr)!!
        assertTrue(read.isShown && read.getGlobalVisibleRect(Rect()) && read.text.isNotBlank())
        assertTrue(cancel.isShown && cancel.getGlobalVisibleRect(Rect()) && cancel.drawable != null)
        // Read lets the analyzer that the camera feeds take its next frame, which goes to ML Kit's recognizer.
        val fragment = editor.supportFragmentManager.fragments.filterIsInstance<BaseMemoEditorFragment>().single()
        val analyzer = BaseMemoEditorFragment::class.java.getDeclaredField("textAnalyzer").apply { isAccessible = true }
            .get(fragment) as BaseMemoTextAnalyzer<*>
        assertFalse(analyzer.isAcceptingFrames())
        read.performClick()
        assertTrue(analyzer.isAcceptingFrames())
        analyzer.analyze(CameraFrame())
        // ML Kit's recognizer is made, with no error for the app to log, and starts its text engine for the frame; the
        // engine is native code that this host can't run.
        waitFor { ShadowLog.getLogsForTag("DecoupledTextDelegate").isNotEmpty() }
        assertEquals("Start loading thick OCR module.", ShadowLog.getLogsForTag("DecoupledTextDelegate").first().msg)
        assertTrue(ShadowLog.getLogsForTag("LightNote").none { it.type == android.util.Log.ERROR })
        assertFalse(analyzer.isAcceptingFrames())

        // A recognized text, two blocks, as the recognizer hands it back to the screen.
        val line = { text: String -> Text.Line(text, Rect(), emptyList<Any>(), "zh", null, emptyList<Any>(), 0f, 1f) }
        val block = { text: String -> Text.TextBlock(text, Rect(), emptyList<Any>(), "zh", null, listOf(line(text))) }
        editor.runOnUiThread(OcrResultRunnable(fragment, true, Text("鸡蛋\n牛奶", listOf(block("鸡蛋"), block("牛奶")))))
        shadowOf(Looper.getMainLooper()).idle()
        lay()
        val grid = editor.findViewById<RecyclerView>(R.id.rv_ocr_text)!!
        assertTrue(editor.findViewById<View>(R.id.insert_text_container)!!.isShown)
        val cells = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.tv_result) }.filter { it.isShown }
        assertEquals(listOf("鸡", "蛋", "牛", "奶"), cells.map { it.text.toString() })
        assertTrue(cells.all { it.width > 0 && it.height in 1 until grid.height })
        // Apply sends the chosen text to the memo's page, one line a block.
        val page = editor.findViewById<android.webkit.WebView>(R.id.kollector_editor)!!
        val noteEditor = shadowOf(page).getJavascriptInterface("noteEditor") as com.obnevio.lightnote.editor.MemoEditorJavaScriptBridge
        noteEditor.handleJavascriptEvent("ready", "{}")
        editor.findViewById<View>(R.id.tv_apply_ocr_text)!!.performClick()
        val scripts = mutableListOf<String>()
        waitFor {
            shadowOf(page).lastEvaluatedJavascript?.takeIf { it !== scripts.lastOrNull() }?.let { script ->
                scripts += script
                // The page runs each command and reports it done.
                Regex("noteEditor\\.commandExecuted\\((\\d+)").find(script)?.let { noteEditor.commandExecuted(it.groupValues[1].toInt()) }
                noteEditor.ready()
            }
            scripts.any { it.contains("insertText") }
        }
        assertTrue(scripts.toString(), scripts.any { it.contains("EN.execCommand('insertText', {\"text\":\"鸡蛋\\n牛奶\"})") })
        assertEquals(View.GONE, editor.findViewById<View>(R.id.insert_text_container)!!.visibility)
        // Cancel leaves the camera for the editor.
        cancel.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, editor.findViewById<View>(R.id.preview_container)!!.visibility)
        // Leaving the screen closes the camera, which later tests don't share.
        screen.pause().stop().destroy()
    }

    /** Job 21: a feed card's more menu offers the memo's actions and deletes it, once confirmed, to the recycle bin. */
    @Test
    fun theMoreMenuDeletesAMemo() {
        val guid = writeMemo("soup")
        val feed = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_feeds)!!
        waitFor { (feed.adapter?.itemCount ?: 0) > 0 }
        // The feed's own pull finishes first, so that it can't undo the delete.
        MemoJobsTest.settleMemoSync()
        val menu = MemoJobsTest.cardMenu(feed)
        assertEquals(listOf("Edit", "Details", "Quote", "Delete"), MemoJobsTest.shownTexts(menu))
        menu.findViewById<View>(R.id.menu_click_delete)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Move this memo to the recycle bin?", "Cancel", "Delete"), MemoJobsTest.shownTexts(dialog.window!!.decorView))
        dialog.findViewById<View>(R.id.tv_dialog_confirm)!!.performClick()
        waitFor { io { dao.findDeletedMemos() }.isNotEmpty() }
        assertEquals(guid, io { dao.findDeletedMemos() }.single().memo.guid)
        assertTrue(io { dao.findAllActive() }.isEmpty())
    }

    /** Job 25: an entity's page lists the memos that name it. */
    @Test
    fun anEntityListsTheMemosNamingIt() {
        writeMemo("apples and pears")
        writeMemo("plums")
        val page = Robolectric.buildActivity(MemoAggregateEntityActivity::class.java,
            Intent().putExtra("memo_entity", EntityCategoryBean("pears", "", ""))).setup().get()
        val feed = page.findViewById<RecyclerView>(R.id.rv_feeds)!!
        waitFor { (feed.adapter?.itemCount ?: 0) > 1 }
        // The memo, and the list's footer.
        assertEquals(2, feed.adapter!!.itemCount)
        assertEquals(app.resources.getQuantityString(R.plurals.memo_count, 1, 1), page.findViewById<TextView>(R.id.tv_sub_title)!!.text.toString())
    }

    /** Job 27: a day's journey card, opened from the drawer, shows a memo's picture and a voice memo's length. */
    @Test
    fun theJourneyShowsPicturesAndRecordings() {
        writeMemo("cat", File(app.cacheDir, "cat.jpg").apply { writeBytes(ByteArray(32) { 7 }) })
        val sound = File(app.cacheDir, "voice.amr").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        io { MemoSaver.instance.saveAudioMemo(Pair(sound, 4L), System.currentTimeMillis(), false) { } }
        upload()
        val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.view_click_note_journey)!!.performClick()
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == MemoJourneyActivity::class.java.name }
        val journey = Robolectric.buildActivity(MemoJourneyActivity::class.java, opened).setup().get()
        val days = journey.findViewById<RecyclerView>(R.id.rv_flow_time)!!
        waitFor { (days.adapter?.itemCount ?: 0) > 1 }
        days.scrollToPosition(1)
        waitFor { days.findViewHolderForAdapterPosition(1) != null }
        val memos = days.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rv_light_note)!!
        waitFor { memos.findViewHolderForAdapterPosition(1) != null }
        MemoJobsTest.layOut(journey.window.decorView)
        val rows = (0..1).map { memos.findViewHolderForAdapterPosition(it)!!.itemView }
        val pictures = rows.mapNotNull { it.findViewById<RecyclerView>(R.id.rv_pic) }.single()
        assertEquals(1, pictures.adapter!!.itemCount)
        assertTrue(pictures.height > 0)
        assertEquals("4″", rows.mapNotNull { it.findViewById<TextView>(R.id.tv_audio_duration) }.single().text.toString())
    }

    /**
     * Job 26: the photo gallery, opened from the drawer under its title, says when no memo has a picture and goes back;
     * once one has, it shows the pictures of memos grouped by the month they were taken in. A picture opens in the
     * viewer, whose more menu offers the picture's memo and saving the picture; the first opens the memo.
     */
    @Test
    fun theGalleryShowsAMemosPicture() {
        val openGallery = {
            val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
            main.findViewById<View>(R.id.view_click_image_lib)!!.performClick()
            Robolectric.buildActivity(MemoGalleryActivity::class.java, MemoJobsTest.started(main, MemoGalleryActivity::class.java)).setup().get()
        }
        val empty = openGallery()
        waitFor { empty.findViewById<View>(R.id.tv_gallery_empty)!!.visibility == View.VISIBLE }
        val shown = MemoJobsTest.layOut(empty.window.decorView)
        assertEquals(listOf(R.string.memo_gallery_title, R.string.memo_gallery_empty).map { app.getString(it) }, MemoJobsTest.shownTexts(shown))
        assertEquals(emptyList<String>(), MemoJobsTest.unsized(shown, R.id.iv_back, R.id.tv_gallery_empty))
        assertEquals(app.getString(R.string.memo_review_back), empty.findViewById<View>(R.id.iv_back)!!.contentDescription)
        empty.findViewById<View>(R.id.iv_back)!!.performClick()
        assertTrue(empty.isFinishing)
        val picture = File(app.cacheDir, "cat.jpg").apply { writeBytes(ByteArray(32) { 7 }) }
        writeMemo("cat", picture)
        val gallery = openGallery()
        val months = gallery.findViewById<RecyclerView>(R.id.rv_gallery)!!
        waitFor { (months.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, months.adapter!!.itemCount)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.tv_gallery_empty)!!.visibility)
        MemoJobsTest.layOut(gallery.window.decorView)
        val pictures = months.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.grid_view)!!
        pictures.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val viewer = Robolectric.buildActivity(MemoGalleryDetailActivity::class.java, MemoJobsTest.started(gallery, MemoGalleryDetailActivity::class.java)).setup().get()
        viewer.findViewById<View>(R.id.iv_more)!!.performClick()
        val menu = MemoJobsTest.layOut(shadowOf(app).latestPopupWindow.contentView)
        assertEquals(listOf(R.string.memo_details, R.string.save).map { app.getString(it) }, MemoJobsTest.shownTexts(menu))
        assertEquals(emptyList<String>(), MemoJobsTest.unsized(menu, R.id.btn_look_memo, R.id.btn_save_pic))
        menu.findViewById<View>(R.id.btn_look_memo)!!.performClick()
        MemoJobsTest.started(viewer, com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity::class.java)
    }

    /** Job 26: Save in the picture viewer's menu keeps the picture shown among the phone's pictures, one for each picture saved. */
    @Test
    fun theViewerSavesPicturesToThePhone() {
        val picture = { name: String -> File(app.cacheDir, name).apply { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", this) } }
        writeMemo("cat", picture("cat.jpg"))
        writeMemo("dog", picture("dog.jpg"))
        val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.view_click_image_lib)!!.performClick()
        val gallery = Robolectric.buildActivity(MemoGalleryActivity::class.java, MemoJobsTest.started(main, MemoGalleryActivity::class.java)).setup().get()
        val months = gallery.findViewById<RecyclerView>(R.id.rv_gallery)!!
        waitFor { (months.adapter?.itemCount ?: 0) > 0 }
        MemoJobsTest.layOut(gallery.window.decorView)
        months.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.grid_view)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val phone = Robolectric.buildActivity(MemoGalleryDetailActivity::class.java, MemoJobsTest.started(gallery, MemoGalleryDetailActivity::class.java)).setup()
        val viewer = phone.get()
        val saved = { shadowOf(app.contentResolver).insertStatements.filter { it.uri == android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI } }
        for (page in 0..1) {
            viewer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.gallery_view_pager)!!.currentItem = page
            viewer.findViewById<View>(R.id.iv_more)!!.performClick()
            MemoJobsTest.layOut(shadowOf(app).latestPopupWindow.contentView).findViewById<View>(R.id.btn_save_pic)!!.performClick()
            waitFor { saved().size == page + 1 }
            assertEquals(app.getString(R.string.memo_gallery_saved), ShadowToast.getTextOfLatestToast())
        }
        // The phone turns after the Saves: the rebuilt viewer saves and toasts nothing more.
        val toasts = ShadowToast.shownToastCount()
        RuntimeEnvironment.setQualifiers("+land")
        phone.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, saved().size)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }
}

/** The device's microphone: once the recorder starts, the sound it hears lands in the recorder's file. */
@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    @Implementation
    override fun start() {
        super.start()
        File(outputPath).writeBytes(ByteArray(64) { it.toByte() })
    }
}

/** A frame of the camera's picture, 320 by 240 in YUV, as the camera hands it to the screen's analyzer. */
class CameraFrame : ImageProxy {
    private val picture = object : Image() {
        private val planes = arrayOf(320 * 240, 160 * 120, 160 * 120).map { size -> object : Image.Plane() {
            private val bytes = java.nio.ByteBuffer.allocateDirect(size)
            override fun getRowStride() = if (size == 320 * 240) 320 else 160
            override fun getPixelStride() = 1
            override fun getBuffer() = bytes
        } }.toTypedArray<Image.Plane>()
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = 320
        override fun getHeight() = 240
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        override fun close() {}
    }
    override fun close() {}
    override fun getCropRect() = Rect(0, 0, 320, 240)
    override fun setCropRect(rect: Rect?) {}
    override fun getFormat() = picture.format
    override fun getHeight() = picture.height
    override fun getWidth() = picture.width
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
    override fun getImage() = picture
    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle() = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = 0
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }
}

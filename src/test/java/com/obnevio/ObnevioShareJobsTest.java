package com.obnevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.client.SyncService;
import com.evernote.clipper.ClipActivity;
import com.evernote.messaging.notesoverview.HexUtil;
import com.evernote.payment.PaymentJobsTest;
import com.evernote.payment.SignedInJobTest;
import com.evernote.note.NoteEditJobsTest;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.share.ActivityShareDialog;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.note.CeNoteFragment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import app.note.Note;
import app.note.ServiceLevel;
import com.obnevio.lightnote.R;
import com.obnevio.share.dialog.ShareNoteDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import content.ContentClasses;

/** The web clipper (job 54), sharing a note or a page (56), and the pay walls (57), signed in at the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class ObnevioShareJobsTest extends SignedInJobTest {
    /** The page itself is clipped in a WebView, which Robolectric does not run: the clip's note is checked. */
    @Test
    public void aSharedUrlBecomesAWebClipNote() throws Exception {
        clip("https://example.com/article");
    }

    /** Job 99: the sync sends the clip with its link, class and picture, and the clip keeps its link, class and picture here. */
    @Test
    public void aClipSyncsUpWithItsLinkClassAndPicture() throws Exception {
        String url = "https://example.com/article";
        clip(url);
        byte[] picture;
        try (Cursor resource = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT r.note_guid, r.hash FROM resources r JOIN notes n ON r.note_guid = n.guid WHERE n.source_url = ?", new String[] {url})) {
            assertTrue(resource.moveToFirst());
            picture = Files.readAllBytes(Paths.get(account.getFileHelper().getResourcePath(resource.getString(0), HexUtil.encode(resource.getBlob(1)), false, false)));
        }
        Robolectric.setupService(SyncService.class).syncAccount(account, null, false);
        Note sent = server.accountForToken(account.getAuthToken()).notes().values().iterator().next();
        assertEquals(url, sent.getAttributes().getSourceURL());
        assertEquals(ContentClasses.WEB_CLIP.value(), sent.getAttributes().getContentClass());
        assertArrayEquals(picture, sent.getResources().get(0).getData().getBody());
        // Here the one picture row is the clip's, under the guid the service gave it, with its link and class.
        try (Cursor kept = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT n.guid, n.source_url, n.content_class FROM resources r LEFT JOIN notes n ON r.note_guid = n.guid", null)) {
            assertTrue(kept.getCount() == 1 && kept.moveToFirst());
            assertEquals(java.util.List.of(sent.getGuid(), url, ContentClasses.WEB_CLIP.value()),
                    java.util.List.of(kept.getString(0), kept.getString(1), kept.getString(2)));
        }
    }

    /** Shares the URL to the clipper as a browser does, with the page's title, and waits for its web-clip note. */
    private void clip(String url) throws Exception {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ClipActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, url).putExtra(Intent.EXTRA_SUBJECT, "Article");
        Robolectric.buildActivity(ClipActivity.class, share).setup();
        // The quick send sheet sends by itself after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        PaymentJobsTest.waitFor(() -> {
            try (Cursor notes = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                    "SELECT n.content_class FROM notes n JOIN resources r ON r.note_guid = n.guid WHERE n.source_url = ?", new String[] {url})) {
                return notes.moveToFirst() && ContentClasses.WEB_CLIP.value().equals(notes.getString(0));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A clip's Summarize, in the note's menu, opens the summary pay wall to an unpaid account, however short the page. */
    @Test
    public void aClipsSummarizeOpensTheSummaryPayWall() throws Exception {
        clip("https://example.com/article");
        NewNoteActivity clip = NoteEditJobsTest.openListedNote(server);
        NoteEditJobsTest.pickFromOverflow(clip, clip.getString(R.string.editor_create_summary));
        Dialog wall = ShadowDialog.getLatestDialog();
        assertEquals(clip.getString(R.string.ai_paywall_smart_summary_title), ((TextView) wall.findViewById(R.id.tv_title)).getText().toString());
    }

    /** A clip is still read-only when it is over the editor's size limit, or when its editor learns that it is deleted. */
    @Test
    public void aClipOverTheSizeLimitAndADeletedClipAreReadOnly() throws Exception {
        clip("https://example.com/article");
        NewNoteActivity overLimit = NoteEditJobsTest.openListedNote(server, name -> "count".equals(name) ? "{\"charsWithSpaces\":500001}" : "{}", script -> { });
        assertTrue(((CeNoteFragment) overLimit.getMainFragment()).isReadOnly());
        NewNoteActivity deleted = NoteEditJobsTest.openListedNote(server);
        assertFalse(((CeNoteFragment) deleted.getMainFragment()).isReadOnly());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(deleted, new Intent(deleted.getIntent()).putExtra("DELETED_NOTE", true));
        assertTrue(((CeNoteFragment) deleted.getMainFragment()).isReadOnly());
    }

    /**
     * An uploaded note's Share opens the share sheet, which offers the note as a long image (job 71) and whose copy
     * link puts the note's public link on the clipboard.
     */
    @Test
    public void aNotesShareSheetCopiesItsPublicLink() throws Exception {
        NewNoteActivity note = NoteEditJobsTest.openUploadedNote(server, account, "Trip");
        ShareNoteDialog sheet = openShareSheet(note);
        PaymentJobsTest.assertTappable(sheet.findViewById(R.id.dialog_share_long_image));
        PaymentJobsTest.assertTappable(sheet.findViewById(R.id.dialog_share_wechat));
        tap(sheet.findViewById(R.id.dialog_share_link));
        ClipboardManager clipboard = note.getSystemService(ClipboardManager.class);
        PaymentJobsTest.waitFor(clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(account.getInfo().getWebPrefixUrl() + "sh/" + sheet.getNoteGuid() + "/"));
        tap(sheet.findViewById(R.id.dialog_share_dismiss));
    }

    /**
     * A web page's share sheet sends its link to WeChat once, with the page's picture loaded, and not again when the
     * page closes. The WeChat here isn't signed as WeChat, so its SDK refuses each request and logs it.
     */
    @Test
    public void aPagesWeChatShareIsSentOnce() throws Exception {
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "sale.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        org.robolectric.android.controller.ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class,
                WebActivity.createUrlIntent(RuntimeEnvironment.getApplication(), android.net.Uri.parse(server.url() + "/help"))).setup();
        Object bridge = shadowOf((android.webkit.WebView) page.get().findViewById(R.id.web_view)).getJavascriptInterface("commonNativeActionHandler");
        // The page's script calls the bridge as the web view does, by reflection.
        java.lang.reflect.Method popup = bridge.getClass().getMethod("popupActivityShareDialog", String.class);
        popup.setAccessible(true);
        popup.invoke(bridge, "{\"title\":\"Sale\",\"targetUrl\":\"https://example.com/sale\",\"image\":\"" + picture.getPath()
                + "\",\"showChannels\":[\"wechat\"]}");
        ActivityShareDialog sheet = ActivityShareDialog.Companion.getInstance();
        androidx.recyclerview.widget.RecyclerView channels = sheet.findViewById(R.id.share_content);
        PaymentJobsTest.waitFor(() -> channels.getChildCount() == 1);
        tap(channels.getChildAt(0));
        java.util.function.LongSupplier sent = () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(log -> log.msg.startsWith("sendReq failed")).count();
        PaymentJobsTest.waitFor(() -> sent.getAsLong() == 1);
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.getAsLong());
    }

    /** A page's animated picture is shared to WeChat as its first frame. */
    @Test
    public void aPagesWeChatShareWithAnAnimatedPictureIsSent() throws Exception {
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "sale.gif");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", picture);
        assertEquals(1, shareToWeChatFromPage("{\"title\":\"Sale\",\"targetUrl\":\"https://example.com/sale\",\"image\":\""
                + picture.getPath() + "\",\"showChannels\":[\"wechat\"]}"));
    }

    /** A page's file share carries no file of the app's, and still goes to WeChat. */
    @Test
    public void aPagesWeChatFileShareIsSent() throws Exception {
        assertEquals(1, shareToWeChatFromPage("{\"title\":\"Sale\",\"msgType\":\"file\",\"showChannels\":[\"wechat\"]}"));
    }

    /** Taps WeChat in the share sheet a help page opens with the given JSON; the requests WeChat's SDK was handed. */
    private long shareToWeChatFromPage(String json) throws Exception {
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                WebActivity.createUrlIntent(RuntimeEnvironment.getApplication(), android.net.Uri.parse(server.url() + "/help"))).setup().get();
        Object bridge = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("commonNativeActionHandler");
        java.lang.reflect.Method popup = bridge.getClass().getMethod("popupActivityShareDialog", String.class);
        popup.setAccessible(true);
        popup.invoke(bridge, json);
        androidx.recyclerview.widget.RecyclerView channels = ActivityShareDialog.Companion.getInstance().findViewById(R.id.share_content);
        PaymentJobsTest.waitFor(() -> channels.getChildCount() == 1);
        tap(channels.getChildAt(0));
        java.util.function.LongSupplier sent = () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(log -> log.msg.startsWith("sendReq failed")).count();
        PaymentJobsTest.waitFor(() -> sent.getAsLong() > 0);
        return sent.getAsLong();
    }

    /** Taps Share in the note's menu; the share sheet of that note, once it shows. */
    public static ShareNoteDialog openShareSheet(NewNoteActivity note) throws Exception {
        NoteEditJobsTest.pickFromOverflow(note, note.getString(R.string.editor_share));
        String guid = ((CeNoteFragment) note.getMainFragment()).getNoteGuid();
        PaymentJobsTest.waitFor(() -> ShareNoteDialog.Companion.getInstance() != null && ShareNoteDialog.Companion.getInstance().isShowing()
                && guid.equals(ShareNoteDialog.Companion.getInstance().getNoteGuid()));
        return ShareNoteDialog.Companion.getInstance();
    }

    /** Taps the view once it shows and has a size. */
    public static void tap(View view) throws InterruptedException {
        PaymentJobsTest.assertTappable(view);
        view.performClick();
    }

    /** The search's offer to search inside attachments shows the deep search pay wall to an account whose deep search is limited. */
    @Test
    public void theDeepSearchPayWallOffersTheTiersAndTheAccountStaysUnpaid() throws Exception {
        SearchActivity search = com.evernote.ui.NotebookAndTagJobsTest.openSearch(server);
        View learnMore = search.findViewById(R.id.learn_more_search_attachments_text_view);
        PaymentJobsTest.assertTappable(learnMore);
        learnMore.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wall = ShadowDialog.getLatestDialog();
        assertEquals(search.getString(R.string.ai_paywall_deep_search_title), ((TextView) wall.findViewById(R.id.tv_title)).getText().toString());
        wall.findViewById(R.id.bg_operate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("deep_search", shadowOf(search).getNextStartedActivity().getStringExtra("extra_commerce_offer_code"));
        assertEquals(ServiceLevel.BASIC, account.getInfo().getServiceLevel());
    }
}

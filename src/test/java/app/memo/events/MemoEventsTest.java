/*
 * Checks that createEvent turns a page message name and its JSON body into a typed event, and
 * gives null for a name it does not know. It also checks that a content status change converts
 * into MemoEditorContentData that survives a Moshi JSON round trip.
 */
package app.memo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evernote.android.ce.memo.MemoEditorContentData;
import com.evernote.android.ce.memo.OnContentStatusChangeEvent;
import com.evernote.android.ce.memo.OnHeightChangeEvent;
import com.squareup.moshi.Moshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoEventsTest {

    /** The memo editor page's messages become events, and its content comes back as editor data. */
    @Test
    public void pageMessagesBecomeEventsAndContent() throws Exception {
        assertEquals(120, ((OnHeightChangeEvent) MemoEventFactoryKtKt.createEvent("onHeightChange", "{\"height\":120}")).getHeight());
        assertNull(MemoEventFactoryKtKt.createEvent("noSuchMessage", "{}"));

        OnContentStatusChangeEvent change = (OnContentStatusChangeEvent) MemoEventFactoryKtKt.createEvent("onContentStatusChange",
                "{\"isEmpty\":false,\"content\":\"<p>hi</p>\",\"snippetContent\":\"hi\",\"images\":[{\"id\":\"i1\",\"url\":\"file:///a.png\"}]}");
        MemoEditorContentData data = change.toEditorContentData(false);
        // 9 is the length of "<p>hi</p>", which is 9 characters and 9 UTF-8 bytes alike, so the
        // size follows the HTML content rather than the snippet "hi".
        assertEquals(9, data.getSize());
        assertTrue(data.sameContent(change));

        String json = new Moshi.Builder().build().adapter(MemoEditorContentData.class).toJson(data);
        MemoEditorContentData back = new Moshi.Builder().build().adapter(MemoEditorContentData.class).fromJson(json);
        // Equality after the round trip shows that each field the adapter writes is read back to
        // an equal value.
        assertEquals(data, back);
    }
}

/*
 * Checks that CeJavascriptEventParser writes an event's fields as a JSON message, and that
 * messageId names a message after its event class.
 */
package com.evernote.android.ce.event;

import static org.junit.Assert.assertEquals;

import com.squareup.moshi.Moshi;

import org.junit.Test;

public class CeJavascriptEventParserTest {

    @Test
    public void eventsBecomeJsonMessagesAndAreNamedByTheirClass() {
        CeJavascriptEventParser parser = new CeJavascriptEventParser(new Moshi.Builder().build());
        assertEquals("{\"templateGuid\":\"g1\",\"isTemplate\":true}", parser.toMessage(new CreateTemplateCeEvent("g1", true)));
        // With serializeNulls, the null width is written as null instead of being left out.
        assertEquals("{\"canCut\":true,\"x\":1.0,\"y\":2.0,\"width\":null}",
                new Moshi.Builder().build().adapter(NodeClickEvent.class).serializeNulls().toJson(new NodeClickEvent(true, 1.0, 2.0, null)));
        // In these two cases the class name drops its CeEvent or Event suffix and starts in lower
        // case.
        assertEquals("contentChanged", CeEventKt.messageId(ContentChangedCeEvent.class));
        assertEquals("openNodeLink", CeEventKt.messageId(OpenNodeLinkEvent.class));
    }
}

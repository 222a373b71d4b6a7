/*
 * Checks EnmlValidator on small ENML notes. validate rejects a note that holds a form, a script
 * and an id attribute. repair drops those elements and that attribute, keeps their text and the
 * style attribute, and removes a control character from a text run.
 */
package com.evernote.android.edam.note.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnmlValidatorTest {

    /**
     * The XML declaration and ENML DOCTYPE that each note starts with. The assertions use
     * endsWith, so they pin down only what repair writes from en-note on.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

    @Test
    public void forbiddenElementsAndAttributesAreDroppedKeepingTheirText() throws Exception {
        File file = File.createTempFile("note", ".enml");
        String bad = HEAD + "<en-note><div id=\"a\" style=\"x\">one&nbsp;<form>two</form><script>three</script></div></en-note>";
        Files.write(file.toPath(), bad.getBytes(StandardCharsets.UTF_8));
        assertFalse(EnmlValidator.validate(file, true));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EnmlValidator.repair(new ByteArrayInputStream(bad.getBytes(StandardCharsets.UTF_8)), out, EnmlValidator.defaultRules());
        String repaired = out.toString("UTF-8");
        // &nbsp; comes out as the U+00A0 character itself, and the text of form and script stays
        // where it was, so one, two and three run together.
        assertTrue(repaired, repaired.endsWith("<en-note><div style=\"x\">one\u00a0twothree</div></en-note>"));
        Files.write(file.toPath(), out.toByteArray());
        // The repaired bytes pass validation.
        assertTrue(EnmlValidator.validate(file, false));
        // isAllowedAttribute refuses an onClick attribute on div.
        assertEquals(false, EnmlRepairUtil.isAllowedAttribute("div", "onClick"));
    }

    @Test
    public void aControlCharacterIsDroppedFromItsTextRunKeepingTheRest() throws Exception {
        String bad = HEAD + "<en-note><div>Buy&#1; milk</div></en-note>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EnmlValidator.repair(new ByteArrayInputStream(bad.getBytes(StandardCharsets.UTF_8)), out, EnmlValidator.defaultRules());
        // &#1; refers to code point 1, which XML 1.0 does not allow. Only that character is
        // dropped, so "Buy" and " milk" join into "Buy milk".
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").endsWith("<en-note><div>Buy milk</div></en-note>"));
    }
}

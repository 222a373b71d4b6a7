/*
 * Checks that keyword extraction from ENML keeps the text of a note's elements with entities
 * decoded, and leaves out the en-media element and the content of en-crypt.
 */
package enml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
@RunWith(RobolectricTestRunner.class)
public class NoteKeywordsTest {

    @Test
    public void indexesTheNotesTextButNotItsTagsOrSecrets() throws IOException {
        String enml = "<?xml version=\"1.0\"?><en-note><div>Buy <b>milk</b> &amp; eggs</div>"
                + "<en-media hash=\"ab12\" type=\"image/png\"/><en-crypt cipher=\"AES\">c2VjcmV0</en-crypt><div>Tom&#39;s list</div></en-note>";
        String words = new BaseViewGroup().extractKeywords(new StringReader(enml)).toString();
        // Whitespace runs are collapsed first, so only the words and their order are checked, not
        // how the extractor separates them.
        assertEquals("Buy milk & eggs Tom's list", words.trim().replaceAll("\\s+", " "));
    }
}

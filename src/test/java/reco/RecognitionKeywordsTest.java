/*
 * Checks that readKeywords collects the text of the t elements of a recognition index in document
 * order, keeping each word only the first time it appears, and gives an empty result for an index
 * with no items.
 */
package reco;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class RecognitionKeywordsTest {

    @Test
    public void readsEachRecognizedWordOnce() throws IOException {
        String index = "<recoIndex docType=\"picture\"><item x=\"1\" y=\"2\" w=\"3\" h=\"4\">"
                + "<t w=\"87\">Milk</t><t w=\"40\">Mi1k</t></item>"
                + "<item x=\"5\" y=\"6\" w=\"7\" h=\"8\"><t w=\"90\">eggs</t><t w=\"12\">Milk</t></item></recoIndex>";
        // The second Milk is dropped even though it sits in another item with another w value.
        // Mi1k differs by one character, so it stays.
        assertEquals("Milk Mi1k eggs", MaterialSyncer.readKeywords(new StringReader(index)).toString());
        assertEquals("", MaterialSyncer.readKeywords(new StringReader("<recoIndex/>")).toString());
    }
}

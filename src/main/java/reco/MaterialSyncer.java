package reco;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the words recognized in an image from its recognition index: the text of each of its
 * {@code <t>} alternatives, each once, parted by spaces.
 */
public final class MaterialSyncer {
    private MaterialSyncer() {
    }

    public static StringBuilder readKeywords(Reader reader) throws IOException {
        StringBuilder words = new StringBuilder();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "t".equals(parser.getName())) {
                    String word = parser.nextText().trim();
                    if (!word.isEmpty() && (" " + words + " ").indexOf(" " + word + " ") < 0) {
                        words.append(words.length() == 0 ? "" : " ").append(word);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("recognition index unreadable", e);
        }
        return words;
    }
}

package enml;

import android.text.Html;

import java.io.IOException;
import java.io.Reader;

/**
 * The words of a note's ENML for its search index: the text between the tags, with character
 * references read, and without the encrypted parts.
 */
public class BaseViewGroup {

    public StringBuilder extractKeywords(Reader reader) throws IOException {
        String enml = ContentProcessor.readAll(reader)
                .replaceAll("(?s)<en-crypt\\b.*?</en-crypt>", " ")
                .replaceAll("(?s)<[^>]*>", " ");
        return new StringBuilder(Html.fromHtml(enml, Html.FROM_HTML_MODE_LEGACY).toString());
    }
}

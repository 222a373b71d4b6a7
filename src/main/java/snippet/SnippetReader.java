package snippet;

import android.text.Html;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the plain text at the start of a note's ENML, for a list snippet.
 */
public class SnippetReader {

    /** At most maxLength characters of text, with markup removed and white space collapsed. */
    public String extract(Reader reader, int maxLength) throws IOException {
        StringBuilder enml = new StringBuilder();
        char[] buffer = new char[1024];
        int read;
        // The markup around the text can be long, so more than maxLength characters are read.
        while (enml.length() < maxLength * 20 && (read = reader.read(buffer)) != -1) {
            enml.append(buffer, 0, read);
        }
        String body = enml.toString()
                .replaceAll("(?s)<\\?xml.*?\\?>|<!DOCTYPE[^>]*>", "")
                .replaceAll("(?i)<(br|div|p|li|en-todo)[^>]*>", " $0");
        String text = Html.fromHtml(body).toString().replaceAll("\\s+", " ").trim();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}

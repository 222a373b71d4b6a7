package enml;

import com.evernote.android.edam.HashUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits a note's ENML as it is copied from a reader to a writer: adds or re-points media, and
 * ticks, unticks or drops to-dos by their position among the note's to-dos.
 */
public class ContentProcessor {
    private static final Pattern MEDIA = Pattern.compile("<en-media\\b[^>]*>");
    private static final Pattern TODO = Pattern.compile("<en-todo\\b[^>]*?(/>|>\\s*</en-todo>)");
    private static final Pattern HASH = Pattern.compile("hash\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHECKED = Pattern.compile("\\schecked\\s*=\\s*\"[^\"]*\"");

    /** What a look at a note's content found: where it came from, for notes the editor keeps as they are. */
    public static class ContentResult {
        public Integer sourceId;
        public String sourceDescription;
    }

    /** A resource's hash and mime type, as its en-media element names it. */
    public static class ResourceMeta {
        public final byte[] hash;
        public final String mime;

        public ResourceMeta(byte[] hash, String mime) {
            this.hash = hash;
            this.mime = mime;
        }

        String tag() {
            return "<en-media hash=\"" + HashUtils.bytesToHex(hash) + "\" type=\"" + mime + "\"/>";
        }
    }

    /** The hashes of the note's media, in lower-case hex, each once, in the order they appear. */
    public List<String> extractIds(Reader in) throws IOException {
        Matcher matcher = MEDIA.matcher(readAll(in));
        Set<String> hashes = new LinkedHashSet<>();
        while (matcher.find()) {
            Matcher hash = HASH.matcher(matcher.group());
            if (hash.find()) {
                hashes.add(hash.group(1).toLowerCase());
            }
        }
        return new ArrayList<>(hashes);
    }

    /** Adds the resource in a div of its own at the end of the note. */
    public void appendResourceTo(Reader in, Writer out, ResourceMeta resource) throws IOException {
        String enml = readAll(in);
        int end = enml.lastIndexOf("</en-note>");
        if (end < 0) {
            throw new IOException("no en-note end");
        }
        out.write(enml.substring(0, end));
        out.write("<div>" + resource.tag() + "</div>");
        out.write(enml.substring(end));
    }

    /** Points every en-media of the old hash at the new resource, keeping its other attributes. */
    public void replaceResourceHash(Reader in, Writer out, String oldHashHex, ResourceMeta resource) throws IOException {
        String enml = readAll(in);
        Matcher matcher = MEDIA.matcher(enml);
        StringBuffer sb = new StringBuffer();
        String newHash = HashUtils.bytesToHex(resource.hash);
        while (matcher.find()) {
            String tag = matcher.group();
            if (tag.toLowerCase().contains("hash=\"" + oldHashHex.toLowerCase() + "\"")) {
                tag = tag.replaceAll("(?i)hash\\s*=\\s*\"[^\"]*\"", "hash=\"" + newHash + "\"");
                if (resource.mime != null) {
                    tag = tag.replaceAll("(?i)type\\s*=\\s*\"[^\"]*\"", "type=\"" + resource.mime + "\"");
                }
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        matcher.appendTail(sb);
        out.write(sb.toString());
    }

    /** Sets the to-dos at the map's positions to the map's states. */
    public void replaceChecklistItems(Map<Integer, Boolean> states, Writer out, Reader in) throws IOException {
        out.write(editTodos(readAll(in), states, null, -1));
    }

    /** Flips the to-do at the position and drops the to-dos at the positions listed as deleted. */
    public void applyComplexRichText(int checkedAtPosition, String[] deletedCheckedItems, Writer out, Reader in) throws IOException {
        Set<Integer> deleted = new HashSet<>();
        if (deletedCheckedItems != null) {
            for (String item : deletedCheckedItems) {
                deleted.add(Integer.parseInt(item.trim()));
            }
        }
        out.write(editTodos(readAll(in), null, deleted, checkedAtPosition));
    }

    private static String editTodos(String enml, Map<Integer, Boolean> states, Set<Integer> deleted, int flipAt) {
        Matcher matcher = TODO.matcher(enml);
        StringBuffer sb = new StringBuffer();
        for (int index = 0; matcher.find(); index++) {
            String tag = matcher.group();
            boolean checked = CHECKED.matcher(tag).find() && tag.toLowerCase().contains("\"true\"");
            Boolean state = states == null ? null : states.get(index);
            if (index == flipAt) {
                state = !checked;
            }
            if (deleted != null && deleted.contains(index)) {
                tag = "";
            } else if (state != null) {
                tag = "<en-todo checked=\"" + state + "\"/>";
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    static String readAll(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }
}

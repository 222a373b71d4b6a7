/*
 * Turns ENML into HTML as a converter calls startElement, text and endElement in document order.
 * Two depth counters silence output: blockedDepth for elements that HtmlFilter refuses or that
 * have malformed names, and cryptDepth for en-crypt. Each counter counts every nested start, so
 * the matching ends bring it back to zero. Attributes whose names start with "on" are dropped, as
 * are values that are javascript or vbscript URLs, and text and attribute values are escaped. The
 * hashes of en-media elements are collected in the order they are met.
 */
package render;

import com.evernote.android.edam.AttachmentIcons;

import enml.HtmlFilter;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Turns a note's ENML, element by element as a converter reads it, into HTML for a web view:
 * en-note becomes a div, en-media an image or an attachment link, en-todo a checkbox icon and
 * en-crypt a placeholder; other elements pass through without script attributes, and those that
 * HtmlFilter leaves out are dropped with their content.
 */
public class NoteRenderer {

    /**
     * Written self-closing and given no end tag.
     */
    private static final Set<String> VOID_ELEMENTS = new HashSet<>(Arrays.asList("br", "hr", "img"));
    private static final HtmlFilter FILTER = new HtmlFilter();

    protected final ResourceLookup resources;
    protected final AttachmentIconProvider attachmentIcons;
    /**
     * First-seen order, with one entry per hash, so a resource shown twice is listed once.
     */
    private final Set<String> resourceHashes = new LinkedHashSet<>();
    /**
     * Open elements inside the outermost en-crypt, counting that element itself; output resumes
     * when this is back at zero.
     */
    private int cryptDepth;
    /**
     * Checked before cryptDepth in both start and end, so the two counters unwind in the same
     * order.
     */
    private int blockedDepth;

    public NoteRenderer(ResourceLookup resources, AttachmentIconProvider attachmentIcons) {
        this.resources = resources;
        this.attachmentIcons = attachmentIcons;
    }

    public ResourceLookup getResourceLookup() {
        return resources;
    }

    /** The hashes of the resources rendered so far, in document order. */
    public Set<String> getResourceHashes() {
        return Collections.unmodifiableSet(resourceHashes);
    }

    public void startElement(Writer out, String name, Map<String, String> attrs) throws IOException {
        // Once blocked, every nested start counts, whatever its name. For example, blocked
        // <x><b></b></x> goes 1, 2, 1, 0.
        if (blockedDepth > 0 || isBlockedElement(name)) {
            blockedDepth++;
            return;
        }
        if (cryptDepth > 0 || "en-crypt".equals(name)) {
            // Only the outermost en-crypt writes the placeholder; a div inside it raises the depth
            // to 2 and writes nothing.
            if (cryptDepth++ == 0) {
                out.write("<span class=\"en-crypt\">[encrypted]</span>");
            }
            return;
        }
        switch (name) {
            case "en-note":
                out.write("<div class=\"en-note\">");
                break;
            case "en-todo":
                // No checked attribute, or any value other than "true" in any case, renders as
                // unchecked.
                String state = "true".equalsIgnoreCase(attrs.get("checked")) ? "en-todo/checked" : "en-todo/unchecked";
                out.write("<img class=\"en-todo\" src=\"" + escape(AttachmentIcons.getTypeIconUri(state)) + "\"/>");
                break;
            case "en-media":
                writeMedia(out, attrs);
                break;
            default:
                out.write('<');
                out.write(name);
                AttributeWriter writer = new AttributeWriter(out);
                for (Map.Entry<String, String> entry : attrs.entrySet()) {
                    // The key is lowercased so that onClick and ONLOAD are dropped too.
                    if (!entry.getKey().toLowerCase(Locale.ROOT).startsWith("on") && !isScriptUrl(entry.getValue())) {
                        writer.writeAttribute(entry.getKey(), entry.getValue());
                    }
                }
                out.write(VOID_ELEMENTS.contains(name) ? "/>" : ">");
        }
    }

    public void endElement(Writer out, String name) throws IOException {
        // The blocked and encrypted levels must unwind before any end tag is written, mirroring
        // startElement.
        if (blockedDepth > 0) {
            blockedDepth--;
        } else if (cryptDepth > 0) {
            cryptDepth--;
        } else if ("en-note".equals(name)) {
            out.write("</div>");
        } else if (!name.startsWith("en-") && !VOID_ELEMENTS.contains(name)) {
            out.write("</" + name + ">");
        }
    }

    public void text(Writer out, String text) throws IOException {
        if (cryptDepth == 0 && blockedDepth == 0) {
            out.write(escape(text));
        }
    }

    private void writeMedia(Writer out, Map<String, String> attrs) throws IOException {
        String hash = attrs.get("hash");
        String type = attrs.get("type");
        // A media element without a hash writes nothing and is not recorded.
        if (hash == null) {
            return;
        }
        resourceHashes.add(hash);
        // The type, when present, is the only alias passed to the lookup.
        List<String> aliases = type == null ? Collections.emptyList() : Collections.singletonList(type);
        String url = resources.getResourceUrl(hash, aliases, resources.getImageSize(hash));
        // Only types starting with image/ become inline images; a missing or other type becomes an
        // attachment link.
        if (type != null && type.startsWith("image/")) {
            out.write("<img src=\"" + escape(url) + "\"");
            writeImageResourceTagAttributes(out, hash, aliases, attrs, attrs.get("class"));
            out.write("/>");
            return;
        }
        String[] label = attachmentIcons.getDisplayNameAndDesc(type, resources.getFileName(hash), attrs.get("alt"));
        out.write("<a class=\"attachment " + resources.getAttachmentType(type) + "\" href=\"" + escape(url) + "\">");
        out.write("<img src=\"" + escape(AttachmentIcons.getTypeIconUri(type)) + "\"/>");
        out.write("<span>" + escape(label[0]) + "</span>");
        // label[0] is the name and is always written; the description is written only when a
        // second entry is present.
        if (label.length > 1) {
            out.write("<span>" + escape(label[1]) + "</span>");
        }
        out.write("</a>");
    }

    /** The attributes of an image element after its src: those of the en-media but hash and type. */
    protected void writeImageResourceTagAttributes(Writer out, String hash, List<String> mimeTypeAliases, Map<String, String> attrs, String elementClasses) throws IOException {
        AttributeWriter writer = new AttributeWriter(out);
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            String key = entry.getKey();
            if (!"hash".equals(key) && !"type".equals(key) && !key.toLowerCase(Locale.ROOT).startsWith("on")) {
                writer.writeAttribute(key, entry.getValue());
            }
        }
    }

    private static boolean isBlockedElement(String name) {
        // The filter gets the lowercased name, but the pattern checks the name as given: a letter
        // first, then letters, digits or the characters : _ . -. For example, "h1" passes, while
        // "1x" and "a b" are blocked.
        return !FILTER.accept(name.toLowerCase(Locale.ROOT)) || !name.matches("[A-Za-z][A-Za-z0-9:_.-]*");
    }

    private static boolean isScriptUrl(String value) {
        if (value == null) {
            return false;
        }
        StringBuilder compact = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Drops spaces and control characters (code 32 and below) and lowercases the rest, so
            // " Java\tScript:x" becomes "javascript:x".
            if (c > ' ') {
                compact.append(Character.toLowerCase(c));
            }
        }
        String v = compact.toString();
        return v.startsWith("javascript:") || v.startsWith("vbscript:");
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        // & is replaced first so that the entities added afterwards are not escaped again; for
        // example, "<a&b>" becomes "&lt;a&amp;b&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

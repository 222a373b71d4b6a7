package app.provider.uri;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches content URIs against registered authority and path patterns, like the platform's
 * UriMatcher. A path segment of "#" matches digits only; "*" and "$" match any one segment. The
 * children of a node are tried in the order they were added, and the first that matches wins.
 */
public class UriMatcher {
    private static final int EXACT = 0;
    private static final int NUMBER = 1;
    private static final int TEXT = 2;

    private final int code;
    private final int which;
    private final String text;
    private final List<UriMatcher> children = new ArrayList<>();
    private int matchCode;

    public UriMatcher(int code) {
        this(code, EXACT, null);
    }

    private UriMatcher(int code, int which, String text) {
        this.code = code;
        this.which = which;
        this.text = text;
        this.matchCode = code;
    }

    public void addUri(String authority, String path, int code) {
        String[] segments = path == null ? new String[0] : (path.startsWith("/") ? path.substring(1) : path).split("/");
        UriMatcher node = child(authority);
        for (String segment : segments) {
            if (!segment.isEmpty()) {
                node = node.child(segment);
            }
        }
        node.matchCode = code;
    }

    private UriMatcher child(String segment) {
        for (UriMatcher child : children) {
            if (segment.equals(child.text)) {
                return child;
            }
        }
        int kind = "#".equals(segment) ? NUMBER : ("*".equals(segment) || "$".equals(segment)) ? TEXT : EXACT;
        UriMatcher child = new UriMatcher(code, kind, segment);
        children.add(child);
        return child;
    }

    /**
     * Returns the code registered for the uri's authority and path, or the code given to the
     * constructor when none matches.
     */
    public int match(Uri uri) {
        List<String> segments = uri.getPathSegments();
        UriMatcher node = find(uri.getAuthority());
        for (int i = 0; node != null && i < segments.size(); i++) {
            node = node.find(segments.get(i));
        }
        return node == null ? code : node.matchCode;
    }

    private UriMatcher find(String segment) {
        if (segment == null) {
            return null;
        }
        for (UriMatcher child : children) {
            switch (child.which) {
                case EXACT:
                    if (child.text.equals(segment)) {
                        return child;
                    }
                    break;
                case NUMBER:
                    if (!segment.isEmpty() && segment.chars().allMatch(Character::isDigit)) {
                        return child;
                    }
                    break;
                default:
                    return child;
            }
        }
        return null;
    }
}

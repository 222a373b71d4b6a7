package space.link;

import android.net.Uri;
import android.text.TextUtils;

import com.evernote.client.Account;

import java.util.List;

/**
 * Note links. The app form is evernote:///view/{userId}/{shardId}/{noteGuid}/{noteGuid}/, with the
 * linked notebook guid as one more segment for a note of a linked notebook. The web form puts the
 * account's service URL in place of "evernote://", so in both forms segment 3 is the note guid.
 */
public final class LinkUtils {
    private static final String APP_LINK_PREFIX = "evernote:///view/";

    private LinkUtils() {
    }

    /** The data of one shared note: where its note store is and whose it is. */
    public static class SingleNoteShare {
        public final String noteGuid;
        public final String shardId;
        public final String noteStoreUrl;
        public final int userId;
        public String url;
        public String messageText;

        public SingleNoteShare(String noteGuid, String shardId, String noteStoreUrl, int userId) {
            this.noteGuid = noteGuid;
            this.shardId = shardId;
            this.noteStoreUrl = noteStoreUrl;
            this.userId = userId;
        }

        public String getGuid() {
            return noteGuid;
        }
    }

    public static boolean isAppLink(Uri uri) {
        return uri != null && uri.toString().startsWith(APP_LINK_PREFIX) && uri.getPathSegments().size() >= 4;
    }

    public static boolean isWebNoteLink(Uri uri) {
        if (uri == null || !("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 5 && "view".equals(segments.get(0));
    }

    /** Whether the text holds a link to a note, in its app or web form. */
    public static boolean containsLink(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (String word : text.toString().split("\\s+")) {
            if (word.contains("://") && isNoteLink(Uri.parse(word))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoteLink(Uri uri) {
        return isAppLink(uri) || isWebNoteLink(uri);
    }

    /** The note guid of a note link, or null for anything else. */
    public static String extractNoteGuid(Uri uri) {
        return isNoteLink(uri) ? uri.getPathSegments().get(3) : null;
    }

    /** The share that a note link names, its note store on the account's service. */
    public static SingleNoteShare parseNoteLink(Account account, Uri uri) {
        if (!isNoteLink(uri)) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        String shardId = segments.get(2);
        String noteStoreUrl = Uri.parse(account.getInfo().getServiceUrl()).buildUpon()
                .appendPath("shard").appendPath(shardId).appendPath("notestore").build().toString();
        SingleNoteShare share;
        try {
            share = new SingleNoteShare(segments.get(3), shardId, noteStoreUrl, Integer.parseInt(segments.get(1)));
        } catch (NumberFormatException e) {
            return null;
        }
        share.url = uri.toString();
        return share;
    }

    /** The app link of a note of this account; linkedNotebookGuid is null for a personal note. */
    public static Uri noteUri(Account account, String noteGuid, String linkedNotebookGuid) {
        StringBuilder link = new StringBuilder(APP_LINK_PREFIX).append(account.getUserId()).append('/')
                .append(account.getInfo().getShardId()).append('/').append(noteGuid).append('/')
                .append(noteGuid).append('/');
        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
            link.append(linkedNotebookGuid).append('/');
        }
        return Uri.parse(link.toString());
    }

    /** The web form of an app link, or null when the link is no app link or the account has no service URL. */
    public static String toWebLink(Account account, String appLink) {
        String serviceUrl = account == null ? null : account.getInfo().getServiceUrl();
        if (TextUtils.isEmpty(serviceUrl) || appLink == null || !isAppLink(Uri.parse(appLink))) {
            return null;
        }
        String base = serviceUrl.endsWith("/") ? serviceUrl.substring(0, serviceUrl.length() - 1) : serviceUrl;
        return base + appLink.substring("evernote://".length());
    }

    /** The uri as https without query and fragment, with its host in lower case. */
    public static Uri normalizeUri(Uri uri) {
        String authority = uri.getEncodedAuthority() == null ? null : uri.getEncodedAuthority().toLowerCase();
        String scheme = "http".equals(uri.getScheme()) ? "https" : uri.getScheme();
        return uri.buildUpon().scheme(scheme).encodedAuthority(authority).query(null).fragment(null).build();
    }
}

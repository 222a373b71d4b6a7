package drafts;

import android.net.Uri;

/**
 * What a composer exported: the file of the note's ENML, and the files of its handwriting layers
 * when they were exported too.
 */
public class DraftSource {
    public final Uri enmlUri;
    public final Uri yDocUri;
    public final Uri commentYDocUri;

    public DraftSource(Uri enmlUri, Uri yDocUri, Uri commentYDocUri) {
        this.enmlUri = enmlUri;
        this.yDocUri = yDocUri;
        this.commentYDocUri = commentYDocUri;
    }
}

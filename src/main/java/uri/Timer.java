package uri;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.Evernote;

import util.system.Clock;

/**
 * Writes to an account's data through the app's content provider, which keeps the account's
 * database, as the account's screens and tasks read it back.
 */
public final class Timer {
    private final ContentResolver resolver;

    private Timer(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** The account's writer; the provider's uris already name whose data they are. */
    public static Timer create(Account account, Clock clock) {
        return new Timer(Evernote.getAppContext().getContentResolver());
    }

    private ContentResolver resolver() {
        return resolver;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return resolver().insert(uri, values);
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return resolver().update(uri, values, where, whereArgs);
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        return resolver().delete(uri, where, whereArgs);
    }
}

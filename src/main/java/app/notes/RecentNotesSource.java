/*
 * Loads the account's recently viewed personal notes from the note provider and emits them as one
 * recent NoteSuggestionResult. Failures are logged rather than propagated, so exactly one result
 * is emitted whether or not the query succeeds.
 */
package app.notes;

import android.database.Cursor;

import app.notemodel.NoteItem;
import app.notemodel.NoteSuggestionResult;

import java.util.ArrayList;
import java.util.List;

import com.evernote.publicinterface.ProviderUris;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class RecentNotesSource implements ObservableOnSubscribe<NoteSuggestionResult> {
    final NoteSuggestionPresenter presenter;

    RecentNotesSource(NoteSuggestionPresenter noteSuggestionPresenter) {
        this.presenter = noteSuggestionPresenter;
    }

    @Override
    public void subscribe(ObservableEmitter<NoteSuggestionResult> emitter) throws Exception {
        List<NoteItem> tmpNotes;
        NoteSuggestionResult result = new NoteSuggestionResult();
        Cursor cursor = null;
        try {
            // Requests at most getLimit() rows (5 here) and only the guid and title columns, which
            // are the two fields copied below.
            cursor = this.presenter.accountManager.getNoteProvider().query(ProviderUris.RecentlyViewedPersonalNotesExcludeNotOwned.contentUri.buildUpon().appendQueryParameter("limit", String.valueOf(this.presenter.getLimit())).build(), new String[]{"guid", "title"}, null, null, null);
            result.recent = true;
            // A null or empty cursor leaves result.notes unset. render shows that as no notes and
            // keeps the previously cached recent list.
            if (cursor != null && cursor.getCount() > 0) {
                tmpNotes = new ArrayList();
                while (cursor.moveToNext()) {
                    NoteItem tmp = new NoteItem();
                    tmp.guid = cursor.getString(cursor.getColumnIndex("guid"));
                    tmp.title = cursor.getString(cursor.getColumnIndex("title"));
                    tmpNotes.add(tmp);
                }
                result.notes = tmpNotes;
            }
        } catch (Exception e) {
            // If the provider query itself throws, recent was never set to true, and the result
            // goes out with its constructed values.
            NoteSuggestionPresenter.LOG.logError("Get recently viewed notes get exception : " + e, null);
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor on both the success path and the failure
                // path.
                cursor.close();
            }
        }
        // Emitted after the try block, so callers receive a result even when loading failed.
        emitter.onNext(result);
    }
}

/*
 * Runs a keyword search over the account's notes for one query and emits the matching guids and
 * titles as one non-recent NoteSuggestionResult. Failures are logged and a result is still
 * emitted, so the stream gets one answer per query.
 */
package app.notes;

import app.notemodel.NoteItem;
import app.notemodel.NoteSuggestionResult;

import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class SearchNotesSource implements ObservableOnSubscribe<NoteSuggestionResult> {
    final NoteSuggestionPresenter presenter;
    final String query;

    SearchNotesSource(NoteSuggestionPresenter presenter, String query) {
        this.presenter = presenter;
        this.query = query;
    }

    @Override
    public void subscribe(ObservableEmitter<NoteSuggestionResult> emitter) throws Exception {
        List<NoteItem> tmpNotes;
        NoteSuggestionResult result = new NoteSuggestionResult();
        try {
            NoteFilter filter = new NoteFilter(this.presenter.accountManager);
            filter.setFilter(3, SearchUtil.formatQuery(this.query), null, true, false);
            // Matches come back sorted by title A to Z, and unlike the recent list no getLimit()
            // cap is applied.
            NoteListCache noteListCache = new NoteListCache(this.presenter.accountManager, 0, NoteListCache.SortOrder.BY_TITLE_AZ, filter, true);
            noteListCache.loadRange(-1);
            tmpNotes = new ArrayList();
            // Every row the cache loaded is copied into a NoteItem, keeping the cache's title
            // order.
            for (int i = 0; i < noteListCache.getCount(); i++) {
                NoteItem tmp = new NoteItem();
                tmp.guid = noteListCache.getGuid(i);
                tmp.title = noteListCache.getTitle(i);
                tmpNotes.add(tmp);
            }
            // Set only after all rows are copied, so a failure midway emits the result as
            // constructed instead of a partial list.
            result.recent = false;
            result.notes = tmpNotes;
        } catch (Exception e) {
            NoteSuggestionPresenter.LOG.logError("Search notes by keyword get exception : " + e, null);
        }
        emitter.onNext(result);
    }
}

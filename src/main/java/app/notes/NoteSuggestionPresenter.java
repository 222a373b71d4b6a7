/*
 * Drives a note suggestion list. Query text goes into a subject and is debounced. It then becomes
 * a recent-notes or keyword-search lookup, and each result is rendered into the shared Items list
 * on the main thread. A cleared query also renders the cached recent notes at once, before the
 * debounced lookup refreshes them. After each render, the view is told whether notes are shown and
 * whether a search found nothing.
 */
package app.notes;

import android.text.TextUtils;

import app.log.AppLogger;
import app.notemodel.NoteItem;
import app.notemodel.NoteSuggestionResult;
import app.noteview.NoteSuggestionView;

import com.evernote.client.Account;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.Items;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class NoteSuggestionPresenter {
    static final AppLogger LOG = AppLogger.forClass(NoteSuggestionPresenter.class);
    /**
     * Account whose note provider both lookup sources query; it is fixed when the presenter is
     * built.
     */
    Account accountManager;
    protected Items adapter = new Items();
    /**
     * Holds the last non-null recent list, so clearing the query can render it without waiting for
     * the provider.
     */
    private List<NoteItem> recentNotes = new ArrayList();
    private PublishSubject<String> querySubject = PublishSubject.create();
    protected NoteSuggestionView view;

    public NoteSuggestionPresenter(NoteSuggestionView view) {
        this.view = view;
        this.accountManager = Global.accountManager().getAccount();
        // Acts only after 500 ms with no new input, so typing "a", "ab" and "abc" in quick
        // succession looks up only "abc". An upstream error is replaced by ErrorMapper's result,
        // after which the stream completes.
        this.querySubject.debounce(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).flatMap(new QueryMapper(this), false, Integer.MAX_VALUE).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new ErrorMapper(this)).subscribe(new ResultConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    protected void render(NoteSuggestionResult data) {
        // Rebuilds the list from scratch: first a section title string resource, then the notes. A
        // null notes list adds nothing after the title.
        this.adapter.clear();
        this.adapter.add(data.recent ? R.string.task_recently_used_notes : R.string.task_notes);
        Items items = this.adapter;
        List list = data.notes == null ? new ArrayList() : data.notes;
        // Only a recent result with a real list replaces the cache, so search results and null
        // recent lists leave it untouched.
        if (data.recent && data.notes != null) {
            this.recentNotes = data.notes;
        }
        items.addAll(list);
        // the first entry is the section title
        boolean hasNote = this.adapter.size() > 1;
        // Example: a search with no matches leaves only the title, so hasNote is false and
        // noSearchResult is true. An empty recent list gives false for both.
        boolean noSearchResult = !hasNote && !data.recent;
        this.view.onNotesLoaded(hasNote, noSearchResult, data.recent);
    }

    public Items getAdapter() {
        return this.adapter;
    }

    public void onQueryChanged(String query) {
        // A cleared query renders the cached recent notes immediately rather than waiting for the
        // debounce.
        if (TextUtils.isEmpty(query)) {
            List<NoteItem> recentCache = this.recentNotes;
            NoteSuggestionResult result = new NoteSuggestionResult();
            result.recent = true;
            result.notes = recentCache;
            render(result);
        }
        // Empty queries are still pushed, so the debounced pipeline reloads recent notes from the
        // provider and renders them over the cached copy.
        this.querySubject.onNext(query);
    }

    /**
     * Caps only the recently viewed request; keyword search results are not limited by it.
     */
    protected int getLimit() {
        return 5;
    }
}

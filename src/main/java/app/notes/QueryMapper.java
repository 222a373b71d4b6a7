/*
 * Turns each debounced query string into a one-shot observable. An empty or null query loads the
 * recently viewed notes, and any other text runs a note search for exactly that text.
 */
package app.notes;

import android.text.TextUtils;

import io.reactivex.internal.operators.observable.ObservableCreate;

import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

class QueryMapper implements Function {
    final NoteSuggestionPresenter presenter;

    QueryMapper(NoteSuggestionPresenter noteSuggestionPresenter) {
        this.presenter = noteSuggestionPresenter;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        String it = (String) obj;
        if (TextUtils.isEmpty(it)) {
            return RxJavaPlugins.onAssembly(new ObservableCreate(new RecentNotesSource(presenter)));
        }
        return RxJavaPlugins.onAssembly(new ObservableCreate(new SearchNotesSource(presenter, it)));
    }
}

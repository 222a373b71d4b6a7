package app.notes;

import android.text.TextUtils;

import io.reactivex.internal.operators.observable.i_2;

import zj.j_2;

class QueryMapper implements j_2 {
    final NoteSuggestionPresenter presenter;

    QueryMapper(NoteSuggestionPresenter noteSuggestionPresenter) {
        this.presenter = noteSuggestionPresenter;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        String it = (String) obj;
        // TextUtils.isEmpty is true for null as well. So both null and an empty query load recent
        // notes, and any other text searches.
        if (TextUtils.isEmpty(it)) {
            return fk.a_2.k(new i_2(new RecentNotesSource(presenter)));
        }
        return fk.a_2.k(new i_2(new SearchNotesSource(presenter, it)));
    }
}

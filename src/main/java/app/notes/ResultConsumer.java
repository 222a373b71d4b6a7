package app.notes;

import app.notemodel.NoteSuggestionResult;

import zj.f_2;

/**
 * Passes each emitted value to the presenter's render. Any value that is not a
 * NoteSuggestionResult fails the cast.
 */
class ResultConsumer implements f_2 {
    final NoteSuggestionPresenter presenter;

    ResultConsumer(NoteSuggestionPresenter noteSuggestionPresenter) {
        this.presenter = noteSuggestionPresenter;
    }

    @Override
    public void accept(Object obj) throws Exception {
        this.presenter.render((NoteSuggestionResult) obj);
    }
}

/*
 * Hands each NoteSuggestionResult that reaches the end of the suggestion stream to the presenter's
 * render method, on the main thread.
 */
package app.notes;

import app.notemodel.NoteSuggestionResult;

import io.reactivex.functions.Consumer;

class ResultConsumer implements Consumer {
    final NoteSuggestionPresenter presenter;

    ResultConsumer(NoteSuggestionPresenter noteSuggestionPresenter) {
        this.presenter = noteSuggestionPresenter;
    }

    @Override
    public void accept(Object obj) throws Exception {
        this.presenter.render((NoteSuggestionResult) obj);
    }
}

/*
 * Maps any error from the note suggestion stream to a newly constructed NoteSuggestionResult. The
 * throwable itself is never inspected.
 */
package app.notes;

import app.notemodel.NoteSuggestionResult;

import io.reactivex.functions.Function;

class ErrorMapper implements Function {
    ErrorMapper(NoteSuggestionPresenter noteSuggestionPresenter) {
    }

    @Override
    public Object apply(Object obj) throws Exception {
        Throwable it = (Throwable) obj;
        return new NoteSuggestionResult();
    }
}

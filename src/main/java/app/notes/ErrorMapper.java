package app.notes;

import app.notemodel.NoteSuggestionResult;

import zj.j_2;

/**
 * Discards the throwable and substitutes an empty NoteSuggestionResult.
 */
class ErrorMapper implements j_2 {
    ErrorMapper(NoteSuggestionPresenter noteSuggestionPresenter) {
    }

    @Override
    public Object apply(Object obj) throws Exception {
        Throwable it = (Throwable) obj;
        return new NoteSuggestionResult();
    }
}

/*
 * Filter that passes every notebook GUID string except the one in the outer createNotebookParams.
 * A non-String element throws ClassCastException.
 */
package com.evernote.ui;
import io.reactivex.functions.Predicate;

class ExcludeCurrentPredicate implements Predicate {
    final NotebookListObserver owner;

    ExcludeCurrentPredicate(NotebookListObserver owner) {
        this.owner = owner;
    }

    @Override
    public boolean test(final Object t) throws Exception {
        return !((String) t).equals(owner.outer.createNotebookParams().notebookGuid);
    }
}

/*
 * Passes only DrawerState.OPENED values; the HomeDrawerFragment given to the constructor is not
 * kept.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class OpenedStatePredicate implements Predicate<Object> {
    OpenedStatePredicate(HomeDrawerFragment homeDrawerFragment) {
    }

    @Override
    public boolean test(Object state) throws Exception {
        return state.equals(DrawerAbstractActivity.DrawerState.OPENED);
    }
}

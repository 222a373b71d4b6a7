package com.evernote.ui;

import zj.k_2;

class OpenedStatePredicate implements k_2<Object> {
    OpenedStatePredicate(HomeDrawerFragment homeDrawerFragment) {
    }

    @Override
    public boolean test(Object state) throws Exception {
        // Lets through only states equal to DrawerState.OPENED; any other state is filtered out.
        return state.equals(DrawerAbstractActivity.DrawerState.OPENED);
    }
}

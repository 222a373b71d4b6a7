package com.evernote.sharing;

import io.reactivex.functions.Function;

/**
 * The row that the sharing screen's list shows for one of the presenter's items: the item itself,
 * which carries its row type and what the row shows. The presenter is accepted but not kept.
 */
class SharingItemMapper implements Function<NewSharingPresenter.SharingItem, NewSharingPresenter.SharingItem> {

    SharingItemMapper(NewSharingPresenter presenter) {
    }

    @Override
    public NewSharingPresenter.SharingItem apply(NewSharingPresenter.SharingItem item) {
        return item;
    }
}

package com.evernote.sharing;

import mvp.BaseView;

/**
 * The screen a {@link NewSharingPresenter} drives.
 */
public interface NewSharingView extends BaseView {
}

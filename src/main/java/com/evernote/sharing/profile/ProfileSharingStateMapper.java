package com.evernote.sharing.profile;

import app.presenter.BasePresenter;
import mvp.ProfileView;

/**
 * The second presenter of the start-sharing page: it follows the page's view between start and
 * stop, beside the note's sharing presenter.
 */
public class ProfileSharingStateMapper extends BasePresenter<ProfileView> {
}

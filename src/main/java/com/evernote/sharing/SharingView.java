package com.evernote.sharing;

import androidx.annotation.StringRes;

import java.util.List;

/**
 * The screen that shares a note or notebook with people: who has access, the recipients to add,
 * the progress and the outcome of the requests.
 */
public interface SharingView extends NewSharingView {
    void showPeopleWithAccess(List<NewSharingPresenter.SharingItem> items);

    void showRecipientArea(boolean showRecipientArea);

    void showProgressDialog();

    void hideProgressDialog();

    void showToast(@StringRes int textId);

    void showSnackbarMessage(@StringRes int textId);

    void showErrorMessage(String error);

    void composeEmail(String title, String body, boolean saveAsDraft, String mimeType);

    void showEmailResult(boolean isFailure);

    void copyLinkToClipboard(String link);

    void updatePublicLinkState(boolean hasPublicLink);

    void showPrivateLinkPermissions(@StringRes int description);

    void setDefaultPrivilege(int privilege);
}

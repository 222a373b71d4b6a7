/*
 * One click listener shared by two screens, with the action chosen by caseId: 0 for the note info
 * history control, any other value for the verify-phone screen. The target is stored as Object and
 * cast in each case. The fragment passed in must therefore match the caseId, or the click throws
 * ClassCastException.
 */
package com.evernote.ui;

import android.view.View;

import app.log.AppLogger;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.expungeuser.fragment.VerifyBindedPhoneFragment;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import versiondialog.NoteVersionDialog;

public final class FragmentClickListener implements View.OnClickListener {

    public final int caseId;
    public final Object target;

    public FragmentClickListener(EvernoteFragment evernoteFragment, int caseId) {
        this.caseId = caseId;
        this.target = evernoteFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                NoteInfoFragment noteInfoFragment = (NoteInfoFragment) this.target;
                AppLogger appLogger = NoteInfoFragment.LOG;
                // Premium or higher accounts get the full history list and the current activity
                // finishes. Other accounts get a version dialog instead.
                boolean isPremiumOrBetter = noteInfoFragment.getAccount().getAccountInfo().isPremiumOrHigher();
                appLogger.logDebug("##### initHistoryView isPremiumOrBetter = " + isPremiumOrBetter, null);
                if (isPremiumOrBetter) {
                    HistoryListActivity.start(noteInfoFragment.getHostActivity(), noteInfoFragment.noteGuid);
                    noteInfoFragment.finishActivity();
                } else {
                    new NoteVersionDialog(noteInfoFragment.getContext(), noteInfoFragment.noteGuid, noteInfoFragment.getAccount()).show();
                }
                // Tracked on both paths, with the note guid and user id packed into one extra
                // string.
                AnalyticsTracker.trackEventWithExtra("RTE", "click_noteversion", "from_notedetail", "note_id=" + noteInfoFragment.noteGuid + ",user_id=" + noteInfoFragment.getAccount().getUserId());
                return;
            default:
                VerifyBindedPhoneFragment verifyBindedPhoneFragment = (VerifyBindedPhoneFragment) this.target;
                int dialogId = VerifyBindedPhoneFragment.defaultDialogId;
                // When the fragment is detached, mActivity is null and the click does nothing.
                BetterFragmentActivity betterFragmentActivity = verifyBindedPhoneFragment.mActivity;
                if (betterFragmentActivity != null) {
                    betterFragmentActivity.finish();
                    return;
                }
                return;
        }
    }
}

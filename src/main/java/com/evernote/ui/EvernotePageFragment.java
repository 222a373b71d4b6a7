package com.evernote.ui;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * A page of a paged screen: an {@link EvernoteFragment} inside the fragment that pages it.
 */
public class EvernotePageFragment extends EvernoteFragment {
    /** The activity of the screen that the page is on. */
    protected EvernoteFragmentActivity mHostActivity;
    @Nullable
    protected EvernoteFragment mParentFragment;

    /** Ties the page to its activity and to the fragment that pages it. */
    public void attachToParent(EvernoteFragmentActivity activity, @Nullable EvernoteFragment parent) {
        mHostActivity = activity;
        mParentFragment = parent;
    }

    @Nullable
    public FragmentActivity getFragmentParentActivity() {
        return mParentFragment != null ? mParentFragment.getActivity() : getActivity();
    }

    /** Shows the spinner of the paging fragment (or of the page) while the page loads. */
    public void setProgressBarVisible(boolean visible) {
        EvernoteFragment host = mParentFragment != null ? mParentFragment : this;
        if (host.swipeRefreshLayout != null) {
            host.swipeRefreshLayout.setRefreshing(visible);
        }
    }
}

/*
 * Builds a pager with exactly one page, a NotebookListPageFragment configured from values fixed in
 * the constructor. getItem packs the page mode, view mode and hidden flag into a Bundle under keys
 * "1", "2" and "4". In mode 3 it also adds the stack name under "3".
 */
package com.evernote.ui.notebook;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.log.AppLogger;

import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;
import com.obnevio.lightnote.R;

public class NotebookPagerAdapter extends EvernoteFragmentStatePagerAdapter {
    private String allTitle;
    private int pageMode;
    private boolean showHidden;
    private String stackName;
    private int viewMode;

    static {
        new AppLogger("NotebookPagerAdapter", null);
    }

    public NotebookPagerAdapter(FragmentManager fm, NotebookFragment frag, int pageMode, String stackName, int viewMode, boolean showHidden) {
        super(fm);
        this.viewMode = viewMode;
        this.pageMode = pageMode;
        this.showHidden = showHidden;
        // Mode 3 keeps the stack name and leaves allTitle null, so getPageTitle returns null in
        // that mode. Any other mode stores the all-notebooks title instead.
        if (pageMode == 3) {
            this.stackName = stackName;
        } else {
            this.allTitle = frag.mActivity.getString(R.string.notebooks_all_caps);
        }
    }

    public NotebookListPageFragment getPageFragment(int position) {
        return (NotebookListPageFragment) getFragmentAt(position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new NotebookListPageFragment();
        Bundle args = new Bundle();
        args.putInt("1", this.pageMode);
        args.putInt("2", this.viewMode);
        args.putBoolean("4", this.showHidden);
        // Modes 1 and 2 need no extra argument. Any other mode is rejected here, when a page is
        // created, not in the constructor.
        switch (this.pageMode) {
            case 1:
            case 2:
                break;
            case 3:
                args.putString("3", this.stackName);
                break;
            default:
                throw new RuntimeException("getItem - invalid mPageMode value");
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.allTitle;
    }

    @Override
    public int getCount() {
        // With a single page, position is never consulted by getItem or getPageTitle.
        return 1;
    }
}

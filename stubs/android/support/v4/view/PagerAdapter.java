// Stand-in for the support library's PagerAdapter (android.support.v4.view), which the served
// PagerSlidingTabStrip reads: only the members it calls.
package android.support.v4.view;

public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }
}

/*
 * Keeps one boolean in a private preferences file that marks the tour as needed; updateFleState
 * and setFleNeeded set it, and showIfNeeded clears it before it starts the activity. onCreate
 * shows a pager of four WidgetFleFragment pages, each given its position in its arguments. It
 * remembers each page the adapter creates or restores, so that selecting a page can log an
 * analytics event and start that page's animation.
 */
package com.evernote.ui.widgetfle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.lightnote.R;

/**
 * The first-launch tour of the home-screen widgets: four pages, each animating when it shows. It
 * is offered once after sign-in or sign-up, when a new install or an upgrade marked it as needed.
 * The pages animate when they are swiped to.
 */
public class WidgetFleActivity extends EvernoteFragmentActivity {

    private static final String PREFS = "WidgetFle.pref";
    private static final String KEY_NEEDED = "fle_needed";
    private static final String EXTRA_FROM_LOGIN = "EXTRA_FROM_LOGIN";
    private static final int PAGE_COUNT = 4;

    /** The page title and description that the first page animates in. */
    TextView p;
    TextView q;
    /** How much the pages' art is shrunk on short screens. */
    float s = 1f;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setFleNeeded(Context context, boolean needed) {
        prefs(context).edit().putBoolean(KEY_NEEDED, needed).apply();
    }

    /** A new account (sign-up) gets the tour. */
    public static void updateFleState(Context context, boolean newAccount) {
        // An existing account leaves the flag as it was, so false never clears a tour that is
        // already marked.
        if (newAccount) {
            setFleNeeded(context, true);
        }
    }

    public static void start(Activity activity, boolean fromLogin) {
        activity.startActivity(new Intent(activity, WidgetFleActivity.class).putExtra(EXTRA_FROM_LOGIN, fromLogin));
    }

    /** Starts the tour once when it is needed. */
    public static void showIfNeeded(Activity activity, boolean fromLogin) {
        if (prefs(activity).getBoolean(KEY_NEEDED, false)) {
            // Cleared before starting, so a second call does not open the tour again until the
            // flag is set anew.
            setFleNeeded(activity, false);
            start(activity, fromLogin);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_fle_activity);
        p = findViewById(R.id.widget_fle_title);
        q = findViewById(R.id.widget_fle_description);
        // Screen height in dp, e.g. 1920px at density 3 is 640dp.
        float heightDp = getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density;
        // Below 600dp the art is scaled to 0.8, e.g. 960px at density 2 is 480dp; 640dp keeps 1.
        s = heightDp < 600 ? 0.8f : 1f;
        // Filled by both getItem and instantiateItem, because after a restore the state adapter
        // can return fragments it saved without calling getItem.
        final android.util.SparseArray<WidgetFleFragment> pages = new android.util.SparseArray<>();
        final ViewPager pager = findViewById(R.id.widget_fle_pager);
        // With this behaviour only the page on screen is resumed; the other pages stay at started.
        pager.setAdapter(new FragmentStatePagerAdapter(((FragmentActivity) this).getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                WidgetFleFragment page = new WidgetFleFragment();
                Bundle args = new Bundle();
                // The position is passed in the arguments, which the fragment keeps when it is
                // recreated.
                args.putInt("VIEW_PAGER_POSITION", position);
                page.setArguments(args);
                pages.put(position, page);
                return page;
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                pages.put(position, (WidgetFleFragment) page);
                return page;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0, so the events name pages 1 to 4.
                AnalyticsTracker.trackEvent("widget", "FLE", "widget_fle_page_" + (position + 1));
                WidgetFleFragment page = pages.get(position);
                // A page that has not been created yet, or is no longer added, is skipped rather
                // than animated.
                if (page != null && page.isAdded()) {
                    page.startAnimation();
                }
            }
        });
    }
}

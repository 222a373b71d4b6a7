/*
 * Morphs a search bar into a toolbar search action mode and back. A click sets inSearchMode and
 * starts the action mode through a weakly held callback. It then posts a step that builds an
 * overlay on the decor view with copies of the bar, its hint text and its icon, and animates them
 * toward the action bar while the content view slides up from below the anchor. handleBack and
 * closeSearch both go through exitSearchMode, which cancels running animators, clears the text,
 * shows the bar again, finishes the action mode and runs the close callback. Optional callbacks
 * and an InsetProvider let the host react to the transition and adjust it.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;

import app.log.AppLogger;

import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EditTextContainerView;
import com.obnevio.lightnote.util.DisplayUtil;
import com.evernote.util.KeyboardUtil;
import androidx.core.view.ViewCompat;

import animation.AnimatorEndListener;
import animation.CubicBezierInterpolator;
import animation.ViewSnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchModeHelper implements View.OnClickListener {

  protected static final AppLogger log = new AppLogger(SearchModeHelper.class.getSimpleName(), null);

  /**
   * Easing curve applied to every animator in the open animation set.
   */
  public static final CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.64f, 0.2f, 0.16f, 0.88f);

  protected Activity activity;
  private EvernoteFragment fragment;
  protected CharSequence hintText;
  /**
   * Made visible by SearchAnimatorListener once the open animation passes 99% while search mode is
   * still on.
   */
  protected EditTextContainerView searchContainer;
  /**
   * Its on-screen x position is where the hint snapshot slides to during opening, and
   * exitSearchMode clears its text.
   */
  protected EditText searchEditText;
  protected View contentView;
  protected ActionMode actionMode;
  protected ActionMode.Callback actionModeCallback;
  /**
   * Created lazily on the decor view and reused, then removed and nulled 250 ms after the open
   * animation ends.
   */
  protected AbsoluteLayout overlayLayout;
  protected TextWatcher textWatcher;
  /**
   * Created on the constructing thread, which therefore needs a Looper;
   * removeCallbacksAndMessages(null) on it drops every pending post, including an overlay removal.
   */
  protected Handler handler;

  /**
   * Holds the animator set and its ValueAnimator so exitSearchMode can cancel them; null when
   * nothing is running.
   */
  protected List<Animator> runningAnimators;

  private Runnable animationEndCallback;
  private Runnable closeCallback;
  private boolean inSearchMode;

  private View searchBar;
  private View anchorView;

  private WindowManager windowManager;
  /**
   * statusBarHeight stays 0 when the system dimension is not found.
   */
  private int statusBarHeight, actionBarHeight;

  /**
   * Supplies extra offsets for the content slide; with no provider both insets count as 0.
   */
  InsetProvider offsetProvider;

  public interface InsetProvider {
    int getTopInset();
    int getBottomInset();
  }
  
  /**
   * searchButton is stored as searchBar; its parent view is hidden while search mode is shown.
   */
  public SearchModeHelper(Activity activity, EvernoteFragment fragment, CharSequence hintText, TextWatcher textWatcher, View anchorView, View searchButton, View contentView) {
    this.activity = activity;
    this.fragment = fragment;
    this.hintText = hintText;
    this.textWatcher = textWatcher;
    this.handler = new Handler();

    Resources resources = activity.getResources();
    // get the status bar height
    int statusBarHeightResourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    // getIdentifier returns 0 for a missing resource, so target positions then ignore the status
    // bar.
    if (statusBarHeightResourceId > 0)
      statusBarHeight = resources.getDimensionPixelSize(statusBarHeightResourceId);

    // The appcompat default action bar height is the target height of the morphed bar and the top
    // of the content's slide.
    actionBarHeight = resources.getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    this.windowManager = DisplayUtil.getWindowManager(this.activity);

    this.anchorView = anchorView;
    this.searchBar = searchButton;
    this.contentView = contentView;
  }

  /**
   * Returns true when back was consumed by leaving search mode, so the caller should not handle it
   * further.
   */
  public boolean handleBack() {
    if (inSearchMode) {
      inSearchMode = false;
      exitSearchMode(false);
      return true;
    }
    return false;
  }

  public boolean isSearchMode() {
    return inSearchMode;
  }

  public void setActionModeCallback(ActionMode.Callback actionModeCallback) {
    this.actionModeCallback = actionModeCallback;
  }

  public void setAnimationEndCallback(Runnable animationEndCallback) {
    this.animationEndCallback = animationEndCallback;
  }

  public void setCloseCallback(Runnable closeCallback) {
    this.closeCallback = closeCallback;
  }

  /**
   * Sets only the flag; it neither starts nor reverses any animation.
   */
  public void setSearchMode(boolean mode) {
    this.inSearchMode = mode;
  }

  @Override
  public void onClick(View view) {
    if (inSearchMode) {
      log.logInfo("Already in search mode", null);
      return;
    }

    // The flag is set before anything else so repeated taps during the animation are ignored by
    // the guard above.
    inSearchMode = true;

    final int[] l1Location = new int[2];
    final int[] l2Location = new int[2];
    startSearch(null);    // pass null for initial text

    // The geometry work is posted, so it runs only after this click handler and startSearch have
    // returned.
    handler.post(new Runnable() {
      @Override
      public void run() {

        if (activity.isFinishing())
          return;
        
        // The overlay is added to the decor view once and reused. The end listener removes it 250
        // ms after the animation and sets it to null; a removal still pending is dropped here.
        handler.removeCallbacksAndMessages(null);
        if (overlayLayout == null) {
          View view = activity.getWindow().getDecorView();
          // Without a decor view the action mode stays open but no transition is animated.
          if (view == null) {
            log.logWarn("couldn't find decor view, so just starting the search mode", null);
            return;
          }

          overlayLayout = new AbsoluteLayout(activity);
          ViewGroup decorView = (ViewGroup) view;
          decorView.addView(overlayLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        View copy = new View(activity);
        ViewCompat.setBackground(copy, searchBar.getBackground());

        // original location and the size of the search bar
        searchBar.getLocationOnScreen(l1Location);
        int[] s1 = new int[2];
        s1[0] = searchBar.getWidth();
        s1[1] = searchBar.getHeight();

        // window size and the height of the action bar
        int[] s2 = new int[2];
        s2[0] = windowManager.getDefaultDisplay().getWidth();
        s2[1] = actionBarHeight;

        // Centres the bar horizontally in the window and vertically in the action bar below the
        // status bar. With a window width of 1080, a bar of 900x120, an action bar height of 168
        // and a status bar of 72, this gives x = 90 and y = 24 + 72 = 96.
        l2Location[0] = (s2[0] - s1[0]) / 2;
        l2Location[1] = (s2[1] - s1[1]) / 2 + statusBarHeight;
        overlayLayout.addView(copy, new AbsoluteLayout.LayoutParams(searchBar.getWidth(), searchBar.getHeight(), l1Location[0], l1Location[1]));

        ObjectAnimator barAnimator = ObjectAnimator.ofPropertyValuesHolder(
            copy,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, l2Location[0] - l1Location[0]),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, l2Location[1] - l1Location[1]),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1, (s1[0] + (s2[0] - s1[0])) / (float) s1[0]),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, (s1[1] + (s2[1] - s1[1])) / (float) s1[1])
        );

        ImageView imageView = ViewSnapshot.snapshot(searchBar.findViewById(com.obnevio.lightnote.R.id.search_icon));
        int[] imgSize = new int[2];
        imgSize[0] = searchBar.findViewById(com.obnevio.lightnote.R.id.search_icon).getWidth();
        imgSize[1] = searchBar.findViewById(com.obnevio.lightnote.R.id.search_icon).getHeight();
        searchBar.findViewById(com.obnevio.lightnote.R.id.search_icon).setVisibility(View.INVISIBLE);

        int[] editTextLocation = new int[2];
        searchEditText.getLocationOnScreen(editTextLocation);
        // l2Location is reused for the hint: it keeps the same vertical target, but its x becomes
        // the edit text's left edge so the hint lands where typed text starts.
        l2Location[0] = editTextLocation[0];
        l2Location[1] = (s2[1] - s1[1]) / 2 + statusBarHeight;

        TextView textView = searchBar.findViewById(com.obnevio.lightnote.R.id.search_hint);
        int[] textViewLocation = new int[2];
        textView.getLocationOnScreen(textViewLocation);

        ImageView imageView2 = ViewSnapshot.snapshot(textView);
        // The hint snapshot is placed at its own x but at the bar's top and height, so its
        // vertical move matches the bar copy.
        overlayLayout.addView(imageView2, new AbsoluteLayout.LayoutParams(textView.getWidth(), searchBar.getHeight(), textViewLocation[0], l1Location[1]));
        ObjectAnimator textAnimator = ObjectAnimator.ofPropertyValuesHolder(
            imageView2,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, l2Location[0] - textViewLocation[0]),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, l2Location[1] - l1Location[1])
        );

        int[] imgLoc1 = new int[2];
        int[] imgLoc2 = new int[2];
        searchBar.findViewById(com.obnevio.lightnote.R.id.search_icon).getLocationOnScreen(imgLoc1);
        // The icon keeps its offset inside the bar and moves by the bar's centring offset. An icon
        // 30 px into a bar at x = 0 ends at 90 + 30 = 120 while fading to alpha 0.
        imgLoc2[0] = (s2[0] - s1[0]) / 2 + imgLoc1[0] - l1Location[0];
        imgLoc2[1] = (s2[1] - s1[1]) / 2 + imgLoc1[1] - l1Location[1] + statusBarHeight;
        overlayLayout.addView(imageView, new AbsoluteLayout.LayoutParams(imgSize[0], imgSize[1], imgLoc1[0], imgLoc1[1]));
        ObjectAnimator imgAnimator = ObjectAnimator.ofPropertyValuesHolder(
            imageView,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, imgLoc2[0] - imgLoc1[0]),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, imgLoc2[1] - imgLoc1[1]),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));

        imageView2.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        int[] parentLocation = new int[2];

        int[] l1 = new int[2];
        int[] l2 = new int[2];
        anchorView.getLocationOnScreen(l1);
        contentView.getLocationOnScreen(l2);

        ((View) contentView.getParent()).getLocationOnScreen(parentLocation);
        searchBar.findViewById(com.obnevio.lightnote.R.id.search_icon).setVisibility(View.VISIBLE);

        // y1 and y2 are the anchor's top and bottom measured from the content view's top on
        // screen.
        int y1 = l1[1] - l2[1];
        int y2 = y1 + anchorView.getHeight();

        ((View)searchBar.getParent()).setVisibility(View.GONE);

        // A bottom inset pushes the slide's start lower, and a top inset lowers where it ends.
        int bottomInset = offsetProvider == null ? 0 : offsetProvider.getBottomInset();
        int topInset = offsetProvider == null ? 0 : offsetProvider.getTopInset();

        // content starts below the anchor and moves up under the action bar
        int startY = y2 + bottomInset;
        int endY = actionBarHeight - parentLocation[1] + topInset;

        contentView.setTranslationY(startY);
        contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, startY, endY);
        contentAnimator.addListener(new AnimatorEndListener() {
          @Override
          public void onAnimationEnd(Animator animator) {
            // After the slide, a 0-to-0 animator resets translationY to 0 and the hardware layer
            // is dropped, so the content returns to its laid-out position.
            contentAnimator.cancel();
            ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, 0).start();
            contentView.clearAnimation();
            contentView.invalidate();
            contentView.setLayerType(View.LAYER_TYPE_NONE, null);
            contentView.requestLayout();
          }
        });
        contentAnimator.setDuration(350);

        // Carries no property of its own; it drives SearchAnimatorListener's update callback that
        // reveals the search container near the end.
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(barAnimator, textAnimator, imgAnimator, contentAnimator, va);
        set.setInterpolator(interpolator);

        SearchAnimatorListener searchAnimatorListener = new SearchAnimatorListener(overlayLayout, animationEndCallback);
        va.addUpdateListener(searchAnimatorListener);
        set.addListener(searchAnimatorListener);

        set.setDuration(350);
        // Only the set and the ValueAnimator are tracked; cancelling the set also stops the
        // animators it plays.
        runningAnimators = new ArrayList<>();
        runningAnimators.add(set);
        runningAnimators.add(va);
        set.start();
        
        // Tablet full screen is switched on only when it is not already on; exitSearchMode
        // switches it off again.
        if (activity instanceof TabletMainActivity && !((TabletMainActivity)activity).isFullScreenMode()) {
          ((TabletMainActivity) activity).setFragmentFullScreen(fragment, true);
        }

        // Both open callbacks run right after the animation starts, and neither waits for it to
        // finish.
        if (openStartCallback != null)
          openStartCallback.run();

        if (openEndCallback != null)
          openEndCallback.run();
      }
    });

  }

  /**
   * Only a close-button exit hides the keyboard; a back exit passes false.
   */
  private void exitSearchMode(boolean fromCloseButton) {
    inSearchMode = false;

    if (runningAnimators != null) {
      for (Animator animator : runningAnimators) {
        // Cancelling the set also fires its end listener, which schedules the overlay removal.
        animator.cancel();
      }
      runningAnimators = null;
    }

    if (searchEditText != null) {
      if (fromCloseButton)
        KeyboardUtil.hideKeyboard(activity, searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

      searchEditText.setText(null);
    }

    ((View)searchBar.getParent()).setVisibility(View.VISIBLE);

    if (actionMode != null) {
      actionMode.finish();
      actionMode = null;
    }

    // Leaves full screen only if the tablet activity is currently in it.
    if (activity instanceof TabletMainActivity && ((TabletMainActivity) activity).isFullScreenMode())
      ((TabletMainActivity) activity).setFragmentFullScreen(fragment, false);

    if (closeCallback != null)
      closeCallback.run();

    // Runs after inSearchMode is cleared so the fragment sees search mode as ended; startSearch
    // makes the same call when opening.
    fragment.updateSearchState();
  }

  private Runnable openStartCallback;
  private Runnable openEndCallback;

  public void setOffsetProvider(InsetProvider provider) {
    this.offsetProvider = provider;
  }

  public void setOpenStartCallback(Runnable openStartCallback) {
    this.openStartCallback = openStartCallback;
  }

  public void setOpenEndCallback(Runnable openEndCallback) {
    this.openEndCallback = openEndCallback;
  }

  /**
   * initialText goes to SearchActionModeCallback; onClick passes null. The callback is held only
   * through WeakActionModeCallback.
   */
  public void startSearch(String initialText) {
    fragment.updateSearchState();
    ViewGroup controlledView = fragment.getToolbar();
    SearchActionModeCallback callback = new SearchActionModeCallback(this, initialText);
    controlledView.startActionMode(new WeakActionModeCallback(callback));
  }

  /**
   * Forwards each action mode call to the wrapped callback while it is still reachable. Once it is
   * collected, create, prepare and item clicks return false and destroy does nothing; a false from
   * onCreateActionMode means the action mode is not started.
   */
  public static class WeakActionModeCallback implements ActionMode.Callback {

    private WeakReference<ActionMode.Callback> callbackRef;

    public WeakActionModeCallback(ActionMode.Callback callback) {
      this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      ActionMode.Callback callback = callbackRef.get();
      if (callback != null) {
        return callback.onActionItemClicked(mode, item);
      }

      return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      ActionMode.Callback callback = callbackRef.get();
      if (callback != null) {
        return callback.onCreateActionMode(mode, menu);
      }

      return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      ActionMode.Callback callback = callbackRef.get();
      if (callback != null) {
        callback.onDestroyActionMode(mode);
      }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      ActionMode.Callback callback = callbackRef.get();
      if (callback != null) {
        return callback.onPrepareActionMode(mode, menu);
      }

      return false;
    }
  }

  public void closeSearch() {
    exitSearchMode(true);
  }

  /**
   * Ends the open animation. It runs the end callback and schedules the overlay removal, and its
   * update listener reveals the search container once.
   */
  private class SearchAnimatorListener extends AnimatorEndListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Ensures the search container is made visible only once per animation.
     */
    boolean visibilityApplied;
    Runnable endCallback;

    public SearchAnimatorListener(View menuView, Runnable endCallback) {
      this.endCallback = endCallback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      // Cleared so a later exit does not cancel animators that have already finished.
      runningAnimators = null;
      // Drops any earlier pending removal before scheduling this one, so only one removal is
      // queued at a time; onClick's removeCallbacksAndMessages cancels it if search reopens first.
      handler.removeCallbacksAndMessages(null);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          ViewParent parent = overlayLayout.getParent();
          if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(overlayLayout);
          }
          overlayLayout = null;
        }
      }, 250);

      if (endCallback != null) {
        endCallback.run();
      }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      // Acts only while search mode is still on, so an exit during the animation never reveals the
      // container.
      if (SearchModeHelper.this.isSearchMode() && !visibilityApplied && animation.getAnimatedFraction() > 0.99f) {
        visibilityApplied = true;
        searchContainer.setVisibility(View.VISIBLE);
      }
    }
  }

}
